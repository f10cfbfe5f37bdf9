package app.device.settings;

import e.a.d_2;

import g.a.a_2;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;

/**
 * Builds SelectionViewModel from two providers, resolving both on each get call.
 */
public final class SelectionViewModelFactory implements d_2<SelectionViewModel> {
  public final a_2<ConfigStore> storeProvider;

  public final a_2<SettingsStore2> settingsProvider;

  public SelectionViewModelFactory(a_2<ConfigStore> storeProvider, a_2<SettingsStore2> settingsProvider) {
    this.storeProvider = storeProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SelectionViewModel get() {
    // Each call makes a new view model with freshly obtained dependencies.
    return newInstance(storeProvider.get(), settingsProvider.get());
  }

  public static SelectionViewModelFactory create(a_2<ConfigStore> storeProvider, a_2<SettingsStore2> settingsProvider) {
    return new SelectionViewModelFactory(storeProvider, settingsProvider);
  }

  /**
   * Static entry point so callers with the dependencies in hand can skip the providers.
   */
  public static SelectionViewModel newInstance(ConfigStore store, SettingsStore2 settings) {
    return new SelectionViewModel(store, settings);
  }
}
