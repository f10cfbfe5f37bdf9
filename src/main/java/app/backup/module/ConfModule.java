/*
 * Backs up ConfigStore entries under the key "conf" as Base64 text of one JSON object that maps
 * each key to its CacheCodec-encoded entry. Import decodes each field back into a CacheEntry and
 * hands the whole map to confStore.saveAll in one call.
 */
package app.backup.module;

import android.util.Base64;

import app.cache.memory.ConfigStore;
import app.constants.AppConstants;

import app.cache.CacheCodec;
import app.cache.CacheEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import timber.log.Timber;

public class ConfModule implements BackupModule {

    public final ConfigStore confStore;

    public ConfModule(ConfigStore confStore) {
        this.confStore = confStore;
    }

    @Override
    public String exportData() {
        try {
            Map<String, CacheEntry> entries = confStore.getEntries();
            JSONObject json = new JSONObject();
            for (Map.Entry<String, CacheEntry> entry : entries.entrySet()) {
                // Entries with a null or empty key are left out of the export.
                if (entry.getKey() == null || entry.getKey().isEmpty()) {
                    continue;
                }
                // The string from CacheCodec.encode is parsed as JSON here, so it must be a valid
                // JSON object; otherwise the whole export fails and returns null.
                json.put(entry.getKey(), new JSONObject(CacheCodec.encode(entry.getValue())));
            }
            String result = json.toString().trim();
            byte[] dataBytes = Base64.encode(result.getBytes(AppConstants.UTF8), Base64.DEFAULT);
            return new String(dataBytes, AppConstants.UTF8);
        } catch (Exception e) {
            Timber.e(e);
        }
        // Unlike most modules, failure returns null here; encodeValue still maps it to "".
        return null;
    }

    @Override
    public boolean importData(String data) {
        try {
            byte[] dataBytes = Base64.decode(data, Base64.DEFAULT);
            String jsonStr = new String(dataBytes, AppConstants.UTF8_NAME);
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> iterator = json.keys();
            HashMap<String, CacheEntry> entries = new HashMap<>();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                // optJSONObject gives null when a field is not an object, and that null goes to
                // CacheCodec.decode unchanged.
                JSONObject value = json.optJSONObject(key);
                entries.put(key, CacheCodec.decode(value));
            }
            // The result is whatever saveAll reports for the whole map.
            return confStore.saveAll(entries);
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    @Override
    public String getKey() {
        return "conf";
    }
}
