/*
 * Wraps Timber in static calls: the tag-and-message methods go through log(int, ...) under a
 * chosen tag, while the format methods log under Timber's default tag after message builds the
 * text.
 */
package app.log;

import android.util.Log;

import timber.log.Timber;

/**
 * a debug logger: the app's one logger, with Timber behind it.
 * */
public class Logger2 {
    public static void info(String tag, String info){
        info(tag, info, null);
    }
    public static void info(String tag, String info, Throwable t){
        log(1, tag, info, t);
    }

    /**
     * Levels are 1 for info and 2 for error.
     */
    public static void log(int level, String tag, String info, Throwable t){
        Timber.tag(tag).log(level == 2 ? Log.ERROR : Log.INFO, t, info);
    }
    public static void error(String tag, String info){
        error(tag, info, null);
    }
    public static void error(String tag, String info, Throwable t){
        log(2, tag, info, t);
    }

    public static void error(String tag,  Throwable t){
        error(tag, null, t);
    }

    /**
     * Despite its name this overload logs at debug level, the same as debug(String, Object...).
     */
    public static void log(String format, Object... args) {
        Timber.d(message(format, args));
    }

    public static void log(Throwable t) {
        Timber.w(t);
    }

    public static void debug(String format, Object... args) {
        Timber.d(message(format, args));
    }

    public static void debug(Throwable t) {
        Timber.d(t);
    }

    public static void info(String format, Object... args) {
        Timber.i(message(format, args));
    }

    public static void warn(String format, Object... args) {
        Timber.w(message(format, args));
    }

    public static void warn(Throwable t) {
        Timber.w(t);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    /** A format string with its arguments, or, for a tag and a message, the two joined. */
    private static String message(String format, Object... args) {
        if (args.length == 0 || format.contains("%")) {
            return args.length == 0 ? format : String.format(format, args);
        }
        StringBuilder sb = new StringBuilder(format);
        for (Object arg : args) {
            sb.append(": ").append(arg);
        }
        return sb.toString();
    }
}
