/*
 * Holds one sync setup (an id, a storage type, a flag word and the storage settings) and converts
 * it to and from JSON. Bit 0 of flags is the enabled switch, and bits 0x10, 0x20 and 0x40 form the
 * mode that picks which content is synced. Other bits pass through unchanged. Only type 1 is read
 * back from JSON, with its settings built as a WebDavConfig.
 */
package app.storage;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable
 * Synchronization configuration providing the remote storage
 */
public class SyncingConfig {
    public final String id;
    public final int type;
    // bit flags of synced content, enabled
    public int flags;
    public StorageConfig storageConfig;

    /**
     * Copies id, type and flags; the storage config reference is shared with the source, not
     * duplicated.
     */
    public SyncingConfig(SyncingConfig c) {
        this(c.getId(), c.getType(), c.getFlags(), c.getStorageConfig());
    }

    public SyncingConfig(String id, int type, int flags, StorageConfig storageConfig) {
        this.id = id;
        this.type = type;
        this.flags = flags;
        this.storageConfig = storageConfig;
    }

    /**
     * Returns null unless the object has a non-empty id, type 1 and a non-empty config object. A
     * missing flags key reads as 0.
     */
    public static SyncingConfig fromJson(JSONObject root, String seed, String salt) {
        if (root == null || root.length() == 0) return null;
        String id = root.optString("id");
        int type = root.optInt("type");
        if (id.isEmpty() || type != 1) return null;
        JSONObject json = root.optJSONObject("config");
        if (json == null || json.length() == 0) return null;
        StorageConfig storageConfig = WebDavConfig.fromJson(json, seed, salt);
        int flags = root.optInt("flags");
        return new SyncingConfig(id, type, flags, storageConfig);
    }

    /**
     * Masks 0x70, so flags 0x31 give mode 0x30 (bits 0x10 and 0x20).
     */
    public int getMode() {
        return flags & 0b01110000;
    }

    public int getFlags() {
        return flags;
    }

    public String getId() {
        return id;
    }

    public StorageConfig getStorageConfig() {
        return storageConfig;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return (flags & 1) == 1;
    }

    public void setEnabled(boolean enabled) {
        flags = enabled ? (flags | 1) : (flags & ~1);
    }

    /**
     * Replaces only the mode bits and drops any bits of mode outside 0x70; flags 0x11 with
     * setMode(0x60) become 0x61.
     */
    public void setMode(int mode) {
        flags = (mode & 0b01110000) | (flags & ~0b01110000);
    }

    /**
     * A JSONException is only logged, so a partly filled object can be returned. The config key is
     * written only for type 1 with a WebDavConfig.
     */
    public JSONObject toJson(String seed, String salt) {
        JSONObject root = new JSONObject();
        try {
            root.put("id", id);
            root.put("flags", flags);
            root.put("type", type);
            if (type == 1 && storageConfig instanceof WebDavConfig) {
                JSONObject configJson = ((WebDavConfig) this.storageConfig).toJson(seed, salt);
                root.put("config", configJson);
            }
        } catch (JSONException e) {
            Timber.d(e);
        }
        return root;
    }

    @Override
    public String toString() {
        return "SyncingConfig{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", flags=" + flags +
                ", storageConfig=" + storageConfig +
                '}';
    }
}
