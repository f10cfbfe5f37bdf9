/*
 * Runs one browser tab as a stack of TabHolder entries, each with its own TabWebView, on top of
 * each WebView's own history; currentIndex marks the visible entry. New navigations (openNewTab,
 * or filter result 1 in shouldOverrideUrl) drop forward entries and append a holder, and navigate
 * uses the WebView's history first before moving across holders. A tab can hold only a Bundle in
 * savedState with savedUrl and savedTitle until restoreState rebuilds its holders; saveAndClear
 * produces that state for background tabs. Entries far from the current one are paused through
 * releaseDistantTabs, and every event goes out through the ChromeClientBase callbacks.
 */
package app.tabs2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;

import java.util.ArrayList;
import java.util.List;

import app.chrome.ChromeClientAdapter;
import app.chrome.ChromeClientBase;
import app.chrome.TabWebViewClient;
import app.tab.TabHolder;
import app.tab.TabWebView;

public class WebTab implements Tab, TabWebViewClient.UrlOverrideListener {
    public final ChromeClientBase callbacks;
    public final Context context;
    /**
     * -1 when no entry is selected; getCurrentView returns null for any index outside the list.
     */
    public int currentIndex;
    public String savedTitle;
    public String savedUrl;
    /**
     * Non-null means the tab's content exists only as this bundle: saveState returns it unchanged
     * and saveAndClear does nothing.
     */
    public Bundle savedState;
    public boolean front;
    public final List<TabHolder> tabs;
    public final int tabId;
    /**
     * Holder ids start at 1 and rise with every createItem call, including entries that
     * restoreTabs later skips.
     */
    public int nextId;
    /**
     * Set in moveToBack.
     */
    public long lastActiveTime;

    public static class Builder {
        public final int tabId;
        public Context context;
        public ChromeClientBase callbacks;
        public UrlSource urlSource;

        public Builder(int i) {
            this.urlSource = null;
            this.tabId = i;
        }

        public WebTab build() {
            return new WebTab(this.tabId, this.context, this.callbacks, this.urlSource);
        }

        public Builder setContext(Context context2) {
            this.context = context2;
            return this;
        }

        public Builder setCallbacks(ChromeClientBase chromeClientBase) {
            this.callbacks = chromeClientBase;
            return this;
        }

        public Builder setUrlSource(UrlSource urlSource2) {
            this.urlSource = urlSource2;
            return this;
        }
    }

    public WebTab(int id, Context context2, ChromeClientBase callbacks2, UrlSource urlSource2) {
        this.tabs = new ArrayList();
        this.currentIndex = -1;
        this.savedState = null;
        this.savedUrl = null;
        this.savedTitle = null;
        this.front = false;
        this.nextId = 1;
        this.lastActiveTime = 0;
        this.tabId = id;
        this.context = context2;
        this.callbacks = callbacks2;
        // A SavedTab with a non-empty URL defers all view creation to restoreState; any other
        // source with a non-null URL, even an empty one, opens an entry immediately.
        String url = urlSource2 == null ? null : urlSource2.getUrl();
        if (url != null && !url.isEmpty() && (urlSource2 instanceof SavedTab)) {
            this.savedUrl = url;
            this.savedState = ((SavedTab) urlSource2).getBundle();
            this.savedTitle = ((SavedTab) urlSource2).getTitle();
        } else if (url != null) {
            openNewTab(url);
        }
    }

