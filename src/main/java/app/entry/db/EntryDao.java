/*
 * Storage contract for the home page's favorites, each a HistoryItem with title, URL and a
 * position; callers reorder with updateState, find or delete by URL or id, search by prefix, and
 * swap the whole list at once with replaceAll.
 */
package app.entry.db;

import app.model.HistoryItem;

import java.util.List;

/**
 * The home page's favorites: title, URL and display order.
 */
public interface EntryDao {
    /** Moves the favorite at one position to another and renumbers the order. */
    void updateState(int fromPosition, int toPosition);

    /** Inserts a favorite without an id, updates one with an id; returns its id, or -1. */
    int insertRecord(HistoryItem item);

    HistoryItem findByKeyword(String url);

    void deleteKeyword(String url);

    void deleteById(int id);

    HistoryItem findById(int id);

    /** Favorites whose URL starts with (match type 0) or contains (other types) the text. */
    List<HistoryItem> listByPrefix(String prefix, int matchType);

    List<HistoryItem> listAll();

    void replaceAll(List<HistoryItem> items);
}
