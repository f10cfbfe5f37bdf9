/*
 * Supplies the time that day sections and labels are worked out from.
 */
package app.date;

/**
 * Something dated, in milliseconds since the epoch.
 */
public interface Timestamped {
    long getTimestamp();
}
