package app.download.task;


/**
 * Builds the runnable task for stored task info.
 */
public interface TaskFactory {
    /**
     * Create a new `Task` instance for `TaskInfo`
     *
     * @param task the task info
     * @return the task instance
     */
    Task createTask(download.model.DownloadTask task);
}
