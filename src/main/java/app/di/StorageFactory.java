/*
 * Factory for the SyncController: get() pulls the Context and settings store, then calls
 * AppModule.provideSyncStorage, which reads the secret seed and salt from settings. The static
 * provideSyncStorage rejects a null result with NullPointerException. Each get() builds a new
 * SyncManager; the component caches one with DoubleCheck.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.settings2.SettingsStore2;
import app.sync.SyncController;

public final class StorageFactory implements Factory<SyncController> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public final Provider<SettingsStore2> settingsProvider;

  public StorageFactory(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SyncController get() {
    // Both providers are read only when get() runs, so creating this factory does not touch
    // settings.
    return provideSyncStorage(module, contextProvider.get(), settingsProvider.get());
  }

  public static StorageFactory create(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsProvider) {
    return new StorageFactory(module, contextProvider, settingsProvider);
  }

  public static SyncController provideSyncStorage(AppModule instance, Context context,
      SettingsStore2 settings) {
    return Preconditions.checkNotNull(
        instance.provideSyncStorage(context, settings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
