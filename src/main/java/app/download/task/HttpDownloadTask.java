/*
 * Downloads one Chunk of a DownloadTask over HTTP and writes it at the chunk's position in the
 * output target. call() either consumes a connection already stored in the connection field or
 * opens one through download(), whose UrlFetcher listener adds request headers and sends 200 and
 * 206 responses to handleResponse. handleResponse settles the content length and opens the input
 * stream and the output target, then readStream copies data in 4096-byte blocks while
 * updateProgress tracks speed and throttles listener notices. The progress chunk is shared,
 * mutable state updated throughout, and every failure comes back as a returned DownloadError, with
 * null meaning success.
 */
package app.download.task;

import android.os.SystemClock;

import download.model.Chunk;
import download.model.DownloadTask;
import download.listener.DownloadListener;
import app.log.Logger2;
import download.net.UrlFetcher;
import app.download.storage.NetworkState;
import app.download.storage.OutputTarget;
import app.download.storage.TargetFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * Responsible for executing single download request
 */
public class HttpDownloadTask implements PausableCallable {
    public static final String TAG = "d";

    /**
     * Set by pause() and checked by isStopped() before each read and at the start of
     * handleResponse, so a pause takes effect at the next block rather than immediately.
     */
    public boolean paused = false;
    /**
     * When set before call(), this connection is used in place of opening a new one, and call()
     * clears it so the connection is used only once.
     */
    public HttpURLConnection connection = null;
    public final DownloadTask request;
    public final Chunk progress;
    public final TargetFactory fileOpener;
    public final NetworkState networkMonitor;
    public final DownloadListener listener;

    /**
     * These fields keep the byte count and time of the last listener notice, so updateProgress can
     * skip notices until enough data and time have passed.
     */
    public long lastNotifiedBytes = 0;
    public long lastNotifiedTime = 0;
    /**
     * The sample fields mark where the last speed measurement ended; updateProgress reads them and
     * moves them forward.
     */
    public long lastSampleTime;
    public long lastSampleBytes;

    public HttpDownloadTask(DownloadTask request, Chunk progress,
                            TargetFactory fileOpener, NetworkState networkMonitor,
                            DownloadListener listener) {

        this.request = request;
        this.progress = progress;
        this.fileOpener = fileOpener;
        this.networkMonitor = networkMonitor;
        this.listener = listener;
    }

    @Override
    public void pause() {
        paused = true;
    }

