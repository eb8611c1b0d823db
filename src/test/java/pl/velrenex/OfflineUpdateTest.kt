/*
 * Drives the running app through two flows: downloading the camera's visible map area for offline
 * use, then asking again after moving to a wider zoom-7 view until the app reports its tile limit;
 * and an update found at start, whose package lands in the cache before the install-sources
 * setting and then the installer are started. Both flows read the shared screen state between
 * steps and wait on on-screen texts, so each step relies on the one before it.
 */
package pl.velrenex

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.robolectric.Shadows.shadowOf
import pl.velrenex.data.offline.OfflineRegionState

/** Jobs 14 and 15: an offline map area, and the app update found at start. */
class OfflineUpdateTest : AppTest() {
    /**
     * Several "Zamknij" nodes can be on screen at once, so this clicks the last of them in
     * semantics order and then lets the UI settle.
     */
    private fun closeLast() {
        compose.onAllNodesWithText("Zamknij").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        settle()
    }

    @Test
    fun downloadsTheVisibleAreaAndRefusesOneTooLarge() {
        waitFor("style") { state.styleReady }
        click("Mapa offline")
        waitForText("Pobieranie mapy offline… ", substring = true)
        waitForText("Mapa offline pobrana")
        closeLast()
        // Closing the success message must bring the offline state back to Idle; otherwise the
        // second request below could not start.
        assertEquals(OfflineRegionState.Idle, state.offlineState)

        // At zoom 7 the visible region is wide enough that the second request is refused by the
        // tile limit instead of downloaded.
        mapView().getMapAsync { it.cameraPosition = CameraPosition.Builder().target(LatLng(52.0, 19.5)).zoom(7.0).build() }
        settle()
        click("Mapa offline")
        waitForText("Nie udało się pobrać mapy offline: Przekroczono limit kafelkow")
    }

    @Test
    fun downloadsTheNewerBuildAndHandsItToTheInstaller() {
        waitForText("Nowa wersja 0.3.0")
        waitForText("Zainstaluj")
        // Without leave to install from this app, its setting opens first.
        val settings = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.action)
        // The package is expected in the cache's updates folder, holding the content that the stub
        // backend publishes.
        val apk = File(app.cacheDir, "updates/velrenex-4.apk")
        assertTrue(apk.readText().startsWith("Velrenex 0.3.0"))

        // Once installs are allowed, the button goes straight to the installer: a VIEW intent for
        // the package, reached through the file provider's content URI, after which the update
        // offer is cleared.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        click("Zainstaluj")
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://pl.velrenex.fileprovider/updates/velrenex-4.apk", install.data.toString())
        assertNull(state.updateInfo)
    }
}
