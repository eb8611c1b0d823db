/*
 * Builds an AlertsWorker from two values the caller passes in, a Context and WorkerParameters,
 * plus an AlertsNotifier and a RegionStore taken from providers. It does not implement Factory
 * because its get needs those runtime arguments rather than taking none.
 */
package pl.velrenex.alerts;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AlertsWorker_Factory {
  private final Provider<AlertsNotifier> notifierProvider;

  private final Provider<RegionStore> regionStoreProvider;

  public AlertsWorker_Factory(Provider<AlertsNotifier> notifierProvider,
      Provider<RegionStore> regionStoreProvider) {
    this.notifierProvider = notifierProvider;
    this.regionStoreProvider = regionStoreProvider;
  }

  // The caller must supply the context and worker parameters. The notifier and region store are
  // fetched fresh from their providers on each call.
  public AlertsWorker get(Context context, WorkerParameters workerParams) {
    return newInstance(context, workerParams, notifierProvider.get(), regionStoreProvider.get());
  }

  public static AlertsWorker_Factory create(Provider<AlertsNotifier> notifierProvider,
      Provider<RegionStore> regionStoreProvider) {
    return new AlertsWorker_Factory(notifierProvider, regionStoreProvider);
  }

  public static AlertsWorker newInstance(Context context, WorkerParameters workerParams,
      AlertsNotifier notifier, RegionStore regionStore) {
    return new AlertsWorker(context, workerParams, notifier, regionStore);
  }
}
