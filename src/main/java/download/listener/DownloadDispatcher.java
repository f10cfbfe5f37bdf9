/*
 * Receives per-chunk progress and status changes from the download engine, saves them through
 * ChunkDao and passes them to registered progress and status listeners on the executor from
 * ExecutorHolder. Progress is throttled per task id using the last-notify map. An update that
 * passes recomputes the task's downloaded size and speed from all of its stored chunks, saves the
 * chunk and the task, then notifies. Status changes are saved and then announced, in that order,
 * on the executor.
 */
package download.listener;

import android.os.SystemClock;

import app.download.listener.ProgressListener;
import app.download.listener.ProgressListenerList;
import app.download.listener.StatusListener;
import app.download.listener.StatusListenerList;
import app.download.core.context.ExecutorHolder;
import app.download.core.db.ChunkDao;
import download.model.Chunk;
import download.model.DownloadTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDispatcher implements DownloadListener {

    public final ChunkDao taskRepository;
    public final ExecutorHolder executorProvider;
    /**
     * Maps a task id to the elapsedRealtime value when its progress was last forwarded; a missing
     * entry means the next update always passes.
     */
    public final Map<Long, Long> lastNotifyTimes = new HashMap<>();
    public final ProgressListenerList progressStore;
    public final StatusListenerList downloadStore;

    public DownloadDispatcher(ExecutorHolder executorProvider, ChunkDao taskRepository) {
        this.executorProvider = executorProvider;
        this.taskRepository = taskRepository;
        this.progressStore = new ProgressListenerList();
        this.downloadStore = new StatusListenerList();
    }

    @Override
    public void onProgress(
            final DownloadTask task,
            Chunk chunk,
            long bytesWritten,
            long bytesToWrite
    ) {
        Long lastTime = lastNotifyTimes.get(task.getId());
        // Milliseconds since the last notify, or 0 when the task has none yet. Example: a last
        // notify at 5000 and a clock at 5600 give 600, which alone does not pass.
        long now = lastTime != null ? SystemClock.elapsedRealtime() - lastTime : 0;

        // Passes on the first update, after more than one second, or when this chunk's write is
        // complete while the task's stored size has not reached the total, so a finishing chunk is
        // not lost to the throttle.
        boolean shouldNotify =
                lastTime == null ||               // First update
                now > 1000 ||                     // Has it been over 1 second
                (bytesWritten == bytesToWrite
                        && task.getDownloadedSize() != task.getTotalSize());

        if (!shouldNotify) return;

        // The time is stamped before the chunk lookup, so an update that then finds no chunks
        // still restarts the one-second window.
        lastNotifyTimes.put(task.getId(), SystemClock.elapsedRealtime());

        List<Chunk> chunks = taskRepository.findChunksByTaskId(task.getId());
        if (chunks == null || chunks.isEmpty()) return;

        long downloaded = 0, speed = 0;

        for (Chunk other : chunks) {
            downloaded += other.getDownloaded();
            speed += other.getTotalBytes();
        }
        // Speed -1 marks a finished task whose size is known; with totalSize 0 or less the summed
        // value is always kept. Example: total 1000 and chunks at 600 and 400 give 1000, so speed
        // becomes -1.
        if (task.getTotalSize() > 0 && downloaded >= task.getTotalSize())
            task.setSpeed(-1);
        else task.setSpeed(speed);

        task.setDownloadedSize(downloaded);

        taskRepository.updateChunk(chunk);
        taskRepository.updateTask(task);

        // The listener call runs later on the executor and reads the task's fields at that time,
        // so it reports whatever size the task holds then.
        executorProvider.getExecutor().
                execute(new Runnable() {
                    @Override
                    public void run() {
                        progressStore.onProgress(
                                task, task.getDownloadedSize(), task.getTotalSize());
                    }
                });

    }

    @Override
    public void notifyStatusChanged(final DownloadTask task, int old, int neW) {
        // Saving and notifying share one executor job, so listeners see the new status only after
        // updateTask has been called.
        executorProvider.getExecutor().
                execute(new Runnable() {
                    @Override
                    public void run() {
                        taskRepository.updateTask(task);
                        downloadStore.onStatus(task, old, neW);
                    }
                });
    }

    @Override
    public void removeProgressListener(ProgressListener taskProgress) {
        progressStore.removeListener(taskProgress);
    }

    @Override
    public void removeStatusListener(StatusListener taskListener) {
        downloadStore.removeListener(taskListener);
    }

    @Override
    public void addStatusListener(StatusListener taskListener) {
        downloadStore.addListener(taskListener);
    }

    @Override
    public void addProgressListener(ProgressListener taskProgress) {
        progressStore.addListener(taskProgress);
    }
}
