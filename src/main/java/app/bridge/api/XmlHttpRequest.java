/*
 * Performs a script's request on the shared OkHttpClient, blocking until the response arrives. It
 * carries the browser's cookies and user agent unless the script supplies its own. Every outcome,
 * including failures, is returned as JSON text that the GM wrapper parses, with status 0 meaning
 * failure.
 */
package app.bridge.api;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A script's cross-origin request, from the options JSON (method, url, headers, data), sent with
 * the page's user agent and the URL's cookies; the response is {status, statusText, responseText,
 * responseHeaders, finalUrl}.
 */
public class XmlHttpRequest {
    public static final OkHttpClient CLIENT = new OkHttpClient();

    public final WebView webView;
    public final String options;

    public XmlHttpRequest(WebView webView, String options) {
        this.webView = webView;
        this.options = options;
    }

    public XhrResponse execute() {
        try {
            JSONObject json = new JSONObject(options);
            String url = json.getString("url");
            // The method is upper-cased so checks such as "GET" match whatever case the script
            // used. It defaults to GET when absent.
            String method = json.optString("method", "GET").toUpperCase();
            Request.Builder builder = new Request.Builder().url(url);
            JSONObject headers = json.optJSONObject("headers");
            String contentType = "text/plain";
            if (headers != null) {
                for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                    String name = it.next();
                    builder.header(name, headers.getString(name));
                    // The name is matched without case so the body's media type follows the
                    // script's Content-Type header. Otherwise the body is sent as text/plain.
                    if (name.equalsIgnoreCase("Content-Type")) {
                        contentType = headers.getString(name);
                    }
                }
            }
            String cookies = CookieManager.getInstance().getCookie(url);
            // The script's own Cookie header wins. The exact-case has check only skips the page
            // cookies when the key is spelled "Cookie".
            if (cookies != null && (headers == null || !headers.has("Cookie"))) {
                builder.header("Cookie", cookies);
            }
            // The WebView's user agent makes the request look like the page's, unless the script
            // set "User-Agent".
            if (webView != null && (headers == null || !headers.has("User-Agent"))) {
                builder.header("User-Agent", webView.getSettings().getUserAgentString());
            }
            RequestBody body = null;
            // Data is ignored for GET and HEAD, and a body is built only for other methods.
            if (json.has("data") && !method.equals("GET") && !method.equals("HEAD")) {
                body = RequestBody.create(json.getString("data"), MediaType.parse(contentType));
            }
            builder.method(method, body);
            // The try-with-resources closes the response after the body has been read into a
            // string.
            try (Response response = CLIENT.newCall(builder.build()).execute()) {
                JSONObject result = new JSONObject();
                result.put("status", response.code());
                result.put("statusText", response.message());
                // finalUrl is taken from the response's request, so it reflects any redirects the
                // client followed.
                result.put("responseText", response.body() == null ? "" : response.body().string());
                result.put("responseHeaders", response.headers().toString());
                result.put("finalUrl", response.request().url().toString());
                return new XhrResponse(result.toString());
            }
        } catch (Exception e) {
            // Any failure, including bad options JSON, becomes status 0 with the exception's
            // simple class name as statusText, which sends the wrapper to onerror.
            return new XhrResponse("{\"status\":0,\"statusText\":\"" + e.getClass().getSimpleName() + "\",\"responseText\":\"\"}");
        }
    }
}
