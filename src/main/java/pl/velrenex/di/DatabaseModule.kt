/*
 * Supplies one Room database for the whole app and hands its DAOs to Hilt's singleton graph. The
 * database is built once from the application context. The migrations come from ALL_MIGRATIONS. No
 * destructive fallback is configured, so a schema version step missing from that array makes Room
 * fail when it opens the database.
 */
package pl.velrenex.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import pl.velrenex.data.local.ALL_MIGRATIONS
import pl.velrenex.data.local.CompartmentCacheDao
import pl.velrenex.data.local.VelrenexDatabase
import pl.velrenex.data.local.LastStandDao
import pl.velrenex.data.local.PointDao
import pl.velrenex.data.local.SpeciesDao
import pl.velrenex.data.local.TrackDao

/**
 * Baza Room z migracjami z ciągu ALL_MIGRATIONS w data/local/Migrations.
 * Kolejne zmiany schematu dopisywane do ALL_MIGRATIONS.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): VelrenexDatabase =
        Room.databaseBuilder(context, VelrenexDatabase::class.java, VelrenexDatabase.NAME)
            .addMigrations(*ALL_MIGRATIONS)
            .build()

    /**
     * These DAO providers are unscoped, so Hilt calls the accessor on each injection, but always
     * on the one singleton database.
     */
    @Provides fun providePointDao(database: VelrenexDatabase): PointDao = database.pointDao()
    @Provides fun provideSpeciesDao(database: VelrenexDatabase): SpeciesDao = database.speciesDao()
    @Provides fun provideCompartmentCacheDao(database: VelrenexDatabase): CompartmentCacheDao = database.compartmentCacheDao()
    @Provides fun provideLastStandDao(database: VelrenexDatabase): LastStandDao = database.lastStandDao()
    @Provides fun provideTrackDao(database: VelrenexDatabase): TrackDao = database.trackDao()
}
