/*
 * Bridges the platform WebChromeClient to the app's own ChromeClientBase by forwarding each
 * callback it overrides to one delegate fixed at construction. Callbacks that carry a WebView cast
 * it to TabWebView before forwarding. Those whose platform signature is void drop the boolean the
 * delegate returns. None of the overrides calls super, so the results come straight from the
 * delegate.
 */
package app.chrome;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.tab.TabWebView;

public class ChromeClientAdapter extends WebChromeClient {
    /**
     * Receives every forwarded callback. It is final and set only in the constructor, so changing
     * behaviour means building the adapter with a different delegate, such as a ChromeClientChain
     * that fans calls out to many handlers.
     */
    public final ChromeClientBase delegate;


    public ChromeClientAdapter(ChromeClientBase chromeClientBase) {
        this.delegate = chromeClientBase;
    }


    @Override
    public View getVideoLoadingProgressView() {
        return delegate.getVideoLoadingProgressView();
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // The platform overload returns void, so whether the delegate handled the message is
        // discarded here.
        delegate.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return delegate.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The cast throws ClassCastException if this client is attached to a WebView that is not a
        // TabWebView, and the same holds for every other cast in this class.
        return delegate.onCreateWindow((TabWebView) view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        delegate.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Nothing here invokes the callback, so answering the prompt is left to the delegate; the
        // delegate's boolean result is dropped because this callback returns nothing.
        delegate.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        delegate.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return delegate.onJsAlert((TabWebView) view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return delegate.onJsBeforeUnload((TabWebView) view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return delegate.onJsConfirm((TabWebView) view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return delegate.onJsPrompt((TabWebView) view, url, message, defaultValue, result);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        delegate.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        delegate.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        delegate.onProgressChanged((TabWebView) view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        delegate.onReceivedIcon((TabWebView) view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        delegate.onReceivedTitle((TabWebView) view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        delegate.onReceivedTouchIconUrl((TabWebView) view, url, precomposed);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // requestedOrientation is not passed on, so both onShowCustomView overloads reach the same
        // two-argument delegate method and a delegate cannot tell them apart.
        delegate.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        delegate.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return delegate.onShowFileChooser((TabWebView) webView, filePathCallback, fileChooserParams);
    }


    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.openFileChooser(uploadMsg, null, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.openFileChooser(uploadMsg, acceptType, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        delegate.openFileChooser(uploadMsg, acceptType, capture);
    }
}
