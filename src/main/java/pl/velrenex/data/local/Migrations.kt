/*
 * Holds Room's step migrations from schema 1 up to 4, and each step runs raw SQL. The DDL has to
 * match what Room derives from the entity classes, because Room checks the schema after migrating
 * and refuses to open the database on a mismatch. ALL_MIGRATIONS gathers the steps in version
 * order.
 */
package pl.velrenex.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds the species, compartment_cache and last_stand tables. IF NOT EXISTS lets the step pass over
 * a table that is already there.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `species` (
                `id` TEXT NOT NULL,
                `namePl` TEXT NOT NULL,
                `nameLat` TEXT NOT NULL,
                `genus` TEXT,
                `trophicMode` TEXT NOT NULL,
                `seasonStartMonth` INTEGER NOT NULL,
                `seasonEndMonth` INTEGER NOT NULL,
                `edibility` TEXT NOT NULL,
                `isProtected` INTEGER NOT NULL,
                `notes` TEXT,
                `rulesJson` TEXT NOT NULL,
                `syncedAtEpochMs` INTEGER NOT NULL,
                PRIMARY KEY(`id`)
            )
            """.trimIndent(),
        )
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `compartment_cache` (
                `bboxKey` TEXT NOT NULL,
                `featureCollectionJson` TEXT NOT NULL,
                `fetchedAtEpochMs` INTEGER NOT NULL,
                PRIMARY KEY(`bboxKey`)
            )
            """.trimIndent(),
        )
        // The index names follow Room's index_<table>_<column> pattern, so they match
        // @Index("bboxKey") and @Index("fetchedAtEpochMs") on CompartmentCacheEntity.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_compartment_cache_bboxKey` ON `compartment_cache` (`bboxKey`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_compartment_cache_fetchedAtEpochMs` ON `compartment_cache` (`fetchedAtEpochMs`)")
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `last_stand` (
                `id` INTEGER NOT NULL,
                `json` TEXT NOT NULL,
                `updatedAtEpochMs` INTEGER NOT NULL,
                PRIMARY KEY(`id`)
            )
            """.trimIndent(),
        )
    }
}

/**
 * Adds GPS tracks and their points, which are kept in a separate table keyed by track.
 */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `tracks` (
                `id` TEXT NOT NULL,
                `startedAtEpochMs` INTEGER NOT NULL,
                `endedAtEpochMs` INTEGER,
                `pointCount` INTEGER NOT NULL,
                `distanceMeters` REAL NOT NULL,
                `synced` INTEGER NOT NULL,
                PRIMARY KEY(`id`)
            )
            """.trimIndent(),
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_tracks_startedAtEpochMs` ON `tracks` (`startedAtEpochMs`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_tracks_synced` ON `tracks` (`synced`)")

        // The composite key (trackId, sequence) lets each track number its points on its own, and
        // one track cannot hold two points with the same sequence.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `track_points` (
                `trackId` TEXT NOT NULL,
                `sequence` INTEGER NOT NULL,
                `latitude` REAL NOT NULL,
                `longitude` REAL NOT NULL,
                `timestampEpochMs` INTEGER NOT NULL,
                `accuracyMeters` REAL NOT NULL,
                PRIMARY KEY(`trackId`, `sequence`)
            )
            """.trimIndent(),
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_track_points_trackId_sequence` ON `track_points` (`trackId`, `sequence`)")
    }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The new column is nullable and has no default, so rows saved before version 4 read back
        // with color null, which PointEntity.color allows.
        db.execSQL("ALTER TABLE `points` ADD COLUMN `color` TEXT")
    }
}

/**
 * Listed in version order. A version-1 database given all three steps goes from 1 to 2 to 3 to 4,
 * which matches version = 4 in VelrenexDatabase.
 */
val ALL_MIGRATIONS = arrayOf(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
