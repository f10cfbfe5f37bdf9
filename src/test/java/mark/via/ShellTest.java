/*
 * Drives Shell through Robolectric, from the first terms screen to typed addresses, menu actions,
 * the history library and the tab sheet. Each test sets consent or accepts the terms first, builds
 * the activity from an intent, and then alternates user-like actions with idling the main looper
 * so posted work runs before the assertions. The static helpers are shared with other tests:
 * loadedUrl reads what the current tab's WebView last loaded, waitFor polls for work done off the
 * main thread, and typeInAddressBar with pressEnter reproduce typing into the search overlay.
 */
package mark.via;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import app.di.AppAccessors;
import app.history.UrlListFragment;
import app.model.HistoryItem;
import app.util.UserAgentBuilder;
import app.search.ui.SearchFragment;
import app.translate.page.ExpandableListFragment;
import app.translate.page.FindBarFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Runs before every test: the crash handler's pending recovery start is removed first, and a
     * WebView package is registered so Shell finds a WebView provider.
     */
    @Before
    public void setUp() throws Exception {
        StartExample.skipCrashRecoveryLoop();
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    /**
     * Reads the shadow of the selected tab's current WebView; it throws NullPointerException while
     * tabManager is still null, as it is before the terms are accepted.
     */
    public static String loadedUrl(Shell shell) {
        return shadowOf(shell.tabManager.getCurrentTab().getCurrentView()).getLastLoadedUrl();
    }

    /**
     * Launches for a link before consent, accepts the terms, and then hands a second link to the
     * running activity.
     */
    @Test
    public void termsComeFirstAndAcceptingOpensTheGivenUrl() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a"),
                RuntimeEnvironment.getApplication(), Shell.class);
        try (ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class, intent).setup()) {
            Shell shell = controller.get();
            // No tab manager exists until the terms are accepted.
            assertNull(shell.tabManager);
            // Clicking view ed is expected to accept the terms: consent becomes 1, the terms
            // fragment is removed and the intent's URL loads.
            shell.findViewById(mark.viaa.gp.R.id.ed).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, AppAccessors.getAppSettingsAccess().getConsentState());
            assertNull(shell.getSupportFragmentManager().findFragmentByTag("terms"));
            assertEquals("https://example.com/a", loadedUrl(shell));

            // A link handed to the running browser (here About's, sent to this app) opens in a tab of its own, in front.
            SettingsHubTest.openHub();
            Taps.tap("About");
            Taps.tap("Privacy Policy");
            // The activity that the Privacy Policy row started is read back from the application
            // and delivered to this same Shell through onNewIntent.
            controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("https://legal.example/privacy", loadedUrl(shell));
            // The first tab keeps the original page, so the link needs a second tab.
            assertEquals(2, shell.tabManager.getTabCount());
            assertNull(SettingsHubTest.top(shell));
        }
    }

    /** Runs the main looper until the condition holds, letting background work and timers finish. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 200 rounds of a 50 ms sleep plus 50 ms of looper time, about ten seconds
        // of wall time; the sleep lets real background threads progress while the looper's clock
        // moves timers on.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning silently.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Clicking the address bar opens SearchFragment in the Shell.OVERLAY_ID container; passing
     * null keeps whatever text the overlay starts with, which is how the current address is read.
     */
    public static SearchFragment typeInAddressBar(Shell shell, String text) {
        shell.addressBar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) shell.getSupportFragmentManager().findFragmentById(Shell.OVERLAY_ID);
        if (text != null) {
            search.urlInput.setText(text);
        }
        return search;
    }

    /**
     * Sends a full key press, down then up, and idles so the navigation it starts reaches the
     * WebView before the caller asserts.
     */
    public static void pressEnter(SearchFragment search) {
        search.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One keyword entry, one bookmark and one open tab all match "visited", so the suggestion list
     * is expected to hold three rows.
     */
    @Test
    public void typedTextLoadsUrlsSearchesWordsAndSuggestsPagesAndTabs() throws Exception {
        AppAccessors.getAppSettingsAccess().setConsentState(1);
        AppAccessors.getRepositoryAccess().putKeyword("https://visited.example/", "Visited page");
        AppAccessors.getRepositoryAccess().insertBookmark(HistoryItem.create("https://marked.example/", "Visited bookmark", ""));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tab.example/visited"),
                RuntimeEnvironment.getApplication(), Shell.class);
        try (ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class, intent).setup()) {
            Shell shell = controller.get();
            SearchFragment search = typeInAddressBar(shell, "visited");
            // Suggestions arrive from background work, hence the wait instead of a single idle.
            waitFor(() -> search.suggestions.size() == 3);
            java.util.List<String> urls = new java.util.ArrayList<>();
            for (app.search.suggest.SearchSuggestion row : search.suggestions) {
                urls.add(row.getUrl());
            }
            assertTrue(urls.containsAll(java.util.Arrays.asList("https://visited.example/",
                    "https://marked.example/", "https://tab.example/visited")));
            // RecyclerView creates view holders only during layout; without measure and layout,
            // findViewHolderForAdapterPosition returns null.
            search.suggestionList.measure(0, 0);
            search.suggestionList.layout(0, 0, 1000, 1000);
            search.suggestionList.findViewHolderForAdapterPosition(urls.indexOf("https://visited.example/")).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("https://visited.example/", loadedUrl(shell));
            pressEnter(typeInAddressBar(shell, "example.org/x"));
            assertEquals("http://example.org/x", loadedUrl(shell));
            pressEnter(typeInAddressBar(shell, "two words"));
            // Text with a space is searched instead, and the space is encoded as %20.
            assertEquals("https://www.google.com/search?q=two%20words", loadedUrl(shell));
            // The results page's address shows as the words searched for.
            SearchFragment results = typeInAddressBar(shell, null);
            assertEquals("two words", results.urlInput.getText().toString());
            // Blank input followed by Enter is expected to leave the results page loaded, as the
            // next assertion checks.
            results.urlInput.setText("  ");
            pressEnter(results);
            assertEquals("https://www.google.com/search?q=two%20words", loadedUrl(shell));
        }
    }

    @Test
    public void menuItemsActOnTheSettingsAndThePage() throws Exception {
        AppAccessors.getAppSettingsAccess().setConsentState(1);
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
            Shell shell = controller.get();
            // "Desktop site" gives the reloaded page and the next typed one the desktop agent; off again, the chosen one.
            Taps.tap("More");
            Taps.tap("Desktop site");
            assertTrue(shell.settingsStore.getWebSettingsFlags().isDesktopMode());
            assertEquals(UserAgentBuilder.DESKTOP, userAgent(shell));
            pressEnter(typeInAddressBar(shell, "https://next.example/"));
            assertEquals(UserAgentBuilder.DESKTOP, userAgent(shell));
            Taps.tap("More");
            Taps.tap("Desktop site");
            assertNotEquals(UserAgentBuilder.DESKTOP, userAgent(shell));
            // Delivers a menu pick directly as a fragment result under menu_result, without
            // opening the menu; the assertion expects id 11 to open the find bar.
            Bundle item = new Bundle();
            item.putInt("id", 11);
            shell.getSupportFragmentManager().setFragmentResult("menu_result", item);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shell.getSupportFragmentManager().findFragmentByTag(FindBarFragment.TAG));
        }
    }

    /**
     * Reads the user agent from the selected tab's WebView settings, which the desktop toggle
     * changes.
     */
    private static String userAgent(Shell shell) {
        return shell.tabManager.getCurrentTab().getCurrentView().getSettings().getUserAgentString();
    }

    @Test
    public void aHistoryPagePickedInTheLibraryOpensInTheTab() throws Exception {
        AppAccessors.getAppSettingsAccess().setConsentState(1);
        AppAccessors.getRepositoryAccess().putKeyword("https://visited.example/", "Visited");
        try (ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class).setup()) {
            Shell shell = controller.get();
            // The menu pick with id 3 is expected to open the library, among whose pages is a
            // UrlListFragment.
            Bundle item = new Bundle();
            item.putInt("id", 3);
            shell.getSupportFragmentManager().setFragmentResult("menu_result", item);
            shadowOf(Looper.getMainLooper()).idle();
            // The history list is a child fragment of a top-level one, so both levels are
            // searched; if several match, the last one found is used.
            UrlListFragment history = null;
            for (androidx.fragment.app.Fragment f : shell.getSupportFragmentManager().getFragments()) {
                for (androidx.fragment.app.Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof UrlListFragment) {
                        history = (UrlListFragment) page;
                    }
                }
            }
            assertNotNull(history);
            // A final copy for the lambda, since history is reassigned inside the loop.
            UrlListFragment page = history;
            // The adapter is filled off the main thread; one item is expected, the single keyword
            // entry inserted above.
            waitFor(() -> page.adapter.getItemCount() == 1);
            assertEquals("https://visited.example/", history.adapter.getItem(0).getUrl());
            // Opens the menu of row 0, anchored on the list's view; Open in new tab should load
            // its URL in a second tab.
            history.showItemMenu(history.getView(), 0);
            Taps.tap("Open in new tab");
            assertEquals("https://visited.example/", loadedUrl(shell));
            assertEquals(2, shell.tabManager.getTabCount());
        }
    }

    /**
     * Menu id 7 is expected to open the dialog tagged bookmark for the page the intent loaded.
     */
    @Test
    public void theAddBookmarkItemSavesTheCurrentPage() {
        AppAccessors.getAppSettingsAccess().setConsentState(1);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://saved.example/"),
                RuntimeEnvironment.getApplication(), Shell.class);
        try (ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class, intent).setup()) {
            Shell shell = controller.get();
            Bundle item = new Bundle();
            item.putInt("id", 7);
            shell.getSupportFragmentManager().setFragmentResult("menu_result", item);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shell.getSupportFragmentManager().findFragmentByTag("bookmark"));
        }
    }

    /**
     * Works the tab sheet's listener directly: expanding adds a tab, removing drops it, opening
     * one from code changes the counter, and clicking a row selects it.
     */
    @Test
    public void theTabSheetOpensSwitchesAndClosesTabs() {
        AppAccessors.getAppSettingsAccess().setConsentState(1);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://first.example/"),
                RuntimeEnvironment.getApplication(), Shell.class);
        try (ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class, intent).setup()) {
            Shell shell = controller.get();
            shell.openTabList();
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListFragment sheet = (ExpandableListFragment) shell.getSupportFragmentManager().findFragmentByTag("tabs");
            // onExpand is expected to open a new tab and select it, so the count is 2, index 1 is
            // selected and the tabs button shows 2.
            sheet.listener.onExpand();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, shell.tabManager.getTabCount());
            assertEquals(1, shell.tabManager.getSelectedIndex());
            assertEquals("2", shell.tabsButton.getText().toString());
            shell.openTabList();
            shadowOf(Looper.getMainLooper()).idle();
            sheet = (ExpandableListFragment) shell.getSupportFragmentManager().findFragmentByTag("tabs");
            // Removing index 1 closes the tab just added, which brings the counter back to 1.
            sheet.listener.onItemRemoved(1);
            assertEquals(1, shell.tabManager.getTabCount());
            assertEquals("1", shell.tabsButton.getText().toString());
            // Opening a tab with false raises the counter to 2; the earlier sheet's listener then
            // picks row 0, which must be the first page.
            shell.openTab("https://behind.example/", false);
            assertEquals("2", shell.tabsButton.getText().toString());
            sheet.listener.onItemClick(0);
            assertEquals("https://first.example/", shell.tabManager.getCurrentTab().getUrl());
        }
    }
}
