/*
 * Runs location and track recording end to end in the app, with fixes injected through fixAt and
 * step and with lifecycle moves made on the activity scenario. The map screen reads location only
 * with permission. It shows the fix, frames the camera on it and loads stands around it, and live
 * updates run while the activity is resumed. Recording starts TrackRecorderService, which the test
 * builds by hand from the started intent. Stopping the recording saves the track and its points to
 * Room.
 */
package pl.velrenex

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.lifecycle.Lifecycle
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.track.TrackRecorderService
import pl.velrenex.ui.map.MapLayers

/** Jobs 12 and 13: the user's location on the map and track recording. */
class LocationTrackTest : AppTest() {
    private fun step(at: GeoPoint, accuracy: Float = 8f) {
        // Advances the main looper five seconds before each fix, spacing the steps in time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        fixAt(at, accuracy)
    }

    @Test
    fun findMeAsksForPermissionThenShowsAndFramesTheFix() {
        click("Moja pozycja")
        // The first tap asks for fine location, and without a grant the screen shows the refusal.
        val asked = shadowOf(compose.activity).lastRequestedPermission.requestedPermissions
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked)
        waitForText("Brak zgody na lokalizację")

        fixAt(GeoPoint(52.2299, 21.0101))
        // Reads the permission again before the second tap, after fixAt has set a fix.
        viewModel.refreshPermissionState()
        click("Moja pozycja")
        // The coordinates are shown with five decimals, after two leading spaces.
        waitForText("  52.22990, 21.01010")
        waitForText("Dokładność: 8 m • gps")
        assertEquals(1, source(MapLayers.USER_SOURCE).features.size)
        var target: GeoPoint? = null
        // The camera target is read through getMapAsync, so the test waits until the target lies
        // within one metre of the fix.
        mapView().getMapAsync { map -> target = map.cameraPosition.target?.let { GeoPoint(it.latitude, it.longitude) } }
        waitFor("framed") { target?.let { it.distanceTo(GeoPoint(52.2299, 21.0101)) < 1.0 } == true }
        // Locating also loads compartments around the fix into the cache.
        waitFor("stands around the fix") { count("SELECT COUNT(*) FROM compartment_cache") >= 1 }
    }

    @Test
    fun locationGrantedInTheFirstLaunchDialogReachesTheMap() {
        // The first launch asks for location by itself, before any tap.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        // The system dialog pauses the activity while the user grants location.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        fixAt(GeoPoint(52.2299, 21.0101))
        val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        // Delivers the grant to the paused activity the way the system dialog would, then resumes
        // it.
        compose.activityRule.scenario.onActivity { it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted) }
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        waitFor("permission") { state.hasLocationPermission }
        waitForGpsListener()
        waitForText("  52.22990, 21.01010")
    }

    @Test
    fun liveUpdatesRunWhileVisibleAndDropPoorFixes() {
        fixAt(GeoPoint(52.20, 21.00))
        // Cycling through CREATED back to RESUMED lets the screen take the seed fix and run live
        // updates.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        waitFor("seed fix") { state.userLocation != null }
        waitForGpsListener()
        step(GeoPoint(52.21, 21.00))
        waitFor("pin moved") { state.userLocation?.position?.latitude == 52.21 }
        // An 800 m accuracy fix is dropped, so the pin stays at 52.21.
        step(GeoPoint(52.22, 21.00), accuracy = 800f)
        settle()
        assertEquals(52.21, state.userLocation!!.position.latitude, 0.0)

        // GPS off and no fix: the screen says so.
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, false)
            setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        }
        // With both providers off and no last known fix, the request for a fresh fix ends in the
        // GPS-off note.
        viewModel.requestFreshFix()
        waitFor("gps off") { state.locationNote == "GPS jest wyłączony w ustawieniach telefonu" }
    }

    @Test
    fun recordsATrackInTheForegroundServiceAndSavesIt() {
        click("Nagraj ślad")
        waitForText("Brak zgody na lokalizację — ślad nie ruszy")
        // Without permission no service is started.
        assertNull(shadowOf(app).nextStartedService)

        fixAt(GeoPoint(52.20, 21.00))
        click("Nagraj ślad")
        val intent = shadowOf(app).nextStartedService
        assertEquals(TrackRecorderService::class.java.name, intent.component!!.className)
        // Robolectric only records the start, so the service is built and started here from that
        // intent, and it then posts its foreground notification.
        val service = Robolectric.buildService(TrackRecorderService::class.java, intent).create().startCommand(0, 1).get()
        assertEquals("Nagrywam ślad", shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
        waitForGpsListener()

        step(GeoPoint(52.2001, 21.00))
        // 52.20011 is about 1.1 m past 52.2001, so the kept points are 52.2001 and 52.2002, about
        // 11 m apart.
        step(GeoPoint(52.20011, 21.00))
        step(GeoPoint(52.2002, 21.00))
        // The second step is under five metres: it is not kept.
        waitFor("two steps") { state.trackSession.points == 2 }
        waitForText("Nagrywanie: 2 punktów, 11 m")

        click("Zatrzymaj ślad")
        // Stopping stops the same service, and the summary, the history count and the table rows
        // all show the two points.
        assertEquals(TrackRecorderService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        waitForText("Zapisano ślad: 2 punktów, 11 m")
        waitForText("Zapisane ślady: 1")
        assertEquals(2, count("SELECT COUNT(*) FROM track_points"))
        assertEquals(1, count("SELECT COUNT(*) FROM tracks WHERE pointCount = 2 AND endedAtEpochMs IS NOT NULL"))

        // Deleting the track removes it from the history with its points.
        runBlocking { service.trackRepository.delete(service.trackRepository.tracks.value.single().id) }
        // Deleting through the service's repository removes the track row and all of its points.
        assertEquals(0, count("SELECT COUNT(*) FROM tracks") + count("SELECT COUNT(*) FROM track_points"))
    }
}
