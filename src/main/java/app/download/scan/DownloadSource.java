/*
 * Backing store that lists every offline page and deletes a given page.
 */
package app.download.scan;

import app.model.OfflinePage;

import java.util.List;

public interface DownloadSource {
    boolean delete(final OfflinePage e);

    List<OfflinePage> listAll();
}
