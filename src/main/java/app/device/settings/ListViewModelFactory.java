/*
 * Builds ListViewModel instances for Dagger. get asks both providers for a ConfigStore and a
 * SettingsStore2 on every call and passes them to the constructor. create and newInstance are
 * static wrappers around the two constructors.
 */
package app.device.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;

public final class ListViewModelFactory implements Factory<ListViewModel> {
  public final Provider<ConfigStore> storeProvider;

  public final Provider<SettingsStore2> settingsProvider;

  public ListViewModelFactory(Provider<ConfigStore> storeProvider, Provider<SettingsStore2> settingsProvider) {
    this.storeProvider = storeProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ListViewModel get() {
    // The providers are consulted again on each call, so whether instances are shared is up to
    // them.
    return newInstance(storeProvider.get(), settingsProvider.get());
  }

  public static ListViewModelFactory create(Provider<ConfigStore> storeProvider, Provider<SettingsStore2> settingsProvider) {
    return new ListViewModelFactory(storeProvider, settingsProvider);
  }

  public static ListViewModel newInstance(ConfigStore store, SettingsStore2 settings) {
    return new ListViewModel(store, settings);
  }
}
