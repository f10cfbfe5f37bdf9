/*
 * Gives one Yahoo search URL, ending at the p parameter, for both mobile and desktop; desktop
 * reuses the mobile one.
 */
package app.search.engine;

public class YahooEngine implements SearchEngine {

    @Override
    public String getName() {
        return "yahoo";
    }

    @Override
    public String getMobileSearchUrl() {
        return "https://search.yahoo.com/search?p=";
    }

    @Override
    public String getDesktopSearchUrl() {
        return getMobileSearchUrl();
    }
}
