/*
 * Stores userscripts and their per-script variables in a SQLite database with two tables, scripts
 * and variables, and keeps downloaded resources as files in a cache directory. Each script is one
 * row of the scripts table holding both its metadata and its code and matching rules. The
 * to*Values methods turn model objects into ContentValues for writes, and the read* methods turn
 * cursor rows back into models. Resource files are reached through resourceFile, which names each
 * file by hashing its URL, so isValid, getDescription, loadBytes and deleteScripts all depend on
 * the constructor having set resourceDir. Read methods catch exceptions and return null or partial
 * lists rather than throwing.
 */
package app.script;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.script.model.ScriptContent;
import app.script.model.ScriptMeta;
import app.script.model.ScriptRecord;
import app.userscript.util.HashUtils;
import app.userscript.util.Logger2;
import app.userscript.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScriptDatabase extends SQLiteOpenHelper implements ScriptBackend {

    public static final String tag = ScriptDatabase.class.getSimpleName();
    /**
     * Columns read by readScriptInfo; WHERE clauses used with this projection may still refer to
     * columns outside it, such as script_id in getMetaByName.
     */
    public static final String[] scriptColumns = new String[] {
        "_id",
        "name",
        "version",
        "enabled",
        "icon_url",
        "homepage_url",
        "support_url",
        "download_url",
        "last_updated_at",
        "created_at"
    };
    /**
     * Columns read by readScriptCode, queried from the same scripts table as scriptColumns because
     * both views share one row per script.
     */
    public static final String[] scriptCodeColumns = new String[] {
        "_id",
        "script_id",
        "content",
        "matches",
        "exclude_matches",
        "includes",
        "excludes",
        "run_at",
        "requires",
        "resources",
        "grant",
        "flags",
        "enabled"
    };
    /**
     * Absolute path of the resource cache, or null when the directory could not be created; the
     * file operations below return a failure value while it is null.
     */
    public String resourceDir = null;

    public ScriptDatabase(Context context) {
        // The database file is named monkey at schema version 2, so an existing version 1 database
        // goes through onUpgrade when first opened.
        super(context, "monkey", null, 2);
        // getExternalFilesDir returns null when external app storage is unavailable, in which case
        // the internal files directory is used with the same gm subfolder.
        File storeDir = context.getExternalFilesDir("gm");
        if (storeDir == null) {
            storeDir = new File(context.getFilesDir(), "gm");
        }
        File dir = new File(storeDir, "resources");
        // exists is checked first because mkdirs returns false for a directory that is already
        // there.
        if (dir.exists() || dir.mkdirs()) {
            resourceDir = dir.getAbsolutePath();
            Logger2.logVerbose(tag, "resource directory: " + resourceDir);
        }
        Logger2.logVerbose(tag, "local script data source construct");
    }

    public static boolean deleteRecursively(File file) {
        // Null or an absent file counts as success, so callers can treat "nothing there" as
        // already deleted.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    // The first child that cannot be removed stops the walk, leaving later
                    // siblings and the parent in place.
                    if (!deleteRecursively(child)) {
                        return false;
                    }
                }
            }
        }
        // A directory is deleted only after its children because File.delete fails on a non-empty
        // directory.
        return file.delete();
    }

    @Override
    public String getDescription(String name) {
        // Reads the cached file for the URL as text; nothing is downloaded here, so callers that
        // need the file present go through isValid first.
        File file = resourceFile(name);
        return NetworkUtils.readTextFile(file);
    }

    // Downloads the resource into the cache directory unless a non-empty copy is already there
    @Override
    public boolean isValid(String url) {
        File file = resourceFile(url);
        // null means either resourceDir is unset or the URL is null or empty, so there is nowhere
        // to download to.
        if (file == null) {
            return false;
        }
        // A zero-length file is treated as absent and downloaded again.
        if (file.exists() && file.length() > 0) {
            Logger2.logVerbose(tag, "resource exists for: " + url);
            return true;
        }
        Logger2.logVerbose(tag, "download resource: " + url);
        boolean result = NetworkUtils.downloadToFile(url, resourceFile(url));
        // A failed download removes whatever was written so the next call retries instead of
        // finding a leftover file.
        if (!result) {
            deleteRecursively(file);
        }
        Logger2.logVerbose(tag, "download resource: " + url + ", result: " + result);
        return result;
    }

    public final ContentValues toScriptValues(ScriptRecord record) {
        // Both maps can hold _id and enabled, and the code map is added second, so its values win:
        // a meta marked enabled with content marked disabled is stored with enabled 0.
        ContentValues content = new ContentValues();
        if (record == null) {
            return content;
        }
        content.putAll(toScriptInfoValues(record.getMeta()));
        content.putAll(toScriptCodeValues(record.getContent()));
        return content;
    }

    public final ContentValues toScriptCodeValues(ScriptContent code) {
        ContentValues content = new ContentValues();
        if (code == null) {
            return content;
        }
        int id = code.getId();
        // _id is written only when positive, so a new record leaves it out and SQLite assigns the
        // row id on insert.
        if (id > 0) {
            content.put("_id", id);
        }
        content.put("script_id", code.getScriptId());
        // A null script body becomes an empty string because the content column is declared NOT
        // NULL.
        content.put("content", code.getContent() == null ? "" : code.getContent());
        content.put("matches", code.getMatches());
        content.put("exclude_matches", code.getExcludeMatches());
        content.put("includes", code.getIncludes());
        content.put("excludes", code.getExcludes());
        content.put("run_at", code.getRunAt());
        content.put("requires", code.getRequires());
        content.put("resources", code.getResources());
        content.put("enabled", code.isEnabled() ? 1 : 0);
        content.put("grant", code.getMask());
        content.put("flags", code.getFlags());
        return content;
    }

    public final ScriptContent readScriptCode(Cursor cursor) {
        // Expects the cursor already positioned on a row selected with the scriptCodeColumns; a
        // missing column makes getColumnIndexOrThrow throw, which is caught and reported as null.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        try {
            ScriptContent code = new ScriptContent();
            code.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            code.setScriptId(cursor.getString(cursor.getColumnIndexOrThrow("script_id")));
            code.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            code.setMatches(cursor.getString(cursor.getColumnIndexOrThrow("matches")));
            code.setExcludeMatches(cursor.getString(cursor.getColumnIndexOrThrow("exclude_matches")));
            code.setIncludes(cursor.getString(cursor.getColumnIndexOrThrow("includes")));
            code.setExcludes(cursor.getString(cursor.getColumnIndexOrThrow("excludes")));
            code.setRunAt(cursor.getInt(cursor.getColumnIndexOrThrow("run_at")));
            code.setRequires(cursor.getString(cursor.getColumnIndexOrThrow("requires")));
            code.setResources(cursor.getString(cursor.getColumnIndexOrThrow("resources")));
            // Only a stored 1 counts as enabled; any other integer reads as false.
            code.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1 ? true : false);
            code.setMask(cursor.getInt(cursor.getColumnIndexOrThrow("grant")));
            code.setFlags(cursor.getInt(cursor.getColumnIndexOrThrow("flags")));
            return code;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    public final ContentValues toScriptInfoValues(ScriptMeta meta) {
        // Same rules as toScriptCodeValues: a null meta gives an empty map and a non-positive id
        // is left out.
        ContentValues content = new ContentValues();
        if (meta == null) {
            return content;
        }
        int id = meta.getId();
        if (id > 0) {
            content.put("_id", id);
        }
        content.put("name", meta.getName());
        content.put("version", meta.getVersion());
        content.put("enabled", meta.isEnabled() ? 1 : 0);
        content.put("icon_url", meta.getIconUrl());
        content.put("homepage_url", meta.getHomepageUrl());
        content.put("download_url", meta.getDownloadUrl());
        content.put("last_updated_at", meta.getLastUpdatedAt());
        content.put("created_at", meta.getCreatedAt());
        return content;
    }

    public final ScriptMeta readScriptInfo(Cursor cursor) {
        // Mirrors readScriptCode for the scriptColumns projection; timestamps are read as longs
        // and any read failure returns null so callers can skip the row.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        try {
            ScriptMeta meta = new ScriptMeta();
            meta.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            meta.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            meta.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("version")));
            meta.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1 ? true : false);
            meta.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("icon_url")));
            meta.setHomepageUrl(cursor.getString(cursor.getColumnIndexOrThrow("homepage_url")));
            meta.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("download_url")));
            meta.setLastUpdatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_at")));
            meta.setCreatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("created_at")));
            return meta;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    public final ContentValues toVariableValues(String script, String url, String value) {
        // The url parameter is stored in the name column, so it acts as the variable key.
        ContentValues content = new ContentValues();
        content.put("script_id", script);
        content.put("name", url);
        content.put("value", value);
        return content;
    }

    public final String readVariableValue(Cursor cursor) {
        // Reads only the value column, so it works with the single-column projection used by
        // getValue.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        try {
            return cursor.getString(cursor.getColumnIndexOrThrow("value"));
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    // Cached resources are stored under a hash of their URL
    public final File resourceFile(String name) {
        // Both checks return null instead of a File, which callers treat as "cannot be cached".
        if (resourceDir == null || resourceDir.isEmpty()) {
            return null;
        }
        if (name == null || name.isEmpty()) {
            return null;
        }
        return new File(resourceDir, hashName(name));
    }

    public final String hashName(String name) {
        // deleteScripts uses this same method to recognise which cached files to keep, so both
        // must hash names identically.
        return HashUtils.md5Hex(name);
    }

    @Override
    public ScriptMeta getMeta(int id) {
        // Returns the first row whose _id matches, or null when there is none or the query fails;
        // the id is an int, so concatenating it yields plain SQL.
        ScriptMeta meta = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String where = "_id = " + id;
            Cursor cursor = db.query("scripts", scriptColumns, where, null, null, null, null);
            if (cursor.moveToNext()) {
                meta = readScriptInfo(cursor);
            }
            cursor.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return meta;
    }

    @Override
    public boolean setValueIfAbsent(String script, String key) {
        // Deletes every variables row matching the script and key and returns true when at least
        // one was removed; putScript relies on this to clear the old value.
        SQLiteDatabase db = getWritableDatabase();
        String where = "script_id = ? AND name = ?";
        String[] args = new String[] { script, key };
        return db.delete("variables", where, args) > 0;
    }

    @Override
    public boolean setEnabled(int id, boolean enabled) {
        Logger2.logVerbose(tag, "set script enabled, script: " + id + ", enalbed: " + enabled);
        // Row ids start at 1, so zero or negative ids are rejected without touching the database.
        if (id <= 0) {
            return false;
        }
        ContentValues content = new ContentValues();
        content.put("enabled", enabled ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        String where = "_id = " + id;
        // Returns true only when a row was changed, so an unknown id reports false.
        return db.update("scripts", content, where, null) > 0;
    }

    @Override
    public boolean saveScript(int id, ScriptRecord record) {
        // Updates an existing row in place from the full record; a missing row makes update affect
        // nothing and return false.
        if (id <= 0 || record == null) {
            return false;
        }
        ContentValues content = toScriptValues(record);
        // created_at is dropped so saving keeps the row's original creation time while every other
        // merged column is overwritten.
        content.remove("created_at");
        SQLiteDatabase db = getWritableDatabase();
        String where = "_id = " + id;
        return db.update("scripts", content, where, null) > 0;
    }

    @Override
    public void putScript(String script, String key, String value) {
        if (script == null || script.isEmpty()) {
            return;
        }
        if (key == null || key.isEmpty()) {
            return;
        }
        // Clearing first means a null or empty value leaves the key removed rather than stored
        // empty.
        setValueIfAbsent(script, key);
        if (value == null || value.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The delete and insert run in one transaction so both take effect or neither does; if
            // anything throws, setTransactionSuccessful is skipped and endTransaction rolls back.
            db.beginTransaction();
            String where = "script_id = ? AND name = ?";
            String[] args = new String[] { script, key };
            db.delete("variables", where, args);
            ContentValues content = toVariableValues(script, key, value);
            db.insert("variables", null, content);
            db.setTransactionSuccessful();
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<ScriptMeta> getAllMetas() {
        List<ScriptMeta> metas = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Newest-created scripts come first; rows that fail to parse are skipped, and an
            // exception part way through returns the rows collected so far.
            Cursor cursor = db.query("scripts", scriptColumns, null, null, null, null, "created_at DESC");
            while (cursor.moveToNext()) {
                ScriptMeta meta = readScriptInfo(cursor);
                if (meta == null) {
                    continue;
                }
                metas.add(meta);
            }
            cursor.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return metas;
    }

    @Override
    public String getValue(String script, String key) {
        String value = null;
        if (script == null || script.isEmpty()) {
            return null;
        }
        if (key == null || key.isEmpty()) {
            return null;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            String where = "script_id = ? AND name = ?";
            String[] args = new String[] { script, key };
            // Script ids and keys are arbitrary strings, so they are bound through args rather
            // than concatenated; only the first matching row is read.
            Cursor cursor = db.query("variables", new String[] { "value" }, where, args, null, null, null, null);
            if (cursor.moveToNext()) {
                value = readVariableValue(cursor);
            }
            cursor.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return value;
    }

    @Override
    public String getCodeById(int id) {
        String content = null;
        // Reads just the content column for one row, giving null when the row is missing or the
        // query fails.
        try {
            SQLiteDatabase db = getReadableDatabase();
            String where = "_id = " + id;
            Cursor cursor = db.query("scripts", new String[] { "content" }, where, null, null, null, null);
            if (cursor.moveToNext()) {
                content = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return content;
    }

    @Override
    public int addScript(ScriptRecord record) {
        Logger2.logVerbose(tag, "add script: " + record);
        // Returns 0 for a null record; SQLiteDatabase.insert returns -1 on failure, which the int
        // cast keeps, so callers should test for a positive id.
        if (record == null) {
            return 0;
        }
        ContentValues content = toScriptValues(record);
        SQLiteDatabase db = getWritableDatabase();
        return (int) db.insert("scripts", null, content);
    }

    @Override
    public ScriptMeta getMetaByName(String name) {
        ScriptMeta meta = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Matches on the script_id text column, not _id, and returns the first row found.
            String where = "script_id = ?";
            String[] args = new String[] { name };
            Cursor cursor = db.query("scripts", scriptColumns, where, args, null, null, null);
            if (cursor.moveToNext()) {
                meta = readScriptInfo(cursor);
            }
            cursor.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return meta;
    }

    @Override
    public boolean deleteScript(int id) {
        // Removes only the scripts row; variables rows stored under the script's script_id text
        // are left as they are.
        if (id <= 0) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        String where = "_id = " + id;
        return db.delete("scripts", where, null) > 0;
    }

    @Override
    public String[] getValueKeys(String script) {
        // An empty or null script gives an empty array, never null.
        if (script == null || script.isEmpty()) {
            return new String[0];
        }
        List<String> keys = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String where = "script_id = ?";
            String[] args = new String[] { script };
            Cursor cursor = db.query("variables", new String[] { "name" }, where, args, null, null, null, null);
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                // Empty or null names are skipped so the array holds only usable keys.
                if (key == null || key.isEmpty()) {
                    continue;
                }
                keys.add(key);
            }
            cursor.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return keys.toArray(new String[0]);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Logger2.logVerbose(tag, "local script data source on create");
        // One scripts row carries both metadata and code columns, which is why scriptColumns and
        // scriptCodeColumns query the same table.
        database.execSQL("CREATE TABLE scripts (_id INTEGER PRIMARY KEY, script_id TEXT NOT NULL, name TEXT, version TEXT, content TEXT NOT NULL, matches TEXT, exclude_matches TEXT, includes TEXT, excludes TEXT, run_at INTEGER DEFAULT 0, requires TEXT, resources TEXT, enabled INTEGER DEFAULT 0, flags INTEGER DEFAULT 0, grant INTEGER DEFAULT 0, icon_url TEXT, homepage_url TEXT, support_url TEXT, download_url TEXT, last_updated_at INTEGER DEFAULT 0, created_at INTEGER DEFAULT 0);");
        // Variables are keyed by the script's script_id text plus the name column, not by the
        // numeric script _id.
        database.execSQL("CREATE TABLE variables (_id INTEGER PRIMARY KEY, script_id TEXT NOT NULL, name TEXT NOT NULL, value TEXT);");
    }

    // Version 1 had no grant column; existing scripts get all grant bits set
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger2.logVerbose(tag, "local script data source on upgrade");
        // Only an upgrade from version 1 changes anything: the grant column is added and then
        // filled for every existing row with the fixed value shown.
        if (oldVersion == 1) {
            database.execSQL("ALTER TABLE scripts ADD COLUMN grant INTEGER;");
            database.execSQL("UPDATE scripts SET grant = " + String.valueOf(268435455));
        }
    }

    // Deletes cached resource files not belonging to the given URLs; with no URLs the whole cache is cleared
    @Override
    public boolean deleteScripts(Set<String> names) {
        // Without a cache directory nothing can be pruned and false is returned.
        if (resourceDir == null || resourceDir.isEmpty()) {
            return false;
        }
        File directory = new File(resourceDir);
        if (names == null || names.isEmpty()) {
            // The directory itself is removed and then recreated, so it exists afterwards even
            // though the result reports only the deletion.
            boolean result = deleteRecursively(directory);
            directory.mkdirs();
            return result;
        }
        // Names are hashed the same way resourceFile does so they can be compared with file names.
        Set<String> hashes = new HashSet<>();
        for (String name : names) {
            hashes.add(hashName(name));
        }
        File[] files = directory.listFiles();
        // An empty or unlistable directory reports false even though nothing needed deleting.
        if (files == null || files.length == 0) {
            return false;
        }
        int failed = 0;
        for (File file : files) {
            // Files named by the hash of a kept URL stay; everything else, subdirectories
            // included, is deleted, and the result is true only if every deletion succeeded.
            if (hashes.contains(file.getName())) {
                continue;
            }
            if (!deleteRecursively(file)) {
                failed += 1;
            }
        }
        return failed == 0;
    }

    @Override
    public List<ScriptContent> getAllContents() {
        List<ScriptContent> contents = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            // No sort order is requested; rows that fail to parse are skipped.
            Cursor cursor = db.query("scripts", scriptCodeColumns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                ScriptContent content = readScriptCode(cursor);
                if (content == null) {
                    continue;
                }
                contents.add(content);
            }
            cursor.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return contents;
    }

    @Override
    public byte[] loadBytes(String name) {
        // Returns the bytes of the cached file for the URL without downloading it.
        return NetworkUtils.readBytes(resourceFile(name));
    }
}
