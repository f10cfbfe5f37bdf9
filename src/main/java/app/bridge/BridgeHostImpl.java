/*
 * Injects user scripts into a WebView. attach registers a ScriptApi object under getTag(), and
 * buildScript wraps each script in a function where b is that object, t is this host's token and s
 * is the script id. Every GM call passes t and s to the bridge. The API's callback is captured
 * when attach runs, so setCallback must come before attach for the API to see it.
 */
package app.bridge;

import android.webkit.WebView;

import app.bridge.api.ApiCallback;
import app.bridge.api.ScriptApi;
import app.script.ScriptManager2;
import app.script.model.ScriptPattern;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * Runs user scripts in pages: attach gives a WebView the script API under this host's tag, and
 * handleUrl runs each enabled script whose rules match the URL at the given run time, after its
 * required files, with the GM_ and GM. functions bound to the API.
 */
public class BridgeHostImpl implements BridgeHost {
    /**
     * Each GM_ function calls the bridge object b, passing t and s first. Values are stored as
     * JSON text, so GM_getValue returns the default only when nothing is stored. GM_openInTab
     * passes true for background when o is true or o.active is false. GM_xmlhttpRequest makes a
     * synchronous bridge call, treats an empty result as status 0, and then runs onload for a
     * nonzero status or onerror otherwise, using setTimeout so the callback runs after the call
     * returns. In GM, P wraps functions to return Promises; openInTab, xmlHttpRequest and
     * registerMenuCommand are not wrapped.
     */
    public static final String GM_FUNCTIONS = "function GM_setValue(k,v){b.setValue(t,s,k,JSON.stringify(v));}"
            + "function GM_getValue(k,d){var v=b.getValue(t,s,k,null);return v==null?d:JSON.parse(v);}"
            + "function GM_deleteValue(k){b.deleteValue(t,s,k);}"
            + "function GM_listValues(){var v=b.listValues(t,s);return v?v.split(','):[];}"
            + "function GM_getResourceText(n){return b.getResourceText(t,s,n);}"
            + "function GM_getResourceURL(n){return b.getResourceURL(t,s,n);}"
            + "function GM_log(m){b.log(t,s,String(m));}"
            + "function GM_registerMenuCommand(n,f){var m=window.__gmMenu=window.__gmMenu||{};(m[s]=m[s]||{})[n]=f;}"
            + "function GM_openInTab(u,o){b.openInTab(t,s,u,!(o===true||(o&&o.active===false)));}"
            + "function GM_setClipboard(x,y){b.setClipboard(t,s,String(x),y||'text/plain');}"
            + "function GM_download(u,n){if(typeof u=='object'){n=u.name;u=u.url;}b.download(t,s,u,n);}"
            + "function GM_xmlhttpRequest(o){var r=JSON.parse(b.xmlHttpRequest(t,s,JSON.stringify({method:o.method,"
            + "url:o.url,headers:o.headers,data:o.data}))||'{\"status\":0}');var f=r.status?o.onload:o.onerror;"
            + "setTimeout(function(){if(f)f(r);},0);}"
            + "var P=function(f){return function(){var a=arguments;return new Promise(function(y){y(f.apply(null,a));});};};"
            + "var GM={setValue:P(GM_setValue),getValue:P(GM_getValue),deleteValue:P(GM_deleteValue),"
            + "listValues:P(GM_listValues),getResourceUrl:P(GM_getResourceURL),setClipboard:P(GM_setClipboard),"
            + "openInTab:GM_openInTab,xmlHttpRequest:GM_xmlhttpRequest,registerMenuCommand:GM_registerMenuCommand};";

    /** Evaluates to the page's menu commands, as {script: [command names]}, for the page's script panel. */
    public static final String MENU_COMMANDS = "(function(){var m=window.__gmMenu||{},r={};"
            + "for(var s in m){r[s]=Object.keys(m[s]);}return JSON.stringify(r);})()";

    /** Runs a script's menu command in the page. */
    public static String runMenuCommand(String script, String command) {
        // JSONObject.quote turns both names into JavaScript string literals, so quotes or
        // backslashes in a name cannot break out of the index expression.
        return "window.__gmMenu[" + JSONObject.quote(script) + "][" + JSONObject.quote(command) + "]()";
    }

    public final ScriptManager2 storage;
    /**
     * The token is random for each host, so the tag and t differ between host instances.
     */
    public final String token = UUID.randomUUID().toString();
    public ApiCallback callback;

    public BridgeHostImpl(ScriptManager2 storage) {
        this.storage = storage;
    }

    @Override
    public String getTag() {
        // The tag is the JavaScript global the API object is exposed under, and buildScript reads
        // the same global through window[tag].
        return "gm_" + token.substring(0, 8);
    }

    @Override
    public ScriptManager2 getStorage() {
        return storage;
    }

    /** Runs the scripts for the URL whose run time shares a bit with runAt; false when none does. */
    @Override
    public boolean handleUrl(WebView view, String url, int runAt) {
        // Only a null list from findPatterns gives false. An empty list still returns true with
        // nothing run.
        List<ScriptPattern> patterns = storage.findPatterns(url, runAt);
        if (patterns == null) {
            return false;
        }
        for (ScriptPattern pattern : patterns) {
            view.evaluateJavascript(buildScript(pattern), null);
        }
        return true;
    }

    public final String buildScript(ScriptPattern pattern) {
        // The newline after GM_FUNCTIONS, and the ones after each file, keep a trailing line
        // comment in one part from swallowing the next part or the closing "})();".
        StringBuilder sb = new StringBuilder("(function(){var b=window[").append(JSONObject.quote(getTag()))
                .append("],t=").append(JSONObject.quote(token)).append(",s=")
                .append(JSONObject.quote(pattern.getScriptId())).append(";").append(GM_FUNCTIONS).append('\n');
        if (pattern.getRequires() != null) {
            for (String require : pattern.getRequires()) {
                // The cached file's text.
                String data = storage.getContentByName(require);
                // Required files run in listed order before the script, all inside the same
                // function scope. A file with no cached text is skipped without error.
                if (data != null) {
                    sb.append(data).append('\n');
                }
            }
        }
        return sb.append(pattern.getContent()).append("\n})();").toString();
    }

    @Override
    public void attach(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be enabled before the interface can be used. The ScriptApi gets the
        // callback field's value at this moment.
        webView.addJavascriptInterface(new ScriptApi(webView, callback, storage, token), getTag());
    }

    @Override
    public void setCallback(ApiCallback callback) {
        // Only affects ScriptApi objects created by later attach calls.
        this.callback = callback;
    }
}
