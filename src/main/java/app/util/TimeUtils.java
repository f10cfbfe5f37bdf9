/*
 * Formats a millisecond timestamp as text relative to now, at minute granularity.
 */
package app.util;

import android.content.Context;
import android.text.format.DateUtils;

import mark.viaa.gp.R;

public class TimeUtils {

    public static String getTimeAgo(Context context, long date) {
        String time;
        //about now
        int minutes = (int) ((System.currentTimeMillis() - date) / 1000L / 60L);
        // Anything under a full minute old, such as 30 seconds ago, and any future time, whose
        // difference is negative, gets the fixed R.string.jh text.
        if (minutes < 1) {
            time = context.getString(R.string.jh);
        }
        else {
            time = DateUtils.getRelativeTimeSpanString(date,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return time;
    }
}
