/*
 * Parses 360 Search's reply, an object whose result array holds objects carrying a word, and keeps
 * the inherited fetching, encoding and error handling.
 */
package suggest.online;

import app.search.suggest.SearchSuggestion;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 360 Search's online suggestions, answered as {"result": [{"word": ...}]}.
 */
public class So360Suggestions extends OpenSearchSuggestions {
    @Override
    public String getUrl() {
        return "https://sug.so.360.cn/suggest?encodein=utf-8&encodeout=utf-8&format=json&word=";
    }

    @Override
    public void parse(String page, List<SearchSuggestion> result, int limit) throws Exception {
        JSONArray words = new JSONObject(page).getJSONArray("result");
        for (int i = 0; i < words.length() && result.size() < limit; i++) {
            // A missing word key throws, and the parent's query then empties the whole result.
            result.add(SearchSuggestion.createSearchQuery(words.getJSONObject(i).getString("word")));
        }
    }
}
