/*
 * Describes a card icon that shows a numeric value. The builder collects the icon, label, range,
 * value, format and empty placeholder, and build copies them into a BadgeIcon. getTitle turns the
 * current progress into text on each call, so a later setProgress changes what the title reads.
 * The range is stored and returned but is not applied to progress here.
 */
package h.a.s.q.u.icon;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.Locale;

public class BadgeIcon extends BaseIcon {
    public final int code;
    public Drawable icon;
    public String subtitle;
    /**
     * Reported by getMin and getMax; nothing here clamps progress to them.
     */
    public int min, max;
    public int progress;
    /**
     * When progress equals this value, getTitle shows emptyText instead of the formatted number.
     */
    public int emptyValue;

    public String format;
    public String emptyText;

    public BadgeIcon(
            int code,
            Drawable icon, String subtitle,
            int min, int max, int progress, String format,
            String emptyText, int emptyValue
    ) {
        this.code = code;
        this.icon = icon;
        this.subtitle = subtitle;
        this.min = min;
        this.max = max;
        this.progress = progress;
        this.format = format;
        this.emptyText = emptyText;
        this.emptyValue = emptyValue;
    }

    public static class Builder {
        public final int code;
        public Drawable icon;
        public String subtitle;
        public int min = 0;
        public int max = 100;

        public int progress = 0;

        /**
         * Defaults to -1, so without an emptyValue call a progress of -1 produces the empty
         * placeholder, which is then null.
         */
        public int emptyValue = -1;
        public String emptyText;

        public String format;

        public Builder(int code) {
            this.code = code;
        }

        @NonNull
        public BadgeIcon build() {
            return new BadgeIcon(
                    code,
                    icon, subtitle,
                    min, max, progress, format,
                    emptyText, emptyValue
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

        /**
         * <p>Set current progress</p>
         *
         * @param progress current value
         */
        @NonNull
        public Builder value(int progress) {
            this.progress = progress;
            return this;
        }

        /**
         * <p>Set range</p>
         *
         * @param min minimum
         * @param max maximum
         */
        @NonNull
        public Builder range(int min, int max) {
            this.min = min;
            this.max = max;
            return this;
        }

        /**
         * <p>Set content that shows when the progress equals the given value</p>
         */
        @NonNull
        public Builder emptyValue(int value, String placeholder) {
            emptyValue = value;
            emptyText = placeholder;
            return this;
        }

        @NonNull
        public Builder format(String format) {
            this.format = format;
            return this;
        }

        @NonNull
        public Builder title(String subtitle) {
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
        // This check comes first, so the placeholder wins even when a format is set.
        if (progress == emptyValue) {
            return emptyText;
        }
        // A format containing a percent sign is treated as a format string, so "%d%%" with
        // progress 42 yields "42%". The default locale picks the digits, and a malformed pattern
        // makes String.format throw.
        if (format != null && format.contains("%")) {
            return String.format(Locale.getDefault(), format, progress);
        }

        // Without a percent sign the format is returned as fixed text, and a null format gives a
        // null title.
        return format;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getProgress() {
        return progress;
    }

    public int getEmptyValue() {
        return emptyValue;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
