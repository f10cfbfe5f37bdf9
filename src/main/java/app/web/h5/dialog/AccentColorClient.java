/*
 * Keeps a per-host accent color for tabs: the color is sampled from the rendered page, cached in
 * colorCache, set on the tab, and sent to the listener when the tab is on screen. A stored 0 works
 * as a "pending" marker. scheduleColorUpdate writes 0 before posting a sample 200 ms later, so
 * hasPolicy blocks repeat scheduling, while getPolicy callers read 0 as "no color yet". Sampling
 * starts when a page finishes or while a load is between 71 and 99 percent. onPageStarted and
 * onStateChanged only read the cache.
 */
package app.web.h5.dialog;

import android.graphics.Bitmap;

import app.web.UrlChecker;
import app.chrome.ChromeClientBase;
import app.settings2.SettingsStore2;
import app.tab.TabWebView;
import app.ui.util.ColorUtils;
import app.web.h5.SitePolicyStore;
import app.web.url.UrlUtils;
import app.web.url.WebViewReleaser;

import mark.viaa.gp.R;

public class AccentColorClient extends ChromeClientBase {

    public final SitePolicyStore colorCache;
    public final SettingsStore2 settings;
    public final AccentColorCallback listener;

    public AccentColorClient(SitePolicyStore colorCache, SettingsStore2 settings, AccentColorCallback listener) {
        this.colorCache = colorCache;
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    public void onPageFinished(TabWebView tab, String title) {
        scheduleColorUpdate(tab, UrlUtils.getHostOrEmpty(title));
    }

    @Override
    public void onProgressChanged(TabWebView tab, int progress) {
        // Only progress 71 to 99 can start an early sample; for example 70 and 100 both return
        // here.
        if (progress <= 70 || progress >= 100) return;
        String url = tab.getUrl();
        String domain = UrlUtils.getHostOrEmpty(url);
        int cachedColor = colorCache.getPolicy(domain);
        boolean isHome = UrlChecker.isHomePage(tab.getContext(), url);
        // A 0 here covers both "no entry" and "sample pending"; the hasPolicy check in
        // scheduleColorUpdate then drops the pending case.
        if (cachedColor == 0 && !isHome) {
            scheduleColorUpdate(tab, domain);
        }
    }

    @Override
    public void onPageStarted(TabWebView tab, String url, Bitmap icon) {
        boolean isHome = UrlChecker.isHomePage(tab.getContext(), url);
        String domain = UrlUtils.getHostOrEmpty(url);
        int color = colorCache.getPolicy(domain);
        int resultColor = 0;
        boolean isShown = tab.isShown();
        // The home page clears the tab's color and still reports 0. A visible tab with no cached
        // color reports the R.color.k resource color without setting it on the tab. A hidden tab
        // with no cached color reports nothing.
        if (isHome) {
            tab.setAccentColor(0);
        } else if (color != 0) {
            tab.setAccentColor(color);
            resultColor = color;
        } else if (isShown) {
            resultColor = ColorUtils.getColor(tab.getContext(), R.color.k);
        }
        if (isShown) {
            listener.onAccentColor(resultColor);
        }
    }

    @Override
    public void onStateChanged(TabWebView tab, int progress) {
        // Only states with the lowest bit set are handled; for example 3 passes and 2 returns.
        if (tab == null || (progress & 1) != 1) {
            return;
        }
        String url = tab.getUrl();
        boolean isHome = UrlChecker.isHomePage(tab.getContext(), url);
        int color;
        if (isHome) {
            color = 0;
        } else {
            color = colorCache.getPolicy(UrlUtils.getHostOrEmpty(url));
        }
        // A non-home page with no cached color sends nothing, so the UI keeps whatever color it
        // last had.
        if (isHome || color != 0) {
            listener.onAccentColor(color);
        }
    }

    //--------------------------------------------------------------------------
    // 主题色逻辑

    /**
     * 调度主题色更新
     * <p>
     * 如果满足条件，会在 200ms 后尝试提取网页主题色并更新 UI
     *
     * @param tab    当前标签页
     * @param domain 当前域名
     */
    public final void scheduleColorUpdate(final TabWebView tab, final String domain) {
        if (tab == null
                || domain == null
                || domain.isEmpty()
                || colorCache.hasPolicy(domain)
                || settings.isNightMode()) {
            return;
        }
        // Reserving the domain with 0 first makes further calls within the 200 ms window hit
        // hasPolicy and return.
        colorCache.setPolicy(domain, 0);
        tab.postDelayed(() -> applyAccentColor(tab, domain), 200);
    }

    /**
     * 应用主题色
     * <p>
     * 从网页中提取主题色，缓存并应用到 WebView 上
     * 仅在 WebView 可见时通知 UI 更新颜色
     *
     * @param tab 当前标签页
     * @param url 对应的域名
     */
    private void applyAccentColor(final TabWebView tab, final String url) {
        // The sampled pixel replaces the 0 placeholder. If the pixel itself is 0, getPolicy
        // callers still see no color, and hasPolicy keeps blocking a new sample for that domain.
        int color = WebViewReleaser.getViewPixel(tab);
        colorCache.setPolicy(url, color);
        tab.setAccentColor(color);
        // 仅当 WebView 可见时，通知 UI 更新主题色
        if (tab.isShown()) {
            listener.onAccentColor(color);
        }
    }

    //--------------------------------------------------------------------------
    /**
     * 主题色回调接口，由监听器实现
     */

    public interface AccentColorCallback {
        void onAccentColor(int color);
    }
}
