/*
 * Reads a string or an int by key, falling back to a given default.
 */
package data.local.prefs.config;

/**
 * Remote configuration values by key.
 */
public interface ConfigStore {
    String getString(String key, String def);

    int getInt(String key, int def);
}
