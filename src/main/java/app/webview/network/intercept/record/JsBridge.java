/*
 * Receives request descriptions posted from the injected JavaScript and keeps them keyed by URL,
 * so native code can later recover bodies and headers the WebView does not expose. recordRequest
 * checks the shared secret, parses the JSON, rebuilds form submissions into a body of the declared
 * encoding with a matching content-type, and stores a RecordedRequest. getRecord returns the
 * latest record for an exact URL.
 */
package app.webview.network.intercept.record;

import android.webkit.JavascriptInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拦截后的请求鉴别器,根据之前录入的请求数据进行匹配,返回键值对,类似put get方式
 */
public class JsBridge {
    /**
     * The multipart body and its content-type header both use this one value, so they always
     * agree.
     */
    public static final String BOUNDARY = "----WebKitFormBoundaryA3BgQs9WcqlZYKs8";
    /**
     * Script callers must pass this value back to recordRequest; calls with any other value are
     * ignored.
     */
    public final String secret;
    /**
     * A later record for the same URL replaces the earlier one, and entries are never removed.
     */
    public final Map<String, RecordedRequest> records = new HashMap<>();

    public JsBridge(String secret) {
        if (secret == null) {
            throw new NullPointerException("secret == null");
        }
        this.secret = secret;
    }

    public final void addRecord(RecordedRequest record) {
        if (record == null || record.getUrl() == null) {
            return;
        }
        records.put(record.getUrl(), record);
    }

    /**
     * rawHeaders must not be null; an empty string gives an empty map. Malformed JSON is logged
     * and yields whatever keys were copied before the failure.
     */
    public final Map<String, String> parseHeaders(String rawHeaders) {
        Map<String, String> headers = new HashMap<>();
        if (!rawHeaders.isEmpty()) {
            try {
                JSONObject headersJson = new JSONObject(rawHeaders);
                Iterator<String> iterator = headersJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    headers.put(key, headersJson.getString(key));
                }
            } catch (JSONException e) {
                Timber.w(e);
            }
        }
        return headers;
    }

    /**
     * Each named field becomes one part. For example, name "q" with value "hi" adds
     * "--B\r\nContent-Disposition: form-data; name=\"q\"\r\n\r\nhi\r\n", where B is the boundary,
     * and the body ends with "--B--". Entries without a name are skipped.
     */
    public final String buildMultipartBody(JSONArray form) {
        StringBuilder builder = new StringBuilder();
        final String boundary = BOUNDARY;
        try {
            for (int i = 0, length = form.length(); i < length; i++) {
                JSONObject entry = form.getJSONObject(i);
                String key = entry.optString("name", "");
                if (key.isEmpty()) {
                    continue;
                }
                String value = entry.optString("value", "");
                builder.append("--").append(boundary).append("\r\n");
                builder.append("Content-Disposition: form-data; name=\"")
                        .append(key)
                        .append("\"")
                        .append("\r\n")
                        .append("\r\n")
                        .append(value)
                        .append("\r\n");
            }
            builder.append("--").append(boundary).append('-').append('-');
        } catch (JSONException e) {
            Timber.w(e);
        }
        return builder.toString();
    }

    /**
     * Writes one key=value per line; e.g. fields a=1 and b=2 give "a=1\nb=2".
     */
    public final String buildPlainTextBody(JSONArray form) {
        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0, length = form.length(); i < length; i++) {
                JSONObject entry = form.getJSONObject(i);
                String key = entry.optString("name", "");
                if (key.isEmpty()) {
                    continue;
                }
                String value = entry.optString("value", "");
                if (i != 0) {
                    builder.append('\n');
                }
                builder.append(key).append('=').append(value);
            }
        } catch (JSONException e) {
            Timber.w(e);
        }
        return builder.toString();
    }

    /**
     * Only values are percent-encoded; e.g. q="a b" and x="&" give "q=a+b&x=%26".
     */
    public final String buildUrlEncodedBody(JSONArray form) {
        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0, length = form.length(); i < length; i++) {
                JSONObject entry = form.getJSONObject(i);
                String key = entry.optString("name", "");
                // filter out empty key
                if (key.isEmpty()) {
                    continue;
                }
                String value = URLEncoder.encode(entry.optString("value", ""), "UTF-8");
                if (i != 0) {
                    builder.append('&');
                }
                builder.append(key).append('=').append(value);
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            Timber.w(e);
        }
        return builder.toString();
    }

    @JavascriptInterface
    public void recordRequest(String secret, String json) {
        Timber.d("record request: \n%s", json);

        if (this.secret.equals(secret) && json != null && !json.isEmpty()) {
            try {
                JSONObject request = new JSONObject(json);
                // Type codes as sent by the injected script: 0 is XMLHttpRequest, 1 is fetch and 2
                // is a form; 3 is the fallback when none is given.
                int type = request.optInt("type", 3);
                String url = request.optString("url", "");
                String method = request.optString("method", "GET");

                // optString turns a nested object into its JSON text. Headers therefore arrive as
                // a JSON string both from XMLHttpRequest, which sends an object, and from fetch,
                // which sends an already stringified value.
                Map<String, String> headers = parseHeaders(request.optString("headers", ""));
                String body;

                String encodeType = request.optString("encodeType", "");
                String trace = request.optString("trace", "");

                // Forms arrive as a name/value array and are serialised here. The content-type set
                // here replaces any the page sent; an unknown encoding keeps the page headers and
                // sends an empty body.
                if (type == 2) {
                    // getJSONArray throws if "form" is missing, and the catch below then drops the
                    // whole record.
                    JSONArray form = request.getJSONArray("form");
                    switch (encodeType) {
                        case "multipart/form-data":
                            headers.put("content-type", encodeType + "; boundary=" + BOUNDARY);
                            body = buildMultipartBody(form);
                            break;
                        case "text/plain":
                            headers.put("content-type", encodeType);
                            body = buildPlainTextBody(form);
                            break;
                        case "application/x-www-form-urlencoded":
                            headers.put("content-type", encodeType);
                            body = buildUrlEncodedBody(form);
                            break;
                        default:
                            body = "";
                            Timber.w("Incorrect encoding type: %s", encodeType);
                            break;
                    }
                } else {
                    body = request.optString("body", "");
                }

                addRecord(new RecordedRequest(type, url, method, body, headers,
                        encodeType, trace));
            } catch (JSONException e) {
                Timber.w(e);
            }
        }
    }

    public RecordedRequest getRecord(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        return records.get(url);
    }

    public String getSecret() {
        return secret;
    }
}
