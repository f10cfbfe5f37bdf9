/*
 * Checks both sync paths end to end through the settings screens: WebDAV against a local rclone
 * server, and account sync against an in-process AccountServer. Each test seeds a bookmark,
 * uploads it, removes it locally and waits until sync brings it back, pressing rows by text
 * through Taps and polling for background results with ShellTest.waitFor. Setup reuses
 * SettingsHubTest's, and both servers are shut down in finally blocks, so a failed assertion still
 * frees the port.
 */
package mark.via;

import static mark.via.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import app.di.AppAccessors;
import app.di.AppComponentImpl;
import app.di.AppModule;
import app.model.HistoryItem;
import app.sync.SyncController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Before
    public void setUp() throws Exception {
        // Reuses SettingsHubTest's per-test setup by calling it on a fresh instance.
        new SettingsHubTest().setUp();
    }

    /**
     * Finds the shown field by its hint and sets its text directly; if the view under that hint is
     * not an EditText, the cast throws ClassCastException.
     */
    public static void type(String hint, String text) throws Exception {
        ((EditText) Taps.shown(hint)).setText(text);
    }

    /** The WebDAV screen from the hub: the account entered (its automatic sync on). */
    public static void setUpAccount(String url) throws Exception {
        SettingsHubTest.openHub();
        tap("WebDAV sync");
        tap("Configure");
        type("URL", url);
        type("User name", "sync");
        type("Password", "secret");
        tap("OK");
    }

    @Test
    public void webDavSyncUploadsBookmarksToTheServerAndAFreshProfileGetsThemBack() throws Exception {
        int port;
        // Binding to port 0 picks a free port, which is closed again at once so rclone can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File root = Files.createTempDirectory("dav").toFile();
        // rclone must be on the PATH; its combined output goes to a log file beside the temporary
        // folder, named after that folder with .log added.
        Process rclone = new ProcessBuilder("rclone", "serve", "webdav", root.getPath(), "--addr", "127.0.0.1:" + port,
                "--user", "sync", "--pass", "secret").redirectErrorStream(true)
                .redirectOutput(new File(root.getParentFile(), root.getName() + ".log")).start();
        try {
            // Polls until a TCP connect succeeds, which means rclone is listening.
            ShellTest.waitFor(() -> {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            // Inserted before launch, so the first sync has a bookmark to upload.
            AppAccessors.getRepositoryAccess().insertBookmark(HistoryItem.create("https://kept.example/", "Kept", ""));
            try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
                setUpAccount("http://127.0.0.1:" + port + "/");
                tap("Sync now");
                ShellTest.waitFor(() -> "Sync complete".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
                // The account row shows the sync at once, without leaving the screen.
                assertNotNull(Taps.find("Last sync: Just now"));
                assertNull(Taps.find("Never synced"));
                // The upload lands as Via/bookmarks.html under the served folder.
                org.junit.Assert.assertTrue(new File(root, "Via/bookmarks.html").isFile());
            }

            // A fresh profile: no bookmarks, no sync state.
            AppAccessors.getRepositoryAccess().deleteBookmark(AppAccessors.getRepositoryAccess().findFirstByKeyword("https://kept.example/").getId());
            assertNull(AppAccessors.getRepositoryAccess().findFirstByKeyword("https://kept.example/"));
            // Removing the syncing folder and swapping in a newly built SyncController through the
            // component's provider leaves no stored sync state for the launches that follow.
            app.util.CacheUtil.deleteRecursively(new File(RuntimeEnvironment.getApplication().getFilesDir(), "syncing"));
            SyncController fresh = new AppModule().provideSyncStorage(RuntimeEnvironment.getApplication(), AppAccessors.getAppSettingsAccess());
            ((AppComponentImpl) BrowserApp.getComponent()).provideSyncStorageProvider = () -> fresh;
            try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
                // The account is entered in this launch and the activity is closed; the restore is
                // checked on the next launch.
                setUpAccount("http://127.0.0.1:" + port + "/");
            }
            // The next start syncs by itself.
            try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
                ShellTest.waitFor(() -> AppAccessors.getRepositoryAccess().findFirstByKeyword("https://kept.example/") != null);
                assertEquals("Kept", AppAccessors.getRepositoryAccess().findFirstByKeyword("https://kept.example/").getTitle());
            }
        } finally {
            // Stops rclone even when an assertion above fails.
            rclone.destroy();
        }
    }

    @Test
    public void accountSyncSignsInUploadsAndDownloadsAndAWrongPasswordIsRefused() throws Exception {
        // Port 0 lets the server pick a free port; its address is saved as syncserver with commit,
        // so it is written before Shell starts.
        account.server.AccountServer server = new account.server.AccountServer(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("syncserver", server.getAddress()).commit();
        AppAccessors.getRepositoryAccess().insertBookmark(HistoryItem.create("https://kept.example/", "Kept", ""));
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
            SettingsHubTest.openHub();
            tap("Account sync");
            tap("Log in");
            type("User name", "reader");
            type("Password", "right");
            tap("Log in");
            ShellTest.waitFor(() -> AppAccessors.getAppSettingsAccess().isLoggedIn());
            tap("Upload");
            tap("OK");
            // The server keeps each user's data Base64 encoded with MIME line breaks, so it is
            // decoded before looking for the URL.
            ShellTest.waitFor(() -> server.data.containsKey("reader") && new String(java.util.Base64.getMimeDecoder()
                    .decode(server.data.get("reader").get("bookmark"))).contains("kept.example"));
            // The upload's result shows once the server has answered, and is closed before the next step.
            Taps.waitForText("Done", true);
            tap("OK");

            // The bookmark is removed locally, so Download has something to restore.
            AppAccessors.getRepositoryAccess().deleteBookmark(AppAccessors.getRepositoryAccess().findFirstByKeyword("https://kept.example/").getId());
            tap("Download");
            tap("OK");
            ShellTest.waitFor(() -> AppAccessors.getRepositoryAccess().findFirstByKeyword("https://kept.example/") != null);

            // Tapping the account row and confirming is expected to sign out, since Log in is
            // offered again next.
            tap("reader");
            tap("OK");
            tap("Log in");
            type("User name", "reader");
            type("Password", "wrong");
            tap("Log in");
            ShellTest.waitFor(() -> "Wrong password".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            // A refused sign-in leaves isLoggedIn false.
            assertEquals(false, AppAccessors.getAppSettingsAccess().isLoggedIn());

            // Deleting the account asks for its password again.
            tap("Log in");
            type("User name", "reader");
            type("Password", "right");
            tap("Log in");
            ShellTest.waitFor(() -> AppAccessors.getAppSettingsAccess().isLoggedIn());
            tap("Delete account");
            type("Password", "right");
            tap("Delete account");
            // Deletion counts as done once the server no longer holds a password for reader.
            ShellTest.waitFor(() -> !server.passwords.containsKey("reader"));
        } finally {
            // Stops the server even when a step above fails.
            server.stop();
        }
    }
}
