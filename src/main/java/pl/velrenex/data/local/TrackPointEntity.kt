package pl.velrenex.data.local

import androidx.room.Entity
import androidx.room.Index

/** One kept fix of a track, numbered from 0 by sequence. */
@Entity(
    tableName = "track_points",
    primaryKeys = ["trackId", "sequence"],
    indices = [Index("trackId", "sequence")],
)
data class TrackPointEntity(
    val trackId: String,
    val sequence: Int,
    val latitude: Double,
    val longitude: Double,
    val timestampEpochMs: Long,
    val accuracyMeters: Float,
)
