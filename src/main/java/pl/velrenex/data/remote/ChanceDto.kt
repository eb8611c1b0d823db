/*
 * Carries a decoded chance result: a species id, an optional stand id, a score, a whole-number
 * percent, factors and disclaimer text.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take the defaults, so standId and factors stay null when missing.
 */
@Serializable
data class ChanceDto(
    @SerialName("species_id") val speciesId: String = "",
    @SerialName("stand_id") val standId: Long? = null,
    val score: Double = 0.0,
    val percent: Int = 0,
    val factors: ChanceFactorsDto? = null,
    val disclaimer: String = "",
)
