/*
 * Background work goes to one shared pool; results come back through runOnUiThread, which drops
 * them once the activity is finishing.
 */
package app.util;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background work on a shared pool, and hand-offs back to an activity's main thread. */
public final class AsyncTasks {

    /**
     * Reuses idle threads and starts a new one whenever all are busy.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private AsyncTasks() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** Runs the task on the activity's main thread, unless the activity is gone. */
    public static void runOnUiThread(Activity activity, Runnable task) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(task);
        }
    }
}
