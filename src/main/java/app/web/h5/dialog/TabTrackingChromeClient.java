/*
 * Reports page progress per tab to a TabCallback, keeping a set of tab ids for which action 1 is
 * not sent. A page start puts the tab in the set for a home page and takes it out otherwise.
 * During loading, progress between 41 and 99 sends action 1, and a true answer puts the tab in the
 * set so later progress skips it.
 */
package app.web.h5.dialog;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import app.web.UrlChecker;
import app.chrome.ChromeClientBase;
import app.tab.TabWebView;

import java.util.HashSet;

public class TabTrackingChromeClient extends ChromeClientBase {

    public final TabCallback delegate;

    public final HashSet<Integer> trackedTabIds;

    public TabTrackingChromeClient(TabCallback delegate) {
        this.delegate = delegate;
        this.trackedTabIds = new HashSet<>();
    }

    public final boolean isIgnored(TabWebView view) {
        return view == null || trackedTabIds.contains(view.getTabId());
    }

    public final void setTabTracked(TabWebView view, boolean value) {
        if (view == null) {
            return;
        }
        if (value) {
            trackedTabIds.add(view.getTabId());
        } else {
            trackedTabIds.remove(view.getTabId());
        }
    }

    @Override
    public void onPageFinished(TabWebView view, String title) {
        if (!isIgnored(view)) {
            delegate.onTabRequest(view, 1);
        }
        // Sent even for tabs in the set, and even for a null view.
        delegate.onTabRequest(view, 2);
    }

    @Override
    public void onPageStarted(TabWebView view, String url, Bitmap icon) {
        setTabTracked(view, UrlChecker.isHomePage(view.getContext(), url));
        // Only http or https URLs ending in ".user.js" are passed to onUserScriptFound.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))
                && url.endsWith(".user.js")) {
            delegate.onUserScriptFound(url);
        }
    }

    @Override
    public void onProgressChanged(TabWebView view, int newProgress) {
        if (newProgress > 40 && newProgress < 100 && !isIgnored(view)) {
            setTabTracked(view, delegate.onTabRequest(view, 1));
        }
    }
    
    public interface TabCallback {
        boolean onTabRequest(WebView view, int action);

        void onUserScriptFound(String url);
    }

}
