/*
 * Dagger factory for SelectionViewModel. get pulls a fresh ConfigStore and SettingsStore2 from its
 * providers each time and hands them to the constructor. create wraps the factory constructor, and
 * newInstance wraps the view model constructor, for callers that already have the two
 * dependencies.
 */
package app.device.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;

public final class SelectionViewModelFactory implements Factory<SelectionViewModel> {
  public final Provider<ConfigStore> storeProvider;

  public final Provider<SettingsStore2> settingsProvider;

  public SelectionViewModelFactory(Provider<ConfigStore> storeProvider, Provider<SettingsStore2> settingsProvider) {
    this.storeProvider = storeProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SelectionViewModel get() {
    return newInstance(storeProvider.get(), settingsProvider.get());
  }

  public static SelectionViewModelFactory create(Provider<ConfigStore> storeProvider, Provider<SettingsStore2> settingsProvider) {
    return new SelectionViewModelFactory(storeProvider, settingsProvider);
  }

  public static SelectionViewModel newInstance(ConfigStore store, SettingsStore2 settings) {
    return new SelectionViewModel(store, settings);
  }
}
