/*
 * Tracks the current global user agent and the per-site user-agent overrides. load merges the
 * built-in agents given by the caller with saved type-1 agents from HistoryDao, picks the one
 * whose id matches the preference, and turns each usable ConfigStore entry into a WordEntry.
 * saveAgent and removeAgent edit the published list in place, republish it and then write to
 * ConfigStore. Site keys pass through WordNormalizer when written, and lookup text is lower-cased
 * before comparison.
 */
package app.device.settings;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.wordlist.store.WordEntry;
import app.wordlist.store.WordNormalizer;
import app.settings2.SettingsStore2;
import app.cache.CacheEntry;
import app.cache.CacheResult;
import app.cache.memory.ConfigStore;
import app.search.history.HistoryDao;
import app.settings.db.SettingsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

import mark.via.common.rx.AutoDisposeViewModel;

public class UserAgentViewModel extends AutoDisposeViewModel {

    public final HistoryDao store;
    public final ConfigStore configStore;
    public final SettingsStore2 prefs;
    /**
     * This holds no value until load finds a matching id, and it keeps its previous value when no
     * id matches.
     */
    public final MutableLiveData<SettingsData> currentAgent = new MutableLiveData<>();
    public final MutableLiveData<List<WordEntry>> agentList = new MutableLiveData<>();

    public UserAgentViewModel(HistoryDao store,
            ConfigStore configStore,
            SettingsStore2 prefs) {
        this.store = store;
        this.configStore = configStore;
        this.prefs = prefs;
    }

    public List<SettingsData> getAgents() {
        return store.getHotwordSource().getSettingsByType(1);
    }

    public SettingsData getCurrentAgent() {
        return currentAgent.getValue();
    }

    public List<WordEntry> getAgentList() {
        return agentList.getValue();
    }


    public LiveData<List<WordEntry>> getAgentListData() {
        return agentList;
    }

    public SettingsData findAgent(String text) {
        return findAgentOrDefault(text, getCurrentAgent());
    }

    public SettingsData findAgentOrDefault(String text, SettingsData defValue) {
        final String normalized = text != null && !text.isEmpty() ? text.toLowerCase(Locale.ROOT) : null;
        final List<WordEntry> list = getAgentList();
        if (normalized != null && list != null && !list.isEmpty()) {
            for (WordEntry entry : list) {
                if (normalized.equals(entry.getText())) {
                    // The first entry whose text equals the lower-cased input wins.
                    return entry.toRecord();
                }
            }
        }

        return defValue;
    }

    public LiveData<SettingsData> getCurrentAgentData() {
        return currentAgent;
    }

    public void load(List<SettingsData> allAgents) {
        // The caller's list is copied so the addAll below does not change it; built-ins come
        // first, so on an id clash the first match in the loop below is the built-in.
        final List<SettingsData> list = new ArrayList<>(allAgents);
        list.addAll(getAgents());
        final int id = prefs.getUserAgentId();

        for (SettingsData entry : list) {
            if (entry.getId() == id) {
                currentAgent.setValue(entry);
                break;
            }
        }

        final List<WordEntry> result = new ArrayList<>();
        for (String k : configStore.keys()) {
            final CacheEntry ce = configStore.getEntry(k);
            // -1000 marks a site whose user agent override was removed
            if (ce == null || !ce.isValid() || ce.getId() == -1000) {
                continue;
            }

            final String value = ce.getValue(null);
            // Custom agents do not appear in the agent list, so their entry is built directly from
            // the stored value.
            if (ce.getId() == -999) {
                result.add(new WordEntry(k, -999, value, value));
                continue;
            }

            // An entry whose id matches no known agent is left out of the list but stays in the
            // store.
            for (SettingsData item : list) {
                if (item.getId() == ce.getId()) {
                    WordEntry entry = WordEntry.fromRecord(k, item);
                    entry.setNote(value);
                    result.add(entry);
                    break;
                }
            }
        }

        agentList.setValue(result);
    }

    public void saveAgent(String anchor, SettingsData info) {
        final String key = WordNormalizer.normalize(anchor);
        final List<WordEntry> list = getAgentList();
        if (list == null || key == null || key.isEmpty() || info == null) {
            return;
        }

        final WordEntry entry = WordEntry.fromRecord(key, info);
        // For custom agents the note is the new content; for other agents, an existing entry's
        // note is carried over, otherwise it stays null.
        String note = info.getId() == -999 ? info.getContent() : null;

        // An existing entry that equals the new one is replaced instead of being added twice.
        final int index = list.indexOf(entry);
        if (index >= 0) {
            if (info.getId() != -999) {
                note = list.get(index).getNote();
            }
            list.remove(index);
        }

        Timber.d("custom user agent: %s", note);
        entry.setNote(note);
        list.add(entry);
        // The list published by the LiveData is sorted in place and republished as the same
        // instance.
        Collections.sort(list);
        agentList.setValue(list);

        // The store record is written after the LiveData update, with the agent id as the flag and
        // the agent content.
        final CacheResult result = configStore.getResult(key);
        result.markModified(true);
        result.setFlag(info.getId());
        result.setContent(info.getContent());
        configStore.put(key, result);
    }

    public void removeAgent(String anchor) {
        final String key = WordNormalizer.normalize(anchor);
        final List<WordEntry> list = getAgentList();
        // Returns early when the key is blank or the list holds no matching entry, so nothing is
        // written to the store.
        if (list == null || key == null || key.isEmpty() || !list.remove(new WordEntry(key))) {
            return;
        }

        agentList.setValue(list);
        final CacheResult result = configStore.getResult(key);
        // -1000 is the id that load skips; the record is deleted only when nothing else remains in
        // it.
        result.setFlag(-1000);

        if (result.isEmpty()) {
            configStore.remove(key);
            return;
        }

        configStore.put(key, result);
    }
}
