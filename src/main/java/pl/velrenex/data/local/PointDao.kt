/*
 * Gives access to the points table: live lists of all points or team-shared points, a snapshot of
 * unsynced points, sync flag updates and deletes. Pending points come back oldest first and
 * markSynced sets the flag for the given ids, so a sync step can read them, send them and then
 * mark them.
 */
package pl.velrenex.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PointDao {

    @Query("SELECT * FROM points ORDER BY observedAtEpochMs DESC")
    fun observeAll(): Flow<List<PointEntity>>

    /**
     * 'team' is the stored wire string for shared visibility. The Flow emits at most limit rows,
     * newest first, and the limit is 500 unless given.
     */
    @Query("SELECT * FROM points WHERE visibility = 'team' ORDER BY observedAtEpochMs DESC LIMIT :limit")
    fun observeShared(limit: Int = 500): Flow<List<PointEntity>>

    @Query("SELECT * FROM points WHERE synced = 0 ORDER BY observedAtEpochMs ASC")
    suspend fun observePending(): List<PointEntity>

    @Query("SELECT * FROM points WHERE id = :id LIMIT 1")
    suspend fun findById(id: String): PointEntity?

    @Query("SELECT COUNT(*) FROM points WHERE synced = 0")
    fun observePendingSyncCount(): Flow<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(point: PointEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(points: List<PointEntity>)

    /**
     * Unlike the REPLACE upserts above, IGNORE leaves a row untouched when its id is already
     * stored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(points: List<PointEntity>)

    @Query("UPDATE points SET synced = 1 WHERE id IN (:ids)")
    suspend fun markSynced(ids: List<String>)

    @Delete
    suspend fun delete(point: PointEntity)

    @Query("DELETE FROM points")
    suspend fun clear()
}
