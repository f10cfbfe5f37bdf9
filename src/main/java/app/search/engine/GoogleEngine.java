/*
 * Gives one Google search URL, ending at the q parameter, for both mobile and desktop; desktop
 * reuses the mobile one.
 */
package app.search.engine;

public class GoogleEngine implements SearchEngine {

    @Override
    public String getName() {
        return "google";
    }

    @Override
    public String getMobileSearchUrl() {
        return "https://www.google.com/search?q=";
    }

    @Override
    public String getDesktopSearchUrl() {
        return getMobileSearchUrl();
    }
}
