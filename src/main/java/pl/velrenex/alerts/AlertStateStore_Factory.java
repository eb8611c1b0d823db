/*
 * Builds an AlertStateStore for dependency injection. get pulls a Context from the held provider
 * and passes it to newInstance, which calls the constructor, while create only wraps a provider in
 * a new factory.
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
public final class AlertStateStore_Factory implements Factory<AlertStateStore> {
  private final Provider<Context> contextProvider;

  public AlertStateStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlertStateStore get() {
    // Each call constructs a new AlertStateStore, even if the provider returns the same Context.
    return newInstance(contextProvider.get());
  }

  public static AlertStateStore_Factory create(Provider<Context> contextProvider) {
    return new AlertStateStore_Factory(contextProvider);
  }

  public static AlertStateStore newInstance(Context context) {
    return new AlertStateStore(context);
  }
}
