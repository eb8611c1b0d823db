/*
 * Serializable holder of four optional factor objects; any missing from the input decodes as null.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChanceFactorsDto(
    val habitat: HabitatFactorDto? = null,
    val weather: WeatherFactorDto? = null,
    val season: SeasonFactorDto? = null,
    val community: CommunityFactorDto? = null,
)
