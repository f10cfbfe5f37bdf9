/*
 * End-to-end Robolectric tests that drive Shell the way a user would, tapping visible labels
 * through Taps and checking which fragment sits on android.R.id.content. Each test starts Shell
 * with a view intent through launch. The helpers then assume the screen stack left by the previous
 * step: openHub starts from the browser, and leaveImagesScreen and back pop exactly what was
 * opened, so they must be called in matching order. The checks read results back from the tab's
 * WebView settings, from dialogs and from the app's repositories reached through AppAccessors.
 */
package mark.via;

import static mark.via.Taps.idle;
import static mark.via.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.browser.settings.GlobalUserAgentFragment;
import app.device.settings.DeviceStatusFragment;
import app.di.AppAccessors;
import app.model.HistoryItem;
import app.settings.AboutFragment;
import app.settings.DisplaySettingsFragment;
import app.settings.FilterSettingsFragment;
import app.settings.ListSettingsFragment;
import app.settings.MainSettingsFragment;
import app.settings.SyncFragment;
import app.subscription.AdblockSettingsFragment;
import app.sync3.WebDavFragment;
import app.tab.TabWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
    @Before
    public void setUp() throws Exception {
        // Runs ShellTest's preparation first so these tests start from the same state, then sets
        // the consent state to 1 before any activity is launched.
        new ShellTest().setUp();
        AppAccessors.getAppSettingsAccess().setConsentState(1);
    }

    public static ActivityController<Shell> launch(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), RuntimeEnvironment.getApplication(), Shell.class);
        // setup() takes the activity through create, start and resume, so menus can be tapped at
        // once.
        return Robolectric.buildActivity(Shell.class, intent).setup();
    }

    public static Fragment top(Shell shell) {
        // Returns null when no settings screen is on the content container, which the tests use to
        // prove every screen was closed.
        return shell.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public static void back(Shell shell) {
        shell.getOnBackPressedDispatcher().onBackPressed();
        // Idling after back lets fragment transactions and posted work finish before the next
        // lookup.
        idle();
    }

    public static void openHub() throws Exception {
        tap("More");
        tap("Settings");
    }

    @Test
    public void theMenuOpensTheHubWhoseRowsOpenTheirScreens() throws Exception {
        try (ActivityController<Shell> controller = launch("https://site.example/")) {
            Shell shell = controller.get();
            openHub();
            // The hub itself is FilterSettingsFragment.
            assertTrue(top(shell) instanceof FilterSettingsFragment);
            String[] rows = {"General", "Toolbar and gestures", "Night mode", "Site settings", "Ad blocking",
                    "WebDAV sync", "Account sync", "About"};
            // Labels and screen classes are matched by index, so reordering one array means
            // reordering the other.
            Class<?>[] screens = {MainSettingsFragment.class, ListSettingsFragment.class, DisplaySettingsFragment.class,
                    DeviceStatusFragment.class, AdblockSettingsFragment.class, WebDavFragment.class, SyncFragment.class,
                    AboutFragment.class};
            for (int i = 0; i < rows.length; i++) {
                tap(rows[i]);
                assertEquals(screens[i], top(shell).getClass());
                // While a child screen is showing, the hub is either gone from the manager or
                // every hub instance is hidden.
                assertTrue(shell.getSupportFragmentManager().findFragmentByTag(FilterSettingsFragment.class.getName()) == null
                        || shell.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FilterSettingsFragment).allMatch(Fragment::isHidden));
                back(shell);
                assertTrue(top(shell) instanceof FilterSettingsFragment);
                assertFalse(top(shell).isHidden());
            }
            // Leaves the hub so the More menu is reachable again.
            back(shell);
            tap("More");
            tap("Tools");
            tap("User agent");
            assertTrue(top(shell) instanceof GlobalUserAgentFragment);
            back(shell);

            // Site settings -> Images: each mode reads back in its row, its dialog's tick and the
            // Tools sheet's item, and the next page takes it.
            String[] modes = {"Images: on", "Images: off", "Images: automatic"};
            String[] states = {"On", "Off", "Automatic"};
            int current = 0;
            // Each round starts from the previous pick. Round 0 goes from On to "Images: off",
            // round 1 to automatic, round 2 back to on, and round 3 ends on off.
            int[] picks = {1, 2, 0, 1};
            for (int round = 0; round < picks.length; round++) {
                int mode = picks[round];
                openImagesScreen();
                // The row shows the current state, and tapping it opens the choice dialog.
                tap(states[current]);
                assertEquals(current, tickedChoice(modes[current]));
                tap(modes[mode]);
                assertNotNull(Taps.shown(states[mode]));
                current = mode;
                // Pops the Images screen, Site settings and the hub, in that order.
                leaveImagesScreen(shell);
                // Only mode 0 should load images. Each round types a new URL so that a fresh page
                // load applies the current mode.
                assertEquals(mode == 0, imagesLoadOn(shell, "https://site.example/" + round));
                tap("More");
                tap("Tools");
                assertNotNull(Taps.shown(modes[mode]));
                // Closes the Tools sheet before the next round.
                back(shell);
            }
            // Item 17 turns images back on, and the screen shows it.
            tap("More");
            tap("Tools");
            tap(modes[1]);
            openImagesScreen();
            assertNotNull(Taps.shown(states[0]));
            // A site added while images are on gets them off, for that site alone.
            tap("Add");
            assertNotNull(Taps.shown("Images will not load on this site."));
            ((android.widget.EditText) Taps.shown("www.example.com")).setText("plain.example");
            tap("OK");
            leaveImagesScreen(shell);
            assertFalse(imagesLoadOn(shell, "https://plain.example/"));
            assertTrue(imagesLoadOn(shell, "https://site.example/"));
        }
    }

    public static void openImagesScreen() throws Exception {
        openHub();
        tap("Site settings");
        tap("Images");
    }

    public static void leaveImagesScreen(Shell shell) {
        // One back for each screen opened by openImagesScreen.
        for (int screen = 0; screen < 3; screen++) {
            back(shell);
        }
    }

    /** The ticked choice of the dialog that shows this choice. */
    public static int tickedChoice(String choice) throws Exception {
        android.view.View row = Taps.shown(choice);
        // Climbs from the label to the view that is a direct child of an AdapterView, which is the
        // dialog's row. The climb fails with an exception if the label has no AdapterView above
        // it.
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (android.view.View) row.getParent();
        }
        // Reads the first checked position, so it assumes a single-choice list that uses this
        // adapter class.
        return ((d.h.g.list.CheckListAdapter) ((android.widget.AdapterView<?>) row.getParent()).getAdapter()).getCheckedPositions()[0];
    }

    /** Whether the tab's WebView loads images on this page, typed into the address bar. */
    public static boolean imagesLoadOn(Shell shell, String url) {
        ShellTest.pressEnter(ShellTest.typeInAddressBar(shell, url));
        TabWebView view = shell.tabManager.getCurrentTab().getCurrentView();
        // Requires both image flags to agree, so returning either one describes the page.
        assertEquals(view.getSettings().getLoadsImagesAutomatically(), !view.getSettings().getBlockNetworkImage());
        return view.getSettings().getLoadsImagesAutomatically();
    }

    public static boolean[] receiveSslError(Shell shell, int error) {
        boolean[] proceeded = {false};
        TabWebView view = shell.tabManager.getCurrentTab().getCurrentView();
        // Calls the tab's WebView client directly with a handler that only records whether proceed
        // was called.
        shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
            }
        }, new SslError(error, new android.net.http.SslCertificate("self.example", "self.example", new java.util.Date(0), new java.util.Date()), "https://self.example/"));
        // Idling lets any dialog the client posts appear before the caller counts dialogs.
        idle();
        return proceeded;
    }

    @Test
    public void anIgnoredCertificateErrorIsNotAskedAndTheDimLevelDarkensThePage() throws Exception {
        try (ActivityController<Shell> controller = launch("https://self.example/")) {
            Shell shell = controller.get();
            openHub();
            tap("General");
            tap("Ignore certificate errors");
            // Confirms the risk warning before choosing which certificate error to ignore.
            tap("I understand the risk");
            tap("OK");
            tap("The certificate is not trusted");
            back(shell);
            back(shell);
            back(shell);
            // Three backs closed the error list, General and the hub.
            assertNull(top(shell));
            int dialogs = ShadowDialog.getShownDialogs().size();
            assertTrue(receiveSslError(shell, SslError.SSL_UNTRUSTED)[0]);
            // An ignored untrusted error proceeds without opening a dialog, while an expired
            // certificate is still cancelled and asked about.
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            assertFalse(receiveSslError(shell, SslError.SSL_EXPIRED)[0]);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();

            openHub();
            tap("Night mode");
            tap("Dim level");
            // Takes the SeekBar as the second child of the fragment's content view, so changing
            // that layout's order breaks this lookup.
            SeekBar level = (SeekBar) ((android.view.ViewGroup) ((DisplaySettingsFragment) top(shell)).contentView).getChildAt(1);
            level.setProgress(120);
            // setProgress alone does not end a drag, so the listener's stop callback is called to
            // apply the level.
            shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
            ShadowDialog.getLatestDialog().dismiss();
            back(shell);
            back(shell);
            // The dim overlay is applied only once night mode is turned on from the menu, and then
            // its alpha is the chosen 120.
            assertNull(shell.tabArea.getForeground());
            tap("More");
            tap("Night mode");
            assertEquals(120, ((ColorDrawable) shell.tabArea.getForeground()).getAlpha());
        }
    }

    @Test
    public void theLanguagePickChangesTheTextsAfterARestart() throws Exception {
        try (ActivityController<Shell> controller = launch("https://site.example/")) {
            openHub();
            tap("About");
            tap("Language");
            tap("中文");
        }
        // A second launch shows whether the pick made before the first controller closed is still
        // in effect.
        try (ActivityController<Shell> controller = launch("https://site.example/")) {
            tap("更多");
            assertNotNull(Taps.shown("设置"));
        }
    }

    /** Answers the document picker the way the system would, with a file on this machine. */
    public static void pickFile(Shell shell, String action, File file) {
        // Takes the document request that the tap just started and answers it with the file's Uri,
        // as the system picker would.
        Intent request = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(shell).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void aBackupRestoresABookmarkAScriptAndASettingChangedSince() throws Exception {
        // The bookmark and script are stored before launch so the backup contains them.
        AppAccessors.getRepositoryAccess().insertBookmark(HistoryItem.create("https://kept.example/", "Kept", ""));
        AppAccessors.getStorageAccess().getStorage().addScript(app.script.model.ScriptRecord.parse(
                ScriptsTest.script("Kept", "https://kept.example/*", "kept();"), null));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup.zip");
        try (ActivityController<Shell> controller = launch("https://site.example/")) {
            Shell shell = controller.get();
            tap("More");
            tap("Desktop site");
            // Desktop mode and the date sort are set before the backup so the restore can be told
            // apart from later changes.
            assertTrue(shell.settingsStore.getWebSettingsFlags().isDesktopMode());
            sortBookmarks(shell, "By date");
            openHub();
            tap("Back up to a file");
            pickFile(shell, Intent.ACTION_CREATE_DOCUMENT, file);
            assertTrue(file.length() > 0);

            // Removes the bookmark and script and reverses both settings after the backup, so each
            // assertion below can only pass if the restore brought the saved values back.
            AppAccessors.getRepositoryAccess().deleteBookmark(AppAccessors.getRepositoryAccess().findFirstByKeyword("https://kept.example/").getId());
            assertNull(AppAccessors.getRepositoryAccess().findFirstByKeyword("https://kept.example/"));
            AppAccessors.getStorageAccess().getStorage().deleteScript(ScriptsTest.meta("Kept").getId());
            back(shell);
            tap("More");
            tap("Desktop site");
            assertFalse(shell.settingsStore.getWebSettingsFlags().isDesktopMode());
            sortBookmarks(shell, "Custom order");

            openHub();
            tap("Restore from a file");
            pickFile(shell, Intent.ACTION_OPEN_DOCUMENT, file);
            assertEquals("Kept", AppAccessors.getRepositoryAccess().findFirstByKeyword("https://kept.example/").getTitle());
            assertTrue(AppAccessors.getStorageAccess().getStorage().getCodeById(ScriptsTest.meta("Kept").getId()).contains("kept();"));
            assertTrue(shell.settingsStore.getWebSettingsFlags().isDesktopMode());
            back(shell);
            tap("More");
            tap("Bookmarks");
            tap(mark.viaa.gp.R.string.more);
            tap("Sort");
            // "By date" is ticked, which shows the bookmark sort order was restored as well.
            assertEquals(1, tickedChoice("By date"));
        }
    }

    /** Sorts the bookmark manager's list, then leaves it. */
    private static void sortBookmarks(Shell shell, String order) throws Exception {
        tap("More");
        tap("Bookmarks");
        tap(mark.viaa.gp.R.string.more);
        tap("Sort");
        tap(order);
        back(shell);
    }
}
