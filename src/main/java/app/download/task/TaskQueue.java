package app.download.task;

import app.download.listener.StatusListener;
import app.download.core.context.AppContext;
import app.download.core.context.ExecutorHolder;
import app.download.core.db.ChunkDao;
import download.model.StatusCodes;
import download.listener.DownloadListener;
import download.listener.NoOpDownloadListener;
import app.log.Logger2;
import app.web.url.UrlUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Task Queue
 */
public class TaskQueue {

    /**
     * Holds tasks and chunks; tasks in status 90 or 95 are the queue.
     */
    public final ChunkDao taskInfoStore;
    public final ExecutorHolder executorHolder;
    public final DownloadListener listener;
    public final TaskFactory taskFactory;

    // task_id | task
    public final HashMap<Long, Task> tasks = new HashMap<>();

    // ids of running tasks to restart once they have stopped
    private final Set<Long> pendingRestarts = new HashSet<>();

    /**
     * Keeps data-URI URLs in memory by task id, since they are stored without a URL.
     */
    public final LongStringCache fileNameGenerator;

    /**
     * @param taskFactory      the task interface for creating task
     * @param executorHolder   the executor holder
     * @param taskInfoStore the task info store
     * @param listener         the download listener
     */
    public TaskQueue(TaskFactory taskFactory,
                     ExecutorHolder executorHolder,
                     ChunkDao taskInfoStore,
                     DownloadListener listener) {
        this.taskFactory = taskFactory;
        this.executorHolder = executorHolder;
        this.taskInfoStore = taskInfoStore;
        this.listener = listener;
        this.fileNameGenerator = new LongStringCache();

        this.registerListener();
    }

    /**
     * Enqueue the new task
     *
     * @param info the task info
     * @return the task id
     */
    public long prepareTask(download.model.DownloadTask info) {
        // data URIs are not stored, they are kept in memory by task id
        String url = info.getUrl();
        if (UrlUtils.isDataUrl(url)) {
            info.setUrl(null);
        }

        long id = this.taskInfoStore.insertTask(info);
        // On a failed insert the URL is put back and 0 is returned.
        if (id <= 0) {
            info.setUrl(url);
            return 0;
        }

        info.setId(id);

        if (info.getUrl() == null && url != null) {
            this.fileNameGenerator.putString(id, url);
            info.setUrl(url);
        }

        this.fillQueue();

        return id;
    }

    /**
     * Create a task
     *
     * @param info the task info
     * @return the task
     */
    public Task createTask(download.model.DownloadTask info) {
        AppContext ctx = AppContext.getInstance();

        return new DownloadTask(ctx.getExecutorHolder(),
                info,
                ctx.getChunkDao(),
                ctx.getTargetFactory(), ctx.getNetworkState(),
                new NoOpDownloadListener());
    }


    /**
     * Restart the download task
     *
     * @param id the task id
     * @return whether the task is restarted
     */
    public boolean restartTask(long id) {
        // A running task must pause before restart; it is restarted once it has stopped.
        if (tasks.containsKey(id)) {
            pendingRestarts.add(id);
            return pauseTask(id);
        }

        download.model.DownloadTask anchor = taskInfoStore.getTask(id);
        if (anchor == null) return false;

        // reset the response info of the current task
        anchor.putHeader("ETag", null);
        anchor.setFlagTwo(false);
        anchor.setChunks(8);

        return taskInfoStore.updateTask(anchor) && taskInfoStore.deleteChunks(id) && enqueueTask(id);
    }

    /**
     * Enqueue the task
     *
     * @param id the task id
     * @return whether the task is enqueued
     */
    public boolean enqueueTask(long id) {
        Task task = tasks.get(id);
        if (task != null) return true;

        // update anchor status
        download.model.DownloadTask anchor = taskInfoStore.getTask(id);
        if (anchor == null) return false;

        int oldStatus = anchor.getStatus();
        // 90 and 95 are already queued, so they are not rewritten or notified.
        if (oldStatus != 90 && oldStatus != 95) {
            anchor.setStatus(90);
            taskInfoStore.updateTask(anchor);
            listener.notifyStatusChanged(anchor, oldStatus, 90);
        }

        this.fillQueue();

        return true;
    }

    // fills the queue and reports whether it holds any task
    public boolean hasQueuedTasks() {
        return fillQueue() > 0;
    }


    /**
     * Delete the download task
     *
     * @param id the task id
     * @return whether the task is deleted
     */
    public boolean deleteTask(long id) {
        // stop it before delete
        if (tasks.containsKey(id) && !pauseTask(id)) return false;

        download.model.DownloadTask anchor = taskInfoStore.getTask(id);
        if (anchor == null) return true;

        // delete chunks of the task
        taskInfoStore.deleteChunks(id);

        // delete the task itself
        taskInfoStore.deleteTask(id);

        return true;
    }

