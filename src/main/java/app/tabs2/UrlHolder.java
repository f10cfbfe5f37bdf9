package app.tabs2;

/**
 * UrlSource with a fixed URL; WebTab opens any non-null URL from it as a new entry right away.
 */
public class UrlHolder implements UrlSource {
    public final String url;

    public UrlHolder(String str) {
        this.url = str;
    }

    @Override
    public String getUrl() {
        return this.url;
    }
}
