/*
 * Writes the payload of a data URI into the output target named by the request's URI, then reports
 * the result through the request status and the listener. The constructor moves the URL out of the
 * request into the uri field. call() checks that field and hands it to fetchData(), and
 * updateStatus() keeps each status change paired with one listener notification.
 */
package app.download.task;

import download.model.DownloadTask;
import download.model.StatusCodes;
import download.listener.DownloadListener;
import app.log.Logger2;
import app.download.storage.OutputTarget;
import app.download.storage.TargetFactory;
import app.web.url.UrlUtils;

import java.io.IOException;

/**
 * Represent a task to dealing with data uri
 */
public class DataUriTask implements Task {
    public static final String TAG = "b";

    public final DownloadTask request;
    public final String uri;
    public final DownloadListener listener;
    public final TargetFactory fileOpener;

    public DataUriTask(DownloadTask request, TargetFactory fileOpener, DownloadListener listener) {
        this.request = request;
        // The URL is captured here before the request's copy is cleared below, so the uri field is
        // the only place this task reads it from afterwards.
        this.uri = request.getUrl();
        this.listener = listener;
        this.fileOpener = fileOpener;

        // Clear url for data uri task
        request.setUrl(null);
    }

    @Override
    public void pause() {
        Logger2.warn(TAG, "Data uri task can not be paused");
    }

    @Override
    public DownloadResult call() {
        // A request whose current status passes StatusCodes.isInformational is reported as
        // completed without checking or writing anything.
        if (StatusCodes.isInformational(request.getStatus()))
            return DownloadResult.ofCompleted();

        DownloadError error = null;
        if (!UrlUtils.isDataUrl(uri))
            error = new DownloadError(2);

        if (error == null)
            error = fetchData();

        if (error != null) {
            // The message is stored before updateStatus runs, so a listener reacting to the status
            // change can already read it from the request.
            request.setErrorMessage(error.getMessage());
            updateStatus(200);
            return DownloadResult.ofFailed(error);
        }

        updateStatus(100);
        return DownloadResult.ofCompleted();
    }

    public final void updateStatus(int status) {
        // Setting the status it already has does nothing, so the listener never receives a change
        // from a status to itself.
        if (request.getStatus() == status)
            return;

        int oldStatus = request.getStatus();
        request.setStatus(status);
        listener.notifyStatusChanged(request, oldStatus, status);
    }

    public final DownloadError fetchData() {
        OutputTarget output = null;

        try {
            // If creating the target fails, the method returns here, before the try with the
            // finally block, so there is nothing to close.
            output = fileOpener.create(request.getUri());
        } catch (IOException | IllegalArgumentException e) {
            Logger2.error(TAG, e.getMessage(), e);
            return new DownloadError(12, e);
        }

        try {
            if (UrlUtils.writeDataUri(uri, output))
                return null;

            // writeDataUri returning false becomes error 40, and the finally block still closes
            // the target; an exception thrown while closing is swallowed.
            return new DownloadError(40);

        } finally {
            if (output != null)
                try {
                    output.close();
                } catch (IOException ignored) {
                }
        }

    }
}
