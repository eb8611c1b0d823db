/*
 * Creates LocationTracker objects through their constructor, taking the Context and
 * FusedLocationProviderClient from the two stored providers on each get call. It differs from the
 * module-based factory in the same package: it applies no null check, since a constructor call
 * cannot yield null.
 */
package pl.velrenex.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationTracker_Factory implements Factory<LocationTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<FusedLocationProviderClient> clientProvider;

  public LocationTracker_Factory(Provider<Context> contextProvider,
      Provider<FusedLocationProviderClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public LocationTracker get() {
    return newInstance(contextProvider.get(), clientProvider.get());
  }

  public static LocationTracker_Factory create(Provider<Context> contextProvider,
      Provider<FusedLocationProviderClient> clientProvider) {
    return new LocationTracker_Factory(contextProvider, clientProvider);
  }

  /**
   * Lets code that already holds both dependencies build a tracker without going through
   * providers.
   */
  public static LocationTracker newInstance(Context context, FusedLocationProviderClient client) {
    return new LocationTracker(context, client);
  }
}
