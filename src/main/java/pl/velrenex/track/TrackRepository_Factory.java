/*
 * Creates TrackRepository objects from a TrackDao and a LocationTracker. Each is resolved from its
 * provider on every get call and passed to the constructor in that order. No instance is kept, so
 * any sharing of the repository depends on the scope the graph applies.
 */
package pl.velrenex.track;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.velrenex.data.local.TrackDao;
import pl.velrenex.location.LocationTracker;

public final class TrackRepository_Factory implements Factory<TrackRepository> {
  private final Provider<TrackDao> daoProvider;

  private final Provider<LocationTracker> locationTrackerProvider;

  public TrackRepository_Factory(Provider<TrackDao> daoProvider,
      Provider<LocationTracker> locationTrackerProvider) {
    this.daoProvider = daoProvider;
    this.locationTrackerProvider = locationTrackerProvider;
  }

  @Override
  public TrackRepository get() {
    return newInstance(daoProvider.get(), locationTrackerProvider.get());
  }

  public static TrackRepository_Factory create(Provider<TrackDao> daoProvider,
      Provider<LocationTracker> locationTrackerProvider) {
    return new TrackRepository_Factory(daoProvider, locationTrackerProvider);
  }

  /**
   * Keeps the argument order of the TrackRepository constructor: the dao first, the tracker
   * second.
   */
  public static TrackRepository newInstance(TrackDao dao, LocationTracker locationTracker) {
    return new TrackRepository(dao, locationTracker);
  }
}
