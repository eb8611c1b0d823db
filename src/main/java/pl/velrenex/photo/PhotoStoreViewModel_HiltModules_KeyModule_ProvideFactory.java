/*
 * Exposes KeyModule.provide as a Factory<Boolean> whose get always returns true. The factory holds
 * no state, so create returns one shared instance. That instance lives in a nested holder class
 * that the JVM initialises once, on first access.
 */
package pl.velrenex.photo;

import dagger.internal.Factory;

public final class PhotoStoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PhotoStoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PhotoStoreViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PhotoStoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhotoStoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
