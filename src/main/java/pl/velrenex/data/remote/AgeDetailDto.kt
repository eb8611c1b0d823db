/*
 * Holds age details for kotlinx serialization; absent keys decode as null, or as 0.0 for score.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgeDetailDto(
    val years: Int? = null,
    @SerialName("rotation_age") val rotationAge: Int? = null,
    val score: Double = 0.0
)
