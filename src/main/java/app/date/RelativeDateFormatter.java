/*
 * Picks a day label by comparing a time with the start of today and with the start of yesterday,
 * both in the device's default time zone.
 */
package app.date;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Names a day: today, yesterday, or its date.
 */
public class RelativeDateFormatter {
    public final Context context;

    public RelativeDateFormatter(Context context) {
        this.context = context;
    }

    /**
     * Any time at or after today's midnight gets the first label, and that includes future times.
     * Any time from yesterday's midnight up to that point gets the second label. Earlier times are
     * formatted with the pattern held in a string resource. For example, at 10:00, a time of 23:00
     * the day before gets the second label.
     */
    public String format(long time) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (time >= day.getTimeInMillis()) {
            return context.getString(mark.viaa.gp.R.string.sk);
        }
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (time >= day.getTimeInMillis()) {
            return context.getString(mark.viaa.gp.R.string.u0);
        }
        return new SimpleDateFormat(context.getString(mark.viaa.gp.R.string.n9), Locale.getDefault()).format(new Date(time));
    }
}
