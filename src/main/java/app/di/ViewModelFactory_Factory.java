/*
 * Factory that builds a ViewModelFactory from the class-to-provider map. get() reads the map
 * provider and wraps the result in a new ViewModelFactory each time; AppComponentImpl caches it
 * with DoubleCheck so the map is read once.
 */
package app.di;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

import java.util.Map;

public final class ViewModelFactory_Factory implements Factory<ViewModelFactory> {
  public final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> modelsProvider;

  public ViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> modelsProvider) {
    this.modelsProvider = modelsProvider;
  }

  @Override
  public ViewModelFactory get() {
    return newInstance(modelsProvider.get());
  }

  public static ViewModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> modelsProvider) {
    return new ViewModelFactory_Factory(modelsProvider);
  }

  /**
   * Static so a map already in hand can be passed straight in without a provider.
   */
  public static ViewModelFactory newInstance(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> models) {
    return new ViewModelFactory(models);
  }
}
