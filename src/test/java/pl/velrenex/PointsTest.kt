/*
 * End-to-end tests of map points in the running app: a long press on the map opens a new-point
 * draft, which is filled in through the dialog, given a photo from the gallery or the camera,
 * saved, and later pushed to the stub backend once a user registers. The tests read the view
 * model's state, count rows in the points table and inspect the features of the map's GeoJSON
 * sources, so each check follows a point through screen, database and map. The sync test also runs
 * the sync worker directly to show how it treats a push that is refused for a guest.
 */
package pl.velrenex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.sync.SyncWorker
import pl.velrenex.ui.map.MapLayers
import stub.backend.BackendServer

/** Jobs 9, 10 and 11: a new point with its photo, select, navigate, delete, and the sync. */
class PointsTest : AppTest() {
    /**
     * One screen position serves both the long press that places a new point and the later tap
     * that selects it, so the pin is expected under the same pixel.
     */
    private val x = 150f
    private val y = 300f

    /**
     * Waits until both the species catalog and the map style are ready, long-presses the map, and
     * types a name only when one is given.
     */
    private fun newPoint(name: String? = null) {
        waitFor("catalog and style") { state.species.isNotEmpty() && state.styleReady }
        touchMap(x, y, long = true)
        waitForText("Nowy punkt grzybowy")
        name?.let { compose.onNodeWithText("Nazwa grzyba").performTextInput(it) }
        settle()
    }

