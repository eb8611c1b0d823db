/*
 * Reads and replaces the species table. count lets a caller tell an empty table from a filled one,
 * and clear removes every row.
 */
package pl.velrenex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SpeciesDao {

    /**
     * SQLite's default BINARY collation compares UTF-8 bytes, so a name starting with Ś sorts
     * after one starting with Z.
     */
    @Query("SELECT * FROM species ORDER BY namePl ASC")
    fun observeAll(): Flow<List<SpeciesEntity>>

    @Query("SELECT * FROM species WHERE id = :id LIMIT 1")
    suspend fun findById(id: String): SpeciesEntity?

    @Query("SELECT COUNT(*) FROM species")
    suspend fun count(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(species: List<SpeciesEntity>)

    @Query("DELETE FROM species")
    suspend fun clear()
}
