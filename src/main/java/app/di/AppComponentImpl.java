/*
 * Builds and holds every provider of the app graph, wiring each factory to the providers it
 * depends on, and answers the AppComponent getters and inject calls from them. The constructor
 * runs initialize, which fills the fields in dependency order; getters then call get() on those
 * providers, and inject methods pass the results to each screen's static setter helpers. Two inner
 * pairs make short-lived sub-graphs: InjectorBuilder with ServiceInjector for offline pages, and
 * FragmentBuilder with FragmentInjector for the player, both reusing this component's providers.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.shell.ShellBinder;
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
import app.bookmark.db.BookmarkDaoFactory;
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
import app.db.DatabaseHelper;
import app.db.DatabaseHelperFactory;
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
import app.history.PlaylistViewModel;
import app.history.PlaylistViewModelFactory;
import app.search.history.HistoryRepository;
import app.search.history.HistoryRepositoryFactory;
import app.settings.FilterSettingsFragment;
import app.settings.FilterSettingsFieldSetters;
import app.settings.FlagSelectFragment;
import app.settings.FlagSelectFieldSetter;
import app.settings.SyncFragment;
import app.settings.SyncFragmentBinder;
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
import app.sync3.WebDavFragment;
import app.sync3.FragmentBinder;
import app.video.ControllerFactory;
import app.video.PlayerBinder;
import app.video.PlayerFragment;
import app.video.PlayerSession;
import app.video.PlayerView;
import app.video.Presenter;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import mark.via.Shell;

import java.util.Map;

/**
 * Hand-written graph. The providers are built once in initialize(), and most are wrapped by DoubleCheck.provider
 * so one instance is shared for the component's lifetime.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponentImpl implements AppComponent {
  // Cached with DoubleCheck, so getViewModelFactory returns one ViewModelFactory over the map
  // below for the component's lifetime.
  public Provider<ViewModelFactory> viewModelFactoryProvider;

  // Maps each of the seven view model classes to its provider; built in initialize from the seven
  // per-class fields that follow.
  public Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProvidersProvider;

  // The seven view model providers are not wrapped in DoubleCheck here, so this class adds no
  // caching to them.
  public Provider<SitePermissionViewModel> sitePermissionViewModelProvider;

  public Provider<PlaylistViewModel> readerViewModelProvider;

  public Provider<SiteRulesViewModel> siteRulesViewModelProvider;

  public Provider<SelectionViewModel> selectionViewModelProvider;

  public Provider<UserAgentViewModel> userAgentViewModelProvider;

  public Provider<ToggleViewModel> toggleViewModelProvider;

  public Provider<ListViewModel> listViewModelProvider;

  // Wraps the Application passed to the constructor; it is the root that every other provider here
  // reaches through contextProvider.
  public Provider<Application> applicationProvider;

  public Provider<BridgeHost> managerProvider;

  // Holds the SyncManager built by AppModule.provideSyncStorage; the WebDAV fragment and every
  // player session read this one instance.
  public Provider<SyncController> provideSyncStorageProvider;

  public Provider<ConfigCache> configCacheProvider;

  // Holds the FilterEngine; its first get() runs AppModule.provideHolder, which creates the engine
  // and hands its rebuild to AsyncTasks.
  public Provider<FilterEngine> holderProvider;

  public Provider<ConfigDbStore> storeProvider;

  public Provider<SqliteBookmarkDao> repositoryProvider;

  // History repository combining the bookmark, history, suggestion, addon and settings DAOs, all
  // built on one DatabaseHelper.
  public Provider<HistoryRepository> administrationProvider;

  // One DatabaseHelper shared by the config database store and all five DAOs, since each of them
  // is created from this same provider.
  public Provider<DatabaseHelper> helperProvider;

  // History store built on the shared DatabaseHelper; it is also one of the five inputs of the
  // repository.
  public Provider<HistoryStoreImpl> sessionProvider;

  // Chain: RestoredTabsLocator, then FileTabStore, then this delegate, each cached once.
  public Provider<TabStorageDelegate> tabObservableProvider;

  public Provider<SuggestionDao> dboSuggestionDataSourceProvider;

  public Provider<AddonDao> addonDaoProvider;

  public Provider<SettingsDao> settingsDaoProvider;

  public Provider<FileTabStore> fileTabDataStoreWriterProvider;

  public Provider<Context> contextProvider;

  public Provider<RestoredTabsLocator> restoreTabsStoreProvider;

  public Provider<SharedPrefsStore> provideSharedPrefsStoreProvider;

  // The settings store most screens receive; it joins the SharedPrefsStore and MemorySettingsStore
  // providers.
  public Provider<SettingsStore2Impl> providePreferenceProvider;

  public Provider<MemorySettingsStore> provideMemorySettingsProvider;

  public AppComponentImpl(AppModule appModuleParam, Application applicationParam) {
    initialize(appModuleParam, applicationParam);

  }

  public static AppComponent.Builder builder() {
    return new AppBuilder();
  }

  // These static getters let the inner injector classes reach this component's providers as raw
  // Provider values; each returns the field named in its body, so getHistoryProvider gives the tab
  // storage provider and getTabsProvider the sync controller provider.
  public static Provider getSettingsProvider(AppComponentImpl impl) {
    return impl.providePreferenceProvider;
  }

  public static Provider getContextProvider(AppComponentImpl impl) {
    return impl.contextProvider;
  }

  public static Provider getHistoryProvider(AppComponentImpl impl) {
    return impl.tabObservableProvider;
  }

  public static Provider getSessionProvider(AppComponentImpl impl) {
    return impl.administrationProvider;
  }

  public static Provider getTabsProvider(AppComponentImpl impl) {
    return impl.provideSyncStorageProvider;
  }

  public static Provider getPrefsProvider(AppComponentImpl impl) {
    return impl.holderProvider;
  }

  public static Provider getPageProvider(AppComponentImpl impl) {
    return impl.configCacheProvider;
  }

  /**
   * Returns the ViewModelFactory used to create ViewModels
   *
   */
  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    // Each call returns the same ViewModelFactory, because viewModelFactoryProvider is cached.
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

  @Override
  public HistoryCallback.Factory getServiceBuilder() {
    // Not cached: every call gives a new InjectorBuilder, and each of its create() calls a new
    // ServiceInjector with its own providers.
    return new InjectorBuilder();
  }

  @Override
  public Presenter.PresenterFactory getFragmentBuilder() {
    // Also not cached; each PresenterFactory.create call yields a FragmentInjector bound to one
    // PlayerView.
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
  public TabStorageDelegate getTabStorage() {
    return tabObservableProvider.get();
  }

  @Override
  public SyncController getSyncController() {
    // The same SyncController instance that WebDavFragment and every player session receive.
    return provideSyncStorageProvider.get();
  }

  @Override
  public void injectBookmark(FilterSettingsFragment key) {
    // Each public inject method delegates to a matching method that also returns the instance; the
    // return value is dropped here.
    injectBookmark2(key);
  }

  @Override
  public void injectMenu(WebDavFragment key) {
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
  public void injectSettings(SyncFragment key) {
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

  public final void initialize(final AppModule appModuleParam,
      final Application applicationParam) {
    // Order matters: every factory call reads the provider fields it is given at that moment, so a
    // field must be assigned before any line that passes it on; moving an assignment below its
    // first use would hand that factory a null.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(appModuleParam, applicationProvider));
    this.provideSharedPrefsStoreProvider = DoubleCheck.provider(SharedPrefsStoreFactory.create(contextProvider));
    this.provideMemorySettingsProvider = DoubleCheck.provider(MemorySettingsStoreFactory.getInstance());
    // Settings combine the preference file store and the in-memory store; both are cached above,
    // so one instance of each backs it.
    this.providePreferenceProvider = DoubleCheck.provider(SettingsStore2Factory.create(provideSharedPrefsStoreProvider, provideMemorySettingsProvider));
    // The (Provider) casts widen the typed settings provider to a raw one, because the factories take
    // SettingsStore2 and not the Impl type.
    this.holderProvider = DoubleCheck.provider(ServiceFactory.create(appModuleParam, contextProvider, (Provider) providePreferenceProvider));
    this.managerProvider = DoubleCheck.provider(ManagerFactory.create(appModuleParam, contextProvider));
    this.helperProvider = DoubleCheck.provider(DatabaseHelperFactory.create(contextProvider));
    this.storeProvider = DoubleCheck.provider(ConfigDbStoreFactory.create(helperProvider));
    // ConfigCache sits over the database store; getPageStore, UrlListFragment, six view models and
    // every player session all get this one cached instance.
    this.configCacheProvider = DoubleCheck.provider(ConfigCacheFactory.create((Provider) storeProvider));
    this.provideSyncStorageProvider = DoubleCheck.provider(StorageFactory.create(appModuleParam, contextProvider, (Provider) providePreferenceProvider));
    this.repositoryProvider = DoubleCheck.provider(BookmarkDaoFactory.create(helperProvider));
    this.sessionProvider = DoubleCheck.provider(HistoryStoreProvider.of(helperProvider));
    this.dboSuggestionDataSourceProvider = DoubleCheck.provider(SuggestionDaoFactory.create(helperProvider));
    this.addonDaoProvider = DoubleCheck.provider(AddonDaoFactory.create(helperProvider));
    this.settingsDaoProvider = DoubleCheck.provider(SettingsDaoFactory.create(helperProvider));
    // Every DAO here is cached, so the repository and any other holder of these providers see the
    // same DAO objects.
    this.administrationProvider = DoubleCheck.provider(HistoryRepositoryFactory.create((Provider) repositoryProvider, (Provider) sessionProvider, (Provider) dboSuggestionDataSourceProvider, (Provider) addonDaoProvider, (Provider) settingsDaoProvider));
    this.restoreTabsStoreProvider = DoubleCheck.provider(RestoredTabsLocatorProvider.create(contextProvider));
    this.fileTabDataStoreWriterProvider = DoubleCheck.provider(FileTabStoreFactory.create(restoreTabsStoreProvider));
    this.tabObservableProvider = DoubleCheck.provider(TabStorageDelegateFactory.create((Provider) fileTabDataStoreWriterProvider));
    // View model providers get component providers rather than instances; they are not cached, and
    // each goes into the map below under its class.
    this.readerViewModelProvider = PlaylistViewModelFactory.create((Provider) administrationProvider, (Provider) providePreferenceProvider);
    this.listViewModelProvider = ListViewModelFactory.create((Provider) configCacheProvider, (Provider) providePreferenceProvider);
    this.toggleViewModelProvider = ToggleViewModelFactory.create((Provider) configCacheProvider, (Provider) providePreferenceProvider);
    this.userAgentViewModelProvider = UserAgentViewModel_Factory.create((Provider) administrationProvider, (Provider) configCacheProvider, (Provider) providePreferenceProvider);
    this.selectionViewModelProvider = SelectionViewModelFactory.create((Provider) configCacheProvider, (Provider) providePreferenceProvider);
    this.siteRulesViewModelProvider = SiteRulesViewModelFactory.create((Provider) configCacheProvider, (Provider) providePreferenceProvider);
    this.sitePermissionViewModelProvider = SitePermissionViewModel_Factory.create((Provider) configCacheProvider, (Provider) providePreferenceProvider);
    // builder(7) is sized for the seven puts that follow, one per view model class;
    // ViewModelFactory looks classes up in this map.
    this.viewModelProvidersProvider = MapProviderFactory.builder(7).put(PlaylistViewModel.class, (Provider) readerViewModelProvider).put(ListViewModel.class, (Provider) listViewModelProvider).put(ToggleViewModel.class, (Provider) toggleViewModelProvider).put(UserAgentViewModel.class, (Provider) userAgentViewModelProvider).put(SelectionViewModel.class, (Provider) selectionViewModelProvider).put(SiteRulesViewModel.class, (Provider) siteRulesViewModelProvider).put(SitePermissionViewModel.class, (Provider) sitePermissionViewModelProvider).build();
    // DoubleCheck calls ViewModelFactory_Factory.get only once, so the map is read once and one
    // ViewModelFactory holds it for the component's lifetime.
    this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactory_Factory.create(viewModelProvidersProvider));
  }

  // Each injector method pulls cached instances and hands them to the screen's static setter
  // helper, then returns the same instance; every screen receives the same settings store and
  // filter engine objects.
  public final FilterSettingsFragment injectBookmark2(FilterSettingsFragment instance) {
    FilterSettingsFieldSetters.setStore(instance, providePreferenceProvider.get());
    FilterSettingsFieldSetters.setCallback(instance, holderProvider.get());
    return instance;
  }

  public final CustomFiltersFragment injectDialog2(CustomFiltersFragment instance) {
    CustomFiltersFragmentAccessor.setFilterStore(instance, holderProvider.get());
    return instance;
  }

  // The Shell activity only receives the settings store.
  public final Shell injectShell2(Shell instance) {
    ShellBinder.bind(instance, providePreferenceProvider.get());
    return instance;
  }

  public final SubscriptionFragment injectService2(SubscriptionFragment instance) {
    SubscriptionFragmentInjector.setStore(instance, holderProvider.get());
    SubscriptionFragmentInjector.setSettings(instance, providePreferenceProvider.get());
    return instance;
  }

  // The WebDAV screen gets the settings store and the cached SyncController built from it.
  public final WebDavFragment injectMenu2(WebDavFragment instance) {
    FragmentBinder.setHost(instance, providePreferenceProvider.get());
    FragmentBinder.setStore(instance, provideSyncStorageProvider.get());
    return instance;
  }

  public final SyncFragment injectSettings2(SyncFragment instance) {
    SyncFragmentBinder.setDataSource(instance, holderProvider.get());
    SyncFragmentBinder.setAccountStore(instance, providePreferenceProvider.get());
    return instance;
  }

  // The URL list screen gets the same ConfigCache object that getPageStore returns.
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
    FlagSelectFieldSetter.setStore(instance, providePreferenceProvider.get());
    return instance;
  }

  // Creates a new AppModule each time, so each build gives a separate graph with its own
  // singletons; a null Application fails in checkNotNull before anything is built.
  public static final class AppBuilder implements AppComponent.Builder {
    @Override
    public AppComponent build(Application app) {
      Preconditions.checkNotNull(app);
      return new AppComponentImpl(new AppModule(), app);
    }
  }

  // Inner class, so its ServiceInjectors reach the outer component's context provider through
  // AppComponentImpl.this.
  public final class InjectorBuilder implements HistoryCallback.Factory {
    @Override
    public HistoryCallback create() {
      return new ServiceInjector();
    }
  }

  // Per-callback sub-graph: the file scanner and download list it builds are cached inside this
  // object only, while the Context comes from the app-wide provider.
  public final class ServiceInjector implements HistoryCallback {
    public Provider<FileScanner> fileScannerProvider;

    public Provider<DownloadList> downloadListProvider;

    public Provider<OfflinePagesViewModel> offlinePagesViewModelProvider;

    public ServiceInjector() {
      initialize();

    }

    public final void initialize() {
      // Order matters here too: the download list factory takes the scanner provider, and the view
      // model factory takes the download list provider.
      this.fileScannerProvider = DoubleCheck.provider(FileScannerProvider.of(AppComponentImpl.getContextProvider(AppComponentImpl.this)));
      this.downloadListProvider = DoubleCheck.provider(DownloadListProvider.of((Provider) fileScannerProvider));
      // SingleCheck.provider wraps the view model provider differently from the DoubleCheck caching used for the other
      // two.
      this.offlinePagesViewModelProvider = SingleCheck.provider(OfflinePagesViewModelFactory.create((Provider) downloadListProvider));
    }

    @Override
    public void onChanged(OfflinePagesFragment instance) {
      injectOfflinePagesFragment(instance);
    }

    /**
     * SingleCheck keeps the view model from its first get(), so fragments injected through one
     * ServiceInjector share it, while a new ServiceInjector gives a new one.
     */
    public final OfflinePagesFragment injectOfflinePagesFragment(OfflinePagesFragment instance) {
      OfflinePagesInjector.injectViewModel(instance, offlinePagesViewModelProvider.get());
      return instance;
    }
  }

  // A null PlayerView fails checkNotNull before any injector is made.
  public final class FragmentBuilder implements Presenter.PresenterFactory {
    @Override
    public Presenter create(PlayerView view) {
      Preconditions.checkNotNull(view);
      return new FragmentInjector(view);
    }
  }

  // Sub-graph for one PlayerView, holding that view and a PlayerSession cached per injector.
  public final class FragmentInjector implements Presenter {
    public Provider<PlayerView> instanceProvider;

    public Provider<PlayerSession> controllerFactoryProvider;

    public FragmentInjector(PlayerView viewParam) {
      initialize(viewParam);

    }

    public final void initialize(final PlayerView viewParam) {
      this.instanceProvider = InstanceFactory.create(viewParam);
      // Apart from the view, the six providers are the component's cached ones, so every player
      // session sees the same settings, history repository, config cache, tab storage, filter
      // engine and sync controller.
      this.controllerFactoryProvider = DoubleCheck.provider(ControllerFactory.create(instanceProvider, getSettingsProvider(AppComponentImpl.this), getSessionProvider(AppComponentImpl.this), getPageProvider(AppComponentImpl.this), getHistoryProvider(AppComponentImpl.this), getPrefsProvider(AppComponentImpl.this), getTabsProvider(AppComponentImpl.this)));
    }

    @Override
    public void bindTo(PlayerFragment fragment) {
      injectPlayerFragment(fragment);
    }

    public final PlayerFragment injectPlayerFragment(PlayerFragment instance) {
      PlayerBinder.setSession(instance, controllerFactoryProvider.get());
      // The raw provider returns Object, hence the cast; it yields the same settings instance the
      // session was built with.
      PlayerBinder.setPlayer(instance, (SettingsStore2) getSettingsProvider(AppComponentImpl.this).get());
      return instance;
    }
  }
}
