package app.device.settings;

import e.a.d_2;

import g.a.a_2;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;

/**
 * Builds ListViewModel from two providers, resolving both on each get call.
 */
public final class ListViewModelFactory implements d_2<ListViewModel> {
  public final a_2<ConfigStore> storeProvider;

  public final a_2<SettingsStore2> settingsProvider;

  public ListViewModelFactory(a_2<ConfigStore> storeProvider, a_2<SettingsStore2> settingsProvider) {
    this.storeProvider = storeProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ListViewModel get() {
    // Each call makes a new view model with freshly obtained dependencies.
    return newInstance(storeProvider.get(), settingsProvider.get());
  }

  public static ListViewModelFactory create(a_2<ConfigStore> storeProvider, a_2<SettingsStore2> settingsProvider) {
    return new ListViewModelFactory(storeProvider, settingsProvider);
  }

  /**
   * Static entry point for callers that already hold the dependencies.
   */
  public static ListViewModel newInstance(ConfigStore store, SettingsStore2 settings) {
    return new ListViewModel(store, settings);
  }
}
