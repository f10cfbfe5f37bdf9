/*
 * Adds an id and an icon to a labelled row. Equality and hash include the id, so two rows with the
 * same label but different ids differ.
 */
package app.list.item;

import android.graphics.drawable.Drawable;

/**
 * A row with an icon before its label, such as "Add".
 */
public class IconItem extends BaseItem {
    public int id;
    public Drawable icon;

    public IconItem(int id, String label, Drawable icon) {
        super(label);
        this.id = id;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals has already rejected null and other classes, so the cast cannot fail.
        return super.equals(obj) && id == ((IconItem) obj).id;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + id;
    }
}
