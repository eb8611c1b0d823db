package pl.velrenex.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "points",
)
/**
 * visibility holds the wire string, and PointDao filters on 'team' directly. color is nullable
 * because it was added in version 4.
 */
data class PointEntity(
    @PrimaryKey val id: String,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val speciesId: String?,
    val speciesPolishName: String?,
    val speciesLatinName: String?,
    val abundance: Int,
    val note: String?,
    val photoPath: String?,
    val observedAtEpochMs: Long,
    val visibility: String,
    val found: Boolean,
    val synced: Boolean,
    val updatedAtEpochMs: Long,
    val color: String?,
)
