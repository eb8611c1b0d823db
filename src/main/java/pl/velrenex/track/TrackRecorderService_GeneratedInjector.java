/*
 * Declares the method a component uses to inject dependencies into an already existing
 * TrackRecorderService.
 */
package pl.velrenex.track;

public interface TrackRecorderService_GeneratedInjector {
  void injectTrackRecorderService(TrackRecorderService trackRecorderService);
}
