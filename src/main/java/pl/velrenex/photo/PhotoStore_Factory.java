/*
 * Builds a PhotoStore from a Context obtained from the stored provider, creating a new store on
 * every get call. newInstance gives callers that already hold a Context a way to reach the
 * constructor directly.
 */
package pl.velrenex.photo;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoStore_Factory implements Factory<PhotoStore> {
  private final Provider<Context> contextProvider;

  public PhotoStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PhotoStore get() {
    return newInstance(contextProvider.get());
  }

  public static PhotoStore_Factory create(Provider<Context> contextProvider) {
    return new PhotoStore_Factory(contextProvider);
  }

  public static PhotoStore newInstance(Context context) {
    return new PhotoStore(context);
  }
}
