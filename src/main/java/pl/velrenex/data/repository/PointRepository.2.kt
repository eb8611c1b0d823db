package pl.velrenex.data.repository

import pl.velrenex.data.local.PointEntity
import pl.velrenex.domain.model.MushroomPoint

/**
 * updatedAtEpochMs is stamped with the time of conversion, not taken from the point. A point
 * without species stores null in all three species columns.
 */
private fun MushroomPoint.toEntity() = PointEntity(
    id = id,
    lat = position.latitude,
    lng = position.longitude,
    name = name,
    speciesId = species?.id,
    speciesName = species?.namePl,
    speciesNameLat = species?.nameLat,
    abundance = abundance,
    note = note,
    photoPath = photoPath,
    observedAtEpochMs = observedAtEpochMs,
    visibility = visibility.wireName,
    found = found,
    synced = synced,
    updatedAtEpochMs = System.currentTimeMillis(),
    color = color,
)
