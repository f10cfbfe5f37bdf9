/*
 * Holds one suggestion row: a title, an optional URL, an integer type and an id, with static
 * factories that fill in the type and id for common cases.
 */
package app.search.suggest;

public class SearchSuggestion {
    public String title;
    public String url;
    public int type;
    public int id;

    /**
     * The arguments here are ordered url, title, while the constructor takes title, url; the id is
     * always 0.
     */
    public static SearchSuggestion createSuggestion(String url, String title, int type) {
        return new SearchSuggestion(0, title, url, type);
    }


    public static SearchSuggestion createSearchQuery(String query) {
        final SearchSuggestion suggestion = new SearchSuggestion(0, query, null, 16);
        return suggestion;
    }

    public static SearchSuggestion createWithId(int id, String url, String title) {
        final SearchSuggestion suggestion = new SearchSuggestion(id, title, url, 4);
        return suggestion;
    }

    public SearchSuggestion(int id, String title, String url, int type) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.type = type;

    }


    public int getId() {
        return id;
    }

    /**
     * Shows the URL when there is one; a null or empty URL falls back to the title, as for a
     * query-only suggestion.
     */
    public String getDisplayText() {
        return url == null || url.isEmpty() ? title : url;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "SearchSuggestion{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", type=" + type +
                '}';
    }
}
