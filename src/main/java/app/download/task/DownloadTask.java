/*
 * Runs one HTTP or HTTPS download for a stored task record. call first probes the URL, unless flag
 * two is already set, to learn mime type, name, size and range support, then splits the file into
 * chunks that are stored through ChunkDao and downloaded in parallel on the shared executor.
 * Retryable chunk failures are resubmitted in up to eight rounds, and a 4xx or 416 failure
 * triggers one restart with a single chunk or without range splitting. Status changes go through
 * updateStatus, which notifies the listener.
 */
package app.download.task;

import app.download.core.context.ExecutorHolder;
import app.download.core.db.ChunkDao;
import download.model.Chunk;
import download.model.StatusCodes;
import download.listener.DownloadListener;
import app.log.Logger2;
import download.net.UrlFetcher;
import app.download.storage.NetworkState;
import app.download.storage.OutputTarget;
import app.download.storage.TargetFactory;
import app.download.util.DownloadUtils;
import app.download.util.MimeUtils;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

public class DownloadTask implements Task {
    public static final String TAG = "e";

    /**
     * Set by pause and checked through isCancelled before each round and inside fetch callbacks;
     * this class only ever sets it to true.
     */
    public boolean cancelled = false;
    public final ExecutorHolder executorHolder;
    public final TargetFactory fileStore;
    public final ChunkDao chunkDao;
    public final NetworkState networkMonitor;
    public final DownloadListener listener;
    public final download.model.DownloadTask taskInfo;

    /**
     * Chunk tasks of the round in flight, so pause can reach them; null outside downloadChunks, in
     * which case pause updates the status instead.
     */
    public List<PausableCallable> chunkTasks = null;

    public DownloadTask(ExecutorHolder executorHolder,
                        download.model.DownloadTask taskInfo,
                        ChunkDao chunkDao,
                        TargetFactory fileStore,
                        NetworkState networkMonitor,
                        DownloadListener listener) {
        this.executorHolder = executorHolder;
        this.taskInfo = taskInfo;
        this.chunkDao = chunkDao;
        this.fileStore = fileStore;
        this.networkMonitor = networkMonitor;
        this.listener = listener;
    }

    @Override
    public void pause() {
        cancelled = true;

        if (chunkTasks != null) {
            for (PausableCallable h : chunkTasks) {
                h.pause();
            }
        } else if (!StatusCodes.isInformationalOrSuccess(taskInfo.getStatus())) {
            // With no chunks running, the stop is recorded right away as status 80 unless the
            // status is informational or success.
            updateStatus(80);
        }
    }

    /**
     * Copies the stored headers onto the connection but skips any stored Referer, since
     * addRequestProperty would append it; only the url argument sets Referer, and a null url sends
     * none.
     */
    public final void addHeaders(HttpURLConnection conn, String url) {
        Map<String, String> headers = taskInfo.getHeaders();
        if (headers != null && headers.size() > 0)
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if ("Referer".equalsIgnoreCase(h.getKey())) continue;
                conn.addRequestProperty(h.getKey(), h.getValue());
            }