    /**
     * The current view's URL becomes the referer. Forward entries are dropped first, so the new
     * holder always lands right after the current one: with 3 entries and currentIndex 0, entries
     * 2 and 1 go and the new one takes index 1.
     */
    public final void openNewTab(String url) {
        String referer;
        TabWebView refererView = getCurrentView();
        if (refererView != null) {
            refererView.disableForwardNavigation();
            referer = refererView.getUrl();
        } else {
            referer = null;
        }
        removeForwardTabs();
        TabHolder item = createItem();
        int index = this.tabs.size();
        TabWebView view = item.getWebView();
        this.tabs.add(index, item);
        // A blank or whitespace-only URL still creates and selects an entry, with nothing loaded
        // and a null URL notified.
        if (url == null || url.trim().isEmpty()) {
            notifyUrlChanged(view, null);
        } else {
            String url2 = url.trim();
            if (refererView != null) {
                // onLoadResource is sent on the previous view only, and only when there was one.
                this.callbacks.onLoadResource(refererView, url2);
            }
            view.setReferer(referer);
            notifyUrlChanged(view, url2);
            view.loadUrl(url2);
        }
        selectTabAt(index);
    }

    public TabHolder createItem() {
        // Each view gets a TabWebViewClient with this WebTab as override listener, so filter
        // results from any entry come back to shouldOverrideUrl.
        return new TabHolder(this.nextId++, new TabHolder.TabCallback() {

            @Override // app.tab.TabHolder.TabCallback
            public void onStateRestored(TabWebView tabWebView, String str) {
                WebTab.this.notifyUrlChanged(tabWebView, str);
            }

            @Override // app.tab.TabHolder.TabCallback
            public TabWebView createWebView() {
                TabWebView view = new TabWebView(WebTab.this.context);
                view.setTabId(WebTab.this.tabId);
                view.setWebViewClient(new TabWebViewClient(WebTab.this.callbacks, WebTab.this));
                view.setWebChromeClient(new ChromeClientAdapter(WebTab.this.callbacks));
                WebTab.this.notifyCreated(view);
                return view;
            }
        });
    }

    @Override // app.chrome.TabWebViewClient.UrlOverrideListener
    public boolean shouldOverrideUrl(TabWebView webView, WebResourceRequest webResourceRequest, String url, int result) {
        if (result == 3) {
            return true;
        }
        if (result == 1) {
            openNewTab(url);
            return true;
        } else if (result != 2) {
            return false;
        } else {
            if (webView != null) {
                webView.disableForwardNavigation();
            }
            removeForwardTabs();
            return false;
        }
    }

    /**
     * Removes from the end so earlier indices stay valid; with currentIndex -1 every entry goes.
     * With size 5 and currentIndex 2, entries 4 and 3 are discarded.
     */
    public final void removeForwardTabs() {
        for (int i = this.tabs.size() - 1; i > this.currentIndex; i--) {
            this.tabs.get(i).discard();
            this.tabs.remove(i);
        }
    }

    public int getProgress() {
        TabWebView tabWebView = getCurrentView();
        // With no view, 100 is reported, so isLoading is false.
        return tabWebView == null ? 100 : tabWebView.getProgress();
    }

    public final void navigate(boolean back) {
        TabWebView webView = getCurrentView();
        if (webView != null) {
            // The WebView's own history is used when it can move in the requested direction; only
            // otherwise does the tab switch to the neighbouring holder. Going back at index 0 with
            // no WebView history computes -1 and does nothing.
            if ((!back || !webView.canGoBack()) && (back || !webView.canGoForward())) {
                int index = back ? this.currentIndex - 1 : this.currentIndex + 1;
                if (index >= 0 && index < this.tabs.size()) {
                    selectTabAt(index);
                }
            } else if (back) {
                webView.goBack();
            } else {
                webView.goForward();
            }
        }
    }

    public final void saveAndClear() {
        // Runs at most once until restoreState clears savedState; for the front tab it only pauses
        // views instead of saving.
        if (this.savedState == null) {
            if (this.front) {
                releaseDistantTabs(0, 0);
                return;
            }
            // Title and URL are read while the current view still exists, because getTitle and
            // getUrl fall back to these fields once the list is cleared.
            this.savedTitle = getTitle();
            this.savedUrl = getUrl();
            // savedState is null here, so saveState builds a fresh bundle from the live entries.
            this.savedState = saveState();
            for (TabHolder tab : this.tabs) {
                tab.discard();
            }
            this.tabs.clear();
            this.currentIndex = -1;
        }
    }

