/*
 * A Robolectric test of the app's usage events, remote configuration and log files after one
 * launch. A tracked event is checked to pass the logger's buffer. Config handed to the listener
 * must then update CloudConfig's sniffer whitelist. Timber lines are written to the planted
 * FileLogTree's file, and sharing from the Logs screen twice must start a send activity each time.
 */
package mark.via;

import static mark.via.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.log.config.ConfigProvider;
import app.log2.EventLogger;
import app.ui.FileLogTree;

import h.a.r.config.CloudConfig;
import h.a.r.config.EventTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    @Before
    public void setUp() throws Exception {
        new SettingsHubTest().setUp();
    }

    @Test
    public void usageEventsPassTheBufferRemoteConfigurationAppliesAndLogsAreSentTwiceInARow() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
            Shell shell = controller.get();
            // The start set the analytics library up; events wait in the buffer until its session
            // starts, then pass to it. One process runs every test here: a session that an earlier
            // test's app began told its start to a main looper since reset, so here the start is
            // handed over as the library's listener does. The library's remote configuration, as
            // its session hands it over, becomes the app's.
            EventLogger events = (EventLogger) EventTracker.getInstance().logger;
            EventTracker.getInstance().track("opened");
            // The buffer exists only before the session starts. When it does, its last event must
            // be "opened", and enabling and flushing passes it on. After either path,
            // pendingEvents must be null.
            if (events.pendingEvents != null) {
                assertEquals("opened", events.pendingEvents.get(events.pendingEvents.size() - 1).getName());
                events.logger.setEnabled(true);
                events.flushPendingEvents();
            }
            assertNull(events.pendingEvents);
            // This provider returns every default except "wlr", which becomes "media.example";
            // that host must then pass inSnifferWhiteList.
            events.listener.onConfigLoaded(new ConfigProvider() {
                public int getInt(String key, int defaultValue) { return defaultValue; }
                public String getString(String key, String defaultValue) { return "wlr".equals(key) ? "media.example" : defaultValue; }
            });
            assertTrue(CloudConfig.getInstance().inSnifferWhiteList("https://media.example/"));

            // One process runs every test here: only this start's log tree stays planted, as on a device.
            for (Timber.Tree old : Timber.forest().subList(0, Timber.forest().size() - 1)) {
                Timber.uproot(old);
            }
            Timber.i("a line for the log");
            Timber.i("a second line");
            // Each line of the log file holds one record.
            FileLogTree tree = (FileLogTree) Timber.forest().get(0);
            String written = new String(java.nio.file.Files.readAllBytes(tree.getLogFiles().get(0).toPath()));
            // The first line's text, then the line separator, then "[" shows the next record
            // begins on a new line.
            assertTrue(written.contains(": a line for the log" + System.lineSeparator() + "["));
            SettingsHubTest.openHub();
            tap("About");
            tap("Logs");
            for (int send = 0; send < 2; send++) {
                tap("Share");
                // getNextStartedActivity consumes each started intent, so the second share must
                // start its own ACTION_SEND.
                ShellTest.waitFor(() -> shadowOf(shell).peekNextStartedActivity() != null);
                assertEquals(Intent.ACTION_SEND, shadowOf(shell).getNextStartedActivity().getAction());
            }
        }
    }
}
