/*
 * Factory for the FilterEngine: get() reads the Context and settings store from their providers,
 * then calls AppModule.provideHolder through a null-checking static method. No caching happens
 * here, so every get() would build another engine and start another rebuild; the component's
 * DoubleCheck wrapper makes that happen once.
 */
package app.di;

import android.content.Context;

import app.filter.FilterEngine;
import app.settings2.SettingsStore2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceFactory implements Factory<FilterEngine> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  /**
   * Typed as SettingsStore2; the component passes its SettingsStore2Impl provider through a raw
   * cast.
   */
  public final Provider<SettingsStore2> settingsProvider;

  public ServiceFactory(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsProvider) {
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
      Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsProvider) {
    return new ServiceFactory(module, contextProvider, settingsProvider);
  }

  public static FilterEngine provideHolder(AppModule instance, Context context,
      SettingsStore2 settings) {
    return Preconditions.checkNotNull(
        instance.provideHolder(context, settings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
