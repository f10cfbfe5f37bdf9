/*
 * Opens the single app database file and gives each store a chance to create or migrate its own
 * tables. The helper makes no schema decisions itself. It calls each store's static hooks in a
 * fixed order.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.addons.db.AddonDao;
import app.bookmark.db.SqliteBookmarkDao;
import app.cache.db.ConfigDbStore;
import app.data.dao.suggestion.SuggestionDao;
import app.download.core.db.ChunkDao;
import app.history.store.HistoryStoreImpl;
import app.settings.db.SettingsDao;

/**
 * The one app database: each store's table is made and upgraded through its own hooks.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, with their stored
     * version as oldVersion.
     */
    public static final int VERSION = 9;

    public DatabaseHelper(Context context) {
        super(context, "browser.db", null, VERSION);
    }

    /**
     * Every store reaches the database through this call, and getWritableDatabase opens or creates
     * the file on first use.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only for a database that does not exist yet, and it creates every store's
        // table.
        HistoryStoreImpl.createTable(db);
        SqliteBookmarkDao.createTable(db);
        SuggestionDao.createTable(db);
        AddonDao.createTable(db);
        ConfigDbStore.createTable(db);
        SettingsDao.createTable(db);
        ChunkDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each hook gets both versions and decides by itself which steps apply, so a hook with
        // nothing to do for a range must leave the schema alone.
        HistoryStoreImpl.upgrade(db, oldVersion, newVersion);
        SqliteBookmarkDao.upgrade(db, oldVersion, newVersion);
        AddonDao.migrate(db, oldVersion, newVersion);
        ConfigDbStore.upgrade(db, oldVersion, newVersion);
        SettingsDao.migrate(db, oldVersion, newVersion);
    }
}
