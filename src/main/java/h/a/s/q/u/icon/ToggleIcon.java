/*
 * An icon with two sets of texts, chosen by the primary flag. The builder stores the main and
 * alternate title and subtitle, and each getter picks between them on every call. Calling
 * setPrimary after building therefore switches the shown texts without a rebuild.
 */
package h.a.s.q.u.icon;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class ToggleIcon extends BaseIcon {
    public final int code;
    public Drawable icon;
    public String subtitle;
    public String title;
    public String altSubtitle;
    public String altTitle;
    public boolean primary;

    public ToggleIcon(int code, Drawable icon, String subtitle, String title, String altSubtitle, String altTitle, boolean primary) {
        this.code = code;
        this.icon = icon;
        this.subtitle = subtitle;
        this.title = title;
        this.altSubtitle = altSubtitle;
        this.altTitle = altTitle;
        this.primary = primary;
    }

    public static class Builder {
        public final int code;
        public Drawable icon;
        public String subtitle;
        public String title;
        public String altSubtitle;
        public String altTitle;
        /**
         * Defaults to false, so a toggle built without primary(true) starts on its alternate texts
         * when they are set.
         */
        public boolean primary;

        public Builder(int code) {
            this.code = code;
        }

        public ToggleIcon build() {
            return new ToggleIcon(code, icon, subtitle, title, altSubtitle, altTitle, primary);
        }

        @NonNull
        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        @NonNull
        public Builder alternateTexts(String subtitle, String title) {
            altSubtitle = subtitle;
            altTitle = title;
            return this;
        }

        @NonNull
        public Builder primary(boolean primary) {
            this.primary = primary;
            return this;
        }

        @NonNull
        public Builder texts(String subtitle, String title) {
            this.subtitle = subtitle;
            this.title = title;
            return this;
        }

    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getTitle() {
        // The alternate title is used only when primary is false and altTitle is non-null; for
        // example, primary false with altTitle null falls back to title.
        return !primary && altTitle != null ? altTitle : title;
    }

    @Override
    public String getSubtitle() {
        // Title and subtitle fall back independently, so an alternate text may be shown alongside
        // the other main text.
        return !primary && altSubtitle != null ? altSubtitle : subtitle;
    }

    public boolean isPrimary() {
        return primary;
    }

    /**
     * Changes which texts getTitle and getSubtitle return.
     */
    public void setPrimary(boolean primary) {
        this.primary = primary;
    }
}
