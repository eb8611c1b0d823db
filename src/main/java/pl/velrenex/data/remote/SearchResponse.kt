/*
 * Holds one decoded search result, and every field has a default, so a payload missing keys still
 * decodes, with mode falling back to "forest".
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponse(
    val mode: String = "forest",
    val query: String = "",
    val items: List<SearchItemDto> = emptyList(),
    val checked: Int = 0,
    val reason: String? = null,
    val candidates: List<SearchCandidateDto> = emptyList(),
    val species: SpeciesDto? = null,
    val disclaimer: String = ""
)