        if (url != null) conn.setRequestProperty("Referer", url);
    }

    @Override
    public DownloadResult call() {
        if (StatusCodes.isInformational(taskInfo.getStatus())) return DownloadResult.ofCompleted();

        DownloadError ee = null;

        // try to get name, mime and size
        if (!taskInfo.isFlagTwo()) {
            // Flag two is set by applyResponseInfo, so a task that already probed the server goes
            // straight to the chunked download.
            updateStatus(91);
            ee = downloadSingleThread();
        }

        // try to download with multi-thread
        if (ee == null) {
            updateStatus(92);
            ee = startDownload();

            if (ee != null) {
                Logger2.log(TAG, "retry with 1 thread");

                boolean retry = false;

                // adjust thread number
                if (taskInfo.getChunks() != 1 && ee.getCode() >= 400 && ee.getCode() < 500) {
                    // Example: a 403 with 4 chunks drops to 1 chunk and retries once; a 416 also
                    // clears flag one, so generateChunks makes a single unsplit chunk.
                    taskInfo.setChunks(1);
                    retry = true;
                }

                if (ee.getCode() == 416) {
                    taskInfo.setFlagOne(false);   // not resumable
                    retry = true;
                }

                // delete chunks to reset
                if (retry) {
                    // Stored chunks must be dropped first, otherwise getChunks would reload the
                    // old layout instead of regenerating it from the new settings.
                    chunkDao.deleteChunks(taskInfo.getId());
                    ee = startDownload();
                }
            }
        }

        if (ee != null) {
            int code;

            // Code 1 (User Cancel) maps to status 80, code 32 (No Network Connection) to status
            // 95, and anything else to status 200 with the error text saved on the record.
            if (ee.getCode() == 1) code = 80;
            else if (ee.getCode() == 32) code = 95;
            else {
                code = 200;
                taskInfo.setErrorMessage(ee.getMessage());
            }

            updateStatus(code);
            return DownloadResult.ofFailed(ee);
        }

        updateStatus(100);
        return DownloadResult.ofCompleted();
    }

    public final boolean isCancelled() {
        return cancelled || Thread.currentThread().isInterrupted();
    }


    public final void updateStatus(int status) {
        if (taskInfo.getStatus() == status) return;
        int oldStatus = taskInfo.getStatus();
        taskInfo.setStatus(status);
        listener.notifyStatusChanged(taskInfo, oldStatus, status);
    }

    public final DownloadError downloadSingleThread() {
        // Probes the server with one connection per referer choice until a 200 or 206 response is
        // accepted, storing redirect targets in the task URL; returns the last recorded error, or
        // null.
        if (!networkMonitor.isNetworkAvailable()) return new DownloadError(32);

        // check and store 302 url
        final String oldUrl = taskInfo.getUrl();
        // One-element arrays let the anonymous listener write values that the loop reads back,
        // since captured locals must be effectively final.
        final String[] url = new String[1];
        final DownloadError[] ee = new DownloadError[1];
        String referer = taskInfo.getReferer();

        String[] referers;  // referer to try

        final int[] pos = new int[]{0};
        // Attempts run from the end of the array: a distinct referer is tried first, then the task
        // URL, then none; a referer equal to the URL is tried, then none; with no referer, none
        // comes first, then the task URL.
        if (referer != null && !referer.isEmpty()) {
            if (referer.equals(taskInfo.getUrl())) {
                referers = new String[]{null, referer};
            } else {
                referers = new String[]{null, taskInfo.getUrl(), referer};
            }
        } else {
            referers = new String[]{taskInfo.getUrl(), null};
        }
        pos[0] = referers.length - 1;

        do {
            // no referer
            // referer is same as the url
            // another referer
            url[0] = referers[pos[0]];

            // onRedirect overwrites the task URL, so every attempt starts again from the URL the
            // task had on entry.
            taskInfo.setUrl(oldUrl);

            UrlFetcher urlFetcher;
            try {
                urlFetcher = new UrlFetcher(taskInfo.getUrl());
            } catch (MalformedURLException e) {
                return new DownloadError(21, e);
            }

            urlFetcher.setFollowRedirects(false);
            UrlFetcher.FetchListener fl = new UrlFetcher.FetchListener() {
                @Override
                public void onRedirect(String url, boolean permanent) {
                    taskInfo.setUrl(url);
                }

                @Override
                public void onComplete() {
                    ee[0] = new DownloadError(25);
                }

                @Override
                public void onConnected(HttpURLConnection conn) {
                    ee[0] = null;

                    // add the task headers and the Referer to the connection
                    addHeaders(conn, url[0]);
                }

                @Override
                public void onResponse(HttpURLConnection conn, int code, String message) {
                    if (isCancelled()) {    // paused
                        ee[0] = new DownloadError(1);
                        pos[0] = -1;
                        return;
                    }

                    // Any other response moves on to the next referer; an accepted 200 or 206
                    // stops the loop instead.
                    pos[0]--;

                    if (code == 200 || code == 206) {
                        // A false result means the response's HTML type disagreed with the stored
                        // mime type, so the next referer is tried with no error recorded.
                        if (applyResponseInfo(conn, url[0])) pos[0] = -1;
                    } else {
                        ee[0] = DownloadError.httpError(code, message);
                    }
                }

                @Override
                public void onError(IOException e) {
                    // Interrupted I/O counts as a pause and ends the loop; other I/O errors become
                    // retryable code 20 and the next referer is tried.
                    if (isCancelled() || e instanceof InterruptedIOException) { // pause
                        ee[0] = new DownloadError(1, e);
                        pos[0] = -1;
                    } else {
                        ee[0] = new DownloadError(20, e);
                        pos[0]--;
                    }
                }
            };

            urlFetcher.setListener(fl);
            urlFetcher.run();

        } while (pos[0] >= 0);

        return ee[0];
    }

    /**
     * Runs chunk tasks in at most eight rounds; a non-retryable error or a failed future cancels
     * the rest of the round, while retryable chunk errors are queued for the next round.
     */
    public final DownloadError downloadChunks(download.model.DownloadTask task, List<Chunk> chunks) {
        List<PausableCallable> chunkTasks = createChunkTasks(task, chunks);

        final List<PausableCallable> remainingTasks = new ArrayList<>();
        DownloadError ee = null;

        int times = 0, maxConnection = 0;

        this.chunkTasks = new ArrayList<>();

        while (chunkTasks.size() > 0 && times < 8) {
            times++;

            if (isCancelled()) return new DownloadError(1);

            boolean error = false;
            remainingTasks.clear();

            // Each failed chunk costs one parallel slot. Example: 4 chunks, one fails with 503, so
            // the limit becomes 3 with only the retry queued; next round 3 exceeds the 1 task left
            // and the limit resets to 1. With 5 tasks left and limit 3, the first 3 run and 2 wait
            // in remainingTasks.
            if (maxConnection > 0 && maxConnection <= chunkTasks.size()) {
                remainingTasks.addAll(chunkTasks.subList(maxConnection, chunkTasks.size()));
            } else {
                maxConnection = chunkTasks.size();
            }

            this.chunkTasks.clear();

            Logger2.log(TAG, "start downloading, times: %d, max connection: %d", times, maxConnection);
            List<Future<ChunkResult>> results = new ArrayList<>();

            for (int i = 0; i < maxConnection; i++) {
                this.chunkTasks.add(chunkTasks.get(i));
                results.add(executorHolder.getExecutor().submit(chunkTasks.get(i)));
            }

            if (results.size() <= 0) {
                ee = new DownloadError(30);
                break;
            }

            // handle error & wait
            ChunkResult result;

            chunkTasks.clear();
            ee = null;

            for (Future<ChunkResult> r : results) {
                if (error) {    // shutdown immediately
                    r.cancel(true);
                    continue;
                }

                try {
                    result = r.get();
                } catch (Exception e) {
                    // An exception from get counts as a fatal error; a pause or interrupt maps to 1.
                    result = null;
                    ee = new DownloadError(isCancelled() || e instanceof InterruptedException ? 1 : 20, e);
                    error = true;
                    continue;
                }

                // A null result or a success needs no action.
                if (result == null || !result.isError()) continue;
                maxConnection--;
                ee = result.getError();

                Logger2.log(TAG, "chunk download error: %s", ee);

                if (result.getError() != null && result.getError().isRetryable()) {
                    Logger2.log(TAG, "retry chunk: %d-%d", result.getChunk().getTaskId(), result.getChunk().getId());
                    chunkTasks.add(new HttpDownloadTask(task, result.getChunk(), fileStore, networkMonitor, listener));
                    continue;
                }

                error = true;

            }

            Logger2.log(TAG, "canceling: %s", error);

            if (error) break;   // critical error

            // Tasks held back by the connection limit run in a later round, after the retries.
            chunkTasks.addAll(remainingTasks);
        }

        // Tasks left after the last round with no recorded error are reported as code 30.
        if (ee == null && chunkTasks.size() > 0) ee = new DownloadError(30);

        this.chunkTasks = null;
        return ee;
    }

    public final Chunk createChunk(long taskId, long offset, long length) {
        Chunk chunk = new Chunk();
        chunk.setTaskId(taskId);
        chunk.setOffset(offset);
        chunk.setLength(length);
        return chunk;
    }

    public final List<PausableCallable> createChunkTasks(download.model.DownloadTask task, List<Chunk> chunks) {
        int n = chunks.size();
        List<PausableCallable> results = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Chunk chunk = chunks.get(i);
            results.add(new HttpDownloadTask(task, chunk, fileStore, networkMonitor, listener));
        }

        return results;
    }

    public final List<Chunk> generateChunks(download.model.DownloadTask task) {
        Logger2.log(TAG, "generate chunks for task: %s", task.toString());

        List<Chunk> chunks = new ArrayList<>();

        // Splitting needs a known size and flag one. Example: size 1000 with 3 chunks gives length
        // 333 at offsets 0 and 333, and the last chunk takes the remainder, 334 bytes at offset
        // 666.
        if (task.getTotalSize() > 0 && task.isFlagOne()) {
            // create array to store Chunk
            long partialSize = task.getTotalSize() / task.getChunks();
            for (int i = 0; i < task.getChunks(); i++) {
                chunks.add(createChunk(task.getId(), partialSize * i,
                        i == task.getChunks() - 1 ?
                                task.getTotalSize() - partialSize * i : partialSize));
            }
        } else {
            chunks.add(createChunk(task.getId(), 0, 0));
        }

        return chunks;
    }

    public final List<Chunk> getChunks(download.model.DownloadTask task) {
        // Saved chunks are reused as they are; only when none exist is a fresh layout generated
        // and stored.
        List<Chunk> chunks = chunkDao.getChunks(task.getId());
        if (chunks == null || chunks.isEmpty()) {
            chunks = generateChunks(task);
            // After a successful insert the list is read back from the store; if the insert fails,
            // the in-memory chunks are used.
            if (chunkDao.insertChunks(chunks)) {
                chunks = chunkDao.getChunks(task.getId());
            }
        }

        return chunks;
    }

    public final DownloadError verifyExistingFile() {
        long size = 0;
        if (taskInfo.isFlagOne()) size = taskInfo.getTotalSize();

        OutputTarget target = null;
        try {
            target = fileStore.create(taskInfo.getUri());
        } catch (IOException | IllegalArgumentException e) {
            return new DownloadError(12, e);
        }

        // resize the target to the expected size
        try {
            if (target.getLength() != size) {
                // An empty target holds no earlier bytes, so stored chunk progress is reset before
                // resizing.
                if (target.getLength() <= 0) {
                    Logger2.log(TAG, "reset chunks downloaded");
                    chunkDao.resetChunks(taskInfo.getId());
                }

                target.setLength(size);
                target.flushAndSync();
            }

            return null;
        } catch (IOException ex) {
            Logger2.log(TAG, ex.toString());
        } finally {
            try {
                target.close();
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    public final DownloadError startDownload() {
        if (isCancelled()) return new DownloadError(1);

        List<Chunk> chunks = getChunks(taskInfo);
        if (chunks == null) return new DownloadError(12);

        DownloadError ee = verifyExistingFile();
        if (ee != null) return ee;

        return downloadChunks(taskInfo, chunks);
    }

    /**
     * Applies probe response headers to the task; returns false only when the response is HTML but
     * the stored mime is not text/html, or the reverse.
     */
    public final boolean applyResponseInfo(HttpURLConnection conn, String url) {
        String mime = conn.getContentType();
        String extension = null;
        // Parameters after ';' are dropped and the type is lowercased; a type without ';' is kept
        // as sent.
        int q = mime == null ? -1 : mime.indexOf(';');
        // remove charset
        if (q > 0) mime = mime.substring(0, q).trim().toLowerCase(Locale.ROOT);
        extension = MimeUtils.getExtensionForMimeType(mime);

        // guess mime with extension
        if (mime == null || mime.equals("application/octet-stream")) {
            // For a missing or generic type, the extension of the name guessed from the URL and
            // Content-Disposition decides the mime type.
            String contentDisposition = conn.getHeaderField("Content-Disposition");
            String fileName = DownloadUtils.guessFileName(conn.getURL().toString(), contentDisposition, null);

            // solve wrong mime type
            q = fileName.lastIndexOf('.');
            if (q >= 0) {
                extension = fileName.substring(q + 1);
                mime = MimeUtils.getMimeType(extension, mime);
            }
        }

        // check if it is html
        boolean isHtml = DownloadUtils.isHtml(mime, extension);
        if (isHtml != ("text/html".equals(taskInfo.getMimeType()))) return false;

        // replace the file extension
        if (taskInfo.isRenameAllowed() && mime != null && !mime.equalsIgnoreCase(taskInfo.getMimeType())) {
            String fileName = taskInfo.getName();

            // Example: name file.tmp with extension pdf becomes file.pdf, and name file becomes
            // file.pdf; an empty or bin extension keeps the name while the mime type still
            // changes.
            if (extension != null && !extension.isEmpty() && !"bin".equals(extension)) {
                q = fileName.lastIndexOf('.');
                if (q >= 0) {
                    fileName = fileName.substring(0, q + 1) + extension;
                } else {
                    fileName = fileName + "." + extension;
                }
            }

            taskInfo.setName(fileName);
            taskInfo.setMimeType(mime);
        }


        try {
            // A missing Content-Length makes parseLong throw NumberFormatException, which also
            // yields -1, as does any Transfer-Encoding header.
            if (conn.getHeaderField("Transfer-Encoding") != null)
                taskInfo.setTotalSize(-1);
            else
                taskInfo.setTotalSize(Long.parseLong(conn.getHeaderField("Content-Length")));
        } catch (NumberFormatException e) {
            taskInfo.setTotalSize(-1);
        }

        if (taskInfo.getTotalSize() == -1) {
            taskInfo.setTotalSize(DownloadUtils.parseContentRange(conn.getHeaderField("Content-Range")));
        }

        // Flag one is set when the server advertises byte ranges or sends Content-Range.
        taskInfo.setFlagOne("bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges")) || conn.getHeaderField("Content-Range") != null);

        if (isHtml) {
            taskInfo.setTotalSize(-1);
            taskInfo.setFlagOne(false);
        }

        String eTag = conn.getHeaderField("ETag");
        if (eTag != null && !eTag.isEmpty()) {
            taskInfo.putHeader("ETag", eTag);
        }

        taskInfo.putHeader("Referer", url);
        // The referer that succeeded is saved, and flag two marks the probe as done so call skips
        // it next time.
        taskInfo.setFlagTwo(true);

        if (taskInfo.getTotalSize() > 0 && taskInfo.isFlagOne()) {
            // Each chunk gets at least 524288 bytes. Example: 2,000,000 bytes gives floor(3.81) =
            // 3, so a request for 8 chunks becomes 3; unknown size or no range support forces one
            // chunk.
            int max = (int) Math.floor(taskInfo.getTotalSize() / 524288.0F);

            max = Math.max(1, max);
            int chunks = Math.max(1, taskInfo.getChunks());
            chunks = Math.min(chunks, max);

            taskInfo.setChunks(chunks);
        } else {
            taskInfo.setChunks(1);
            taskInfo.setFlagOne(false);
        }

        return true;
    }
}