    public final void addRequestHeaders(HttpURLConnection connection, boolean ifRangeRequest) {
        // An ETag entry is held back rather than sent as a header, and it is turned into If-Match
        // only on a resumed request.
        String ifMatch = null;
        if (request.getHeaders() != null && request.getHeaders().size() > 0) {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                if ("ETag".equalsIgnoreCase(entry.getKey())) {
                    ifMatch = entry.getValue();
                    continue;
                }

                // Referer replaces any earlier value instead of being added to it; a Referer entry
                // with a null value falls through to addRequestProperty.
                if ("Referer".equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
                    connection.setRequestProperty("Referer", entry.getValue());
                    continue;
                }

                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Asking for the identity encoding keeps the received bytes equal to the stored bytes,
        // which the Range offsets and the Content-Length check rely on.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Connection", "close");

        if (ifRangeRequest && ifMatch != null)
            connection.addRequestProperty("If-Match", ifMatch);

        // Only a chunk with a known length sends a range, using its begin and end, for example
        // bytes=1000-1999 for begin 1000 and end 1999.
        if (progress.getLength() > 0)
            connection.addRequestProperty("Range", "bytes=" + progress.getBegin() + '-' + progress.getEnd());
    }

    @Override
    public ChunkResult call() {
        // A chunk with a known length that is already fully downloaded succeeds at once without
        // any network access.
        if (progress.getLength() > 0 && progress.getDownloaded() == progress.getLength())
            return ChunkResult.ofSuccess(progress);

        // Reset downloaded bytes and progress
        if (!request.isResumable())
            progress.setDownloaded(0);

        DownloadError error;
        // A stored connection skips the network check and the redirect handling in download() and
        // goes straight to reading the response.
        if (connection != null) {
            error = handleResponse(connection);
            connection = null;
        } else error = download();

        if (error != null)
            return ChunkResult.ofError(progress, error);

        return ChunkResult.ofSuccess(progress);
    }

    /**
     * @return DownloadError If there is no error, return null
     */
    public final DownloadError download() {
        // Returns null only when a response callback sets no error; the one-element array lets the
        // anonymous listener pass its result back to this method.
        if (!networkMonitor.isNetworkAvailable())
            return new DownloadError(32);

        UrlFetcher fetcher;
        try {
            fetcher = new UrlFetcher(request.getUrl());
        } catch (MalformedURLException e) {
            return new DownloadError(21, e);
        }

        // Resume is decided by bytes already held, so a non-resumable request, reset to zero in
        // call(), never sends If-Match.
        final boolean resume = progress.getDownloaded() > 0;

        final DownloadError[] error = new DownloadError[1];
        fetcher.setListener(new UrlFetcher.FetchListener() {
            @Override
            public void onRedirect(String url, boolean isIntermediate) {
            }

            @Override
            public void onConnected(HttpURLConnection connection) {
                addRequestHeaders(connection, resume);
            }

            @Override
            public void onResponse(HttpURLConnection connection, int responseCode, String message) {
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // 206 Partial Content is read normally, and any other status besides 200
                    // becomes an HTTP error built from the code and message.
                    if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                        error[0] = DownloadError.httpError(responseCode, message);
                        return;
                    }
                    error[0] = HttpDownloadTask.this.handleResponse(connection);
                    return;
                }

                // A plain 200 while resuming means the server sent the body from its first byte,
                // and appending that after the bytes already held would misplace the data, so it
                // fails with error 24.
                if (resume) {
                    Logger2.warn(TAG, "Can not resume");
                    error[0] = new DownloadError(24);
                    return;
                }

                error[0] = HttpDownloadTask.this.handleResponse(connection);
            }

            @Override
            public void onComplete() {
                error[0] = new DownloadError(25);
            }

            @Override
            public void onError(IOException e) {
                Logger2.error(TAG, e.getMessage(), e);
                // An interrupted I/O operation maps to error 1, the same code returned when the
                // task is paused or its thread is interrupted.
                if (e instanceof InterruptedIOException) {
                    error[0] = new DownloadError(1, e);
                } else {
                    error[0] = new DownloadError(20, e);
                }
            }
        });

        fetcher.run();

