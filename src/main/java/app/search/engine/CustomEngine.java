/*
 * Wraps a search URL given by the caller, returned unchanged for both mobile and desktop, under
 * the fixed name "unknown".
 */
package app.search.engine;

public class CustomEngine implements SearchEngine {

    /**
     * Stored as given, null included; nothing here checks its form.
     */
    public final String searchUrl;

    public CustomEngine(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    @Override
    public String getName() {
        return "unknown";
    }

    @Override
    public String getMobileSearchUrl() {
        return searchUrl;
    }

    @Override
    public String getDesktopSearchUrl() {
        return getMobileSearchUrl();
    }
}
