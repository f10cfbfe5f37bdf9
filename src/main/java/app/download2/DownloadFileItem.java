/*
 * DownloadTask subtype that DownloadFileUtils builds from local files or MediaStore rows.
 */
package app.download2;

import download.model.DownloadTask;

public class DownloadFileItem extends DownloadTask {
}
