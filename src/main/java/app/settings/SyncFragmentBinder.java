/*
 * Static setters that write the two dependencies straight into SyncFragment's public fields.
 */
package app.settings;

import app.settings2.SettingsStore2;

import app.filter.FilterEngine;

public final class SyncFragmentBinder {
    public static void setDataSource(SyncFragment fragment, FilterEngine dataSource) {
        fragment.dataSource = dataSource;
    }

    public static void setAccountStore(SyncFragment fragment, SettingsStore2 accountStore) {
        fragment.accountStore = accountStore;
    }
}
