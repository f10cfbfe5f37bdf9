/*
 * Saves chosen app data as a zip archive and restores it. Each backup or restore gets its own
 * UUID-named directory under the cache subdirectory resolved at construction. BackupHandler
 * objects write their files into that directory through a DirectoryLocation, and writeBackup then
 * adds every returned BackupFile to a ZipWriter. restoreBackup works the other way: ZipReader
 * unpacks the stream into a fresh directory, and the bookmark, favorites and settings handlers
 * then read from it in that order. Exceptions that are expected are logged and reported as false;
 * Errors and other Throwables are rethrown after the stream is closed.
 */
package app.backup2;

import android.content.Context;

import app.cache.memory.ConfigStore;
import app.filter.FilterEngine;
import app.log.Logger2;
import app.script.ScriptManager2;
import app.search.history.HistoryDao;
import app.settings2.SettingsStore2;
import app.ui.util.IoUtils;
import app.util.FileUtils;
import app.util.ZipReader;
import app.util.ZipWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BackupManager {
    /**
     * These collaborators are passed unchanged to the handlers; dataSource goes to every handler,
     * and the others go to the settings and legacy handlers.
     */
    public final SettingsStore2 options;
    public final HistoryDao dataSource;
    public final FilterEngine prefs;
    public final ScriptManager2 storage;
    public final ConfigStore repository;
    public final Context context;
    /**
     * This is resolved once here, and createTempDir rejects a null or empty value on every call,
     * so the constructor itself never fails because of it.
     */
    public final String tempDirectory;

    public BackupManager(Context context, SettingsStore2 options, HistoryDao dataSource, FilterEngine prefs, ScriptManager2 storage, ConfigStore repository) {
        this.context = context;
        this.tempDirectory = FileUtils.getExternalCacheSubdir(context, "backup");
        this.options = options;
        this.dataSource = dataSource;
        this.prefs = prefs;
        this.storage = storage;
        this.repository = repository;
    }

    /**
     * Returns writeBackup's result for a stream opened on file. If the file cannot be opened, or
     * if writing throws an Exception, the error is logged and false is returned. Once the stream
     * is opened, it is closed on every path.
     */
    public boolean writeToFile(File file, int itemsToBackup) {
        boolean result = false;

        FileOutputStream toClose = null;
        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                result = writeBackup(stream, itemsToBackup);
                IoUtils.closeQuietly(stream);
            } catch (Exception e) {
                toClose = stream;
                Logger2.error(e);
                IoUtils.closeQuietly(toClose);
                return result;
            } catch (Throwable t) {
                toClose = stream;
                IoUtils.closeQuietly(toClose);
                throw t;
            }
        } catch (Exception ex) {
            Logger2.error(ex);
            IoUtils.closeQuietly(toClose);
            return result;
        }
        return result;
    }

    /**
     * Writes the selected items as a zip archive. {@code itemsToBackup} is a bit mask:
     * 1 = settings, 2 = bookmarks, 4 = favorites; all three together also add the legacy backup.
     */
    public boolean writeBackup(OutputStream outputStream, int itemsToBackup) {

        boolean result = false;
        // Zero selects nothing, so the method returns false before any directory or zip writer is
        // created.
        if (itemsToBackup == 0) {
            return false;
        }
        ZipWriter toClose = null;
        try {
            // A random name gives each call its own directory, so files from earlier runs are not
            // mixed in.
            File tempDir = createTempDir(UUID.randomUUID().toString());
            List<BackupHandler> handlers = new ArrayList<>();
            ZipWriter writer = new ZipWriter(outputStream);
            try {
                writer.begin();

                // Handlers run in the order they are added, so the archive entries go bookmarks,
                // favorites, settings, then legacy.
                if ((itemsToBackup & 2) == 2) {
                    handlers.add(new BookmarksBackup(this.dataSource));
                }
                if ((itemsToBackup & 4) == 4) {
                    handlers.add(new FavoritesBackup(this.dataSource));
                }
                if ((itemsToBackup & 1) == 1) {
                    handlers.add(new SettingsExporter(this.context, this.options, this.dataSource, this.prefs, this.storage, this.repository));
                }


                // Only the exact value 7 adds the legacy handler. For example, 3 gives bookmarks
                // and settings only, and -1 sets every bit, so it selects the three handlers but
                // not the legacy one.
                if (itemsToBackup == 7) {
                    handlers.add(new LegacyBackup(this.options, this.dataSource, this.repository, this.prefs, this.storage, false));
                }

                // This is reached when the mask has none of bits 1, 2 or 4 set, for example 8, and
                // it counts as success.
                if (handlers.isEmpty()) {
                    IoUtils.closeQuietly(writer);
                    return true;
                }

                List<BackupFile> files = new ArrayList<>();
                DirectoryLocation directoryLocation = new DirectoryLocation(tempDir);
                for (BackupHandler backup : handlers) {
                    files.addAll(backup.backup(directoryLocation));
                }
                // Handlers that produced no files also count as success, and no entries are added.
                if (files.isEmpty()) {
                    IoUtils.closeQuietly(writer);
                    return true;
                }
                for (BackupFile backupFile : files) {
                    writer.addEntry(backupFile.getFile(), backupFile.getName());
                }
                IoUtils.closeQuietly(writer);
                result = true;
            } catch (Exception e) {
                toClose = writer;
                Logger2.error(e);
                IoUtils.closeQuietly(toClose);
                return result;
            } catch (Throwable t) {
                toClose = writer;
                IoUtils.closeQuietly(toClose);
                throw t;
            }
        } catch (Exception ex) {
            Logger2.error(ex);
            IoUtils.closeQuietly(toClose);
            return result;
        }
        return result;
    }

    /**
     * Returns tempDirectory/key. A regular file already at that path is deleted first, and an
     * existing directory is reused. A null or empty tempDirectory raises NullPointerException;
     * writeBackup catches that as an Exception, but restoreBackup catches only IOException and
     * lets it propagate.
     */
    public final File createTempDir(String key) throws IOException {
        if (this.tempDirectory == null || this.tempDirectory.isEmpty()) {
            throw new NullPointerException("tempDirectory == null || tempDirectory.isEmpty()");
        }
        File file = new File(this.tempDirectory, key);
        if (file.isFile() && !file.delete()) {
            throw new IOException("Cannot delete file " + file.getAbsolutePath());
        } else if (file.exists() || file.mkdirs()) {
            return file;
        } else {
            throw new IOException("Cannot make directories for " + file.getAbsolutePath());
        }
    }

    /**
     * Unpacks the archive and hands the directory to each handler, returning true once all of them
     * have run. Unlike writeBackup, there is no item mask and no legacy handler: the three
     * handlers are always tried. An IOException from setup, extraction or any handler gives false;
     * other exceptions propagate after the reader is closed.
     */
    public boolean restoreBackup(InputStream inputStream) {
        ZipReader toClose = null;
        try {
            File tempDir = createTempDir(UUID.randomUUID().toString());
            ZipReader reader = new ZipReader(inputStream);
            try {
                reader.extractTo(tempDir);
                Logger2.info("unzip done: %s", tempDir);
                List<BackupHandler> handlers = new ArrayList<>();
                handlers.add(new BookmarksBackup(this.dataSource));
                handlers.add(new FavoritesBackup(this.dataSource));
                handlers.add(new SettingsExporter(this.context, this.options, this.dataSource, this.prefs, this.storage, this.repository));
                DirectoryLocation directoryLocation = new DirectoryLocation(tempDir);
                for (BackupHandler restore : handlers) {
                    restore.restore(directoryLocation);
                }
                IoUtils.closeQuietly(reader);
                return true;
            } catch (IOException e) {
                toClose = reader;
                try {
                    Logger2.error(e);
                    IoUtils.closeQuietly(toClose);
                    return false;
                } catch (Throwable t) {
                    IoUtils.closeQuietly(reader);
                    throw t;
                }
            } catch (Throwable t) {
                toClose = reader;
                IoUtils.closeQuietly(reader);
                throw t;
            }
        } catch (IOException ex) {
            Logger2.error(ex);
            IoUtils.closeQuietly(toClose);
            return false;
        }
    }
}
