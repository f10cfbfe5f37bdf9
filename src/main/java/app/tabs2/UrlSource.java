package app.tabs2;

/**
 * Supplies the URL a WebTab starts with; a null source or null URL leaves the tab empty.
 */
public interface UrlSource {
    String getUrl();
}
