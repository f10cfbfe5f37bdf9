/*
 * Synchronises app settings with the remote file Via/settings.txt, using a SettingsExporter
 * supplied by the caller rather than one built from a HistoryDao. sync() calls pull() when the
 * remote copy changed after the last recorded push and then calls push(). Both hand the exporter a
 * SyncFileResolver over the same storage. A null SyncResult means success.
 */
package app.sync2;

import app.storage.RemoteStorage;
import app.backup2.BackupLocation;
import app.backup2.SettingsExporter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import timber.log.Timber;

public class SettingsSync implements SyncTask {
    public final int kind;
    public final RemoteStorage storage;
    public final String path;
    public final SettingsExporter exporter;

    public SettingsSync(int kind, RemoteStorage storage, SettingsExporter exporter) {
        this.kind = kind;
        this.storage = storage;
        path = "Via/settings.txt";
        this.exporter = exporter;
    }

    @Override public long getLastPushedTime() {
        return storage.getLastSynced(path);
    }

    @Override public SyncResult sync() {
        SyncResult error;
        // getRemoteModifiedTime swallows IOException and returns 0, which the checks below treat
        // as unknown: there is no pull, and the remote file is deleted before pushing.
        long remoteModified = getRemoteModifiedTime();
        long localModified = getLastPushedTime();
        Timber.d("remote modified time: %d", remoteModified);
        Timber.d("last pushed time: %d", localModified);

        // Remote copy changed after the last push, pull it first
        if (localModified < remoteModified && remoteModified != 0) {
            error = pull();
        } else {
            error = null;
        }
        if (error == null) {
            // Remote modified time is unknown
            if (remoteModified == 0) {
                try {
                    storage.delete(path, true);
                } catch (IOException e) {
                    Timber.w(e);
                }
            }

            // Save local changes to remote storage
            error = push();
        }
        return error;
    }

    // Restore local settings from the remote version
    public SyncResult pull() {
        Timber.d("pull...");
        try {
            // Whether restore() succeeds or throws, the opened stream is closed before leaving,
            // and a checked failure then becomes result code 101.
            InputStream entryInput = storage.openStream(path);
            try {
                exporter.restore(new SyncFileResolver(storage, true));
                Timber.d("restore settings");
            } catch (Throwable th) {
                if (entryInput != null) {
                    try {
                        entryInput.close();
                    } catch (Throwable suppressed) {
                    }
                }
                throw th;
            }
            if (entryInput != null) {
                entryInput.close();
            }
            return null;
        } catch (Exception e) {
            Timber.w(e);
            return new SyncResult(101, null, e);
        }
    }

    public SyncResult push() {
        Timber.d("push...");
        final BackupLocation fileResolver = new SyncFileResolver(storage, false);

        exporter.backup(fileResolver);
        // Settings are uploaded as text/plain only if a regular file exists at the resolved path.
        // A null or missing file returns success with nothing sent.
        final File file = fileResolver.resolveFile("settings.txt");

        if (file != null && file.isFile()) {
            try {
                Timber.d("upload settings.txt");
                storage.put(path, file, "text/plain");
            } catch (IOException e) {
                Timber.w(e);
                // Code 201 marks an upload failure, which SyncResult.describe() prefixes with
                // "Cannot push".
                return new SyncResult(201, null, e);
            }
        }
        return null;
    }

    public final long getRemoteModifiedTime() {
        try {
            return storage.fetchRemoteModified(path);
        } catch (IOException e) {
            Timber.w("Cannot get remote modified time for: %s", path);
        }
        return 0;
    }
}
