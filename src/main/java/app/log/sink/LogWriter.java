package app.log.sink;

import java.util.Map;

// Interface of logging system
public interface LogWriter
{
// Sends an event with params
    void logEvent(String name, Map<String, String> params);

// Logs an error with exception
    void logError(String reason, String message, Throwable exception);

// Enables or disables logging
    void setEnabled(boolean enabled);
}
