/*
 * Exercises user scripts end to end. Scripts are installed from a URL, from a file and from a page
 * that serves a `.user.js` file. The test checks that they are injected only into matching pages,
 * that a page can use the script value API, and that the list can edit, update, disable and delete
 * them. A local `UpdateServer` serves files written into the app cache before each test, and the
 * server is stopped after each one. Page loads are simulated by calling the tab's `WebViewClient`
 * and `WebChromeClient` directly, and the injected code is read back from the shadow WebView.
 */
package mark.via;

import static mark.via.Taps.idle;
import static mark.via.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import app.bridge.api.ScriptApi;
import app.di.AppAccessors;
import app.editor.ScriptEditFragment;
import app.editor.ScriptListFragment;
import app.tab.TabWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import update.server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {
    /**
     * Serves the `served` directory for the test in progress; it is created in `setUp` and stopped
     * in `tearDown`.
     */
    public UpdateServer server;
    public File served;

    public static String script(String name, String match, String body) {
        return "// ==UserScript==\n// @name " + name + "\n// @namespace test\n// @version 1.0\n// @match " + match
                + "\n// @run-at document-end\n// @grant GM_setValue\n// @grant GM_getValue\n// ==/UserScript==\n" + body + "\n";
    }

    @Before
    public void setUp() throws Exception {
        new SettingsHubTest().setUp();
        // The cache directory is inside the app's sandbox, so the file picker can later be
        // answered with these same files.
        served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served");
        served.mkdirs();
        // Hello's match pattern covers the local server's `/page` path, so it runs on the test
        // page. Other's pattern names a different host and never matches.
        Files.write(new File(served, "hello.user.js").toPath(), script("Hello", "http://127.0.0.1*/page*",
                "GM_setValue('k','v');").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(served, "other.user.js").toPath(), script("Other", "https://elsewhere.example/*",
                "other();").getBytes(StandardCharsets.UTF_8));
        // A file with no metadata block, used to check that installing a non-script is refused.
        Files.write(new File(served, "plain.txt").toPath(), "just text".getBytes(StandardCharsets.UTF_8));
        server = new UpdateServer(served, "hello.user.js", 1, "-", 0);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port, so the next test's server does not clash with it.
        server.stop();
    }

    public static ScriptListFragment openScriptList(Shell shell) throws Exception {
        tap("More");
        tap("Tools");
        // A long press on Add-ons opens the full script list. A plain tap opens a dialog of this
        // page's scripts instead.
        Taps.longPress("Add-ons");
        return (ScriptListFragment) SettingsHubTest.top(shell);
    }

    /** What the tab's WebView was given to run, as the device's JavaScript engine would get it. */
    public static String lastScript(TabWebView view) {
        // The shadow keeps only the most recent `evaluateJavascript` argument, so each read shows
        // the last injection only.
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    /**
     * Scans every stored script's metadata for an exact name match. It returns null when none
     * matches, which the delete check relies on.
     */
    public static app.script.model.ScriptMeta meta(String name) {
        for (app.script.model.ScriptMeta meta : AppAccessors.getStorageAccess().getStorage().getAllMetas()) {
            if (name.equals(meta.getName())) {
                return meta;
            }
        }
        return null;
    }

    /** Finds the row of the script list holding this name and runs its click or long click. */
    public static void pressScript(ScriptListFragment list, String name, boolean longPress) throws Exception {
        android.view.View text = Taps.shown(name);
        android.view.View row = text;
        // Climbs from the label to the view that is a direct child of the recycler, that is, the
        // whole row. The name must be shown inside this list, or the climb passes the list and
        // fails.
        while (row.getParent() != list.recyclerView) {
            row = (android.view.View) row.getParent();
        }
        if (longPress) {
            row.performLongClick();
        } else {
            row.performClick();
        }
        idle();
    }

    @Test
    public void scriptsFromAUrlAndAFileRunInMatchingPagesWithTheirValuesUntilDisabled() throws Exception {
        String page = server.getAddress() + "/page.html";
        try (ActivityController<Shell> controller = SettingsHubTest.launch(page)) {
            Shell shell = controller.get();
            ScriptListFragment list = openScriptList(shell);
            tap("New script");
            tap("Install from URL");
            ((EditText) Taps.shown("URL")).setText("not a url");
            tap("OK");
            assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
            tap("New script");
            tap("Install from URL");
            ((EditText) Taps.shown("URL")).setText(server.getAddress() + "/hello.user.js");
            tap("OK");
            // The confirm dialog names the script and version taken from its downloaded header;
            // the install happens only after OK.
            Taps.waitForText("Install Hello version 1.0?", true);
            tap("OK");
            ShellTest.waitFor(() -> list.scripts.size() == 1);

            tap("New script");
            tap("Install from file");
            // "Install from file" starts a document request. Answering it with a file Uri imports
            // that file without a real picker.
            Intent request = shadowOf(shell).getNextStartedActivityForResult().intent;
            shadowOf(shell).receiveResult(request, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(served, "other.user.js"))));
            Taps.waitForText("Install Other version 1.0?", true);
            tap("OK");
            ShellTest.waitFor(() -> list.scripts.size() == 2);
            tap("New script");
            tap("Install from file");
            request = shadowOf(shell).getNextStartedActivityForResult().intent;
            shadowOf(shell).receiveResult(request, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(served, "plain.txt"))));
            // A file without a userscript header is refused with a toast and the list stays at
            // two.
            ShellTest.waitFor(() -> "Not a valid script".equals(ShadowToast.getTextOfLatestToast()));
            SettingsHubTest.back(shell);

            TabWebView view = shell.tabManager.getCurrentTab().getCurrentView();
            // Reaching 60% progress after a page start is what triggers injection of the
            // document-end scripts for that URL here.
            shadowOf(view).getWebViewClient().onPageStarted(view, page, null);
            shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
            String ran = lastScript(view);
            assertTrue(ran.contains("GM_setValue('k','v');"));
            // Other is installed but does not match the page, so its body is not in the injected
            // code.
            assertFalse(ran.contains("other();"));
            tap("More");
            tap("Tools");
            tap("Add-ons");
            assertNotNull(Taps.shown("Hello"));
            // The page dialog lists only scripts that match the current page, so Other is missing
            // from it.
            assertNull(Taps.find("Other"));
            ((androidx.fragment.app.DialogFragment) shell.getSupportFragmentManager().findFragmentByTag("scripts")).dismiss();
            idle();

            // The page's JavaScript engine calls the API the tab was given, with the script's token and key.
            Matcher ids = Pattern.compile("t=(\"[^\"]*\"),s=(\"[^\"]*\")").matcher(ran);
            assertTrue(ids.find());
            String token = new JSONArray("[" + ids.group(1) + "]").getString(0);
            String key = new JSONArray("[" + ids.group(2) + "]").getString(0);
            // The API object is the JavaScript interface registered under the storage tag. Calling
            // it here stands in for the page's own calls.
            ScriptApi api = (ScriptApi) shadowOf(view).getJavascriptInterface(AppAccessors.getStorageAccess().getTag());
            // Values are stored as JSON text, so the string v is passed with its quotes and read
            // back the same way.
            api.setValue(token, key, "k", "\"v\"");
            assertEquals("\"v\"", api.getValue(token, key, "k", null));

            ScriptListFragment again = openScriptList(shell);
            ShellTest.waitFor(() -> again.scripts.size() == 2);
            android.view.View text = Taps.shown("Hello");
            android.view.ViewGroup row = (android.view.ViewGroup) text.getParent();
            while (row.getParent() != again.recyclerView) {
                row = (android.view.ViewGroup) row.getParent();
            }
            // The row's check view toggles the script's enabled flag, which is saved at once.
            row.findViewById(app.list.item.CheckItemView.checkId).performClick();
            assertFalse(meta("Hello").isEnabled());
            SettingsHubTest.back(shell);
            // Evaluating an empty script resets the shadow's last script. The next assertion then
            // sees only what the new load injects.
            view.evaluateJavascript("", null);
            // The changed query makes this a fresh page start that still matches Hello's pattern.
            shadowOf(view).getWebViewClient().onPageStarted(view, page + "?again", null);
            shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
            assertFalse(lastScript(view).contains("GM_setValue('k','v');"));
        }
    }

    @Test
    public void aUserScriptPageOffersInstallAndTheListEditsUpdatesAndDeletes() throws Exception {
        String page = server.getAddress() + "/page.html";
        try (ActivityController<Shell> controller = SettingsHubTest.launch(page)) {
            Shell shell = controller.get();
            TabWebView view = shell.tabManager.getCurrentTab().getCurrentView();
            // Starting a load of a `.user.js` URL makes the tab offer to install it. The first OK
            // accepts the offer; the second confirms the install.
            shadowOf(view).getWebViewClient().onPageStarted(view, server.getAddress() + "/hello.user.js", null);
            idle();
            tap("OK");
            Taps.waitForText("Install Hello version 1.0?", true);
            tap("OK");
            // After an install from a page, the script list is left on top.
            ScriptListFragment list = (ScriptListFragment) SettingsHubTest.top(shell);
            ShellTest.waitFor(() -> list.scripts.size() == 1);

            pressScript(list, "Hello", false);
            ScriptEditFragment editor = (ScriptEditFragment) SettingsHubTest.top(shell);
            ShellTest.waitFor(() -> editor.codeEdit.getText().toString().contains("@name Hello"));
            editor.codeEdit.setText(editor.codeEdit.getText().toString().replace("@name Hello", "@name Renamed"));
            // Saving parses the edited header again, so the script's stored name becomes Renamed.
            tap("Save");
            // Shown again, the list builds its view anew and loads its scripts.
            ShellTest.waitFor(() -> SettingsHubTest.top(shell) == list && !list.scripts.isEmpty() && "Renamed".equals(list.scripts.get(0).getName()));

            pressScript(list, "Renamed", true);
            // Update downloads the script again from the URL it came from. That source still says
            // Hello 1.0, so the app asks before reinstalling the same version.
            tap("Update");
            Taps.waitForText("Hello version 1.0 is installed already. Install again?", true);
            tap("OK");
            // The reinstall replaces the edited copy, which brings the name back to Hello.
            ShellTest.waitFor(() -> !list.scripts.isEmpty() && "Hello".equals(list.scripts.get(0).getName()));

            pressScript(list, "Hello", true);
            tap("Delete");
            tap("OK");
            ShellTest.waitFor(() -> list.scripts.isEmpty() && meta("Hello") == null);
            // With the last script deleted, the list shows its empty-state text.
            assertNotEquals(0, ((android.widget.TextView) Taps.shown("Nothing here")).length());
        }
    }
}
