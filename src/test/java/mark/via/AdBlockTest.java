/*
 * Exercises ad blocking end to end in a launched shell. addRules types rules into the custom
 * filters screen, and answer asks the page's WebViewClient to intercept a URL, returning the
 * response body or null when the request is let through. The tests cover element hiding CSS and
 * URL blocking, the per-site and global switches, the acceptable-ads choice surviving a newly
 * built engine, and a subscription served from a local HTTP server being fetched, counted and
 * updated.
 */
package mark.via;

import static mark.via.PageEventsTest.page;
import static mark.via.PageEventsTest.request;
import static mark.via.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.EditText;

import app.di.AppAccessors;
import app.di.AppModule;
import app.filter.FilterEngine;
import app.filter.engine.DefaultRuleEngine;
import app.filter.store.RequestFilterSet;
import app.tab.TabWebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {
    @Before
    public void setUp() throws Exception {
        new SettingsHubTest().setUp();
    }

    /** What the page's request is answered with, as its text; null when it goes to the network. */
    public static String answer(Shell shell, String url) throws Exception {
        TabWebView view = page(shell);
        // The client the view registered is called directly, so no network is touched; a non-null
        // response is what replaces the request.
        WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request(url));
        // Null means the request goes on to the network, which the tests read as not blocked.
        if (response == null) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // transferTo copies the whole body; an empty body comes back as the empty string, which
        // the tests read as blocked.
        response.getData().transferTo(body);
        return body.toString("UTF-8");
    }

    /** Rules typed into the custom filters screen from the hub, once the rules have loaded at start. */
    public static void addRules(Shell shell, String rules) throws Exception {
        // The start loads the rules in the background and refuses edits meanwhile: the bundled
        // allow list (acceptable ads are on by default) shows when that load is done.
        DefaultRuleEngine engine = (DefaultRuleEngine) AppAccessors.getBrowserBuilder().filters;
        // Both conditions must hold: no update in progress and a non-empty URL rule set, showing
        // the bundled list has loaded.
        ShellTest.waitFor(() -> !engine.updating && ((RequestFilterSet) engine.urlRules).getRuleCount() > 0);
        SettingsHubTest.openHub();
        tap("Ad blocking");
        tap("Custom filters");
        // New opens a dialog; its input with view id 1, found from the root of the view showing
        // Filter rule, gets all the rules at once.
        tap("New");
        ((EditText) Taps.shown("Filter rule").getRootView().findViewById(1)).setText(rules);
        tap("OK");
        // Saving happens in the background, so this polls until every typed line appears in the
        // engine's raw rule text.
        ShellTest.waitFor(() -> java.util.Arrays.stream(rules.split("\n")).allMatch(AppAccessors.getBrowserBuilder().filters.getRawText()::contains));
        // Three back steps leave the filter screens and the hub.
        for (int screen = 0; screen < 3; screen++) {
            SettingsHubTest.back(shell);
        }
    }

    @Test
    public void hidingRulesReachThePageAndASiteWithAdBlockingOffIsNotBlocked() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://news.example/")) {
            Shell shell = controller.get();
            // One hiding rule scoped to news.example and one URL rule for tracker.example and its
            // subdomains.
            addRules(shell, "news.example##.ad-box\n||tracker.example^");
            WebViewClient client = shadowOf(page(shell)).getWebViewClient();
            // The page must be started as news.example for the site-scoped hiding rule to apply to
            // it.
            client.onPageStarted(page(shell), "https://news.example/", null);
            // A progress report of 50 sets off the injection; the evaluated script must then refer
            // to the injected stylesheet path.
            PageEventsTest.chrome(shell).onProgressChanged(page(shell), 50);
            assertTrue(shadowOf(page(shell)).getLastEvaluatedJavascript().contains("/via_inject_blocker.css"));
            // Requests for that path on the page's host are answered locally with the hiding rule
            // written as CSS.
            assertEquals(".ad-box{display: none !important}", answer(shell, "https://news.example/via_inject_blocker.css"));
            // The tracker request is answered with an empty body instead of reaching the network.
            assertEquals("", answer(shell, "https://tracker.example/t.js"));

            // The page's own site settings turn ad blocking off for the site alone.
            shell.addressBar.performLongClick();
            // Long-pressing the address bar posts its menu; idling lets it show before Site
            // settings is tapped.
            Taps.idle();
            tap("Site settings");
            tap("Ad blocking");
            tap("Off");
            SettingsHubTest.back(shell);
            // With blocking off for news.example, the tracker request from that page goes to the
            // network.
            assertNull(answer(shell, "https://tracker.example/t.js"));
            // Starting a page on another site brings blocking back there, so the switch covers one
            // site only.
            client.onPageStarted(page(shell), "https://other.example/", null);
            assertEquals("", answer(shell, "https://tracker.example/t.js"));

            // Site settings' switch turns ad blocking off for every site, and reads off when reopened.
            SettingsHubTest.openHub();
            tap("Site settings");
            tap("Ad blocking");
            // The second Ad blocking tap, on the screen the first one opened, flips the switch for
            // every site.
            tap("Ad blocking");
            SettingsHubTest.back(shell);
            tap("Ad blocking");
            View row = Taps.shown("Ad blocking");
            // Climbs from the label through its parents until a view holding the check box is
            // found, so that row's state can be read.
            while (row.findViewById(app.list.item.CheckItemView.checkId) == null) {
                row = (View) row.getParent();
            }
            assertFalse(((android.widget.Checkable) row.findViewById(app.list.item.CheckItemView.checkId)).isChecked());
            // With the global switch off, even news.example's tracker request goes through.
            assertNull(answer(shell, "https://tracker.example/t.js"));
            // Tapping the row again turns blocking back on, and the tracker is blocked once more.
            tap("Ad blocking");
            assertEquals("", answer(shell, "https://tracker.example/t.js"));
        }
    }

    @Test
    public void theAcceptableAdsChoiceGatesTheBundledAllowListAndOutlivesARestart() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://news.example/")) {
            Shell shell = controller.get();
            addRules(shell, "||ads.acceptable.example^");
            shadowOf(page(shell)).getWebViewClient().onPageStarted(page(shell), "https://news.example/", null);
            // The bundled allow list wins over this custom rule here, so the request is let
            // through.
            assertNull(answer(shell, "https://ads.acceptable.example/a.js"));
            SettingsHubTest.openHub();
            tap("Ad blocking");
            // Turning this choice off drops the allow list; the engine rebuilds in the background,
            // so the verdict is polled rather than asserted at once.
            tap("Allow acceptable ads");
            SettingsHubTest.back(shell);
            ShellTest.waitFor(() -> AppAccessors.getBrowserBuilder().shouldBlockUrl("https://ads.acceptable.example/a.js", null));
        }
        // A new start builds the engine from the stored choice.
        FilterEngine restarted = new AppModule()
                .provideHolder(RuntimeEnvironment.getApplication(), AppAccessors.getAppSettingsAccess());
        // An engine built afresh by AppModule from the stored settings must reach the same
        // verdict, so the choice was stored and not only held in memory.
        ShellTest.waitFor(() -> restarted.shouldBlockUrl("https://ads.acceptable.example/a.js", null));
    }

    @Test
    public void aSubscriptionOnThisMachineUpdatesOnItsIntervalAndItsRulesAreCounted() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the default in place.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The address serve returns has ?q= stripped, leaving the plain list URL.
        String list = suggest.online.OnlineSuggestionsTest.serve(server, "/list.txt",
                "! Title: Local list\n||sub.example^\nsub.example##.banner\n").replace("?q=", "");
        server.start();
        try {
            try (ActivityController<Shell> controller = SettingsHubTest.launch("https://news.example/")) {
                Shell shell = controller.get();
                SettingsHubTest.openHub();
                tap("Ad blocking");
                tap("Subscriptions");
                // The built-in lists are switched off: they live on the internet.
                tap("EasyList");
                tap("EasyPrivacy");
                tap("New");
                android.widget.EditText url = (android.widget.EditText) Taps.shown("https://");
                url.setText(list);
                tap("OK");
                // The interval chosen here is what lets the second launch fetch the list without a
                // manual update.
                tap("Update interval");
                tap("Every day");
                SettingsHubTest.back(shell);
            }
            try (ActivityController<Shell> controller = SettingsHubTest.launch("https://news.example/")) {
                Shell shell = controller.get();
                // The list has three lines but the ! line is a comment, so the count is 2: one URL
                // rule and one hiding rule.
                ShellTest.waitFor(() -> AppAccessors.getAppSettingsAccess().getFilterCount() == 2);
                ShellTest.waitFor(() -> AppAccessors.getBrowserBuilder().shouldBlockUrl("https://sub.example/a.js", null));
                SettingsHubTest.openHub();
                tap("Ad blocking");
                // The ad blocking screen must show the summary formatted with the count 2 and the
                // last update time.
                assertNotNull(Taps.shown(shell.getString(mark.viaa.gp.R.string.b1, 2,
                        app.util.LinkUtils.formatTime(AppAccessors.getAppSettingsAccess().getLastUpdated()))));

                // The list grows; updated by hand, the Ad blocking screen shows its new count on Back.
                server.removeContext("/list.txt");
                // The old context is removed first because a path can be registered only once; the
                // new list has three rules and no title line.
                suggest.online.OnlineSuggestionsTest.serve(server, "/list.txt", "||sub.example^\nsub.example##.banner\n||two.example^\n");
                tap("Subscriptions");
                tap("Update");
                // A manual update runs in the background, so the count is polled until it reaches
                // 3.
                ShellTest.waitFor(() -> AppAccessors.getAppSettingsAccess().getFilterCount() == 3);
                SettingsHubTest.back(shell);
                // Going back must rebuild the summary with the new count.
                assertNotNull(Taps.shown(shell.getString(mark.viaa.gp.R.string.b1, 3,
                        app.util.LinkUtils.formatTime(AppAccessors.getAppSettingsAccess().getLastUpdated()))));
            }
        } finally {
            // stop(0) shuts the server down at once, whether or not the test passed.
            server.stop(0);
        }
    }
}
