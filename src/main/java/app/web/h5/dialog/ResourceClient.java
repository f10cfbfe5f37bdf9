/*
 * Reports each tab's page starts, resource requests and state changes to DialogQueueManager, and
 * passes its verdicts on through ResourceCallback. onPageStarted resets tracking for the tab with
 * the new URL. Each intercepted request is enqueued with whether a response was supplied and
 * whether it is a range request from byte 0. A state change with the low bit set asks the tracker
 * whether the tab can show.
 */
package app.web.h5.dialog;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.web.UrlChecker;
import app.chrome.ChromeClientBase;
import app.tab.TabWebView;
import app.web.h5.DialogQueueManager;

public class ResourceClient extends ChromeClientBase {

    public final DialogQueueManager resourceTracker;
    public final ResourceCallback callback;

    public ResourceClient(DialogQueueManager resourceTracker, ResourceCallback callback) {
        this.resourceTracker = resourceTracker;
        this.callback = callback;
    }

    @Override
    public void onStateChanged(TabWebView tab, int progress) {
        if (tab == null) {
            return;
        }
        boolean isStart = (progress & 1) == 1;
        // The current tab is updated on every state change, even when the low bit is clear.
        resourceTracker.setCurrentTab(tab.getTabId(), tab.getId());
        if (isStart) {
            callback.onResourceChecked(resourceTracker.canShow(tab.getTabId()));
        }
    }

    @Override
    public void onPageStarted(TabWebView tab, String url, Bitmap icon) {
        resourceTracker.reset(tab.getTabId(), tab.getId(), url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(TabWebView tab, WebResourceRequest request, String url, String urlNs) {
        // Interception is delegated first, and its response is returned unchanged on every path.
        // The tracker only learns whether it was non-null.
        WebResourceResponse resp = callback.interceptRequest(request, url, urlNs);
        if (UrlChecker.isHomePage(tab.getContext(), url)) {
            // 内置主页不记录
            return resp;
        }
        if (url.endsWith("via_inject_blocker.css")) {
            return resp;
        }

        // True only on API 21 and up, when the Range header starts with "bytes=0-". For example
        // "bytes=0-1023" gives true and "bytes=500-" gives false.
        boolean isRanged = false;
        // 从头开始的范围请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null && request.getRequestHeaders() != null) {
            String range = request.getRequestHeaders().get("Range");
            isRanged = range != null && range.startsWith("bytes=0-");
        }
        boolean isInitiator = resourceTracker.enqueue(tab.getTabId(), tab.getId(), url, resp != null, isRanged);
        // Enqueueing happens for every tab, but the result is reported only for a visible one.
        if (tab.isShown()) {
            callback.onResourceChecked(isInitiator);
        }
        return resp;
    }

    //--------------------------------------------------------------------------

    public interface ResourceCallback {
        WebResourceResponse interceptRequest(WebResourceRequest request, String url, String urlNs);

        void onResourceChecked(boolean canShow);
    }
}
