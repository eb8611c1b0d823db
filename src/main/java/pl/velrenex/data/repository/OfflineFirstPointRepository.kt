package pl.velrenex.data.repository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import pl.velrenex.data.local.PointDao
import pl.velrenex.data.local.PointEntity
import pl.velrenex.data.local.toDomain
import pl.velrenex.data.remote.VelrenexApi
import pl.velrenex.data.remote.PointDto
import pl.velrenex.domain.model.MushroomPoint
import pl.velrenex.domain.model.PointColors

/**
 * Offline-first [PointRepository].
 *
 * Local edits are persisted immediately; [sync] pushes pending entities out,
 * uploading their photo first via [PhotoUploader] when one is present.
 */
@Singleton
class OfflineFirstPointRepository @Inject constructor(
    private val dao: PointDao,
    private val api: VelrenexApi,
    private val photoUploader: PhotoUploader,
) : PointRepository {

    override fun observeOwnPoints(): Flow<List<MushroomPoint>> =
        dao.observeAll().map { rows -> rows.map { it.toDomain() } }

    override fun observeSharedPoints(): Flow<List<MushroomPoint>> =
        dao.observeShared().map { rows -> rows.map { it.toDomain() } }

    override fun observePendingSyncCount(): Flow<Int> = dao.observePendingSyncCount()

    override suspend fun save(point: MushroomPoint) {
        dao.upsert(point.toEntity())
    }

    override suspend fun saveAll(points: List<MushroomPoint>) {
        dao.upsertAll(points.map { it.toEntity() })
    }

    override suspend fun delete(point: MushroomPoint) {
        dao.delete(point.toEntity())
    }

    override suspend fun markSynced(ids: List<String>) {
        dao.markSynced(ids)
    }

    override suspend fun sync(): Result<Int> = runCatching {
        val pending = dao.observePending()
        // With nothing pending, no network call is made and the count is 0.
        if (pending.isEmpty()) return@runCatching 0

        val pushedIds = mutableListOf<String>()
        var lastError: Throwable? = null

        pending.forEach { entity ->
            runCatching {
                // Photo upload and request share this inner runCatching, so either failing only
                // leaves this row pending and the loop moves on to the next.
                api.createPoint(entity.toDto())
            }
                .onSuccess { pushedIds.add(entity.id) }
                .onFailure { lastError = it }
        }

        if (pushedIds.isNotEmpty()) {
            dao.markSynced(pushedIds)
        }

        // Surface a failure only when nothing at all made it through; partial
        // success still counts (the failed rows stay pending for the next run).
        if (pushedIds.isEmpty() && lastError != null) {
            // The cast is needed because lastError is captured and changed in a lambda, so it
            // can't be smart-cast; the outer runCatching turns this throw into a failed Result.
            throw lastError as Throwable
        }
        pushedIds.size
    }

    /**
     * Resolves the photo URL (uploading the local file first when there is one) and
     * builds the remote DTO from a pending local entity.
     */
    private suspend fun PointEntity.toDto(): PointDto {
        // Without a local photo nothing is uploaded and photoUrl stays null.
        val resolvedPhotoUrl = photoPath?.let { photoUploader.upload(it) }?.let(photoUploader::remoteUrl)
        return PointDto(
            id = id,
            latitude = latitude,
            longitude = longitude,
            name = name,
            speciesId = speciesId,
            abundance = abundance,
            note = note,
            photoUrl = resolvedPhotoUrl,
            observedAt = isoTimestamp(observedAtEpochMs),
            visibility = visibility,
            found = found,
            color = PointColors.normalize(color),
        )
    }

    private companion object {
        /**
         * A new formatter per call keeps SimpleDateFormat instances unshared between threads;
         * milliseconds are dropped, e.g. 0 gives "1970-01-01T00:00:00Z".
         */
        fun isoTimestamp(epochMs: Long): String =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                // UTC is what makes the literal 'Z' suffix correct; Locale.US keeps the digits
                // ASCII.
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(Date(epochMs))
    }
}
