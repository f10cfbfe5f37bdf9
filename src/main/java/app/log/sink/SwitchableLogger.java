/*
 * Forwards events and errors to FlurryAgent only while enabled; it starts disabled, and anything
 * logged before setEnabled(true) is dropped, not queued.
 */
package app.log.sink;

import java.util.Map;
import com.flurry.android.FlurryAgent;

// Switchable logger with preventing log events before init
public class SwitchableLogger implements LogWriter
{
    public boolean enabled = false;

    @Override
    public void logEvent(String name, Map<String, String> params)
    {
        if (!enabled) { return; }

        // A null map selects the FlurryAgent overload that takes only the event name.
        if (params == null) { FlurryAgent.logEvent(name); }
        else { FlurryAgent.logEvent(name, params); }
    }

    @Override
    public void logError(String reason, String message, Throwable exception)
    {
        if (!enabled) { return; }
        FlurryAgent.onError(reason, message, exception);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
