package app.di;

import b.i.u;

import e.a.d_2;

import g.a.a_2;

import java.util.Map;

/**
 * Provider that builds a new ViewModelFactory from the current class-to-provider map.
 */
public final class ViewModelFactory_Factory implements d_2<ViewModelFactory> {
  public final a_2<Map<Class<? extends u>, a_2<u>>> modelsProvider;

  public ViewModelFactory_Factory(
      a_2<Map<Class<? extends u>, a_2<u>>> modelsProvider) {
    this.modelsProvider = modelsProvider;
  }

  @Override
  public ViewModelFactory get() {
    // The map is read on every get(), so each call builds a new factory; only the caching wrapper
    // around this provider gives a single shared instance.
    return newInstance(modelsProvider.get());
  }

  public static ViewModelFactory_Factory create(
      a_2<Map<Class<? extends u>, a_2<u>>> modelsProvider) {
    return new ViewModelFactory_Factory(modelsProvider);
  }

  public static ViewModelFactory newInstance(
      Map<Class<? extends u>, a_2<u>> models) {
    return new ViewModelFactory(models);
  }
}
