/*
 * Logging front that holds events until the FlurryAgent session starts. init builds the agent once
 * from LogConfig and creates the event buffer, and logEvent appends to that buffer while it
 * exists. The session-start callback starts a remote config fetch, enables the sink and flushes
 * the buffer in order, after which events go straight to the sink. A listener set through
 * setListener gets a SourceConfigProvider once the fetched config is activated.
 */
package app.log2;

import android.os.Build;

import app.log.config.SourceConfigProvider;
import app.log.sink.LogWriter;
import app.log.sink.SwitchableLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;

// Logger facade that buffers events until the analytics SDK has been initialized
public class EventLogger implements Logger
{
    /**
     * Evaluated once at class load; below Jelly Bean the logging, error and init calls return
     * immediately.
     */
    public static final boolean sdkSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public boolean initialized = false;
    public final LogWriter logger = new SwitchableLogger();
    public FlurryConfig fetcher;
    public ConfigListener listener;
    public List<PendingEvent> pendingEvents = null;

    @Override
    public void logEvent(String name, Map<String, String> params)
    {
        if (!sdkSupported) { return; // Disabled
        }

// Buffer events
        if (!initialized || pendingEvents != null)
        {
            // The buffer is created on the first early event or by init, and stays until the
            // session start flushes it.
            if (pendingEvents == null) { pendingEvents = new ArrayList<>(); }
            pendingEvents.add(new PendingEvent(name, params));
            return;
        }

        // Once the init callback has flushed the buffer, events go straight to the enabled sink.
        logger.logEvent(name, params);
    }

    @Override
    public void logError(String reason, String message, Throwable exception)
    {
        // Errors are not buffered: before init they are dropped here, and between init and session
        // start the sink is still disabled and drops them too.
        if (!sdkSupported || !initialized) { return; } // Ignore error/exception
        logger.logError(reason, message, exception);
    }

    @Override
    public void setListener(ConfigListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void init(LogConfig config)
    {
        if (!sdkSupported || initialized) { return; } // Avoid reinitialization
        initialized = true;
        // Created even with no early events, so events logged after init but before the session
        // starts are still held.
        if (pendingEvents == null) { pendingEvents = new ArrayList<>(); }

        new FlurryAgent.Builder()
                .withLogEnabled(config.isDebugMode())
                .withLogLevel(config.getLevel())
                .withCaptureUncaughtExceptions(config.isSendEnabled())
                .withPulseEnabled(true).withListener(new FlurryAgentListener()
        {
            @Override
            public void onSessionStarted()
            {
                createFetcher();
                // Enabling must come before the flush, since the switchable sink drops events
                // while disabled.
                logger.setEnabled(true);
                flushPendingEvents();
            }
        }).build(config.getContext(), config.getAppId());
        FlurryAgent.setReportLocation(false);
    }

    @Override
    public void logMessage(String message)
    {
        // Sends the message as an event without params, so it is buffered and gated exactly like
        // logEvent.
        logEvent(message, null);
    }

    /**
     * Fetch success activates the config, and only a completed activation notifies the listener;
     * the listener field is read at that moment, so one set later gets nothing from that fetch.
     */
    public final void createFetcher()
    {
        (fetcher = FlurryConfig.getInstance()).registerListener(new FlurryConfigListener()
        {
            @Override
            public void onFetchSuccess() { fetcher.activateConfig(); }

            @Override
            public void onActivateComplete(boolean active)
            {
                if (listener != null) { listener.onConfigLoaded(new SourceConfigProvider(fetcher)); }
            }

            @Override
            public void onFetchNoChange() {}

            @Override
            public void onFetchError(boolean active) {}
        });

        fetcher.fetchConfig();
    }

    public final void flushPendingEvents()
    {
        // Returns early if a repeated session-start callback finds the buffer already gone.
        if (pendingEvents == null) { return; }

        for (PendingEvent event : pendingEvents)
        {
            logger.logEvent(event.getName(), event.getParams());
        }

        pendingEvents.clear();
        pendingEvents = null;
    }
}
