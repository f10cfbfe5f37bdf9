/*
 * Backs up favorites under the key "favorite" in the same line format as bookmarks, but without
 * the folder field. Export reads listAll from the repository returned by
 * AppAccessors.getRepositoryAccess, while import writes through the constructor's database with a
 * single replaceAll call. Import then sets toolbar flag 1.
 */
package app.backup.module;

import android.text.TextUtils;
import android.util.Base64;

import app.constants.AppConstants;
import app.di.AppAccessors;
import app.model.HistoryItem;
import app.search.history.HistoryDao;
import app.settings2.ToolbarFlags;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteModule implements BackupModule {

    public final HistoryDao database;

    public FavoriteModule(HistoryDao database) {
        this.database = database;
    }

    @Override
    public String exportData() {
        StringBuilder builder = new StringBuilder();
        // This local variable shadows the field, so export never uses the injected database.
        HistoryDao database = AppAccessors.getRepositoryAccess();
        try {
            List<HistoryItem> favorites = database.listAll();
            // As in BookmarkModule, one object is reused and each put overwrites the previous
            // item's value, so each line holds only the current item.
            JSONObject json = new JSONObject();
            for (HistoryItem item : favorites) {
                json.put("title", item.getTitle());
                json.put("url", item.getUrl());
                json.put("order", item.getOrder());

                builder.append(json);
                builder.append("\n");
            }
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
            // Empty decoded text returns false before anything is written.
            if (TextUtils.isEmpty(result)) {
                return false;
            }
            List<HistoryItem> favorites = new ArrayList<>();
            InputStream stream = new ByteArrayInputStream(result.getBytes(AppConstants.UTF8));
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, AppConstants.UTF8));
            String str;
            while (true) {
                str = reader.readLine();
                // Parsing stops at the first empty line or at end of input.
                if (TextUtils.isEmpty(str)) {
                    break;
                }
                HistoryItem item = parseFavorite(str);
                if (item != null) {
                    favorites.add(item);
                }
            }
            reader.close();
            // The whole parsed list goes into one replaceAll call, even when it is empty; lines
            // that failed to parse have already been dropped.
            database.replaceAll(favorites);

            ToolbarFlags.getInstance().setFlag1(true);
            return true;
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    public final HistoryItem parseFavorite(String data) {
        // Null or empty input returns null without logging; otherwise title, url and order are all
        // required.
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            HistoryItem item = new HistoryItem();
            item.setTitle(json.getString("title"));
            item.setUrl(json.getString("url"));
            item.setOrder(json.getInt("order"));
            return item;
        } catch (Exception e) {
            Timber.w(e);
        }
        return null;
    }

    @Override
    public String getKey() {
        return "favorite";
    }
}
