package pl.velrenex.data.repository

import kotlinx.coroutines.flow.Flow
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
