/*
 * Routes uncaught exceptions from the main thread and from other threads to one static listener;
 * install takes effect once per process.
 */
package d.h.g.crash;

import android.os.Looper;

import com.valmeno.support.crash.UnknowException;

/**
 * 异常处理。
 */
public final class CrashHandler {

    /**
     * 异常提醒。
     */
    public interface ExceptionListener {

        void onCrash(Thread thread, Throwable throwable);
    }

    public static ExceptionListener listener;

    public static ExceptionListener getListener() {
        return listener;
    }

    /**
     * 异常安装
     *
     * @param e 异常提醒
     */
    public static synchronized void install(ExceptionListener e) {
        // Later calls return here, so the main loop is wrapped only once and the first listener
        // stays unless the public field is changed.
        if (installed) {
            return;
        }
        installed = true;
        listener = e;
        // 主线程异常
        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
        // The posted task runs a nested Looper.loop on the main thread, so an exception from any
        // later message lands in this catch and the loop is then re-entered; an UnknowException
        // ends the re-entry and is not reported.
        mHandler.post(new Runnable() {
            public void run() {
                // 异常后重新进入消息循环，遇到 UnknowException 时退出
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable t) {
                        if (t instanceof UnknowException) {
                            break;
                        }
                        if (CrashHandler.getListener() != null) {
                            CrashHandler.getListener().onCrash(Looper.getMainLooper().getThread(), t);
                        }
                    }
                }
            }
        });
        // 子线程异常
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is kept in defaultHandler; this replacement only reports to
        // the listener, read on every call.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {

                if (CrashHandler.getListener() != null) {
                    CrashHandler.getListener().onCrash(thread, ex);
                }
            }

        });
    }

    public static boolean installed;
    public static Thread.UncaughtExceptionHandler defaultHandler;
}
