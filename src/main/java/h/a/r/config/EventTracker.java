/*
 * Keeps one eagerly built tracker over an EventLogger, and forwards each event name to its logger
 * as a message.
 */
package h.a.r.config;

import app.log2.EventLogger;
import app.log2.Logger;

/**
 * The app-wide usage event log: screens record a named event.
 */
public class EventTracker {
    public static final EventTracker INSTANCE = new EventTracker(new EventLogger());

    public final Logger logger;

    public EventTracker(Logger logger) {
        this.logger = logger;
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(String event) {
        logger.logMessage(event);
    }
}
