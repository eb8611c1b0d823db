/*
 * Fills the trackRepository field of an already constructed TrackRecorderService with a value
 * taken from a TrackRepository provider. injectMembers resolves the provider and delegates to the
 * static injectTrackRepository, which writes the field directly. The field must therefore be
 * visible to this package, and reading it before injection yields no repository.
 */
package pl.velrenex.track;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackRecorderService_MembersInjector implements MembersInjector<TrackRecorderService> {
  private final Provider<TrackRepository> trackRepositoryProvider;

  public TrackRecorderService_MembersInjector(
      Provider<TrackRepository> trackRepositoryProvider) {
    this.trackRepositoryProvider = trackRepositoryProvider;
  }

  public static MembersInjector<TrackRecorderService> create(
      Provider<TrackRepository> trackRepositoryProvider) {
    return new TrackRecorderService_MembersInjector(trackRepositoryProvider);
  }

  @Override
  public void injectMembers(TrackRecorderService instance) {
    injectTrackRepository(instance, trackRepositoryProvider.get());
  }

  public static void injectTrackRepository(TrackRecorderService instance,
      TrackRepository trackRepository) {
    // This is a plain field assignment, so a later injection replaces any earlier value.
    instance.trackRepository = trackRepository;
  }
}
