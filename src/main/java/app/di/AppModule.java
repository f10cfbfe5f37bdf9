/*
 * Holds the methods that construct the app's context, filter engine, sync controller and bridge
 * host; the factory classes call them and the component caches what they return.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import app.bridge.BridgeHostImpl;
import app.script.ScriptDatabase;
import app.script.ScriptManager;
import app.filter.FilterEngine;
import app.settings2.SettingsStore2;
import app.sync.SyncManager;
import app.util.AsyncTasks;
import app.util.FileUtils;

public class AppModule {
  public Context provideContext(Application application) {
    return application.getApplicationContext();
  }

  /**
   * Builds the filter engine from the custom and subscribed rule files, with the bundled
   * acceptable-ads allow list when that setting is on.
   */
  public FilterEngine provideHolder(Context context, SettingsStore2 settings) {
    FilterEngine callback =
        FilterEngine.create(
            context,
            FileUtils.getCustomFile(context),
            FileUtils.getSubscribedFile(context),
            settings.isAcceptableAdsEnabled());
    // The rebuild is handed to AsyncTasks.execute instead of being run here, and the engine is
    // returned right after, so callers do not wait here for it.
    AsyncTasks.execute(callback::rebuild);
    return callback;
  }

  public app.sync.SyncController provideSyncStorage(Context context, SettingsStore2 settings) {
    // Both paths use the "syncing" subfolder; the secret seed and salt are read from settings at
    // build time and passed with them to SyncManager.
    String availableFile = FileUtils.getFilesSubFile(context, "syncing", "storages.txt");
    String infoFolder = FileUtils.getFilesSubFile(context, "syncing", "temp");
    return new SyncManager(
        context, settings.getSecretSeed(), settings.getSecretSalt(), availableFile, infoFolder);
  }

  public app.bridge.BridgeHost provideManager(Context context) {
    ScriptManager pagePool;
    // Scripts are stored through a ScriptDatabase on the application context, and the returned
    // BridgeHostImpl wraps that ScriptManager.
    pagePool = new ScriptManager(new ScriptDatabase(context.getApplicationContext()));
    return new BridgeHostImpl(pagePool);
  }
}
