/*
 * Backs up user scripts under the key "other" as Base64 text of newline-separated JSON lines.
 * Export writes one line per script meta, with scriptId, enabled, url and codeV2, in the reverse
 * of the order getAllMetas gives. Import accepts that format and two older line formats, objects
 * with a "code" field and url-to-code maps, and converts the older ones through
 * ScriptStorage.fromAddons. It then stamps times on all records, saves them and hands
 * scriptStore::isLoaded to AsyncTasks.execute.
 */
package app.backup.module;

import android.text.TextUtils;
import android.util.Base64;

import app.addons.db.ScriptStorage;
import app.constants.AppConstants;
import app.model.AddonItem;
import app.script.ScriptManager2;
import app.script.model.ScriptMeta;
import app.script.model.ScriptRecord;
import app.util.AsyncTasks;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ScriptModule implements BackupModule {

    public final ScriptManager2 scriptStore;
    /**
     * When true, export returns "", so the backup map gets an empty value; BackupModules passes
     * oldAdmin here.
     */
    public final boolean skipExport;

    public ScriptModule(ScriptManager2 scriptStore, boolean skipExport) {
        this.scriptStore = scriptStore;
        this.skipExport = skipExport;
    }

    @Override
    public String exportData() {
        if (skipExport) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try {
            // Export the script metas in reverse order.
            List<ScriptMeta> metas = scriptStore.getAllMetas();
            // reverse works in place on the list that getAllMetas returned.
            Collections.reverse(metas);
            for (ScriptMeta meta : metas) {
                JSONObject json = scriptToJson(meta);
                if (json == null) {
                    continue;
                }
                Timber.d("append script: %s", json);
                builder.append(json);
                builder.append("\n");
            }
            // trim drops the trailing newline; with no scripts the result encodes to "".
            String result = builder.toString().trim();
            byte[] dataBytes = Base64.encode(result.getBytes(AppConstants.UTF8), Base64.DEFAULT);
            return new String(dataBytes, AppConstants.UTF8);
        } catch (Exception e) {
            Timber.e(e);
        }
        return "";
    }

    @Override
    public boolean importData(String data) {
        try {
            byte[] dataBytes = Base64.decode(data, Base64.DEFAULT);
            String result = new String(dataBytes, AppConstants.UTF8_NAME);
            if (result.isEmpty()) {
                return false;
            }
            List<AddonItem> addons = new ArrayList<>();
            List<ScriptRecord> scripts = new ArrayList<>();
            InputStream is = new ByteArrayInputStream(result.getBytes(AppConstants.UTF8));
            BufferedReader buf = new BufferedReader(new InputStreamReader(is, AppConstants.UTF8));
            String line;
            boolean formatFlag = false;
            while (true) {
                line = buf.readLine();
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                // A line that is not valid JSON throws and aborts the whole import with false,
                // unlike bookmark import, which skips such lines.
                JSONObject json = new JSONObject(line);
                // Lines with "codeV2" are in the current format and become records directly; ones
                // that jsonToScript cannot build are skipped.
                if (json.has("codeV2")) {
                    ScriptRecord script = jsonToScript(json);
                    if (script == null) {
                        continue;
                    }
                    scripts.add(script);
                    continue;
                }
                // Once a line without "codeV2" has a "code" field, formatFlag stays set, so every
                // later such line is read as an AddonItem, while earlier lines are read as
                // url-to-code maps.
                if (!formatFlag && json.has("code")) {
                    formatFlag = true;
                }
                if (formatFlag) {
                    AddonItem addon = AddonItem.fromJson(json);
                    // Addons that AddonItem reports as incomplete are dropped.
                    if (addon.isComplete()) {
                        addons.add(addon);
                    }
                } else {
                    // In the map format each key is a URL and its value the script code; a value
                    // that is not a String throws ClassCastException and aborts the import.
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        AddonItem addon = new AddonItem();
                        addon.setUrl(keys.next());
                        addon.setCode((String) json.get(addon.getUrl()));

                        addons.add(addon);
                    }
                }
            }
            buf.close();
            // Converted records are appended after the codeV2 records, so they receive the later
            // timestamps.
            List<ScriptRecord> scriptsFromAddons = ScriptStorage.fromAddons(addons);
            if (scriptsFromAddons != null) {
                scripts.addAll(scriptsFromAddons);
            }
            if (scripts.size() > 0) {
                // Times are in milliseconds and 8 apart in list order, so three scripts stamped at
                // time T get T, T+8 and T+16.
                long time = System.currentTimeMillis();
                for (ScriptRecord script : scripts) {
                    script.getMeta().setCreatedAt(time);
                    script.getMeta().setLastUpdatedAt(time);
                    time += 8;
                }
                ScriptStorage.saveRecords(scriptStore, scripts);

                AsyncTasks.execute(scriptStore::isLoaded);
            }
            // Returns true even when no script was found, as long as nothing threw.
            return true;
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Builds one export line for a meta, looking up the script id and code by the meta's id in
     * scriptStore; a null meta gives null.
     */
    public final JSONObject scriptToJson(ScriptMeta meta) {
        if (meta == null) {
            return null;
        }
        JSONObject json = new JSONObject();

        try {
            json.put("scriptId", scriptStore.getScriptIdById(meta.getId()));
            json.put("enabled", meta.isEnabled());
            json.put("url", meta.getDownloadUrl());
            json.put("codeV2", scriptStore.getCodeById(meta.getId()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Returns null if a put threw, so the caller skips this script.
        return json;
    }

    /**
     * Missing fields fall back to the optX defaults, false for enabled and "" for the strings;
     * ScriptRecord.create decides whether a record can be built, and a null from it is returned
     * unchanged.
     */
    public final ScriptRecord jsonToScript(JSONObject json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        boolean isEnabled = json.optBoolean("enabled");
        String url = json.optString("url");
        String code = json.optString("codeV2");
        String scriptId = json.optString("scriptId");

        ScriptRecord script = ScriptRecord.create(code, url);
        if (script != null) {
            // scriptId is applied only when non-empty, so an absent field keeps whatever id
            // ScriptRecord.create set.
            if (scriptId != null && !scriptId.isEmpty()) {
                script.getContent().setScriptId(scriptId);
            }
            script.setEnabled(isEnabled);
        }
        return script;
    }

    @Override
    public String getKey() {
        return "other";
    }
}
