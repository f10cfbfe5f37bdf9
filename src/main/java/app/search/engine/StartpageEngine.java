/*
 * Gives one Startpage URL, ending at the query parameter, for both mobile and desktop; desktop
 * reuses the mobile one.
 */
package app.search.engine;

public class StartpageEngine implements SearchEngine {

    @Override
    public String getName() {
        return "startpage";
    }

    @Override
    public String getMobileSearchUrl() {
        return "https://startpage.com/do/search?query=";
    }

    @Override
    public String getDesktopSearchUrl() {
        return getMobileSearchUrl();
    }
}
