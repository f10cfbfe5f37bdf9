/*
 * Dagger factory that builds UserAgentViewModel from providers of HistoryDao, ConfigStore and
 * SettingsStore2. get resolves all three providers on each call and builds a new view model.
 * create wraps providers into a factory, and newInstance builds from ready instances. Arguments go
 * in the constructor's order: store, configStore, prefs.
 */
package app.device.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.settings2.SettingsStore2;
import app.search.history.HistoryDao;
import app.cache.memory.ConfigStore;

public final class UserAgentViewModel_Factory implements Factory<UserAgentViewModel> {
  public final Provider<HistoryDao> storeProvider;

  public final Provider<ConfigStore> configStoreProvider;

  public final Provider<SettingsStore2> prefsProvider;

  public UserAgentViewModel_Factory(
      Provider<HistoryDao> storeProvider,
      Provider<ConfigStore> configStoreProvider,
      Provider<SettingsStore2> prefsProvider) {
    this.storeProvider = storeProvider;
    this.configStoreProvider = configStoreProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public UserAgentViewModel get() {
    // The providers are resolved in the constructor's parameter order; swapping them would not
    // compile, since all three types differ.
    return newInstance(storeProvider.get(), configStoreProvider.get(), prefsProvider.get());
  }

  public static UserAgentViewModel_Factory create(Provider<HistoryDao> storeProvider,
      Provider<ConfigStore> configStoreProvider, Provider<SettingsStore2> prefsProvider) {
    return new UserAgentViewModel_Factory(storeProvider, configStoreProvider, prefsProvider);
  }

  public static UserAgentViewModel newInstance(HistoryDao store, ConfigStore configStore,
      SettingsStore2 prefs) {
    return new UserAgentViewModel(store, configStore, prefs);
  }
}
