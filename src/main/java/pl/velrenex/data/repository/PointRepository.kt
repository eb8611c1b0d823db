package pl.velrenex.data.repository

import kotlinx.coroutines.flow.Flow
import pl.velrenex.data.local.PointEntity
import pl.velrenex.domain.model.MushroomPoint

/** Kontrakt persystencji własnych punktów i przypiętych cudzych (offline-first). */
interface PointRepository {
    /** Własne punkty. */
    fun observeOwnPoints(): Flow<List<MushroomPoint>>
    suspend fun save(point: MushroomPoint)
    suspend fun delete(point: MushroomPoint)
    /** Zapisuje punkty otrzymane z serwera (inbound). */
    suspend fun saveAll(points: List<MushroomPoint>)
    /** Przypięte cudze punkty (pinezki). */
    fun observeSharedPoints(): Flow<List<MushroomPoint>>
    /**
     * Counts points still awaiting push. markSynced lowers it after the server confirms them.
     */
    fun observePendingSyncCount(): Flow<Int>

    /** Synchronizacja offline‑first; `Result.success(liczbaSyncniętych)`. */
    suspend fun sync(): Result<Int>

    /** Cofa dirty po potwierdzeniu PUSH-a. */
    suspend fun markSynced(ids: List<String>)
}

/**
 * updatedAtEpochMs is stamped with the time of conversion, not taken from the point. A point
 * without species stores null in all three species columns.
 */
internal fun MushroomPoint.toEntity() = PointEntity(
    id = id,
    latitude = position.latitude,
    longitude = position.longitude,
    name = name,
    speciesId = species?.id,
    speciesPolishName = species?.namePl,
    speciesLatinName = species?.nameLat,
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
