/*
 * Registers PhotoStoreViewModel in two class-keyed maps. KeyModule adds a true entry for the
 * class, and BindsModule maps the same key to the view model instance as a ViewModel.
 */
package pl.velrenex.photo;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PhotoStoreViewModel_HiltModules {
  private PhotoStoreViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is the constant true, so this entry carries nothing beyond the presence of its
     * key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PhotoStoreViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PhotoStoreViewModel.class)
    public abstract ViewModel binds(PhotoStoreViewModel vm);
  }
}
