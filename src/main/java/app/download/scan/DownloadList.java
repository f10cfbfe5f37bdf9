/*
 * Keeps an in-memory, newest-first list of offline pages taken from a DownloadSource, and serves
 * loads, deletes and name searches from it. load fills the list, or refills it in place. delete
 * asks the source first and drops the cached entry only when that succeeds. find runs an uncached
 * load when nothing has been loaded yet, then filters by name.
 */
package app.download.scan;

import app.model.OfflinePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadList implements DownloadCache {
    public final DownloadSource source;
    /**
     * Stays null until the first load. Later loads clear and refill this same list object, so a
     * list handed out earlier also reflects refills and deletes.
     */
    public List<OfflinePage> entries = null;

    public DownloadList(final DownloadSource source) {
        super();
        this.source = source;
    }

    @Override
    public boolean delete(final OfflinePage e) {
        final boolean v = this.source.delete(e);
        if (!v)
            return false;
        // keep the cached list in sync
        if (this.entries != null) {
            // Walks backwards and stops at the first match, so only the last entry with that URI
            // string is removed. The method returns true whether or not a match is found.
            for (int i = this.entries.size() - 1; i >= 0; --i) {
                if (e.getUriString() != null && e.getUriString().equals(
                        this.entries.get(i).getUriString())) {
                    this.entries.remove(i);
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public List<OfflinePage> load(final boolean cached) {
        // Passing cached=true skips the source only when a list already exists; with no list yet
        // it falls through to a full load.
        if (cached && this.entries != null)
            return this.entries;
        if (this.entries == null) {
            this.entries = new ArrayList<>();
        } else {
            this.entries.clear();
        }

        final List<OfflinePage> data = this.source.listAll();
        for (final OfflinePage e : data) {
            this.entries.add(e);
        }

        sortByDate();

        return this.entries;
    }

    public final void sortByDate() {
        if (this.entries != null && this.entries.size() > 1) {
            // Sorts by timestamp, descending. Collections.sort is stable, so entries with equal
            // timestamps keep their order; for example, timestamps 5, 9, 7 become 9, 7, 5.
            Collections.sort(this.entries, (lhs, rhs) -> {
                if (lhs.getTimestamp() == rhs.getTimestamp()) {
                    return 0;
                } else if (lhs.getTimestamp() > rhs.getTimestamp()) {
                    return -1;
                } else {
                    return 1;
                }
            });
        }
    }


    @Override
    public List<OfflinePage> find(final String key) {
        final List<OfflinePage> list = new ArrayList<>();
        if (this.entries == null) {
            load(false);
        }
        if (this.entries != null) {
            for (final OfflinePage e : entries) {
                // The match is a case-sensitive substring test, so an empty key matches every
                // entry.
                if (e.getName().contains(key)) {
                    list.add(e);
                }
            }
        }
        return list;
    }
}
