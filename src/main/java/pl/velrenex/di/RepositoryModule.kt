/*
 * Binds each repository interface to its implementation so consumers inject only the interface.
 * @Binds has no body, so Hilt must construct each implementation itself, through an injectable
 * constructor. @Singleton on every binding gives one shared instance per interface for the app's
 * lifetime. Swapping an implementation means changing only its binding here.
 */
package pl.velrenex.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import pl.velrenex.data.repository.AuthRepository
import pl.velrenex.data.repository.CompartmentRepository
import pl.velrenex.data.repository.DefaultAuthRepository
import pl.velrenex.data.repository.DefaultCompartmentRepository
import pl.velrenex.data.repository.DefaultHeatmapRepository
import pl.velrenex.data.repository.HeatmapRepository
import pl.velrenex.data.repository.OfflineFirstPointRepository
import pl.velrenex.data.repository.OfflineFirstSpeciesRepository
import pl.velrenex.data.repository.PointRepository
import pl.velrenex.data.repository.SpeciesRepository

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    @Binds @Singleton
    abstract fun bindAuthRepository(impl: DefaultAuthRepository): AuthRepository

    @Binds @Singleton
    abstract fun bindPointRepository(impl: OfflineFirstPointRepository): PointRepository

    @Binds @Singleton
    abstract fun bindSpeciesRepository(impl: OfflineFirstSpeciesRepository): SpeciesRepository

    @Binds @Singleton
    abstract fun bindHeatmapRepository(impl: DefaultHeatmapRepository): HeatmapRepository

    @Binds @Singleton
    abstract fun bindCompartmentRepository(impl: DefaultCompartmentRepository): CompartmentRepository
}
