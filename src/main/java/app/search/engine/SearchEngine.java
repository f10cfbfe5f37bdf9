/*
 * Names a search engine and gives its mobile and desktop search URLs.
 */
package app.search.engine;

public interface SearchEngine {

    String getName();

    String getMobileSearchUrl();

    String getDesktopSearchUrl();
}