    public final void releaseFarTabs() {
        // This keeps 3 entries behind and 2 ahead live. With 8 entries and currentIndex 5, entries
        // 0 and 1 are paused.
        releaseDistantTabs(3, 2);
    }

    // Pauses every held tab more than `before` behind or `after` ahead of the current one.
    public final void releaseDistantTabs(int before, int after) {
        int size = this.tabs.size();
        // Lists shorter than the window are left alone, even when the current entry sits near an
        // edge: releaseDistantTabs(3, 2) on 5 entries pauses nothing.
        if (size >= before + after + 1) {
            for (int index = 0; index < size; index++) {
                if (index < this.currentIndex - before || index > this.currentIndex + after) {
                    TabHolder item = this.tabs.get(index);
                    if (!item.isReleased()) {
                        item.pause();
                    }
                }
            }
        }
    }

    @Override // app.tabs2.Tab
    public void restoreState() {
        // Marks the tab as the front one, so resume sends the 9 progress notification.
        this.front = true;
        // With deferred state the list is empty here, so the front notification of 9 goes out with
        // a null view; selectTabAt in restoreTabs then sends 5 (front, not moved back) for the
        // restored entry.
        resume();
        Bundle bundle = this.savedState;
        if (bundle != null) {
            restoreTabs(bundle);
            // Cleared only after restoreTabs, which reads "CUR" from this.savedState rather than
            // from its parameter.
            this.savedState = null;
            this.savedUrl = null;
            this.savedTitle = null;
        }
    }

    public void restoreTabs(Bundle state) {
        Parcelable[] list = state.getParcelableArray("LIST");
        // A missing or empty "LIST" restores nothing, yet restoreState still drops the saved
        // fields.
        if (list != null && list.length != 0) {
            this.tabs.clear();
            int cur = this.savedState.getInt("CUR", -1);
            for (int i = 0; i < list.length; i++) {
                TabHolder item = createItem();
                Bundle bundle = (Bundle) list[i];
                if (bundle == null) {
                    // Each skipped null entry at or before the cursor shifts it down so it keeps
                    // pointing at the same entry: with [A, null, B, C] and CUR 2, cur becomes 1,
                    // and B is selected from [A, B, C].
                    if (i <= cur) {
                        cur--;
                    }
                } else {
                    item.setSavedState(bundle);
                    this.tabs.add(item);
                }
            }
            // A missing "CUR" (-1) selects the first entry.
            selectTabAt(Math.max(0, cur));
        }
    }

    public final void selectTabAt(int index) {
        // Computed before currentIndex changes; it sets flag 2 (moved back) or 4 (otherwise) in
        // the progress notification, with 1 meaning the front tab.
        boolean left = index < this.currentIndex;
        TabWebView oldView = getCurrentView();
        if (oldView != null) {
            // An entry still loading is stopped before it is paused.
            if (oldView.getProgress() < 100) {
                oldView.stopLoading();
            }
            oldView.onPause();
        }
        TabWebView newView = this.tabs.get(index).getWebView();
        this.currentIndex = index;
        newView.onResume();
        // Runs after currentIndex changes, so the live window centres on the new entry.
        releaseFarTabs();
        // Moving from entry 2 to 1 on the front tab sends 1|2 = 3; the first selection from -1 on
        // a background tab sends 0|4 = 4.
        this.callbacks.onStateChanged(getCurrentView(), (this.front ? 1 : 0) | (left ? 2 : 4));
    }

    public final void notifyCreated(TabWebView webView) {
        if (webView != null) {
            // Every new view from createItem, and the current view on refresh, is passed to
            // callbacks.close.
            this.callbacks.close(webView);
        }
    }

