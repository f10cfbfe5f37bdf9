/*
 * Holds the global switch state and a WordFilter of per-site allow and deny lists, and publishes
 * both through MutableLiveData. load reads the global state from SettingsStore2 and sorts each
 * usable ConfigStore entry into an allow or a deny list. setPermission and removeSite first change
 * the in-memory WordFilter, then mirror the change into ConfigStore and republish the same
 * WordFilter instance. Both return without effect until load has run, because permissions stays
 * null until then.
 */
package app.device.settings;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.wordlist.store.WordFilter;
import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;
import app.settings2.WebSettingsFlags;
import app.cache.CacheEntry;
import app.cache.CacheResult;
import app.cache.memory.ConfigStore;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

public class SitePermissionViewModel extends AutoDisposeViewModel {

    /**
     * This is the same object held by permissionsLive; it is changed in place and republished
     * after each edit.
     */
    public WordFilter permissions = null;

    public final ConfigStore store;
    public final SettingsStore2 prefs;
    public final MutableLiveData<Boolean> globalEnabled = new MutableLiveData<>();
    public final MutableLiveData<WordFilter> permissionsLive = new MutableLiveData<>(null);

    public SitePermissionViewModel(ConfigStore store, SettingsStore2 prefs) {
        this.store = store;
        this.prefs = prefs;
    }

    public boolean isGlobalEnabled() {
        // With no value set yet, the result is false.
        return globalEnabled.getValue() != null && globalEnabled.getValue();
    }

    public boolean isAllowed(String key) {
        // Before load, every site follows the global switch; after load, the global state is
        // passed to containsEntry together with the key.
        return permissions == null ? isGlobalEnabled() : permissions.containsEntry(key, isGlobalEnabled());
    }

    public LiveData<Boolean> getGlobalEnabledData() {
        return globalEnabled;
    }

    public WordFilter getPermissions() {
        return permissions;
    }

    public LiveData<WordFilter> getPermissionsData() {
        return permissionsLive;
    }

    public void load() {
        globalEnabled.setValue(prefs.getWebSettingsFlags().isFlag1());
        final List<String> allow = new ArrayList<>();
        final List<String> forbid = new ArrayList<>();
        // The lists are rebuilt from scratch on each call, so a second load replaces the earlier
        // filter instead of merging into it.
        for (String k : store.keys()) {
            final CacheEntry ce = store.getEntry(k);
            // An entry is listed only when it is present, valid and getAllowed returns the same
            // answer for both true and false; all other entries are skipped.
            if (ce == null || !ce.isValid()
                    || ce.getAllowed(true) != ce.getAllowed(false)) {
                continue;
            }

            if (ce.getAllowed(false)) {
                allow.add(k);
            } else {
                forbid.add(k);
            }
        }

        // The constructor takes the deny list first and the allow list second.
        permissions = new WordFilter(forbid, allow);
        permissionsLive.setValue(permissions);
    }

    public void setPermission(String host, boolean allow) {
        // When addEntry returns false, nothing is written to the store and no update is published.
        if (permissions == null || !permissions.addEntry(host, allow)) {
            return;
        }

        // The store record is fetched for the host, marked as modified, given the new allow value
        // and put back.
        final CacheResult result = store.getResult(host);
        result.markModified(true);
        result.setAllowed(allow);
        store.put(host, result);

        permissionsLive.setValue(permissions);
    }

    public void removeSite(String domain) {
        if (permissions == null || !permissions.removeWord(domain)) {
            return;
        }

        permissionsLive.setValue(permissions);

        final CacheResult result = store.getResult(domain);
        result.reset();
        // A record left empty after reset is removed from the store instead of being kept.
        if (result.isEmpty()) {
            store.remove(domain);
        } else {
            store.put(domain, result);
        }
    }

    public void setGlobalEnabled(boolean enable) {
        WebSettingsFlags webSettings = prefs.getWebSettingsFlags();
        webSettings.setAutoEnabled(enable);
        prefs.setWebSettingsFlags(webSettings);

        // This ToolbarFlags flag is set to true on every change, whichever way the switch went.
        ToolbarFlags.getInstance().setFlag128(true);
        // The LiveData is updated only after the new value has been written to preferences.
        globalEnabled.setValue(enable);
    }
}
