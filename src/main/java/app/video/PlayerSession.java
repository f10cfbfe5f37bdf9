/*
 * Bundles the view, settings, history, site settings, tabs, filter and sync objects that
 * ControllerFactory builds into one value a player can be handed. Every field is final and set
 * once in the constructor, which stores the references it is given.
 */
package app.video;

import app.cache.memory.ConfigStore;
import app.filter.FilterEngine;
import app.search.history.HistoryDao;
import app.settings2.SettingsStore2;
import app.sync.SyncController;
import app.tab.storage.TabStorageDelegate;

/**
 * What a player view works with: the settings and the app's stores.
 */
public class PlayerSession {
    public final PlayerView view;
    public final SettingsStore2 settings;
    public final HistoryDao history;
    public final ConfigStore siteSettings;
    public final TabStorageDelegate tabs;
    public final FilterEngine filter;
    public final SyncController sync;

    /**
     * Takes its arguments in the order ControllerFactory.get passes them.
     */
    public PlayerSession(PlayerView view, SettingsStore2 settings, HistoryDao history, ConfigStore siteSettings,
            TabStorageDelegate tabs, FilterEngine filter, SyncController sync) {
        this.view = view;
        this.settings = settings;
        this.history = history;
        this.siteSettings = siteSettings;
        this.tabs = tabs;
        this.filter = filter;
        this.sync = sync;
    }
}
