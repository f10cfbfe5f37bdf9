/*
 * Keeps the site-rule state for the list screen. The default mode read from the web settings flags
 * goes to selectedMode, and domains grouped by mode sit in a WordStore published through
 * rulesLive. loadRules fills currentRules from ConfigStore; until then setRule and removeRule do
 * nothing. Each edit changes the WordStore, writes the matching record back to ConfigStore and
 * republishes the same WordStore instance. The LiveData values are set with setValue, so these
 * methods are meant for the main thread.
 */
package app.device.settings;

import androidx.lifecycle.LiveData;

import app.cache.CacheEntry;
import app.cache.CacheResult;
import app.cache.memory.ConfigStore;
import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;
import app.wordlist.store.WordNormalizer;
import app.wordlist.store.WordStore;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

public class SiteRulesViewModel extends AutoDisposeViewModel {
    public final ConfigStore repository;

    public final SettingsStore2 settings;

    public WordStore currentRules = null;

    public final MutableLiveData<Integer> selectedMode = new MutableLiveData<>();
    public final MutableLiveData<WordStore> rulesLive = new MutableLiveData<>();

    public SiteRulesViewModel(ConfigStore repository, SettingsStore2 settings) {
        this.repository = repository;
        this.settings = settings;
    }

    /**
     * Input is normalized so typed text and stored keys match. Storage is only touched when
     * moveToGroup reports that the domain was added or moved.
     */
    public void setRule(String input, int mode) {
        String domain = WordNormalizer.normalize(input);

        if (currentRules != null) {
            if (currentRules.moveToGroup(domain, mode)) {
                CacheResult result = repository.getResult(domain);
                result.setActive(true);
                result.setMode(mode);

                repository.put(domain, result);

                // The instance is unchanged, but setValue still notifies observers, so the list is
                // rebuilt.
                rulesLive.setValue(currentRules);
            }
        }
    }

    public int getMode() {
        // Fills the value lazily from settings. The result is unboxed, so a null mode from the
        // settings would throw here.
        if (selectedMode.getValue() == null) {
            refreshMode();
        }

        return selectedMode.getValue();
    }

    public LiveData<Integer> getSelectedMode() {
        return selectedMode;
    }

    public int getRuleFor(String input) {
        if (input == null) {
            // A null input falls back to the default mode.
            return getMode();
        }

        // Needs loadRules to have run, because currentRules is dereferenced without a check. The
        // default mode is passed as the fallback group.
        return currentRules.findGroup(input, getMode());
    }

    public WordStore getCurrentRules() {
        return currentRules;
    }

    public MutableLiveData<WordStore> getRulesLive() {
        return rulesLive;
    }

    public void loadRules() {
        // The mode is refreshed first, so mode observers fire before the rules are published.
        refreshMode();

        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();
        List<String> list3 = new ArrayList<>();
        for (String key : repository.keys()) {
            CacheEntry entry = repository.getEntry(key);
            int group = entry == null ? 0 : entry.getGroup();

            // Missing, disabled and group-0 entries are skipped. Group 3 and group 2 keep their
            // own lists, and any other nonzero group, for example 5, goes to list1.
            if (entry != null && entry.isEnabled()) {
                if (group != 0) {
                    if (group == 3) {
                        list3.add(key);
                    } else if (group == 2) {
                        list2.add(key);
                    } else {
                        list1.add(key);
                    }
                }
            }
        }

        // A fresh store replaces the old one on each load rather than merging into it.
        currentRules = new WordStore();
        currentRules.setGroup(list1, 1);
        currentRules.setGroup(list2, 2);
        currentRules.setGroup(list3, 3);

        rulesLive.setValue(currentRules);
    }

    public void removeRule(String input) {
        String key = WordNormalizer.normalize(input);

        if (currentRules != null) {
            // Nothing happens when the key was not in the store. Observers are notified before
            // storage is updated.
            if (currentRules.removeWord(key)) {
                rulesLive.setValue(currentRules);

                CacheResult result = repository.getResult(key);
                // The count is cleared rather than the record deleted. The key is removed only
                // when the record then reports empty, so other data in it survives.
                result.setCount(0);

                if (result.isEmpty()) {
                    repository.remove(key);
                } else {
                    repository.put(key, result);
                }
            }
        }
    }

    /**
     * setModeB changes only that field before the whole flags object is stored. refreshMode then
     * republishes, which triggers the fragment's mode observer.
     */
    public void setMode(int mode) {
        WebSettingsFlags flags = settings.getWebSettingsFlags();
        flags.setModeB(mode);
        settings.setWebSettingsFlags(flags);

        refreshMode();
    }

    public final void refreshMode() {
        WebSettingsFlags flags = settings.getWebSettingsFlags();

        selectedMode.setValue(flags.getModeB());
    }
}
