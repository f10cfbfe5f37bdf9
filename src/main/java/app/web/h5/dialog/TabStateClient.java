/*
 * Keeps the browser chrome in step with tab loading, all through TabStateCallback. That covers the
 * URL text, progress bar, title and certificate info, tab refreshes, URL recording, and saving
 * favicons and touch icons in the background. tabWhitelisted maps each tab id to whether its
 * latest page start or loaded resource was a home page. onProgressChanged reads it so that only
 * non-home tabs show real progress.
 */
package app.web.h5.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import app.web.UrlChecker;
import app.chrome.ChromeClientBase;
import app.settings2.SettingsStore2;
import app.tab.TabWebView;
import app.util.AsyncTasks;
import app.util.AvatarUtils;
import app.util.FaviconUtil;
import app.web.url.UrlUtils;

import java.util.HashMap;

public class TabStateClient extends ChromeClientBase {

    /**
     * Written by onPageStarted and onLoadResource and never removed here. A missing entry reads as
     * null, which onProgressChanged treats the same as home (100).
     */
    public final HashMap<Integer, Boolean> tabWhitelisted;

    public final SettingsStore2 settings;
    public final TabStateCallback callback;

    public TabStateClient(SettingsStore2 settings, TabStateCallback callback) {
        this.tabWhitelisted = new HashMap<>();
        this.settings = settings;
        this.callback = callback;
    }

    @Override
    public void onPageFinished(TabWebView tab, String title) {
        // This is what restores pages hidden in onPageStarted; it is harmless for tabs
        // that were never hidden.
        tab.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStarted(TabWebView tab, String url, Bitmap icon) {
        boolean isHome = UrlChecker.isHomePage(tab.getContext(), url);
        tabWhitelisted.put(tab.getTabId(), isHome);
        if (tab.isShown()) {
            final boolean hasUrl = !TextUtils.isEmpty(url);
            // 满足条件时先隐藏 WebView，直到标题更新后再显示
            if (settings.isNightMode()
                    && settings.isWebPageDarkening()
                    && settings.getWebSettingsFlags().isJavaScriptEnabled()
                    // 只针对非主页 URL
                    && hasUrl
                    && !isHome) {
                // The page stays hidden until onPageFinished sets it VISIBLE again, so it is not
                // seen undarkened while darkening applies.
                tab.setVisibility(View.GONE);
            }
            callback.setUrlText(url);
        }
        // Home pages skip the tab refresh when they start.
        if (!isHome) {
            callback.refreshTab(tab.getTabId());
        }
    }

    @Override
    public void onStateChanged(TabWebView tab, int progress) {
        // With a null tab, a state that has the low bit set clears the current tab; any other
        // state does nothing.
        boolean isStart = (progress & 1) == 1;
        if (tab == null) {
            if (isStart) {
                callback.setCurrentTab(null);
            }
            return;
        }
        // Every state change refreshes the tab; the steps below run only for states with the low
        // bit set.
        callback.refreshTab(tab.getTabId());
        if (!isStart) {
            return;
        }
        callback.setCurrentTab(tab);
        final String url = tab.getUrl();
        final String title = tab.getTitle();
        final SslCertificate cert = tab.getCertificate();
        boolean isHome = UrlChecker.isHomePage(tab.getContext(), url);
        callback.setUrlText(url);
        // Home pages always show full progress.
        callback.setProgress(isHome ? 100 : tab.getProgress());
        // A non-empty title wins. Otherwise a non-home URL stands in as the title. A home page
        // with an empty title updates nothing.
        if (!TextUtils.isEmpty(title)) {
            callback.showPageInfo(title, url, cert);
        } else if (!isHome && !TextUtils.isEmpty(url)) {
            // 标题为空时用 url 作为标题
            callback.showPageInfo(url, url, cert);
        }
    }

    @Override
    public void onLoadResource(TabWebView tab, String url) {
        boolean isHome = UrlChecker.isHomePage(tab.getContext(), url);
        // The flag follows the URL of the latest loaded resource, not only the page URL.
        tabWhitelisted.put(tab.getTabId(), isHome);
    }

    @Override
    public void onProgressChanged(TabWebView tab, int progress) {
        if (!tab.isShown()) {
            return;
        }
        Boolean isHome = tabWhitelisted.get(tab.getTabId());
        // The map holds autoboxed values, which are the canonical Boolean instances, so this
        // identity test matches a stored false. Null or true shows 100.
        if (isHome == Boolean.FALSE) {
            callback.setProgress(progress);
        } else {
            callback.setProgress(100);
        }
    }

    @Override
    public void onReceivedIcon(TabWebView tab, Bitmap icon) {
        // The tab is refreshed even when no icon came. The save runs in the background with the
        // URL captured now.
        callback.refreshTab(tab.getTabId());
        if (icon == null) {
            return;
        }
        Context context = tab.getContext();
        String url = tab.getUrl();
        AsyncTasks.execute(() -> FaviconUtil.saveFavicon(context, url, icon));
    }

    @Override
    public void onReceivedTitle(TabWebView tab, String title) {
        String url = tab.getUrl();
        if (tab.isShown()) {
            final SslCertificate cert = tab.getCertificate();
            callback.showPageInfo(title, url, cert);
        }
        // Recording and refresh happen even for hidden tabs; only the page info needs the tab to
        // be visible.
        callback.recordUrl(title, url);
        callback.refreshTab(tab.getTabId());
    }

    @Override
    public void onReceivedTouchIconUrl(TabWebView tab, String url, boolean precomposed) {
        // favicon.ico URLs and file pages are skipped. The domain comes from the tab's page URL,
        // not from the icon URL.
        if (url.contains("favicon.ico") || URLUtil.isFileUrl(tab.getUrl())) {
            return;
        }
        String domain = UrlUtils.getHostOrEmpty(tab.getUrl());
        String avatarDirPath = AvatarUtils.getIconDir(tab.getContext());
        AsyncTasks.execute(() -> {
            AvatarUtils.downloadIcon(avatarDirPath, url, domain);
        });
    }

    //--------------------------------------------------------------------------

    public interface TabStateCallback {
        void setCurrentTab(TabWebView tab);

        void setUrlText(String url);

        void refreshTab(int tabId);

        void recordUrl(String title, String url);

        void showPageInfo(String title, String url, SslCertificate cert);

        void setProgress(int progress);
    }
}
