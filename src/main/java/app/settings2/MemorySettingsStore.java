/*
 * Keeps settings in an in-process LRU cache of at most 32 entries, so the oldest keys can be
 * evicted and then read back as defaults. Each getter returns the stored object only when its
 * runtime type matches the requested type, and otherwise returns the default. Every method that
 * takes a key ignores a null or empty key.
 */
package app.settings2;

import androidx.collection.LruCache;

/**
 * In-memory implementation of {@link SettingsStore}.
 * <p>
 * A null string value is stored as {@link NullValue#nullValue}.
 *
 * @see NullValue
 */
public class MemorySettingsStore implements SettingsStore {
	/**
	 * LruCache counts each entry as size 1 by default, so 32 is an entry count, and a put beyond
	 * it evicts the least recently used key.
	 */
	public final LruCache<String,Object> values = new LruCache<>(32);

	public MemorySettingsStore(){
	}

	@Override
	public int getInt(String key, int defaultValue) {
		if (key == null || key.isEmpty()) return defaultValue; 
		Object value = values.get(key);
		// A value stored through putLong is boxed as a Long, so getInt on that key returns the
		// default rather than converting it.
		if (value instanceof Integer) {
			return (Integer) value;
		}
		return defaultValue;
	}

	@Override
	public String getString(String key, String defValue) {
		if (key == null || key.isEmpty()) return defValue; 
		Object value = values.get(key);
		if (value instanceof String) {
			return (String) value;
		} else if (value instanceof NullValue) {
			return null;
		}
		return defValue;
	} 

	@Override
	public void putString(String key, String value) {
		if (key == null || key.isEmpty()) return; 
		if (value == null) { 
			values.put(key, NullValue.nullValue); 
		} else { 
			values.put(key, value); 
		}
	}
 
	@Override
	public long getLong(String key, long defaultValue) {
		if (key == null || key.isEmpty()) return defaultValue;
		Object value = values.get(key);
		if (value instanceof Long) {
			return (Long) value;
		}
		return defaultValue;
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		if (key == null || key.isEmpty()) return defaultValue; 
		Object value = values.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return defaultValue;
	}

	@Override
	public void putLong(String key, long value) {
		if (key == null || key.isEmpty()) return; 
		values.put(key, value);
	} 
 
	@Override
	public boolean contains(String key) {
		if (key == null || key.isEmpty()) return false; 
		// A stored null string is kept as the non-null marker, so contains reports true for it.
		return values.get(key) != null;
	} 

	@Override
	public void putBoolean(String key, boolean value) { 
		if (key == null || key.isEmpty()) return; 
		values.put(key, value);
	}

	@Override
	public void putInt(String key, int value) {
		if (key == null || key.isEmpty()) return; 
		values.put(key, value);
	}

	@Override
	public void clear() {
		values.evictAll();
	}
}
