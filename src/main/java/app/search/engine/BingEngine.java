/*
 * Gives one Bing search URL, ending at the q parameter, for both mobile and desktop; desktop
 * reuses the mobile one.
 */
package app.search.engine;

public class BingEngine implements SearchEngine {
    @Override
    public String getName() {
        return "bing";
    }

    @Override
    public String getMobileSearchUrl() {
        return "https://www.bing.com/search?q=";
    }

    @Override
    public String getDesktopSearchUrl() {
        return getMobileSearchUrl();
    }
}
