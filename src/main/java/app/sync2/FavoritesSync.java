/*
 * Pushes local favorites to remote storage and pulls them back when the remote copy is newer than
 * the last push. sync() decides the direction, and pull() and push() do the work through a
 * FavoritesBackup that uses files handed out by a SyncFileResolver, with reading set to true for
 * pull and false for push. Each step reports failure as a SyncResult (101 for pull, 201 for
 * upload) and success as null.
 */
package app.sync2;

import app.storage.RemoteStorage;
import app.backup2.BackupLocation;
import app.backup2.FavoritesBackup;
import app.search.history.HistoryDao;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import timber.log.Timber;

/** Sync favorites using the remote file "Via/favorites.txt". */
public class FavoritesSync implements SyncTask {
    public final int kind;
    public final RemoteStorage storage;
    public final String path;
    public final FavoritesBackup exporter;

    public FavoritesSync(int kind, HistoryDao history, RemoteStorage storage) {
        this.kind = kind;
        this.storage = storage;
        path = "Via/favorites.txt";
        exporter = new FavoritesBackup(history);
    }

    @Override public long getLastPushedTime() {
        return storage.getLastSynced(path);
    }

    @Override public SyncResult sync() {
        SyncResult error;
        // Both times come from the same storage, so they are compared in its units. An unreadable
        // remote time arrives as 0 and never triggers a pull.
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
                // The delete runs before push() only when the remote time is unknown. A failed
                // delete is only logged, and the upload still goes ahead.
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

    // Restore local favorites from the remote version
    public SyncResult pull() {
        Timber.d("pull...");
        try {
            // The stream is closed on both the success and the failure path. A throw from close on
            // the failure path is swallowed, so the restore error is the one reported.
            InputStream entryInput = storage.openStream(path);
            try {
                exporter.restore(new SyncFileResolver(storage, true));
                Timber.d("restore favorites");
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

        // backup() has to run first. resolveFile then looks up the temporary file for
        // favorites.txt, and only an existing regular file is uploaded.
        exporter.backup(fileResolver);
        final File file = fileResolver.resolveFile("favorites.txt");

        if (file != null && file.isFile()) {
            try {
                storage.put(path, file, "text/html");
            } catch (IOException e) {
                Timber.w(e);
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
