/*
 * Typed preference access by string key: each getter takes a fallback value, each put method
 * writes one value, and contains tells whether a key is stored, which HomeSkinUpgrade checks
 * before migrating.
 */
package app.settings2;

public interface PrefStore {

  boolean getBoolean(String key, boolean defValue);

  void putBoolean2(String key, boolean value);

  int getInt(String key, int defValue);

  void putInt2(final String key, int value);

  long getLong(String key, long defValue);

  void putLong2(String key, long value);

  String getString(String key, String defValue);

  void putString2(String key, String value);

  boolean contains(String key);
}
