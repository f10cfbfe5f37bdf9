/*
 * Gives one DuckDuckGo URL, ending at the q parameter, for both mobile and desktop; desktop reuses
 * the mobile one.
 */
package app.search.engine;

public class DuckDuckGoEngine implements SearchEngine {

    @Override
    public String getName() {
        return "duckduckgo";
    }

    @Override
    public String getMobileSearchUrl() {
        return "https://duckduckgo.com/?q=";
    }

    @Override
    public String getDesktopSearchUrl() {
        return getMobileSearchUrl();
    }
}
