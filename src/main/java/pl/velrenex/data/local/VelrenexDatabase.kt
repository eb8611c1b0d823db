/*
 * Declares the Room database at schema version 4 with six entity tables and DAO accessors, and
 * Room generates the implementation.
 */
package pl.velrenex.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * version must equal the end version of the last migration, 4, or Room has no upgrade path for
 * older files. exportSchema writes each version's schema as JSON.
 */
@Database(
    entities = [
        PointEntity::class,
        SpeciesEntity::class,
        CompartmentCacheEntity::class,
        LastStandEntity::class,
        TrackEntity::class,
        TrackPointEntity::class,
    ],
    version = 4,
    exportSchema = true,
)
abstract class VelrenexDatabase : RoomDatabase() {
    abstract fun pointDao(): PointDao
    abstract fun speciesDao(): SpeciesDao
    abstract fun compartmentCacheDao(): CompartmentCacheDao
    abstract fun lastStandDao(): LastStandDao
    abstract fun trackDao(): TrackDao

    companion object {
        /**
         * File name of the database on the device.
         */
        const val NAME = "velrenex.db"
    }
}