        return error[0];
    }

    public final boolean isStopped() {
        return paused || Thread.currentThread().isInterrupted();
    }

    public final DownloadError readStream(InputStream stream, OutputTarget output) {
        int readSize = 4096;
        byte[] buffer = new byte[readSize];

        try {
            // Seeking to offset plus downloaded continues where the chunk stopped: offset 1000
            // with 300 bytes held writes from position 1300.
            output.seek(progress.getOffset() + progress.getDownloaded());
        } catch (IOException e) {
            Logger2.error(TAG, e.getMessage(), e);
            return new DownloadError(12);
        }

        // Read content from stream
        while (!isStopped()) {
            int read;
            try {
                read = stream.read(buffer, 0, readSize);
            } catch (IOException e) {
                Logger2.error(TAG, e.getMessage(), e);
                return new DownloadError(20, e);
            }

            // Write to file
            if (read != -1) {
                try {
                    output.write(buffer, 0, read);

                    // Downloaded is advanced only after the write succeeds, so a failed write is
                    // not counted as progress.
                    progress.setDownloaded(progress.getDownloaded() + read);

                    // updateProgress always returns null, so this check never fires; its failures
                    // come through IOException instead.
                    DownloadError error = updateProgress(output, false);
                    if (error != null)
                        return error;

                    // Stop the stream if there is no content left
                    if (progress.getLength() <= 0 || progress.getDownloaded() < progress.getLength())
                        continue;

                } catch (IOException e) {
                    Logger2.error(TAG, e.getMessage(), e);
                    return new DownloadError(12, e);
                }
            }

            // End of stream
            try {
                // The final call forces a flush and sync and a last listener notice whatever the
                // throttle state, because finished is true.
                updateProgress(output, true);
            } catch (IOException e) {
                Logger2.error(TAG, e.getMessage(), e);
                return new DownloadError(12, e);
            }

            // Success requires an exact match when the length is known; with length 100 and 98
            // bytes held, a 4-byte read gives 102, which ends the loop and returns error 31.
            if (progress.getLength() <= 0 || progress.getDownloaded() == progress.getLength())
                return null;

            return new DownloadError(31);
        }

        // Reached only when isStopped() ends the loop, whether by pause or by thread interrupt.
        return new DownloadError(1);
    }

    /**
     * Handle server response and download data from server.
     *
     * @param connection {@link HttpURLConnection} object
     * @return DownloadError If there is no error, this value will be null
     */
    public final DownloadError handleResponse(HttpURLConnection connection) {
        if (isStopped()) return new DownloadError(1);

        // A chunk with a known length already has its size and range, so only a chunk without one
        // needs a length from the response.
        boolean chunked = progress.getLength() > 0;

        String connectionHeader = connection.getHeaderField("Connection");
        boolean noConnection = (connectionHeader != null && "close".equalsIgnoreCase(connectionHeader));

        String encodingHeader = connection.getHeaderField("Transfer-Encoding");
        boolean chunkResponse = (encodingHeader != null) && "chunked".equalsIgnoreCase(encodingHeader);

        // When the server closes the connection or uses chunked transfer encoding, the length
        // stays unknown and readStream reads until the stream ends.
        if (!chunked && !noConnection && !chunkResponse) {

            // Parse and update content length
            String lengthHeader = connection.getHeaderField("Content-Length");
            try {
                // A missing Content-Length gives null, which Long.parseLong rejects with
                // NumberFormatException, leading to error 24.
                long fileLength = Long.parseLong(lengthHeader);

                // A length learned from the response is accepted only for a chunk starting at
                // offset 0, since the header describes the whole body from its first byte.
                if (fileLength <= 0 || progress.getOffset() != 0) {
                    Logger2.warn(TAG, "Can not get content length");
                    return new DownloadError(24);
                }

                progress.setLength(fileLength);

            } catch (NumberFormatException e) {
                Logger2.error(TAG, e.getMessage(), e);
                return new DownloadError(24);
            }
        }

        DownloadError error;
        InputStream stream = null;
        OutputTarget output = null;
        try {
            try {
                stream = connection.getInputStream();
            } catch (SocketTimeoutException e) {
                Logger2.error(TAG, e.getMessage(), e);
                return new DownloadError(23);
            } catch (IOException e) {
                Logger2.error(TAG, e.getMessage(), e);
                return new DownloadError(20, e);
            }

            try {
                output = fileOpener.create(request.getUri());
            } catch (IOException | IllegalArgumentException e) {
                Logger2.error(TAG, e.getMessage(), e);
                return new DownloadError(12, e);
            }

            error = readStream(stream, output);

        } finally {
            // The early returns above also pass through this block, so a stream opened before a
            // failure to create the target is still closed.
            try {
                if (stream != null)
                    stream.close();
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
            }
        }

        return error;
    }

    public final DownloadError updateProgress(OutputTarget output, boolean finished) throws IOException {
        long now = SystemClock.elapsedRealtime();
        long downloaded = progress.getDownloaded();

        // Speed calculation of moving average
        long sampleDuration = now - lastSampleTime;
        // Speed is resampled at most every 500 ms; the value is in bytes per second, for example
        // 40000 bytes over 800 ms gives 50000.
        if (sampleDuration > 500) {
            long currentSpeed = 1000 * (downloaded - lastSampleBytes) / sampleDuration;
            // The stored speed is a moving average weighting the old value 3 to 1: old 4000 and
            // new 8000 give (12000 + 8000) / 4 = 5000, while a stored 0 takes the new sample
            // directly.
            progress.setTotalBytes(progress.getTotalBytes() != 0 ?
                    (3 * progress.getTotalBytes() + currentSpeed) / 4 : currentSpeed);

            lastSampleTime = now;
            lastSampleBytes = downloaded;
        }

        long bytesDiff = downloaded - lastNotifiedBytes;
        long timeDiff = now - lastNotifiedTime;

        // The && binds tighter than ||, so a notice needs both more than 64 KiB and more than one
        // second since the last one, or a finished stream.
        if (bytesDiff > 64 * 1024 && timeDiff > 1000 || finished) {
            output.flushAndSync();

            // After a flush, the listener is told only when the byte count has changed, so a
            // finished call that adds no bytes sends no duplicate notice.
            if (lastNotifiedBytes != downloaded) {
                lastNotifiedBytes = downloaded;
                lastNotifiedTime = now;

                // Notify current progress
                listener.onProgress(request, progress, progress.getDownloaded(), progress.getLength());
            }
        }

        return null;
    }
}
