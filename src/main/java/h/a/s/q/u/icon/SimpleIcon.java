/*
 * An icon with fixed texts: its builder gathers the code, drawable, title and subtitle, and build
 * passes them to the constructor unchanged. After building, only the title has a setter; the other
 * fields are public and are read back through the BaseIcon getters.
 */
package h.a.s.q.u.icon;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class SimpleIcon extends BaseIcon {
    public final int code;
    public Drawable icon;
    public String subtitle;
    public String title;

    public SimpleIcon(int code, Drawable icon, String subtitle, String title) {
        this.code = code;
        this.icon = icon;
        this.subtitle = subtitle;
        this.title = title;
    }

    /**
     * Fields left unset stay null in the built icon; only the code is required.
     */
    public static class Builder {
        public final int code;
        public Drawable icon;
        public String subtitle;
        public String title;

        public Builder(int code) {
            this.code = code;
        }

        @NonNull
        public SimpleIcon build() {
            return new SimpleIcon(
                    code,
                    icon, subtitle, title
            );
        }

        /**
         * <p>Set icon of card</p>
         *
         * @param icon icon of card
         */
        @NonNull
        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        @NonNull
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        @NonNull
        public Builder summary(String subtitle) {
            this.subtitle = subtitle;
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
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Replaces the text that getTitle returns from then on.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
