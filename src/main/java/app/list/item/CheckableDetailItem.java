/*
 * A detail item with an extra mutable checked flag. That flag takes part in equality and hashing,
 * so list diffing treats a change to checked as a content change.
 */
package app.list.item;

public class CheckableDetailItem extends DetailItem {
    public boolean checked;

    public CheckableDetailItem(int id, String label, String subtitle, boolean checked) {
        this(id, label, subtitle, checked, false);
    }

    public CheckableDetailItem(int id,
                               String label,
                               String subtitle,
                               boolean checked,
                               boolean active) {
        super(id, label, subtitle, active);
        this.checked = checked;
    }

    /**
     * Short form with a null subtitle and active set to false.
     */
    public CheckableDetailItem(int id, String label, boolean checked) {
        this(id, label, null, checked);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The class is compared exactly, so a subclass instance never equals a
        // CheckableDetailItem, even when every field matches.
        if (obj == null || CheckableDetailItem.class != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        CheckableDetailItem item = (CheckableDetailItem) obj;
        return checked == item.checked;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes checked in after the parent's hash, matching equals. Flipping checked on an item
        // that is stored in a hash set changes its hash.
        result = 31 * result + (checked ? 1 : 0);
        return result;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
