package app.log2;

import java.util.Map;

// Interface of logging
public interface Logger
{
// Sends an event with params
    void logEvent(String name, Map<String, String> params);

// Logs an error with exception
    void logError(String reason, String message, Throwable exception);

// Sets the listener for configuration updates
    void setListener(ConfigListener listener);

    /**
     * Sets up the backend from the config; events logged before it completes may be buffered or
     * dropped.
     */
    void init(LogConfig config);

// Sends simple message
    void logMessage(String message);
}
