package pl.velrenex.domain.model

/** Typ drzewa: iglaste lub liściaste. */
enum class TreeType { CONIFEROUS, DECIDUOUS }
