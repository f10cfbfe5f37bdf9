/*
 * Serves values from a map it keeps by reference, so later changes to that map show up in reads.
 */
package data.local.prefs.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration from the values it is given; a key it lacks reads as the default.
 */
public class DefaultConfigStore implements ConfigStore {
    public final Map<String, ?> values;

    public DefaultConfigStore() {
        this(new HashMap<String, Object>());
    }

    public DefaultConfigStore(Map<String, ?> values) {
        this.values = values;
    }

    @Override
    public String getString(String key, String def) {
        Object value = values.get(key);
        return value == null ? def : value.toString();
    }

    @Override
    public int getInt(String key, int def) {
        try {
            // A missing key round-trips the default through its string form; a stored 5 reads as
            // 5, and a stored "12a" falls back to def.
            return Integer.parseInt(getString(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
