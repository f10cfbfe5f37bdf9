/*
 * Holds the state behind ToggleFragment: the global spoof flag from SettingsStore2, and a
 * WordFilter of hosts with a fixed per-host spoof value in ConfigStore. load has to run first.
 * Until then filter is null, and both remove and updateFlag return without writing. Each edit
 * changes the in-memory WordFilter before the store, and then republishes filterState.
 */
package app.device.settings;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;
import app.settings2.WebSettingsFlags;
import app.wordlist.store.WordFilter;
import app.cache.CacheEntry;
import app.cache.CacheResult;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

public class ToggleViewModel extends AutoDisposeViewModel {
    public final ConfigStore store;
    public final SettingsStore2 settings;
    /**
     * Null until load runs; it is then changed in place and set on filterState again after each
     * edit.
     */
    public WordFilter filter = null;
    public final MutableLiveData<Boolean> enabledState = new MutableLiveData<>();
    public final MutableLiveData<WordFilter> filterState = new MutableLiveData<>(null);

    public ToggleViewModel(ConfigStore store, SettingsStore2 settings) {
        this.store = store;
        this.settings = settings;
    }

    public LiveData<Boolean> getEnabledState() {
        return enabledState;
    }

    public WordFilter getFilter() {
        return filter;
    }

    public LiveData<WordFilter> getFilterState() {
        return filterState;
    }

    /**
     * Reads settings on every call rather than the value cached in enabledState.
     */
    public boolean isEnabled() {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        return flags.isSpoofEnabled();
    }

    /**
     * Before load this returns the global flag. Afterwards containsEntry decides, and it also
     * receives the global flag.
     */
    public boolean isFilterEnabled(String word) {
        if (filter == null) {
            return isEnabled();
        }
        return filter.containsEntry(word, isEnabled());
    }

    /**
     * Publishes the switch value first, then builds a new WordFilter from customized entries on
     * each call.
     */
    public void load() {
        enabledState.setValue(isEnabled());
        List<String> whitelist = new ArrayList<>();
        List<String> blacklist = new ArrayList<>();
        for (String key : store.keys()) {
            CacheEntry entry = store.getEntry(key);
            if (entry != null && entry.isCustomized()) {
                // only entries whose value does not depend on the default
                boolean anti = entry.isSpoof(true);
                boolean spoof = entry.isSpoof(false);
                // Example: isSpoof(true) true and isSpoof(false) false differ, so the entry is
                // skipped. An entry that answers true for both goes to the whitelist, and one that
                // answers false for both goes to the blacklist.
                if (anti != spoof) {
                    continue;
                }
                if (spoof) {
                    whitelist.add(key);
                } else {
                    blacklist.add(key);
                }
            }
        }
        filter = new WordFilter(blacklist, whitelist);
        filterState.setValue(filter);
    }

    public void remove(String host) {
        if (filter == null || !filter.removeWord(host)) {
            return;
        }
        filterState.setValue(filter);
        CacheResult entry = store.getResult(host);
        // Only the spoof value is cleared. The key is deleted when the entry then reports
        // isDefault; otherwise it is written back.
        entry.clearSpoof();
        if (entry.isDefault()) {
            store.remove(host);
        } else {
            store.put(host, entry);
        }
    }

    /**
     * Saves the flag, marks ToolbarFlags as changed, then publishes so the switch row is rebuilt
     * with the new value.
     */
    public void setEnabled(boolean enabled) {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        flags.setSpoofEnabled(enabled);
        settings.setWebSettingsFlags(flags);
        ToolbarFlags.getInstance().setChanged(true);
        enabledState.setValue(enabled);
    }

    /**
     * The store is written only after addEntry returns true. The entry is marked customized, which
     * load requires before it lists a host.
     */
    public void updateFlag(String host, boolean spoof) {
        if (filter == null || !filter.addEntry(host, spoof)) {
            return;
        }
        CacheResult entry = store.getResult(host);
        entry.setCustomized(true);
        entry.setSpoof(spoof);
        store.put(host, entry);
        filterState.setValue(filter);
    }
}
