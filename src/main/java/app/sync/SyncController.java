/*
 * Contract for reading and replacing the sync configuration, its newest push time, and running its
 * sync tasks.
 */
package app.sync;

import app.storage.SyncingConfig;
import app.sync2.SyncResult;

import java.util.List;

public interface SyncController {
    long getLastModified();
    SyncingConfig getConfig();
    void setConfig(SyncingConfig config);
    List<SyncResult> getFiles(boolean user);
}
