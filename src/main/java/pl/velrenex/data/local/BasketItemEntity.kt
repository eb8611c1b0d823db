/*
 * Defines the Room row for a basket item and converts it to and from the domain BasketItem. Sync
 * state is held in three flags (synced, pendingDelete and ratingSynced), which the DAO's pending
 * queries read. updatedAtEpochMs orders the live list.
 */
package pl.velrenex.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import pl.velrenex.domain.model.BasketItem

@Entity(tableName = "basket_items")
data class BasketItemEntity(
    @PrimaryKey val id: String,
    val name: String,
    val speciesId: String?,
    val speciesPolishName: String?,
    val speciesLatinName: String?,
    val quantity: Int,
    val note: String?,
    val photoPath: String?,
    val photoId: String?,
    val photoUrl: String?,
    val latitude: Double?,
    val longitude: Double?,
    val observedAtEpochMs: Long,
    val authorName: String?,
    val mine: Boolean,
    val ratingAvg: Double,
    val ratingCount: Int,
    val myRating: Int,
    val ratingSynced: Boolean,
    val synced: Boolean,
    val pendingDelete: Boolean,
    val updatedAtEpochMs: Long,
)

/**
 * Copies the row field for field and drops photoId and updatedAtEpochMs.
 */
fun BasketItemEntity.toDomain(): BasketItem = BasketItem(
    id = id,
    name = name,
    speciesId = speciesId,
    speciesPolishName = speciesPolishName,
    speciesLatinName = speciesLatinName,
    quantity = quantity,
    note = note,
    photoPath = photoPath,
    photoUrl = photoUrl,
    latitude = latitude,
    longitude = longitude,
    observedAtEpochMs = observedAtEpochMs,
    authorName = authorName,
    mine = mine,
    ratingAvg = ratingAvg,
    ratingCount = ratingCount,
    myRating = myRating,
    synced = synced,
    ratingSynced = ratingSynced,
    pendingDelete = pendingDelete,
)

fun BasketItem.toEntity(): BasketItemEntity {
    /**
     * Always resets sync state. synced=false queues the row as a pending create, while
     * pendingDelete=false and ratingSynced=true take it off the other two queues. photoId becomes
     * null, and the current time moves the row to the top of observeAll.
     */
    return BasketItemEntity(
        id = id,
        name = name,
        speciesId = speciesId,
        speciesPolishName = speciesPolishName,
        speciesLatinName = speciesLatinName,
        quantity = quantity,
        note = note,
        photoPath = photoPath,
        photoId = null,
        photoUrl = photoUrl,
        latitude = latitude,
        longitude = longitude,
        observedAtEpochMs = observedAtEpochMs,
        authorName = authorName,
        mine = mine,
        ratingAvg = ratingAvg,
        ratingCount = ratingCount,
        myRating = myRating,
        ratingSynced = true,
        synced = false,
        pendingDelete = false,
        updatedAtEpochMs = System.currentTimeMillis(),
    )
}
