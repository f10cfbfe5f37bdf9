/*
 * Declares the history, bookmark, entry, addon and hotword operations that HistoryRepository
 * implements. In that class most methods pass straight through to one backing store. The methods
 * fall into reads by id, url, keyword, prefix or page; inserts and bulk saves; updates; and
 * deletes. queryCursor is the one that hands back a raw Cursor rather than model objects.
 */
package app.search.history;

import android.database.Cursor;

import app.model.AddonItem;
import app.model.HistoryItem;
import app.settings.db.SettingsStore;
import androidx.core.util.Pair;

import java.util.List;

public interface HistoryDao {

    List<HistoryItem> listByType(int type);
    List<HistoryItem> searchHistory(String keyword, int limit);
    List<AddonItem> listCategories();
    List<HistoryItem> listByKeyword(String keyword);
    void clearAll();
    List<String> listKeywords();
    boolean deleteFolder(String keyword);
    List<HistoryItem> listMatching(String keyword, int limit);
    void updateState(int id, int state);
    /**
     * Returns a settings store rather than data. KeywordCache reads keyword settings by id through
     * the store returned here.
     */
    SettingsStore getHotwordSource();
    void replaceKeyword(String oldKeyword, String newKeyword);
    int deleteHistorySince(long seconds);
    int insertRecord(HistoryItem item);
    HistoryItem findByKeyword(String keyword);
    int insertBookmark(HistoryItem item);
    void deleteKeyword(String keyword);
    void refresh();
    void deleteById(int id);
    HistoryItem getRecordById(int id);
    void removeRecords(String folder);
    boolean deleteBookmark(int id);
    /**
     * Returns an int from the store. In HistoryRepository, items may first get ids of stored
     * entries with the same url.
     */
    int saveAll(List<HistoryItem> items);
    List<HistoryItem> searchRecords(String query, String folder, int limit);
    HistoryItem findFirstByKeyword(String keyword);
    HistoryItem findById(int id);
    List<HistoryItem> listByPrefix(String prefix, int matchType);
    void trim(int limit);
    Cursor queryCursor(String[] columns, String selection, String[] selectionArgs, String orderBy);
    boolean hasRecord(String url);
    List<HistoryItem> listPage(int offset, int limit);
    List<HistoryItem> listAll();
    boolean updateFields(int id, String title, String url, String folder);
    List<Pair<Long, Integer>> listIdCounts();
    void putKeyword(String keyword, String enabled);
    List<HistoryItem> listRecent();
    void replaceAll(List<HistoryItem> replacements);
    boolean hasMatch(String query, int field, int matchFlag);

}
