/*
 * Keeps a local basket table in step with the remote basket API, using the row flags synced,
 * pendingDelete and ratingSynced to mark work not yet sent. The add, delete and rate methods only
 * change local rows and set these flags. sync then sends pending deletes, creates and ratings in
 * that order, and only after that pulls the server list. mergeRemote overwrites a row only when
 * every flag on it is settled. The companion's formatters convert between epoch milliseconds and
 * the server's UTC text timestamps in both directions.
 */
package pl.velrenex.data.repository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import pl.velrenex.data.local.BasketDao
import pl.velrenex.data.local.BasketItemEntity
import pl.velrenex.data.local.toDomain
import pl.velrenex.data.local.toEntity
import pl.velrenex.data.remote.BasketDto
import pl.velrenex.data.remote.BasketRatingDto
import pl.velrenex.data.remote.VelrenexApi
import pl.velrenex.domain.model.BasketItem
import retrofit2.HttpException

/**
 * Offline-first basket repository. The local table holds both pending local changes (`synced = false`)
 * and records mirrored from the server (`synced = true`).
 * [sync] pushes pending deletes/creates/ratings and then pulls the server's current basket, updating
 * the mirrored rows and dropping those the server no longer has, while *preserving* anything still
 * pending so no unsynced work is lost.
 */
