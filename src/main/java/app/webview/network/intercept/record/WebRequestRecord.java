/*
 * Combines a WebView WebResourceRequest with any matching RecordedRequest into the record that
 * ProxyWebClient replays, adding the frame, redirect and gesture flags the WebView reports.
 * Headers are layered so later sources win: cookies from CookieManager first, then headers
 * recorded by page script, then the WebView's own headers lowercased. Without a recorded request
 * the type is 3, the body is empty, and the encoding and trace are null.
 */
package app.webview.network.intercept.record;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WebRequestRecord extends RecordedRequest {
    public boolean isMainFrame;
    public boolean isRedirect;
    public boolean hasGesture;

    public WebRequestRecord(int type, String url, String method, String body,
                            Map<String, String> headers, String encodeType, String trace,
                            boolean isMainFrame, boolean isRedirect, boolean hasGesture) {
        super(type, url, method, body, headers, encodeType, trace);
        this.isMainFrame = isMainFrame;
        this.isRedirect = isRedirect;
        this.hasGesture = hasGesture;
    }

    public static WebRequestRecord fromWebRequest(
            WebResourceRequest request, RecordedRequest previous) {
        if (request == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        String url = request.getUrl().toString();
        Map<String, String> headers = new HashMap<>();
        // Cookies are looked up by the full request URL and stored under the lowercase key, so a
        // recorded or WebView cookie header replaces them.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            headers.put("cookie", cookies);
        }
        if (previous != null && previous.getHeaders() != null) {
            // Recorded keys keep the page's casing, so they collide with the lowercased WebView
            // headers only when the page also used lowercase.
            headers.putAll(previous.getHeaders());
        }
        if (request.getRequestHeaders() != null) {
            Set<Map.Entry<String, String>> entries = request.getRequestHeaders().entrySet();
            for (Map.Entry<String, String> pair : entries) {
                headers.put(pair.getKey().toLowerCase(Locale.ROOT), pair.getValue());
            }
        }

        // The method and URL come from the WebView request, not from the recorded one. isRedirect
        // exists only from API 24, so earlier versions report false.
        return new WebRequestRecord(
                previous == null ? 3 : previous.getType(),
                url,
                request.getMethod(),
                previous == null ? "" : previous.getBody(),
                headers,
                previous == null ? null : previous.getEncodeType(),
                previous == null ? null : previous.getTrace(),
                request.isForMainFrame(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request.isRedirect(),
                request.hasGesture());
    }
}
