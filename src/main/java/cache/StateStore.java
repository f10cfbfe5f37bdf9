/*
 * Keeps a process-wide map from string keys to Bundles, with optional expiry and read-once
 * entries. The builder collects values into a fresh Bundle, and commit writes it into the lazily
 * created singleton, or removes the key when nothing was added. get enforces the expiry, stored as
 * epoch seconds under "expired_time", and drops entries flagged "throwaway" after returning them.
 */
package cache;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class StateStore {

    /**
     * Bundles are stored by reference, so get hands back the same object that was put.
     */
    public final Map<String, Bundle> entries = new HashMap<>();

    public static StateStore instance;

    /**
     * 获取指定的 Bundle 对象
     * 已过期的对象会被移除并返回 null，标记为使用后删除的对象在返回前被移除
     * @return  指定的 Bundle 对象
     */
    public Bundle get(String key) {
        Bundle entry = entries.get(key);
        if (entry == null) {
            return null;
        }

        // The flag is read first, but expiry wins: an expired throwaway entry is removed and
        // yields null.
        boolean isRemoveAfterGet = entry.getBoolean("throwaway", false);
        if (entry.containsKey("expired_time")) {
            long expiredTime = entry.getLong("expired_time");
            // Compares whole seconds. With expiresIn(60) at 1000 s the stored value is 1060; a get
            // at 1060 still returns the entry, and at 1061 it removes the entry and returns null.
            if (expiredTime < System.currentTimeMillis() / 1000) {
                remove(key);
                return null;
            }
        }

        if (isRemoveAfterGet) {
            remove(key);
        }

        return entry;
    }

    /**
     * 附加 Bundle 对象
     * @param key   唯一标识
     * @param entry 需要存储的 Bundle 键值
     */
    public void put(String key, Bundle entry) {
        entries.put(key, entry);
    }

    /**
     * 清理缓存对象中的某个键-值对
     * @param key   唯一标识
     */
    public void remove(String key) {
        entries.remove(key);
    }

    /**
     * 创建或返回 StateStore 对象
     * @return  StateStore 类或子类型对象
     */
    public static StateStore getInstance() {
        if (instance == null) {
            instance = new StateStore();
        }
        return instance;
    }

    public static StateStoreBuilder builder() {
        return new StateStoreBuilder();
    }

    public static class StateStoreBuilder {
        public String key;
        public final Bundle data;

        public StateStoreBuilder() {
            this.data = new Bundle();
        }

        public void commit() {
            // A builder with no values deletes the key, so commit without any put clears an
            // existing entry.
            if (data.isEmpty()) {
                // If setKey was never called the key is null, which HashMap accepts as an ordinary
                // key.
                StateStore.getInstance().remove(key);
            } else {
                StateStore.getInstance().put(key, data);
            }
        }

        public StateStoreBuilder expiresIn(int seconds) {
            // The expiry shares the Bundle with user values, so a user key named "expired_time"
            // overwrites it or is read as one.
            this.putLong("expired_time", System.currentTimeMillis() / 1000 + seconds);
            return this;
        }

        public StateStoreBuilder putInt(String key, int value) {
            data.putInt(key, value);
            return this;
        }

        public StateStoreBuilder putLong(String key, long value) {
            data.putLong(key, value);
            return this;
        }

        public StateStoreBuilder putString(String key, String value) {
            data.putString(key, value);
            return this;
        }

        public StateStoreBuilder setKey(String key) {
            this.key = key;
            return this;
        }
    }

}
