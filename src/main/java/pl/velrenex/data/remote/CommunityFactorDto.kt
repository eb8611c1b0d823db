/*
 * Serializable community score with counts of positive and negative votes.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

/**
 * Missing JSON fields decode as score 1.0 and zero counts.
 */
@Serializable
data class CommunityFactorDto(
    val score: Double = 1.0,
    val positive: Int = 0,
    val negative: Int = 0,
)
