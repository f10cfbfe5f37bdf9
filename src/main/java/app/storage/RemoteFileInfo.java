/*
 * An immutable record of one remote file: its path and two timestamps, with getters for the path
 * and the modified time.
 */
package app.storage;

/**
 * A file in remote storage: its path, modification and creation times in milliseconds.
 */
public class RemoteFileInfo {
    public final String path;
    public final long created;
    public final long modified;

    /**
     * The argument order is modified then created, the reverse of the field order, so swapping two
     * arguments mixes up the times without any error.
     */
    public RemoteFileInfo(String path, long modified, long created) {
        this.path = path;
        this.created = created;
        this.modified = modified;
    }

    public String getPath() {
        return path;
    }

    public long getModified() {
        return modified;
    }
}
