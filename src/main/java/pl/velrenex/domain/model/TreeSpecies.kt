package pl.velrenex.domain.model

/**
 * Gatunek drzewa: kod, etykieta po polsku, waga ([weight]) oraz typ drzewa.
 */
data class TreeSpecies(
    val code: String,
    val label: String,
    val weight: Float,
    val type: TreeType
)
