/*
 * Builds an AlertsNotifier for dependency injection from a Context, a VelrenexApi and an
 * AlertStateStore, each resolved from its own provider. get hands the three values, in constructor
 * order, to newInstance. create only wraps the providers, so nothing is resolved until get runs.
 */
package pl.velrenex.alerts;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.velrenex.data.remote.VelrenexApi;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AlertsNotifier_Factory implements Factory<AlertsNotifier> {
  private final Provider<Context> contextProvider;

  private final Provider<VelrenexApi> apiProvider;

  private final Provider<AlertStateStore> stateStoreProvider;

  public AlertsNotifier_Factory(Provider<Context> contextProvider,
      Provider<VelrenexApi> apiProvider, Provider<AlertStateStore> stateStoreProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.stateStoreProvider = stateStoreProvider;
  }

  @Override
  public AlertsNotifier get() {
    // The providers are queried on every call, so each get yields a new notifier. Whether
    // notifiers share one store depends on what the store provider returns.
    return newInstance(contextProvider.get(), apiProvider.get(), stateStoreProvider.get());
  }

  public static AlertsNotifier_Factory create(Provider<Context> contextProvider,
      Provider<VelrenexApi> apiProvider, Provider<AlertStateStore> stateStoreProvider) {
    return new AlertsNotifier_Factory(contextProvider, apiProvider, stateStoreProvider);
  }

  public static AlertsNotifier newInstance(Context context, VelrenexApi api,
      AlertStateStore stateStore) {
    return new AlertsNotifier(context, api, stateStore);
  }
}
