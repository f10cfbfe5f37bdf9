/*
 * Dagger factory for SiteRulesViewModel. get() asks both providers for their current instances and
 * builds a new view model on every call. The static create and newInstance methods let generated
 * code build the factory, or a view model, without calling the constructors directly.
 */
package app.device.settings;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SiteRulesViewModelFactory implements Factory<SiteRulesViewModel> {
  public final Provider<ConfigStore> repositoryProvider;

  public final Provider<SettingsStore2> settingsProvider;

  public SiteRulesViewModelFactory(
      Provider<ConfigStore> repositoryProvider,
      Provider<SettingsStore2> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static SiteRulesViewModelFactory create(
      Provider<ConfigStore> repositoryProvider,
      Provider<SettingsStore2> settingsProvider) {
    return new SiteRulesViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static SiteRulesViewModel newInstance(ConfigStore repository,
      SettingsStore2 settings) {
    return new SiteRulesViewModel(repository, settings);
  }

  @Override
  public SiteRulesViewModel get() {
    // No instance is cached, so each call yields a separate view model.
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }
}
