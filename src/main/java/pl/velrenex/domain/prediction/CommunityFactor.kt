package pl.velrenex.domain.prediction

/**
 * Czynnik zgłoszeń społeczności wraz z liczbą zgłoszeń
 * pozytywnych i negatywnych.
 */
data class CommunityFactor(
    val score: Double,
    val positive: Int,
    val negative: Int,
)
