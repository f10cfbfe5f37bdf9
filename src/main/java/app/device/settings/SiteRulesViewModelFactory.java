package app.device.settings;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;

import e.a.d_2;

import g.a.a_2;

/**
 * Provider-based factory for SiteRulesViewModel. It resolves both dependencies each time get is
 * called, so each call builds a new instance.
 */
public final class SiteRulesViewModelFactory implements d_2<SiteRulesViewModel> {
  public final a_2<ConfigStore> repositoryProvider;

  public final a_2<SettingsStore2> settingsProvider;

  public SiteRulesViewModelFactory(
      a_2<ConfigStore> repositoryProvider,
      a_2<SettingsStore2> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static SiteRulesViewModelFactory create(
      a_2<ConfigStore> repositoryProvider,
      a_2<SettingsStore2> settingsProvider) {
    return new SiteRulesViewModelFactory(repositoryProvider, settingsProvider);
  }

  /**
   * Static constructor helper, usable without the providers.
   */
  public static SiteRulesViewModel newInstance(ConfigStore repository,
      SettingsStore2 settings) {
    return new SiteRulesViewModel(repository, settings);
  }

  @Override
  public SiteRulesViewModel get() {
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }
}
