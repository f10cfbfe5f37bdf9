/*
 * Holds a mode and a CacheEntry. isEmpty is true when there is no entry or when the entry itself
 * reports empty.
 */
package app.cache;

/**
 * A temporary rule over a domain's stored settings: mode 0 replaces them with the value, mode 1
 * merges the value's overrides into them.
 */
public class CacheRule {
    public final int mode;
    public final CacheEntry value;

    public CacheRule(int mode, CacheEntry value) {
        this.mode = mode;
        this.value = value;
    }

    public int getMode() {
        return mode;
    }

    public CacheEntry getValue() {
        return value;
    }

    public boolean isEmpty() {
        return value == null || value.isEmpty();
    }
}
