package app.sync2;

public interface SyncTask {
    /**
     * Pushes the local copy to remote storage, pulling the remote copy first
     * when it is newer than the last push.
     * @return SyncResult with error details, or null on success
     */
    SyncResult sync();

    /**
     * Returns the last-synced time the storage recorded for this task's remote path, the value
     * sync compares against the remote modified time.
     */
    long getLastPushedTime();
}
