/*
 * Pairs an int id, fixed at construction (0 with no arguments), with an optional Drawable that can
 * be replaced; hasIcon reports whether one is set.
 */
package app.download2;

import android.graphics.drawable.Drawable;

public class IconEntry {
    public final int id;
    public Drawable icon;


    public IconEntry() {
        this(0);
    }

    public IconEntry(int id) {
        this.id = id;
    }

    public IconEntry(int id, Drawable icon) {
        this.id = id;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean hasIcon(){
        return this.icon != null;
    }
}
