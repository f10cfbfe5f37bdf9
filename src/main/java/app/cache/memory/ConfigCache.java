/*
 * Keeps a memory copy of the persisted entries, plus optional per-url rules that change what get
 * returns. Writes go to both the map and ConfigPersistence. saveAll and getEntries refill the map
 * from persistence, so what they leave in memory is the stored state. Rules live only in the rules
 * map, since ConfigPersistence has no rule methods.
 */
package app.cache.memory;

import app.cache.CacheCodec;
import app.cache.CacheEntry;
import app.cache.CacheResult;
import app.cache.CacheRule;
import app.cache.db.ConfigPersistence;
import app.util.AsyncTasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory view of the persisted entries. The maps are plain HashMaps guarded by this instance's
 * lock, and the constructor starts a reload on a background task.
 */
public class ConfigCache implements ConfigStore {
    public final Map<String, CacheEntry> entries = new HashMap<>();
    public final ConfigPersistence persistence;
    /**
     * Null means no rules. removeRule resets it to null when the last rule goes, which lets get
     * skip the rule lookup.
     */
    public Map<String, CacheRule> rules = null;

    public ConfigCache(ConfigPersistence persistence) {
        this.persistence = persistence;
        AsyncTasks.execute(() -> ConfigCache.this.reload());
    }

    @Override
    public synchronized boolean saveAll(Map<String, CacheEntry> map) {
        persistence.saveAll(map);
        reload();
        return map.size() > 0;
    }

    @Override
    public synchronized void remove(String url) {
        // Storage is touched only for keys that were present in memory.
        if (entries.remove(url) != null) {
            persistence.remove(url);
        }
    }

    @Override
    public synchronized Map<String, CacheEntry> getEntries() {
        reload();
        return entries;
    }

    @Override
    public synchronized void put(String url, CacheEntry entry) {
        // Null or empty keys and entries are dropped before either store is touched.
        if (url == null || url.isEmpty() || entry == null || entry.isEmpty()) {
            return;
        }
        entries.put(url, entry);
        persistence.put(url, entry);
    }

    @Override
    public CacheResult getResult(String url) {
        CacheEntry entry = get(url, false);
        // A missing entry yields an empty CacheResult rather than null. Rules apply, since get is
        // called with false.
        if (entry == null) {
            return new CacheResult();
        }
        return CacheCodec.toResult(entry);
    }

    @Override
    public synchronized CacheEntry get(String url, boolean isSkipRules) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        CacheEntry cacheEntry = entries.get(url);
        // When isSkipRules is set or no rules exist, the stored entry is returned as is.
        if (isSkipRules || rules == null) {
            return cacheEntry;
        }
        CacheRule rule = rules.get(url);
        if (rule == null) {
            return cacheEntry;
        }
        if (!rule.isEmpty() && rule.getValue() != null) {
            // Mode 0 replaces the stored entry with the rule's value. Mode 1 passes the stored
            // entry and the rule value through CacheCodec.applyRule. Any other mode returns the
            // stored entry.
            int ruleMode = rule.getMode();
            if (ruleMode != 0) {
                return ruleMode != 1 ? cacheEntry : CacheCodec.applyRule(cacheEntry, rule.getValue());
            }
            return rule.getValue();
        }
        // (invalid rule) delete rule
        removeRule(url);
        return cacheEntry;
    }

    @Override
    public synchronized List<String> keys() {
        List<String> list = new ArrayList<>(entries.keySet());
        // Returns a sorted copy, so changing the list does not change the map.
        Collections.sort(list);
        return list;
    }

    @Override
    public void removeRule(String url) {
        if (rules == null || url == null || url.isEmpty()) {
            return;
        }
        rules.remove(url);
        if (rules.isEmpty()) {
            rules = null;
        }
    }

    @Override
    public void putRule(String url, CacheRule cacheRule) {
        // Rules with a null value, or whose isEmpty() is true, are ignored. This is the same test
        // get applies, so a rule stored here passes it at the time it is put.
        if (url != null && !url.isEmpty() && cacheRule != null && cacheRule.getValue() != null && !cacheRule.isEmpty()) {
            if (rules == null) {
                rules = new HashMap<>();
            }
            rules.put(url, cacheRule);
        }
    }

    @Override
    public CacheEntry getEntry(String url) {
        return get(url, false);
    }

    public final synchronized void reload() {
        // Clear then putAll makes the map an exact copy of what loadAll returns. If loadAll fails,
        // its map may be partial or empty, and so is this one.
        entries.clear();
        entries.putAll(persistence.loadAll());
    }
}
