/*
 * Assembles a MapViewModel from ten dependencies. Six are repositories: point, auth, species,
 * compartment, heatmap and track. The others are a LocationTracker, an OfflineRegionManager, an
 * AppUpdater and a Context. Each dependency arrives as a Provider kept in a field. get resolves
 * all ten in constructor order and hands them to newInstance, which calls the MapViewModel
 * constructor. The TrackRepository passed here is itself built with a LocationTracker, so whether
 * the view model and that repository share one tracker depends on how LocationTracker is scoped.
 */
package pl.velrenex.ui.map;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.velrenex.data.offline.OfflineRegionManager;
import pl.velrenex.data.repository.AuthRepository;
import pl.velrenex.data.repository.CompartmentRepository;
import pl.velrenex.data.repository.HeatmapRepository;
import pl.velrenex.data.repository.PointRepository;
import pl.velrenex.data.repository.SpeciesRepository;
import pl.velrenex.location.LocationTracker;
import pl.velrenex.track.TrackRepository;
import pl.velrenex.update.AppUpdater;

public final class MapViewModel_Factory implements Factory<MapViewModel> {
  /**
   * There is one provider field per constructor argument, declared in the same order that get
   * reads them.
   */
  private final Provider<PointRepository> repositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SpeciesRepository> speciesRepositoryProvider;

  private final Provider<CompartmentRepository> compartmentsProvider;

  private final Provider<HeatmapRepository> heatmapProvider;

  private final Provider<LocationTracker> locationTrackerProvider;

  private final Provider<OfflineRegionManager> offlineRegionManagerProvider;

  private final Provider<TrackRepository> trackRepositoryProvider;

  private final Provider<AppUpdater> updaterProvider;

  private final Provider<Context> contextProvider;

  public MapViewModel_Factory(Provider<PointRepository> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SpeciesRepository> speciesRepositoryProvider,
      Provider<CompartmentRepository> compartmentsProvider,
      Provider<HeatmapRepository> heatmapProvider,
      Provider<LocationTracker> locationTrackerProvider,
      Provider<OfflineRegionManager> offlineRegionManagerProvider,
      Provider<TrackRepository> trackRepositoryProvider, Provider<AppUpdater> updaterProvider,
      Provider<Context> contextProvider) {
    // The providers are only stored, not called, so building this factory creates no dependencies;
    // creation waits until get.
    this.repositoryProvider = repositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.speciesRepositoryProvider = speciesRepositoryProvider;
    this.compartmentsProvider = compartmentsProvider;
    this.heatmapProvider = heatmapProvider;
    this.locationTrackerProvider = locationTrackerProvider;
    this.offlineRegionManagerProvider = offlineRegionManagerProvider;
    this.trackRepositoryProvider = trackRepositoryProvider;
    this.updaterProvider = updaterProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MapViewModel get() {
    // Every get resolves all ten providers in argument order and builds a fresh view model. Each
    // argument has a distinct type, so a swap in this list fails to compile rather than silently
    // misassigning a dependency.
    return newInstance(repositoryProvider.get(), authRepositoryProvider.get(), speciesRepositoryProvider.get(), compartmentsProvider.get(), heatmapProvider.get(), locationTrackerProvider.get(), offlineRegionManagerProvider.get(), trackRepositoryProvider.get(), updaterProvider.get(), contextProvider.get());
  }

  /**
   * Forwards the providers unchanged, in the constructor's order, to a new factory; the graph can
   * call this static method without using the constructor.
   */
  public static MapViewModel_Factory create(Provider<PointRepository> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SpeciesRepository> speciesRepositoryProvider,
      Provider<CompartmentRepository> compartmentsProvider,
      Provider<HeatmapRepository> heatmapProvider,
      Provider<LocationTracker> locationTrackerProvider,
      Provider<OfflineRegionManager> offlineRegionManagerProvider,
      Provider<TrackRepository> trackRepositoryProvider, Provider<AppUpdater> updaterProvider,
      Provider<Context> contextProvider) {
    return new MapViewModel_Factory(repositoryProvider, authRepositoryProvider, speciesRepositoryProvider, compartmentsProvider, heatmapProvider, locationTrackerProvider, offlineRegionManagerProvider, trackRepositoryProvider, updaterProvider, contextProvider);
  }

  /**
   * Takes already resolved objects, so other wiring can build a MapViewModel without providers;
   * the Context stays last, matching the constructor.
   */
  public static MapViewModel newInstance(PointRepository repository, AuthRepository authRepository,
      SpeciesRepository speciesRepository, CompartmentRepository compartments,
      HeatmapRepository heatmap, LocationTracker locationTracker,
      OfflineRegionManager offlineRegionManager, TrackRepository trackRepository,
      AppUpdater updater, Context context) {
    return new MapViewModel(repository, authRepository, speciesRepository, compartments, heatmap, locationTracker, offlineRegionManager, trackRepository, updater, context);
  }
}
