/*
 * Deserializes a species list payload; a missing items field yields an empty list.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SpeciesListResponse(val items: List<SpeciesDto> = emptyList())
