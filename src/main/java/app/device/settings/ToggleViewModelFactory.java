package app.device.settings;

import e.a.d_2;

import g.a.a_2;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;

/**
 * Builds ToggleViewModel from two providers, resolving both on each get call.
 */
public final class ToggleViewModelFactory implements d_2<ToggleViewModel> {
  public final a_2<ConfigStore> storeProvider;

  public final a_2<SettingsStore2> settingsProvider;

  public ToggleViewModelFactory(a_2<ConfigStore> storeProvider, a_2<SettingsStore2> settingsProvider) {
    this.storeProvider = storeProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ToggleViewModel get() {
    // Each call makes a new view model with freshly obtained dependencies.
    return newInstance(storeProvider.get(), settingsProvider.get());
  }

  public static ToggleViewModelFactory create(a_2<ConfigStore> storeProvider, a_2<SettingsStore2> settingsProvider) {
    return new ToggleViewModelFactory(storeProvider, settingsProvider);
  }

  /**
   * Static entry point for callers that already hold the dependencies.
   */
  public static ToggleViewModel newInstance(ConfigStore store, SettingsStore2 settings) {
    return new ToggleViewModel(store, settings);
  }
}
