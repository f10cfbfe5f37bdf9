/*
 * Contract for download work: run through call, stopped through pause.
 */
package app.download.task;

import java.util.concurrent.Callable;

/**
 * Download task interface
 */
public interface Task extends Callable<DownloadResult> {
    void pause();
}
