/*
 * Gives separate so.com URLs for mobile (m host) and desktop (www host), each ending at the q
 * parameter.
 */
package app.search.engine;

public class HaosouEngine implements SearchEngine {

    @Override
    public String getName() {
        return "haosou";
    }

    @Override
    public String getMobileSearchUrl() {
        return "https://m.so.com/s?q=";
    }

    @Override
    public String getDesktopSearchUrl() {
        return "https://www.so.com/s?q=";
    }
}
