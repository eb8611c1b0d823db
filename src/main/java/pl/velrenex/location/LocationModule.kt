/*
 * Hilt bindings in the singleton component, giving the whole app one fused location client and one
 * LocationTracker built from it with the application context.
 */
package pl.velrenex.location

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object LocationModule {

    @Provides
    @Singleton
    fun provideFusedClient(@ApplicationContext context: Context): FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * The client comes from the provider above, so the tracker uses that single instance.
     */
    @Provides
    @Singleton
    fun provideLocationTracker(
        @ApplicationContext context: Context,
        client: FusedLocationProviderClient,
    ): LocationTracker = LocationTracker(context, client)
}
