/*
 * Sets up each tab's WebView. close() adds view listeners, JavaScript interfaces and storage
 * bridges. applySettings pushes global flags: dark mode, windows, geolocation, safe browsing, tab
 * flags, accept-language, cookies and debugging. applyUserAgent picks UA, JavaScript, image and
 * zoom values from an enabled ConfigStore entry for the host, or from global settings.
 * filterRequest sorts navigations into codes 0 to 3 and reapplies settings for the target URL
 * before it loads. The R.id.dm tag holds the key last applied (a host, "f", or the settings tag)
 * so repeat calls can skip. The R.id.dh tag marks a tab whose next URL gets special handling.
 */
package app.web.h5.dialog;

import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import app.web.UrlChecker;
import app.cache.CacheEntry;
import app.cache.memory.ConfigStore;
import app.chrome.ChromeClientBase;
import app.search.history.KeywordCache;
import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;
import app.tab.TabWebView;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.util.LocaleUtils;
import app.util.UserAgentBuilder;
import app.di.AppAccessors;
import app.log.Logger2;
import app.web.h5.WebEventListener;
import app.web.url.UrlUtils;
import app.web.url.WebViewReleaser;
import app.webview.network.intercept.record.RequestRecorder;

import mark.viaa.gp.R;

public class SettingsClient extends ChromeClientBase {

    public final ConfigStore siteProfiles;
    public final SettingsStore2 settings;
    public final WebViewCallback callback;

    public SettingsClient(ConfigStore siteProfiles, SettingsStore2 settings, WebViewCallback callback) {
        this.siteProfiles = siteProfiles;
        this.settings = settings;
        this.callback = callback;
    }

    //--------------------------------------------------------------------------

    @Override
    public void onPageCommitVisible(TabWebView tab, String url) {
        // 1. 应用全局设置到 WebView
        applySettings(tab);
        // 2. 按 URL 策略动态调整 UA、JS、图片等
        applyUserAgent(tab, url);
    }

    //--------------------------------------------------------------------------

    @Override
    public void close(TabWebView tab) {
        // Base configuration comes first; the steps below add autofill, visuals, listeners and
        // bridges on top of it.
        WebViewReleaser.configureWebView(tab);
        // 允许 WebView 自动填充
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tab.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
        ViewUtil.setEdgeEffectColor(tab, ColorUtils.getColor(tab.getContext(), R.color.ag));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tab.setScrollBarSize(ThemeUtils.getThemeDimension(tab.getContext(), R.dimen.a2));
        }
        // Downloads, long presses and touches are all routed to the callback.
        tab.setDownloadListener(callback::onDownloadStart);
        tab.setOnLongClickListener(v -> consumeLongPress(v));
        tab.setOnTouchListener((v, event) -> dispatchTouch(v, event));
        // The three names are removed, then the callback's bridge is exposed to page scripts as
        // the object "via".
        tab.removeJavascriptInterface("searchBoxJavaBridge_");
        tab.removeJavascriptInterface("accessibility");
        tab.removeJavascriptInterface("accessibilityTraversal");
        tab.addJavascriptInterface(callback.getJsBridge(), "via");

