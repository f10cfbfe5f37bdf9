/*
 * Replays a recorded WebView request through OkHttp and converts the OkHttp response into a
 * WebResourceResponse the WebView can consume. fetchResponse drives the flow: buildRequest turns a
 * WebRequestRecord into a Request, the client executes it synchronously using the shared DnsCache
 * for resolution, and toWebResourceResponse filters and translates the result. A null at any step
 * means the WebView should load the resource itself.
 */
package app.webview.intercept;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceResponse;

import app.webview.network.intercept.record.WebRequestRecord;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

public class ProxyWebClient {

    // cache host ip globally
    public final DnsCache resolver = DnsCache.getInstance();

    /**
     * Redirects are not followed, so 3xx responses reach toWebResourceResponse, which hands them
     * back to the WebView.
     */
    public final OkHttpClient client = new OkHttpClient.Builder()
            .dns(resolver)
            .followRedirects(false)
            .followSslRedirects(false)
            .build();

    public final Request buildRequest(WebRequestRecord record) {
        Request.Builder builder = new Request.Builder()
                .url(record.getUrl());

        Map<String, String> headers = record.getHeaders();
        // Upper-casing lets the HttpMethod checks match methods recorded from JavaScript in lower
        // case, e.g. "post" becomes "POST".
        String method = record.getMethod().toUpperCase(Locale.ROOT);

        boolean isBodyRequired = HttpMethod.requiresRequestBody(method);
        boolean isBodyEmpty = record.getBody() == null || record.getBody().isEmpty();

        // a method that needs a body cannot be sent without one
        if (isBodyRequired && isBodyEmpty) {
            // OkHttp's Request.Builder.method rejects a null body for methods such as POST or PUT,
            // so such records are not replayed here.
            return null;
        }

        // for those with body
        if (HttpMethod.permitsRequestBody(method) && !isBodyEmpty) {
            // Only the lowercase key is looked up; without it the body is sent as text/plain.
            String contentType = headers.get("content-type");
            if (contentType == null) {
                contentType = "text/plain";
            }
            MediaType mediaType = MediaType.parse(contentType);
            RequestBody body = RequestBody.create(mediaType, record.getBody());
            builder.method(method, body);
        } else {
            // GET, HEAD and similar methods, and permitting methods with an empty body, are sent
            // without a body.
            builder.method(method, null);
        }

        // append headers
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // addHeader appends rather than replaces, so every header from the record, including
            // the merged cookie, is sent as given.
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    /**
     * Parse https response to android response, convenient to fit webview.
     * @return an instance when response is valid, or null when invalid.
     */
    public final WebResourceResponse toWebResourceResponse(Response response) {
        // never handle SDK < 21 versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        if (response == null || response.body() == null) {
            return null;
        }

        int code = response.code();
        Timber.d("response: %d", code);
        ResponseBody body = response.body();

        // dispatch to parent for redirect response, 30x is up to application.
        if (code < 100 || code > 599 || (code > 299 && code < 400)) {
            return null;
        }

        // Names are lowercased so the content-type lookup below works whatever casing the server
        // used. For a repeated header, response.header keeps only the last value.
        Map<String, String> resHeaders = new HashMap<>();
        for (String header : response.headers().names()) {
            resHeaders.put(header.toLowerCase(Locale.ROOT),
                    response.header(header));
        }

        // parse mime typo and encoding type.
        String mimeType = resHeaders.get("content-type");
        if (mimeType == null) {
            mimeType = "text/plain";
        } else {
            mimeType = mimeType.toLowerCase(Locale.ROOT);
        }
        String encoding = "UTF-8";
        // Example: "text/html; charset=iso-8859-1" gives end 9 and begin 11, so encoding is
        // "iso-8859-1" and mimeType is "text/html". Without a charset parameter the encoding stays
        // UTF-8. The value was lowercased above.
        int end = mimeType.indexOf(';');
        if (end > 0) {
            int begin = mimeType.indexOf("charset=", end);
            if (begin > 0) {
                int charsetEnd = mimeType.indexOf(';', begin);
                if (charsetEnd < 0) {
                    charsetEnd = mimeType.length();
                }
                encoding = mimeType.substring(begin + 8, charsetEnd).trim();
            }
            // split charset from mime type
            mimeType = mimeType.substring(0, end).trim();
        }

        // OkHttp reports an empty message for HTTP/2 responses, which carry no reason phrase.
        String message = response.message();
        // fake message to avoid exception in WebView
        if (message == null || message.trim().isEmpty()) {
            message = "OK";
        }
        // The body stream is passed on unread, so the response is left open here for the WebView
        // to consume.
        WebResourceResponse webResponse = new WebResourceResponse(mimeType, encoding,
                code, message, resHeaders, body.byteStream());
        return webResponse;
    }

    /**
     * Runs the call synchronously on the caller's thread. Any failure in building, network or
     * conversion is logged and turned into null, so the WebView falls back to loading the resource
     * itself.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse fetchResponse(WebRequestRecord record) {
        try {
            Request request = buildRequest(record);
            if (request == null) {
                return null;
            }
            Timber.d("request url: %s", record.getUrl());
            Response response = client.newCall(request).execute();
            return toWebResourceResponse(response);
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    public boolean isHostOverridden(String url) {
        return resolver.isHostOverridden(url);
    }
}
