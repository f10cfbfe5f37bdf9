/*
 * Holds the state behind FilterFragment: the global filter flags from SettingsStore2, and a
 * WordFilter of hosts that have a custom filter value in ConfigStore. load has to run first. Until
 * then filter is null, and both remove and updateFlag return without writing anything. Each edit
 * changes the in-memory WordFilter first, touches the store only when that change returns true,
 * and then republishes so observers rebuild their rows.
 */
package app.device.settings;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;
import app.settings2.WebSettingsFlags;
import app.cache.memory.ConfigStore;
import app.wordlist.store.WordFilter;
import app.wordlist.store.WordNormalizer;
import app.cache.CacheEntry;
import app.cache.CacheResult;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

public class ListViewModel extends AutoDisposeViewModel {
    public final ConfigStore store;
    public final SettingsStore2 settings;
    /**
     * Null until load runs. After that it is changed in place, and the same instance is set on
     * filterState again after each edit.
     */
    public WordFilter filter = null;
    public final MutableLiveData<WebSettingsFlags> settingsState = new MutableLiveData<>();
    public final MutableLiveData<WordFilter> filterState = new MutableLiveData<>(null);

    public ListViewModel(ConfigStore store, SettingsStore2 settings) {
        this.store = store;
        this.settings = settings;
    }

    public WordFilter getFilter() {
        return filter;
    }

    public LiveData<WordFilter> getFilterState() {
        return filterState;
    }

    /**
     * The latest published flags, or null before load or isFilterDefault has set them.
     */
    public WebSettingsFlags getSettings() {
        return settingsState.getValue();
    }

    public LiveData<WebSettingsFlags> getSettingsState() {
        return settingsState;
    }

    /**
     * Usable before load: if no flags are cached, it reads them from settings and publishes them,
     * then returns the on flag.
     */
    public boolean isFilterDefault() {
        WebSettingsFlags flags = getSettings();
        if (flags == null) {
            flags = settings.getWebSettingsFlags();
            settingsState.setValue(flags);
        }
        return flags.isFilterOn();
    }

    /**
     * Before load this is just the global on flag. Afterwards the answer comes from
     * WordFilter.containsEntry, which also receives that flag.
     */
    public boolean isFilterEnabled(String word) {
        if (filter == null) {
            return isFilterDefault();
        }
        return filter.containsEntry(word, isFilterDefault());
    }

    /**
     * Only customized entries that carry a filter value are listed. isFilterOn(false) sorts them,
     * with true going to the whitelist and false to the blacklist. Each call replaces the
     * WordFilter with a new one.
     */
    public void load() {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        settingsState.setValue(flags);
        List<String> whitelist = new ArrayList<>();
        List<String> blacklist = new ArrayList<>();
        for (String key : store.keys()) {
            CacheEntry entry = store.getEntry(key);
            if (entry != null && entry.isCustomized() && entry.hasFilterOn()) {
                if (entry.isFilterOn(false)) {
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
        // Normalized the same way as in updateFlag, so the key matches the one that was stored.
        host = WordNormalizer.normalize(host);
        if (filter == null || !filter.removeWord(host)) {
            return;
        }
        filterState.setValue(filter);
        CacheResult entry = store.getResult(host);
        // Only the filter value is cleared. If the entry then reports isDefault, the key is
        // deleted; otherwise its remaining fields are written back.
        entry.clearFilterOn();
        if (entry.isDefault()) {
            store.remove(host);
        } else {
            store.put(host, entry);
        }
    }

    /**
     * Saves both flags in one settings write, marks ToolbarFlags as changed, and republishes so
     * the mode row summary updates.
     */
    public void saveFlags(boolean strict, boolean on) {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        flags.setFilterStrict(strict);
        flags.setFilterOn(on);
        settings.setWebSettingsFlags(flags);
        ToolbarFlags.getInstance().setChanged(true);
        settingsState.setValue(flags);
    }

    /**
     * Returns early when no filter is loaded or addEntry returns false, so the store is written
     * only after the in-memory list accepts the host.
     */
    public void updateFlag(String host, boolean flag) {
        host = WordNormalizer.normalize(host);
        if (filter == null || !filter.addEntry(host, flag)) {
            return;
        }
        CacheResult entry = store.getResult(host);
        entry.setCustomized(true);
        entry.setFilterOn(flag);
        store.put(host, entry);
        filterState.setValue(filter);
    }
}
