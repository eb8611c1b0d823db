/*
 * Holds weather aggregated over a window of days (total precipitation, means, and rain and frost
 * day ratios), with a zero-day instance marking a window that has no weather data.
 */
package pl.velrenex.domain.model

/**
 * Agregaty okna pogodowego.
 * [daysObserved] <= 0 → brak danych pogodowych ([isEmpty]).
 */
data class WeatherWindow(
    val daysObserved: Int,
    val totalPrecipitationMm: Double,
    val meanTemperatureC: Double,
    val meanRelativeHumidity: Double,
    val meanDailyMinTemperatureC: Double,
    val rainDayRatio: Double,
    val frostDayRatio: Double,
) {
    companion object {
        /**
         * Every field is zero, and isEmpty returns true because daysObserved is 0.
         */
        val EMPTY = WeatherWindow(
            daysObserved = 0,
            totalPrecipitationMm = 0.0,
            meanTemperatureC = 0.0,
            meanRelativeHumidity = 0.0,
            meanDailyMinTemperatureC = 0.0,
            rainDayRatio = 0.0,
            frostDayRatio = 0.0
        )
    }

    /**
     * A negative daysObserved also counts as empty, not just zero.
     */
    fun isEmpty(): Boolean = daysObserved <= 0
}
