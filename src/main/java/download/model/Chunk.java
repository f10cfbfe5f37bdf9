/*
 * Describes one byte range of a task. Offset and length fix the range, downloaded counts the bytes
 * already fetched, and totalBytes is a value that DownloadDispatcher sums across a task's chunks
 * into its speed. getBegin and getEnd give where fetching resumes and where the range stops.
 */
package download.model;

public class Chunk {
    public long id;
    public long taskId;
    public long offset;
    public long length;
    public long downloaded;
    public long totalBytes;

    /** Returns the absolute start offset (offset + downloaded). */
    public long getBegin() {
        // Example: offset 100 with 20 bytes downloaded gives 120, the first byte still missing.
        return offset + downloaded;
    }

    /** Returns bytes downloaded so far for this chunk. */
    public long getDownloaded() {
        return downloaded;
    }

    /** Returns the inclusive end offset of this chunk. */
    public long getEnd() {
        // The end is inclusive, so offset 100 and length 50 give 149; a length of 0 gives 99,
        // which is below the offset.
        return offset + length - 1;
    }

    /** Returns the chunk ID. */
    public long getId() {
        return id;
    }

    /** Returns the length of this chunk in bytes. */
    public long getLength() {
        return length;
    }

    /** Returns the starting offset of this chunk. */
    public long getOffset() {
        return offset;
    }

    /** Returns this chunk's value that is summed into the task speed. */
    public long getTotalBytes() {
        return totalBytes;
    }

    /** Returns the task ID this chunk belongs to. */
    public long getTaskId() {
        return taskId;
    }

    /** Sets how many bytes have been downloaded. */
    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    /** Sets the chunk ID. */
    public void setId(long id) {
        this.id = id;
    }

    /** Sets the length of the chunk. */
    public void setLength(long length) {
        this.length = length;
    }

    /** Sets the offset of the chunk. */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /** Sets this chunk's value that is summed into the task speed. */
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /** Sets the task ID this chunk belongs to. */
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        // totalBytes is left out of this text.
        return "Chunk{"
                + "id=" + id
                + ", taskId=" + taskId
                + ", offset=" + offset
                + ", length=" + length
                + ", begin=" + getBegin()
                + ", end=" + getEnd()
                + ", downloaded=" + downloaded
                + '}';
    }
}
