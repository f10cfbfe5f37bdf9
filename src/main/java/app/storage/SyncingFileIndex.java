/*
 * Tracks one remote file's sync state: when it was last modified remotely and when it was last
 * synced, both in milliseconds. It also has a one-line JSON form used by the index file.
 */
package app.storage;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncingFileIndex {
    public final String fileName;
    public long remoteModified;
    public long lastSynced;

    public SyncingFileIndex(String fileName) {
        this.fileName = fileName;
    }

    public SyncingFileIndex(String fileName, long remoteModified, long lastSynced) {
        this.fileName = fileName;
        this.remoteModified = remoteModified;
        this.lastSynced = lastSynced;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLastSynced() {
        return lastSynced;
    }

    /**
     * Never records less than the known remote time; with remoteModified 5000 and time 3000,
     * lastSynced becomes 5000.
     */
    public void markSynced(long time) {
        lastSynced = Math.max(remoteModified, time);
    }

    public void setRemoteModified(long remoteModified) {
        this.remoteModified = remoteModified;
    }

    /**
     * Missing keys read as an empty name and zero times.
     */
    public static SyncingFileIndex fromJson(JSONObject json) {
        String name = json.optString("name");
        long rm = json.optLong("modified", 0);
        long ls = json.optLong("synced", 0);
        return new SyncingFileIndex(name, rm, ls);
    }

    /**
     * Any entry with either time still 0 gives null, which saveIndex skips, so never-synced
     * entries are not persisted.
     */
    public JSONObject toJson() {
        if (remoteModified == 0 || lastSynced == 0) {
            return null; // no sync yet
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", fileName);
            obj.put("modified", remoteModified);
            obj.put("synced", lastSynced);
        } catch (JSONException e) {
            Timber.w(e);
        }
        return obj;
    }
    @Override
    public String toString() {
        return "SyncingFileIndex{" +
                "fileName='" + fileName + '\'' +
                ", remoteModified=" + remoteModified +
                ", lastSynced=" + lastSynced +
                '}';
    }
}
