/*
 * Common base for the three icon kinds. Each subclass supplies an icon, a code, a title and a
 * subtitle, and the static factories start a builder for a given code, e.g.
 * newBadge(3).value(40).build().
 */
package h.a.s.q.u.icon;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public abstract class BaseIcon {

    @NonNull
    public static BadgeIcon.Builder newBadge(int code) {
        return new BadgeIcon.Builder(code);
    }

    @NonNull
    public static SimpleIcon.Builder newSimple(int code) {
        return new SimpleIcon.Builder(code);
    }

    @NonNull
    public static ToggleIcon.Builder newToggle(int code) {
        return new ToggleIcon.Builder(code);
    }

    public abstract Drawable getIcon();

    public abstract int getCode();

    public abstract String getTitle();

    public abstract String getSubtitle();
}
