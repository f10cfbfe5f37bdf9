package app.bridge.api;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import app.script.ScriptManager2;
import app.script.model.ScriptMeta;
import app.userscript.util.HashUtils;
import app.userscript.util.Logger2;

/**
 * JavaScript interface injected into WebViews to expose native APIs
 * to userscripts.
 *
 * <p>Methods are divided into two categories:</p>
 * <ul>
 *   <li><strong>Synchronous</strong> (return a value): getValue, listValues,
 *       isInstalled, getResourceText, getResourceURL, xmlHttpRequest.</li>
 *   <li><strong>Asynchronous</strong> (no return value): log, download,
 *       setValue, deleteValue, setClipboard, openInTab, openOptions.</li>
 * </ul>
 *
 * <p>Every call must carry the bridge token; most calls also require the script
 * to hold the capability mask of that call before it is forwarded.</p>
 */
public class ScriptApi {
    public static final String TAG = "a";

    public final WebView webView;
    public final ApiCallback callback;
    public final ScriptManager2 storage;
    public final String token;

    public ScriptApi(WebView webView, ApiCallback callback, ScriptManager2 storage, String token) {
        this.webView = webView;
        this.callback = callback;
        this.storage = storage;
        this.token = token;
    }

    /** Returns true when the script does not hold the given capability mask. */
    public final boolean isDenied(String scriptId, int capability) {
        // Denial is the negation of storage.setFlag for this id and mask, so any false result from
        // it blocks the call.
        return !storage.setFlag(scriptId, capability);
    }

    //region Public APIs

    //region Synchronous
    /**
     * Retrieve a stored value by key.
     */
    @JavascriptInterface
    public String getValue(String token, String scriptId, String key, String defaultVal) {
        if (isInvalidToken(token)) {
            return null;
        }
        // A null return here means rejected. A successful lookup never returns null unless
        // defaultVal is null.
        if (isDenied(scriptId, 2097154)) {
            return null;
        }
        String value = storage.getValue(scriptId, key);
        Logger2.logVerbose(TAG, "get value, script id: " + scriptId +
                ", name: " + key + ", default value: " + defaultVal + ", value: " + value);
        // A missing key yields defaultVal. The default is returned only and never written back to
        // storage.
        return value == null ? defaultVal : value;
    }

