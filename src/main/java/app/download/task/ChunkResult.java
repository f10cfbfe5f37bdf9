/*
 * Holds the outcome of one chunk download: the chunk, a code that is 1 for success or 2 for
 * failure, and an error that only the failing form sets. DownloadTask reads these from chunk
 * futures.
 */
package app.download.task;

import download.model.Chunk;

public class ChunkResult {
    public final Chunk chunk;
    public final int code;
    public final DownloadError error;

    public ChunkResult(Chunk chunk, int code) {
        this(chunk, code, null);
    }

    public ChunkResult(Chunk chunk, int code, DownloadError error) {
        this.chunk = chunk;
        this.code = code;
        this.error = error;
    }

    public static ChunkResult ofError(Chunk chunk, DownloadError error) {
        return new ChunkResult(chunk, 2, error);
    }

    public static ChunkResult ofSuccess(Chunk chunk) {
        return new ChunkResult(chunk, 1);
    }

    public Chunk getChunk() {
        return chunk;
    }

    public DownloadError getError() {
        return error;
    }

    /**
     * Only code 2 counts as an error; any other code is treated as success.
     */
    public boolean isError() {
        return code == 2;
    }

    @Override
    public String toString() {
        return "DownloadChunkResult{" +
                "code=" + code +
                ", error=" + error +
                '}';
    }
}
