/*
 * Declares the app-wide object graph: getters that return shared services, and inject methods that
 * fill a given screen's fields from that graph. AppComponentImpl implements it, and its Builder
 * creates one from the Application. A screen's fields are set only once its inject method has been
 * called with it.
 */
package app.di;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import app.bridge.BridgeHost;
import app.tab.storage.TabStorageDelegate;
import app.cache.memory.ConfigStore;
import app.filter.FilterEngine;
import app.history.HistoryCallback;
import app.search.history.HistoryDao;
import app.settings.FilterSettingsFragment;
import app.settings.FlagSelectFragment;
import app.settings.SyncFragment;
import app.settings.UrlListFragment;
import app.settings2.SettingsStore2;
import app.subscription.AdblockSettingsFragment;
import app.subscription.CustomFiltersFragment;
import app.subscription.SubscriptionFragment;
import app.sync3.WebDavFragment;
import app.video.Presenter;

import mark.via.Shell;

public interface AppComponent {
  void injectService(SubscriptionFragment subscriptionFragment);

  /**
   * Takes the Application that the whole graph is built on; AppComponentImpl.AppBuilder rejects a
   * null one.
   */
  interface Builder {
    AppComponent build(Application app);
  }

  SettingsStore2 getAppSettings();

  ConfigStore getPageStore();

  void injectBookmark(FilterSettingsFragment bookmarkFragment);

  HistoryDao getRepository();

  void injectTab(FlagSelectFragment tabFragment);

  void injectSearchView(UrlListFragment searchViewModel);

  /**
   * Returns a factory; each HistoryCallback it creates holds its own scan and download objects
   * rather than app-wide ones.
   */
  HistoryCallback.Factory getServiceBuilder();

  void injectShell(Shell activity);

  void injectSettings(SyncFragment fragment);

  ViewModelProvider.Factory getViewModelFactory();

  void injectMenu(WebDavFragment menuFragment);

  FilterEngine getDownloadManager();

  void injectAdapter(AdblockSettingsFragment adblockSettingsFragment);

  Presenter.PresenterFactory getFragmentBuilder();

  BridgeHost getStorageManager();

  /** Where the open tabs are kept across starts. */
  TabStorageDelegate getTabStorage();

  /** The WebDAV sync the sync screen sets up. */
  app.sync.SyncController getSyncController();

  void injectDialog(CustomFiltersFragment dialog);
}