    /**
     * List all stored value keys, comma-separated.
     */
    @JavascriptInterface
    public String listValues(String token, String scriptId) {
        if (isInvalidToken(token)) {
            return null;
        }
        // Rejection returns null, while a script with no keys gets "", so callers can tell the two
        // apart.
        if (isDenied(scriptId, 4194308)) {
            return null;
        }
        String[] names = storage.getValueKeys(scriptId);
        if (names == null || names.length == 0) {
            return "";
        }
        // Each name is prefixed with a comma and the first char is dropped afterwards, e.g.
        // ["a","b"] -> ",a,b" -> "a,b". This runs only when names is non-empty, so deleteCharAt(0)
        // always has a char to remove. Names containing commas cannot be told apart after joining.
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(",").append(name);
        }
        sb.deleteCharAt(0);
        return sb.toString();
    }

    /**
     * Check if a script is installed (by name and namespace).
     * Returns JSON with "name" and "installed", plus "enabled" and "version"
     * when the script is installed.
     */
    @JavascriptInterface
    public String isInstalled(String token, String name, String namespace) {
        // No capability check here, only the token.
        if (isInvalidToken(token) || name == null || namespace == null) {
            return null;
        }
        Logger2.logVerbose(TAG, "is installed, name: " + name + ", namespace: " + namespace);
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            // The lookup key is the MD5 hex of namespace and name joined with no separator, so the
            // order of the two matters.
            String checksum = HashUtils.md5Hex(namespace + name);
            ScriptMeta meta = storage.getMetaByName(checksum);
            json.put("installed", meta != null);
            if (meta != null) {
                json.put("enabled", meta.isEnabled());
                json.put("version", meta.getVersion());
            }
            return json.toString();
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
        return null;
    }

    /**
     * Fetch the text content of a resource by its name.
     */
    @JavascriptInterface
    public String getResourceText(String token, String scriptId, String name) {
        // Resource and XHR calls signal rejection with "" rather than null.
        if (isInvalidToken(token)) {
            return "";
        }
        if (isDenied(scriptId, 32)) {
            return "";
        }
        Logger2.logVerbose(TAG, "get resource: " + name);
        return storage.getValueOr(scriptId, name);
    }

    /**
     * Resolve a resource name to a URL.
     */
    @JavascriptInterface
    public String getResourceURL(String token, String scriptId, String name) {
        if (isInvalidToken(token)) {
            return "";
        }
        if (isDenied(scriptId, 67108880)) {
            return "";
        }
        Logger2.logVerbose(TAG, "get resource url: " + name);
        return storage.resolveValue(scriptId, name);
    }

    /**
     * Perform an XMLHttpRequest for the script.
     */
    @JavascriptInterface
    public String xmlHttpRequest(String token, String scriptId, String options) {
        if (isInvalidToken(token)) {
            return "";
        }
        if (isDenied(scriptId, -2147483392)) {
            return "";
        }
        // The request runs inline, so the calling script waits until execute() finishes. A null
        // response becomes "".
        XhrResponse response = new XmlHttpRequest(webView, options).execute();
        return response == null ? "" : response.getText();
    }
    //endregion

    //region Asynchronous

    /**
     * Log a message from script code.
     */
    @JavascriptInterface
    public void log(String token, String scriptId, String msg) {
        if (isInvalidToken(token)) {
            return;
        }
        if (isDenied(scriptId, 512)) {
            return;
        }
        Logger2.logVerbose(TAG, scriptId + ": " + msg);
    }

    /**
     * Store a key-value pair; the value "undefined" removes the key.
     */
    @JavascriptInterface
    public void setValue(String token, String scriptId, String key, String val) {
        if (isInvalidToken(token)) {
            return;
        }
        if (isDenied(scriptId, 8388609)) {
            return;
        }
        Logger2.logVerbose(TAG, "set value, script id: " + scriptId +
                ", name: " + key + ", value: " + val);
        // The literal string "undefined" deletes the key, so that exact string can never be stored
        // as a value.
        if ("undefined".equals(val)) {
            storage.putValue(scriptId, key);
        } else {
            storage.putScript(scriptId, key, val);
        }
    }

    /**
     * Delete a stored value by key.
     */
    @JavascriptInterface
    public void deleteValue(String token, String scriptId, String key) {
        if (isInvalidToken(token)) {
            return;
        }
        if (isDenied(scriptId, 1048584)) {
            return;
        }
        // putValue with only a key is the removal path, the same one setValue takes for
        // "undefined".
        storage.putValue(scriptId, key);
    }

    /**
     * Open a URL in a new tab.
     */
    @JavascriptInterface
    public void openInTab(String token, String scriptId, String url, boolean flat) {
        if (isInvalidToken(token)) {
            return;
        }
        if (isDenied(scriptId, 268468224)) {
            return;
        }
        Logger2.logVerbose(TAG, "open in tab, url: " + url + ", active: " + flat);
        // The flat argument is passed through as the activate flag.
        callback.openInTab(url, flat);
    }

    /**
     * Request to open a script's options; only logged.
     */
    @JavascriptInterface
    public void openOptions(String token, String name, String namespace) {
        if (isInvalidToken(token)) {
            return;
        }
        Logger2.logVerbose(TAG, "open options, name: " + name + ", namespace: " + namespace);
    }

    /**
     * Copy text to the system clipboard.
     */
    @JavascriptInterface
    public void setClipboard(String token, String scriptId, String text, String type) {
        // Only this call also requires a WebView. A null WebView drops the copy silently.
        if (isInvalidToken(token) || webView == null) {
            return;
        }
        if (isDenied(scriptId, 1073742848)) {
            return;
        }
        Logger2.logVerbose(TAG, "set clipboard, text: " + text + ", type: " + type);
        String mime = "text/plain";
        // Empty, null and the strings "undefined" and "null", which a JS value can become when
        // turned into text, all fall back to text/plain.
        if (type != null && !type.isEmpty() &&
                !"undefined".equals(type) &&
                !"null".equals(type)) {
            mime = type;
        }
        callback.setClipboard(text, mime);
    }

    /**
     * Initiate a file download.
     */
    @JavascriptInterface
    public void download(String token, String scriptId, String url, String name) {
        if (isInvalidToken(token)) {
            return;
        }
        if (isDenied(scriptId, 2048)) {
            return;
        }
        Logger2.logVerbose(TAG, "download: " + url + ", name: " + name);
        callback.startDownload(url, name);
    }

    //endregion
    //endregion

    //region Token check
    public final boolean isInvalidToken(String token) {
        // Null and empty tokens are rejected before equals, so an empty field token never admits a
        // call.
        return token == null || token.isEmpty() || !token.equals(this.token);
    }
    //endregion
}
