package app.bridge;

import android.webkit.WebView;

import app.bridge.api.ApiCallback;
import app.script.ScriptManager2;

/**
 * Host surface a page bridge needs: a tag, the script storage, a URL check for a
 * WebView, and wiring to the live WebView and the API callback.
 */
public interface BridgeHost {
    String getTag();
    ScriptManager2 getStorage();
    /**
     * Returns whether the host handles this URL for the given script; the script is identified by
     * int here, not by the String id ScriptApi uses.
     */
    boolean handleUrl(WebView view, String url, int scriptId);
    /**
     * Binds the host to the live WebView the bridge serves.
     */
    void attach(WebView webView);
    void setCallback(ApiCallback callback);
}
