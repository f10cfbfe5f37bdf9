/*
 * Copies a SettingsStore2 and a FilterEngine straight into a FilterSettingsFragment's fields, so
 * the fragment holds both before it uses them.
 */
package app.settings;

import app.filter.FilterEngine;

import app.settings2.SettingsStore2;

public final class FilterSettingsFieldSetters {

    public static void setStore(FilterSettingsFragment target, SettingsStore2 store) {
        target.store = store;
    }

    public static void setCallback(FilterSettingsFragment target, FilterEngine filterEngine) {
        target.filterEngine = filterEngine;
    }
}
