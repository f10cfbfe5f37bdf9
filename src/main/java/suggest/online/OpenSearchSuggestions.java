/*
 * Fetches search suggestions over the network and turns a JSON reply into search-query
 * suggestions. query builds the request from the subclass's getUrl plus the encoded text, fetches
 * it as UTF-8 and hands the page to parse. Subclasses that answer in another shape override parse
 * and keep the fetching and error handling.
 */
package suggest.online;

import android.net.Uri;

import app.search.suggest.SearchSuggestion;
import app.search.suggest.SuggestionSource;
import app.search.suggest.SuggestionUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Online suggestions from a service answering in the OpenSearch form ["query", ["s1", "s2"]].
 */
public abstract class OpenSearchSuggestions implements SuggestionSource {
    /** The request URL, the query appended. */
    public abstract String getUrl();

    @Override
    public List<SearchSuggestion> query(String query, int limit) {
        // Uri.encode escapes spaces and reserved characters, so "a b" is sent as "a%20b".
        String page = SuggestionUtils.fetchPage(getUrl() + Uri.encode(query), "UTF-8");
        List<SearchSuggestion> result = new ArrayList<>();
        if (page == null) {
            return result;
        }
        try {
            parse(page, result, limit);
        } catch (Exception e) {
            // A malformed reply yields an empty list rather than a partial one, even if parse had
            // already added some items.
            result.clear();
        }
        return result;
    }

    public void parse(String page, List<SearchSuggestion> result, int limit) throws Exception {
        // The reply's second element must be an array of strings; anything else throws and empties
        // the result.
        JSONArray words = new JSONArray(page).getJSONArray(1);
        // Stops at the limit or at the array's end, so a limit of 0 or less returns nothing.
        for (int i = 0; i < words.length() && result.size() < limit; i++) {
            result.add(SearchSuggestion.createSearchQuery(words.getString(i)));
        }
    }
}
