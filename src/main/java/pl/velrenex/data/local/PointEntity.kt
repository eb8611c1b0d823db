package pl.velrenex.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import pl.velrenex.domain.model.GeoPoint
import pl.velrenex.domain.model.MushroomPoint
import pl.velrenex.domain.model.PointColors
import pl.velrenex.domain.model.PointVisibility

@Entity(
    tableName = "points",
)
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

/**
 * Not every column reaches the domain model. species is always null here, and speciesId, both
 * species names and updatedAtEpochMs are dropped, so a caller that wants the species has to look
 * it up separately.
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