        // Storage access and the request recorder are attached after the bridge.
        AppAccessors.getStorageAccess().attach(tab);
        RequestRecorder.getInstance().injectBridge(tab);
    }

    /**
     * Returning true consumes the long press, which happens only while fullscreen is active and
     * the callback is non-null.
     */
    private boolean consumeLongPress(View v) {
        return callback != null && callback.isFullscreenActive();
    }

    /**
     * The touch is consumed only when the callback exists and says it handled the event.
     */
    private boolean dispatchTouch(View v, MotionEvent event) {
        return callback != null && callback.handleTouch(v, event);
    }

    //--------------------------------------------------------------------------

    @Override
    public int filterRequest(TabWebView tab, WebResourceRequest request, String url) {
        // A marked tab loading an http or https URL loses the mark and returns 3. About 20 ms
        // later, settings are reapplied for that URL, loading is stopped, and the URL is loaded
        // again, so the new UA and flags apply to the request.
        if (tab != null && tab.getTag(R.id.dh) != null && URLUtil.isNetworkUrl(url)) {
            // 清除标记后稍后重新加载该地址
            tab.setTag(R.id.dh, null);
            String pendingUrl = url;
            tab.postDelayed(() -> {
                onPageCommitVisible(tab, pendingUrl);
                tab.stopLoading();
                tab.loadUrl(pendingUrl);
            }, 20);
            return 3;
        }

        // When the callback takes over the URL, the result is also 3 and nothing below runs.
        if (shouldHandleUrl(url)) {
            return 3;
        }

        boolean isRedirected;
        // On API 24 and up, a request counts as redirected if it is marked as a redirect or has no
        // user gesture. Older APIs use the hit test, where no result or UNKNOWN_TYPE means no
        // tapped target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request != null) {
            isRedirected = request.isRedirect() || !request.hasGesture();
        } else {
            // 没有点击目标时视为重定向
            isRedirected = tab != null && (tab.getHitTestResult() == null || tab.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE);
        }
        boolean forWebPage = !isRedirected;

        String curUrl = tab == null ? null : tab.getUrl();
        boolean isHome = tab != null && UrlChecker.isHomePage(tab.getContext(), url);
        // Crossing between the home page and other pages always counts as a page navigation, and
        // home to home never does. For example, going from home to a site gives true even when
        // redirected.
        if (isHome != (tab != null && UrlChecker.isHomePage(tab.getContext(), curUrl))) {
            forWebPage = true;
        } else if (isHome) {
            forWebPage = false;
        }
        // A mark still present here belongs to a non-network URL. It is cleared, and the
        // navigation is not treated as a page load.
        if (tab != null && tab.getTag(R.id.dh) != null) {
            tab.setTag(R.id.dh, null);
            forWebPage = false;
        }

        // Code 1 comes only when link interception is on, the host is not whitelisted, and the
        // navigation counts as a page load.
        if (shouldBlockUrl(url) && forWebPage) {
            return 1;
        }

        if (tab != null) {
            // For a redirect inside the same root domain, the source host's settings are kept.
            // This applies when the source has an enabled entry with a custom UA id or desktop
            // mode and the target has no enabled entry; settings are then applied for curUrl
            // instead of the target.
            if (isRedirected) {
                String srcHost = UrlUtils.getHostOrEmpty(curUrl);
                String targetHost = UrlUtils.getHostOrEmpty(url);
                CacheEntry srcEntry = siteProfiles.getEntry(srcHost);
                CacheEntry targetEntry = siteProfiles.getEntry(targetHost);
                if (srcEntry != null
                        && srcEntry.isEnabled()
                        && !(targetEntry != null
                        && targetEntry.isEnabled())
                        && (srcEntry.getUserAgentId() != -1 || srcEntry.isDesktopMode(false))
                        // 同一根域名，如 cn.bing.com -> www.bing.com
                        && UrlUtils.getDomainName(srcHost).equals(UrlUtils.getDomainName(url))) {
                    url = curUrl;
                }
            }
            // Any non-null tab that reaches here gets settings reapplied and returns 2. A null tab
            // returns 0.
            onPageCommitVisible(tab, url);
            return 2;
        }
        return 0;
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return callback.shouldOverrideUrl(url);
    }

    //--------------------------------------------------------------------------
    // 不受限制的主机

    public final boolean isWhitelistedHost(String url) {
        // Hosts are compared exactly, except the "192.168." prefix. An unparsable URL gives an
        // empty host, which is not whitelisted.
        final String host = UrlUtils.getHostOrEmpty(url);
        return "forum.softpedia.com".equals(host)
                || "3g.163.com".equals(host)
                || "bbs.binmt.cc".equals(host)
                || host.startsWith("192.168.");
    }

    /**
     * 开启对应设置且主机不在白名单中时返回 true
     *
     * @param url url
     */
    public final boolean shouldBlockUrl(String url) {
        return settings.getWebSettingsFlags().isLinkInterceptEnabled() && !isWhitelistedHost(url);
    }

    //--------------------------------------------------------------------------

    public final void applySettings(TabWebView webView) {
        // This runs on every visible commit and before each reload in filterRequest, so every
        // value is written again each time rather than only changed ones.
        WebSettings ws = webView.getSettings();
        WebSettingsFlags flags = settings.getWebSettingsFlags();

        // 网页变暗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isDark = settings.isNightMode() && settings.isAlgorithmicDarkening();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ws.setAlgorithmicDarkeningAllowed(isDark);
            } else if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                WebSettingsCompat.setForceDark(ws, isDark ? 2 : 0);
            }
        }
        ws.setSupportMultipleWindows(flags.isMultipleWindowsEnabled());
        ws.setGeolocationEnabled(flags.isGeolocationEnabled());
        if (Build.VERSION.SDK_INT <= 18) {
            // API-18 Deprecated
            ws.setSavePassword(flags.isSavePasswordEnabled());
        }

        // 缓存策略
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Any Throwable is logged, so a failure here does not stop the settings that
                // follow.
                ws.setSafeBrowsingEnabled(!flags.isSafeBrowsingDisabled());
            } catch (Throwable t) {
                Logger2.error(t);
            }
        }

        // Each of tab flags 1, 2, 4 and 8 is added or removed to match its setting, so turning a
        // setting off also clears a flag added earlier. An exception skips the rest of this block
        // silently, but the cookie steps still run.
        try {
            if (flags.hasTabFlag1()) {
                webView.addFlags(1);
            } else {
                webView.removeFlags(1);
            }

            if (flags.hasTabFlag2()) {
                webView.addFlags(2);
            } else {
                webView.removeFlags(2);
            }

            if (flags.hasTabFlag4()) {
                webView.addFlags(4);
            } else {
                webView.removeFlags(4);
            }

            if (flags.hasTabFlag8()) {
                webView.addFlags(8);
            } else {
                webView.removeFlags(8);
            }
            if (settings.isCustomAcceptLanguage()) {
                webView.setAcceptLanguageLocales(LocaleUtils.getLocales());
            } else {
                webView.setAcceptLanguageLocales(null);
            }
        } catch (final Exception ignored) {
            // 忽略
        }

        // Cookies
        boolean acceptCookies = flags.isCookiesEnabled();
        CookieManager.getInstance().setAcceptCookie(acceptCookies);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted only if cookies are accepted at all.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, acceptCookies && flags.isThirdPartyCookiesEnabled());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static, process-wide switch, so it affects every WebView, not only this
            // tab.
            WebView.setWebContentsDebuggingEnabled(flags.isWebDebuggingEnabled());
        }
    }

    /**
     * 按站点配置或全局设置应用 UA、JS、图片加载和文字缩放
     *
     * @param webView 视图
     * @param url     URL
     */
    public final void applyUserAgent(TabWebView webView, String url) {
        // The R.id.dm tag holds the key of the configuration last applied to this WebView; a
        // matching key makes the call return early.
        String curUrl = (String) webView.getTag(R.id.dm);
        WebSettings ws = webView.getSettings();
        WebSettingsFlags flags = settings.getWebSettingsFlags();

        // File pages get fixed values once and the tag "f". A later non-file page has a different
        // key, so it is configured again.
        if (url != null && URLUtil.isFileUrl(url)) {
            // file:// 页面只需设置一次
            if ("f".equals(curUrl)) {
                return;
            }
            // 显示 HTML 背景
            webView.setBackgroundColor(Color.TRANSPARENT);
            ws.setLoadsImagesAutomatically(true);
            ws.setBlockNetworkImage(false);
            ws.setJavaScriptEnabled(true);
            ws.setUserAgentString(settings.getUserAgent());
            ws.setTextZoom(100);
            webView.setTag(R.id.dm, "f");
            return;
        }

        String domain = UrlUtils.getHostOrEmpty(url);
        CacheEntry entry = siteProfiles.getEntry(domain);

        // A host with an enabled entry is keyed by the host itself. An empty host always takes the
        // global branch.
        if (domain.length() > 0 && entry != null && entry.isEnabled()) {
            // 与上次应用的域名相同则跳过
            if (domain.equals(curUrl)) {
                return;
            }
            boolean isDesktop = entry.isDesktopMode(flags.isDesktopMode());
            // 继承全局设置
            int id = entry.getUserAgentId() == -1000 ? settings.getUserAgentId() : entry.getUserAgentId();
            String ua = null;
            if (id <= 0) {
                ua = entry.getUserAgent(settings.getUserAgent());
            } else {
                ua = KeywordCache.getInstance().getKeyword(id);
            }
            ua = UserAgentBuilder.build(id, ua, settings.getUserAgentExtra(), isDesktop);
            ws.setUserAgentString(ua);
            ws.setJavaScriptEnabled(entry.isJavaScriptEnabled(flags.isJavaScriptEnabled()));
            boolean loadImages = entry.isLoadImages(flags.isLoadImagesEnabled());
            ws.setLoadsImagesAutomatically(loadImages);
            ws.setBlockNetworkImage(!loadImages);
            ws.setTextZoom(settings.getTextZoom());
        } else {
            // 没有站点配置时使用全局设置
            if (settings.getSettingsTag().equals(curUrl)) {
                return;
            }
            ws.setUserAgentString(UserAgentBuilder.build(settings.getUserAgentId(), settings.getUserAgent(),
                    settings.getUserAgentExtra(), flags.isDesktopMode()));
            ws.setJavaScriptEnabled(flags.isJavaScriptEnabled());
            ws.setLoadsImagesAutomatically(flags.isLoadImagesEnabled());
            ws.setBlockNetworkImage(!flags.isLoadImagesEnabled());
            ws.setTextZoom(settings.getTextZoom());
            domain = settings.getSettingsTag();
        }
        webView.setTag(R.id.dm, domain);
        // The background is black only in night mode with a black background; otherwise white.
        // File pages keep the transparent background set above.
        webView.setBackgroundColor(settings.isNightMode() && settings.isBlackBackground() ? Color.BLACK : Color.WHITE);
    }

    //--------------------------------------------------------------------------

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Returning true marks console messages as handled, so the WebView does not log them.
        return true;
    }

    @Override
    public boolean onConsoleMessage(String message, int lineNumber, String sourceID) {
        return true;
    }

    //--------------------------------------------------------------------------

    public interface WebViewCallback {
        boolean isFullscreenActive();

        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        boolean handleTouch(View v, MotionEvent event);

        boolean shouldOverrideUrl(String url);

        WebEventListener getJsBridge();
    }
}
