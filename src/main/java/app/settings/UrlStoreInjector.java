/*
 * Assigns the given ConfigStore to the fragment's public store field, which loadSites reads.
 */
package app.settings;

import app.cache.memory.ConfigStore;

/**
 * Writes the site settings store into the sites list.
 */
public final class UrlStoreInjector {
    public static void injectStore(UrlListFragment target, ConfigStore store) {
        target.store = store;
    }
}
