package app.di;

import android.app.Application;
import android.content.Context;

import b.i.u;
import b.i.v;

import app.ShellSettingsSetter;
import app.bridge.BridgeHost;
import app.cache.db.ConfigDbStore;
import app.cache.db.ConfigDbStoreFactory;
import app.cache.memory.ConfigCache;
import app.cache.memory.ConfigCacheFactory;
import app.cache.memory.ConfigStore;
import app.backup.RestoredTabsLocator;
import app.backup.RestoredTabsLocatorProvider;
import app.addons.db.AddonDao;
import app.addons.db.AddonDaoFactory;
import app.bookmark.db.SqliteBookmarkDao;
import app.data.dao.bookmark.SqliteBookmarkDaoFactory;
import app.download.scan.DownloadList;
import app.download.scan.DownloadListProvider;
import app.download.scan.FileScanner;
import app.download.scan.FileScannerProvider;
import app.history.store.HistoryStoreImpl;
import app.history.store.HistoryStoreProvider;
import app.settings.db.SettingsDao;
import app.settings.db.SettingsDaoFactory;
import app.data.dao.suggestion.SuggestionDao;
import app.data.dao.suggestion.SuggestionDaoFactory;
import app.tab.storage.FileTabStore;
import app.tab.storage.FileTabStoreFactory;
import app.tab.storage.TabStorageDelegate;
import app.tab.storage.TabStorageDelegateFactory;
import app.data.db.DatabaseHelper;
import app.data.db.DatabaseHelperFactory;
import app.device.settings.ListViewModel;
import app.device.settings.ListViewModelFactory;
import app.device.settings.SelectionViewModel;
import app.device.settings.SelectionViewModelFactory;
import app.device.settings.SitePermissionViewModel;
import app.device.settings.SitePermissionViewModel_Factory;
import app.device.settings.SiteRulesViewModel;
import app.device.settings.SiteRulesViewModelFactory;
import app.device.settings.ToggleViewModel;
import app.device.settings.ToggleViewModelFactory;
import app.device.settings.UserAgentViewModel;
import app.device.settings.UserAgentViewModel_Factory;
import app.filter.FilterEngine;
import app.history.HistoryCallback;
import app.history.OfflinePagesFragment;
import app.history.OfflinePagesInjector;
import app.history.OfflinePagesViewModel;
import app.history.OfflinePagesViewModelFactory;
import app.history.ReaderViewModel;
import app.history.ReaderViewModel_Factory;
import app.search.history.HistoryRepository;
import app.search.history.HistoryRepositoryFactory;
import app.settings.BookmarkFragment;
import app.settings.BookmarkFragmentInjector;
import app.settings.FlagSelectFragment;
import app.settings.FlagSelectFragmentInjector;
import app.settings.SettingsFragment;
import app.settings.SettingsFragmentInjector;
import app.settings.UrlListFragment;
import app.settings.UrlStoreInjector;
import app.settings2.MemorySettingsStore;
import app.settings2.MemorySettingsStoreFactory;
import app.settings2.SettingsStore2;
import app.settings2.SettingsStore2Factory;
import app.settings2.SettingsStore2Impl;
import app.settings2.SharedPrefsStore;
import app.settings2.SharedPrefsStoreFactory;
import app.subscription.AdblockSettingsFragment;
import app.subscription.AdblockSettingsFragmentAccessor;
import app.subscription.CustomFiltersFragment;
import app.subscription.CustomFiltersFragmentAccessor;
import app.subscription.SubscriptionFragment;
import app.subscription.SubscriptionFragmentInjector;
import app.sync.SyncController;
import app.syncui.MenuFragment;
import app.syncui.MenuFragmentInjector;
import app.video.ControllerFactory;
import app.video.PlayerBinder;
import app.video.PlayerFragment;
import app.video.PlayerSession;
import app.video.PlayerView;
import app.video.Presenter;

import e.a.c_2;
import e.a.e_2;
import e.a.f_2;
import e.a.g_2;
import e.a.h_2;

