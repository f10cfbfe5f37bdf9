/*
 * Caches hotword keyword strings by id in memory. A missing id is loaded once from the settings
 * store. A miss is stored as an empty string, and getKeyword returns null for it. evictKeyword
 * drops an entry so the next lookup reads the store again.
 */
package app.search.history;

import app.di.AppAccessors;
import app.settings.db.SettingsData;
import app.settings.db.SettingsStore;

import java.util.HashMap;

public class KeywordCache implements KeywordLookup {
    public static KeywordCache instance;
    public final HashMap<Integer, String> keywords = new HashMap<>();
    public final SettingsStore hotwordSource = AppAccessors.getRepositoryAccess().getHotwordSource();

    public static KeywordLookup getInstance() {
        if (instance == null) {
            synchronized (KeywordCache.class) {
                if (instance == null) {
                    // The second null check stops two threads that both saw null from each
                    // creating an instance.
                    instance = new KeywordCache();
                }
            }
        }
        return instance;
    }

    @Override
    public String getKeyword(int id) {
        String keyword = this.keywords.get(id);
        // Example: id 5 is absent and its setting has type 2. An empty string is stored and null
        // returned. A second call finds the empty string, skips the store and returns null. A
        // type-1 setting with null content stores null, so that id is looked up every time.
        if (keyword == null) {
            final SettingsData setting = this.hotwordSource.getSetting(id);
            if (setting != null && setting.getType() == 1) {
                keyword = setting.getContent();
                this.keywords.put(id, keyword);
            } else {
                // Cache an empty value so missing keywords are not looked up again
                this.keywords.put(id, "");
            }
        }
        return (keyword != null && !keyword.isEmpty()) ? keyword : null;
    }

    @Override
    public boolean evictKeyword(final int id) {
        // Always returns true, whether or not the id was cached.
        this.keywords.remove(id);
        return true;
    }
}
