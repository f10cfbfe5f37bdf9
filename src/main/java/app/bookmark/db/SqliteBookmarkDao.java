/*
 * Stores bookmarks in the SQLite table "bookmarks", one row per bookmark with url, title, folder,
 * a clickTimes column used as the position within its folder, and created/updated timestamps in
 * seconds. Folders are only text on each row: a folder exists while some row names it, and the
 * root is the empty string. Reads that build HistoryItem objects pass COLUMNS to the query and map
 * rows with readBookmark, so both depend on the same column order. Multi-step writes run in one
 * transaction that is marked successful only at the end, so a failure rolls back all of it. Most
 * read failures are printed and yield whatever was collected.
 */
package app.bookmark.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;
import app.model.HistoryItem;
import app.util.StringCodec;
import app.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqliteBookmarkDao implements BookmarkDao {
    /**
     * Filled in the static block. readBookmark reads by positions 0 to 6, so reordering this array
     * needs a matching change there.
     */
    public static final String[] COLUMNS;
    public final DatabaseHelper helper;

    public SqliteBookmarkDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static void createTable(SQLiteDatabase db) {
        // Schema for new installs. id is an INTEGER PRIMARY KEY, so SQLite assigns it when an
        // insert omits it, as insertBookmark and saveAll do.
        db.execSQL("CREATE TABLE bookmarks(id INTEGER PRIMARY KEY,url TEXT,title TEXT,folder TEXT,clickTimes INTEGER,updated_at INTEGER DEFAULT 0,created_at INTEGER DEFAULT 0)");
    }

    public static void upgrade(SQLiteDatabase db, int currVersion, int newVersion) {
        // The table was added at schema version 3. Creating it there includes the timestamp
        // columns, so the version-8 step below only applies to tables that already existed.
        if (currVersion <= 2) {
            createTable(db);
        }
        if (currVersion > 2 && currVersion < 8) {
            db.execSQL("ALTER TABLE bookmarks ADD COLUMN updated_at INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE bookmarks ADD COLUMN created_at INTEGER DEFAULT 0;");
            // Existing rows get one shared timestamp in seconds instead of the column default of
            // 0. The null where clause updates every row.
            ContentValues contentValues = new ContentValues();
            long now = System.currentTimeMillis() / 1000;
            contentValues.put("updated_at", Long.valueOf(now));
            contentValues.put("created_at", Long.valueOf(now));
            db.update("bookmarks", contentValues, null, null);
        }
    }

    @Override
    public List<HistoryItem> listEntries(String folder) {
        ArrayList arrayList = new ArrayList();
        if (folder == null || folder.isEmpty()) {
            for (String name : listFolders()) {
                arrayList.add(new HistoryItem("folder://" + StringCodec.encodeUrl(name), name));
            }
        } else {
            arrayList.add(new HistoryItem("folder://", "..."));
        }
        // Bookmarks follow the leading entries; for the root these are the rows whose folder is
        // the empty string.
        arrayList.addAll(queryFolder(folder));
        return arrayList;
    }

    @Override
    public boolean deleteFolder(String folder) {
        // A null or empty folder names the root, which is never deleted here. Otherwise every
        // bookmark in the folder is removed, and true means at least one row went.
        if (folder == null || folder.isEmpty()) {
            return false;
        }
        return this.helper.getDatabase().delete("bookmarks", "folder = ?", new String[]{folder}) > 0;
    }

    @Override
    public void renameFolder(String oldFolder, String newFolder) {
        // Rewrites the folder column of every row in oldFolder. If newFolder already has rows, the
        // two sets merge and keep their stored clickTimes values.
        ContentValues contentValues = new ContentValues();
        contentValues.put("folder", newFolder);
        this.helper.getDatabase().update("bookmarks", contentValues, "folder = ?", new String[]{oldFolder});
    }


    @Override
    public List<String> listFolders() {
        ArrayList arrayList = new ArrayList();
        try {
            // DISTINCT with folder != '' drops root rows. It also drops NULL folders, because the
            // comparison is not true for NULL. There is no ORDER BY, so the order is whatever
            // SQLite returns.
            Cursor query = this.helper.getDatabase().rawQuery("select distinct folder from bookmarks where folder != ''", null);
            try {
                while (query.moveToNext()) {
                    arrayList.add(query.getString(0));
                }
                query.close();
            } catch (Throwable th) {
                // On a failure mid-read the cursor is still closed and the error is rethrown to
                // the outer catch, which prints it and returns the folders read so far.
                if (query != null) {
                    try {
                        query.close();
                    } catch (Throwable unused) {
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    @Override
    public int insertBookmark(HistoryItem historyItem) {
        // Null items, and items whose isEmpty() is true, get -1 before the database is touched.
        if (historyItem == null || historyItem.isEmpty()) {
            return -1;
        }
        SQLiteDatabase db = this.helper.getDatabase();
        int rowId = -1;
        try {
            db.beginTransaction();
            // Removing any row with the same url first makes the insert a replacement rather than
            // a duplicate. Inside the transaction, this delete is undone if an exception follows.
            db.delete("bookmarks", "url = ?", new String[]{historyItem.getUrl()});
            int i = 0;
            // the new bookmark is placed after the highest existing position
            try {
                // The maximum is taken over the whole table, not just the target folder. With
                // stored orders 0 to 4 anywhere, the new row gets 5. If this query throws, i stays
                // 0.
                Cursor cursor = db.rawQuery("select max(clickTimes) from bookmarks", null);
                try {
                    if (cursor.moveToNext()) {
                        i = cursor.getInt(0) + 1;
                    }
                    cursor.close();
                } catch (Throwable th) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Throwable unused) {
                        }
                    }
                    throw th;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("url", historyItem.getUrl());
            contentValues.put("title", historyItem.getTitle());
            contentValues.put("folder", historyItem.getFolder());
            contentValues.put("clickTimes", Integer.valueOf(i));
            contentValues.put("updated_at", Long.valueOf(historyItem.getUpdatedAt()));
            contentValues.put("created_at", Long.valueOf(historyItem.getCreatedAt()));
            // SQLiteDatabase.insert returns the new row id, or -1 on error; the long is narrowed
            // to int here.
            rowId = (int) db.insert("bookmarks", null, contentValues);
            // Only after this call does endTransaction commit. An exception skips it, so the
            // delete above is rolled back and -1 is returned.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            db.endTransaction();
            throw th;
        }
        db.endTransaction();
        return rowId;
    }

    /**
     * Maps the cursor's current row by position in COLUMNS order, with clickTimes becoming the
     * item's order. A null cursor gives null.
     */
    public final HistoryItem readBookmark(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        HistoryItem historyItem = new HistoryItem();
        historyItem.setId(cursor.getInt(0));
        historyItem.setUrl(cursor.getString(1));
        historyItem.setTitle(cursor.getString(2));
        historyItem.setFolder(cursor.getString(3));
        historyItem.setOrder(cursor.getInt(4));
        historyItem.setUpdatedAt(cursor.getLong(5));
        historyItem.setCreatedAt(cursor.getLong(6));
        return historyItem;
    }

    public List<HistoryItem> queryFolder(String folder) {
        // A null or blank folder maps to the empty string, which is the root's stored folder
        // value.
        String folder2 = (folder == null || folder.trim().isEmpty()) ? "" : folder;
        ArrayList arrayList = new ArrayList();
        try {
            // Sorted by clickTimes ascending, so list index follows stored position. reorder
            // relies on this ordering.
            Cursor cursor = this.helper.getDatabase().query("bookmarks", COLUMNS, "folder = ?", new String[]{folder2}, null, null, "clickTimes");
            try {
                while (cursor.moveToNext()) {
                    HistoryItem historyItem = readBookmark(cursor);
                    if (historyItem != null) {
                        arrayList.add(historyItem);
                    }
                }
                cursor.close();
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable unused) {
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    @Override
    public HistoryItem getBookmark(int id) {
        // A negative id returns null. An unknown id, or a read error, returns an empty new
        // HistoryItem rather than null.
        if (id < 0) {
            return null;
        }
        HistoryItem historyItem = new HistoryItem();
        try {
            Cursor query = this.helper.getDatabase().query("bookmarks", COLUMNS, "id = ?", new String[]{String.valueOf(id)}, null, null, null, null);
            try {
                if (query.moveToNext()) {
                    historyItem = readBookmark(query);
                }
                query.close();
            } catch (Throwable th) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Throwable unused) {
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyItem;
    }

    @Override
    public boolean deleteBookmark(int id) {
        // Deletes by primary key; the result is true only if a row matched.
        return this.helper.getDatabase().delete("bookmarks", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    @Override
    public int saveAll(List<HistoryItem> items) {
        SQLiteDatabase db = this.helper.getDatabase();
        int i = 0;
        try {
            try {
                db.beginTransaction();
                ContentValues contentValues = new ContentValues();
                // A null list throws inside the try and is caught, so the method returns 0 and
                // nothing is committed.
                for (HistoryItem historyItem : items) {
                    // Positive ids are treated as existing rows: url, title, folder and position
                    // are overwritten in place, and the timestamps keep their stored values. An id
                    // with no row updates nothing.
                    if (historyItem.getId() > 0) {
                        contentValues.clear();
                        contentValues.put("url", historyItem.getUrl());
                        contentValues.put("title", historyItem.getTitle());
                        contentValues.put("folder", historyItem.getFolder());
                        contentValues.put("clickTimes", Integer.valueOf(historyItem.getOrder()));
                        db.update("bookmarks", contentValues, "id = ?", new String[]{String.valueOf(historyItem.getId())});
                    } else {
                        // Items without an id replace any row sharing their url. They are inserted
                        // with their own timestamps and with the item's own order rather than an
                        // appended one.
                        db.delete("bookmarks", "url = ?", new String[]{historyItem.getUrl()});
                        contentValues.clear();
                        contentValues.put("url", historyItem.getUrl());
                        contentValues.put("title", historyItem.getTitle());
                        contentValues.put("folder", historyItem.getFolder());
                        contentValues.put("clickTimes", Integer.valueOf(historyItem.getOrder()));
                        contentValues.put("updated_at", Long.valueOf(historyItem.getUpdatedAt()));
                        contentValues.put("created_at", Long.valueOf(historyItem.getCreatedAt()));
                        db.insert("bookmarks", null, contentValues);
                    }
                }
                db.setTransactionSuccessful();
                // The count is set only after the loop finishes. Any exception makes the method
                // return 0, and finally rolls back the whole batch.
                i = items.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }
        return i;
    }

    @Override
    public List<HistoryItem> search(String query, String folder, int limit) {
        String selection;
        String[] args;
        List<HistoryItem> arrayList = new ArrayList();
        // A null or blank query returns an empty list without a query; otherwise the trimmed text
        // is used.
        if (query != null && !(query = query.trim()).isEmpty()) {
            // With query "news", pattern "%_news%" needs at least one character before the match.
            // It finds "a news site" in url or title, but not text that begins with "news". The
            // prefix "news%" matches titles that begin with it.
            String pattern = "%_" + query + "%";
            String prefix = query + "%";
            // A null or empty folder searches every folder. Otherwise the same three matches are
            // limited to that folder, and the parentheses keep the or-terms inside the folder
            // test.
            if (folder == null || folder.isEmpty()) {
                selection = "url like ? or title like ? or title like ?";
                args = new String[]{pattern, pattern, prefix};
            } else {
                selection = "folder = ? and (url like ? or title like ? or title like ?)";
                args = new String[]{folder, pattern, pattern, prefix};
            }
            try {
                // Results come highest id first. A limit of zero or less passes null, which means
                // no limit.
                Cursor query2 = this.helper.getDatabase().query("bookmarks", COLUMNS, selection, args, null, null, "id desc", limit <= 0 ? null : String.valueOf(limit));
                try {
                    while (query2.moveToNext()) {
                        HistoryItem readBookmark = readBookmark(query2);
                        if (readBookmark != null) {
                            arrayList.add(readBookmark);
                        }
                    }
                    query2.close();
                } catch (Throwable th) {
                    if (query2 != null) {
                        try {
                            query2.close();
                        } catch (Throwable unused) {
                        }
                    }
                    throw th;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    @Override
    public HistoryItem findByUrl(String url) {
        // A null or empty url returns null without querying.
        if (url == null || url.isEmpty()) {
            return null;
        }
        HistoryItem historyItem = null;
        String[] urlVariants = UrlUtil.urlVariants(url);
        try {
            // Every string from UrlUtil.urlVariants is bound as an argument of the IN list, sized
            // to match. Limit "1" with no ordering keeps one hit, so which row comes back is not
            // fixed when several match.
            Cursor query = this.helper.getDatabase().query("bookmarks", COLUMNS, "url in " + UrlUtil.placeholders(urlVariants.length), urlVariants, null, null, null, "1");
            try {
                if (query.moveToNext()) {
                    historyItem = readBookmark(query);
                }
                query.close();
            } catch (Throwable th) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Throwable unused) {
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyItem;
    }

    @Override
    public Cursor queryCursor(String[] columns, String selection, String[] selectionArgs, String groupBy) {
        // Returns the open cursor over the raw table, with no having or order clause; the caller
        // must close it.
        return this.helper.getDatabase().query("bookmarks", columns, selection, selectionArgs, groupBy, null, null);
    }

    @Override
    public boolean deleteByUrls(String urls) {
        // The input is trimmed and expanded through UrlUtil.urlVariants, and every row whose url
        // equals any variant is deleted. Null or blank input returns false.
        if (urls != null) {
            String trim = urls.trim();
            if (!trim.isEmpty()) {
                String[] urlVariants = UrlUtil.urlVariants(trim);
                return this.helper.getDatabase().delete("bookmarks", "url in " + UrlUtil.placeholders(urlVariants.length), urlVariants) > 0;
            }
        }
        return false;
    }

    @Override
    public boolean updateBookmark(int id, String url, String title, String folder) {
        // Non-positive ids are refused. Only url, title, folder and updated_at (set to now, in
        // seconds) change; clickTimes and created_at keep their values, and null arguments are
        // stored as NULL.
        if (id <= 0) {
            return false;
        }
        SQLiteDatabase db = this.helper.getDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("url", url);
            contentValues.put("title", title);
            contentValues.put("folder", folder);
            contentValues.put("updated_at", Long.valueOf(System.currentTimeMillis() / 1000));
            return db.update("bookmarks", contentValues, "id = ?", new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<HistoryItem> getAll() {
        ArrayList arrayList = new ArrayList();
        try {
            // No selection and no ordering: every bookmark from every folder, in SQLite's order.
            Cursor query = this.helper.getDatabase().query("bookmarks", COLUMNS, null, null, null, null, null);
            try {
                while (query.moveToNext()) {
                    HistoryItem historyItem = readBookmark(query);
                    if (historyItem != null) {
                        arrayList.add(historyItem);
                    }
                }
                query.close();
            } catch (Throwable th) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Throwable unused) {
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    @Override
    public boolean reorder(String folder, int fromPos, int toPos) {
        // Moving an item to its own position is reported as false without touching the database.
        if (fromPos == toPos) {
            return false;
        }
        // Positions index the folder's list as queryFolder returns it, sorted by clickTimes. The
        // leading folder or "..." entries that listEntries adds are not part of this list.
        List<HistoryItem> queryFolder = queryFolder(folder);
        int size = queryFolder.size();
        if (fromPos >= size || toPos >= size) {
            return false;
        }
        SQLiteDatabase db = this.helper.getDatabase();
        boolean z = false;
        try {
            int i = 0;
            // Adjacent swaps move the item at fromPos to toPos and shift the items between by one
            // place. For [A,B,C,D], moving 1 to 3 gives [A,C,D,B], and moving 3 to 1 gives
            // [A,D,B,C].
            if (toPos > fromPos) {
                for (int i2 = fromPos; i2 < toPos; i2++) {
                    Collections.swap(queryFolder, i2, i2 + 1);
                }
            } else {
                while (fromPos > toPos) {
                    Collections.swap(queryFolder, fromPos, fromPos - 1);
                    fromPos--;
                }
            }
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();
            // the list position becomes the stored order
            while (i < size) {
                // Every row in the folder is renumbered 0 to size-1. This closes any gaps left by
                // insertBookmark's table-wide maximum.
                contentValues.put("clickTimes", Integer.valueOf(i));
                db.update("bookmarks", contentValues, "id = ?", new String[]{String.valueOf(queryFolder.get(i).getId())});
                i++;
            }
            // True only when the folder had rows and the loop finished without an exception.
            z = size > 0;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            db.endTransaction();
            throw th;
        }
        db.endTransaction();
        return z;
    }

    static {
        // This order must match readBookmark's indexes. It is also the column order of every query
        // that passes COLUMNS.
        String[] strArr = new String[7];
        strArr[0] = "id";
        strArr[1] = "url";
        strArr[2] = "title";
        strArr[3] = "folder";
        strArr[4] = "clickTimes";
        strArr[5] = "updated_at";
        strArr[6] = "created_at";
        COLUMNS = strArr;
    }
}
