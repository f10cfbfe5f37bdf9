/*
 * Carries a sync failure: a code (101 from pull, 201 from push), an optional message and the
 * exception behind it.
 */
package app.sync2;

public class SyncResult {
    public int code;
    public String message;
    public Throwable exception;

    public SyncResult(int code, String message, Throwable exception) {
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    /**
     * Example: code 101 with no message and an exception whose message is "timeout" gives "Cannot
     * pull: timeout". With neither message the text is "No message", so the result is never null.
     */
    public String describe() {
        String message = getMessage();
        if (message == null) message = "No message";

        switch (code) {
            case 201:
                return "Cannot push: " + message;
            case 101:
                return "Cannot pull: " + message;
        }

        return message;
    }

    public String getMessage() {
        String message = this.message;
        if (message == null && exception != null) {
            message = exception.getMessage();
        }
        return message;
    }

    @Override
    public String toString() {
        return "SyncingError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", exception=" + exception +
                '}';
    }
}
