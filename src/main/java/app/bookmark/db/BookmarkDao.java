/*
 * Declares bookmark storage: lookups by id, url, folder or search text, single inserts and bulk
 * saves, edits, deletes, folder renames and reordering within a folder, plus raw cursor access.
 * SqliteBookmarkDao implements it over one SQLite table.
 */
package app.bookmark.db;

import android.database.Cursor;

import app.model.HistoryItem;

import java.util.List;

public interface BookmarkDao {
    boolean deleteByUrls(String url);

    boolean deleteBookmark(int id);

    boolean deleteFolder(String folder);

    HistoryItem findByUrl(String url);

    List<HistoryItem> getAll();

    HistoryItem getBookmark(int id);

    int insertBookmark(HistoryItem historyItem);

    List<HistoryItem> listEntries(String folder);

    List<String> listFolders();

    Cursor queryCursor(String[] projection, String selection, String[] args, String groupBy);

    void renameFolder(String oldFolder, String newFolder);

    boolean reorder(String folder, int from, int to);

    int saveAll(List<HistoryItem> items);

    List<HistoryItem> search(String query, String folder, int limit);

    boolean updateBookmark(int id, String url, String title, String folder);
}
