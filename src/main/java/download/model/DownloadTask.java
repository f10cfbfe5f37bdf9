/*
 * Holds one download's state: source URL, target file as path, Uri and Uri string, headers, sizes,
 * speed, status, chunk count, priority and a bit set of flags. Most members are plain accessors.
 * The logic lies in keeping uri and fileUri in step, in flag bits 1, 2 and 4 and their named
 * readers, in setTotalSize clearing bit 1 for an unknown size, and in putHeader keeping the header
 * map either null or non-empty. DownloadDispatcher writes downloadedSize and speed back into it as
 * chunks progress.
 */
package download.model;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class DownloadTask {

    public long createdAt;
    public long downloadedSize;
    public long id;
    public long totalSize;
    /**
     * DownloadDispatcher sets this to the sum of the chunks' totalBytes values, or to -1 once a
     * download of known size is complete.
     */
    public long speed;
    public long updatedAt;

    public Uri fileUri;
    public String fileName;
    public Map<String, String> headers;

    public String name;
    public String path;
    public String mimeType;
    public String uri;
    public String url;

    /**
     * A new task starts at status 90, which StatusCodes.isLowCodeNot80 accepts.
     */
    public int status = 90;
    public int chunks = 1;
    /**
     * A bit set read through isFlagOne, isFlagTwo and isFlagFour; isResumable and isRenameAllowed
     * name bits 1 and 4.
     */
    public int flags;
    public int priority;

    /**
     * Sets the file Uri.
     */

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
        // Both forms are updated together, and a null Uri clears the string as well.
        this.uri = fileUri == null ? null : fileUri.toString();
    }

    /**
     * Sets the file Uri string.
     */

    public void setUri(String uri) {
        this.uri = uri;
        // uri takes the new string first; if parsing throws, the exception is swallowed and
        // fileUri keeps its earlier value, so the two can disagree.
        try {
            this.fileUri = Uri.parse(uri);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the task flags.
     */

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Enables or disables bit 2 (flag value 2) in the task flags.
     *
     * @param enable true to enable, false to disable
     */

    public void setFlagTwo(boolean enable) {
        // Only bit 2 changes. Example: flags 5 with enable true gives 7, and flags 7 with false
        // gives 5.
        this.flags = enable ? (this.flags | 2) : (this.flags & ~2);
    }

    /**
     * Sets the HTTP headers for the task.
     */

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Sets the unique task ID.
     */

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Sets the MIME type.
     */

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Sets the name of the task.
     */

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the file system path.
     */

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sets the priority of the task.
     */

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Enables or disables bit 1 (flag value 1) in the task flags.
     *
     * @param enable true to enable, false to disable
     */
    public void setFlagOne(boolean enable) {
        this.flags = enable ? (this.flags | 1) : (this.flags & ~1);
    }

    /**
     * Enables or disables bit 4 (flag value 4) in the task flags.
     *
     * @param enable true to enable, false to disable
     */
    public void setFlagFour(boolean enable) {
        this.flags = enable ? (this.flags | 4) : (this.flags & ~4);
    }

    /**
     * Sets the download speed.
     */

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * Sets the task status.
     */

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sets the total size; a total size <= 0 clears flag value 1.
     */
    public void setTotalSize(long totalSize) {
        // An unknown or empty size drops resumability. Example: flags 5 with totalSize 0 leaves
        // flags 4. A positive size does not set bit 1 again.
        if (totalSize <= 0) setFlagOne(false);
        this.totalSize = totalSize;
    }

    /**
     * Sets the last updated timestamp.
     */

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Sets the download URL.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns true if Bit 4 of flags is set 0100.
     */

    public boolean isFlagFour() {
        // Tests the same bit that setFlagFour writes, value 4.
        return (flags & (1 << 2)) == (1 << 2);
    }

    /**
     * Returns the number of chunks.
     */

    public int getChunks() {
        return chunks;
    }

    /**
     * Returns the creation timestamp.
     */

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns the downloaded size.
     */

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * Returns the file name.
     */

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the file Uri.
     */

    public Uri getFileUri() {
        return fileUri;
    }

    /**
     * Returns the file Uri string.
     */

    public String getUri() {
        return uri;
    }

    /**
     * Returns the task flags.
     */

    public int getFlags() {
        return flags;
    }

    /**
     * Returns the headers map.
     */

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Returns the task ID.
     */

    public long getId() {
        return id;
    }

    /**
     * Returns the MIME type.
     */

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns the name of the task.
     */

    public String getName() {
        return name;
    }

    /**
     * Returns the file path.
     */

    public String getPath() {
        return path;
    }

    /**
     * Returns the task priority.
     */

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the referer from headers.
     */

    public String getReferer() {
        if (headers == null) return null;
        // Only these two spellings are looked up, the capitalised one first; a key such as
        // "REFERER" is not found.
        String ref = headers.get("Referer");
        return ref == null ? headers.get("referer") : ref;
    }

    /**
     * Returns the download speed.
     */

    public long getSpeed() {
        return speed;
    }

    /**
     * Returns the current task status.
     */

    public int getStatus() {
        return status;
    }

    /**
     * Returns the total size in bytes.
     */

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Returns the last updated timestamp.
     */

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Returns the download URL.
     */

    public String getUrl() {
        return url;
    }

    /**
     * Returns true if Bit 2 of flags is set 0010.
     */

    public boolean isFlagTwo() {
        // Tests bit value 2, as written by setFlagTwo.
        return (flags & (1 << 1)) == (1 << 1);
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", downloadedSize=" + downloadedSize +
                ", totalSize=" + totalSize +
                ", speed=" + speed +
                ", status=" + status +
                ", url='" + url + '\'' +
                ", chunks=" + chunks +
                ", path='" + path + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", fileUri=" + fileUri +
                ", headers='" + headers + '\'' +
                ", priority=" + priority +
                ", flags=" + flags +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }

    /**
     * Returns true if Bit 1 of flags is set 0001.
     */

    public boolean isFlagOne() {
        // Tests bit value 1, which setFlagOne writes and setTotalSize clears.
        return (flags & 1) == 1;
    }

    /**
     * Add/update/remove a header.
     *
     * @param header Header key.
     * @param value  Header value.
     */
    public void putHeader(String header, String value) {
        // Null or empty names are ignored, and a null value with no map returns without creating
        // one, since there is nothing to remove.
        if (header == null || header.isEmpty() || value == null && headers == null)
            return;

        if (headers == null) headers = new HashMap<>();

        // A null value removes the header; otherwise the value replaces any earlier one.
        if (value == null) headers.remove(header);
        else headers.put(header, value);

        // Removing the last header resets the map to null, so callers see either null or a
        // non-empty map. Example: with one header stored, putHeader with a null value leaves
        // headers null.
        if (headers.isEmpty()) headers = null;
    }

    /**
     * Sets the number of chunks.
     */

    public void setChunks(int chunks) {
        this.chunks = chunks;
    }

    /**
     * Sets the creation timestamp.
     */

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Sets the downloaded size.
     */

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Sets the file name.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** A failed task's error text, which the list shows under its name (getFileName). */
    public void setErrorMessage(String message) {
        // Overwrites fileName, so the message replaces the stored file name.
        setFileName(message);
    }

    /** Bit 1: the server takes byte ranges, so the download can resume. */
    public boolean isResumable() {
        return isFlagOne();
    }

    /** Bit 4: the name is a guess, so the server's type may change its extension. */
    public boolean isRenameAllowed() {
        return isFlagFour();
    }

}
