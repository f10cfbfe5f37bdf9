/*
 * Dagger factory that builds SitePermissionViewModel from providers of a ConfigStore and a
 * SettingsStore2. get resolves both providers on each call and builds a new view model. create
 * wraps providers into a factory, and newInstance builds directly from ready instances.
 */
package app.device.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;

public final class SitePermissionViewModel_Factory implements Factory<SitePermissionViewModel> {
  public final Provider<ConfigStore> storeProvider;

  public final Provider<SettingsStore2> prefsProvider;

  public SitePermissionViewModel_Factory(Provider<ConfigStore> storeProvider,
      Provider<SettingsStore2> prefsProvider) {
    this.storeProvider = storeProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SitePermissionViewModel get() {
    // Each call builds a new view model; whether the two stores are shared between calls depends
    // on the providers' scope.
    return newInstance(storeProvider.get(), prefsProvider.get());
  }

  public static SitePermissionViewModel_Factory create(Provider<ConfigStore> storeProvider,
      Provider<SettingsStore2> prefsProvider) {
    return new SitePermissionViewModel_Factory(storeProvider, prefsProvider);
  }

  public static SitePermissionViewModel newInstance(ConfigStore store, SettingsStore2 prefs) {
    return new SitePermissionViewModel(store, prefs);
  }
}
