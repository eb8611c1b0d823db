package pl.velrenex.ui.map

import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.PointColors
import pl.velrenex.domain.model.PointVisibility

/** Punkt w trakcie edycji, zanim trafi do bazy. */
data class PointDraft(
    val id: String,
    val position: GeoPoint,
    val name: String,
    val note: String,
    val abundance: Int,
    val visibility: PointVisibility,
    val photoPath: String?,
    val observedAtEpochMs: Long,
    val speciesId: String?,
    val found: Boolean = true,
    val color: String = PointColors.DEFAULT,
)
