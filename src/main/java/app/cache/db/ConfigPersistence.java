/*
 * Domain-keyed CacheEntry storage that ConfigCache writes through and reloads from; ConfigDbStore
 * implements it.
 */
package app.cache.db;

import app.cache.CacheEntry;

import java.util.Map;

public interface ConfigPersistence {
    void saveAll(Map<String, CacheEntry> map);

    void remove(String domain);

    void put(String domain, CacheEntry entry);

    Map<String, CacheEntry> loadAll();
}
