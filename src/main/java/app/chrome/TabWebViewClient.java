/*
 * Forwards each WebView client event to a ChromeClientBase, casting every view to TabWebView, and
 * sends URL override decisions through a UrlOverrideListener. onPageStarted records the page URL
 * in currentUrl, and both shouldInterceptRequest overloads pass it along as the page context, so
 * intercept calls see the URL of the most recent page start. For overrides, the callbacks'
 * filterRequest first classifies the URL as an int, and the listener then decides from that code
 * whether WebView loads the URL itself.
 */
package app.chrome;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.tab.TabWebView;

public class TabWebViewClient extends WebViewClient {
    public final ChromeClientBase callbacks;
    public String currentUrl;
    public final UrlOverrideListener overrideListener;

    public TabWebViewClient(ChromeClientBase callbacks, UrlOverrideListener overrideListener) {
        this.callbacks = callbacks;
        this.overrideListener = overrideListener;
    }

    @Override
    public void onFormResubmission(WebView view, Message cancelMsg, Message resendMsg) {
        this.callbacks.onFormResubmission((TabWebView) view, cancelMsg, resendMsg);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.callbacks.onPageFinished((TabWebView) view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Stored before the callback runs, so resource intercepts fired for this page already
        // carry its URL.
        this.currentUrl = url;
        this.callbacks.onPageStarted((TabWebView) view, url, favicon);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        this.callbacks.onReceivedHttpAuthRequest((TabWebView) view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        this.callbacks.onReceivedSslError((TabWebView) view, handler, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url;
        // Below API 21, or with no request or request URL, the URL is passed as null; the raw
        // request still goes through alongside it.
        if (Build.VERSION.SDK_INT < 21 || request == null || request.getUrl() == null) {
            url = null;
        } else {
            url = request.getUrl().toString();
        }
        return this.callbacks.shouldInterceptRequest((TabWebView) view, request, url, this.currentUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The legacy overload has no request object, so null is passed in its place and the string
        // URL is used directly.
        return this.callbacks.shouldInterceptRequest((TabWebView) view, null, url, this.currentUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url;
        // Below API 21 or with a null request, the URL handed to filterRequest and the listener is
        // null.
        if (Build.VERSION.SDK_INT < 21 || request == null) {
            url = null;
        } else {
            url = request.getUrl().toString();
        }
        // filterRequest runs first; its int result is the classification the listener acts on.
        return this.overrideListener.shouldOverrideUrl((TabWebView) view, request, url, this.callbacks.filterRequest((TabWebView) view, request, url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return this.overrideListener.shouldOverrideUrl((TabWebView) view, null, url, this.callbacks.filterRequest((TabWebView) view, null, url));
    }

    /**
     * Receives the classification code from filterRequest; returning true stops WebView from
     * loading the URL itself.
     */
    public interface UrlOverrideListener {
        boolean shouldOverrideUrl(TabWebView tabWebView, WebResourceRequest webResourceRequest, String str, int i);
    }
}
