@file:JvmName("PointEntityKt")

package pl.velrenex.data.local

import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.MushroomPoint
import pl.velrenex.domain.model.PointColors
import pl.velrenex.domain.model.PointVisibility

/**
 * species is always null here. speciesId, both species names and updatedAtEpochMs are not carried
 * over, so callers must resolve species separately.
 */
fun PointEntity.toDomain(): MushroomPoint = MushroomPoint(
    id = id,
    position = GeoPoint(latitude, longitude),
    name = name,
    species = null,
    abundance = abundance,
    note = note,
    photoPath = photoPath,
    observedAtEpochMs = observedAtEpochMs,
    visibility = PointVisibility.fromWire(visibility),
    synced = synced,
    found = found,
    color = PointColors.normalize(color),
)
