/*
 * Backs up the items from HistoryDao.listRecent under the key "bookmark" as Base64 text of
 * newline-separated JSON lines, one object per item with title, url, folder and order. Import
 * decodes the text, parses each line back into a HistoryItem, gives the items consecutive creation
 * times, stores them with saveAll and then sets a toolbar flag.
 */
package app.backup.module;

import android.text.TextUtils;
import android.util.Base64;

import app.constants.AppConstants;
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

public class BookmarkModule implements BackupModule {

    public final HistoryDao database;

    public BookmarkModule(HistoryDao database) {
        this.database = database;
    }

    @Override
    public String exportData() {
        StringBuilder builder = new StringBuilder();
        try {
            List<HistoryItem> bookmarks = database.listRecent();
            // One JSONObject is reused for every item; each put overwrites the previous item's
            // field, so each line holds only the current item's values.
            JSONObject json = new JSONObject();
            for (HistoryItem item : bookmarks) {
                json.put("title", item.getTitle());
                json.put("url", item.getUrl());
                json.put("folder", item.getFolder());
                json.put("order", item.getOrder());

                builder.append(json.toString());
                builder.append("\n");
            }
            // trim drops the trailing newline; an empty list gives an empty string, which encodes
            // to "".
            String result = builder.toString().trim();
            byte[] dataBytes = Base64.encode(result.getBytes(AppConstants.UTF8), android.util.Base64.DEFAULT);
            return new String(dataBytes, AppConstants.UTF8);
        } catch (Exception e) {
            Timber.e(e);
        }
        // Any failure yields "" rather than null.
        return "";
    }

    @Override
    public boolean importData(String data) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        try {
            byte[] dataBytes = Base64.decode(data, android.util.Base64.DEFAULT);
            String result = new String(dataBytes, AppConstants.UTF8_NAME);
            if (result.isEmpty()) {
                return false;
            }
            List<HistoryItem> bookmarks = new ArrayList<>();
            InputStream is = new ByteArrayInputStream(result.getBytes(AppConstants.UTF8));
            BufferedReader buf = new BufferedReader(new InputStreamReader(is, AppConstants.UTF8));
            String line;
            // Times are in seconds, and each kept item gets one more than the one before it: three
            // items at time 1000 get 1000, 1001 and 1002, so their relative order is kept.
            long initialTime = System.currentTimeMillis() / 1000L;
            while (true) {
                line = buf.readLine();
                // Reading stops at the first empty line as well as at end of input, so anything
                // after a blank line is ignored; export joins lines with single newlines, so its
                // own output has no blank lines.
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                HistoryItem item = parseBookmark(line);
                if (item == null) {
                    // A line that fails to parse is skipped and does not use up a timestamp.
                    continue;
                }
                item.setCreatedAt(initialTime);
                item.setUpdatedAt(initialTime);
                initialTime++;

                bookmarks.add(item);
            }
            buf.close();
            // The list is saved even when it is empty, and the method still returns true in that
            // case.
            database.saveAll(bookmarks);

            ToolbarFlags.getInstance().setFlag8(true);
            return true;
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * All four fields are required: a missing key or a non-integer order throws, is logged and
     * gives null.
     */
    public final HistoryItem parseBookmark(String result) {
        try {
            JSONObject json = new JSONObject(result);
            HistoryItem item = new HistoryItem();
            item.setTitle(json.getString("title"));
            item.setUrl(json.getString("url"));
            item.setFolder(json.getString("folder"));
            item.setOrder(json.getInt("order"));
            return item;
        } catch (Exception e) {
            Timber.w(e);
        }
        return null;
    }

    @Override
    public String getKey() {
        return "bookmark";
    }
}
