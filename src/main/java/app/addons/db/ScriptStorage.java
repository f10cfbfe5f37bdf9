package app.addons.db;

import app.model.AddonItem;
import app.script.ScriptManager2;
import app.script.model.ScriptMeta;
import app.script.model.ScriptRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves scripts into the script store: legacy add-ons become scripts, and each script is added,
 * or saved over the installed script with the same key.
 */
public class ScriptStorage {
    public static List<ScriptRecord> fromAddons(List<AddonItem> addons) {
        List<ScriptRecord> records = new ArrayList<>();
        for (AddonItem addon : addons) {
            ScriptRecord record = ScriptRecord.create(addon.getCode(), addon.getUrl());
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

    public static void saveRecords(ScriptManager2 store, List<ScriptRecord> records) {
        for (ScriptRecord record : records) {
            ScriptMeta installed = store.getMetaByName(record.getName());
            if (installed != null) {
                store.saveScript(installed.getId(), record);
            } else {
                store.addScript(record);
            }
        }
    }
}
