package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores settings in Android SharedPreferences, in a private file named settings. Every keyed
 * method returns the default or false, or does nothing, for a null or empty key before it reaches
 * the preferences. Each write opens its own editor and finishes with apply. apply updates the
 * in-memory values at once and saves them to disk in the background.
 */
public class SharedPrefsStore implements PrefStore {

    public final SharedPreferences prefs;

    public SharedPrefsStore(Context context) {
        // Uses the application context, so the store does not keep a reference to a short-lived
        // context that was passed in.
        prefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (key == null || key.isEmpty()) return defaultValue;
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defValue) {
        if (key == null || key.isEmpty()) return defValue;
        return prefs.getString(key, defValue);
    }

    @Override
    public void putString2(String key, String value) {
        if (key == null || key.isEmpty()) return;
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (key == null || key.isEmpty()) return defaultValue;
        return prefs.getLong(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (key == null || key.isEmpty()) return defaultValue;
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public void putLong2(String key, long value) {
        if (key == null || key.isEmpty()) return;
        prefs.edit().putLong(key, value).apply();
    }

    @Override
    public boolean contains(String key) {
        if (key == null || key.isEmpty()) return false;
        return prefs.contains(key);
    }

    @Override
    public void putBoolean2(String key, boolean value) {
        if (key == null || key.isEmpty()) return;
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putInt2(String key, int value) {
        if (key == null || key.isEmpty()) return;
        prefs.edit().putInt(key, value).apply();
    }
}
