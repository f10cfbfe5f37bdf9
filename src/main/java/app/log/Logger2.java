package app.log;

/**
 * a debug logger.
 * */
public class Logger2 {
    public static void info(String tag, String info){
        info(tag, info, null);
    }
    public static void info(String tag, String info, Throwable t){
        log(1, tag, info, t);
    }

    /**
     * Levels are 1 for info and 2 for error; every call is discarded here.
     */
    public static void log(int level, String tag, String info, Throwable t){
        // Output is disabled.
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
}
