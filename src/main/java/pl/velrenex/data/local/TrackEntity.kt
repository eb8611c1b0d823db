package pl.velrenex.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One recorded track; endedAtEpochMs stays null while it records. */
@Entity(
    tableName = "tracks",
    indices = [Index("startedAtEpochMs"), Index("synced")],
)
data class TrackEntity(
    @PrimaryKey val id: String,
    val startedAtEpochMs: Long,
    val endedAtEpochMs: Long?,
    val pointCount: Int,
    val distanceMeters: Double,
    val synced: Boolean,
)
