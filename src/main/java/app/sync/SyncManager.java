/*
 * Owns the single active sync configuration, its WebDAV storage and the sync tasks built from it,
 * and keeps the configuration in a one-line JSON cache file. Construction loads that file and
 * builds storage and tasks; setConfig replaces all three and rewrites or deletes the file.
 * getFiles runs every task in order, throttled to once per three minutes unless forced. Mode bit
 * 0x10 selects bookmarks, 0x40 favorites and 0x20 settings.
 */
package app.sync;

import android.content.Context;

import app.backup2.SettingsExporter;
import app.util.CacheUtil;
import app.di.AppAccessors;
import app.storage.RemoteStorage;
import app.storage.SyncingConfig;
import app.storage.WebDavConfig;
import app.storage.WebDavStorage;
import app.sync2.BookmarksSync;
import app.sync2.FavoritesSync;
import app.sync2.SettingsSync;
import app.sync2.SyncResult;
import app.sync2.SyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager implements SyncController {
    public final String cacheFilePath;
    public final String tempDirectory;
    public final String secretSeed;
    public final String secretSalt;
    public final Context context;

    public SyncingConfig config;
    public List<SyncTask> tasks;
    public RemoteStorage storage;
    /**
     * Time of the last run in which no task returned a result; getFiles throttles on it.
     */
    public long lastFileListTime;

    public SyncManager(Context context, String seed, String salt, String cachePath, String tempDir) {
        this.context = context;
        this.secretSeed = seed;
        this.secretSalt = salt;
        this.cacheFilePath = cachePath;
        this.tempDirectory = tempDir;

        loadConfig();
    }

    @Override
    public long getLastModified() {
        // Newest push time over all tasks, or 0 when there are none.
        if (tasks == null || tasks.isEmpty()) return 0;
        long lastModified = 0;
        for (SyncTask task : tasks) {
            lastModified = Math.max(task.getLastPushedTime(), lastModified);
        }
        return lastModified;
    }

    @Override
    public SyncingConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(SyncingConfig config) {
        // Local copies are cleared only when switching to a different id or to no config. Keeping
        // the same id keeps both the copies and the throttle.
        if (storage != null && this.config != null) {
            if (config == null || !this.config.getId().equals(config.getId())) {
                storage.clearLocalCopies();
                lastFileListTime = 0L;
            }
        }
        // setupTasks runs before saving, so the in-memory state changes even if writing the file
        // fails.
        setupTasks(config);
        saveConfig(config);
    }

    @Override
    public List<SyncResult> getFiles(boolean force) {
        // 180_000 ms is three minutes, so a call 100 s after the last completed run returns an
        // empty list without syncing. The initial 0 lets the first call through.
        if (!force && System.currentTimeMillis() - lastFileListTime < 180_000) {
            return Collections.emptyList();
        }
        if (tasks == null || tasks.isEmpty()) return Collections.emptyList();
        List<SyncResult> results = new ArrayList<>();
        for (SyncTask task : tasks) {
            SyncResult r = task.sync();
            if (r != null) results.add(r);
        }
        // The index is saved and the throttle reset only when no task returned a result; otherwise
        // the next call runs again without waiting.
        if (results.isEmpty()) {
            storage.saveIndex();
            lastFileListTime = System.currentTimeMillis();
        }
        return results;
    }

    public final void saveConfig(SyncingConfig config) {
        File file = new File(cacheFilePath);
        // A null config deletes the cache file instead of writing it.
        if (config == null) {
            CacheUtil.deleteRecursively(file);
            return;
        }
        try {
            try (BufferedWriter w = new BufferedWriter(new FileWriter(file))) {
                w.write(config.toJson(secretSeed, secretSalt).toString());
                w.newLine();
                w.flush();
            }
        } catch (IOException e) {
            Timber.w(e);
        }
    }

    public final void loadConfig() {
        File file = new File(cacheFilePath);
        // With no file, config, storage and tasks stay unset and setupTasks is skipped.
        if (!file.exists()) return;
        config = null;
        try {
            try (BufferedReader r = new BufferedReader(new FileReader(file))) {
                for (String l; (l = r.readLine()) != null; ) {
                    if (l.isEmpty()) continue;
                    try {
                        JSONObject json = new JSONObject(l);
                        // current format with an id
                        if (json.has("id")) {
                            config = SyncingConfig.fromJson(json, secretSeed, secretSalt);
                        } else {
                            // legacy format: a single WebDAV config keyed by its id
                            Iterator<String> keys = json.keys();
                            if (keys.hasNext()) {
                                String key = keys.next();
                                json = json.optJSONObject(key);
                                if (json != null) {
                                    WebDavConfig storageConfig = WebDavConfig.fromJson(json, secretSeed, secretSalt);
                                    // Legacy entries are WebDAV configs (type 1) with flags 1.
                                    // Flags 1 sets only the enabled bit, so getMode is 0 and no
                                    // tasks are created.
                                    config = new SyncingConfig(key, 1, 1, storageConfig);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Timber.w(e);
                    }
                    // The first line that yields a config wins; later lines are ignored.
                    if (config != null) break;
                }
            }
        } catch (IOException e) {
            Timber.w(e);
        }
        // Runs even when parsing failed, so a null config clears storage and tasks.
        setupTasks(config);
    }

    public final void setupTasks(SyncingConfig config) {
        this.config = config;
        if (config == null) {
            tasks = null;
            storage = null;
            return;
        }
        // The cast holds for configs from fromJson and the legacy path, since both build a
        // WebDavConfig.
        WebDavConfig storageConfig = (WebDavConfig) config.getStorageConfig();
        // Storage exists whenever config is non-null, even in mode 0 with no tasks, so setConfig
        // can still clear its copies.
        storage = new WebDavStorage(config.getId(), storageConfig, tempDirectory);

        int mode = config.getMode();
        if (mode == 0) {
            tasks = null;
            return;
        }
        tasks = new ArrayList<>();
        // Tasks are added as bookmarks, favorites, then settings, which is the order getFiles runs
        // them in.
        if ((mode & 0x10) == 0x10) {
            SyncTask task = new BookmarksSync(
                    0x10,
                    AppAccessors.getRepositoryAccess(),
                    storage
            );
            tasks.add(task);
        }
        if ((mode & 0x40) == 0x40) {
            SyncTask task = new FavoritesSync(
                    0x40,
                    AppAccessors.getRepositoryAccess(),
                    storage
            );
            tasks.add(task);
        }
        if ((mode & 0x20) == 0x20) {
            SyncTask task = new SettingsSync(
                    0x20,
                    storage,
                    new SettingsExporter(
                            context,
                            AppAccessors.getAppSettingsAccess(),
                            AppAccessors.getRepositoryAccess(),
                            AppAccessors.getBrowserBuilder(),
                            AppAccessors.getStorageAccess().getStorage(),
                            AppAccessors.getFragmentAccess()
                    )
            );
            tasks.add(task);
        }
    }
}
