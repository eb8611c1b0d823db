package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing "items" decodes as an empty list, and missing "next_cursor" as null.
 */
@Serializable
data class PointsResponse(
    val items: List<PointDto> = emptyList(),
    @SerialName("next_cursor") val nextCursor: String? = null
)
