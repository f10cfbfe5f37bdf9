/*
 * Backs up SettingsStore2 under the key "settings" as Base64 text of settings.toJson. The compact
 * flag is passed to toJson; BackupModules passes oldAdmin here on export and false on import.
 * Import applies the JSON through settings.fromJson and then sets toolbar flags 128, 1 and 4.
 */
package app.backup.module;

import android.util.Base64;

import app.constants.AppConstants;
import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;

import timber.log.Timber;

import org.json.JSONObject;

public class SettingsModule implements BackupModule {

    public final SettingsStore2 settings;
    public final boolean compact;

    public SettingsModule(SettingsStore2 settings, boolean compact) {
        this.settings = settings;
        this.compact = compact;
    }

    @Override
    public String exportData() {
        try {
            JSONObject json = settings.toJson(compact);
            String jsonString = json.toString().trim();
            byte[] dataBytes = Base64.encode(jsonString.getBytes(AppConstants.UTF8), Base64.DEFAULT);
            return new String(dataBytes, AppConstants.UTF8);
        } catch (Exception e) {
            Timber.e(e);
        }
        // Any failure yields "".
        return "";
    }

    @Override
    public boolean importData(String data) {
        try {
            byte[] dataBytes = Base64.decode(data, Base64.DEFAULT);
            String result = new String(dataBytes, AppConstants.UTF8);
            // Empty decoded text returns false without touching settings; invalid JSON throws
            // below and also gives false.
            if (result.isEmpty()) {
                return false;
            }
            JSONObject json = new JSONObject(result);
            settings.fromJson(json);
            // The flags are set only after fromJson returns without throwing.
            ToolbarFlags.getInstance().setFlag128(true).setFlag1(true).setFlag4(true);
            return true;
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    @Override
    public String getKey() {
        return "settings";
    }
}