    /**
     * Answers the last activity that was started for a result, such as the gallery picker, with
     * RESULT_OK and the given intent, as the system would on return.
     */
    private fun answer(result: Intent?) {
        val activity = shadowOf(compose.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        settle()
    }

    @Test
    fun savesADraftWithPhotoAndShowsItsPin() {
        newPoint()
        click("Boczniak ostrygowaty")
        click("Nie znalazłem")
        click("Znajomi")
        // This raises the abundance, which the row check below expects to be 2.
        compose.onNodeWithContentDescription("Więcej").performClick()
        val gallery = Uri.parse("content://pl.velrenex.test.gallery/1")
        // A real 48×36 PNG is registered as the gallery item's content, so the copied photo can be
        // matched by its exact byte length.
        val picture = ByteArrayOutputStream().also {
            Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        shadowOf(app.contentResolver).registerInputStream(gallery, ByteArrayInputStream(picture))
        compose.onNodeWithContentDescription("Wybierz z galerii").performClick()
        answer(Intent().setData(gallery))
        // The photo counts as picked once the draft's file has exactly the PNG's length, which
        // shows the picture was copied into the app's own file.
        waitFor("gallery photo") { state.draft?.photoPath?.let { File(it).length() == picture.size.toLong() } == true }
        val picked = state.draft!!.photoPath
        compose.onNodeWithContentDescription("Podgląd zdjęcia").assertExists()
        click("Usuń zdjęcie")
        assertEquals(null, state.draft!!.photoPath)
        // The removed photo is put back through the view model together with an upper-case colour,
        // and the pin's icon below is then expected to carry the lower-case hex.
        viewModel.onDraftChanged(state.draft!!.copy(color = "#1E88E5", photoPath = picked))
        click("Zapisz")

        waitFor("pin") { source(MapLayers.POINTS_SOURCE).features.size == 1 }
        val pin = source(MapLayers.POINTS_SOURCE).features.single()
        assertEquals("cg-point-1e88e5", pin.getStringProperty("icon"))
        assertEquals("Boczniak ostrygowaty", pin.getStringProperty("name"))
        // The choices made above must show up in the row: not found, abundance 2, friends
        // visibility and a photo path; the species columns hold both names.
        assertEquals(1, count("SELECT COUNT(*) FROM points WHERE found = 0 AND abundance = 2 AND visibility = 'friends' AND photoPath IS NOT NULL"))
        assertEquals(1, count("SELECT COUNT(*) FROM points WHERE speciesId = 'pleurotus-ostreatus' AND speciesPolishName = 'Boczniak ostrygowaty' AND speciesLatinName = 'Pleurotus ostreatus'"))

        newPoint()
        // The camera button starts an image-capture activity, and cancelling the dialog afterwards
        // leaves no draft.
        compose.onNodeWithContentDescription("Zrób zdjęcie").performClick()
        val target = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, target.action)
        click("Anuluj")
        assertEquals(null, state.draft)

        // After registering, the pending point is pushed, marked synced, and kept on the server
        // with its species id.
        viewModel.register("${UUID.randomUUID()}@las.pl", "sekret12", "Ola")
        waitFor("pushed") { count("SELECT COUNT(*) FROM points WHERE synced = 1") == 1 }
        assertEquals("pleurotus-ostreatus", BackendServer.points[state.points.single().id]!!.speciesId)
    }

    @Test
    fun selectsNavigatesToAndDeletesAPoint() {
        fixAt(GeoPoint(52.2, 21.0))
        newPoint()
        click("Zapisz")
        waitFor("saved") { state.points.size == 1 }
        // A point saved without a typed name gets a name starting with "Punkt ".
        assertTrue(state.points.single().name.startsWith("Punkt "))

        touchMap(x, y)
        waitFor("selected") { state.selectedPoint != null }
        // A fresh fix is requested before pressing "Prowadź"; guidance then shows a distance and a
        // direction, and the navigation source holds one line feature.
        viewModel.requestFreshFix()
        click("Prowadź")
        waitFor("guidance") { state.guidance != null }
        waitForText(" m • kierunek ", substring = true)
        waitFor("line") { source(MapLayers.NAVIGATION_SOURCE).features.size == 1 }

        // Deleting removes the row, clears both the selection and the navigation target, and drops
        // both the pin and the line from the map.
        click("Usuń")
        waitFor("deleted") { state.points.isEmpty() }
        assertEquals(0, count("SELECT COUNT(*) FROM points"))
        assertEquals(null, state.selectedPointId)
        assertEquals(null, state.navigationTargetId)
        waitFor("no pin, no line") {
            source(MapLayers.POINTS_SOURCE).features.isEmpty() && source(MapLayers.NAVIGATION_SOURCE).features.isEmpty()
        }
    }

    @Test
    fun pendingPointsGoOutWithTheirPhotoOnceSignedIn() {
        // The periodic sync is already registered as one unique work at app start, before any
        // point exists.
        val periodic = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncWorker.UNIQUE_NAME).get()
        assertEquals(1, periodic.size)
        newPoint("Pod dębem")
        // The photo has an upper-case .PNG extension, and the server is later expected to record
        // it as image/png.
        val photo = File(app.filesDir, "photos/kosz.PNG").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(32) { 1 }) }
        viewModel.setDraftPhoto(photo.path)
        click("Zapisz")
        waitForText("do wysłania: 1", substring = true)

        // A guest's push is refused: the point stays pending, and the worker asks to retry.
        val worker = TestListenableWorkerBuilder<SyncWorker>(app).setWorkerFactory(app.workerFactory)
        // The first attempt asks for a retry; at run attempt 3 the worker reports success while
        // the point stays unsent, so WorkManager stops retrying without the point being lost.
        assertEquals(ListenableWorker.Result.retry(), kotlinx.coroutines.runBlocking { worker.build().doWork() })
        assertEquals(ListenableWorker.Result.success(), kotlinx.coroutines.runBlocking { worker.setRunAttemptCount(3).build().doWork() })
        assertEquals(1, count("SELECT COUNT(*) FROM points WHERE synced = 0"))

        viewModel.register("${UUID.randomUUID()}@las.pl", "sekret12", "Ola")
        waitFor("pushed") { count("SELECT COUNT(*) FROM points WHERE synced = 1") == 1 }
        val sent = BackendServer.points[state.points.single().id]!!
        // The last segment of the photo URL is the key into the server's photo map.
        assertEquals("image/png", BackendServer.photos[sent.photoUrl!!.substringAfterLast("/")]!!.type)
        waitForText("do wysłania: 0", substring = true)
        viewModel.logout()
        settle()
        assertFalse(state.pendingSyncCount > 0)
    }
}
