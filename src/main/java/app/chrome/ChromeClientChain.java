/*
 * Combines any number of ChromeClientBase handlers into one, dispatching each callback over the
 * delegates in the order they were added. Boolean callbacks stop at the first delegate that
 * returns true. Value callbacks stop at the first non-null view or response, or at the first
 * non-zero filter result, and void notifications go to every delegate. When no delegate is
 * registered, or none claims a call, the answer comes from ChromeClientBase, whose defaults are
 * false, null, 0 or an empty body.
 */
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

import java.util.ArrayList;
import java.util.List;

public class ChromeClientChain extends ChromeClientBase {
    /**
     * Order is priority: the earliest-added delegate is asked first and can shadow later ones for
     * first-wins callbacks. Null means nothing was added since construction or the last
     * clearDelegates; the field is public, so code outside this class can also replace it.
     */
    public List<ChromeClientBase> delegates = null;

    /**
     * Null is ignored, but the same delegate may be added more than once, and it then hears each
     * broadcast once per entry. Adding while a dispatch loop is iterating makes the ArrayList
     * iterator throw ConcurrentModificationException on its next step.
     */
    public void addDelegate(ChromeClientBase delegate) {
        if (delegate == null) return;
        if (delegates == null) delegates = new ArrayList<>();
        delegates.add(delegate);
    }

    /**
     * Treats a null list and an empty one alike; it is final, so subclasses cannot change what
     * counts as having no delegates.
     */
    public final boolean hasNoDelegates() {
        return delegates == null || delegates.isEmpty();
    }

    /**
     * Afterwards hasNoDelegates is true and the next addDelegate starts a fresh list; with no list
     * this is a no-op.
     */
    public void clearDelegates() {
        if (delegates == null) return;
        delegates.clear();
        delegates = null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // This guard is required, not just a shortcut: iterating a null list would throw
        // NullPointerException, and with an empty list the result equals the fallback below
        // anyway.
        if (hasNoDelegates()) return super.getVideoLoadingProgressView();
        for (ChromeClientBase delegate : delegates) {
            // First non-null wins: if delegate A returns null and B returns a view, B's view is
            // used and no later delegate is asked.
            View result = delegate.getVideoLoadingProgressView();
            if (result != null) return result;
        }
        return super.getVideoLoadingProgressView();
    }

