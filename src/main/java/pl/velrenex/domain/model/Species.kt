package pl.velrenex.domain.model

/**
 * Gatunek grzyba — model domenowy.
 */
data class Species(
    val id: String,
    val namePl: String,
    val nameLat: String,
    val genus: String?,
    val trophicMode: TrophicMode,
    val seasonStartMonth: Int,
    val seasonEndMonth: Int,
    val edibility: Edibility,
    val isProtected: Boolean,
    val notes: String?,
    /** Tag gospodarza → waga. */
    val hosts: Map<String, Float>,
    val habitats: Map<String, Float>,
    val ageRanges: List<AgeRange>,
    val weatherRule: WeatherRule,
    val aliases: List<String> = emptyList(),
)
