package app.device.settings;

import e.a.d_2;

import g.a.a_2;

import app.settings2.SettingsStore2;
import app.search.history.HistoryDao;
import app.cache.memory.ConfigStore;

/**
 * Builds UserAgentViewModel from three providers and reads each of them on every get call.
 */
public final class UserAgentViewModel_Factory implements d_2<UserAgentViewModel> {
  public final a_2<HistoryDao> storeProvider;

  public final a_2<ConfigStore> configStoreProvider;

  public final a_2<SettingsStore2> prefsProvider;

  public UserAgentViewModel_Factory(
      a_2<HistoryDao> storeProvider,
      a_2<ConfigStore> configStoreProvider,
      a_2<SettingsStore2> prefsProvider) {
    this.storeProvider = storeProvider;
    this.configStoreProvider = configStoreProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public UserAgentViewModel get() {
    // Each call returns a new view model that does not reuse earlier instances.
    return newInstance(storeProvider.get(), configStoreProvider.get(), prefsProvider.get());
  }

  public static UserAgentViewModel_Factory create(a_2<HistoryDao> storeProvider,
      a_2<ConfigStore> configStoreProvider, a_2<SettingsStore2> prefsProvider) {
    return new UserAgentViewModel_Factory(storeProvider, configStoreProvider, prefsProvider);
  }

  /**
   * Only forwards the arguments in constructor order: store, config store, then prefs.
   */
  public static UserAgentViewModel newInstance(HistoryDao store, ConfigStore configStore,
      SettingsStore2 prefs) {
    return new UserAgentViewModel(store, configStore, prefs);
  }
}
