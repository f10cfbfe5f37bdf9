/*
 * Holds a font size taken from the settings flags, and a WordStore that sorts customized keys into
 * groups 1 to 3 by their stored level. loadFilter has to run before updatePage or clearPage do
 * anything, because both return early while filter is null. Each edit changes the WordStore first,
 * writes ConfigStore only when that change returns true, and then publishes the same WordStore
 * instance again.
 */
package app.device.settings;

import androidx.lifecycle.MutableLiveData;

import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;
import app.wordlist.store.WordNormalizer;
import app.wordlist.store.WordStore;
import app.cache.CacheEntry;
import app.cache.CacheResult;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

public class SelectionViewModel extends AutoDisposeViewModel {
    public final ConfigStore store;
    public final SettingsStore2 settings;
    public WordStore filter = null;
    public final MutableLiveData<Integer> fontSize = new MutableLiveData<>();
    public final MutableLiveData<WordStore> filterState = new MutableLiveData<>(null);

    public SelectionViewModel(ConfigStore store, SettingsStore2 settings) {
        this.store = store;
        this.settings = settings;
    }

    /**
     * Normalizes the key and moves it to group. It is then stored as customized with that level,
     * so loadFilter puts it back in the same group next time.
     */
    public void updatePage(String key, int group) {
        key = WordNormalizer.normalize(key);
        if (filter == null || !filter.moveToGroup(key, group)) {
            return;
        }
        CacheResult entry = store.getResult(key);
        entry.setCustomized(true);
        entry.setLevel(group);
        store.put(key, entry);
        filterState.setValue(filter);
    }

    /**
     * Without a loaded filter this returns the current font size. Otherwise findGroup gets the key
     * and that size as its second argument.
     */
    public int getStoredIndex(String key) {
        if (filter == null) {
            return currentFontSize();
        }
        return filter.findGroup(key, currentFontSize());
    }

    public MutableLiveData<Integer> getFontSize() {
        return fontSize;
    }

    /**
     * Fills the cached value from settings the first time it is needed.
     */
    public int currentFontSize() {
        if (fontSize.getValue() == null) {
            refreshFontSize();
        }
        return fontSize.getValue();
    }

    public WordStore getFilter() {
        return filter;
    }

    public MutableLiveData<WordStore> getFilterState() {
        return filterState;
    }

    /**
     * Missing entries, entries that are not customized, and entries at level 0 are skipped. Levels
     * 3 and 2 get their own groups, and any other level goes to group 1: levels 2, 0 and 5 give
     * g2, skipped and g1.
     */
    public void loadFilter() {
        refreshFontSize();
        List<String> g1 = new ArrayList<>();
        List<String> g2 = new ArrayList<>();
        List<String> g3 = new ArrayList<>();
        for (String key : store.keys()) {
            CacheEntry entry = store.getEntry(key);
            int g = entry == null ? 0 : entry.getLevel();
            if (entry == null || !entry.isCustomized() || g == 0) {
                continue;
            }
            if (g == 3) {
                g3.add(key);
            } else if (g == 2) {
                g2.add(key);
            } else {
                g1.add(key);
            }
        }
        filter = new WordStore();
        filter.setGroup(g1, 1);
        filter.setGroup(g2, 2);
        filter.setGroup(g3, 3);
        filterState.setValue(filter);
    }

    /**
     * Sets the level to 0, which loadFilter skips. The key is deleted when the entry then reports
     * isDefault.
     */
    public void clearPage(String key) {
        key = WordNormalizer.normalize(key);
        if (filter == null || !filter.removeWord(key)) {
            return;
        }
        filterState.setValue(filter);
        CacheResult entry = store.getResult(key);
        entry.setLevel(0);
        if (entry.isDefault()) {
            store.remove(key);
        } else {
            store.put(key, entry);
        }
    }

    /**
     * Saves the new size, then reads it back from settings so fontSize holds the stored value.
     */
    public void setFontSize(int fontSize) {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        flags.setFontSize(fontSize);
        settings.setWebSettingsFlags(flags);
        refreshFontSize();
    }

    public final void refreshFontSize() {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        fontSize.setValue(flags.getFontSize());
    }
}