import g.a.a_2;

import mark.via.Shell;

import java.util.Map;

/**
 * Hand-written graph. The providers are built once in initialize(), and most are wrapped by c_2.a
 * so one instance is shared for the component's lifetime.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponentImpl implements AppComponent {
  // The providers are fields so the nested injectors and the static accessors below can reach
  // them.
  public a_2<ViewModelFactory> viewModelFactoryProvider;

  public a_2<Map<Class<? extends u>, a_2<u>>> viewModelProvidersProvider;

  public a_2<SitePermissionViewModel> sitePermissionViewModelProvider;

  public a_2<ReaderViewModel> readerViewModelProvider;

  public a_2<SiteRulesViewModel> siteRulesViewModelProvider;

  public a_2<SelectionViewModel> selectionViewModelProvider;

  public a_2<UserAgentViewModel> userAgentViewModelProvider;

  public a_2<ToggleViewModel> toggleViewModelProvider;

  public a_2<ListViewModel> listViewModelProvider;

  public a_2<Application> applicationProvider;

  public a_2<BridgeHost> managerProvider;

  public a_2<SyncController> provideSyncStorageProvider;

  public a_2<ConfigCache> configCacheProvider;

  public a_2<FilterEngine> holderProvider;

  public a_2<ConfigDbStore> storeProvider;

  public a_2<SqliteBookmarkDao> repositoryProvider;

  public a_2<HistoryRepository> administrationProvider;

  public a_2<DatabaseHelper> helperProvider;

  public a_2<HistoryStoreImpl> sessionProvider;

  public a_2<TabStorageDelegate> tabObservableProvider;

  public a_2<SuggestionDao> dboSuggestionDataSourceProvider;

  public a_2<AddonDao> addonDaoProvider;

  public a_2<SettingsDao> settingsDaoProvider;

  public a_2<FileTabStore> fileTabDataStoreWriterProvider;

  public a_2<Context> contextProvider;

  public a_2<RestoredTabsLocator> restoreTabsStoreProvider;

  public a_2<SharedPrefsStore> provideSharedPrefsStoreProvider;

  public a_2<SettingsStore2Impl> providePreferenceProvider;

  public a_2<MemorySettingsStore> provideMemorySettingsProvider;

  public AppComponentImpl(AppModule appModuleParam, Application applicationParam) {
    initialize(appModuleParam, applicationParam);

  }

  public static AppComponent.Builder builder() {
    return new AppBuilder();
  }

  // These accessors return the raw provider by a name that does not match what it holds. For
  // example, getPrefsProvider returns the filter engine provider and getTabsProvider returns the
  // sync provider, so check the field before using one.
  public static a_2 getSettingsProvider(AppComponentImpl impl) {
    return impl.providePreferenceProvider;
  }

  public static a_2 getContextProvider(AppComponentImpl impl) {
    return impl.contextProvider;
  }

  public static a_2 getHistoryProvider(AppComponentImpl impl) {
    return impl.tabObservableProvider;
  }

  public static a_2 getSessionProvider(AppComponentImpl impl) {
    return impl.administrationProvider;
  }

  public static a_2 getTabsProvider(AppComponentImpl impl) {
    return impl.provideSyncStorageProvider;
  }

  public static a_2 getPrefsProvider(AppComponentImpl impl) {
    return impl.holderProvider;
  }

  public static a_2 getPageProvider(AppComponentImpl impl) {
    return impl.configCacheProvider;
  }

  /**
   * Returns the ViewModelFactory used to create ViewModels
   *
   */
  @Override
  public v.b_2 getViewModelFactory() {
    return viewModelFactoryProvider.get();
  }

  @Override
  public FilterEngine getDownloadManager() {
    return holderProvider.get();
  }

  @Override
  public ConfigStore getPageStore() {
    return configCacheProvider.get();
  }

  // A new builder is returned on every call; each HistoryCallback it creates has its own scan
  // providers.
  @Override
  public HistoryCallback.Factory getServiceBuilder() {
    return new InjectorBuilder();
  }

  @Override
  public Presenter.PresenterFactory getFragmentBuilder() {
    return new FragmentBuilder();
  }

  @Override
  public app.search.history.HistoryDao getRepository() {
    return administrationProvider.get();
  }

  @Override
  public app.settings2.SettingsStore2 getAppSettings() {
    return providePreferenceProvider.get();
  }

  @Override
  public BridgeHost getStorageManager() {
    return managerProvider.get();
  }

  @Override
  public void injectBookmark(BookmarkFragment key) {
    injectBookmark2(key);
  }

  @Override
  public void injectMenu(MenuFragment key) {
    injectMenu2(key);
  }

  @Override
  public void injectTab(FlagSelectFragment key) {
    injectTab2(key);
  }

  @Override
  public void injectService(SubscriptionFragment key) {
    injectService2(key);
  }

  @Override
  public void injectShell(Shell key) {
    injectShell2(key);
  }

  @Override
  public void injectSearchView(UrlListFragment key) {
    injectSearchView2(key);
  }

  @Override
  public void injectSettings(SettingsFragment key) {
    injectSettings2(key);
  }

  @Override
  public void injectDialog(CustomFiltersFragment key) {
    injectDialog2(key);
  }

  @Override
  public void injectAdapter(AdblockSettingsFragment key) {
    injectAdapter2(key);
  }

  // The order matters: each provider must be assigned before any factory that takes it as an
  // argument, or that factory captures null.
  public final void initialize(final AppModule appModuleParam,
      final Application applicationParam) {
    this.applicationProvider = e_2.a(applicationParam);
    // The context comes from the module and is cached, so every consumer gets the same application
    // context.
    this.contextProvider = c_2.a(ContextFactory.create(appModuleParam, applicationProvider));
    this.provideSharedPrefsStoreProvider = c_2.a(SharedPrefsStoreFactory.create(contextProvider));
    this.provideMemorySettingsProvider = c_2.a(MemorySettingsStoreFactory.getInstance());
    // The settings combine the SharedPreferences-backed store with the in-memory store.
    this.providePreferenceProvider = c_2.a(SettingsStore2Factory.create(provideSharedPrefsStoreProvider, provideMemorySettingsProvider));
    // The (a_2) casts widen the typed settings provider to a raw one, because the factories take
    // SettingsStore2 and not the Impl type.
    this.holderProvider = c_2.a(ServiceFactory.create(appModuleParam, contextProvider, (a_2) providePreferenceProvider));
    this.managerProvider = c_2.a(ManagerFactory.create(appModuleParam, contextProvider));
    // A single cached helper is shared by the config store, bookmarks, history, suggestions,
    // addons and settings DAOs, so they all use one database.
    this.helperProvider = c_2.a(DatabaseHelperFactory.create(contextProvider));
    this.storeProvider = c_2.a(ConfigDbStoreFactory.create(helperProvider));
    this.configCacheProvider = c_2.a(ConfigCacheFactory.create(storeProvider));
    this.provideSyncStorageProvider = c_2.a(StorageFactory.create(appModuleParam, contextProvider, (a_2) providePreferenceProvider));
    this.repositoryProvider = c_2.a(SqliteBookmarkDaoFactory.create(helperProvider));
    this.sessionProvider = c_2.a(HistoryStoreProvider.of(helperProvider));
    this.dboSuggestionDataSourceProvider = c_2.a(SuggestionDaoFactory.create(helperProvider));
    this.addonDaoProvider = c_2.a(AddonDaoFactory.create(helperProvider));
    this.settingsDaoProvider = c_2.a(SettingsDaoFactory.create(helperProvider));
    // The repository combines five DAOs that all depend on the same helper.
    this.administrationProvider = c_2.a(HistoryRepositoryFactory.create(repositoryProvider, sessionProvider, dboSuggestionDataSourceProvider, addonDaoProvider, settingsDaoProvider));
    this.restoreTabsStoreProvider = c_2.a(RestoredTabsLocatorProvider.create(contextProvider));
    this.fileTabDataStoreWriterProvider = c_2.a(FileTabStoreFactory.of(restoreTabsStoreProvider));
    this.tabObservableProvider = c_2.a(TabStorageDelegateFactory.of(fileTabDataStoreWriterProvider));
    // The view model providers are not cached, so a new instance is created on each request.
    this.readerViewModelProvider = ReaderViewModel_Factory.create(administrationProvider, (a_2) providePreferenceProvider);
    this.listViewModelProvider = ListViewModelFactory.create(configCacheProvider, (a_2) providePreferenceProvider);
    this.toggleViewModelProvider = ToggleViewModelFactory.create(configCacheProvider, (a_2) providePreferenceProvider);
    this.userAgentViewModelProvider = UserAgentViewModel_Factory.create(administrationProvider, configCacheProvider, (a_2) providePreferenceProvider);
    this.selectionViewModelProvider = SelectionViewModelFactory.create(configCacheProvider, (a_2) providePreferenceProvider);
    this.siteRulesViewModelProvider = SiteRulesViewModelFactory.create(configCacheProvider, (a_2) providePreferenceProvider);
    this.sitePermissionViewModelProvider = SitePermissionViewModel_Factory.create(configCacheProvider, (a_2) providePreferenceProvider);
    // The map is sized for 7 entries, which matches the seven .c(...) registrations; add to both
    // when a view model is added.
    this.viewModelProvidersProvider = f_2.b(7).c(ReaderViewModel.class, (a_2) readerViewModelProvider).c(ListViewModel.class, (a_2) listViewModelProvider).c(ToggleViewModel.class, (a_2) toggleViewModelProvider).c(UserAgentViewModel.class, (a_2) userAgentViewModelProvider).c(SelectionViewModel.class, (a_2) selectionViewModelProvider).c(SiteRulesViewModel.class, (a_2) siteRulesViewModelProvider).c(SitePermissionViewModel.class, (a_2) sitePermissionViewModelProvider).b();
    // The factory is cached, but each view model it creates comes from the uncached providers
    // above.
    this.viewModelFactoryProvider = c_2.a(ViewModelFactory_Factory.create(viewModelProvidersProvider));
  }

  // The inject methods write straight into fields through the injector helpers, and each one
  // returns the same instance.
  public final BookmarkFragment injectBookmark2(BookmarkFragment instance) {
    BookmarkFragmentInjector.setStore(instance, providePreferenceProvider.get());
    BookmarkFragmentInjector.setCallback(instance, holderProvider.get());
    return instance;
  }

  public final CustomFiltersFragment injectDialog2(CustomFiltersFragment instance) {
    CustomFiltersFragmentAccessor.setFilterStore(instance, holderProvider.get());
    return instance;
  }

  public final Shell injectShell2(Shell instance) {
    ShellSettingsSetter.setSettings(instance, providePreferenceProvider.get());
    return instance;
  }

  public final SubscriptionFragment injectService2(SubscriptionFragment instance) {
    SubscriptionFragmentInjector.setStore(instance, holderProvider.get());
    SubscriptionFragmentInjector.setSettings(instance, providePreferenceProvider.get());
    return instance;
  }

  public final MenuFragment injectMenu2(MenuFragment instance) {
    MenuFragmentInjector.setSettings(instance, providePreferenceProvider.get());
    MenuFragmentInjector.setSyncController(instance, provideSyncStorageProvider.get());
    return instance;
  }

  public final SettingsFragment injectSettings2(SettingsFragment instance) {
    SettingsFragmentInjector.setRepository(instance, holderProvider.get());
    SettingsFragmentInjector.setSettings(instance, providePreferenceProvider.get());
    return instance;
  }

  public final UrlListFragment injectSearchView2(UrlListFragment instance) {
    UrlStoreInjector.injectStore(instance, configCacheProvider.get());
    return instance;
  }

  public final AdblockSettingsFragment injectAdapter2(AdblockSettingsFragment instance) {
    AdblockSettingsFragmentAccessor.setRepository(instance, holderProvider.get());
    AdblockSettingsFragmentAccessor.setSettings(instance, providePreferenceProvider.get());
    return instance;
  }

  public final FlagSelectFragment injectTab2(FlagSelectFragment instance) {
    FlagSelectFragmentInjector.setStore(instance, providePreferenceProvider.get());
    return instance;
  }

  public static final class AppBuilder implements AppComponent.Builder {
    @Override
    public AppComponent build(Application app) {
      // Rejects a null application before any provider can capture it.
      g_2.a(app);
      return new AppComponentImpl(new AppModule(), app);
    }
  }

  public final class InjectorBuilder implements HistoryCallback.Factory {
    @Override
    public HistoryCallback create() {
      return new ServiceInjector();
    }
  }

  // A sub-scope created per callback. Its file scanner and download list are cached only inside
  // this object, not across the whole app.
  public final class ServiceInjector implements HistoryCallback {
    public a_2<FileScanner> fileScannerProvider;

    public a_2<DownloadList> downloadListProvider;

    public a_2<OfflinePagesViewModel> offlinePagesViewModelProvider;

    public ServiceInjector() {
      initialize();

    }

    public final void initialize() {
      // Uses the outer component's context provider so the sub-scope shares the same application
      // context.
      this.fileScannerProvider = c_2.a(FileScannerProvider.of(AppComponentImpl.getContextProvider(AppComponentImpl.this)));
      this.downloadListProvider = c_2.a(DownloadListProvider.of(fileScannerProvider));
      // h_2.a wraps the view model provider differently from the c_2.a caching used for the other
      // two.
      this.offlinePagesViewModelProvider = h_2.a(OfflinePagesViewModelFactory.create(downloadListProvider));
    }

    @Override
    public void onChanged(OfflinePagesFragment instance) {
      injectOfflinePagesFragment(instance);
    }

    public final OfflinePagesFragment injectOfflinePagesFragment(OfflinePagesFragment instance) {
      OfflinePagesInjector.injectViewModel(instance, offlinePagesViewModelProvider.get());
      return instance;
    }
  }

  // Builds a per-view presenter scope; a null view is rejected before the scope is created.
  public final class FragmentBuilder implements Presenter.PresenterFactory {
    @Override
    public Presenter create(PlayerView view) {
      g_2.a(view);
      return new FragmentInjector(view);
    }
  }

  public final class FragmentInjector implements Presenter {
    public a_2<PlayerView> instanceProvider;

    public a_2<PlayerSession> controllerFactoryProvider;

    public FragmentInjector(PlayerView viewParam) {
      initialize(viewParam);

    }

    /**
     * The view is bound as a constant provider; the session combines it with six app-wide
     * providers fetched through the accessors.
     */
    public final void initialize(final PlayerView viewParam) {
      this.instanceProvider = e_2.a(viewParam);
      // Argument order follows the accessor names, not their contents: prefs supplies the filter
      // engine and tabs supplies the sync controller.
      this.controllerFactoryProvider = c_2.a(ControllerFactory.create(instanceProvider, getSettingsProvider(AppComponentImpl.this), getSessionProvider(AppComponentImpl.this), getPageProvider(AppComponentImpl.this), getHistoryProvider(AppComponentImpl.this), getPrefsProvider(AppComponentImpl.this), getTabsProvider(AppComponentImpl.this)));
    }

    @Override
    public void bindTo(PlayerFragment fragment) {
      injectPlayerFragment(fragment);
    }

    public final PlayerFragment injectPlayerFragment(PlayerFragment instance) {
      PlayerBinder.setSession(instance, controllerFactoryProvider.get());
      // The cast is required because the accessor returns a raw provider.
      PlayerBinder.setPlayer(instance, (SettingsStore2) getSettingsProvider(AppComponentImpl.this).get());
      return instance;
    }
  }
}
