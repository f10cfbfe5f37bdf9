/*
 * Persists SettingsData records in the SQLite table settings, which createTable or migrate creates
 * and the injected DatabaseHelper reaches. toContentValues and fromCursor convert between the
 * object and all eight columns, and every reader and writer goes through them. replaceAll runs a
 * bulk import inside one transaction: before each insert it replaces rows by content for types 1
 * and 2 and by title for type 3. Readers log errors and return null or the rows gathered so far,
 * while single-row writers let database exceptions reach the caller.
 */
package app.settings.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;
import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class SettingsDao implements SettingsStore {

    public final DatabaseHelper dbHelper;

    public SettingsDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings(id INTEGER PRIMARY KEY,title TEXT,content TEXT,note TEXT,flag INTEGER DEFAULT 0,type INTEGER DEFAULT 0,updated_at INTEGER DEFAULT 0,created_at INTEGER DEFAULT 0)");
    }

    public static void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 8) {
            // Databases at version 8 or older get the full current schema here, so no later column
            // additions are needed.
            db.execSQL("CREATE TABLE settings(id INTEGER PRIMARY KEY,title TEXT,content TEXT,note TEXT,flag INTEGER DEFAULT 0,type INTEGER DEFAULT 0,updated_at INTEGER DEFAULT 0,created_at INTEGER DEFAULT 0)");
        }
    }

    @Override
    public SettingsData getSetting(int settingId) {
        SettingsData data = null;
        try {
            Cursor cursor = dbHelper.getDatabase()
                    .query("settings", null,
                            "id = " + settingId, null, null, null, null, "1");
            if (cursor.moveToNext()) {
                data = fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public List<SettingsData> getAllSettings() {
        List<SettingsData> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getDatabase();
        try {
            // A null projection selects all columns, which fromCursor needs because it looks each
            // one up by name.
            Cursor query = db.query("settings", null, null, null,
                    null, null, null);
            while (query.moveToNext()) {
                SettingsData data = fromCursor(query);
                // Rows that fromCursor cannot map are skipped instead of ending the read.
                if (data != null) {
                    list.add(data);
                }
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public int insertSetting(SettingsData data) {
        if (data == null) {
            // A null record is reported as id 0, which no SQLite-assigned rowid uses.
            return 0;
        }
        ContentValues contentValues = toContentValues(data);
        Logger2.debug("add settings data: %s", data.toJson().toString());
        SQLiteDatabase database = dbHelper.getDatabase();
        // insert returns the new rowid, or -1 on failure, narrowed here to int.
        return (int) database.insert("settings", null, contentValues);
    }

    @Override
    public boolean replaceAll(List<SettingsData> list) {
        // A null or empty list counts as failure and writes nothing.
        if (list == null || list.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getDatabase();
        boolean result = false;
        int count = 0;
        try {
            // All deletes and inserts commit together; an exception skips
            // setTransactionSuccessful, so endTransaction rolls back every change.
            db.beginTransaction();
            for (SettingsData item : list) {
                if (item == null) {
                    continue;
                }
                // Resetting id makes toContentValues leave it out, so each insert gets a fresh
                // rowid; note that this modifies the caller's objects.
                item.setId(0);
                // check exists
                if (item.getType() == 1 || item.getType() == 2) {
                    Cursor cursor = null;
                    try {
                        cursor = db.query(
                                "settings",
                                new String[]{"content"},
                                "type = ? and content = ?",
                                new String[]{String.valueOf(item.getType()), item.getContent()},
                                null,
                                null,
                                null,
                                "1"
                        );
                        // An existing row with the same type and content means the item is skipped
                        // and not counted; continue still runs the finally block that closes the
                        // cursor.
                        if (cursor != null && cursor.moveToFirst()) {
                            continue;
                        }
                    } catch (Exception e) {
                        // A failed lookup is only logged, and the item is still imported.
                        Logger2.error(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (item.getContent() != null) {
                        // Rows with this content are removed whatever their type, so one content
                        // value ends up with a single row.
                        db.delete("settings",
                                "content = ?",
                                new String[]{item.getContent()});
                    }
                } else if (item.getType() == 3) {
                    // Type 3 items replace any row that has the same title.
                    db.delete("settings",
                            "title = ?",
                            new String[]{item.getTitle()});
                }

                long id = db.insert("settings", null, toContentValues(item));
                if (id > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // The result is true only when every element was inserted: a list of 3 with one null or
        // duplicate skipped gives count 2 and false, although the other two rows are committed.
        if (count == list.size()) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean deleteSetting(int settingId) {
        SQLiteDatabase database = dbHelper.getDatabase();
        // Returns true when at least one row matched; the id is concatenated into the clause as an
        // int.
        return database.delete("settings",
                "id = " + settingId, null) > 0;
    }

    @Override
    public boolean updateSetting(int settingId, SettingsData data) {
        SQLiteDatabase database = dbHelper.getDatabase();
        // toContentValues writes all fields, and also id when data's id is positive, so the row
        // can take a new id.
        return database.update("settings", toContentValues(data),
                "id = " + settingId, null) > 0;
    }

    @Override
    public List<SettingsData> getSettingsByType(int type) {
        List<SettingsData> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getDatabase();
        try {
            Cursor query = db.query("settings", null,
                    "type = " + type,
                    null, null, null, null);
            while (query.moveToNext()) {
                SettingsData data = fromCursor(query);
                if (data != null) {
                    list.add(data);
                }
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public final ContentValues toContentValues(SettingsData data) {
        ContentValues values = new ContentValues();
        if (data == null) {
            return values;
        }
        // Ids of 0 or below are left out so that SQLite assigns one through the INTEGER PRIMARY
        // KEY.
        if (data.getId() > 0) {
            values.put("id", data.getId());
        }
        values.put("title", data.getTitle());
        values.put("content", data.getContent());
        values.put("note", data.getNote());
        values.put("flag", data.getFlag());
        values.put("type", data.getType());
        values.put("updated_at", data.getUpdatedAt());
        values.put("created_at", data.getCreatedAt());

        return values;
    }

    public final SettingsData fromCursor(Cursor cursor) {
        // Returns null for a missing or closed cursor.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        try {
            SettingsData data = new SettingsData();

            // getColumnIndexOrThrow makes a missing column throw, and the catch turns that into
            // null.
            data.setId(
                    cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            data.setTitle(cursor.getString(
                    cursor.getColumnIndexOrThrow("title")));
            data.setContent(cursor.getString(
                    cursor.getColumnIndexOrThrow("content")));
            data.setNote(cursor.getString(
                    cursor.getColumnIndexOrThrow("note")));
            data.setFlag(cursor.getInt(
                    cursor.getColumnIndexOrThrow("flag")));
            data.setType(cursor.getInt(
                    cursor.getColumnIndexOrThrow("type")));
            data.setUpdatedAt(cursor.getLong(
                    cursor.getColumnIndexOrThrow("updated_at")));
            data.setCreatedAt(cursor.getLong(
                    cursor.getColumnIndexOrThrow("created_at")));
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
