package pl.velrenex

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.velrenex.data.local.CompartmentCacheEntity
import pl.velrenex.data.local.VelrenexDatabase
import pl.velrenex.data.remote.AuthInterceptor
import pl.velrenex.data.remote.AuthTokenStore
import pl.velrenex.data.remote.ChanceDto
import pl.velrenex.data.repository.DefaultCompartmentRepository
import pl.velrenex.data.repository.GeoJson
import pl.velrenex.data.repository.MapBounds
import pl.velrenex.data.repository.toDomain
import pl.velrenex.di.NetworkModule
import pl.velrenex.ui.map.differsMeaningfullyFrom
import stub.backend.BackendServer

/** The rules the forest layer and the stand card rest on. */
@RunWith(RobolectricTestRunner::class)
class ForestRulesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val json = NetworkModule.provideJson()
    /**
     * Tests call the DAO from the test thread, which Robolectric runs as the main thread, so
     * main-thread queries must be allowed.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, VelrenexDatabase::class.java).allowMainThreadQueries().build()
    /**
     * Lazy, so BackendServer starts and the client is built only in tests that touch the
     * repository; Retrofit and the repository share one Json instance.
     */
    private val repository by lazy {
        BackendServer.start()
        val client = NetworkModule.provideOkHttpClient(AuthInterceptor(AuthTokenStore(context)))
        DefaultCompartmentRepository(db.compartmentCacheDao(), db.lastStandDao(), NetworkModule.provideApi(NetworkModule.provideRetrofit(client, json)), json)
    }
    /**
     * One day in milliseconds, used to backdate cache rows.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * The id is spliced in raw, so a quoted string yields a string id; the default coordinates are
     * one closed ring of four positions.
     */
    private fun feature(id: Any, coordinates: String = "[[[[21.0,52.0],[21.1,52.0],[21.1,52.1],[21.0,52.0]]]]") =
        """{"type":"Feature","properties":{"id":$id},"geometry":{"type":"MultiPolygon","coordinates":$coordinates}}"""

    private fun collection(vararg features: String) = """{"type":"FeatureCollection","features":[${features.joinToString(",")}]}"""

    @Test
    fun cacheIsUsedForSevenDaysThenFetchedAgain() = runBlocking {
        val bounds = MapBounds(21.00, 52.22, 21.03, 52.24)
        val dao = db.compartmentCacheDao()
        dao.upsert(CompartmentCacheEntity(bounds.cacheKey, collection(feature(1)), System.currentTimeMillis() - 6 * day))
        // A six-day-old row is still fresh: its single feature is returned with no fetch.
        assertEquals(1, repository.refreshLayer(bounds).getOrThrow())

        // At eight days the row is stale, so refreshLayer fetches from BackendServer, returns more
        // than the one cached feature and rewrites the row with a new fetch time.
        dao.upsert(CompartmentCacheEntity(bounds.cacheKey, collection(feature(1)), System.currentTimeMillis() - 8 * day))
        val fetched = repository.refreshLayer(bounds).getOrThrow()
        assertTrue(fetched > 1)
        assertTrue(dao.findByBbox(bounds.cacheKey)!!.fetchedAtEpochMs > System.currentTimeMillis() - day)
    }

    @Test
    fun layerMergesFreshRowsByStandIdAndDropsBadGeometry() = runBlocking {
        val dao = db.compartmentCacheDao()
        val now = System.currentTimeMillis()
        // Row a is current and holds feature 1 plus feature 2, whose two-position ring is invalid
        // geometry.
        dao.upsert(CompartmentCacheEntity("a", collection(feature(1), feature(2, "[[[[21.0,52.0],[21.1,52.0]]]]")), now))
        // Row b is a day older and repeats stand 1 with a string id.
        dao.upsert(CompartmentCacheEntity("b", collection(feature("\"1\""), feature(3)), now - day))
        // Older than seven days, this row takes no part in the layer.
        dao.upsert(CompartmentCacheEntity("old", collection(feature(4)), now - 8 * day))
        val merged = Json.parseToJsonElement(repository.observeLayer().first()!!).jsonObject
        val ids = merged["features"]!!.jsonArray.map { it.jsonObject["properties"].toString() }
        // Stand 1 appears once, with the numeric id from the newer row a; feature 2 is dropped,
        // and feature 4 from the stale row is absent.
        assertEquals(listOf("""{"id":1}""", """{"id":3}"""), ids)
        // Null when no valid feature is left: here one feature has empty coordinates and the other
        // input is not JSON.
        assertNull(repository.mergeFeatureCollections(listOf(collection(feature(5, "[]")), "not json")))
    }

    @Test
    fun geoJsonChecksRingsAndNesting() {
        val ring = listOf(listOf(21.0, 52.0), listOf(21.1, 52.0), listOf(21.1, 52.1), listOf(21.0, 52.0))
        assertTrue(GeoJson.isValidGeometry(listOf(listOf(ring))))
        // Three positions are too few for a ring, while four with the first equal to the last
        // pass.
        assertFalse(GeoJson.isValidGeometry(listOf(listOf(ring.take(3)))))
        // geometryJson returns null instead of serializing an invalid ring.
        assertNull(GeoJson.geometryJson("MultiPolygon", listOf(listOf(ring.take(2)))))
        assertEquals(
            """{"type":"MultiPolygon","coordinates":[[[[21.0,52.0],[21.1,52.0],[21.1,52.1],[21.0,52.0]]]]}""",
            GeoJson.geometryJson("MultiPolygon", listOf(listOf(ring))),
        )
        // Numbers given as JSON strings are not valid coordinates.
        assertFalse(GeoJson.isValidGeometryJson(JsonArray(listOf(JsonArray(List(4) { JsonPrimitive("21.0") })))))
        assertFalse(GeoJson.isValidGeometryJson(null))
    }

    @Test
    fun boundsKeyRoundsAndSmallMovesAreNotNewRequests() {
        val bounds = MapBounds(21.01234, 52.2, 21.1, 52.3)
        // Three decimals after a v3 prefix; 21.0118 rounds to the same 21.012, so it reuses the
        // key.
        assertEquals("v3:21.012,52.200,21.100,52.300", bounds.cacheKey)
        assertEquals(bounds.cacheKey, bounds.copy(minLon = 21.0118).cacheKey)
        // With no earlier bounds, every view counts as new.
        assertTrue(bounds.differsMeaningfullyFrom(null))
        // Shifting east by about 0.02° keeps the old request, while shifting north by 0.04° on a
        // view 0.1° tall makes a new one.
        assertFalse(bounds.copy(minLon = 21.03, maxLon = 21.12).differsMeaningfullyFrom(bounds))
        assertTrue(bounds.copy(minLat = 52.24, maxLat = 52.34).differsMeaningfullyFrom(bounds))
    }

    @Test
    fun missingChanceFactorsFallBackToDefaults() {
        // Only speciesId and score are given, so every factor falls back to its default.
        val chance = ChanceDto(speciesId = "kurka", score = 1.3).toDomain()
        // 1.3 is clamped to 1.0, and further down −0.2 is clamped to 0.0.
        assertEquals(1.0, chance.score, 0.0)
        assertEquals(1.0, chance.season, 0.0)
        // Missing season and community default to the neutral 1.0, missing habitat and weather to
        // 0.0.
        assertEquals(1.0, chance.community.score, 0.0)
        assertEquals(0.0, chance.habitat.score, 0.0)
        assertEquals(0.0, chance.weather.score, 0.0)
        assertNull(chance.weather.daysSinceRain)
        assertEquals(0.0, ChanceDto(score = -0.2).toDomain().score, 0.0)
    }
}
