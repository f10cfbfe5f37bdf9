/*
 * Pairs a URL with a changeable target value.
 */
package app.ui.url;

/**
 * A URL to open and where to open it; two items are the same when their URLs are.
 */
public class UrlItem {
    public final String url;
    /**
     * This value is mutable and left out of equals and hashCode, so changing it never moves an
     * item within a hash set or map.
     */
    public int where;

    public UrlItem(String url, int where) {
        this.url = url;
        this.where = where;
    }

    public String getUrl() {
        return url;
    }

    public int getWhere() {
        return where;
    }

    public void setWhere(int where) {
        this.where = where;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the URL is compared, so two items with different targets are equal and a set keeps
        // only one of them.
        return obj instanceof UrlItem && url.equals(((UrlItem) obj).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