    @Override
    public boolean onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (hasNoDelegates()) return super.onConsoleMessage(message, lineNumber, sourceID);
        for (ChromeClientBase delegate : delegates) {
            // A delegate returning true consumes the message, so delegates after it never see it.
            if (delegate.onConsoleMessage(message, lineNumber, sourceID)) return true;
        }
        return super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (hasNoDelegates()) return super.onConsoleMessage(consoleMessage);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onConsoleMessage(consoleMessage)) return true;
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(TabWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (hasNoDelegates()) return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);

        for (ChromeClientBase delegate : delegates) {
            // Only the first delegate to return true answers: with A false and B true, B claims
            // the window and C is never asked.
            if (delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg)) return true;
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onFormResubmission(TabWebView view, Message dontResend, Message resend) {
        if (hasNoDelegates()) return super.onFormResubmission(view, dontResend, resend);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onFormResubmission(view, dontResend, resend)) return true;
        }
        return super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public boolean onGeolocationPermissionsHidePrompt() {
        if (hasNoDelegates()) return super.onGeolocationPermissionsHidePrompt();
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onGeolocationPermissionsHidePrompt()) return true;
        }
        return super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (hasNoDelegates()) return super.onGeolocationPermissionsShowPrompt(origin, callback);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onGeolocationPermissionsShowPrompt(origin, callback)) return true;
        }
        return super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onHideCustomView() {
        if (hasNoDelegates()) return super.onHideCustomView();
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onHideCustomView()) return true;
        }
        return super.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(TabWebView view, String url, String message, JsResult result) {
        if (hasNoDelegates()) return super.onJsAlert(view, url, message, result);
        for (ChromeClientBase delegate : delegates) {
            // Returning true tells the WebView the dialog is being handled, so a claiming delegate
            // must eventually confirm or cancel result; if every delegate returns false, the chain
            // returns false too.
            if (delegate.onJsAlert(view, url, message, result)) return true;
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(TabWebView view, String url, String message, JsResult result) {
        if (hasNoDelegates()) return super.onJsBeforeUnload(view, url, message, result);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onJsBeforeUnload(view, url, message, result)) return true;
        }
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(TabWebView view, String url, String message, JsResult result) {
        if (hasNoDelegates()) return super.onJsConfirm(view, url, message, result);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onJsConfirm(view, url, message, result)) return true;
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(TabWebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (hasNoDelegates()) return super.onJsPrompt(view, url, message, defaultValue, result);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onJsPrompt(view, url, message, defaultValue, result)) return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onPermissionRequest(PermissionRequest request) {
        if (hasNoDelegates()) return super.onPermissionRequest(request);
        for (ChromeClientBase delegate : delegates) {
            // Delegates that only observe permission requests should return false so that later
            // delegates still get the request.
            if (delegate.onPermissionRequest(request)) return true;
        }
        return super.onPermissionRequest(request);
    }

    @Override
    public boolean onPermissionRequestCanceled(PermissionRequest request) {
        if (hasNoDelegates()) return super.onPermissionRequestCanceled(request);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onPermissionRequestCanceled(request)) return true;
        }
        return super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(TabWebView view, int newProgress) {
        // Void notifications are broadcast: super runs first, then every delegate in order, and no
        // delegate can stop the others.
        super.onProgressChanged(view, newProgress);
        if (hasNoDelegates()) return;
        for (ChromeClientBase delegate : delegates) {
            delegate.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onPageStarted(TabWebView view, String url, Bitmap favicon) {
        // Broadcast like onProgressChanged, so each delegate sees every page start.
        super.onPageStarted(view, url, favicon);
        if (hasNoDelegates()) return;
        for (ChromeClientBase delegate : delegates) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public boolean onReceivedHttpAuthRequest(TabWebView view, HttpAuthHandler handler, String host, String realm) {
        if (hasNoDelegates()) return super.onReceivedHttpAuthRequest(view, handler, host, realm);
        for (ChromeClientBase delegate : delegates) {
            // Same first-true rule as the dialog callbacks: the claiming delegate takes over the
            // handler, and later delegates are not consulted.
            if (delegate.onReceivedHttpAuthRequest(view, handler, host, realm)) return true;
        }
        return super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedIcon(TabWebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        if (hasNoDelegates()) return;
        for (ChromeClientBase delegate : delegates) {
            delegate.onReceivedIcon(view, icon);
        }
    }

    @Override
    public boolean onReceivedSslError(TabWebView view, SslErrorHandler handler, SslError error) {
        if (hasNoDelegates()) return super.onReceivedSslError(view, handler, error);
        for (ChromeClientBase delegate : delegates) {
            // With no claiming delegate the result is false, and this chain leaves the
            // SslErrorHandler untouched.
            if (delegate.onReceivedSslError(view, handler, error)) return true;
        }
        return super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedTitle(TabWebView view, String title) {
        super.onReceivedTitle(view, title);
        if (hasNoDelegates()) return;
        for (ChromeClientBase delegate : delegates) {
            delegate.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(TabWebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        if (hasNoDelegates()) return;
        for (ChromeClientBase delegate : delegates) {
            delegate.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (hasNoDelegates()) return super.onShowCustomView(view, callback);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onShowCustomView(view, callback)) return true;
        }
        return super.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(TabWebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // First true wins; the claiming delegate takes responsibility for calling filePathCallback
        // under WebChromeClient's contract, and later delegates never see the request.
        if (hasNoDelegates()) return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams)) return true;
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Same first-true order as onShowFileChooser; when reached through ChromeClientAdapter,
        // the boolean produced here is discarded.
        if (hasNoDelegates()) return super.openFileChooser(uploadMsg, acceptType, capture);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.openFileChooser(uploadMsg, acceptType, capture)) return true;
        }
        return super.openFileChooser(uploadMsg, acceptType, capture);
    }

    @Override
    public void onPageCommitVisible(TabWebView view, String url) {
        // Unlike onProgressChanged, super runs only when the list is empty; ChromeClientBase's
        // bodies are empty, so both forms behave the same.
        if (hasNoDelegates()) {
            super.onPageCommitVisible(view, url);
            return;
        }
        for (ChromeClientBase delegate : delegates) {
            delegate.onPageCommitVisible(view, url);
        }
    }

    @Override
    public void onLoadResource(TabWebView view, String url) {
        if (hasNoDelegates()) {
            super.onLoadResource(view, url);
            return;
        }
        for (ChromeClientBase delegate : delegates) {
            delegate.onLoadResource(view, url);
        }
    }

    @Override
    public void close(TabWebView view) {
        if (hasNoDelegates()) {
            super.close(view);
            return;
        }
        // Every delegate is told the view is closing, in list order.
        for (ChromeClientBase delegate : delegates) {
            delegate.close(view);
        }
    }

    @Override
    public void onStateChanged(TabWebView view, int state) {
        if (hasNoDelegates()) {
            super.onStateChanged(view, state);
            return;
        }
        for (ChromeClientBase delegate : delegates) {
            delegate.onStateChanged(view, state);
        }
    }

    @Override
    public void onPageFinished(TabWebView view, String url) {
        super.onPageFinished(view, url);
        if (hasNoDelegates()) return;
        for (ChromeClientBase delegate : delegates) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(TabWebView view, WebResourceRequest request, String mimeType, String encoding) {
        if (hasNoDelegates()) return super.shouldInterceptRequest(view, request, mimeType, encoding);
        for (ChromeClientBase delegate : delegates) {
            // First non-null response wins, so a delegate earlier in the list can serve a request
            // that later ones would also have handled; if every delegate returns null, the result
            // is null.
            WebResourceResponse result = delegate.shouldInterceptRequest(view, request, mimeType, encoding);
            if (result != null) return result;
        }
        return super.shouldInterceptRequest(view, request, mimeType, encoding);
    }

    @Override
    public boolean doUpdateVisitedHistory(TabWebView view, String url, boolean isReload) {
        if (hasNoDelegates()) return super.doUpdateVisitedHistory(view, url, isReload);
        for (ChromeClientBase delegate : delegates) {
            if (delegate.doUpdateVisitedHistory(view, url, isReload)) return true;
        }
        return super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public int filterRequest(TabWebView view, WebResourceRequest request, String url) {
        if (hasNoDelegates()) return super.filterRequest(view, request, url);
        for (ChromeClientBase delegate : delegates) {
            // Zero means pass: with A returning 0 and B returning 2, the chain returns 2 without
            // asking C; if all return 0, the result is 0.
            int result = delegate.filterRequest(view, request, url);
            if (result != 0) return result;
        }
        return super.filterRequest(view, request, url);
    }
}
