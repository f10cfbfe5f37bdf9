/*
 * Robolectric tests of the bookmark library and the offline pages list, driven by taps from a
 * launched Shell. In the first test, bookmarks inserted straight into the repository before launch
 * are searched, sorted, moved into a new folder and deleted. Bookmarks are then imported from and
 * exported to bookmark HTML files through picked documents, and one is opened in a new tab. In the
 * second test, ArchivingWebView takes the WebView's place, so saving a page yields a titled
 * archive file that the list shows, opens, finds and deletes. type and file are shared helpers
 * used by other tests too.
 */
package mark.via;

import static mark.via.Taps.find;
import static mark.via.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import app.di.AppAccessors;
import app.model.HistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /** The device's WebView part: the page has a title and writes its web archive. */
    @Implements(WebView.class)
    public static class ArchivingWebView extends ShadowWebView {
        @Implementation
        protected String getTitle() {
            return "Saved Article";
        }

        @Implementation
        protected void saveWebArchive(String filename) throws Exception {
            // writeString creates or overwrites the file; the caller's path must be in a folder
            // that already exists.
            Files.writeString(new File(filename).toPath(), "MIME-Version: 1.0\r\nSubject: Saved Article\r\n\r\n");
        }
    }

    @Before
    public void setUp() throws Exception {
        new SettingsHubTest().setUp();
    }

    /**
     * Finds the field by the text or hint it shows now, then replaces its text. For example, after
     * "Alp" is typed the same box is found as "Alp". The cast fails if that view is not an
     * EditText.
     */
    public static void type(String current, String text) throws Exception {
        ((EditText) Taps.shown(current)).setText(text);
    }

    public static File file(String name, String text) throws Exception {
        // Written to the app's cache folder; using the same name again overwrites the earlier
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void bookmarksAreSearchedSortedMovedIntoANewFolderDeletedImportedAndExported() throws Exception {
        // Beta is inserted before Alpha, so sorting by title has an order to change.
        AppAccessors.getRepositoryAccess().insertBookmark(HistoryItem.create("https://beta.example/", "Beta", ""));
        AppAccessors.getRepositoryAccess().insertBookmark(HistoryItem.create("https://alpha.example/", "Alpha", ""));
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
            Shell shell = controller.get();
            // The sites list visited first leaves the library's picks reaching the browser (the last step).
            SettingsHubTest.openHub();
            tap("Site settings");
            tap("Sites");
            // Three backs leave Sites, Site settings and the hub, back to the browser.
            for (int screen = 0; screen < 3; screen++) {
                SettingsHubTest.back(shell);
            }
            tap("More");
            tap("Bookmarks");
            Taps.waitForText("Alpha", true);
            // find returns null when no view shows that text, so the empty state is absent here.
            assertNull(find("Nothing here"));

            type("Search", "Alp");
            // Typing "Alp" must hide Beta while Alpha stays; clearing the box shows Beta again.
            Taps.waitForText("Beta", false);
            assertNotNull(Taps.shown("Alpha"));
            type("Alp", "");
            Taps.waitForText("Beta", true);

            tap(mark.viaa.gp.R.string.more);
            tap("Sort");
            tap("By title");
            // The list is reached as the first child of the first top-level fragment, so it relies
            // on that fragment order.
            app.history.BookmarkListFragment list = (app.history.BookmarkListFragment) shell.getSupportFragmentManager()
                    .getFragments().get(0).getChildFragmentManager().getFragments().get(0);
            // Once sorted by title, "Alpha" is at position 0 of the list's view model.
            ShellTest.waitFor(() -> "Alpha".equals(list.viewmodel.getItem(0).getTitle()));

            // A new folder from the move screen; the bookmarks go in, the folder opens, back leaves it.
            tap("Edit");
            tap("Select all");
            tap("Move");
            tap("New");
            type("Folder name", "Work");
            tap("OK");
            tap("Work");
            // Choosing Work as the target moves both bookmarks, so Alpha leaves the top level.
            Taps.waitForText("Alpha", false);
            tap("Work");
            Taps.waitForText("Alpha", true);
            // Back leaves only the folder, not the library, so Work is shown again at the top
            // level.
            SettingsHubTest.back(shell);
            Taps.waitForText("Alpha", false);
            assertNotNull(Taps.shown("Work"));

            // Both deleted at once inside it: the folder goes and the empty text shows.
            tap("Work");
            Taps.waitForText("Beta", true);
            tap("Edit");
            tap("Select all");
            // The label carries the number of selected items, here 2.
            tap("Delete (2)");
            tap("OK");
            Taps.waitForText("Beta", false);
            SettingsHubTest.back(shell);
            Taps.waitForText("Nothing here", true);
            assertNull(find("Work"));

            tap(mark.viaa.gp.R.string.more);
            tap("Import bookmarks");
            // Trips holds A with ADD_DATE 1700000000, and B sits at the top level. The toast
            // counts only the two links, not the folder.
            SettingsHubTest.pickFile(shell, Intent.ACTION_OPEN_DOCUMENT, file("two.html",
                    "<DL><p>\n<DT><H3>Trips</H3>\n<DL><p>\n<DT><A HREF=\"https://a.example/\" ADD_DATE=\"1700000000\">A</A>\n</DL><p>\n"
                            + "<DT><A HREF=\"https://b.example/\">B</A>\n</DL><p>\n"));
            Taps.waitForText("Trips", true);
            assertEquals("2 bookmarks imported", ShadowToast.getTextOfLatestToast());
            assertNull(find("Nothing here"));
            tap(mark.viaa.gp.R.string.more);
            tap("Import bookmarks");
            // A list with no links gives the "No bookmarks found in the file" toast instead of a
            // count.
            SettingsHubTest.pickFile(shell, Intent.ACTION_OPEN_DOCUMENT, file("none.html", "<DL><p>\n</DL><p>\n"));
            ShellTest.waitFor(() -> "No bookmarks found in the file".equals(ShadowToast.getTextOfLatestToast()));

            // The imported ADD_DATE, in seconds, is kept as the created time 1700000000.
            assertTrue(AppAccessors.getRepositoryAccess().searchRecords("a.example", null, 10).stream().anyMatch(item -> item.getCreatedAt() == 1700000000L));
            // C is added without a date of its own; the export must give it a creation time close
            // to now.
            AppAccessors.getRepositoryAccess().insertBookmark(HistoryItem.create("https://c.example/", "C", ""));
            tap(mark.viaa.gp.R.string.more);
            tap("Export bookmarks");
            File exported = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exported.html");
            SettingsHubTest.pickFile(shell, Intent.ACTION_CREATE_DOCUMENT, exported);
            ShellTest.waitFor(() -> "Bookmarks exported".equals(ShadowToast.getTextOfLatestToast()));
            String html = Files.readString(exported.toPath());
            assertTrue(html.contains("<H3>Trips</H3>") && html.contains("HREF=\"https://a.example/\" ADD_DATE=\"1700000000\""));
            java.util.regex.Matcher made = java.util.regex.Pattern.compile("c.example/\" ADD_DATE=\"(\\d+)\"").matcher(html);
            // The current time in milliseconds divided by 1000 gives seconds. C's exported date
            // must lie within 600 seconds of it.
            assertTrue(made.find() && Math.abs(Long.parseLong(made.group(1)) - System.currentTimeMillis() / 1000) < 600);

            // A bookmark's "Open in new tab" closes the library with its tab in front.
            Taps.longPress("B");
            tap("Open in new tab");
            ShellTest.waitFor(() -> "https://b.example/".equals(ShellTest.loadedUrl(shell)));
            // The new tab joins the launch tab, so there are two.
            assertEquals(2, shell.tabManager.getTabCount());
            // Trips no longer shows, so the library has closed.
            Taps.waitForText("Trips", false);
        }
    }

    @Test
    @Config(shadows = ArchivingWebView.class)
    public void aSavedPageIsListedOpenedFoundAndDeleted() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://news.example/story")) {
            Shell shell = controller.get();
            tap("More");
            tap("Tools");
            // The shadow's saveWebArchive writes the file that the Offline pages list then shows.
            tap("Save page");
            tap("More");
            tap("Tools");
            tap("Offline pages");
            Taps.waitForText("Saved Article", true);
            tap("Saved Article");
            // The title gives the file name "Saved Article.mht"; in the loaded URL its space is
            // encoded as %20.
            assertTrue(ShellTest.loadedUrl(shell).endsWith("/Saved%20Article.mht"));

            tap("More");
            tap("Tools");
            tap("Offline pages");
            type("Search", "Saved");
            Taps.waitForText("Saved Article", true);
            tap("Edit");
            tap("Saved Article");
            // With one entry selected, the label reads "Delete (1)"; after OK the list falls back
            // to its empty text.
            tap("Delete (1)");
            tap("OK");
            Taps.waitForText("Saved Article", false);
            Taps.waitForText("Nothing here", true);
        }
    }
}
