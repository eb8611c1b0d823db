package pl.velrenex.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Pojedynczy rekord (id=0) - najświeższy odczyt zapisany jako JSON.
 */
@Entity(tableName = "last_stand")
data class LastStandEntity(
    @PrimaryKey val id: Long,
    val json: String,
    val updatedAtEpochMs: Long,
)
