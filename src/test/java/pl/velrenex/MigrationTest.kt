/*
 * Builds database files as they stood at versions 1, 2 and 3, then opens each through
 * DatabaseModule.provideDatabase and checks that migration to version 4 keeps their rows.
 * writeDatabaseAt writes the file with a plain SQLite open helper under the app's database name.
 * The Room open that follows therefore finds the same file at the older version and runs the
 * remaining migrations. At each version, writeDatabaseAt also inserts a row into the table its
 * migrations added, and openAndCheck reads that row back.
 */
package pl.velrenex

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.velrenex.data.local.ALL_MIGRATIONS
import pl.velrenex.data.local.VelrenexDatabase
import pl.velrenex.data.local.toDomain
import pl.velrenex.di.DatabaseModule
import pl.velrenex.domain.model.PointColors

/** Job 18: databases written at versions 1, 2 and 3 open at 4 with their rows. */
@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** The points table as version 1 had it, one point, then each migration up to [version]. */
    private fun writeDatabaseAt(version: Int) {
        // The helper declares the target version, so opening a new file runs onCreate and then
        // records that version in it.
        val callback = object : SupportSQLiteOpenHelper.Callback(version) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `points` (`id` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, " +
                        "`name` TEXT NOT NULL, `speciesId` TEXT, `speciesPolishName` TEXT, `speciesLatinName` TEXT, " +
                        "`abundance` INTEGER NOT NULL, `note` TEXT, `photoPath` TEXT, `observedAtEpochMs` INTEGER NOT NULL, " +
                        "`visibility` TEXT NOT NULL, `found` INTEGER NOT NULL, `synced` INTEGER NOT NULL, " +
                        "`updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))",
                )
                db.execSQL("INSERT INTO points VALUES ('p1', 52.2, 21.0, 'Pod dębem', NULL, NULL, NULL, 2, NULL, NULL, 1, 'private', 1, 0, 1)")
                // take(version − 1) applies migrations in list order, so ALL_MIGRATIONS must run
                // upward from version 1 to 2.
                ALL_MIGRATIONS.take(version - 1).forEach { it.migrate(db) }
                // last_stand exists from version 2 and tracks from version 3, so their rows go in
                // only once the tables exist.
                if (version >= 2) db.execSQL("INSERT INTO last_stand VALUES (0, '{}', 5)")
                if (version >= 3) db.execSQL("INSERT INTO tracks VALUES ('t1', 1, 2, 3, 40.5, 0)")
            }

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }
        FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(VelrenexDatabase.NAME).callback(callback).build(),
        ).writableDatabase.close()
    }

    private fun openAndCheck(version: Int) = runBlocking {
        writeDatabaseAt(version)
        val db = DatabaseModule.provideDatabase(context)
        // The single point written at version 1 is read through Room after migration.
        val point = db.pointDao().observeAll().first().single()
        assertEquals("Pod dębem", point.name)
        assertEquals(null, point.color)
        assertEquals(PointColors.DEFAULT, point.toDomain().color)
        // Whatever the starting version, the file ends at version 4.
        assertEquals(4, db.openHelper.readableDatabase.version)
        if (version >= 2) assertEquals(1, db.query("SELECT COUNT(*) FROM last_stand", null).use { it.moveToFirst(); it.getInt(0) })
        if (version >= 3) assertEquals(40.5, db.trackDao().observeTracks().first().single().distanceMeters, 0.0)
        db.close()
    }

    @Test
    fun fromVersionOne() = openAndCheck(1)

    @Test
    fun fromVersionTwo() = openAndCheck(2)

    @Test
    fun fromVersionThree() = openAndCheck(3)

    @Test
    fun buildExportsTheSchema() {
        // Reads the schema JSON that Room exported for version 4 and checks that it includes
        // track_points.
        assertTrue(File("target/schemas/pl.velrenex.data.local.VelrenexDatabase/4.json").readText().contains("track_points"))
    }
}
