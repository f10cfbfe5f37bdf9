/*
 * Runs downloads against a local UpdateServer that serves a seeded 300 KiB file, with a
 * MediaStoreStandIn whose root receives the saved files. Helpers start recorded DownloadService
 * intents as the system would, find tasks in the StorageProvider by name and find posted
 * notifications by title; waitForStatus polls these together. The tests cover pause and resume
 * through notification actions, the downloads screen's rename, download again, delete and address
 * checks, the update check and its download, and handing downloads to the system download manager.
 */
package mark.via;

import static mark.via.Taps.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.download.UpdateManager;
import app.download2.FileBrowserFragment;
import app.tab.TabWebView;

import download.model.DownloadTask;

import lib.core.download.StorageProvider;

import mark.via.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import update.server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOsFiles.class)
public class DownloadsTest {
    public UpdateServer server;
    /**
     * Saved downloads are read back from under this object's root.
     */
    public MediaStoreStandIn media;
    /**
     * 300 KiB is 307,200 bytes, filled in setUp from a Random seeded with 7, so every run serves
     * the same bytes.
     */
    public byte[] content = new byte[300 * 1024];

    @Before
    public void setUp() throws Exception {
        new SettingsHubTest().setUp();
        media = MediaStoreStandIn.install();
        File served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served");
        served.mkdirs();
        new Random(7).nextBytes(content);
        // file.bin is written into the served directory before the server is created over it.
        Files.write(new File(served, "file.bin").toPath(), content);
        // Faster pages is the text the update check test later waits for on screen.
        server = new UpdateServer(served, "file.bin", 20991231, "Faster pages", 0);
    }

    @After
    public void tearDown() {
        // Each test's server is stopped so the next setUp can start its own.
        server.stop();
    }

    /** The host starts the service the app asked for, as Android does. */
    public static void runStartedServices() {
        Intent intent;
        // Robolectric only records started services; this loop pops each recorded intent and runs
        // create and onStartCommand with flags 0 and start id 1, until none are left, so services
        // started during a run are handled too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        }
    }

    public static DownloadTask task(String name) {
        // Returns the first task whose name matches, or null when none does.
        for (DownloadTask task : StorageProvider.create(RuntimeEnvironment.getApplication()).getTasks()) {
            if (task.getName().equals(name)) {
                return task;
            }
        }
        return null;
    }

    public static void waitForStatus(String name, int status) throws InterruptedException {
        ShellTest.waitFor(() -> {
            // Each poll first runs any newly requested service, so the task can appear and advance
            // between checks.
            runStartedServices();
            DownloadTask task = task(name);
            return task != null && task.getStatus() == status;
        });
    }

