/*
 * Keeps a single saved record in last_stand: every query reads or deletes only the row with id 0,
 * and upsert replaces that row whole when given id 0.
 */
package pl.velrenex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LastStandDao {

    @Query("SELECT * FROM last_stand WHERE id = 0 LIMIT 1")
    fun observeLatest(): Flow<LastStandEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(stand: LastStandEntity)

    @Query("DELETE FROM last_stand WHERE id = 0")
    suspend fun clear()
}
