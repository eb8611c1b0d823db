/*
 * Holds weather statistics decoded from JSON with kotlinx.serialization, mapping snake_case keys
 * to Kotlin properties.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeatherDetailsDto(
    @SerialName("window_days") val windowDays: Int = 0,

    @SerialName("rain_mm") val rainMm: Double = 0.0,
    @SerialName("rain_days") val rainDays: Int = 0,
    @SerialName("rain_mm_min") val rainMmMin: Double = 0.0,

    val humidity: Double = 0.0,

    @SerialName("tmean_c") val tmeanC: Double = 0.0,
    @SerialName("tmin_night_c") val tminNightC: Double = 0.0,
    @SerialName("tmin_night_min") val tminNightMin: Double = 0.0,

    @SerialName("frost_days") val frostDays: Int = 0,

    @SerialName("lag_days") val lagDays: Int = 0,
    @SerialName("lag_score") val lagScore: Double = 0.0,
    @SerialName("lag_best_day") val lagBestDay: Int? = null
)
