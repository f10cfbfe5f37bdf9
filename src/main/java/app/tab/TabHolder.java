/*
 * Keeps one tab's WebView alive only while it is needed, holding its state in a Bundle otherwise.
 * getWebView creates the view through TabCallback on first use and restores savedState into it.
 * pause saves state and then destroys the view, while discard destroys it without saving.
 * setSavedState replaces the bundle and destroys any live view, so the next getWebView restores
 * the new state.
 */
package app.tab;

import android.os.Bundle;
import android.webkit.WebBackForwardList;

import app.web.url.WebViewReleaser;

public class TabHolder {

    public final int tabId;
    public TabWebView webView;
    public Bundle savedState = new Bundle();
    public final TabCallback callback;

    public TabHolder(int id, TabCallback tabCallback) {
        tabId = id;
        callback = tabCallback;
    }

    public TabWebView getWebView() {
        if (webView != null) {
            return webView;
        }
        webView = createWebView();
        webView.setId(tabId);
        restoreFromState();
        return webView;
    }

    public final TabWebView createWebView() {
        return callback.createWebView();
    }

    public final void destroyWebView() {
        if (webView == null) {
            return;
        }
        WebViewReleaser.destroyWebView(webView);
        webView = null;
    }

    public TabWebView peekWebView() {
        return webView;
    }

    /**
     * Refreshes the bundle from a live view first, so callers get the current history.
     */
    public Bundle getSavedState() {
        if (webView != null) {
            saveState();
        }
        return savedState;
    }

    public boolean isReleased() {
        return webView == null;
    }

    public void discard() {
        destroyWebView();
    }

    public void pause() {
        if (webView == null) {
            return;
        }
        saveState();
        destroyWebView();
    }

    public final void restoreFromState() {
        if (webView == null) {
            return;
        }
        // With an empty bundle there is nothing to restore, but the callback still runs, with a
        // null URL.
        if (savedState.isEmpty()) {
            callback.onStateRestored(webView, null);
            return;
        }
        WebBackForwardList list = webView.restoreState(savedState);
        String url = (list != null && list.getCurrentItem() != null)
                ? list.getCurrentItem().getUrl() : null;
        boolean loadNow = false;
        // fall back to the saved url when the history could not be restored
        if (url == null || url.isEmpty()) {
            // The "url" key is written by saveState. The fallback load runs only after
            // onStateRestored.
            url = savedState.getString("url");
            if (url != null && !url.isEmpty()) {
                loadNow = true;
            }
        }
        callback.onStateRestored(webView, url);
        if (loadNow) {
            webView.loadUrl(url);
        }
    }

    public final void saveState() {
        if (webView == null) {
            return;
        }
        // Cleared first so that keys from an earlier save, including a stale url, do not survive.
        savedState.clear();
        webView.saveState(savedState);
        String savedUrl = webView.getUrl();
        if (savedUrl != null && !savedUrl.isEmpty()) {
            savedState.putString("url", savedUrl);
        }
    }

    public void setSavedState(Bundle state) {
        savedState = state;
        destroyWebView();
    }

    public interface TabCallback {
        void onStateRestored(TabWebView view, String url);

        TabWebView createWebView();
    }
}