    public final void notifyUrlChanged(TabWebView webView, String savedUrl2) {
        if (webView != null) {
            // Also used with a null URL for blank entries and for restored holder state.
            this.callbacks.onPageCommitVisible(webView, savedUrl2);
        }
    }

    @Override // app.tabs2.Tab
    public TabWebView getCurrentView() {
        int i = this.currentIndex;
        if (i < 0 || i >= this.tabs.size()) {
            return null;
        }
        return this.tabs.get(this.currentIndex).peekWebView();
    }

    /**
     * The value 9 sets the front bit 1 used by selectTabAt together with 8, which only this method
     * sends.
     */
    @Override // app.tabs2.Tab
    public void resume() {
        TabWebView webView = getCurrentView();
        if (webView != null) {
            webView.onResume();
        }
        if (this.front) {
            this.callbacks.onStateChanged(webView, 9);
        }
    }

    @Override // app.tabs2.Tab
    public int getId() {
        return this.tabId;
    }

    @Override // app.tabs2.Tab
    public String getTitle() {
        TabWebView tabWebView = getCurrentView();
        // Before restoreState, or after saveAndClear, this is the saved title.
        return tabWebView == null ? this.savedTitle : tabWebView.getTitle();
    }

    @Override // app.tabs2.Tab
    public String getUrl() {
        TabWebView tabWebView = getCurrentView();
        return tabWebView == null ? this.savedUrl : tabWebView.getUrl();
    }

    @Override // app.tabs2.Tab
    public Bundle saveState() {
        Bundle bundle = this.savedState;
        if (bundle != null) {
            return bundle;
        }
        // No current view yields an empty bundle, which restoreTabs treats as nothing to restore.
        Bundle bundle2 = new Bundle();
        if (getCurrentView() == null) {
            return bundle2;
        }
        bundle2.putString("TITLE", getTitle());
        bundle2.putString("URL", getUrl());
        int count = this.tabs.size();
        int current = this.currentIndex;
        // The saved window holds up to 6 entries behind and 3 ahead: with 20 entries and
        // currentIndex 10, entries 4 through 13 are saved and CUR is 6.
        int start = Math.max(0, current - 6);
        int end = Math.min(this.currentIndex + 4, count);
        int current2 = this.currentIndex - start;
        Bundle[] list = new Bundle[(end - start)];
        for (int i = start; i < end; i++) {
            list[i - start] = this.tabs.get(i).getSavedState();
        }
        bundle2.putParcelableArray("LIST", list);
        bundle2.putInt("CUR", current2);
        return bundle2;
    }

    @Override // app.tabs2.Tab
    public boolean isLoading() {
        return getProgress() < 100;
    }

    @Override // app.tabs2.Tab
    public void reload() {
        TabWebView tabWebView = getCurrentView();
        if (tabWebView != null) {
            tabWebView.reload();
        }
    }

    @Override // app.tabs2.Tab
    public void pause() {
        TabWebView tabWebView = getCurrentView();
        if (tabWebView != null) {
            tabWebView.onPause();
        }
    }

    @Override // app.tabs2.Tab
    public boolean isFront() {
        return this.front;
    }

    @Override // app.tabs2.Tab
    public void stopLoading() {
        TabWebView tabWebView = getCurrentView();
        if (tabWebView != null) {
            tabWebView.stopLoading();
        }
    }

    @Override // app.tabs2.Tab
    public void goBack() {
        navigate(true);
    }

    @Override // app.tabs2.Tab
    public void clearHistory() {
        // currentIndex is not reset, so getCurrentView returns null until a new entry is added.
        for (TabHolder holder : this.tabs) {
            holder.discard();
        }
        this.tabs.clear();
    }

    @Override // app.tabs2.Tab
    public void refresh() {
        // The URL is read first. The current view then gets the creation and URL notifications
        // again, without being reloaded.
        String url = getUrl();
        TabWebView view = getCurrentView();
        if (view != null) {
            notifyCreated(view);
            notifyUrlChanged(view, url);
        }
    }

