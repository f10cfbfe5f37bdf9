/*
 * Copies a SettingsStore2 into FlagSelectFragment's store field, which onViewCreated and
 * updateMask read.
 */
package app.settings;

import app.settings2.SettingsStore2;

public final class FlagSelectFieldSetter {

    public static void setStore(FlagSelectFragment target, SettingsStore2 store) {
        target.store = store;
    }
}
