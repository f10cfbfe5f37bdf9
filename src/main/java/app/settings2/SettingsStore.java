package app.settings2;

/**
 * Key-value storage abstraction for app preferences.
 *
 * @see MemorySettingsStore for in-memory storage
 */
public interface SettingsStore {
    
    /**
     * Get an integer value for the given key.
     *
     * @param key The preference key. If null or empty, returns defaultValue.
     * @param defaultValue The value to return if key doesn't exist or is invalid.
     * @return The stored integer value, or defaultValue if not found.
     */
    int getInt(String key, int defaultValue);

    /**
     * Get a string value for the given key.
     *
     * @param key The preference key. If null or empty, returns defValue.
     * @param defValue The value to return if key doesn't exist or is invalid.
     * @return The stored string value, or defValue if not found.
     */
    String getString(String key, String defValue);

    /**
     * Store a string value for the given key.
     *
     * @param key The preference key. If null or empty, operation is ignored.
     * @param value The string value to store (may be null).
     */
    void putString(String key, String value);

    /**
     * Get a long value for the given key.
     *
     * @param key The preference key. If null or empty, returns defaultValue.
     * @param defaultValue The value to return if key doesn't exist or is invalid.
     * @return The stored long value, or defaultValue if not found.
     */
    long getLong(String key, long defaultValue);

    /**
     * Get a boolean value for the given key.
     *
     * @param key The preference key. If null or empty, returns defaultValue.
     * @param defaultValue The value to return if key doesn't exist or is invalid.
     * @return The stored boolean value, or defaultValue if not found.
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Store a long value for the given key.
     *
     * @param key The preference key. If null or empty, operation is ignored.
     * @param value The long value to store.
     */
    void putLong(String key, long value);

    /**
     * Check if the given key exists in the store.
     *
     * @param key The preference key. If null or empty, returns false.
     * @return true if the key exists, false otherwise.
     */
    boolean contains(String key);

    /**
     * Store a boolean value for the given key.
     *
     * @param key The preference key. If null or empty, operation is ignored.
     * @param value The boolean value to store.
     */
    void putBoolean(String key, boolean value);

    /**
     * Store an integer value for the given key.
     *
     * @param key The preference key. If null or empty, operation is ignored.
     * @param value The integer value to store.
     */
    void putInt(String key, int value);
 
    /**
     * Clear all stored preferences.
     */
    void clear();
}
