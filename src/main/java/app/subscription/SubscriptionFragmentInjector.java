/*
 * Static setters that put the filter store and settings into a SubscriptionFragment's fields,
 * where onViewCreated and saving read them.
 */
package app.subscription;

import app.filter.FilterEngine;

import app.settings2.SettingsStore2;

public final class SubscriptionFragmentInjector {
    public static void setStore(SubscriptionFragment fragment, FilterEngine store) {
        fragment.store = store;
    }

    public static void setSettings(SubscriptionFragment fragment, SettingsStore2 settings) {
        fragment.settings = settings;
    }
}
