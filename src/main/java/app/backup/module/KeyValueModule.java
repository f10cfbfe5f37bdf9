/*
 * Backs up the hotword settings rows under the key "kvdata" as Base64 text of a JSON array. On
 * export, the row whose id equals the settings' search part id is marked with flag 1. On import, a
 * marked row of type 1 is inserted on its own and the row id it gets becomes the new search part
 * id; all other rows go to replaceAll.
 */
package app.backup.module;

import android.util.Base64;

import app.constants.AppConstants;
import app.search.history.HistoryDao;
import app.settings.db.SettingsData;
import app.settings2.SettingsStore2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import timber.log.Timber;

public class KeyValueModule implements BackupModule {

    public final HistoryDao database;
    public final SettingsStore2 settings;

    public KeyValueModule(HistoryDao database, SettingsStore2 settings) {
        this.database = database;
        this.settings = settings;
    }

    @Override
    public String exportData() {
        try {
            int id = settings.getSearchPartId();
            List<SettingsData> hotwordDatas = database.getHotwordSource().getAllSettings();
            JSONArray array = new JSONArray();
            for (SettingsData hw : hotwordDatas) {
                // The flag records which row was selected, because import sets the selection from
                // the row id the insert returns, not from the exported id.
                if (hw.getId() == id) {
                    hw.setFlag(1);
                }
                array.put(hw.toJson());
            }
            String result = array.toString().trim();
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
            String jsonStr = new String(dataBytes, AppConstants.UTF8_NAME);
            JSONArray array = new JSONArray(jsonStr);
            List<SettingsData> items = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                SettingsData hw = SettingsData.fromJson(array.getJSONObject(i));
                // Elements that SettingsData.fromJson cannot turn into a row are skipped.
                if (hw != null) {
                    if (hw.getFlag() == 1) {
                        // The marker is cleared before any store call, so flag 1 is not kept in
                        // stored data.
                        hw.setFlag(0);
                        if (hw.getType() == 1) {
                            int rowid = database.getHotwordSource().insertSetting(hw);
                            // If the insert returns 0 or less, the row falls through and joins the
                            // replaceAll list like any other row.
                            if (rowid > 0) {
                                settings.setSearchPartId(rowid);
                                continue;
                            }
                        }
                    }
                    items.add(hw);
                }
            }
            // The result is whatever replaceAll reports; the separate insert above does not affect
            // it.
            return database.getHotwordSource().replaceAll(items);
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    @Override
    public String getKey() {
        return "kvdata";
    }
}
