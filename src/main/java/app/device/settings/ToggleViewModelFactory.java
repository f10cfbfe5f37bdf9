/*
 * Dagger factory that creates ToggleViewModel. get asks both providers for a ConfigStore and a
 * SettingsStore2 on every call. The static create and newInstance methods wrap the factory and
 * view model constructors for callers that supply providers or plain instances.
 */
package app.device.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;

public final class ToggleViewModelFactory implements Factory<ToggleViewModel> {
  public final Provider<ConfigStore> storeProvider;

  public final Provider<SettingsStore2> settingsProvider;

  public ToggleViewModelFactory(Provider<ConfigStore> storeProvider, Provider<SettingsStore2> settingsProvider) {
    this.storeProvider = storeProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ToggleViewModel get() {
    return newInstance(storeProvider.get(), settingsProvider.get());
  }

  public static ToggleViewModelFactory create(Provider<ConfigStore> storeProvider, Provider<SettingsStore2> settingsProvider) {
    return new ToggleViewModelFactory(storeProvider, settingsProvider);
  }

  public static ToggleViewModel newInstance(ConfigStore store, SettingsStore2 settings) {
    return new ToggleViewModel(store, settings);
  }
}
