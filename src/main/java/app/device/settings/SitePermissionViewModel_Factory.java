package app.device.settings;

import e.a.d_2;

import g.a.a_2;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;

/**
 * Builds SitePermissionViewModel from a config store provider and a settings provider.
 */
public final class SitePermissionViewModel_Factory implements d_2<SitePermissionViewModel> {
  public final a_2<ConfigStore> storeProvider;

  public final a_2<SettingsStore2> prefsProvider;

  public SitePermissionViewModel_Factory(a_2<ConfigStore> storeProvider,
      a_2<SettingsStore2> prefsProvider) {
    this.storeProvider = storeProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SitePermissionViewModel get() {
    // Each call reads both providers and returns a new instance.
    return newInstance(storeProvider.get(), prefsProvider.get());
  }

  public static SitePermissionViewModel_Factory create(a_2<ConfigStore> storeProvider,
      a_2<SettingsStore2> prefsProvider) {
    return new SitePermissionViewModel_Factory(storeProvider, prefsProvider);
  }

  public static SitePermissionViewModel newInstance(ConfigStore store, SettingsStore2 prefs) {
    return new SitePermissionViewModel(store, prefs);
  }
}
