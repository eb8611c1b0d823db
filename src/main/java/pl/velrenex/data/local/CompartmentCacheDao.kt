/*
 * Reads and writes the compartment_cache table, where each row holds one raw response keyed by its
 * bbox key. Callers look up a key, watch the newest or recent rows, replace a row when it is
 * fetched again and purge rows by fetch time.
 */
package pl.velrenex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CompartmentCacheDao {

    @Query("SELECT * FROM compartment_cache WHERE bboxKey = :bboxKey LIMIT 1")
    suspend fun findByBbox(bboxKey: String): CompartmentCacheEntity?

    @Query("SELECT * FROM compartment_cache ORDER BY fetchedAtEpochMs DESC LIMIT 1")
    fun observeLatest(): Flow<CompartmentCacheEntity?>

    @Query("SELECT * FROM compartment_cache WHERE fetchedAtEpochMs >= :threshold ORDER BY fetchedAtEpochMs DESC")
    fun observeFresh(threshold: Long): Flow<List<CompartmentCacheEntity>>

    @Query("SELECT * FROM compartment_cache")
    suspend fun all(): List<CompartmentCacheEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(cache: CompartmentCacheEntity)

    /**
     * The purge uses strict < while observeFresh uses >=, so with equal cutoffs a row fetched
     * exactly at the cutoff survives the purge and still counts as fresh.
     */
    @Query("DELETE FROM compartment_cache WHERE fetchedAtEpochMs < :thresholdEpochMs")
    suspend fun purgeOlderThan(thresholdEpochMs: Long)
}