    /**
     * Pause the download task
     *
     * @param id task id
     * @return whether the task is paused
     */
    public boolean pauseTask(long id) {
        Task task = tasks.get(id);
        if (task == null) {
            // not running, update it directly
            download.model.DownloadTask anchor = taskInfoStore.getTask(id);
            // A stored task in an informational or success status is left untouched but still
            // reported as paused.
            if (anchor == null || StatusCodes.isInformationalOrSuccess(anchor.getStatus()))
                return true;

            int oldStatus = anchor.getStatus();
            anchor.setStatus(80);
            taskInfoStore.updateTask(anchor);
            listener.notifyStatusChanged(anchor, oldStatus, 80);

            return true;
        } else {
            task.pause();
        }

        return true;
    }

    /**
     * Pause all tasks
     *
     * @return whether the tasks are paused
     */
    public boolean pauseAll() {
        List<download.model.DownloadTask> allTasks = taskInfoStore.getAllTasks();
        List<download.model.DownloadTask> updatedTasks = new ArrayList<>();

        for (download.model.DownloadTask anchor : allTasks) {
            // Running tasks are paused through pause below; others are rewritten only when
            // isLowCodeNot80 accepts their status.
            if (tasks.containsKey(anchor.getId()) || !StatusCodes.isLowCodeNot80(anchor.getStatus()))
                continue;

            anchor.setStatus(80);
            updatedTasks.add(anchor);
        }

        if (updatedTasks.size() > 0) {
            taskInfoStore.updateTasks(updatedTasks);
        }

        if (!tasks.isEmpty()) {
            for (Map.Entry<Long, Task> e : tasks.entrySet()) {
                e.getValue().pause();
            }
            // Cleared at once rather than on each task's status event.
            tasks.clear();
        }

        return true;
    }

    /**
     * Check if the store has tasks waiting to run
     *
     * @return has waiting tasks or not
     */
    public boolean hasActiveTasks() {
        return taskInfoStore.hasTasksWithStatus(new int[]{90, 95});
    }

    /**
     * Check if there are tasks submitted to the executor
     *
     * @return has running tasks or not
     */
    public boolean hasRunningTasks() {
        return !tasks.isEmpty();
    }

    /**
     * Tops up running tasks to 3 from the queue and returns the running count.
     */
    public final int fillQueue() {
        int count = tasks.size();
        if (count >= 3) return count;

        List<download.model.DownloadTask> queuedTasks = taskInfoStore.getTasksByStatus(new int[]{95, 90});

        // Lower status first, so 90 runs before 95; for the same status the newest task comes
        // first.
        Collections.sort(queuedTasks, new Comparator<download.model.DownloadTask>() {
            @Override
            public int compare(download.model.DownloadTask o1, download.model.DownloadTask o2) {
                if (o1.getStatus() != o2.getStatus())
                    return o1.getStatus() <= o2.getStatus() ? -1 : 1;
                if (o1.getCreatedAt() != o2.getCreatedAt())
                    return o1.getCreatedAt() >= o2.getCreatedAt() ? -1 : 1;
                return 0;
            }
        });

        for (download.model.DownloadTask info : queuedTasks) {
            if (tasks.containsKey(info.getId())) continue;

            // Data-URI tasks get their URL back from memory before a task is built.
            if (info.getUrl() == null) {
                info.setUrl(fileNameGenerator.getString(info.getId()));
            }

            Task task = taskFactory.createTask(info);

            tasks.put(info.getId(), task);

            executorHolder.getExecutor().submit(task);

            if (++count >= 3) break;
        }

        return count;
    }

    public final void registerListener() {
        listener.addStatusListener(new StatusListener() {
            @Override
            public void onStatus(download.model.DownloadTask task, int oldStatus, int newStatus) {
                Logger2.log("DownloadQueue", "task: " + task.getName() + ", status: " + oldStatus + "->" + newStatus);

                // Finished or paused tasks free a slot and their cached URL, and refill the queue,
                // unless a restart is pending, in which case they are restarted.
                // Status 95 frees the slot but keeps the URL and does not refill.
                if (StatusCodes.isInformationalOrSuccess(newStatus)
                        || StatusCodes.isCode80(newStatus)) {
                    tasks.remove(task.getId());
                    if (pendingRestarts.remove(task.getId())) {
                        restartTask(task.getId());
                        return;
                    }
                    fileNameGenerator.removeString(task.getId());
                    fillQueue();
                } else if (newStatus == 95) {
                    tasks.remove(task.getId());
                }
            }
        });
    }
}
