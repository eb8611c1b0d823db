package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

/** Credit for the forest data source. */
@Serializable
data class AttributionDto(
    val text: String = "",
    val url: String? = null,
)
