/*
 * Builds a RegionStore for dependency injection. get takes a Context from the held provider and
 * hands it to newInstance, which calls the constructor, while create just wraps a provider.
 */
package pl.velrenex.alerts;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RegionStore_Factory implements Factory<RegionStore> {
  private final Provider<Context> contextProvider;

  public RegionStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RegionStore get() {
    // Each call constructs a new RegionStore.
    return newInstance(contextProvider.get());
  }

  public static RegionStore_Factory create(Provider<Context> contextProvider) {
    return new RegionStore_Factory(contextProvider);
  }

  public static RegionStore newInstance(Context context) {
    return new RegionStore(context);
  }
}
