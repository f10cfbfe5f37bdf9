/*
 * DownloadTask subtype that DownloadMonitor builds from DownloadManager cursor rows.
 */
package app.download2;

import download.model.DownloadTask;

public class ManagedDownload extends DownloadTask {
    
}
