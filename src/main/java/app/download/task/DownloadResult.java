/*
 * Final outcome of a whole Task: code 1 means completed and code 2 means failed with the attached
 * error. Any other code is neither completed nor failed.
 */
package app.download.task;

public class DownloadResult {
    public final int code;
    public final DownloadError error;

    public DownloadResult(int code) {
        this(code, null);
    }

    public DownloadResult(int code, DownloadError error) {
        this.code = code;
        this.error = error;
    }

    public static DownloadResult ofFailed(DownloadError error) {
        // The failure keeps its error so callers can read its code and message.
        return new DownloadResult(2, error);
    }

    public static DownloadResult ofCompleted() {
        return new DownloadResult(1);
    }

    public DownloadError getError() {
        return error;
    }

    public boolean isFailed() {
        return code == 2;
    }

    public boolean isCompleted() {
        return code == 1;
    }

    @Override
    public String toString() {
        return "DownloadResult{" +
                "code=" + code +
                ", error=" + error +
                '}';
    }
}
