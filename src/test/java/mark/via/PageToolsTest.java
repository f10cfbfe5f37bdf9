/*
 * Drives the browser shell under Robolectric through its page tools: the code scanner, the link
 * and page long-press sheets, and the translate page. The scanner is fed two ways. One is a
 * gallery pick, answered with a PNG file written from a generated QR bitmap. The other is a shadow
 * camera whose preview frame is hand-built NV21 data. The static helpers are public so other tests
 * can reuse them. Each test launches a fresh `Shell` on a start page, works through visible texts
 * with `Taps`, and checks the loaded URL, tab count, clipboard, intents or settings that result.
 */
package mark.via;

import static mark.via.Taps.idle;
import static mark.via.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.webkit.WebView;
import android.widget.EditText;

import app.barcode.BarcodeEncoder;
import app.device.settings.DomainSettingsFragment;
import app.scanner.ScannerFragment;
import app.tab.TabWebView;

import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageToolsTest {
    @Before
    public void setUp() throws Exception {
        // Runs the settings-hub setup first, which runs the shell setup in turn, so the app state
        // and consent are in place before the camera permission and toolbar action are set.
        new SettingsHubTest().setUp();
        // Granting the camera permission up front lets the scanner open the camera without
        // stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The last toolbar button scans codes.
        app.di.AppAccessors.getAppSettingsAccess().setFifthButtonAction(10);
    }

    /**
     * Encodes the text as a 300x300 QR matrix and renders it to a bitmap; a fresh encoder is used
     * for each step.
     */
    public static Bitmap code(String text) throws Exception {
        return new BarcodeEncoder().toBitmap(new BarcodeEncoder().encode(text, BarcodeFormat.QR_CODE, 300, 300, null));
    }

    /** A picture file, as the gallery would hand it over. */
    public static File picture(Bitmap bitmap) throws Exception {
        // A temp file gets a unique name, so repeated calls in one test never overwrite a picture
        // that is still to be picked.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the code's modules keep
            // their exact black and white pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static ScannerFragment openScanner(Shell shell) {
        // The fifth toolbar child is the button whose action `setUp` made the scanner; clicking it
        // pushes the scanner fragment.
        shell.toolbar.getChildAt(4).performClick();
        idle();
        // The scanner is expected to be the top fragment once the click has been idled through.
        return (ScannerFragment) SettingsHubTest.top(shell);
    }

    /**
     * Clicks the scanner's gallery button, checks that it asked for `ACTION_PICK`, and answers
     * with the file as an OK result, the way the gallery would return a choice.
     */
    public static void pickFromGallery(Shell shell, ScannerFragment scanner, File picture) throws Exception {
        scanner.galleryButton.performClick();
        Intent request = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(shell).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aScannedCodeOpensItsUrlOrSearchesItsWordsAndAPictureWithoutOneSaysSo() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://start.example/")) {
            Shell shell = controller.get();
            ScannerFragment scanner = openScanner(shell);
            // A blank 300x300 bitmap holds no code, so the scanner reports a toast instead of
            // loading anything.
            pickFromGallery(shell, scanner, picture(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
            ShellTest.waitFor(() -> "No code found".equals(ShadowToast.getTextOfLatestToast()));

            pickFromGallery(shell, scanner, picture(code("https://scanned.example/page")));
            // A code that holds a URL is loaded as that URL as it stands.
            ShellTest.waitFor(() -> "https://scanned.example/page".equals(ShellTest.loadedUrl(shell)));
            // Once a code is handled, the scanner closes itself and no fragment is left on top.
            assertTrue(SettingsHubTest.top(shell) == null);

            // The camera, played by the shadow camera: its preview frame shows a code of two words.
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Registering a back-facing camera under id 0 gives the scanner a camera to open;
            // without it, the second scanner would have none.
            ShadowCamera.addCameraInfo(0, back);
            ScannerFragment camera = openScanner(shell);
            // The barcode view's surface never appears on its own under Robolectric. Every
            // registered callback is told the fake surface was created, which starts the camera.
            SurfaceHolder holder = shadowOf(camera.barcodeView.getBarcodeView()).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : shadowOf(camera.barcodeView.getBarcodeView()).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            // Waits until the camera is open and previewing, since a preview callback before then
            // would reach nothing.
            ShellTest.waitFor(() -> camera.barcodeView.getBarcodeView().camera != null
                    && shadowOf(camera.barcodeView.getBarcodeView().camera).isPreviewing());
            Camera.Size size = camera.barcodeView.getBarcodeView().camera.getParameters().getPreviewSize();
            // The code is scaled to the exact preview size without filtering, so module edges stay
            // hard and each pixel maps to one luma byte.
            Bitmap frame = Bitmap.createScaledBitmap(code("two words"), size.width, size.height, false);
            // NV21 holds width*height luma bytes followed by half as many interleaved chroma
            // bytes. A 640x480 preview, for example, needs 307200 + 153600 = 460800 bytes.
            byte[] nv21 = new byte[size.width * size.height * 3 / 2];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // For a black-and-white code the red, green and blue channels are equal, so
                    // the low byte (blue) serves as the gray level of the luma plane.
                    nv21[y * size.width + x] = (byte) (frame.getPixel(x, y) & 0xff);
                }
            }
            // Every chroma byte is set to 128, the neutral value, so the frame reads as gray-only.
            java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
            shadowOf(camera.barcodeView.getBarcodeView().camera).invokePreviewCallback(nv21);
            // Text that is not a URL is searched. The space in "two words" is percent-encoded as
            // %20 in the query.
            ShellTest.waitFor(() -> "https://www.google.com/search?q=two%20words".equals(ShellTest.loadedUrl(shell)));
        }
    }

    /** The device's WebView hands a long press to the view's listener. */
    public static void longPress(WebView view) {
        // Calls the long-click listener that the shadow recorded, then idles so the sheet it opens
        // is shown before the next tap.
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        idle();
    }

    @Test
    public void linkAndPageSheetsOpenCopyShareAndSetTheSitesOwnUserAgent() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://start.example/")) {
            Shell shell = controller.get();
            TabWebView view = shell.tabManager.getCurrentTab().getCurrentView();
            // A hit-test result of the anchor type with this URL makes the next long press show
            // the link sheet for that link.
            shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                    "https://linked.example/a"));
            longPress(view);
            tap("Copy link");
            ClipboardManager clipboard = (ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("https://linked.example/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            longPress(view);
            tap("Open");
            // "Open" opens the link in a new tab, so the count goes from one to two and the new
            // tab loads the link.
            assertEquals(2, shell.tabManager.getTabCount());
            assertEquals("https://linked.example/a", ShellTest.loadedUrl(shell));

            // The page's own sheet, from a long press on the address bar, shares it and opens its site settings.
            shell.addressBar.performLongClick();
            idle();
            tap("Share");
            // Sharing starts a chooser. The actual send intent, holding the page URL as text, is
            // wrapped in the chooser's `EXTRA_INTENT`.
            Intent chooser = shadowOf(shell).getNextStartedActivity();
            assertEquals("https://linked.example/a",
                    ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
            shell.addressBar.performLongClick();
            idle();
            tap("Site settings");
            assertTrue(SettingsHubTest.top(shell) instanceof DomainSettingsFragment);
            // The user agent chosen here is saved for the current page's site only.
            tap("User agent");
            tap("iPhone");
            SettingsHubTest.back(shell);
            ShellTest.pressEnter(ShellTest.typeInAddressBar(shell, "https://linked.example/b"));
            // A second page on the same site picks up the site's iPhone user agent when it loads.
            assertTrue(shell.tabManager.getCurrentTab().getCurrentView().getSettings().getUserAgentString().contains("iPhone"));
            ShellTest.pressEnter(ShellTest.typeInAddressBar(shell, "https://other.example/"));
            // A page on another site keeps the default agent, which shows the choice is scoped to
            // one site.
            assertTrue(!shell.tabManager.getCurrentTab().getCurrentView().getSettings().getUserAgentString().contains("iPhone"));
        }
    }

    @Test
    public void theTranslateItemTranslatesTextAndSwitchesLanguages() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://start.example/")) {
            Shell shell = controller.get();
            tap("More");
            tap("Tools");
            // Opens the translate page, which becomes the top fragment.
            tap("Translate");
            app.translate.page.TranslatePage page = (app.translate.page.TranslatePage) SettingsHubTest.top(shell);
            page.inputText.setText("Good morning");
            // `speakButton` starts the translation. The result is expected to carry the target
            // language code in brackets before the text, English by default.
            page.speakButton.performClick();
            ShellTest.waitFor(() -> "[en] Good morning".equals(page.resultText.getText().toString()));
            // Tapping the target language opens a list of languages; choosing German changes the
            // bracketed code of the next result.
            page.targetLangText.performClick();
            idle();
            tap("German");
            page.speakButton.performClick();
            ShellTest.waitFor(() -> "[de] Good morning".equals(page.resultText.getText().toString()));
        }
    }
}
