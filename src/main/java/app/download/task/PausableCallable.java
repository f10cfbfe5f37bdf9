package app.download.task;

import java.util.concurrent.Callable;

/**
 * Interface for tasks can be paused
 */
public interface PausableCallable extends Callable<ChunkResult> {
    /**
     * Called from another thread while call() runs; implementations must make call() stop early
     * rather than block.
     */
    void pause();
}
