/*
 * Keeps a map layer of forest compartments as cached GeoJSON and fetches per-compartment details,
 * species rankings and search results from the API. refreshLayer fetches compartments for one map
 * bounds key, builds a FeatureCollection string and stores it with its fetch time. observeLayer
 * reads the rows younger than seven days and merges them into one layer. The insight calls also
 * save the fetched compartment as a single offline row with id 0, so each call replaces the
 * previous one. Every public method wraps its work in runCatching and reports errors through
 * Result instead of throwing.
 */
package pl.velrenex.data.repository

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import pl.velrenex.data.local.CompartmentCacheDao
import pl.velrenex.data.local.CompartmentCacheEntity
import pl.velrenex.data.local.LastStandDao
import pl.velrenex.data.local.LastStandEntity
import pl.velrenex.data.remote.VelrenexApi
import pl.velrenex.data.remote.StandDto
import pl.velrenex.data.remote.apiErrorMessage
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.SearchItem
import pl.velrenex.domain.model.SearchResult
import pl.velrenex.domain.model.SearchSpeciesCandidate
import pl.velrenex.domain.model.SpeciesRanking

@Singleton
class DefaultCompartmentRepository @Inject constructor(
    private val cacheDao: CompartmentCacheDao,
    private val lastStandDao: LastStandDao,
    private val api: VelrenexApi,
    private val json: Json,
) : CompartmentRepository {

    /**
     * The age cutoff is computed once, when observeLayer is called, not on each emission. flowOn
     * moves the JSON merging in map onto Dispatchers.Default.
     */
    override fun observeLayer(): Flow<String?> =
        cacheDao.observeFresh(System.currentTimeMillis() - CACHE_MAX_AGE_MS)
            .map { rows -> mergeFeatureCollections(rows.map { it.featureCollectionJson }) }
            .flowOn(Dispatchers.Default)

    /**
     * A cache hit returns the feature count parsed from the stored JSON. A network fetch returns
     * response.items.size, which also counts items that buildFeatureCollection drops for missing
     * or broken geometry.
     */
    override suspend fun refreshLayer(bounds: MapBounds): Result<Int> = runCatching {
        val cached = cacheDao.findByBbox(bounds.cacheKey)
        if (cached != null && isFresh(cached)) {
            Log.d("Compartments", "cache ${bounds.cacheKey} -> ${cached.featureCollectionJson.length} bajtów")
            return@runCatching countFeatures(cached.featureCollectionJson)
        }
        val response = api.compartments(bounds.asQuery())
        Log.d("Compartments", "pobrano ${response.items.size} sektorów dla ${bounds.cacheKey}")
        // An empty response writes nothing to the cache, so the next call for the same key goes to
        // the network again.
        if (response.items.isEmpty()) return@runCatching 0
        val geoJson = buildFeatureCollection(response.items)
        cacheDao.upsert(
            CompartmentCacheEntity(bounds.cacheKey, geoJson, System.currentTimeMillis()),
        )
        // Purging uses the same seven-day limit as isFresh and observeLayer, so it deletes only
        // rows those readers would already ignore.
        cacheDao.purgeOlderThan(System.currentTimeMillis() - CACHE_MAX_AGE_MS)
        response.items.size
    }

    override suspend fun insightAt(position: GeoPoint, speciesId: String?): Result<StandInsight> =
        runCatching {
            // A null or blank speciesId selects the API overload that takes no species.
            val httpResponse = if (speciesId.isNullOrBlank()) {
                api.compartmentAt(position.latitude, position.longitude)
            } else {
                api.compartmentAt(position.latitude, position.longitude, speciesId)
            }
            // body() is null for a non-successful Retrofit response. error() then throws, and
            // runCatching turns that into a failed Result, using the server's error text when
            // apiErrorMessage finds it.
            val response = httpResponse.body()
                ?: error(apiErrorMessage(httpResponse.errorBody()?.string(), "Brak danych o wydzieleniu"))
            // Zapisz sektor offline, niezależnie od wyboru gatunku.
            lastStandDao.upsert(
                LastStandEntity(
                    id = 0,
                    json = json.encodeToString(StandDto.serializer(), response.compartment),
                    updatedAtEpochMs = System.currentTimeMillis(),
                ),
            )
            // Missing community counts become 0. A missing weather block leaves the summary null;
            // otherwise it reads, for example, "12.5 mm / 7 dni, wilgotność 80%".
            StandInsight(
                stand = response.compartment.toDomain(),
                chance = response.chance?.toDomain(),
                community = CommunitySignal(
                    positive = response.community?.positive ?: 0,
                    negative = response.community?.negative ?: 0,
                ),
                weatherSummary = response.weather?.let {
                    "${it.totalPrecipitationMm} mm / ${it.daysObserved} dni, wilgotność ${it.meanRelativeHumidity}%"
                },
            )
        }

    /**
     * This mirrors insightAt but looks the compartment up by id. It passes speciesId, which may be
     * null, and the centre coordinates straight to the API, and it saves the same offline row.
     */
    override suspend fun insightForStand(
        id: Long,
        centre: GeoPoint,
        speciesId: String?,
    ): Result<StandInsight> = runCatching {
        val httpResponse = api.compartmentById(
            id = id,
            speciesId = speciesId,
            latitude = centre.latitude,
            longitude = centre.longitude,
        )
        val response = httpResponse.body()
            ?: error(apiErrorMessage(httpResponse.errorBody()?.string(), "Brak danych o tym sektorze"))
        // Zapamiętaj sektor offline.
        lastStandDao.upsert(
            LastStandEntity(
                id = 0,
                json = json.encodeToString(StandDto.serializer(), response.compartment),
                updatedAtEpochMs = System.currentTimeMillis(),
            ),
        )
        StandInsight(
            stand = response.compartment.toDomain(),
            chance = response.chance?.toDomain(),
            community = CommunitySignal(
                positive = response.community?.positive ?: 0,
                negative = response.community?.negative ?: 0,
            ),
            weatherSummary = response.weather?.let {
                "${it.totalPrecipitationMm} mm / ${it.daysObserved} dni, wilgotność ${it.meanRelativeHumidity}%"
            },
        )
    }

    /**
     * days is passed through unchanged. Items keep the order the server sent.
     */
    override suspend fun rankForStand(id: Long, days: Int): Result<List<SpeciesRanking>> =
        runCatching {
            val httpResponse = api.standRank(id = id, days = days)
            val response = httpResponse.body()
                ?: error(apiErrorMessage(httpResponse.errorBody()?.string(), "Brak rankingu dla tego sektoru"))
            // breakdown is null when a ranking item has no chance block.
            response.items.map { item ->
                SpeciesRanking(
                    speciesId = item.speciesId,
                    namePl = item.namePl,
                    nameLat = item.nameLat,
                    score = item.score,
                    inSeason = item.inSeason,
                    habitatScore = item.habitatScore,
                    weatherScore = item.weatherScore,
                    breakdown = item.chance?.toDomain(),
                )
            }
        }

    /**
     * limit and maxKm go to the server unchecked. Any trimming or distance filtering happens
     * there.
     */
    override suspend fun search(
        position: GeoPoint,
        query: String,
        limit: Int,
        maxKm: Double,
    ): Result<SearchResult> = runCatching {
        val httpResponse = api.search(
            latitude = position.latitude,
            longitude = position.longitude,
            query = query,
            limit = limit,
            maxKm = maxKm,
        )
        val response = httpResponse.body()
            ?: error(apiErrorMessage(httpResponse.errorBody()?.string(), "Nie udało się wyszukać"))
        // If the server echoes an empty query, the caller's own query is used instead.
        SearchResult(
            mode = response.mode,
            query = response.query.ifEmpty { query },
            items = response.items.map { item ->
                SearchItem(
                    standId = item.id,
                    distanceKm = item.distanceKm,
                    position = GeoPoint(item.lat, item.lon),
                    habitatCode = item.habitatCode,
                    habitatLabel = item.habitatLabel,
                    dominantTree = item.dominantTree,
                    dominantTreeLabel = item.dominantTreeLabel,
                    age = item.age,
                    rotationAge = item.rotationAge,
                    areaHa = item.areaHa,
                    protectionCategory = item.protectionCategory,
                    rdlp = item.rdlp,
                    score = item.score,
                    percent = item.percent,
                    habitatScore = item.habitatScore,
                    weatherScore = item.weatherScore,
                    speciesId = item.speciesId,
                    speciesName = item.species,
                )
            },
            checked = response.checked,
            reason = response.reason,
            candidates = response.candidates.map {
                // Candidates map one to one from the response, with no filtering.
                SearchSpeciesCandidate(id = it.id, namePl = it.namePl, nameLat = it.nameLat)
            },
            disclaimer = response.disclaimer,
        )
    }

    /**
     * The comparison is strict. For example, a row fetched 8 days ago is 691,200,000 ms old, which
     * is not below 604,800,000, so it is stale.
     */
    private fun isFresh(cache: CompartmentCacheEntity): Boolean =
        System.currentTimeMillis() - cache.fetchedAtEpochMs < CACHE_MAX_AGE_MS

    /**
     * Returns 0 when the JSON fails to parse, the root is not an object, or features is missing or
     * not an array.
     */
    private fun countFeatures(featureCollectionJson: String): Int = runCatching {
        (json.parseToJsonElement(featureCollectionJson) as? JsonObject)
            ?.get("features")
            ?.let { it as? JsonArray }
            ?.size
            ?: 0
    }.getOrDefault(0)

    /**
     * Składa jedną warstwę z sektorów zapisanych w kilku odpowiedziach.
     * Sektory są deduplikowane po `id` z `properties` (zostaje pierwsze
     * wystąpienie). Sektory z niepoprawnymi `coordinates` są pomijane,
     * a ich liczba trafia do ostrzeżenia w logu.
     * Zwraca null, gdy nie ma żadnego poprawnego sektora.
     */
    internal fun mergeFeatureCollections(collections: List<String>): String? {
        // LinkedHashMap keeps insertion order, so the merged layer follows row order and then
        // feature order within each row.
        val byId = LinkedHashMap<String, String>()
        var skipped = 0
        for (raw in collections) {
            // Unparsable or non-object collections are skipped silently and are not added to
            // skipped.
            val root = runCatching { json.parseToJsonElement(raw) }.getOrNull() as? JsonObject
                ?: continue
            val features = root["features"] as? JsonArray ?: continue
            for (element in features) {
                val feature = element as? JsonObject ?: continue
                // Features without a primitive properties.id are dropped silently. Because content
                // is used, a numeric 5 and a string "5" share one key.
                val id = ((feature["properties"] as? JsonObject)?.get("id") as? JsonPrimitive)
                    ?.content ?: continue
                val geometry = feature["geometry"] as? JsonObject
                // Only the coordinates are checked. The geometry type is not looked at here.
                if (!GeoJson.isValidGeometryJson(geometry?.get("coordinates"))) {
                    skipped++
                    continue
                }
                // putIfAbsent keeps the first copy of each id. A later row with the same id is
                // ignored even if its data is newer.
                byId.putIfAbsent(id, element.toString())
            }
        }
        if (skipped > 0) {
            Log.w("Compartments", "scalanie: pominietych $skipped uszkodzonych sektorow")
        }
        // With no valid features the result is null rather than an empty FeatureCollection.
        if (byId.isEmpty()) return null
        return """{"type":"FeatureCollection","features":[${byId.values.joinToString(",")}]}"""
    }

    /**
     * Unlike mergeFeatureCollections, this returns an empty FeatureCollection rather than null
     * when no stand qualifies.
     */
    private fun buildFeatureCollection(items: List<StandDto>): String {
        var skipped = 0
        // Wydzielenia bez geometrii są pomijane; te z geometrią, której nie da
        // się zapisać jako GeoJSON, są dodatkowo zliczane do ostrzeżenia.
        val features = items.mapNotNull { stand ->
            val geometry = stand.geometry ?: return@mapNotNull null
            // A null result means the geometry could not be written as GeoJSON. Only that case is
            // counted, not stands with no geometry at all.
            val geometryJson = GeoJson.geometryJson(
                type = geometry.type,
                coordinates = geometry.coordinates,
            )
            if (geometryJson == null) {
                skipped++
                return@mapNotNull null
            }
            // id is written unquoted and always present, which mergeFeatureCollections needs.
            // JsonPrimitive quotes and escapes the text fields. For example, id 42, habitat "X"
            // and age 80 give {"id":42,"habitat":"X","age":80}.
            val props = buildString {
                append("""{"id":${stand.id}""")
                stand.habitatCode?.let { append(""","habitat":${JsonPrimitive(it)}""") }
                stand.habitatLabel?.let { append(""","habitat_label":${JsonPrimitive(it)}""") }
                stand.dominantTreeLabel?.let { append(""","tree":${JsonPrimitive(it)}""") }
                stand.age?.let { append(""","age":$it""") }
                append('}')
            }
            """{"type":"Feature","properties":$props,"geometry":$geometryJson}"""
        }
        // Stands dropped for having no geometry are not included in this warning.
        if (skipped > 0) {
            Log.w("Compartments", "pominieto $skipped wydzien z uszkodzona geometria")
        }
        return """{"type":"FeatureCollection","features":[${features.joinToString(",")}]}"""
    }

    private companion object {
        /**
         * 7 days × 24 h × 60 min × 60 s × 1000 ms = 604,800,000 ms. The Long suffix keeps the
         * product from overflowing Int.
         */
        private const val CACHE_MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000
    }
}
