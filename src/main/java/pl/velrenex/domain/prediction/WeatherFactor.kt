package pl.velrenex.domain.prediction

/**
 * Holds the weather score with its inputs; daysSinceRain may be null, so callers must handle that.
 */
data class WeatherFactor(
    val score: Double,
    val rainMm: Double,        // suma opadu (mm)
    val rainDays: Int,         // dni z opadem
    val tmeanC: Double,
    val tminNightC: Double,    // min. nocna
    val humidity: Double,
    val frostDays: Int,        // dni z przymrozkiem
    val lagScore: Double,
    val daysSinceRain: Int?,
)
