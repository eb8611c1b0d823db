package pl.velrenex.domain.model

import pl.velrenex.domain.prediction.ChanceBreakdown

/**
 * Pozycja gatunku w rankingu z wynikiem i opcjonalnym rozbiciem.
 */
data class SpeciesRanking(
    val speciesId: String,
    val namePl: String,
    val nameLat: String,
    val score: Double,
    val inSeason: Boolean,
    val habitatScore: Double,
    val weatherScore: Double,
    /** Rozbicie wyniku na wymiary; może być null. */
    val breakdown: ChanceBreakdown?,
) {
    /** Wynik jako procent (round-half-up). */
    val scorePercent: Int get() = (score * 100).roundToInt()

    /**
     * Checked top-down, so each threshold is an inclusive lower bound: 0.7 gives "Wysoka", 0.69
     * gives "Średnia". Negative or NaN scores fall to "Prawie żadna".
     */
    val scoreLabel: String
        get() = when {
            score >= 0.7 -> "Wysoka"
            score >= 0.4 -> "Średnia"
            score >= 0.2 -> "Niska"
            score >= 0.1 -> "Bardzo niska"
            else -> "Prawie żadna"
        }
}

// Zaokrąglenie do najbliższej liczby całkowitej (połówki w górę).
internal fun Double.roundToInt(): Int = Math.round(this).toInt()
