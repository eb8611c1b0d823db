/*
 * Builds SyncWorker instances from two kinds of input. The application Context and
 * WorkerParameters are known only when a worker is created, while a PointRepository and a
 * SpeciesRepository come from injected providers. Because of those runtime arguments, the class
 * does not implement Factory, and its get takes parameters instead.
 */
package pl.velrenex.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import pl.velrenex.data.repository.PointRepository;
import pl.velrenex.data.repository.SpeciesRepository;

public final class SyncWorker_Factory {
  private final Provider<PointRepository> pointRepositoryProvider;

  private final Provider<SpeciesRepository> speciesRepositoryProvider;

  public SyncWorker_Factory(Provider<PointRepository> pointRepositoryProvider,
      Provider<SpeciesRepository> speciesRepositoryProvider) {
    this.pointRepositoryProvider = pointRepositoryProvider;
    this.speciesRepositoryProvider = speciesRepositoryProvider;
  }

  /**
   * Both repositories are fetched from their providers at each call, once the caller has supplied
   * the context and parameters for that worker.
   */
  public SyncWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, pointRepositoryProvider.get(), speciesRepositoryProvider.get());
  }

  public static SyncWorker_Factory create(Provider<PointRepository> pointRepositoryProvider,
      Provider<SpeciesRepository> speciesRepositoryProvider) {
    return new SyncWorker_Factory(pointRepositoryProvider, speciesRepositoryProvider);
  }

  public static SyncWorker newInstance(Context appContext, WorkerParameters params,
      PointRepository pointRepository, SpeciesRepository speciesRepository) {
    return new SyncWorker(appContext, params, pointRepository, speciesRepository);
  }
}
