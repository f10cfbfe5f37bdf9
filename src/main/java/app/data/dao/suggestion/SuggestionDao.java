/*
 * Stores favorites as rows of id, url, title and position in one table. Every read goes through
 * query, which sorts by position and then by id. updateState reads the whole sorted list to work
 * out new positions, and insertRecord does the same when no order is given, so an item's list
 * index and its stored position are meant to agree. Writes that touch several rows run inside one
 * transaction.
 */
package app.data.dao.suggestion;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;
import app.entry.db.EntryDao;
import app.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite favorites store, table favorites, ordered by position.
 */
public class SuggestionDao implements EntryDao {
    public final DatabaseHelper helper;

    public SuggestionDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Called once by the database helper when the database is first created. New rows take
     * position 0 unless a position is given.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorites(id INTEGER PRIMARY KEY,url TEXT,title TEXT,position INTEGER DEFAULT 0)");
    }

    @Override
    public void updateState(int fromPosition, int toPosition) {
        List<HistoryItem> items = listAll();
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= items.size() || toPosition >= items.size()) {
            return;
        }
        items.add(toPosition, items.remove(fromPosition));
        SQLiteDatabase db = helper.getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < items.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("position", i);
                db.update("favorites", values, "id = ?", new String[]{String.valueOf(items.get(i).getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int insertRecord(HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.getUrl());
        values.put("title", item.getTitle());
        SQLiteDatabase db = helper.getDatabase();
        if (item.getId() > 0) {
            db.update("favorites", values, "id = ?", new String[]{String.valueOf(item.getId())});
            return item.getId();
        }
        values.put("position", item.getOrder() >= 0 ? item.getOrder() : listAll().size());
        return (int) db.insert("favorites", null, values);
    }

    @Override
    public HistoryItem findByKeyword(String url) {
        List<HistoryItem> items = query("url = ?", new String[]{url});
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public void deleteKeyword(String url) {
        helper.getDatabase().delete("favorites", "url = ?", new String[]{url});
    }

    @Override
    public void deleteById(int id) {
        helper.getDatabase().delete("favorites", "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public HistoryItem findById(int id) {
        List<HistoryItem> items = query("id = ?", new String[]{String.valueOf(id)});
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public List<HistoryItem> listByPrefix(String prefix, int matchType) {
        // With matchType 0 the pattern is prefix followed by %, so "ab" matches urls that begin
        // with it. Any other matchType gives %ab%, which matches urls that contain it.
        return query("url LIKE ?", new String[]{(matchType == 0 ? "" : "%") + prefix + "%"});
    }

    @Override
    public List<HistoryItem> listAll() {
        return query(null, null);
    }

    @Override
    public void replaceAll(List<HistoryItem> items) {
        SQLiteDatabase db = helper.getDatabase();
        db.beginTransaction();
        try {
            db.delete("favorites", null, null);
            for (HistoryItem item : items) {
                ContentValues values = new ContentValues();
                values.put("url", item.getUrl());
                values.put("title", item.getTitle());
                values.put("position", item.getOrder());
                db.insert("favorites", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rows with the same position come back in id order. The selection and args go to SQLite as
     * they are, and null for both means all rows.
     */
    public final List<HistoryItem> query(String selection, String[] args) {
        List<HistoryItem> list = new ArrayList<>();
        try (Cursor c = helper.getDatabase().query("favorites", new String[]{"id", "url", "title", "position"},
                selection, args, null, null, "position, id")) {
            while (c.moveToNext()) {
                HistoryItem item = HistoryItem.createWithId(c.getInt(0), c.getString(1), c.getString(2));
                item.setOrder(c.getInt(3));
                list.add(item);
            }
        }
        return list;
    }
}
