/*
 * Compose helpers that turn a dp cut size into a ChamferedShape, plus a fully rounded pill shape.
 */
package pl.velrenex.ui.theme

import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Ścięcie rogu prawego-górnego i lewego-dolnego o zadaną wielkość (dp). */
@Composable
fun chamferedShape(cut: Dp = 14.dp): Shape {
    val density = LocalDensity.current
    // Keyed on density and cut, so the shape instance is reused until either changes; 14.dp at
    // density 2.0 gives a 28 px cut.
    return remember(density, cut) {
        ChamferedShape(density.density * cut.value)
    }
}

/** Wariant z mniejszym domyślnym ścięciem. */
@Composable
fun chamferedShapeInner(cut: Dp = 12.dp): Shape = chamferedShape(cut)

/**
 * CornerSize(50) means 50 percent of the shorter side, so both ends become semicircles.
 */
fun pillShape() = RoundedCornerShape(CornerSize(50))
