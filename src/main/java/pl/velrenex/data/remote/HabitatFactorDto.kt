/*
 * Serializable habitat factor; missing numeric fields decode as 0.0 and missing details as null.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HabitatFactorDto(
    val score: Double = 0.0,
    val tree: Double = 0.0,
    val habitat: Double = 0.0,
    val age: Double = 0.0,
    val details: HabitatDetailsDto? = null
)
