/*
 * Run by hand, it starts Shell under Robolectric with native graphics, so the window can be drawn
 * into a real bitmap. The same crash-loop removal and WebView registration as ShellTest's setup
 * come first; then system properties choose the intent's URL and whether the terms are accepted.
 * The window's visible texts and, when a tab exists, its loaded URL are printed before the PNG is
 * written. skipCrashRecoveryLoop and printTexts are public so that other tests reuse them.
 */
package mark.via;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tabs2.Tab;

import d.h.g.crash.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The README's start: launches Shell as a device would (with a WebView installed), optionally for
 * the URL in -Durl, and with -Daccept=true taps "accept" on the terms; prints the window's texts
 * and writes it to target/shell.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        skipCrashRecoveryLoop();
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Shell.class);
        // An empty or missing -Durl leaves a plain launch intent with no action or data.
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        try (ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class, intent).setup()) {
            Shell shell = controller.get();
            // Idling first lets posted start-up work settle before the optional accept click.
            shadowOf(Looper.getMainLooper()).idle();
            if ("true".equals(System.getProperty("accept"))) {
                shell.findViewById(mark.viaa.gp.R.id.ed).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = shell.getWindow().getDecorView();
            printTexts(root);
            // tabManager stays null until the terms are accepted, so without -Daccept=true no tab
            // line is printed.
            Tab tab = shell.tabManager == null ? null : shell.tabManager.getCurrentTab();
            if (tab != null && tab.getCurrentView() != null) {
                System.out.println("tab WebView loaded: " + shadowOf(tab.getCurrentView()).getLastLoadedUrl());
            }
            // Measuring with EXACTLY specs and laying out at 1080 by 1920 pixels gives every view
            // a size before draw; the bitmap matches those bounds.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // FileOutputStream throws FileNotFoundException when the target directory does not
            // exist.
            try (FileOutputStream out = new FileOutputStream("target/shell.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window written to target/shell.png");
        }
    }

    /**
     * The crash handler's main-thread recovery loop (a nested Looper.loop) cannot run under
     * Robolectric, which drives the main looper itself; its pending start is taken off the queue.
     */
    public static void skipCrashRecoveryLoop() throws ReflectiveOperationException {
        // Reads the private head of the main queue by reflection; only that first message is
        // checked, so a crash-handler message further back stays queued.
        Field messages = MessageQueue.class.getDeclaredField("mMessages");
        messages.setAccessible(true);
        Message head = (Message) messages.get(Looper.getMainLooper().getQueue());
        // A name-prefix match also catches CrashHandler's nested and anonymous classes, whose
        // names start with its own followed by $.
        if (head != null && head.getCallback() != null
                && head.getCallback().getClass().getName().startsWith(CrashHandler.class.getName())) {
            // removeCallbacks drops every pending post of that runnable on its handler, not only
            // the head message.
            head.getTarget().removeCallbacks(head.getCallback());
        }
    }

    public static void printTexts(View view) {
        // Invisible and gone views are skipped together with all their children; the rest is
        // walked depth first, printing non-empty TextView texts in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
