/*
 * Deserializable heatmap payload grouping item and species lists with a count and text.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a missing key decodes to empty, zero or null.
 */
@Serializable
data class HeatmapResponse(
    val items: List<HeatmapItemDto> = emptyList(),
    @SerialName("stand_count") val standCount: Int = 0,
    val species: List<HeatmapSpeciesDto> = emptyList(),
    /** Tekst z backendu. */
    val disclaimer: String = "",
    @SerialName("target_species_id") val targetSpeciesId: String? = null,
)
