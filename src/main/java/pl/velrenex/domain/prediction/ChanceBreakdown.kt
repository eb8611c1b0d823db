package pl.velrenex.domain.prediction

import kotlin.math.roundToInt

/**
 * Pełny wynik obliczenia szansy wraz z rozbiciem na czynniki.
 *
 * @param score Finalna szansa po mnożeniu czynników, 0..1.
 */
data class ChanceBreakdown(
    val speciesId: String,
    val speciesName: String,
    val score: Double,
    val habitat: HabitatFactor,
    val weather: WeatherFactor,
    val season: Double,
    val community: CommunityFactor,
) {
    /**
     * Rounds to the nearest whole percent, e.g. 0.456 gives 46.
     */
    val scorePercent: Int get() = (score * 100).roundToInt()

    /** Słowna etykieta szansy dla UI. */
    val label: String
        get() = when {
            // Bands are checked from the top down, so 0.39 falls into "Niska".
            score >= 0.70 -> "Wysoka"
            score >= 0.40 -> "Średnia"
            score >= 0.20 -> "Niska"
            else -> "Bardzo niska"
        }
}
