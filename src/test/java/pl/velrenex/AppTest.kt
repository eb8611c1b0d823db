package pl.velrenex

import android.Manifest
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.velrenex.data.remote.AuthTokenStore
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.ui.map.MapViewModel
import stub.backend.BackendServer

/** The app from MainActivity against the backend stand-in; the clock moves only when told. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** FileProvider keeps its roots across Robolectric's applications: they would name an earlier test's folders. */
    @get:Rule(order = 0)
    val freshFileRoots = object : ExternalResource() {
        override fun before() {
            FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    val app: VelrenexApplication get() = ApplicationProvider.getApplicationContext()
    val viewModel: MapViewModel get() = ViewModelProvider(compose.activity)[MapViewModel::class.java]
    val state get() = viewModel.uiState.value

    /** Each test starts as a guest: the session store outlives Robolectric's application. */
    @Before
    fun pauseClockAsGuest() {
        compose.mainClock.autoAdvance = false
        runBlocking { AuthTokenStore(app).clear() }
        waitFor("guest") { state.session == null }
    }

    /** Runs the main looper and the frame clock until [condition] holds. */
    fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            compose.mainClock.advanceTimeBy(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    fun waitForText(text: String, substring: Boolean = false) = waitFor(text) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** A few frames, for what a tap or a typed text recomposes. */
    fun settle() = repeat(6) {
        compose.mainClock.advanceTimeBy(50)
        ShadowLooper.idleMainLooper()
    }

    fun click(text: String, index: Int = 0) {
        waitForText(text)
        compose.onAllNodesWithText(text)[index].performClick()
        settle()
    }

    fun mapView(): MapView {
        fun find(view: View): MapView? = view as? MapView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        return find(compose.activity.window.decorView)!!
    }

    /** The map stand-in's style, through the map the view hands on. */
    fun style(): Style {
        var style: Style? = null
        mapView().getMapAsync { style = it.style }
        waitFor("map style") { style != null }
        return style!!
    }

    fun source(id: String): GeoJsonSource = style().getSourceAs(id)!!

    /** A finger on the map at the view's [x], [y]: a tap, or a long press. */
    fun touchMap(x: Float, y: Float, long: Boolean = false) {
        val view = mapView()
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        if (long) ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        settle()
    }

    /** Location allowed and GPS on, with one fix at [at]. */
    fun fixAt(at: GeoPoint, accuracy: Float = 8f) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = at.latitude
                longitude = at.longitude
                this.accuracy = accuracy
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            },
        )
        settle()
    }

    /** Until the app listens to GPS fixes. */
    fun waitForGpsListener() = waitFor("location listener") {
        shadowOf(app.getSystemService(LocationManager::class.java)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty()
    }

    /** Reads the app's database file directly. */
    fun count(sql: String): Int =
        SQLiteDatabase.openDatabase(app.getDatabasePath("velrenex.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }
        }

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = BackendServer.start()
    }
}
