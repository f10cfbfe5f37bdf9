/*
 * Coordinates request recording for the whole process. It owns the JsBridge with a random
 * per-process secret, registers it on WebViews, and injects the script that reports form
 * submissions, XMLHttpRequest and fetch calls to that bridge. It also remembers which views have
 * received the script. WebViewInterceptor asks isTracked before intercepting and calls buildRecord
 * to merge a stored record with the live WebResourceRequest. injectBridge must have run on a view
 * for the script's calls to reach the bridge.
 */
package app.webview.network.intercept.record;

import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

public class RequestRecorder {
    public final JsBridge bridge;
    /**
     * Views are identified by hashCode; a view counts as tracked from injectScript until
     * untrackView.
     */
    public final Set<Integer> trackedViews = new HashSet<>();

    // singleton section begin
    public volatile static RequestRecorder instance;

    /**
     * Below API 21 there is no bridge, and injection and buildRecord do nothing.
     */
    public RequestRecorder(String secret) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bridge = new JsBridge(secret);
        } else {
            bridge = null;
        }
    }

    public static RequestRecorder getInstance() {
        if (instance == null) {
            synchronized (RequestRecorder.class) {
                if (instance == null) {
                    // A random UUID per process; it is written only into the injected script text.
                    String secret = UUID.randomUUID().toString();
                    instance = new RequestRecorder(secret);
                }
            }
        }
        return instance;
    }
    // singleton section end

    public void injectBridge(WebView view) {
        if (bridge != null && view != null) {
            // must match with name in javascript
            view.addJavascriptInterface(bridge, "__via_request_inspector__");
        }
    }

    public void untrackView(WebView view) {
        if (view == null) {
            return;
        }
        trackedViews.remove(view.hashCode());
    }

    // inject request inspector
    public void injectScript(final WebView view) {
        // evaluateJavascript needs API 19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || bridge == null || view == null) {
            return;
        }

        String bridgeSecret = bridge.getSecret();
        String javascript =
                // <form> tags inspector
                "(function(){" +
                "function e(a){return a.startsWith(\"/\")?location.protocol+\"//\"+" +
                "location.host+a:a}" +
                "function l(a){a=a?a.target:this;try{var b=[];for(i=0;i<a.elements.length;i++)" +
                "b.push({name:a.elements[i].name,value:a.elements[i].value,type:a.elements[i].type});" +
                "var c=void 0===a.attributes.method?\"GET\":a.attributes.method.nodeValue,d=e(void 0===" +
                "a.attributes.action?\"/\":a.attributes.action.nodeValue);" +
                "__via_request_inspector__.recordRequest('" + bridgeSecret + "'," +
                "JSON.stringify({type:2,url:d,method:c,form:b,headers:{},encodeType:void 0===\n" +
                "a.attributes.enctype?\"application/x-www-form-urlencoded\":a.attributes.enctype.nodeValue," +
                "trace:Error().stack}))}catch(f){}a._submit()}" +
                "if(!window.__via_request_inspector_key__){" +
                "window.__via_request_inspector_key__=!0;" +
                "HTMLFormElement.prototype._submit=HTMLFormElement.prototype.submit;" +
                "HTMLFormElement.prototype.submit=l;" +
                // handle submit button triggers
                "window.addEventListener(\"submit\",function(a){l(a)},!0);" +
                // XmlHttpRequest (AJAX) inspector
                "var g=null,h={},k=null;" +
                "XMLHttpRequest.prototype._open=XMLHttpRequest.prototype.open;" +
                "XMLHttpRequest.prototype.open=function(a,b,c,\nd,f){g=a;k=b;" +
                "this._open(a,b,void 0===c?!0:c,d,f)};" +
                "XMLHttpRequest.prototype._setRequestHeader=XMLHttpRequest.prototype.setRequestHeader;" +
                "XMLHttpRequest.prototype.setRequestHeader=function(a,b){h[a]=b;" +
                "this._setRequestHeader(a,b)};" +
                "XMLHttpRequest.prototype._send=XMLHttpRequest.prototype.send;" +
                "XMLHttpRequest.prototype.send=function(a){try{var b=Error(),c=e(k);" +
                "__via_request_inspector__.recordRequest('" + bridgeSecret + "'," +
                "JSON.stringify({type:0,url:c,method:g,body:a," +
                "headers:h,trace:b.stack}))}catch(d){}" +
                "k=g=null;h={};this._send(a)};\n" +
                // Fetch request inspector
                "window._fetch=window.fetch;" +
                "window.fetch=function(){try{var a=e(\"object\"==typeof arguments[0]&&\"url\"in arguments[0]?" +
                "arguments[0].url:String(arguments[0])),b=arguments[1]&&\"method\"in arguments[1]?" +
                "arguments[1].method:\"GET\",c=arguments[1]&&\"body\"in arguments[1]?" +
                "arguments[1].body:\"\",d=JSON.stringify(arguments[1]&&\"headers\"in arguments[1]?" +
                "arguments[1].headers:{});" +
                "__via_request_inspector__.recordRequest('" + bridgeSecret + "'," +
                "JSON.stringify({type:1,url:a,method:b,body:c,headers:d,trace:Error().stack}))}catch(f){}" +
                "return window._fetch.apply(this,arguments)}}" +
                "})();";
        view.evaluateJavascript(javascript, null);

        // The view is marked as tracked right away; the null callback means the script's result is
        // never checked.
        trackedViews.add(view.hashCode());
        Timber.d("inject insepctor javascript");
    }

    /**
     * Returns a record even when no JavaScript record matches; fromWebRequest then falls back to
     * defaults. The lookup is an exact match on the full URL string.
     */
    public WebRequestRecord buildRecord(WebResourceRequest request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                bridge == null || request == null || request.getUrl() == null) {
            return null;
        }
        String url =  request.getUrl().toString();

        RecordedRequest record = bridge.getRecord(url);
        return WebRequestRecord.fromWebRequest(request, record);
    }

    public boolean isTracked(WebView view) {
        return view != null && trackedViews.contains(view.hashCode());
    }
}
