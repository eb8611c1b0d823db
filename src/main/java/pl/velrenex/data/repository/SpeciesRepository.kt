package pl.velrenex.data.repository

import android.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json
import pl.velrenex.data.local.SpeciesEntity
import pl.velrenex.data.remote.SpeciesDto
import pl.velrenex.data.remote.WeatherRuleDto
import pl.velrenex.domain.model.AgeRange
import pl.velrenex.domain.model.Edibility
import pl.velrenex.domain.model.Species
import pl.velrenex.domain.model.TrophicMode
import pl.velrenex.domain.model.WeatherRule

/**
 * Baza gatunkow. Reguly gatunku sa trzymane w [SpeciesEntity] jako blob JSON;
 * encja z niepoprawnym JSON-em nie daje gatunku (null).
 */
interface SpeciesRepository {

    /** Wszystkie gatunki. */
    fun observeAll(): Flow<List<Species>>

    suspend fun findById(id: String): Species?

    /** Gatunki w sezonie we wskazanym miesiącu. */
    suspend fun inSeason(month: Int): List<Species>

    suspend fun refresh(): Result<Int>
}

/** Pelne DTO trafia do encji jako JSON, zeby dalo sie z niego odtworzyc reguly. */
fun SpeciesDto.toEntity(json: Json): SpeciesEntity = SpeciesEntity(
    id,
    namePl,
    nameLat,
    genus,
    trophicMode,
    seasonStartMonth,
    seasonEndMonth,
    edibility,
    isProtected,
    notes,
    json.encodeToString(SpeciesDto.serializer(), this),
    System.currentTimeMillis(),
)

/** Odtwarza gatunek z zapisanego JSON-a; przy blędzie loguje i zwraca null. */
fun SpeciesEntity.toSpecies(json: Json): Species? = runCatching {
    // Every Species field is read back from the stored JSON blob, not from the entity's own
    // columns, so those columns never affect the result.
    val dto = json.decodeFromString(SpeciesDto.serializer(), rulesJson)
    // Arguments are positional, so their order must match the Species constructor. A missing
    // weather rule becomes WeatherRule.NEUTRAL.
    Species(
        dto.id,
        dto.namePl,
        dto.nameLat,
        dto.genus,
        dto.trophicMode.toTrophicMode(),
        dto.seasonStartMonth,
        dto.seasonEndMonth,
        dto.edibility.toEdibility(),
        dto.isProtected,
        dto.notes,
        dto.hosts.mapValues { it.value.weight },
        dto.habitats,
        dto.ages.map { AgeRange(it.ageMin, it.ageMax, it.weight) },
        dto.weatherRule?.toWeatherRule() ?: WeatherRule.NEUTRAL,
        dto.aliases,
    )
}.onFailure {
    // Any decode or mapping exception ends up here. It is logged and yields null instead of
    // failing the caller.
    Log.w("SpeciesRepository", "Nie umiem odczytac regul gatunku $id: ${it.message}")
}.getOrNull()

/**
 * Any unlisted string, including different casing, falls back to MIXED and never throws.
 */
fun String.toTrophicMode(): TrophicMode = when (this) {
    "xylotroph" -> TrophicMode.XYLOTROPH
    "saprotroph" -> TrophicMode.SAPROTROPH
    "parasite" -> TrophicMode.PARASITE
    "mycorrhizal" -> TrophicMode.MYCORRHIZAL
    else -> TrophicMode.MIXED
}

/**
 * Unrecognised values map to UNKNOWN rather than failing.
 */
fun String.toEdibility(): Edibility = when (this) {
    "edible" -> Edibility.EDIBLE
    "inedible" -> Edibility.INEDIBLE
    "conditional" -> Edibility.CONDITIONAL
    "poisonous" -> Edibility.POISONOUS
    else -> Edibility.UNKNOWN
}

/**
 * Positional arguments must follow the WeatherRule constructor's parameter order exactly.
 */
private fun WeatherRuleDto.toWeatherRule() = WeatherRule(
    rainDaysMin,
    rainMmMin,
    rainMmOptimal,
    tmeanOptimalC,
    tminNightMinC,
    humidityOptimal,
    frostBlockDays,
    lagDays,
    lagLookbackDays,
    windowDays,
)