@Singleton
class OfflineFirstBasketRepository @Inject constructor(
    private val dao: BasketDao,
    private val api: VelrenexApi,
    private val photoUploader: PhotoUploader,
) : BasketRepository {

    /**
     * Each emission of the DAO list is mapped to domain items, so observers see every local
     * change, including rows still pending.
     */
    override fun observeItems(): Flow<List<BasketItem>> =
        dao.observeAll().map { list -> list.map(BasketItemEntity::toDomain) }

    override fun observePendingSyncCount(): Flow<Int> = dao.observePendingSyncCount()

    override suspend fun add(item: BasketItem) {
        dao.upsert(item.toEntity())
    }

    override suspend fun delete(item: BasketItem) {
        // An id with no local row is ignored, so deleting twice does nothing.
        val entity = dao.findById(item.id) ?: return
        if (entity.synced) {
            // The server knows this record — mark it and remove it remotely on the next sync.
            dao.upsert(entity.copy(pendingDelete = true, updatedAt = System.currentTimeMillis()))
        } else {
            // Never reached the server — just drop the local row.
            dao.deleteById(entity.id)
        }
    }

    override suspend fun rate(itemId: String, rating: Int) {
        val entity = dao.findById(itemId) ?: return
        // Out-of-range input is clamped, so 0 becomes 1 and 9 becomes 5.
        val stars = rating.coerceIn(1, 5)
        // The same rating that is still unsynced goes on and rewrites the row, leaving the average
        // as it was.
        if (entity.myRating == stars && entity.ratingSynced) return

        val previous = entity.myRating
        val previousCount = entity.ratingCount
        // A first vote (myRating 0) adds one to the count, while changing an earlier vote swaps it
        // inside the sum. For example, avg 4.0 over 2 votes with a new 5 gives 13/3 ≈ 4.33, but
        // replacing a previous 3 with a 5 gives (8 − 3 + 5)/2 = 5.0.
        val count = if (previous == 0) previousCount + 1 else previousCount
        val sum = entity.ratingAvg * previousCount - previous + stars

        dao.upsert(
            entity.copy(
                ratingAvg = if (count <= 0) 0.0 else (sum / count).coerceIn(0.0, 5.0),
                ratingCount = count,
                myRating = stars,
                ratingSynced = false,
                updatedAt = System.currentTimeMillis(),
            )
        )
    }

    /**
     * Any exception thrown inside this block, including the rethrown lastError, becomes a failed
     * Result instead of escaping.
     */
    override suspend fun sync(): Result<Int> = runCatching {
        var pushed = 0
        var lastError: Throwable? = null

        // 1) Deletions.
        for (entity in dao.observePendingDeletes()) {
            // A 404 means the server has nothing to delete, so the local row is dropped without
            // counting it as pushed.
            runCatching { api.deleteBasket(entity.id) }
                .onSuccess { pushed++; dao.deleteById(entity.id) }
                .onFailure { error ->
                    if (error.isNotFound()) dao.deleteById(entity.id) else lastError = error
                }
        }

        // 2) Creations — upload any still-local photo first, then create, then adopt server-side fields.
        for (entity in dao.observePendingCreates()) {
            // A failed create leaves the row with synced = false, so the next sync tries it again.
            runCatching { createOnServer(entity) }
                .onSuccess { pushed++ }
                .onFailure { lastError = it }
        }

        // 3) Ratings.
        for (entity in dao.observePendingRatings()) {
            runCatching { api.rateBasket(entity.id, BasketRatingDto(entity.myRating)) }
                .onSuccess { result ->
                    dao.upsert(
                        entity.copy(
                            ratingAvg = result.ratingAvg,
                            ratingCount = result.ratingCount,
                            ratingSynced = true,
                            updatedAt = System.currentTimeMillis(),
                        )
                    )
                    pushed++
                }
                .onFailure { error ->
                    if (error.isNotFound()) dao.upsert(entity.copy(ratingSynced = true)) else lastError = error
                }
        }

        // 4) Pull — mirror the server's basket, keeping anything still pending untouched.
        runCatching { api.basket() }
            .onSuccess { response -> mergeRemote(response.items) }
            .onFailure { it.also { lastError = lastError ?: it } }

        // sync fails only when nothing was pushed and some step failed. A pull error is recorded
        // only if no push error came first.
        if (pushed == 0 && lastError != null) throw lastError
        pushed
    }

    private suspend fun createOnServer(entity: BasketItemEntity) {
        var photoId = entity.photoId
        val photoPath = entity.photoPath
        if (photoId == null && photoPath != null) {
            // A null upload result aborts this create through error(), so the row stays pending.
            photoId = photoUploader.upload(photoPath)
                ?: error("Nie udało się wgrać zdjęcia do koszyka")
            // The photoId is stored before createBasket runs, so a retry after a failed create
            // reuses it and does not upload again.
            dao.upsert(entity.copy(photoId = photoId))
        }

        val dto = api.createBasket(
            BasketDto(
                id = entity.id,
                name = entity.name,
                speciesId = entity.speciesId,
                quantity = entity.quantity,
                note = entity.note,
                photoId = photoId,
                // observedAtEpochMs is rendered in UTC.
                observedAt = isoTimestamp(entity.observedAtEpochMs),
                latitude = entity.latitude,
                longitude = entity.longitude,
            )
        )

        // Adopt the server's canonical view, keeping whatever detail we attached only locally.
        dao.upsert(
            entity.copy(
                photoId = photoId,
                photoUrl = dto.photoUrl ?: photoId?.let(photoUploader::remoteUrl),
                authorName = dto.authorName ?: entity.authorName,
                mine = true,
                synced = true,
                updatedAt = System.currentTimeMillis(),
            )
        )
    }

    private suspend fun mergeRemote(items: List<BasketDto>) {
        for (dto in items) {
            val local = dao.findById(dto.id)
            when {
                // Ids unknown locally are inserted as fully synced mirror rows.
                local == null -> dao.upsert(dto.toEntity())
                // We still own an unsynced or pending-delete record — never overwrite the user's pending work.
                local.pendingDelete || !local.synced -> Unit
                else -> {
                    // toEntity clears photoPath and photoId, so the local values are copied back
                    // below. Local coordinates take priority over the server's.
                    val keepPendingRating = !local.ratingSynced
                    dao.upsert(
                        dto.toEntity().copy(
                            photoPath = local.photoPath,
                            photoId = local.photoId,
                            latitude = local.latitude ?: dto.latitude,
                            longitude = local.longitude ?: dto.longitude,
                            mine = local.mine || dto.mine,
                            // An optimistic local rating survives the pull until it has been pushed.
                            ratingAvg = if (keepPendingRating) local.ratingAvg else dto.ratingAvg,
                            ratingCount = if (keepPendingRating) local.ratingCount else dto.ratingCount,
                            myRating = if (keepPendingRating) local.myRating else dto.myRating,
                            ratingSynced = !keepPendingRating,
                        )
                    )
                }
            }
        }
        // Mirrored rows the server no longer lists were removed there (e.g. from another device).
        val remoteIds = items.mapTo(HashSet()) { it.id }
        // A one-time snapshot of the table is taken. Rows with a pending rating are also kept,
        // even if the server no longer lists them.
        dao.observeAll().first()
            .filter { it.synced && !it.pendingDelete && it.ratingSynced && it.id !in remoteIds }
            .forEach { dao.deleteById(it.id) }
    }

    /**
     * Only a Retrofit HttpException with status 404 counts. Network and other errors do not.
     */
    private fun Throwable.isNotFound(): Boolean = this is HttpException && code() == 404

    /**
     * Rows built from the server are always marked settled and carry no local photo data. A blank
     * name gets a fixed default and the quantity is raised to at least 1.
     */
    private fun BasketDto.toEntity(): BasketItemEntity = BasketItemEntity(
        id = id,
        name = name.ifEmpty { "Znalezisko" },
        speciesId = speciesId,
        speciesPolishName = speciesPolishName,
        speciesLatinName = speciesLatinName,
        quantity = quantity.coerceAtLeast(1),
        note = note,
        photoPath = null,
        photoId = null,
        photoUrl = photoUrl,
        latitude = latitude,
        longitude = longitude,
        observedAtEpochMs = parseTimestamp(observedAt),
        authorName = authorName,
        mine = mine,
        ratingAvg = ratingAvg,
        ratingCount = ratingCount,
        myRating = myRating,
        ratingSynced = true,
        synced = true,
        pendingDelete = false,
        updatedAt = System.currentTimeMillis(),
    )

    private companion object {
        /** UTC ISO-8601 format used for `observedAt`. */
        private val ISO = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            // Without the UTC zone, formatting would use the device's zone while still ending in a
            // literal Z.
            timeZone = TimeZone.getTimeZone("UTC")
        }
        private val RAW = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        // Epoch 0 is formatted as 1970-01-01T00:00:00Z.
        fun isoTimestamp(epochMs: Long): String = ISO.format(Date(epochMs))

        // A null or blank value, or text that neither pattern parses, falls back to the current
        // time. The space-separated pattern reads only the first 19 characters, so trailing
        // fractions or zones are ignored.
        fun parseTimestamp(value: String?): Long = when {
            value.isNullOrBlank() -> System.currentTimeMillis()
            else -> runCatching { ISO.parse(value)!!.time }
                .recoverCatching { RAW.parse(value.take(19))!!.time }
                .getOrDefault(System.currentTimeMillis())
        }
    }
}