    @Override // app.tabs2.Tab
    public Bitmap getFavicon() {
        TabWebView view = getCurrentView();
        if (view == null) {
            return null;
        }
        return view.getFavicon();
    }

    @Override // app.tabs2.Tab
    public boolean canGoBack() {
        int i = this.currentIndex;
        // Any earlier holder counts as back history, just as navigate would move to it.
        if (i > 0) {
            return true;
        }
        TabWebView view = getCurrentView();
        return view != null && view.canGoBack();
    }

    @Override // app.tabs2.Tab
    public void moveToBack() {
        // front is cleared first, so resume sends no front notification until restoreState sets it
        // again.
        this.front = false;
        this.lastActiveTime = System.currentTimeMillis();
        pause();
    }

    @Override // app.tabs2.Tab
    public void loadUrl(String str) {
        TabWebView webView = getCurrentView();
        // shouldHandleUrl returning true swallows the URL entirely.
        if (str != null && !str.isEmpty() && !this.callbacks.shouldHandleUrl(str)) {
            String url = getUrl();
            // The same URL as the current one is reloaded in place; with no view (where getUrl is
            // savedUrl) it falls through to openNewTab.
            if (str.equals(url)) {
                if (webView != null) {
                    notifyUrlChanged(webView, str);
                    webView.reload();
                    return;
                }
            } else {
                // javascript: URLs run in the current view and never create an entry; with no view
                // they are dropped.
                if (URLUtil.isJavaScriptUrl(str)) {
                    if (webView != null) {
                        webView.loadUrl(str);
                    }
                    return;
                }
                // Loads in place when the view has no URL yet or doUpdateVisitedHistory declines;
                // otherwise falls through to openNewTab.
                if (webView != null && (url == null || url.isEmpty() || !this.callbacks.doUpdateVisitedHistory(webView, str, false))) {
                    notifyUrlChanged(webView, str);
                    webView.loadUrl(str);
                    this.callbacks.onLoadResource(webView, str);
                    // The in-place load also discards forward entries, as filter result 2 does in
                    // shouldOverrideUrl.
                    webView.disableForwardNavigation();
                    removeForwardTabs();
                    return;
                }
            }
            openNewTab(str);
        }
    }

    @Override // app.tabs2.Tab
    public SslCertificate getCertificate() {
        TabWebView view = getCurrentView();
        if (view == null) {
            return null;
        }
        return view.getCertificate();
    }

    @Override // app.tabs2.Tab
    public void resumeTimers() {
        TabWebView webView = getCurrentView();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override // app.tabs2.Tab
    public void goForward() {
        navigate(false);
    }

    @Override // app.tabs2.Tab
    public void selectTab(int index) {
        // Index 0 saves and clears the tab. Any other index n splits n-1 into ceil and floor
        // halves for the live window: 6 gives 3 behind and 2 ahead, and 1 gives 0 and 0.
        if (index >= 0 && index < this.tabs.size()) {
            if (index == 0) {
                saveAndClear();
                return;
            }
            int back = index - 1;
            double back2 = (double) back;
            int before = (int) Math.ceil(back2 / 2.0d);
            releaseDistantTabs(before, back - before);
        }
    }

    @Override // app.tabs2.Tab
    public void pauseTimers() {
        TabWebView webView = getCurrentView();
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @Override // app.tabs2.Tab
    public boolean canGoForward() {
        int i = this.currentIndex;
        // Any later holder counts as forward history.
        if (i < this.tabs.size() - 1) {
            return true;
        }
        TabWebView view = getCurrentView();
        return view != null && view.canGoForward();
    }

    @Override // app.tabs2.Tab
    public void requestFocus() {
        TabWebView tabWebView = getCurrentView();
        if (tabWebView != null) {
            tabWebView.requestFocus();
        }
    }
}
