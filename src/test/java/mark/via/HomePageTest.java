/*
 * Robolectric tests that drive the Shell activity by taps and check the home page it generates.
 * Favorites added from the menu appear as links in the page file. The grid opened by a long press
 * deletes, restores and renames them. The designer's background colour, width and logo reach its
 * preview and the next home page. An imported zip of icons changes a menu item's icon. The shared
 * helpers are used in a fixed order: launch through SettingsHubTest, tap, then read shownPage.
 * shownPage reads the file the tab loaded, and favoritesGrid and profileEditor search the child
 * fragments of the hub's top fragment.
 */
package mark.via;

import static mark.via.Taps.idle;
import static mark.via.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import app.di.AppAccessors;
import app.favorite.ResultsFragment;
import app.icons.ZipImportFragment;
import app.tab.TabWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {
    @Before
    public void setUp() throws Exception {
        // Runs SettingsHubTest's preparation on a throwaway instance, so every test here starts
        // from the same state as the hub tests.
        new SettingsHubTest().setUp();
    }

    /** The page the tab's WebView was given to show, as the device would read it. */
    public static String shownPage(Shell shell) throws Exception {
        // Only a file: URL passes; any other URL fails the assertion, with the URL as its message,
        // instead of being fetched.
        String url = ShellTest.loadedUrl(shell);
        assertTrue(url, url.startsWith("file:"));
        // Reads the file at the URI's path and decodes it as UTF-8, so the result is the generated
        // markup the WebView was given.
        return new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
    }

    public static ResultsFragment favoritesGrid(Shell shell) {
        // Scans the top hub fragment's children and returns the first ResultsFragment. It throws
        // instead of returning null, so a missing grid fails right at the lookup.
        for (androidx.fragment.app.Fragment page : SettingsHubTest.top(shell).getChildFragmentManager().getFragments()) {
            if (page instanceof ResultsFragment) {
                return (ResultsFragment) page;
            }
        }
        throw new AssertionError("no favorites grid");
    }

    /** The favorites' editor page, once the pager has made it. */
    public static app.favorite.ProfileEditFragment profileEditor(Shell shell) throws InterruptedException {
        // A one-slot array lets the lambda hand its find back out. A page only counts once its
        // view exists, because callers use nameInput at once.
        app.favorite.ProfileEditFragment[] editor = {null};
        ShellTest.waitFor(() -> {
            for (androidx.fragment.app.Fragment page : SettingsHubTest.top(shell).getChildFragmentManager().getFragments()) {
                if (page instanceof app.favorite.ProfileEditFragment && page.getView() != null) {
                    editor[0] = (app.favorite.ProfileEditFragment) page;
                }
            }
            // waitFor repeats this scan until it is true. If more than one editor has a view, the
            // last one scanned is kept.
            return editor[0] != null;
        });
        return editor[0];
    }

    @Test
    public void theHomePageShowsTheFavoritesWhichTheGridEditsDeletesAndRestores() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
            Shell shell = controller.get();
            tap("More");
            tap("Tools");
            tap("Add to home page");
            ((EditText) Taps.shown("Title")).setText("Site");
            tap("Save");
            // Saving runs asynchronously, so the test waits until the repository holds exactly the
            // one new entry.
            ShellTest.waitFor(() -> AppAccessors.getRepositoryAccess().listAll().size() == 1);

            tap("Home");
            // The link's href is the launched address, which shows the saved favorite went onto
            // the page.
            assertTrue(shownPage(shell).contains("<a class=\"fav\" href=\"https://site.example/\">"));
            TabWebView view = shell.tabManager.getCurrentTab().getCurrentView();
            // Fires the page-start callback by hand with the home page's file URL, as a real load
            // would; for that page the address bar is expected to stay empty.
            shadowOf(view).getWebViewClient().onPageStarted(view, ShellTest.loadedUrl(shell), null);
            assertEquals("", shell.addressBar.getText().toString());

            // A long press on the home page, away from its links, opens the favorites grid.
            shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
            // The hit test result set just above has UNKNOWN_TYPE and no extra, so the long press
            // is not on a link.
            PageToolsTest.longPress(view);
            ResultsFragment grid = favoritesGrid(shell);
            ShellTest.waitFor(() -> grid.results.size() == 1);
            // RecyclerView makes no view holders until it is measured and laid out; without this,
            // findViewHolderForAdapterPosition would return null.
            grid.recyclerView.measure(0, 0);
            grid.recyclerView.layout(0, 0, 1080, 1000);
            // Clicks the view with id bz inside the first row; the assertion after idle expects
            // the repository to be empty.
            grid.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(mark.viaa.gp.R.id.bz).performClick();
            idle();
            assertTrue(AppAccessors.getRepositoryAccess().listAll().isEmpty());
            tap("Undo");
            // Undo brings the entry back asynchronously, so the test waits for the count to return
            // to 1.
            ShellTest.waitFor(() -> AppAccessors.getRepositoryAccess().listAll().size() == 1);

            // The rows are rebound after the restore, so the list is laid out again before row 0
            // is read.
            grid.recyclerView.layout(0, 0, 1080, 1000);
            grid.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
            app.favorite.ProfileEditFragment editor = profileEditor(shell);
            // The editor fills its field asynchronously; the name is changed only after the stored
            // title "Site" has appeared.
            ShellTest.waitFor(() -> "Site".equals(editor.nameInput.getText().toString()));
            editor.nameInput.setText("Renamed site");
            tap("Save");
            // The rename must reach storage: the single entry's title becomes "Renamed site".
            ShellTest.waitFor(() -> "Renamed site".equals(AppAccessors.getRepositoryAccess().listAll().get(0).getTitle()));
            // The grid's own back button (the editor page and the toolbar have one too).
            grid.requireView().findViewById(mark.viaa.gp.R.id.ep).performClick();
            idle();
            // The home page is rebuilt after leaving the grid. shownPage throws checked
            // exceptions, which the waitFor lambda cannot throw, so they are wrapped in
            // AssertionError.
            ShellTest.waitFor(() -> {
                try {
                    return shownPage(shell).contains("Renamed site");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
    }

    @Test
    public void theDesignersColourAndSizeShowInItsPreviewAndOnTheNextHomePage() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
            Shell shell = controller.get();
            SettingsHubTest.openHub();
            tap("Home page");
            app.design.HomeFragment designer = (app.design.HomeFragment) SettingsHubTest.top(shell);
            // The preview's URL is kept once it loads, so the preview file can be read directly
            // after the later changes.
            ShellTest.waitFor(() -> shadowOf(designer.webView).getLastLoadedUrl() != null);
            String preview = shadowOf(designer.webView).getLastLoadedUrl();

            tap("Background");
            // The same container id is looked up after each tab. The casts show it then holds the
            // fragment of the tab tapped last.
            app.design.ui.BackgroundFragment background = (app.design.ui.BackgroundFragment)
                    designer.getChildFragmentManager().findFragmentById(mark.viaa.gp.R.id.bg);
            tap("Type");
            background.recyclerView.measure(0, 0);
            background.recyclerView.layout(0, 0, 1080, 200);
            // Picks row 3 of the type list; the stored background colour must then be 0xFF37474F.
            background.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
            idle();
            // Worked example: 0xFF37474F splits into alpha FF, which becomes 1.00, and 0x37, 0x47,
            // 0x4F, which become 55, 71, 79. That gives the rgba(55,71,79,1.00) the preview is
            // checked for below.
            assertEquals(0xFF37474F, AppAccessors.getAppSettingsAccess().getBackgroundColor());

            tap("Size");
            app.design.ui.SizeDesignFragment size = (app.design.ui.SizeDesignFragment)
                    designer.getChildFragmentManager().findFragmentById(mark.viaa.gp.R.id.bg);
            tap("Width");
            size.seekBar.setProgress(40);
            // setProgress alone does not call onStopTrackingTouch, so the test calls it to send
            // the width change as a finished drag.
            shadowOf(size.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(size.seekBar);
            idle();
            ShellTest.waitFor(() -> {
                try {
                    String page = new String(Files.readAllBytes(new File(Uri.parse(preview).getPath()).toPath()), StandardCharsets.UTF_8);
                    // After progress 40 the preview must carry both the new colour and a .fav rule
                    // with a width of 64px.
                    return page.contains("rgba(55,71,79,1.00)") && page.contains(".fav{display:inline-block;margin:8px;width:64px");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });

            // The logo goes on the page as the designer stores it: text as markup, a picked image as that image.
            designer.getView().findViewById(mark.viaa.gp.R.id.cx).performClick();
            idle();
            app.design.ui.LogoDesignFragment logo = (app.design.ui.LogoDesignFragment)
                    designer.getChildFragmentManager().findFragmentById(mark.viaa.gp.R.id.bg);
            // Chooses the text kind of logo; the dialog opened next takes the text.
            logoOption(logo, "Text");
            ((EditText) Taps.shown("Logo text").getRootView().findViewById(0)).setText("Hi <b>there</b>");
            tap("OK");
            // Two backs leave the designer and then the hub, back to the browser.
            SettingsHubTest.back(shell);
            SettingsHubTest.back(shell);
            tap("Home");
            assertTrue(shownPage(shell).contains("rgba(55,71,79,1.00)"));
            // The tags appear unescaped, so the logo text goes onto the page as markup.
            assertTrue(shownPage(shell).contains("<div id=\"logo\">Hi <b>there</b></div>"));

            SettingsHubTest.openHub();
            tap("Home page");
            // Reopening creates a new designer fragment, so it is looked up again instead of
            // reusing designer.
            app.design.HomeFragment again = (app.design.HomeFragment) SettingsHubTest.top(shell);
            again.getView().findViewById(mark.viaa.gp.R.id.cx).performClick();
            idle();
            logoOption((app.design.ui.LogoDesignFragment) again.getChildFragmentManager().findFragmentById(mark.viaa.gp.R.id.bg), "Image");
            File picture = File.createTempFile("picture", ".png");
            // The file holds exactly four bytes; the file named in the page must have that length
            // at the end.
            Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            SettingsHubTest.pickFile(shell, Intent.ACTION_PICK, picture);
            // The test waits for the skin mode setting to read 1 after the pick, before leaving
            // the designer.
            ShellTest.waitFor(() -> AppAccessors.getAppSettingsAccess().getSkinMode() == 1);
            SettingsHubTest.back(shell);
            SettingsHubTest.back(shell);
            tap("Home");
            java.util.regex.Matcher image = java.util.regex.Pattern.compile("<div id=\"logo\"><img class=\"smaller\" src=\"file://([^\"]+)\" /></div>").matcher(shownPage(shell));
            assertTrue(image.find());
            assertEquals(4, new File(image.group(1)).length());
        }
    }

    /** Opens the logo's options from its first row and picks one. */
    private static void logoOption(app.design.ui.LogoDesignFragment logo, String option) throws Exception {
        logo.recyclerView.measure(0, 0);
        logo.recyclerView.layout(0, 0, 1080, 200);
        // Lays the list out at 1080×200 so row 0 has a holder. It clicks the row and idles so the
        // options are shown before the option is tapped.
        logo.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        tap(option);
    }

    public static File zip(String entry, byte[] content) throws Exception {
        File file = File.createTempFile("pack", ".zip");
        // Closing the stream writes the zip's central directory; the file is complete only after
        // this block ends. Each archive holds a single entry.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content);
            out.closeEntry();
        }
        return file;
    }

    public static void pickZip(Shell shell, File file) {
        // Takes the activity most recently started for a result, so a tap that opened the picker
        // must come first. The call also consumes it, so each import needs its own request.
        Intent request = shadowOf(shell).getNextStartedActivityForResult().intent;
        shadowOf(shell).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void anImportedIconPackChosenChangesTheMenusIconsAndAFileWithoutIconsIsRefused() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 96×96 ARGB bitmap, encoded as PNG at quality 100, supplies real image bytes for
        // the pack entry.
        Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
            Shell shell = controller.get();
            SettingsHubTest.openHub();
            tap("Icon packs");
            ZipImportFragment packs = (ZipImportFragment) SettingsHubTest.top(shell);
            tap("Import");
            File notAZip = File.createTempFile("notes", ".zip");
            // Plain text under a .zip name; the import must refuse it with the "Not an icon pack"
            // toast.
            Files.write(notAZip.toPath(), "no icons here".getBytes(StandardCharsets.UTF_8));
            pickZip(shell, notAZip);
            ShellTest.waitFor(() -> "Not an icon pack".equals(ShadowToast.getTextOfLatestToast()));

            tap("Import");
            File pack = zip("ic_downloads.png", png.toByteArray());
            pickZip(shell, pack);
            // The list must grow to two items, and the imported pack is read at index 1.
            ShellTest.waitFor(() -> packs.listAdapter.getItemCount() == 2);
            tap(packs.listAdapter.getItem(1).getLabel());
            tap("Cancel");
            SettingsHubTest.back(shell);
            SettingsHubTest.back(shell);
            tap("More");
            // The bottom menu is found by its "menu" tag in the activity's own fragment manager.
            app.menu.sheet.MenuDialog menu = (app.menu.sheet.MenuDialog) shell.getSupportFragmentManager().findFragmentByTag("menu");
            // The Downloads item (its icon named ic_downloads) takes the pack's picture.
            assertSame(app.icons.IconCache.getInstance().loadDrawable("ic_downloads"), menu.items.get(3).getIcon());
            // assertSame would also pass if both sides were null; this rules that out.
            assertNotNull(menu.items.get(3).getIcon());
        }
    }
}
