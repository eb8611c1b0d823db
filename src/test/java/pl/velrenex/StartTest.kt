/*
 * Checks the first screen a guest sees and records it. After the login prompt, the map style and
 * the species catalog appear, the test gathers every text in the semantics tree, prints it, and
 * writes a screenshot of the window to target/velrenex-start.png. It then checks that the points
 * layer exists and that the layer order puts the pins above the heatmap.
 */
package pl.velrenex

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import java.io.File
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import pl.velrenex.ui.map.MapLayers

/** Job 1, and the README's start command: prints what the screen shows and saves a screenshot. */
class StartTest : AppTest() {
    @Test
    fun opensOnTheMapWithTheGuestLogin() {
        waitForText("Zaloguj się")
        waitFor("map style") { state.styleReady }
        waitFor("species catalog") { count("SELECT COUNT(*) FROM species") > 0 }
        waitForText("Wybierz gatunek")

        // generateSequence walks each root level by level, each step taking the children of the
        // previous level and stopping when a level is empty; the nodes are then flattened and
        // their Text values de-duplicated.
        val texts = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
        }.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { text -> text.text } }.distinct()
        println("Na ekranie: " + texts.joinToString(" | "))
        val view = compose.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        File("target/velrenex-start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Zrzut ekranu: target/velrenex-start.png")

        assertTrue(texts.contains("Zaloguj się"))
        assertNotNull(style().getLayer(MapLayers.POINTS_LAYER))
        // Pins draw above the translucent fills and the heatmap.
        val layers = style().getLayers().map { it.id }
        // minOf requires both pin layers to come after the heatmap; a missing pin layer gives an
        // index of -1 and fails the check.
        assertTrue(minOf(layers.indexOf(MapLayers.POINTS_LAYER), layers.indexOf(MapLayers.USER_PIN_LAYER)) > layers.indexOf(MapLayers.HEATMAP_LAYER))
    }
}
