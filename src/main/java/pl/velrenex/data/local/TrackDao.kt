/*
 * Room access to recorded tracks and their points: tracks are observed newest first as a flow, and
 * both inserts replace on conflict. Points and the track row are deleted by separate calls.
 */
package pl.velrenex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TrackDao {

    @Query("SELECT * FROM tracks ORDER BY startedAtEpochMs DESC")
    fun observeTracks(): Flow<List<TrackEntity>>

    /**
     * REPLACE lets a later flush rewrite the track row with its new count and distance.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTrack(track: TrackEntity)

    /**
     * Points share the key (trackId, sequence), so writing a sequence number again replaces that
     * point.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPoints(points: List<TrackPointEntity>)

    @Query("DELETE FROM track_points WHERE trackId = :trackId")
    suspend fun deletePoints(trackId: String)

    @Query("DELETE FROM tracks WHERE id = :trackId")
    suspend fun deleteTrack(trackId: String)
}
