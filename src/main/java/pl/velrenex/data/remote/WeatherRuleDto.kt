/*
 * Carries weather threshold values deserialized from JSON, where missing keys fall back to the
 * defaults declared here.
 */
package pl.velrenex.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeatherRuleDto(
    @SerialName("rain_days_min") val rainDaysMin: Int = 5,
    @SerialName("rain_mm_min") val rainMmMin: Double = 20.0,
    @SerialName("rain_mm_optimal") val rainMmOptimal: Double = 60.0,
    @SerialName("tmean_optimal_c") val tmeanOptimalC: Double = 14.0,
    @SerialName("tmin_night_min_c") val tminNightMinC: Double = 5.0,
    @SerialName("humidity_optimal") val humidityOptimal: Double = 85.0,
    @SerialName("frost_block_days") val frostBlockDays: Int = 1,
    @SerialName("lag_days") val lagDays: Int = 7,
    @SerialName("lag_lookback_days") val lagLookbackDays: Int = 28,
    @SerialName("window_days") val windowDays: Int = 21,
)
