package app.web.h5;

import android.os.SystemClock;

import java.util.HashMap;

// Rate-limits JS alert and confirm dialogs per origin. Alerts and confirms
// keep separate counters and timestamps.
public class JsAlertLimiter {

    /**
     * Single shared instance, created lazily on first use; creation is not synchronized.
     */
    public static JsAlertLimiter instance;

    public static JsAlertLimiter getInstance() {
        if (instance == null) {
            instance = new JsAlertLimiter();
        }
        return instance;
    }

    // Keyed by origin host
    public final HashMap<String, JsAlertRecord> records = new HashMap<>();

    // Returns 0 to show the dialog, 1 to show it with a suppress option
    // and 2 to block it.
    public int check(String url, boolean confirmType) {
        if (url == null || url.isEmpty()) {
            return 0;
        }
        JsAlertRecord record = records.get(url);
        if (record == null) {
            record = new JsAlertRecord();
        }

        // Let's decide how many prompts should be displayed
        long currentTime = SystemClock.elapsedRealtime();

        // Counts are capped at 30 here, so 31 can only come from record() when the user ticks
        // suppress.
        int count = record.getCount(confirmType);
        long elapsed = currentTime - record.getTime(confirmType);

        // A quiet minute resets the score. Rapid dialogs score more: two alerts 3 seconds apart
        // add 15, so the third within 5 seconds reaches 30.
        if (elapsed >= 60_000) {
            count = 0;
        } else if (count < 30) {
            if (elapsed <= 5_000) {
                count += 15;
            } else if (elapsed <= 10_000) {
                count += 10;
            } else if (elapsed <= 30_000) {
                count += 2;
            } else {
                ++count;
            }
            // Clamping keeps 30 as the "offer suppress" level; a stored 31 is left alone because
            // count >= 30 skips this branch.
            count = Math.min(30, count);
        }

        // Let's update our records with a new stat
        record.setCount(confirmType, count);
        // A suppressed counter (31) keeps its old timestamp, so after 60 seconds from the suppress
        // choice it resets to 0.
        if (count <= 30) {
            // Once suppressed (count 31), the timestamp is no longer refreshed
            record.setTime(confirmType, currentTime);
        }

        records.put(url, record);

        // 0 shows, 1 shows with a suppress checkbox, 2 blocks.
        if (count < 30) {
            // Ok, so let's display this prompt, it's okay
            return 0;
        } else if (count > 30) {
            // The user chose to suppress further dialogs, so skip it
            return 2;
        } else {
            // Limit reached: show the dialog with an option to suppress further ones
            return 1;
        }
    }

    /**
     * Called after the user closes a dialog. The flag marks suppression for this origin and dialog
     * type.
     */
    public void record(String url, boolean confirmType, boolean donFramePrompt) {
        if (url == null || url.isEmpty()) {
            return;
        }
        JsAlertRecord record = records.get(url);
        if (record == null) {
            record = new JsAlertRecord();
        }
        // Already suppressed: keep the timestamp so the 60 second window is not extended.
        if (record.getCount(confirmType) > 30) {
            return;
        }
        if (donFramePrompt) {
            // Set prompt count to 31 so the same warning dialog won't be
            // displayed again in 60 seconds
            record.setCount(confirmType, 31);
        }
        record.setTime(confirmType, SystemClock.elapsedRealtime());
        records.put(url, record);
    }

}
