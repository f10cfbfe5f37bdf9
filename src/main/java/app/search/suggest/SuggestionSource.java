/*
 * Contract for anything that returns suggestions for a query, given a limit.
 */
package app.search.suggest;

import java.util.List;

public interface SuggestionSource {
    List<SearchSuggestion> query(String query, int limit);
}
