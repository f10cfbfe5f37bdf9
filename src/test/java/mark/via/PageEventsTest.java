/*
 * Robolectric tests that call the browser's WebViewClient and WebChromeClient directly, as the
 * device's WebView would, and check how Shell reacts. They cover page progress and pausing, and
 * tabs restored after a restart. They also cover file choosing, fullscreen video, window.open, the
 * sampled theme colour, leave and sign-in dialogs, camera permission, media found in requests and
 * requests sent to a local HttpServer. page and chrome fetch the current tab's view and its
 * registered chrome client, and request builds the request objects handed in. Shadow classes,
 * chosen per test with @Config, take the WebView's place to record lifecycle calls or paint a
 * known colour.
 */
package mark.via;

import static mark.via.Taps.idle;
import static mark.via.Taps.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.di.AppAccessors;
import app.settings2.WebSettingsFlags;
import app.tab.TabWebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PageEventsTest {
    @Before
    public void setUp() throws Exception {
        new SettingsHubTest().setUp();
    }

    public static TabWebView page(Shell shell) {
        // The current tab's view; after window.open or "Open in new tab" this is the new tab's
        // view.
        return shell.tabManager.getCurrentTab().getCurrentView();
    }

    public static WebChromeClient chrome(Shell shell) {
        // The client the browser registered on that view, read from its shadow, so its callbacks
        // can be called by hand.
        return shadowOf(page(shell)).getWebChromeClient();
    }

    /** A request the page makes, as the WebView hands it over. */
    public static WebResourceRequest request(String url) {
        // Every request is a GET from a subframe, with no gesture and no headers; only the URL
        // varies.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** A site's camera request; what the browser answers is kept. */
    public static class CameraRequest extends PermissionRequest {
        public final List<String> answers = new ArrayList<>();

        public Uri getOrigin() { return Uri.parse("https://meet.example/"); }
        public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
        /**
         * grant records the first resource and deny records "denied", so one list shows both the
         * order and the kind of each answer.
         */
        public void grant(String[] resources) { answers.add(resources[0]); }
        public void deny() { answers.add("denied"); }
    }

    /** The device's WebView part: what the browser asks of the page's life, in order. */
    @Implements(WebView.class)
    public static class LifecycleWebView extends ShadowWebView {
        /**
         * Static, so it outlives a single activity; the test clears it just before the calls it
         * checks.
         */
        public static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void onPause() { calls.add("pause"); }

        @Implementation
        protected void onResume() { calls.add("resume"); }

        @Implementation
        protected void pauseTimers() { calls.add("pauseTimers"); }

        @Implementation
        protected void resumeTimers() { calls.add("resumeTimers"); }
    }

    @Test
    @Config(shadows = LifecycleWebView.class)
    public void aPageShowsItsProgressPausesWhileTheAppIsLeftAndTheTabsComeBackAfterARestart() throws Exception {
        // The fifth button's action is set to 7, then toolbar child 4 (the fifth) is clicked; the
        // restart later finds two tabs.
        AppAccessors.getAppSettingsAccess().setFifthButtonAction(7);
        ActivityController<Shell> first = SettingsHubTest.launch("https://one.example/");
        first.get().toolbar.getChildAt(4).performClick();
        ShellTest.pressEnter(ShellTest.typeInAddressBar(first.get(), "https://two.example/"));
        // onPageStarted is called by hand so the progress callbacks below apply to a started page.
        shadowOf(page(first.get())).getWebViewClient().onPageStarted(page(first.get()), "https://two.example/", null);
        chrome(first.get()).onProgressChanged(page(first.get()), 40);
        assertEquals(View.VISIBLE, first.get().progressBar.getVisibility());
        assertEquals(40, first.get().progressBar.getProgress());
        chrome(first.get()).onProgressChanged(page(first.get()), 100);
        // At 100 the bar is hidden (GONE), while at 40 it showed that value.
        assertEquals(View.GONE, first.get().progressBar.getVisibility());

        LifecycleWebView.calls.clear();
        first.pause();
        // Leaving the app pauses the page, then its timers; resume runs in the same order.
        assertEquals(List.of("pause", "pauseTimers"), LifecycleWebView.calls);
        first.resume();
        assertEquals(List.of("pause", "pauseTimers", "resume", "resumeTimers"), LifecycleWebView.calls);
        first.pause().stop().destroy();

        // Built directly, with no start address, so the two tabs and the selected index 1 can only
        // come from the state the destroyed activity left.
        try (ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class).setup()) {
            Shell shell = controller.get();
            assertEquals(2, shell.tabManager.getTabCount());
            assertEquals(1, shell.tabManager.getSelectedIndex());
            assertEquals("https://two.example/", shell.tabManager.getCurrentTab().getUrl());
            assertEquals("https://one.example/", shell.tabManager.getTab(0).getUrl());
        }
    }

    /** The device's WebView part: it paints the page, whose top is one colour. */
    @Implements(WebView.class)
    public static class PaintedWebView extends ShadowWebView {
        public static final int PAGE_TOP = 0xff336699;

        @Implementation
        protected void onDraw(Canvas canvas) {
            // Fills the whole canvas, so any point sampled from the page has PAGE_TOP.
            canvas.drawColor(PAGE_TOP);
        }
    }

    @Test
    @Config(shadows = PaintedWebView.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileInputFullscreenNewWindowsThemeColourAndDialogsReachTheBrowser() throws Exception {
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://page.example/")) {
            Shell shell = controller.get();
            AtomicReference<Uri[]> picked = new AtomicReference<>();
            chrome(shell).onShowFileChooser(page(shell), picked::set, new WebChromeClient.FileChooserParams() {
                public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
                public int getMode() { return MODE_OPEN; }
                public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                public boolean isCaptureEnabled() { return false; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
            });
            Intent chooser = shadowOf(shell).getNextStartedActivityForResult().intent;
            assertEquals("image/*", chooser.getType());
            // The chosen content URI must come back as a one-element array.
            shadowOf(shell).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/photo.png")));
            assertArrayEquals(new Uri[]{Uri.parse("content://files/photo.png")}, picked.get());

            // A video goes fullscreen; back leaves it and the page hears so.
            View video = new View(shell);
            boolean[] hidden = {false};
            chrome(shell).onShowCustomView(video, () -> hidden[0] = true);
            // The video view is put into the overlay container found by Shell.OVERLAY_ID.
            assertSame(shell.findViewById(Shell.OVERLAY_ID), video.getParent());
            shell.getOnBackPressedDispatcher().onBackPressed();
            assertNull(video.getParent());
            assertTrue(hidden[0]);
            // Back only left fullscreen; no tab was closed.
            assertEquals(1, shell.tabManager.getTabCount());

            // window.open: the WebView loads the new page into the view the browser hands back.
            Message open = new Handler(Looper.getMainLooper(), message -> {
                ((WebView.WebViewTransport) message.obj).getWebView().loadUrl("https://popup.example/");
                return true;
            }).obtainMessage();
            // The browser must set the transport's view before sending this message, or getWebView
            // in the handler has nothing to load into.
            open.obj = page(shell).new WebViewTransport();
            chrome(shell).onCreateWindow(page(shell), false, true, open);
            // The message is sent to the main looper; idle runs it, so the popup has loaded before
            // the checks.
            idle();
            assertEquals(2, shell.tabManager.getTabCount());
            assertEquals("https://popup.example/", ShellTest.loadedUrl(shell));

            // The colour at the page's top, sampled once it has nearly loaded, tints the address bar's row.
            chrome(shell).onProgressChanged(page(shell), 80);
            // Moves the main looper's clock 300 ms ahead, so any sampling posted with a delay
            // after the 80% progress runs.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            assertEquals(PaintedWebView.PAGE_TOP, ((ColorDrawable) shell.bar.getBackground()).getColor());

            // Leaving a page that asks: "Leave" leaves, "Stay" stays.
            List<Boolean> left = new ArrayList<>();
            chrome(shell).onJsBeforeUnload(page(shell), "https://popup.example/", "Unsaved", new JsResult(r -> left.add(r.getResult())));
            tap("Leave");
            JsResult stay = new JsResult(r -> left.add(r.getResult()));
            chrome(shell).onJsBeforeUnload(page(shell), "https://popup.example/", "Unsaved", stay);
            tap("Stay");
            // Only Leave's true reaches the list; Stay is seen instead through the shadow's
            // wasCancelled.
            assertEquals(List.of(true), left);
            assertTrue(shadowOf(stay).wasCancelled());

            // A sign-in sent with blank fields is cancelled, not answered.
            List<String> signIn = new ArrayList<>();
            shadowOf(page(shell)).getWebViewClient().onReceivedHttpAuthRequest(page(shell), new HttpAuthHandler() {
                public void proceed(String user, String password) { signIn.add(user + ":" + password); }
                public void cancel() { signIn.add("cancelled"); }
            }, "popup.example", "Members");
            // OK is tapped with both fields left blank, so the handler records a cancel instead of
            // user:password.
            tap("OK");
            assertEquals(List.of("cancelled"), signIn);
        }
    }

    @Test
    public void aCameraRequestIsAskedOnceWhenRememberedAndRefusedWhileTheSettingIsOff() throws Exception {
        // The app holds the camera permission, so only the browser's setting can refuse the first
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://meet.example/")) {
            Shell shell = controller.get();
            CameraRequest refused = new CameraRequest();
            chrome(shell).onPermissionRequest(refused);
            assertEquals(List.of("denied"), refused.answers);

            WebSettingsFlags flags = AppAccessors.getAppSettingsAccess().getWebSettingsFlags();
            // The flags object is changed, then written back with setWebSettingsFlags so the
            // setting takes effect.
            flags.setFeature(true);
            AppAccessors.getAppSettingsAccess().setWebSettingsFlags(flags);
            CameraRequest asked = new CameraRequest();
            chrome(shell).onPermissionRequest(asked);
            idle();
            // Ticking "remember" before Allow stores the choice for this site. The third request
            // is then granted without a dialog.
            tap("Remember my choice for this site");
            tap("Allow");
            assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE), asked.answers);

            CameraRequest remembered = new CameraRequest();
            chrome(shell).onPermissionRequest(remembered);
            idle();
            assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE), remembered.answers);
        }
    }

    @Test
    public void aPagesMediaAreListedAndOpenAndAnInterceptedHostIsFetchedFromThisMachine() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        suggest.online.OnlineSuggestionsTest.serve(server, "/element.js", "translated();");
        server.start();
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://page.example/")) {
            Shell shell = controller.get();
            TabWebView view = page(shell);
            shadowOf(view).getWebViewClient().onPageStarted(view, "https://page.example/", null);
            // When a page starts, the media button is hidden until a media request is seen.
            assertEquals(View.GONE, shell.mediaButton.getVisibility());
            // Intercepting a .mp4 request records it as media, and the button then lists it.
            shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("https://cdn.example/clip.mp4"));
            idle();
            shell.mediaButton.performClick();
            idle();
            tap("https://cdn.example/clip.mp4");
            tap("Open in new tab");
            assertEquals("https://cdn.example/clip.mp4", ShellTest.loadedUrl(shell));

            // Once the page has loaded far enough its requests are recorded, and those for the
            // overridden hosts go to the address the setting gives: this machine.
            chrome(shell).onProgressChanged(view, 50);
            WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view,
                    request("http://translate.googleapis.com:" + server.getAddress().getPort() + "/element.js"));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            response.getData().transferTo(body);
            assertEquals("translated();", body.toString("UTF-8"));
        } finally {
            // Stops the server even when an assertion fails, with no delay.
            server.stop(0);
        }
    }
}
