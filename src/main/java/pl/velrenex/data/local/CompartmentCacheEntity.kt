package pl.velrenex.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Całościowy cache odpowiedzi dla jednego bbox-a. Przechowujemy surowy GeoJSON.
 */
@Entity(
    tableName = "compartment_cache",
    indices = [Index("bboxKey"), Index("fetchedAtEpochMs")],
)
/**
 * One row per bboxKey. The whole GeoJSON is stored as text, so reads must parse it.
 */
data class CompartmentCacheEntity(
    @PrimaryKey val bboxKey: String,
    val featureCollectionJson: String,
    val fetchedAtEpochMs: Long,
)
