/*
 * Offers verbose, debug and warning entry points that all funnel into log, which discards
 * everything.
 */
package app.userscript.util;

public class Logger2 {
    /**
     * These are level codes passed to log as type; log ignores them, so their values have no
     * effect.
     */
    private static final int VERBOSE = 1;
    private static final int DEBUG = 3;
    private static final int WARNING = 2;

    public static void logVerbose(String tag, String msg) {
        logVerbose(tag, msg, null);
    }

    public static void logVerbose(String tag, String msg, Throwable e) {
        log(VERBOSE, tag, msg, e);
    }

    public static void logDebug(String tag, String msg) {
        logDebug(tag, msg, null);
    }

    public static void logDebug(String tag, String msg, Throwable e) {
        log(DEBUG, tag, msg, e);
    }

    // Logging is disabled; all messages are discarded
    public static void log(int type, String tag, String msg, Throwable e) {
    }

    public static void logWarning(String tag, String msg) {
        logWarning(tag, msg, null);
    }

    public static void logWarning(String tag, String msg, Throwable e) {
        log(WARNING, tag, msg, e);
    }

    /**
     * Errors go through the warning level with a null message and the throwable.
     */
    public static void logError(String tag, Throwable e) {
        logWarning(tag, null, e);
    }
}
