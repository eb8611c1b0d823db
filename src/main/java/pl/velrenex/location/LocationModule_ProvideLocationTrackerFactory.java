/*
 * Builds a LocationTracker from a Context and a FusedLocationProviderClient by delegating to
 * LocationModule.INSTANCE.provideLocationTracker. Each get call resolves both providers anew.
 * Whether the tracker or its client is shared depends on how those providers are scoped, because
 * this class caches nothing.
 */
package pl.velrenex.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocationModule_ProvideLocationTrackerFactory implements Factory<LocationTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<FusedLocationProviderClient> clientProvider;

  public LocationModule_ProvideLocationTrackerFactory(Provider<Context> contextProvider,
      Provider<FusedLocationProviderClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public LocationTracker get() {
    // The context is resolved before the client, and both are fetched again on every call.
    return provideLocationTracker(contextProvider.get(), clientProvider.get());
  }

  public static LocationModule_ProvideLocationTrackerFactory create(
      Provider<Context> contextProvider, Provider<FusedLocationProviderClient> clientProvider) {
    return new LocationModule_ProvideLocationTrackerFactory(contextProvider, clientProvider);
  }

  public static LocationTracker provideLocationTracker(Context context,
      FusedLocationProviderClient client) {
    // A null result from the module method becomes an exception here instead of reaching the
    // tracker's users.
    return Preconditions.checkNotNullFromProvides(LocationModule.INSTANCE.provideLocationTracker(context, client));
  }
}
