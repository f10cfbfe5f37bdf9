/*
 * Keeps local bookmarks and the remote file Via/bookmarks.html in step through a RemoteStorage.
 * sync() compares the remote modified time with the time the storage recorded for the last push,
 * calls pull() when the remote copy is newer, and then calls push(). Both directions go through a
 * BookmarksBackup and a SyncFileResolver, with reading set to true for pull and false for push.
 * Failures come back as a SyncResult, and null means success.
 */
package app.sync2;

import app.storage.RemoteStorage;
import app.backup2.BackupLocation;
import app.backup2.BookmarksBackup;
import app.search.history.HistoryDao;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import timber.log.Timber;

public class BookmarksSync implements SyncTask {
    public final int kind;
    public final RemoteStorage storage;
    public final String path;
    public final BookmarksBackup exporter;

    public BookmarksSync(int kind, HistoryDao history, RemoteStorage storage) {
        this.kind = kind;
        this.storage = storage;
        path = "Via/bookmarks.html";
        exporter = new BookmarksBackup(history);
    }

    @Override public long getLastPushedTime() {
        return storage.getLastSynced(path);
    }

    @Override
    public SyncResult sync() {
        SyncResult error;
        // A value of 0 here means the remote time could not be read (see getRemoteModifiedTime).
        // Example: a last push at 1000 with the remote at 2000 pulls and then pushes, while the
        // remote at 500 only pushes.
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
        // A failed pull returns its 101 result at once, so push() is skipped and the remote copy
        // is left as it is.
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

    // Restore local bookmarks from the remote version
    public SyncResult pull() {
        Timber.d("pull...");
        // Any Exception from opening the stream or restoring is logged and turned into a 101
        // result, while an Error is rethrown to the caller.
        try {
            InputStream entryInput = storage.openStream(path);
            try {
                exporter.restore(new SyncFileResolver(storage, true));
                Timber.d("restore bookmarks");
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
        final File file = fileResolver.resolveFile("bookmarks.html");

        // When the backup left no regular file, push reports success without uploading anything.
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
