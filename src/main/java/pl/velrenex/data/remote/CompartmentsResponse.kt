/*
 * Serializable response carrying stand items with their count, source and optional attribution;
 * the defaults let absent fields decode.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CompartmentsResponse(
    val items: List<StandDto> = emptyList(),
    val count: Int = 0,
    val source: String = "",
    val attribution: AttributionDto? = null,
)
