/*
 * Serializable weather factor: a score and optional details, defaulting when absent.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class WeatherFactorDto(
    val score: Double = 0.0,
    val details: WeatherDetailsDto? = null
)
