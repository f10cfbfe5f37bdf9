/*
 * Operations on keyed config entries and their override rules. ConfigCache implements it, with
 * get's boolean choosing whether rules are bypassed.
 */
package app.cache.memory;

import app.cache.CacheEntry;
import app.cache.CacheResult;
import app.cache.CacheRule;

import java.util.List;
import java.util.Map;

public interface ConfigStore {
    boolean saveAll(Map<String, CacheEntry> map);

    void remove(String key);

    Map<String, CacheEntry> getEntries();

    void put(String key, CacheEntry entry);

    CacheResult getResult(String key);

    CacheEntry get(String key, boolean ignoreRule);

    List<String> keys();

    void removeRule(String key);

    void putRule(String key, CacheRule rule);

    CacheEntry getEntry(String key);
}
