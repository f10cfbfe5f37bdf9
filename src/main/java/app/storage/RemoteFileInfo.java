package app.storage;

/**
 * A file in remote storage: its path, creation and modification times in milliseconds.
 */
public class RemoteFileInfo {
    public final String path;
    public final long created;
    public final long modified;

    public RemoteFileInfo(String path, long created, long modified) {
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