    public static Notification notification(String title) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Matches on each notification's EXTRA_TITLE, returning null if nothing posted has that
        // title.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    /** The service hears of a task's change on the main thread, after the store has it. */
    public static void waitForNotificationText(String title, String text) throws InterruptedException {
        // A notification with that title must already be posted, since the lambda reads its extras
        // without a null check.
        ShellTest.waitFor(() -> text.equals(notification(title).extras.getString(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aPageDownloadLandsWholeAfterPauseAndResume() throws Exception {
        // Slow enough that the pause lands before the parts finish, even on a busy machine.
        server.throttleMillis = 200;
        // The page on the local server only gives the tab something loaded; the download itself
        // starts from the listener call below.
        try (ActivityController<Shell> controller = SettingsHubTest.launch(server.getAddress() + "/page.html")) {
            Shell shell = controller.get();
            TabWebView view = shell.tabManager.getCurrentTab().getCurrentView();
            // The WebView's registered download listener is called as a page would call it, with
            // the file's real length.
            shadowOf(view).getDownloadListener().onDownloadStart(server.getAddress() + "/file.bin", "Test agent",
                    null, "application/octet-stream", content.length);
            idle();
            // Waits for a progress notification with nonzero EXTRA_PROGRESS, so the pause is sent
            // mid-transfer.
            ShellTest.waitFor(() -> {
                runStartedServices();
                Notification shown = notification("file.bin");
                return shown != null && shown.extras.getInt(Notification.EXTRA_PROGRESS) > 0;
            });
            Notification progress = notification("file.bin");
            // The first action on the progress notification is sent through its pending intent;
            // the test needs it to pause the download.
            progress.actions[0].actionIntent.send();
            idle();
            waitForStatus("file.bin", 80);
            waitForNotificationText("file.bin", "Paused");
            // A downloaded size below 307,200 shows the pause took hold before the end.
            long paused = task("file.bin").getDownloadedSize();
            assertTrue(paused < content.length);

            // Dropping the throttle lets the rest finish quickly; the first action on the updated
            // notification now resumes.
            server.throttleMillis = 0;
            notification("file.bin").actions[0].actionIntent.send();
            waitForStatus("file.bin", 100);
            // The saved file lands under Download in the media root and must equal the served
            // bytes, so resuming neither repeated nor skipped any.
            File saved = new File(media.root, "Download/file.bin");
            assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
            waitForNotificationText("file.bin", "Download complete");
        }
    }

    public static FileBrowserFragment openDownloadsScreen(Shell shell) throws Exception {
        Taps.tap("More");
        Taps.tap("Downloads");
        idle();
        for (androidx.fragment.app.Fragment sheet : shell.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment page : sheet.getChildFragmentManager().getFragments()) {
                if (page instanceof FileBrowserFragment) {
                    return (FileBrowserFragment) page;
                }
            }
        }
        throw new AssertionError("no downloads screen");
    }

    @Test
    public void theDownloadsScreenListsRenamesRedownloadsAndDeletesAndRefusesBadUrls() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch(server.getAddress() + "/page.html")) {
            Shell shell = controller.get();
            TabWebView view = shell.tabManager.getCurrentTab().getCurrentView();
            // A data URL needs no network; it is saved under a name taken from the URL after text/
            // with .txt added.
            shadowOf(view).getDownloadListener().onDownloadStart("data:text/plain;base64,SGVsbG8=", "Test agent",
                    null, "text/plain", 5);
            shadowOf(view).getDownloadListener().onDownloadStart(server.getAddress() + "/file.bin", "Test agent",
                    null, "application/octet-stream", content.length);
            waitForStatus("file.bin", 100);
            waitForStatus("plain;base64,SGVsbG8=.txt", 100);
            assertEquals("Hello", new String(Files.readAllBytes(new File(media.root, "Download/plain;base64,SGVsbG8=.txt").toPath())));

            FileBrowserFragment screen = openDownloadsScreen(shell);
            // Both downloads must be listed before any row is addressed.
            ShellTest.waitFor(() -> screen.itemList.size() == 2);
            // The first section reads Today because both downloads just finished.
            assertEquals("Today", screen.computeSectionInfo(0).getTitle());
            // The row index comes from the task id, so menu actions hit file.bin whatever order
            // the list has.
            int row = screen.indexOfItem(task("file.bin").getId(), false);
            // showItemMenu needs the row's bound view, taken from the list's view holder at that
            // position.
            screen.showItemMenu(screen.fileList.findViewHolderForAdapterPosition(row).itemView, row);
            Taps.tap("Rename");
            ((android.widget.EditText) Taps.shown("file.bin")).setText("renamed.bin");
            Taps.tap("OK");
            // The rename dialog's field is found by its prefilled name; the file on disk takes the
            // new name and keeps its content.
            ShellTest.waitFor(() -> task("renamed.bin") != null);
            assertArrayEquals(content, Files.readAllBytes(new File(media.root, "Download/renamed.bin").toPath()));

            // The same row index still points at the renamed task.
            screen.showItemMenu(screen.fileList.findViewHolderForAdapterPosition(row).itemView, row);
            // After confirming, the download runs again under the new name and must end complete
            // with identical bytes.
            Taps.tap("Download again");
            Taps.tap("OK");
            waitForStatus("renamed.bin", 100);
            assertArrayEquals(content, Files.readAllBytes(new File(media.root, "Download/renamed.bin").toPath()));

            screen.showItemMenu(screen.fileList.findViewHolderForAdapterPosition(row).itemView, row);
            Taps.tap("Delete");
            Taps.tap("OK");
            // Deleting removes the task and its row, leaving only the data URL download.
            ShellTest.waitFor(() -> task("renamed.bin") == null && screen.itemList.size() == 1);

            Taps.tap("New");
            ((android.widget.EditText) Taps.shown("https://")).setText("");
            // An empty address is refused with an Invalid URL toast and adds no row.
            Taps.tap("Download");
            assertEquals("Invalid URL", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertEquals(1, screen.itemList.size());

            // A download from an address where nothing answers ends failed, not tried forever.
            int closedPort;
            // Opening and closing a socket on port 0 yields a free port where nothing listens once
            // the block ends.
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            shadowOf(view).getDownloadListener().onDownloadStart("http://127.0.0.1:" + closedPort + "/gone.bin",
                    "Test agent", null, "application/octet-stream", 5);
            // A refused connection must end in status 200 instead of being retried forever.
            waitForStatus("gone.bin", 200);
        }
    }

    @Test
    public void theUpdateCheckFindsANewerVersionDownloadsItAndChecksItsMd5() throws Exception {
        // commit writes the update server address synchronously, before launch, so the check made
        // after launch asks the local server.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("updateserver", server.getAddress()).commit();
        try (ActivityController<Shell> controller = SettingsHubTest.launch(server.getAddress() + "/page.html")) {
            // The server's update text showing up means the offered version was taken as newer;
            // Download then fetches file.bin.
            Taps.waitForText("Faster pages", true);
            Taps.tap("Download");
            Taps.waitForText("Install", true);
            // getDownloadFile maps the URL to where the update was saved, and its bytes must match
            // the served file.
            File saved = UpdateManager.getDownloadFile(controller.get(), server.getAddress() + "/file.bin");
            assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void withTheSystemDownloaderChosenAPageDownloadGoesToItAndIsListed() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch(server.getAddress() + "/page.html")) {
            Shell shell = controller.get();
            SettingsHubTest.openHub();
            Taps.tap("Downloader");
            Taps.tap("System download manager");
            SettingsHubTest.back(shell);
            // The shadow's first id is 0, which no real download manager gives: another app's job takes it.
            android.app.DownloadManager manager = shell.getSystemService(android.app.DownloadManager.class);
            manager.enqueue(new android.app.DownloadManager.Request(android.net.Uri.parse("http://other.example/")));
            TabWebView view = shell.tabManager.getCurrentTab().getCurrentView();
            shadowOf(view).getDownloadListener().onDownloadStart(server.getAddress() + "/file.bin", "Test agent",
                    null, "application/octet-stream", content.length);
            // The shell's job is the second one queued, id 1, and must carry the file's URL.
            assertEquals(server.getAddress() + "/file.bin",
                    shadowOf(shadowOf(manager).getRequest(1)).getUri().toString());
            // The shell keeps the system job id, stored as the text 1.
            assertEquals("1", shell.settingsStore.getDownloadIds());
            // Nothing goes into the app's own task store when the system downloader is chosen.
            assertEquals(0, StorageProvider.create(shell).getTasks().size());
            FileBrowserFragment screen = openDownloadsScreen(shell);
            // The downloads screen loads in the background and must list the system job as a
            // single ManagedDownload entry.
            ShellTest.waitFor(() -> screen.itemList.size() == 1 && screen.itemList.get(0) instanceof app.download2.ManagedDownload);
        }
    }
}
