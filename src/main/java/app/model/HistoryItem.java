/*
 * Holds one history or bookmark entry: url, title, folder, a position and two timestamps, with
 * value equality over all seven fields. The convenience constructors all chain to the full one.
 * The static factories instead start from the no-argument constructor and set only some fields, so
 * the rest keep the defaults from that chain.
 */
package app.model;

public class HistoryItem {
    public int id;
    public String url;
    public String title;
    public String folder;
    public int order;
    public long createdAt;
    public long updatedAt;

    public HistoryItem() {
        // This chains down to id 0, order -1 and both timestamps 0.
        this(null, null);
    }

    public HistoryItem(String url, String title) {
        this(url, title, null);
    }

    public HistoryItem(String url, String title, String folder) {
        this(url, title, folder, -1, 0L, 0L);
    }

    /**
     * updatedAt comes before createdAt here, the reverse of the field order.
     */
    public HistoryItem(int id, String url, String title, String folder, int order, long updatedAt, long createdAt) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.folder = folder;
        this.order = order;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public HistoryItem(String url, String title, String folder, int order, long updatedAt, long createdAt) {
        this(0, url, title, folder, order, updatedAt, createdAt);
    }

    /**
     * Timestamps are in seconds, not milliseconds, and both are set to the same instant. order
     * stays -1 from the default constructor.
     */
    public static HistoryItem create(String url, String title, String folder) {
        HistoryItem item = new HistoryItem();
        item.setUrl(url);
        item.setTitle(title);
        item.setFolder(folder);
        long now = System.currentTimeMillis() / 1000;
        item.setUpdatedAt(now);
        item.setCreatedAt(now);
        return item;
    }

    /**
     * Timestamps stay 0 and order stays -1.
     */
    public static HistoryItem createWithId(int id, String url, String title) {
        HistoryItem item = new HistoryItem();
        item.setId(id);
        item.setUrl(url);
        item.setTitle(title);
        return item;
    }

    public static HistoryItem createAt(int id, String url, String title, long updatedAt) {
        HistoryItem item = new HistoryItem();
        item.setId(id);
        item.setUrl(url);
        item.setTitle(title);
        item.setUpdatedAt(updatedAt);
        return item;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getFolder() {
        return folder;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Returns "" for a null title. equals and hashCode use the raw field, so an item with a null
     * title does not equal one whose title is "".
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class is compared, so a subclass instance never equals a HistoryItem.
        if (obj == null || HistoryItem.class != obj.getClass()) {
            return false;
        }
        HistoryItem historyItem = (HistoryItem) obj;
        if (this.id != historyItem.id || this.order != historyItem.order || this.createdAt != historyItem.createdAt || this.updatedAt != historyItem.updatedAt) {
            return false;
        }
        if (this.url != null) {
            if (!this.url.equals(historyItem.url)) {
                return false;
            }
        } else if (historyItem.url != null) {
            return false;
        }
        if (this.title != null) {
            if (!this.title.equals(historyItem.title)) {
                return false;
            }
        } else if (historyItem.title != null) {
            return false;
        }
        if (this.folder != null) {
            if (!this.folder.equals(historyItem.folder)) {
                return false;
            }
        } else if (historyItem.folder != null) {
            return false;
        }
        return true;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    /**
     * Only a url starting with the literal prefix counts, and a null url gives false.
     */
    public boolean isFolderUrl() {
        return url != null && url.startsWith("folder://");
    }

    @Override
    public int hashCode() {
        // Combines the fields in the order id, url, title, folder, order, createdAt, updatedAt
        // with multiplier 31, the same fields equals compares. Int overflow simply wraps.
        int hash = ((this.id * 31) + (this.url != null ? this.url.hashCode() : 0)) * 31;
        String titleValue = this.title;
        int hash2 = ((((hash + (titleValue != null ? titleValue.hashCode() : 0)) * 31) + (this.folder != null ? this.folder.hashCode() : 0)) * 31) + this.order;
        long created = this.createdAt;
        // Each long is folded into an int by XOR of its high and low 32 bits. For example, 2^32 +
        // 5 gives 1 ^ 5 = 4.
        int hash3 = (hash2 * 31) + ((int) (created ^ (created >>> 32)));
        long updated = this.updatedAt;
        return (hash3 * 31) + ((int) ((updated >>> 32) ^ updated));
    }

    /**
     * Unlike getUrl, this checks the raw field, and null and empty both count as empty.
     */
    public boolean isEmpty() {
        return url == null || url.isEmpty();
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String toString() {
        return "HistoryItem{id=" + this.id + ", url='" + this.url + '\'' + ", title='" + this.title + '\'' + ", folder='" + this.folder + '\'' + ", order=" + this.order + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + '}';
    }
}
