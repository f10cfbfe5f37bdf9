/*
 * Wraps the download engine. Task creation, updates and reads go straight to the engine's DAO,
 * while pause, resume, restart and delete go through a TaskQueue built on the same DAO, executors
 * and listener hub. Every public method is synchronized on the instance, so these calls never
 * interleave across threads. Each listener added here is wrapped to re-post events onto the main
 * thread, and the wrapper maps let removal find the exact object that was registered with the
 * engine.
 */
package lib.core.download;

import android.os.Handler;
import android.os.Looper;

import app.download.core.context.AppContext;
import app.download.listener.ProgressListener;
import app.download.listener.StatusListener;
import app.download.task.DefaultTaskFactory;
import app.download.task.TaskQueue;
import download.model.DownloadTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloads the engine keeps, for the downloads screen and the download service: one shared
 * queue over the engine's store, whose events reach their listeners on the main thread.
 */
public class FileStorage {
    public final AppContext engine;
    public final TaskQueue queue;
    public final Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the caller's listener; each value is the wrapper the engine holds.
     */
    public final Map<StatusListener, StatusListener> statusWrappers = new HashMap<>();
    public final Map<ProgressListener, ProgressListener> progressWrappers = new HashMap<>();

    public FileStorage(AppContext engine) {
        this.engine = engine;
        // The queue shares the engine's listener hub, so its status and progress events reach the
        // wrappers added below.
        this.queue = new TaskQueue(new DefaultTaskFactory(), engine.getExecutorHolder(), engine.getChunkDao(), engine.getListener());
    }

    /** Stores a new task, which runs once resumed; returns its id, or -1 when it could not be stored. */
    public synchronized long insertTask(DownloadTask task) {
        long id = engine.getChunkDao().insertTask(task);
        // The id from the DAO is written into the task, so a failed insert leaves the task's id at
        // -1 too.
        task.setId(id);
        return id;
    }

    public synchronized boolean updateTask(DownloadTask task) {
        return engine.getChunkDao().updateTask(task);
    }

    public synchronized boolean removeTask(long id) {
        // Deletion goes through the queue, not directly to the DAO.
        return queue.deleteTask(id);
    }

    public synchronized List<DownloadTask> getTasks() {
        return engine.getChunkDao().getAllTasks();
    }

    public synchronized boolean pauseTask(long id) {
        return queue.pauseTask(id);
    }

    public synchronized boolean resumeTask(long id) {
        return queue.enqueueTask(id);
    }

    public synchronized boolean redownload(long id) {
        return queue.restartTask(id);
    }

    public synchronized boolean pauseAll() {
        return queue.pauseAll();
    }

    /** Queues every paused or waiting task again; true when nothing is left to run. */
    public synchronized boolean resumeAll() {
        for (DownloadTask task : engine.getChunkDao().getTasksByStatus(new int[]{80, 95})) {
            // Each matching task is queued one at a time, through the same path as resumeTask.
            queue.enqueueTask(task.getId());
        }
        return !hasActiveTasks();
    }

    /** Tasks waiting in the queue or running. */
    public synchronized boolean hasActiveTasks() {
        return queue.hasActiveTasks() || queue.hasRunningTasks();
    }

    public synchronized void addStatusListener(StatusListener listener) {
        // The wrapper posts to the main thread, so onStatus runs there whatever thread the engine
        // reports from.
        StatusListener wrapper = (task, from, to) -> mainThread.post(() -> listener.onStatus(task, from, to));
        statusWrappers.put(listener, wrapper);
        engine.getListener().addStatusListener(wrapper);
    }

    public synchronized void removeStatusListener(StatusListener listener) {
        // Removing a listener that was never added finds no wrapper and changes nothing.
        StatusListener wrapper = statusWrappers.remove(listener);
        if (wrapper != null) {
            engine.getListener().removeStatusListener(wrapper);
        }
    }

    public synchronized void addProgressListener(ProgressListener listener) {
        ProgressListener wrapper = (task, done, total) -> mainThread.post(() -> listener.onProgress(task, done, total));
        progressWrappers.put(listener, wrapper);
        engine.getListener().addProgressListener(wrapper);
    }

    public synchronized void removeProgressListener(ProgressListener listener) {
        ProgressListener wrapper = progressWrappers.remove(listener);
        if (wrapper != null) {
            engine.getListener().removeProgressListener(wrapper);
        }
    }
}
