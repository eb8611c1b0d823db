/*
 * Carries aggregated weather statistics for one observation window through kotlinx.serialization;
 * every property has a default, so an absent key decodes to zero or an empty string instead of
 * failing.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName binds each camelCase property to its snake_case key; source has no annotation, so its
 * key is the property name itself.
 */
@Serializable
data class WeatherWindowDto(
    @SerialName("days_observed") val daysObserved: Int = 0,
    @SerialName("total_precipitation_mm") val totalPrecipitationMm: Double = 0.0,
    @SerialName("mean_temperature_c") val meanTemperatureC: Double = 0.0,
    @SerialName("mean_relative_humidity") val meanRelativeHumidity: Double = 0.0,
    @SerialName("mean_daily_min_temperature_c") val meanDailyMinTemperatureC: Double = 0.0,
    @SerialName("rain_day_ratio") val rainDayRatio: Double = 0.0,
    @SerialName("frost_day_ratio") val frostDayRatio: Double = 0.0,
    @SerialName("window_start") val windowStart: String = "",
    @SerialName("window_end") val windowEnd: String = "",
    val source: String = "",
)
