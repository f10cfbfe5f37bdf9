/*
 * Matches the query against each entry's title and URL, ignoring case, in list order. Returns up
 * to limit suggestions, each carrying the entry's id so a pick can find that tab.
 */
package suggest.local;

import app.model.HistoryItem;
import app.search.suggest.SearchSuggestion;
import app.search.suggest.SuggestionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests the open tabs whose title or URL holds the query; a pick switches to that tab.
 */
public class LocalSuggestions implements SuggestionSource {
    /**
     * May be null or replaced through setEntries, and query then returns an empty list.
     */
    public List<HistoryItem> entries;

    public LocalSuggestions(List<HistoryItem> entries) {
        this.entries = entries;
    }

    public void setEntries(List<HistoryItem> entries) {
        this.entries = entries;
    }

    @Override
    public List<SearchSuggestion> query(String query, int limit) {
        List<SearchSuggestion> result = new ArrayList<>();
        if (entries == null) {
            return result;
        }
        // Both sides are lowercased with the ROOT locale, so matching does not depend on the
        // device language.
        String needle = query.toLowerCase(Locale.ROOT);
        for (HistoryItem tab : entries) {
            // A limit of zero or less breaks before the first entry and yields an empty list.
            if (result.size() >= limit) {
                break;
            }
            if (contains(tab.getTitle(), needle) || contains(tab.getUrl(), needle)) {
                result.add(SearchSuggestion.createWithId(tab.getId(), tab.getUrl(), tab.getTitle()));
            }
        }
        return result;
    }

    public static boolean contains(String text, String needle) {
        // A null title or URL counts as no match rather than failing.
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }
}
