/*
 * Declares the remote storage operations sync relies on: uploading, downloading and timestamping
 * named files, keeping local copies of them, and saving the per-file sync index.
 */
package app.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface RemoteStorage {
    boolean clearLocalCopies();

    void put(String name, File file, String mimeType) throws IOException;

    void delete(String name, boolean conflict) throws IOException;

    long getLastSynced(String name);

    void saveIndex();

    File getTempFile(String name, boolean original) throws IOException;

    InputStream openStream(String name) throws IOException;

    long fetchRemoteModified(String name) throws IOException;
}
