/*
 * Stores browsing history in an SQLite table, history, with id, url, title and updated_at in epoch
 * seconds, fetching the database from DatabaseHelper on each call. createTable and upgrade are
 * schema hooks. The list reads request columns() in a fixed order, and readEntry reads the cursor
 * by position. upsert deletes any rows with the URL and inserts a fresh one, which moves a
 * revisited page to the top of the updated_at ordering. Read methods catch errors and return what
 * they collected; delete methods let exceptions propagate.
 */
package app.history.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.util.Pair;

import app.db.DatabaseHelper;
import app.log.Logger2;
import app.model.HistoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class HistoryStoreImpl implements HistoryStore {
    public final DatabaseHelper helper;

    public HistoryStoreImpl(final DatabaseHelper helper) {
        this.helper = helper;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history("
                + "id INTEGER PRIMARY KEY,"
                + "url TEXT,"
                + "title TEXT,"
                + "updated_at INTEGER DEFAULT 0"
                + ")");
    }

    /**
     * updated_at is added for schemas older than 8, and every existing row is stamped with the
     * current time, so old entries count as updated at upgrade time.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE history ADD COLUMN updated_at INTEGER DEFAULT 0;");
            final ContentValues cv = new ContentValues();
            cv.put("updated_at", System.currentTimeMillis() / 1000);
            db.update("history", cv, null, null);
        }
    }

    @Override
    public List<HistoryItem> getRecent(final int limit) {
        final List<HistoryItem> list = new ArrayList<>();
        try {
            final SQLiteDatabase db = this.helper.getDatabase();
            final String orderBy = "updated_at DESC";
            try (final Cursor c = db.query("history", columns(), null, null, null, null, orderBy,
                    String.valueOf(limit))) {
                while (c.moveToNext()) {
                    list.add(readEntry(c));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<HistoryItem> search(final String key, final int limit) {
        final List<HistoryItem> list = new ArrayList<>();
        // A null or blank key returns an empty list without touching the database.
        if (key != null) {
            final String k = key.trim();
            if (!k.isEmpty()) {
                try {
                    final SQLiteDatabase db = this.helper.getDatabase();
                    // like_k needs at least one character before k, so a URL matches only if k
                    // appears after its first character. p_k adds titles that start with k. For
                    // example, with k "ab", URL "abc" does not match but "xabc" does, while title
                    // "abc" matches. SQLite LIKE ignores ASCII case.
                    final String like_k = "%_" + k + "%";
                    final String p_k = k + "%";
                    try (final Cursor c = db.query("history", columns(),
                            "url like ? or title like ? or title like ?",
                            new String[]{like_k, like_k, p_k}, null, null,
                            "updated_at desc",
                            limit <= 0 ? null : String.valueOf(limit))) {
                        while (c.moveToNext()) {
                            list.add(readEntry(c));
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }


    @Override
    public void clearAll() {
        final SQLiteDatabase db = this.helper.getDatabase();
        db.delete("history", null, null);
    }

    @Override
    public int deleteSince(final long seconds) {
        final SQLiteDatabase db = this.helper.getDatabase();
        // Removes entries updated at or after this epoch-second mark; for example, passing now
        // minus 3600 clears the last hour.
        return db.delete("history", "updated_at >= ?",
                new String[]{String.valueOf(seconds)});
    }

    public final HistoryItem readEntry(final Cursor c) {
        // The positions follow columns(): 0 id, 1 url, 2 title, 3 updated_at. Reordering columns()
        // breaks this method.
        final int id = c.getInt(0);
        final String url = c.getString(1);
        final String title = c.getString(2);
        final long updated_at = c.getLong(3);
        return HistoryItem.createAt(id, url, title, updated_at);
    }

    public final String[] columns() {
        return new String[]{
                "id",
                "url",
                "title",
                "updated_at",
        };
    }

    @Override
    public void deleteByUrl(final String url) {
        final SQLiteDatabase db = this.helper.getDatabase();
        db.delete("history", "url = ?", new String[]{url});
    }

    @Override
    public void deleteById(final int id) {
        final SQLiteDatabase db = this.helper.getDatabase();
        db.delete("history", "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public List<HistoryItem> getPage(final int offset, final int limit) {
        final List<HistoryItem> list = new ArrayList<>();
        try {
            final SQLiteDatabase db = this.helper.getDatabase();
            final String orderBy = "updated_at DESC";
            try (final Cursor c = db.query("history", columns(), null, null, null, null,
                    orderBy, offset + "," + limit)) {
                while (c.moveToNext()) {
                    list.add(readEntry(c));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        Logger2.log("get paged histories: %d %d: %d", offset, limit, list.size());
        return list;
    }

    @Override
    public List<Pair<Long, Integer>> countByDay() {
        final List<Pair<Long, Integer>> list = new ArrayList<>();

        final TimeZone tz = Calendar.getInstance().getTimeZone();
        // The raw offset leaves out any daylight-saving shift.
        final int ltz = tz.getRawOffset() / 1000;
        // The first pair counts entries from the last hour, keyed by the timestamp one hour ago;
        // the aggregate query yields a single row.
        final long ts = System.currentTimeMillis() / 1000 - 60 * 60;
        try {
            final SQLiteDatabase db = this.helper.getDatabase();
            try (final Cursor c = db.rawQuery(
                    "select count(id) from history where updated_at >= ?;",
                    new String[]{String.valueOf(ts)})) {
                while (c.moveToNext()) {
                    list.add(new Pair<>(ts, c.getInt(0)));
                }
            }
        } catch (final Exception e) {
            Logger2.error(e);
        }
        try {
            final SQLiteDatabase db = this.helper.getDatabase();
            try (final Cursor c = db.rawQuery(
                    "select (updated_at+" + ltz + ")/86400 as range_id, "
                            + "count(id) from history group by range_id;",
                    null)) {
                while (c.moveToNext()) {
                    list.add(new Pair<>(c.getLong(0) * 86400 - ltz, c.getInt(1)));
                }
            }
        } catch (final Exception e) {
            Logger2.error(e);
        }
        return list;
    }

    @Override
    public void upsert(final String url, final String title) {
        final SQLiteDatabase db = this.helper.getDatabase();
        try {
            // The delete and the insert share one transaction, so a failure rolls both back and
            // the old row survives. A revisit gets a new id and the current time.
            db.beginTransaction();
            // Exact URL match: every earlier row with this URL is removed.
            db.delete("history", "url = ?", new String[]{url});
            final ContentValues cv = new ContentValues();
            cv.put("title", title);
            cv.put("url", url);
            cv.put("updated_at", System.currentTimeMillis() / 1000);
            db.insert("history", null, cv);
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
