package app.chrome;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.tab.TabWebView;

/**
 * Callback set with no-op defaults: boolean handlers return false (not handled), lookups return
 * null, filterRequest returns 0, so subclasses override only what they need.
 */
public class ChromeClientBase {
    /**
     * Obtains the Video Loading Progress view (a movie-loading progress spinner) to be displayed while a video is being buffered
     * @see WebChromeClient#getVideoLoadingProgressView()
     */
    public View getVideoLoadingProgressView() {
        return null;
    }

    /**
     * Report a JavaScript console message to the ChromeClientBase.
     * @see WebChromeClient#onConsoleMessage(String, int, String)
     */
    public boolean onConsoleMessage(String message, int lineNumber, String sourceID) {
        return false;
    }

    /**
     * Report a JavaScript console message to the ChromeClientBase.
     * @see WebChromeClient#onConsoleMessage(ConsoleMessage)
     */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /**
     * Request the host application to create a new window.
     * @see WebChromeClient#onCreateWindow(WebView, boolean, boolean, Message)
     */
    public boolean onCreateWindow(TabWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    /**
     * Returning false means this handler did not take the resubmission decision.
     */
    public boolean onFormResubmission(TabWebView view, Message dontResend, Message resend) {
        return false;
    }

    /**
     * Notify the host application that a pending geolocation permissions prompt should be hidden.
     * @see WebChromeClient#onGeolocationPermissionsHidePrompt()
     */
    public boolean onGeolocationPermissionsHidePrompt() { return false; }

    /**
     * Ask the host application for geolocation permissions for the given origin.
     * @see WebChromeClient#onGeolocationPermissionsShowPrompt(String, android.webkit.GeolocationPermissions.Callback)
     */
    public boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) { return false; }

    /**
     * Notify the host application that the current page has exited full screen mode.
     * @see WebChromeClient#onHideCustomView()
     */
    public boolean onHideCustomView() { return false; }

    /**
     * Tell the ChromeClientBase to display an alert dialog to the user with the given url and message.
     * @see WebChromeClient#onJsAlert(WebView, String, String, JsResult)
     */
    public boolean onJsAlert(TabWebView view, String url, String message, JsResult result) { return false; }

    /**
     * Tell the ChromeClientBase to display a dialog asking the user whether to leave the current page.
     * @see WebChromeClient#onJsBeforeUnload(WebView, String, String, JsResult)
     */
    public boolean onJsBeforeUnload(TabWebView view, String url, String message, JsResult result) { return false; }

    /**
     * Tell the ChromeClientBase to display a confirm dialog to the user with the given url and message.
     * @see WebChromeClient#onJsConfirm(WebView, String, String, JsResult)
     */
    public boolean onJsConfirm(TabWebView view, String url, String message, JsResult result) { return false; }

    /**
     * Tell the ChromeClientBase to display a prompt dialog to the user with the given url and message.
     * @see WebChromeClient#onJsPrompt(WebView, String, String, String, JsPromptResult)
     */
    public boolean onJsPrompt(TabWebView view, String url, String message, String defaultValue, JsPromptResult result) { return false; }

    /**
     * Notify the host application that web content is requesting permission to access resources.
     * @see WebChromeClient#onPermissionRequest(PermissionRequest)
     */
    public boolean onPermissionRequest(PermissionRequest request) {
        return false;
    }

    /**
     * Notify the host application that the given permission request has been canceled. Any related UI should therefore be hidden.
     * @see WebChromeClient#onPermissionRequestCanceled(PermissionRequest)
     */
    public boolean onPermissionRequestCanceled(PermissionRequest request) { return false; }

    /**
     * Inform the host application of an update to the progress for the current page.
     * @see WebChromeClient#onProgressChanged(WebView, int)
     */
    public void onProgressChanged(TabWebView view, int newProgress) {}

    /**
     * Notify the host application to handle an authentication request.
     */
    public boolean onReceivedHttpAuthRequest(TabWebView view, HttpAuthHandler handler, String host, String realm) { return false; }

    /**
     * Notify the ChromeClientBase of a new favicon for the current page.
     * @see WebChromeClient#onReceivedIcon(WebView, Bitmap)
     */
    public void onReceivedIcon(TabWebView view, Bitmap icon) {}

    /**
     * Notify the host application that there have been an SSL error while loading a resource.
     */
    public boolean onReceivedSslError(TabWebView view, SslErrorHandler handler, SslError error) {
        return false;
    }

    /**
     * Notify the ChromeClientBase of a change in the document title.
     * @see WebChromeClient#onReceivedTitle(WebView, String)
     */
    public void onReceivedTitle(TabWebView view, String title) {}

    /**
     * Notify the host application of the url for an apple-touch-icon.
     * @see WebChromeClient#onReceivedTouchIconUrl(WebView, String, boolean)
     */
    public void onReceivedTouchIconUrl(TabWebView view, String url, boolean precomposed) {}

    /**
     * Callback to inform the host application that the current page has entered full-screen mode.
     */
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        return false;
    }

    /**
     * Invoke the file selector.
     * @see WebChromeClient#onShowFileChooser(WebView, ValueCallback, FileChooserParams)
     */
    public boolean onShowFileChooser(TabWebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * Invoke the file selector.
     */
    public boolean openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        return false;
    }

    /**
     * Void notifications default to doing nothing; ChromeClientChain relies on these empty bodies
     * when it calls super.
     */
    public void onPageCommitVisible(TabWebView view, String url) {}

    /**
     * Kept only so ChromeClientChain can forward it to delegates.
     */
    @Deprecated
    public void onLoadResource(TabWebView view, String url) {}

    public void close(TabWebView view) {}

    public void onPageFinished(TabWebView view, String url) {}

    /**
     * Notify the host application that a page will start loading.
     */
    public void onPageStarted(TabWebView view, String url, Bitmap favicon) {}

    /**
     * False means the URL is left to default handling.
     */
    public boolean shouldHandleUrl(String url) {
        return false;
    }

    public void onStateChanged(TabWebView view, int state) {}

    /**
     * Null means no replacement response, and ChromeClientChain treats null as "try the next
     * delegate".
     */
    public WebResourceResponse shouldInterceptRequest(TabWebView view, WebResourceRequest request, String mimeType, String encoding) {
        return null;
    }

    /**
     * False means the visit was not handled here.
     */
    @Deprecated
    public boolean doUpdateVisitedHistory(TabWebView view, String url, boolean isReload) {
        return false;
    }

    /**
     * 0 is the "no decision" value; ChromeClientChain keeps asking delegates until one returns
     * non-zero.
     */
    public int filterRequest(TabWebView view, WebResourceRequest request, String url) {
        return 0;
    }
}
