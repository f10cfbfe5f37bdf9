/*
 * Serves as the backup location for the sync tasks, mapping a backup file name to a temporary file
 * of the RemoteStorage under the Via/ folder, and passing the reading flag on unchanged.
 */
package app.sync2;

import app.storage.RemoteStorage;
import app.backup2.BackupLocation;
import java.io.File;
import java.io.IOException;
import timber.log.Timber;

public class SyncFileResolver implements BackupLocation {
    public final RemoteStorage storage;
    public final boolean reading;

    public SyncFileResolver(RemoteStorage storage, boolean reading) {
        this.storage = storage;
        this.reading = reading;
    }

    @Override public File resolveFile(String name) {
        // Any other name gets null. Example: "settings.txt" becomes "Via/settings.txt". An
        // IOException also yields null.
        if (name.startsWith("bookmarks.html")
                || name.startsWith("settings.txt")
                || name.startsWith("favorites.txt")) {
            final String extension = "Via/" + name;
            try {
                return storage.getTempFile(extension, reading);
            } catch (IOException e) {
                Timber.w(e);
            }
        }
        return null;
    }

    @Override public boolean isReadOnly() {
        return true;
    }
}
