/*
 * Checks LocationTracker and TrackRepository under Robolectric by feeding GPS fixes through the
 * shadow LocationManager and storing track points in an in-memory database. Each fix comes after
 * five seconds of main-looper time. waitFor polls a condition while idling the looper, so work
 * posted to the main thread runs. Tests call allow before expecting fixes; before it, currentFix
 * is null.
 */
package pl.velrenex

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.location.LocationServices
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.velrenex.data.local.VelrenexDatabase
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.location.LocationTracker
import pl.velrenex.location.UserLocation
import pl.velrenex.track.TrackRepository
import pl.velrenex.ui.map.note

/** The rules that location and track recording rest on. */
@RunWith(RobolectricTestRunner::class)
class LocationRulesTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val manager = context.getSystemService(LocationManager::class.java)
    private val tracker = LocationTracker(context, LocationServices.getFusedLocationProviderClient(context))
    private val db = Room.inMemoryDatabaseBuilder(context, VelrenexDatabase::class.java).allowMainThreadQueries().build()

    private fun fix(lat: Double, accuracy: Float = 5f) {
        // Moves the main-looper clock five seconds on before each fix, so that successive fixes
        // are spaced in time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        shadowOf(manager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat
                longitude = 21.0
                this.accuracy = accuracy
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            },
        )
        ShadowLooper.idleMainLooper()
    }

    /**
     * Polls for up to ten seconds, idling the main looper between checks; check throws
     * IllegalStateException once the time is up.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
    }

    private fun allow() {
        // Grants fine location and turns the GPS provider on.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @Test
    fun trackKeepsOnlyStepsOfFiveMetresAndFlushesEveryFifty() = runBlocking {
        allow()
        val repository = TrackRepository(db.trackDao(), tracker)
        repository.startRecording()
        // Fixes are simulated only once recording has registered a GPS listener.
        waitFor { shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
        fix(52.0)
        // 0.00002° of latitude is about 2.2 m from the first fix, under five metres, so it is
        // dropped; 52.0001 is about 11.1 m away and is kept.
        fix(52.00002)
        fix(52.0001)
        waitFor { repository.session.value.points == 2 }
        assertEquals(11.1, repository.session.value.distanceMeters, 0.1)
        // 48 more fixes 0.0001° apart, each about 11 m from the last, bring the kept points to 50.
        repeat(48) { fix(52.0002 + it * 0.0001) }
        // The fiftieth kept fix writes the batch before the track stops.
        waitFor { db.query("SELECT COUNT(*) FROM track_points", null).use { it.moveToFirst(); it.getInt(0) } == 50 }
        val summary = repository.stopRecording()!!
        assertEquals(50, summary.pointCount)
        // A second stop has no recording to end and returns null.
        assertNull(repository.stopRecording())
    }

    @Test
    fun fixesPoorerThanFiveHundredMetresAreNotUsed() = runBlocking {
        // Without permission there is no fix.
        assertNull(tracker.currentFix())
        allow()
        fix(52.0, accuracy = 600f)
        // A 600 m fix is refused by currentFix but still returned by lastKnown.
        assertNull(tracker.currentFix())
        assertEquals(600f, tracker.lastKnown()!!.accuracyMeters)
        fix(52.0, accuracy = 40f)
        assertEquals(40f, tracker.currentFix()!!.accuracyMeters)
    }

    @Test
    fun noteTellsPrecisionAndAge() {
        val now = System.currentTimeMillis()
        // 50 m counts as "precyzyjny"; 51 m shows the accuracy instead, and a fix 61 s old is
        // "stary".
        assertEquals("Fix świeży • precyzyjny • gps", UserLocation(GeoPoint(52.0, 21.0), null, 50f, now, "gps").note())
        assertEquals("Fix stary • dokładność 51 m • network", UserLocation(GeoPoint(52.0, 21.0), null, 51f, now - 61_000, "network").note())
    }
}
