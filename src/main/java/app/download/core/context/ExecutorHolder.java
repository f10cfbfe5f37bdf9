/*
 * Gives every caller the same cached pool. Idle threads end after the pool's keep-alive time, and
 * nothing in this class shuts the pool down.
 */
package app.download.core.context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download engine's threads. A task waits on its chunks' futures in the same pool, so the
 * pool grows as needed rather than starving.
 */
public class ExecutorHolder {
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public ExecutorService getExecutor() {
        return executor;
    }
}
