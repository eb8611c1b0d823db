package pl.velrenex.domain.model

/** Kandydat gatunku dla zapytania. */
data class SearchSpeciesCandidate(
    val id: String,
    val namePl: String,
    val nameLat: String,
)
