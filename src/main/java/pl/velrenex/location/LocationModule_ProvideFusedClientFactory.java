/*
 * Supplies a FusedLocationProviderClient to the dependency graph. It reads a Context from its
 * provider and passes it to LocationModule.INSTANCE.provideFusedClient.
 */
package pl.velrenex.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocationModule_ProvideFusedClientFactory implements Factory<FusedLocationProviderClient> {
  private final Provider<Context> contextProvider;

  public LocationModule_ProvideFusedClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FusedLocationProviderClient get() {
    // get and the static provideFusedClient share one path, so graph lookups and direct callers
    // both go through the same null check.
    return provideFusedClient(contextProvider.get());
  }

  public static LocationModule_ProvideFusedClientFactory create(
      Provider<Context> contextProvider) {
    return new LocationModule_ProvideFusedClientFactory(contextProvider);
  }

  public static FusedLocationProviderClient provideFusedClient(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so no caller ever
    // receives a null client.
    return Preconditions.checkNotNullFromProvides(LocationModule.INSTANCE.provideFusedClient(context));
  }
}
