/*
 * A list entry with a numeric id, an optional subtitle and two state flags. equals and hashCode
 * cover all of them plus whatever BaseItem compares, and the diff callback relies on this to
 * detect content changes.
 */
package app.list.item;

public class DetailItem extends BaseItem {
    public int id;
    public String subtitle;
    public boolean active;
    public boolean locked;

    /**
     * The chained constructors default the subtitle to null and active to false.
     */
    public DetailItem(int id, String label) {
        this(id, label, null);
    }

    public DetailItem(int id, String label, String subtitle) {
        this(id, label, subtitle, false);
    }

    public DetailItem(int id, String label, String subtitle, boolean active) {
        super(label);
        this.id = id;
        this.subtitle = subtitle;
        this.active = active;
        // locked always starts false. There is no setter, so it only turns on through a direct
        // write to the public field.
        this.locked = false;
    }

    public int getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Compares with getClass, so a DetailItem and a CheckableDetailItem with equal fields are
        // never equal.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        DetailItem that = (DetailItem) obj;

        if (id != that.id) return false;
        if (active != that.active) return false;
        if (locked != that.locked) return false;
        // A null-safe subtitle check: two null subtitles match, but null against "" does not.
        return  (this.subtitle != null) ? this.subtitle.equals(that.subtitle)
                : that.subtitle == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + id;
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (locked ? 1 : 0);
        return result;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
