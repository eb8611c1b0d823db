/*
 * Holds one ranked species entry decoded from JSON, mapping snake_case keys onto properties, with
 * an optional nested chance object.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes as empty text, zero, inSeason true or a
 * null chance instead of failing.
 */
@Serializable
data class RankItemDto(
    @SerialName("species_id") val speciesId: String = "",
    @SerialName("name_pl") val namePl: String = "",
    @SerialName("name_lat") val nameLat: String = "",
    val score: Double = 0.0,
    val percent: Int = 0,
    @SerialName("in_season") val inSeason: Boolean = true,
    @SerialName("habitat_score") val habitatScore: Double = 0.0,
    @SerialName("weather_score") val weatherScore: Double = 0.0,
    val chance: ChanceDto? = null,
)
