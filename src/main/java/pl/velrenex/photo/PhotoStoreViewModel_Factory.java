/*
 * Produces a PhotoStoreViewModel by pulling a PhotoStore from its provider and passing it to the
 * view model's constructor.
 */
package pl.velrenex.photo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoStoreViewModel_Factory implements Factory<PhotoStoreViewModel> {
  private final Provider<PhotoStore> photoStoreProvider;

  public PhotoStoreViewModel_Factory(Provider<PhotoStore> photoStoreProvider) {
    this.photoStoreProvider = photoStoreProvider;
  }

  @Override
  public PhotoStoreViewModel get() {
    // A new view model is built on each call, and any reuse of the PhotoStore is decided by that
    // provider's scope.
    return newInstance(photoStoreProvider.get());
  }

  public static PhotoStoreViewModel_Factory create(Provider<PhotoStore> photoStoreProvider) {
    return new PhotoStoreViewModel_Factory(photoStoreProvider);
  }

  public static PhotoStoreViewModel newInstance(PhotoStore photoStore) {
    return new PhotoStoreViewModel(photoStore);
  }
}
