/*
 * Holds one heatmap entry decoded from JSON by kotlinx.serialization: stand id, coordinates,
 * score, percent, and optional species, habitat, tree, age and area details.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HeatmapItemDto(
    @SerialName("stand_id") val standId: Long = 0,
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val score: Double = 0.0,
    val percent: Int = 0,
    @SerialName("top_species_id") val topSpeciesId: String? = null,
    @SerialName("top_species_name") val topSpeciesName: String? = null,
    @SerialName("habitat_label") val habitatLabel: String? = null,
    @SerialName("dominant_tree_label") val dominantTreeLabel: String? = null,
    val age: Int? = null,
    @SerialName("area_ha") val areaHa: Double? = null
)
