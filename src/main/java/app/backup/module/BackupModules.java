/*
 * Gathers every backup module into one export map and feeds a parsed JSON object back to them on
 * import. Export builds a reduced module set when oldAdmin is true, caps the ad rules, compacts
 * settings, skips scripts and URL-encodes each value. Import always builds the full module set
 * with no cap. Each module's getKey names its field in both the map and the JSON object.
 */
package app.backup.module;

import app.cache.memory.ConfigStore;
import app.constants.AppConstants;
import app.filter.FilterEngine;
import app.script.ScriptManager2;
import app.search.history.HistoryDao;
import app.settings2.SettingsStore2;

import timber.log.Timber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BackupModules {

    /**
     * Create and return the module's export data.
     *
     * @return A map including all modules with their export data.
     */
    public static Map<String, String> buildExportMap(SettingsStore2 settings, HistoryDao database,
                                                     ConfigStore confStore, FilterEngine rules,
                                                     ScriptManager2 scriptStore, boolean oldAdmin) {
        List<BackupModule> allModules = new ArrayList<>();
        // With oldAdmin the rule limit is 30 * 1024 = 30720, and the same flag compacts settings
        // and makes ScriptModule export an empty string; otherwise -1 is passed.
        allModules.add(new AdRulesModule(rules, oldAdmin ? 30 * 1024 : -1));
        allModules.add(new BookmarkModule(database));
        allModules.add(new SettingsModule(settings, oldAdmin));
        allModules.add(new ScriptModule(scriptStore, oldAdmin));
        // Favorites, key-value data and conf entries exist only in the full format, so an oldAdmin
        // export holds four keys: adrules, bookmark, settings and other.
        if (!oldAdmin) {
            allModules.add(new FavoriteModule(database));
            allModules.add(new KeyValueModule(database, settings));
            allModules.add(new ConfModule(confStore));
        }
        Map<String, String> map = new HashMap<>();
        for (BackupModule module : allModules) {
            if (module.getKey() == null) {
                continue;
            }
            String data = module.exportData();
            // A module that fails or has nothing to export still gets an entry, with the empty
            // string as its value.
            String result = encodeValue(data, oldAdmin);
            // Every module here has a distinct key, so no entry overwrites another.
            map.put(module.getKey(), result);
        }
        return map;
    }

    /**
     * Import the data into all modules.
     *
     * @param jsonStr The data to import
     *
     * @return True if at least one module imported its data
     */
    public static boolean importAll(SettingsStore2 settings, HistoryDao database, ConfigStore confStore,
                                    FilterEngine rules, ScriptManager2 scriptStore, String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return false;
        }
        JSONObject json = null;
        // A parse error is only logged; json stays null and the method returns false below.
        try {
            json = new JSONObject(jsonStr);
        } catch (Exception e) {
            Timber.w(e);
        }
        if (json == null) {
            return false;
        }
        List<BackupModule> allModules = new ArrayList<>();
        // All seven modules are always built with full-format settings, so output in both export
        // formats is read through this one path.
        allModules.add(new AdRulesModule(rules, -1));
        allModules.add(new BookmarkModule(database));
        allModules.add(new SettingsModule(settings, false));
        allModules.add(new ScriptModule(scriptStore, false));
        allModules.add(new FavoriteModule(database));
        allModules.add(new KeyValueModule(database, settings));
        allModules.add(new ConfModule(confStore));
        int count = 0;
        for (BackupModule module : allModules) {
            if (module.getKey() == null) {
                continue;
            }
            // optString gives "" for a missing key, so absent sections are skipped the same way as
            // exported empty values.
            String data = json.optString(module.getKey());
            if (data.isEmpty()) {
                continue;
            }
            // Modules run in list order and a failing one does not stop the rest; the method
            // returns true when any single module succeeds.
            if (module.importData(data)) {
                count++;
            }
        }
        return count > 0;
    }


    /**
     * Null or empty input becomes "". With oldAdmin the value is URL-encoded as UTF-8, so Base64
     * text "ab+/=" becomes "ab%2B%2F%3D"; otherwise it passes through unchanged.
     */
    public static String encodeValue(String value, boolean oldAdmin) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        String result;
        try {
            result = oldAdmin ? URLEncoder.encode(value, AppConstants.UTF8_NAME) : value;
        } catch (UnsupportedEncodingException e) {
            Timber.e(e);
            result = "";
        }
        return result;
    }
}
