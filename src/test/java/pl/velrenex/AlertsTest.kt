package pl.velrenex

import android.Manifest
import android.app.NotificationManager
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.velrenex.alerts.AlertStateStore
import pl.velrenex.alerts.AlertsWorker
import pl.velrenex.alerts.NotificationChannels
import pl.velrenex.alerts.RegionStore

/** Job 16: the alerts worker checks the place the user inspected and notifies a new set once. */
class AlertsTest : AppTest() {
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Builds the worker through the app's worker factory so its injected parts are present, then
     * blocks on doWork.
     */
    private fun runWorker() = runBlocking {
        TestListenableWorkerBuilder<AlertsWorker>(app).setWorkerFactory(app.workerFactory).build().doWork()
    }

    @Test
    fun inspectedPlaceGetsAtMostThreeNotificationsPerNewSet() {
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(AlertsWorker.UNIQUE_NAME).get().size)
        waitFor("style") { state.styleReady }
        // A tap at the view's centre is what makes the app store the inspected place as the last
        // region.
        mapView().let { touchMap(it.width / 2f, it.height / 2f) }
        waitFor("stand card") { state.insight != null }
        val region = RegionStore(app).lastRegion()!!
        assertEquals(52.23, region.latitude, 0.01)

        // Without POST_NOTIFICATIONS the worker posts nothing.
        runWorker()
        assertEquals(0, notifications.size())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runWorker()
        assertEquals(3, notifications.size())
        val first = notifications.allNotifications.first()
        assertEquals(NotificationChannels.CONDITIONS, first.channelId)
        assertTrue(shadowOf(first).contentTitle.startsWith("Dobre warunki: "))
        assertTrue(shadowOf(first).bigText.toString().contains("Najlepszy dzień: 2026-09-"))

        // The same set is not shown again.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        // cancelAll empties the shadow's list, so a size of zero here means the rerun posted
        // nothing new.
        runWorker()
        assertEquals(0, notifications.size())
    }

    @Test
    fun notifierNeedsThePermissionAndRemembersEmptySets() = runBlocking {
        val notifier = compose.activity.alertsNotifier
        val seen = AlertStateStore(app)
        assertEquals(0, notifier.checkAndNotify(52.23, 21.01, "rejon"))
        // Without the permission nothing is remembered, so the same set can still notify later.
        assertEquals(null, seen.lastFingerprint())

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(0, notifier.checkAndNotify(50.0, 20.0, "pusto"))
        // An empty result is still stored, as "none".
        assertEquals("none", seen.lastFingerprint())
        assertEquals(3, notifier.checkAndNotify(52.23, 21.01, "rejon"))
        // The same place right after gives 0, as the stored set is unchanged.
        assertEquals(0, notifier.checkAndNotify(52.23, 21.01, "rejon"))
    }
}
