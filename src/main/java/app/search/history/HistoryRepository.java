/*
 * Implements HistoryDao as a facade over four stores plus a settings store. Nearly every method
 * forwards to a single store with its arguments unchanged. listMatching reuses searchRecords with
 * a null folder. saveAll is the one method with its own logic: it matches items without an id to
 * stored ones by url before saving. The constructor also passes reloadEntries to
 * AsyncTasks.execute, which copies active addons into the in-memory cachedEntries list.
 */
package app.search.history;

import android.database.Cursor;

import app.addons.db.AddonDataSource;
import app.bookmark.db.BookmarkDao;
import app.entry.db.EntryDao;
import app.history.store.HistoryStore;
import app.model.AddonItem;
import app.model.HistoryItem;
import app.model.ScriptMeta;
import app.settings.db.SettingsStore;
import app.util.AsyncTasks;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryRepository implements HistoryDao {

    /**
     * Serves folder, bookmark, search, url lookup, cursor and bulk-save calls. It is the store
     * saveAll reads from and writes to.
     */
    public final BookmarkDao recordDao;
    public final HistoryStore suggestionDao;
    public final EntryDao entryDao;
    public final AddonDataSource categoryDao;
    public final SettingsStore hotwordSource;
    /**
     * Held only in memory. Each reloadEntries call replaces its contents in full.
     */
    public final List<ScriptMeta> cachedEntries = new ArrayList<>();

    public HistoryRepository(BookmarkDao recordDao, HistoryStore suggestionDao,
             EntryDao entryDao, AddonDataSource categoryDao,
            SettingsStore hotwordSource) {
        this.recordDao = recordDao;
        this.suggestionDao = suggestionDao;
        this.entryDao = entryDao;
        this.categoryDao = categoryDao;
        this.hotwordSource = hotwordSource;
        // Loads cachedEntries through AsyncTasks.execute instead of calling reloadEntries inline.
        AsyncTasks.execute(this::reloadEntries);
    }

    @Override
    public List<HistoryItem> listByType(int type) {
        return suggestionDao.getRecent(type);
    }

    @Override
    public List<HistoryItem> searchHistory(String keyword, int limit) {
        return suggestionDao.search(keyword, limit);
    }

    @Override
    public List<AddonItem> listCategories() {
        return categoryDao.getAllAddons();
    }

    @Override
    public List<HistoryItem> listByKeyword(String keyword) {
        return recordDao.listEntries(keyword);
    }

    @Override
    public void clearAll() {
        suggestionDao.clearAll();
    }

    @Override
    public List<String> listKeywords() {
        return recordDao.listFolders();
    }

    @Override
    public boolean deleteFolder(String keyword) {
        return recordDao.deleteFolder(keyword);
    }

    @Override
    public List<HistoryItem> listMatching(String keyword, int limit) {
        // The null folder goes through to recordDao.search, so what it means there is decided by
        // that store.
        return searchRecords(keyword, null, limit);
    }

    @Override
    public void updateState(int id, int state) {
        entryDao.updateState(id, state);
    }

    @Override
    public SettingsStore getHotwordSource() {
        return hotwordSource;
    }

    @Override
    public void replaceKeyword(String oldKeyword, String newKeyword) {
        recordDao.renameFolder(oldKeyword, newKeyword);
    }

    public void reloadEntries() {
        // Clearing first keeps repeated reloads from duplicating entries.
        cachedEntries.clear();
        cachedEntries.addAll(categoryDao.getActiveAddons());
    }

    @Override
    public int deleteHistorySince(long seconds) {
        return suggestionDao.deleteSince(seconds);
    }

    @Override
    public int insertRecord(HistoryItem item) {
        return entryDao.insertRecord(item);
    }

    @Override
    public HistoryItem findByKeyword(String keyword) {
        return entryDao.findByKeyword(keyword);
    }

    @Override
    public int insertBookmark(HistoryItem item) {
        return recordDao.insertBookmark(item);
    }

    @Override
    public void deleteKeyword(String keyword) {
        entryDao.deleteKeyword(keyword);
    }

    @Override
    public void refresh() {
        categoryDao.deleteAll();
    }

    @Override
    public void deleteById(int id) {
        entryDao.deleteById(id);
    }

    @Override
    public HistoryItem getRecordById(int id) {
        return recordDao.getBookmark(id);
    }

    @Override
    public void removeRecords(String folder) {
        suggestionDao.deleteByUrl(folder);
    }

    @Override
    public boolean deleteBookmark(int id) {
        return recordDao.deleteBookmark(id);
    }

    @Override
    public int saveAll(List<HistoryItem> items) {
        // The stored list is fetched only if at least one item has a negative id. If all ids are
        // zero or positive, items go straight to recordDao.saveAll.
        boolean needsLookup = false;
        for (HistoryItem item : items) {
            if (item.getId() < 0) {
                needsLookup = true;
                break;
            }
        }
        // Items without an id take the id of a stored item with the same url
        if (needsLookup) {
            List<HistoryItem> existing = recordDao.getAll();
            Map<String, HistoryItem> existingByUrl = new HashMap<>();
            // If two stored entries share a url, the later one in getAll order wins, because put
            // replaces the earlier value.
            for (HistoryItem entry : existing) {
                existingByUrl.put(entry.getUrl(), entry);
            }
            int size = items.size();
            for (int i = 0; i < size; i++) {
                HistoryItem item = items.get(i);
                HistoryItem match = existingByUrl.get(item.getUrl());
                // This check also accepts id zero, but a zero id reaches it only when another item
                // in the batch is negative. Example: items (-1, url A) and (0, url B), with stored
                // (7, A) and (9, B), become 7 and 9. The id-0 item alone keeps 0. Items with no
                // stored match keep their id. setId changes the caller's own objects.
                if (item.getId() <= 0 && match != null) {
                    item.setId(match.getId());
                }
            }
        }
        // Returns whatever recordDao.saveAll returns. The list passed is the caller's, with any
        // ids filled in above.
        return recordDao.saveAll(items);
    }

    @Override
    public List<HistoryItem> searchRecords(String query, String folder, int limit) {
        return recordDao.search(query, folder, limit);
    }

    @Override
    public HistoryItem findFirstByKeyword(String keyword) {
        return recordDao.findByUrl(keyword);
    }

    @Override
    public HistoryItem findById(int id) {
        return entryDao.findById(id);
    }

    @Override
    public List<HistoryItem> listByPrefix(String prefix, int matchType) {
        return entryDao.listByPrefix(prefix, matchType);
    }

    @Override
    public void trim(int limit) {
        suggestionDao.deleteById(limit);
    }

    @Override
    public Cursor queryCursor(String[] columns, String selection, String[] args, String orderBy) {
        return recordDao.queryCursor(columns, selection, args, orderBy);
    }

    @Override
    public boolean hasRecord(String url) {
        return recordDao.deleteByUrls(url);
    }

    @Override
    public List<HistoryItem> listPage(int offset, int limit) {
        return suggestionDao.getPage(offset, limit);
    }

    @Override
    public List<HistoryItem> listAll() {
        return entryDao.listAll();
    }

    @Override
    public boolean updateFields(int id, String title, String url, String folder) {
        return recordDao.updateBookmark(id, title, url, folder);
    }

    @Override
    public List<Pair<Long, Integer>> listIdCounts() {
        return suggestionDao.countByDay();
    }

    @Override
    public void putKeyword(String keyword, String enabled) {
        suggestionDao.upsert(keyword, enabled);
    }

    @Override
    public List<HistoryItem> listRecent() {
        return recordDao.getAll();
    }

    @Override
    public void replaceAll(List<HistoryItem> replacements) {
        entryDao.replaceAll(replacements);
    }

    @Override
    public boolean hasMatch(String query, int field, int matchFlag) {
        return recordDao.reorder(query, field, matchFlag);
    }
}
