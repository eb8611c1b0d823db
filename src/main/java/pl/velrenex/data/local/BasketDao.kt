/*
 * Reads and writes basket_items rows through Room, giving a live newest-first list and the flag
 * queries a sync pass uses to find pending work.
 */
package pl.velrenex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BasketDao {
    @Query("SELECT * FROM basket_items ORDER BY updatedAtEpochMs DESC")
    fun observeAll(): Flow<List<BasketItemEntity>>

    @Query("SELECT * FROM basket_items WHERE id = :id")
    suspend fun findById(id: String): BasketItemEntity?

    @Query("SELECT COUNT(*) FROM basket_items WHERE synced = 0 OR pendingDelete = 1 OR ratingSynced = 0")
    fun observePendingSyncCount(): Flow<Int>

    /**
     * Returns a one-shot snapshot of rows whose synced flag is 0, so rows added after the call are
     * not included.
     */
    @Query("SELECT * FROM basket_items WHERE synced = 0")
    suspend fun observePendingCreates(): List<BasketItemEntity>

    @Query("SELECT * FROM basket_items WHERE pendingDelete = 1")
    suspend fun observePendingDeletes(): List<BasketItemEntity>

    @Query("SELECT * FROM basket_items WHERE ratingSynced = 0")
    suspend fun observePendingRatings(): List<BasketItemEntity>

    /**
     * REPLACE overwrites the whole row when the id already exists, so every column comes from the
     * passed entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: BasketItemEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<BasketItemEntity>)

    @Query("DELETE FROM basket_items WHERE id = :id")
    suspend fun deleteById(id: String)
}
