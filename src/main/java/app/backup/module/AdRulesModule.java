/*
 * Backup module under the key "adrules" that exports the filter engine's rules as Base64-encoded
 * JSON text and imports them back through the same encoding.
 */
package app.backup.module;

import android.text.TextUtils;
import android.util.Base64;

import app.constants.AppConstants;
import app.filter.FilterEngine;

import timber.log.Timber;

import org.json.JSONObject;

public class AdRulesModule implements BackupModule {

    public final FilterEngine rules;
    /**
     * Passed straight to FilterEngine.toJson; BackupModules sets 30 * 1024 for the old-admin
     * export and -1 otherwise.
     */
    public final int limit;

    public AdRulesModule(FilterEngine rules, int limit) {
        this.rules = rules;
        this.limit = limit;
    }

    @Override
    public String exportData() {
        if (rules == null) {
            return null;
        }
        JSONObject json = rules.toJson(limit);
        // An empty rule object yields null, which BackupModules.encodeValue turns into an empty
        // string.
        if (json.length() <= 0) {
            return null;
        }
        String jsonString = json.toString().trim();
        byte[] dataBytes = Base64.encode(jsonString.getBytes(AppConstants.UTF8), Base64.DEFAULT);
        return new String(dataBytes, AppConstants.UTF8);
    }

    @Override
    public boolean importData(String data) {
        try {
            byte[] dataBytes = Base64.decode(data, Base64.DEFAULT);
            String jsonString = new String(dataBytes, AppConstants.UTF8);
            // Success needs non-empty decoded text that the engine accepts; malformed Base64
            // throws inside decode, is logged below and gives false.
            if (!TextUtils.isEmpty(jsonString) && rules.importJson(jsonString)) {
                return true;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    @Override
    public String getKey() {
        return "adrules";
    }
}
