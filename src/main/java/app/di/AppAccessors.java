/*
 * Static helpers that hand out shared objects from the app's AppComponent, so code without
 * injection can reach the filter engine, settings store, config store, bridge host, history DAO
 * and view-model factory. The first six go through BrowserApp.getComponent(); the last two find
 * the component from an Activity or a Context.
 */
package app.di;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import app.bridge.BridgeHost;
import app.cache.memory.ConfigStore;
import app.filter.FilterEngine;
import app.search.history.HistoryDao;
import app.settings2.SettingsStore2;

import mark.via.BrowserApp;

public class AppAccessors {

  public static FilterEngine getBrowserBuilder() {
    return BrowserApp.getComponent().getDownloadManager();
  }

  public static SettingsStore2 getAppSettingsAccess() {
    return BrowserApp.getComponent().getAppSettings();

  }

  public static ConfigStore getFragmentAccess() {
    return BrowserApp.getComponent().getPageStore();

  }

  public static BridgeHost getStorageAccess() {
    return BrowserApp.getComponent().getStorageManager();

  }

  public static HistoryDao getRepositoryAccess() {
    return BrowserApp.getComponent().getRepository();
  }

  public static ViewModelProvider.Factory getViewModelAccess() {
    return BrowserApp.getComponent().getViewModelFactory();

  }

  /**
   * The cast throws ClassCastException when the application object is not a BrowserApp;
   * getBrowserFromContext below has the same rule.
   */
  public static AppComponent getBrowserFromActivity(Activity activity) {
    return ((BrowserApp) activity.getApplicationContext()).getComponent();
  }

  public static AppComponent getBrowserFromContext(Context context) {
    return ((BrowserApp) context.getApplicationContext()).getComponent();
  }
}
