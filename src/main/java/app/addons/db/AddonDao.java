/*
 * Stores and reads script add-ons in the SQLite table addons, reaching the database through the
 * injected DatabaseHelper. createTable builds the current schema for a fresh database, and migrate
 * upgrades older ones. The flag column they add is what getActiveAddons filters on: it keeps only
 * rows whose lowest bit is clear. getAllAddons reads every column a listing needs and widens the
 * cursor window first, because the code column can hold large text, while getActiveAddons reads
 * only id and url. Read failures are logged, and the methods return whatever rows were collected
 * so far.
 */
package app.addons.db;

import android.content.ContentValues;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import app.db.DatabaseHelper;
import app.di.AppAccessors;
import app.model.AddonItem;
import app.model.ScriptMeta;
import app.settings2.SettingsStore2;
import app.util.ScriptNameParser;
import app.util.StringCodec;
import app.util.UrlUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AddonDao implements AddonDataSource {

    public final DatabaseHelper dbHelper;

    public AddonDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Builds the fresh schema, including flag, which migrate adds later for older databases.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE addons(id INTEGER PRIMARY KEY,oid INTEGER,name TEXT,author TEXT,url TEXT,info TEXT,code LONGTEXT,flag INTEGER DEFAULT 0)");
    }

    public static void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases from version 1 or earlier lack the table, so it is created here without flag;
        // the block below then adds that column, since the same upgrade also satisfies oldVersion
        // <= 5.
        if (oldVersion <= 1) {
            db.execSQL("CREATE TABLE addons(id INTEGER PRIMARY KEY,oid INTEGER,name TEXT,author TEXT,url TEXT,info TEXT,code LONGTEXT)");
        }

        if (oldVersion <= 5) {
            // Existing rows get flag 0 from the column default, so they stay active until they are
            // marked.
            db.execSQL("ALTER TABLE addons ADD COLUMN flag INTEGER DEFAULT 0");
            SettingsStore2 settingsAccess = AppAccessors.getAppSettingsAccess();
            // Ids recorded in the app settings are marked with flag 1 below, which drops them from
            // getActiveAddons; a missing settings store leaves nothing to mark.
            int[] pendingIds = settingsAccess == null ? new int[0] : settingsAccess.getPendingIds();
            if (pendingIds.length > 0) {
                ContentValues values = new ContentValues();
                values.put("flag", 1);
                // Holds one bound string per id, so the clause from placeholders must contain
                // pendingIds.length markers; for example, ids {4, 9} bind "4" and "9".
                String[] args = new String[pendingIds.length];
                for (int i = 0; i < pendingIds.length; i++) {
                    args[i] = String.valueOf(pendingIds[i]);
                }
                db.update(
                        "addons",
                        values,
                        "id in " + UrlUtil.placeholders(pendingIds.length),
                        args
                );
                // Clearing the stored ids after the update keeps them from being applied again.
                settingsAccess.setPendingIds(new int[0]);
            }
        }
    }

    @Override
    public List<AddonItem> getAllAddons() {
        List<AddonItem> items = new ArrayList<>();
        try {
            // Returns the newest rows first because ids descend; the column indexes read below
            // follow this projection order: id 0, oid 1, url 2, name 3, flag 4, code 5.
            Cursor cursor = dbHelper.getDatabase().query(
                    "addons",
                    new String[]{
                            "id",
                            "oid",
                            "url",
                            "name",
                            "flag",
                            "code"
                    },
                    null,
                    null,
                    null,
                    null,
                    "id desc"
            );
            try {
                // Called before the first moveToNext so that rows are loaded into the larger
                // window.
                enlargeCursorWindow(cursor);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(3);
                    String code = cursor.getString(5);
                    AddonItem item = new AddonItem();
                    item.setUrl(cursor.getString(2));
                    item.setCode(code);
                    // When no name is stored, it is parsed from the code after base64 decoding,
                    // while the item keeps code in its stored form.
                    if (name == null || name.isEmpty()) {
                        name = ScriptNameParser.parseScriptName(StringCodec.decodeBase64(code));
                    }
                    item.setName(name);
                    item.setId(cursor.getInt(0));
                    item.setOid(cursor.getInt(1));
                    item.setFlag(cursor.getInt(4));
                    items.add(item);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public List<ScriptMeta> getActiveAddons() {
        List<ScriptMeta> items = new ArrayList<>();
        try {
            Cursor cursor = dbHelper.getDatabase().query(
                    "addons",
                    new String[]{
                            "id",
                            "url"
                    },
                    "(flag & 1) = 0",
                    null,
                    null,
                    null,
                    "id desc"
            );
            try {
                while (cursor.moveToNext()) {
                    items.add(new ScriptMeta(cursor.getInt(0), cursor.getString(1)));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public void deleteAll() {
        // Removes every add-on row; unlike the readers, this method lets exceptions reach the
        // caller.
        dbHelper.getDatabase().delete("addons", null, null);
    }

    /**
     * 扩大 CursorWindow 大小
     * Android P+ 使用 setWindow API
     * 其他情况使用反射修改 sCursorWindowSize
     */
    public final void enlargeCursorWindow(Cursor cursor) {
        // A missing or closed cursor has nothing to widen.
        if (cursor == null || cursor.isClosed()) return;
        if (Build.VERSION.SDK_INT >= 28 && cursor instanceof AbstractWindowedCursor) {
            // Android 9.0+ 方案
            ((AbstractWindowedCursor) cursor).setWindow(new CursorWindow("largeWindow", 10 * 1024 * 1024));
        } else {
            // 反射方案
            try {
                Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
                field.setAccessible(true);
                // The field is static, so the 5 * 1024 * 1024 = 5242880 byte size applies
                // process-wide rather than to this cursor; if the field cannot be found or set,
                // the error is only logged.
                field.set(null, 5 * 1024 * 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
