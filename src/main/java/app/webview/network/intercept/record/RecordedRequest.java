/*
 * Holds one request as captured from page JavaScript: its type code, URL, method, body text,
 * headers, form encoding and the script stack trace at send time. Fields are public and mutable,
 * and the getters return the stored references as they are.
 */
package app.webview.network.intercept.record;

import java.util.Map;

public class RecordedRequest {
    /**
     * 0 XMLHttpRequest, 1 fetch, 2 form, and 3 when no type was known.
     */
    public int type;
    public String url;
    public String method;
    public String body;

    public String encodeType; // for form
    public String trace; // stack trace captured in javascript
    public Map<String, String> headers;

    public RecordedRequest(int type, String url, String method, String body,
            Map<String, String> headers, String encodeType, String trace) {
        this.type = type;
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = headers;
        this.encodeType = encodeType;
        this.trace = trace;
    }

    public String getBody() {
        return body;
    }

    public String getEncodeType() {
        return encodeType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public String getTrace() {
        return trace;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
