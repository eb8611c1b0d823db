/*
 * Deserializes a stand ranking payload; the JSON key stand_id fills standId, and absent fields
 * take zero or empty defaults.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StandRankResponse(
    @SerialName("stand_id") val standId: Long = 0L,
    val items: List<RankItemDto> = emptyList(),
    val checked: Int = 0,
    val disclaimer: String = "",
)
