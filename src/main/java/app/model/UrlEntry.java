/*
 * Holds a query string together with a bit set of flags, the character range UrlUtils reports for
 * it, and the time the query was last set.
 */
package app.model;

import app.web.url.UrlUtils;

import java.util.Locale;

public class UrlEntry {
    public int flags;
    public int[] matchRanges;
    public String query;
    public long timestamp;

    /**
     * setQuery runs before markPinned, so the flag bits it sets are kept, and the pinned and typed
     * bits are ORed on top.
     */
    public UrlEntry(String query, boolean pinned, boolean typed) {
        this.flags = 0;
        this.matchRanges = null;
        this.timestamp = 0;
        setQuery(query);
        markPinned(pinned);
        if (typed) {
            this.flags |= 2;
        }
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns the lowercased substring between the first two range values. It returns "" when the
     * range is null, has fewer than two values, is reversed or starts below zero.
     */
    public String getDomain() {
        if (this.matchRanges == null || this.matchRanges.length < 2 || this.matchRanges[1] < this.matchRanges[0] || this.matchRanges[0] < 0) {
            return "";
        }
        return this.query.substring(this.matchRanges[0], this.matchRanges[1]).toLowerCase(Locale.ROOT);
    }

    public String getQuery() {
        return this.query;
    }

    public boolean isPinned() {
        return (this.flags & 1) == 1;
    }

    public boolean isTyped() {
        return (flags & 2) == 2;
    }

    /**
     * This only sets bit 1, so passing false leaves an existing pinned bit in place.
     */
    public final void markPinned(boolean pinned) {
        flags |= (pinned ? 1 : 0);
    }

    public void setQuery(String query) {
        this.query = query;
        this.matchRanges = UrlUtils.getFileExtensionRange(query);
        this.timestamp = System.currentTimeMillis();
        // A media extension sets bit 2, the same bit isTyped reads. Flags are only ever ORed here,
        // never cleared.
        this.flags |= UrlUtils.isMediaFileExtension(getDomain()) ? 2 : 0;
    }
}
