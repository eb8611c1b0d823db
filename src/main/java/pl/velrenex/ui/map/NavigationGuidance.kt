package pl.velrenex.ui.map

import pl.velrenex.domain.model.MushroomPoint

/**
 * Cel nawigacji wraz z odległością i kierunkiem do niego.
 */
data class NavigationGuidance(
    val target: MushroomPoint,
    val distanceMeters: Double,
    val bearingDegrees: Double,
)
