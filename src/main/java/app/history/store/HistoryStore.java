/*
 * Browsing-history operations: recent, searched and paged reads, per-day counts, deletes of
 * everything, by time, by URL or by id, and an upsert that records a visit.
 */
package app.history.store;

import androidx.core.util.Pair;

import app.model.HistoryItem;

import java.util.List;

public interface HistoryStore {
    List<HistoryItem> getRecent(final int limit);

    List<HistoryItem> search(final String key, final int limit);

    void clearAll();

    int deleteSince(final long seconds);

    void deleteByUrl(final String url);

    void deleteById(final int id);

    List<HistoryItem> getPage(final int offset, final int limit);

    List<Pair<Long, Integer>> countByDay();

    void upsert(final String url, final String title);
}
