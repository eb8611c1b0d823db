package pl.velrenex.domain.model

/** Szansa (waga) wystąpienia gatunku w przedziale wieku drzewostanu. */
data class AgeRange(
	val ageMin: Int,
	val ageMax: Int,
	val weight: Float
)
