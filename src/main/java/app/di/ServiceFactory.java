package app.di;

import android.content.Context;

import app.filter.FilterEngine;
import app.settings2.SettingsStore2;

import e.a.d_2;
import e.a.g_2;

import g.a.a_2;

/**
 * Provider for the filter engine. Each get() call builds a new engine and starts a new rebuild;
 * one shared instance comes only from the caching wrapper in AppComponentImpl.
 */
public final class ServiceFactory implements d_2<FilterEngine> {
  public final AppModule module;

  public final a_2<Context> contextProvider;

  public final a_2<SettingsStore2> settingsProvider;

  public ServiceFactory(
      AppModule module,
      a_2<Context> contextProvider,
      a_2<SettingsStore2> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public FilterEngine get() {
    return provideHolder(module, contextProvider.get(), settingsProvider.get());
  }

  public static ServiceFactory create(
      AppModule module,
      a_2<Context> contextProvider,
      a_2<SettingsStore2> settingsProvider) {
    return new ServiceFactory(module, contextProvider, settingsProvider);
  }

  /**
   * Throws instead of returning null, because the engine is declared non-nullable.
   */
  public static FilterEngine provideHolder(AppModule instance, Context context,
      SettingsStore2 settings) {
    return g_2.b(
        instance.provideHolder(context, settings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
