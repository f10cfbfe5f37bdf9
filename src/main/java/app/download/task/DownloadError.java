/*
 * Describes a download failure as a numeric code with an optional message and cause. Codes are
 * either HTTP statuses built through httpError, or internal codes that getMessage maps to fixed
 * texts when no message was given; isRetryable decides whether DownloadTask resubmits a failed
 * chunk.
 */
package app.download.task;

public class DownloadError {
    public final int code;
    public final String message;
    public final Throwable throwable;

    public DownloadError(int code) {
        this(code, null, null);
    }

    public DownloadError(int code, String message) {
        this(code, message, null);
    }

    public DownloadError(int code, String message, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    public DownloadError(int code, Throwable throwable) {
        // A null cause leaves the message null, so getMessage falls back to the fixed text for the
        // code.
        this(code, throwable == null ? null : throwable.toString(), throwable);
    }

    public static DownloadError httpError(int code, String message) {
        // Example: httpError(404, "Not Found") gives code 404 and message
        // "downloader.HttpException: 404 Not Found".
        return new DownloadError(code, "downloader.HttpException: " + code + " " + message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // An explicit message always wins; otherwise the code picks a fixed text, and a code with
        // no case, such as an HTTP status built without a message, yields null.
        if (message != null) return message;

        switch (code) {
            case 11:
                return "downloader.WorkerException: Can Not Create File";

            case 1:
                return "downloader.WorkerException: User Cancel";

            case 20:
                return "downloader.WorkerException: Http Data Error";

            case 21:
                return "downloader.WorkerException: Http Bad Request";

            case 22:
                return "downloader.WorkerException: Certificate Error";

            case 23:
                return "downloader.WorkerException: Network Timeout";

            case 30:
                return "downloader.WorkerException: Task Submit Failed";

            case 31:
                return "downloader.WorkerException: Chunk Verify Failed";

            case 25:
                return "downloader.WorkerException: Too Many Redirects";

            case 2:
                return "downloader.WorkerException: Unsupported Protocol";

            case 32:
                return "downloader.WorkerException: No Network Connection";

            case 24:
                return "downloader.WorkerException: Non Resumable";

            case 40:
                return "downloader.WorkerException: Decode Error";

            case 12:
                return "downloader.WorkerException: Can Not Write File";
        }

        return null;
    }

    public boolean isRetryable() {
        // Server statuses 500 and 503 and internal code 20, which I/O failures in DownloadTask
        // produce, are retried; every other code, including cancellation code 1, is not.
        return code == 503 || code == 500 || code == 20;
    }

    @Override
    public String toString() {
        return "DownloadError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", throwable=" + throwable +
                '}';
    }
}
