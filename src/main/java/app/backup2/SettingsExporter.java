/*
 * Backs up the app's settings and related module data as one JSON file named settings.txt in a
 * BackupLocation, and restores them from it. backup asks BackupModules for a string-to-string
 * export map, turns it into a JSON object and writes it as UTF-8. restore reads the same file back
 * and passes the raw text to BackupModules.importAll. Both steps log any exception and swallow it,
 * so a failure never reaches the caller.
 */
package app.backup2;

import android.content.Context;

import app.backup.module.BackupModules;
import app.cache.memory.ConfigStore;
import app.filter.FilterEngine;
import app.log.Logger2;
import app.script.ScriptManager2;
import app.search.history.HistoryDao;
import app.settings2.SettingsStore2;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Backs up every module's data as one JSON object in settings.txt, and restores it from there.
 */
public class SettingsExporter implements BackupHandler {
    /**
     * These modules are passed unchanged to BackupModules for both export and import.
     */
    public final Context context;
    public final SettingsStore2 settings;
    public final HistoryDao database;
    public final FilterEngine rules;
    public final ScriptManager2 scriptStore;
    public final ConfigStore confStore;

    public SettingsExporter(Context context, SettingsStore2 settings, HistoryDao database, FilterEngine rules,
            ScriptManager2 scriptStore, ConfigStore confStore) {
        this.context = context;
        this.settings = settings;
        this.database = database;
        this.rules = rules;
        this.scriptStore = scriptStore;
        this.confStore = confStore;
    }

    @Override
    public List<BackupFile> backup(BackupLocation storage) {
        File file = storage.resolveFile("settings.txt");
        // A null file means the location cannot supply one, so backup reports no files at all.
        if (file == null) {
            return Collections.emptyList();
        }
        List<BackupFile> files = new ArrayList<>();
        try {
            Map<String, String> map = BackupModules.buildExportMap(settings, database, confStore, rules, scriptStore, false);
            Files.write(file.toPath(), new JSONObject(map).toString().getBytes(StandardCharsets.UTF_8));
            // The file is added only after the write succeeds, so after any exception the list
            // comes back empty.
            files.add(new BackupFile(file));
        } catch (Exception e) {
            Logger2.log(e);
        }
        return files;
    }

    @Override
    public void restore(BackupLocation storage) {
        File file = storage.resolveFile("settings.txt");
        // Restore does nothing when the file is missing or is not a regular file.
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            BackupModules.importAll(settings, database, confStore, rules, scriptStore, json);
        } catch (Exception e) {
            Logger2.log(e);
        }
    }
}
