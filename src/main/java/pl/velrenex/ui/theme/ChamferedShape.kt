/*
 * Builds a Compose outline for a rectangle whose top-right and bottom-left corners are cut
 * diagonally by a fixed pixel amount, while the other two corners stay square.
 */
package pl.velrenex.ui.theme

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/** Kształt ze ściętym rogiem prawym-górnym i lewym-dolnym (skos).
 *  Pozostałe rogi ostre. Ścięcie ograniczone do połowy krótszego boku. */
class ChamferedShape(private val cutPx: Float) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // The cut is capped at half the shorter side so the two diagonals never cross: cutPx 40 on
        // a 60×100 box gives c = 30.
        val c = cutPx.coerceAtMost(minOf(size.width, size.height) / 2f)
        val p = Path().apply {
            // Points are visited top-left, top edge, top-right diagonal, right edge, bottom edge,
            // bottom-left diagonal, then closed.
            moveTo(0f, 0f)
            lineTo(size.width - c, 0f)
            lineTo(size.width, c)
            lineTo(size.width, size.height)
            lineTo(c, size.height)
            lineTo(0f, size.height - c)
            close()
        }
        return Outline.Generic(p)
    }
}
