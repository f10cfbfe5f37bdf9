/*
 * Runs up to three HistoryDao searches, picked by sourceMask bits, always in the order history,
 * favorites, bookmarks. All three fill one result list under a single limit, so earlier stores can
 * crowd out later ones.
 */
package suggest.merge;

import app.model.HistoryItem;
import app.search.history.HistoryDao;
import app.search.suggest.SearchSuggestion;
import app.search.suggest.SuggestionSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests from the stores the mask names: history (bit 1), favorites (bit 2) and bookmarks
 * (bit 8); each row's type is its store's bit.
 */
public class MergedSuggestions implements SuggestionSource {
    public final HistoryDao repository;
    /**
     * Starts at zero, so query returns nothing until a bit is set. The value 4 and bits above 8
     * are never checked.
     */
    public int sourceMask;

    public MergedSuggestions(HistoryDao repository) {
        this.repository = repository;
    }

    public void setSourceMask(int sourceMask) {
        this.sourceMask = sourceMask;
    }

    @Override
    public List<SearchSuggestion> query(String query, int limit) {
        List<SearchSuggestion> result = new ArrayList<>();
        if ((sourceMask & 1) != 0) {
            add(result, repository.searchHistory(query, limit), 1, limit);
        }
        if ((sourceMask & 2) != 0) {
            add(result, repository.listByPrefix(query, 1), 2, limit);
        }
        if ((sourceMask & 8) != 0) {
            add(result, repository.searchRecords(query, null, limit), 8, limit);
        }
        return result;
    }

    public static void add(List<SearchSuggestion> result, List<HistoryItem> items, int type, int limit) {
        if (items == null) {
            return;
        }
        for (HistoryItem item : items) {
            // Checked before each row, so the total never exceeds limit. For example, limit 5 with
            // 4 history rows leaves room for one more row.
            if (result.size() >= limit) {
                return;
            }
            // Folder rows are skipped and do not count toward the limit.
            if (!item.isFolderUrl()) {
                result.add(SearchSuggestion.createSuggestion(item.getUrl(), item.getTitle(), type));
            }
        }
    }
}
