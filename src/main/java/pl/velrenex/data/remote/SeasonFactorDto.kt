/*
 * Serializable season factor whose missing keys decode to score 0.0 and month 1.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SeasonFactorDto(
    val score: Double = 0.0,
    val month: Int = 1
)
