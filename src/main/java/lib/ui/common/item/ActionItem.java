/*
 * Holds the data for one card row in immutable fields, and defines equality over what the row
 * displays, apart from the icon.
 */
package lib.ui.common.item;

import android.graphics.drawable.Drawable;

import app.list.item.BaseItem;

import java.util.Objects;

/**
 * A card row: icon, title, subtitle, an action button and a "check now" button that can be
 * shown and enabled.
 */
public class ActionItem extends BaseItem {
    public final int id;
    public final String subtitle;
    public final Drawable icon;
    public final String actionText;
    public final boolean checkEnabled;
    public final boolean checkShown;

    public ActionItem(int id, String title, String subtitle, Drawable icon, String actionText, boolean checkEnabled) {
        // The six-argument form always shows the check button.
        this(id, title, subtitle, icon, actionText, checkEnabled, true);
    }

    public ActionItem(int id, String title, String subtitle, Drawable icon, String actionText, boolean checkEnabled,
            boolean checkShown) {
        super(title);
        this.id = id;
        this.subtitle = subtitle;
        this.icon = icon;
        this.actionText = actionText;
        this.checkEnabled = checkEnabled;
        this.checkShown = checkShown;
    }

    public int getId() {
        return id;
    }

    /** Rows compare by what they show, so a changed subtitle or button reaches the screen. */
    @Override
    public boolean equals(Object obj) {
        // Title and other base checks come from the superclass; a false result there ends the
        // comparison before the cast.
        if (!super.equals(obj)) return false;
        ActionItem that = (ActionItem) obj;
        // The icon is not compared, so two rows that differ only in their icon count as equal.
        return id == that.id && checkEnabled == that.checkEnabled && checkShown == that.checkShown
                && Objects.equals(subtitle, that.subtitle) && Objects.equals(actionText, that.actionText);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, plus the base hash, so equal rows hash
        // alike.
        return Objects.hash(super.hashCode(), id, subtitle, actionText, checkEnabled, checkShown);
    }
}
