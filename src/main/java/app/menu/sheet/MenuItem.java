/*
 * Holds one menu entry: its id, icon drawable, label and enabled and checked flags. The id lives
 * in the field named icon and is read through getId, while getIcon returns the drawable.
 */
package app.menu.sheet;

import android.graphics.drawable.Drawable;

public class MenuItem {

    public final int icon;
    public Drawable drawable;
    public String label;
    public boolean enabled;
    public boolean checked;

    public MenuItem(int icon, Drawable drawable, String label, boolean enabled, boolean checked) {
        this.icon = icon;
        this.drawable = drawable;
        this.label = label;
        this.enabled = enabled;
        this.checked = checked;
    }

    public Drawable getIcon(){
        return this.drawable;
    }

    public int getId(){
        return this.icon;
    }

    public String getLabel(){
        return this.label;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    public boolean isChecked(){
        return this.checked;
    }

}
