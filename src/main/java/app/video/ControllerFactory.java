/*
 * A Dagger factory for PlayerSession: it holds one provider per constructor argument and asks each
 * one for its value whenever get is called. Nothing is cached here, so each get builds a new
 * session. Whether the arguments themselves are shared depends on how their providers are scoped.
 */
package app.video;

import app.cache.memory.ConfigStore;
import app.filter.FilterEngine;
import app.search.history.HistoryDao;
import app.settings2.SettingsStore2;
import app.sync.SyncController;
import app.tab.storage.TabStorageDelegate;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Makes a player session for the bound view from the app-wide providers.
 */
public final class ControllerFactory implements Factory<PlayerSession> {
    public final Provider<PlayerView> view;
    public final Provider<SettingsStore2> settings;
    public final Provider<HistoryDao> history;
    public final Provider<ConfigStore> siteSettings;
    public final Provider<TabStorageDelegate> tabs;
    public final Provider<FilterEngine> filter;
    public final Provider<SyncController> sync;

    /**
     * Providers are stored, not resolved, so building the factory does not yet create any
     * dependency.
     */
    public ControllerFactory(Provider<PlayerView> view, Provider<SettingsStore2> settings, Provider<HistoryDao> history,
            Provider<ConfigStore> siteSettings, Provider<TabStorageDelegate> tabs, Provider<FilterEngine> filter,
            Provider<SyncController> sync) {
        this.view = view;
        this.settings = settings;
        this.history = history;
        this.siteSettings = siteSettings;
        this.tabs = tabs;
        this.filter = filter;
        this.sync = sync;
    }

    /**
     * Static entry point that does the same as the constructor.
     */
    public static ControllerFactory create(Provider<PlayerView> view, Provider<SettingsStore2> settings,
            Provider<HistoryDao> history, Provider<ConfigStore> siteSettings, Provider<TabStorageDelegate> tabs,
            Provider<FilterEngine> filter, Provider<SyncController> sync) {
        return new ControllerFactory(view, settings, history, siteSettings, tabs, filter, sync);
    }

    @Override
    public PlayerSession get() {
        // Arguments go in constructor order; adding a dependency to PlayerSession needs a matching
        // provider here and in create.
        return new PlayerSession(view.get(), settings.get(), history.get(), siteSettings.get(), tabs.get(), filter.get(),
                sync.get());
    }
}
