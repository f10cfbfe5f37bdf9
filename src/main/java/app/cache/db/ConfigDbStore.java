/*
 * Persists CacheEntry values keyed by domain in the SQLite table "conf". Each value is stored as
 * the text CacheCodec.encode produces and is turned back by CacheCodec.decode on load. Writes
 * replace a domain by deleting its row and inserting a fresh one inside a transaction, so an
 * exception keeps the old row. loadAll reads the whole table into a map, which ConfigCache uses to
 * refill its memory copy.
 */
package app.cache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cache.CacheCodec;
import app.cache.CacheEntry;
import app.db.DatabaseHelper;
import timber.log.Timber;

import java.util.HashMap;
import java.util.Map;

public class ConfigDbStore implements ConfigPersistence {
    public final DatabaseHelper helper;

    public ConfigDbStore(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static void createTable(SQLiteDatabase db) {
        // domain is the primary key, so each domain has at most one row; data may be NULL.
        db.execSQL("CREATE TABLE conf(domain TEXT NOT NULL PRIMARY KEY,data TEXT)");
    }

    public static void upgrade(SQLiteDatabase db, int currVersion, int newVersion) {
        // Installs at schema version 6 or below gain the table on upgrade; newVersion is not
        // consulted.
        if (currVersion <= 6) {
            createTable(db);
        }
    }

    @Override
    public void saveAll(Map<String, CacheEntry> map) {
        // An empty map returns at once. A null map throws a NullPointerException to the caller,
        // since this check is outside the try.
        if (map.isEmpty()) {
            return;
        }
        SQLiteDatabase db = this.helper.getDatabase();
        try {
            try {
                db.beginTransaction();
                ContentValues contentValues = new ContentValues();
                for (Map.Entry<String, CacheEntry> entry : map.entrySet()) {
                    // Each key's old row is always removed. A new row is inserted only when the
                    // value is non-null and not empty, so a null or empty value acts as a delete.
                    db.delete("conf", "domain = ?", new String[]{entry.getKey()});
                    if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                        // The ContentValues object is reused without clearing, because both keys
                        // are overwritten before every insert.
                        contentValues.put("domain", entry.getKey());
                        contentValues.put("data", CacheCodec.encode(entry.getValue()));
                        db.insert("conf", null, contentValues);
                    }
                }
                // Reached only if every entry succeeded. Otherwise finally ends the transaction
                // unmarked, and the whole batch rolls back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void remove(String domain) {
        // An empty domain is ignored. The delete is a single statement, so it runs without a
        // transaction.
        if (domain.isEmpty()) {
            return;
        }
        this.helper.getDatabase().delete("conf", "domain = ? ", new String[]{domain});
    }

    @Override
    public void put(String domain, CacheEntry entry) {
        if (domain.isEmpty()) {
            return;
        }
        SQLiteDatabase db = this.helper.getDatabase();
        try {
            try {
                db.beginTransaction();
                // Delete and insert share one transaction, so an exception during the insert keeps
                // the previous row.
                db.delete("conf", "domain = ?", new String[]{domain});
                ContentValues contentValues = new ContentValues();
                contentValues.put("domain", domain);
                contentValues.put("data", CacheCodec.encode(entry));
                db.insert("conf", null, contentValues);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Map<String, CacheEntry> loadAll() {
        Map<String, CacheEntry> map = new HashMap<>();
        try {
            Cursor query = this.helper.getDatabase().query("conf", new String[]{"domain", "data"}, null, null, null, null, null);
            try {
                while (query.moveToNext()) {
                    String string = query.getString(0);
                    String string2 = query.getString(1);
                    // Skips rows with a null or empty domain, rows with null data, and rows for
                    // which CacheCodec.decode returns null.
                    if (string != null && string.length() > 0 && string2 != null) {
                        CacheEntry decode = CacheCodec.decode(string2);
                        if (decode != null) {
                            map.put(string, decode);
                        }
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
            // Errors are logged and the entries read so far are returned, so a read failure yields
            // a partial or empty map.
            Timber.e(e);
        }
        return map;
    }
}
