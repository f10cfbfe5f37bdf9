/*
 * Holds the outcome of one automatic update: code 0 from success() or 1 from error(), a message,
 * and an optional Throwable.
 */
package app.update;

import java.util.Arrays;
import java.util.Objects;

public class UpdateResult {
    public int code;
    public String message;
    public Throwable error;

    public UpdateResult(int code, String message) {
        this(code, message, null);
    }

    public UpdateResult(int code, String message, Throwable error) {
        this.code = code;
        this.message = message;
        this.error = error;
    }

    public static UpdateResult error(String message) {
        return new UpdateResult(1, message, null);
    }

    public static UpdateResult success(String message) {
        return new UpdateResult(0, message);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && UpdateResult.class == o.getClass()) {
            UpdateResult that = (UpdateResult) o;
            return this.code == that.code && Objects.equals(this.message, that.message) && Objects.equals
                    (this.error, that.error);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal results hash alike.
        return Arrays.hashCode(new Object[]{this.code, this.message, this.error});
    }

    @Override
    public String toString() {
        return "UpdateResult{code=" + this.code + ", message='" + this.message + '\'' + ", error=" + this.error +
                '}';
    }
}
