package pl.velrenex.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by id. synced, ratingSynced and pendingDelete are separate flags; a row counts as pending
 * when any flag says so.
 */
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
