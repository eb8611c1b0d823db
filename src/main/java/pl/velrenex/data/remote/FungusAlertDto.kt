/*
 * Carries one fungus alert decoded from JSON with kotlinx.serialization; SerialName maps the
 * snake_case keys to Kotlin properties.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to an empty string or zero instead of
 * failing.
 */
@Serializable
data class FungusAlertDto(
    @SerialName("species_id") val speciesId: String = "",
    @SerialName("name_pl") val namePl: String = "",
    @SerialName("name_lat") val nameLat: String = "",
    @SerialName("best_date") val bestDate: String = "",
    val reason: String = "",
    val why: String = "",
    @SerialName("days_since_rain") val daysSinceRain: Int = 0,
    val disclaimer: String = "",
)
