/*
 * Species entry in heatmap replies; unlike the response, both fields are required.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HeatmapSpeciesDto(
    val id: String,
    @SerialName("name_pl") val namePl: String,
)
