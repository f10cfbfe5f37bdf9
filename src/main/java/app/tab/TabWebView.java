/*
 * A WebView that adds per-tab privacy headers, a one-shot referer, an Accept-Language list and a
 * cap on forward navigation. loadUrl takes the plain path only when flags, referer and
 * acceptLanguage are all unset; otherwise it builds a header map from them. saveState and
 * restoreState carry accentColor in the same bundle as the history.
 */
package app.tab;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TabWebView extends WebView {

    public int flags = 0;
    /**
     * Forward steps still allowed, where Integer.MAX_VALUE means no limit. After
     * disableForwardNavigation sets it to 0, one goBack raises it to 1, which allows exactly one
     * goForward.
     */
    public int navigationDepth = Integer.MAX_VALUE;
    public String referer = null;
    public boolean refererPending = false;
    public int accentColor = 0;
    public int tabId = 0;

    public boolean userScrolled = false;

    public String acceptLanguage = null;

    public TabWebView(Context context) {
        super(context);
    }

    public void addFlags(int f) {
        flags |= f;
    }

    public void removeFlags(int f) {
        flags &= ~f;
    }

    public boolean isUserScrolled() {
        return userScrolled;
    }

    public boolean canGoForward() {
        return (navigationDepth > 0) && super.canGoForward();
    }

    public void disableForwardNavigation() {
        navigationDepth = 0;
    }

    public void enableForwardNavigation() {
        navigationDepth = Integer.MAX_VALUE;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getFlags() {
        return flags;
    }

    public String getReferer() {
        return referer;
    }

    public int getTabId() {
        return tabId;
    }

    @Override
    public void goBack() {
        // Skipping the increment at MAX_VALUE also keeps the counter from overflowing.
        if (navigationDepth < Integer.MAX_VALUE && canGoBack()) {
            ++navigationDepth;
        }
        super.goBack();
    }

    @Override
    public void goForward() {
        if (canGoForward()) {
            --navigationDepth;
        }
        super.goForward();
    }

    @Override
    public void loadUrl(String url) {
        if ((flags == 0) && (referer == null) && (acceptLanguage == null)) {
            super.loadUrl(url);
        } else {
            HashMap<String, String> headers = new HashMap<>();
            // flag 1: do not track
            if ((flags & 1) == 1) {
                headers.put("DNT", "1");
            }
            // flag 2: save data
            if ((flags & 2) == 2) {
                headers.put("Save-Data", "on");
            }
            // flag 4: global privacy control
            if ((flags & 4) == 4) {
                headers.put("Sec-GPC", "1");
            }
            // The referer is sent once. Clearing refererPending drops it from later loads until
            // setReferer is called again.
            if (refererPending && (referer != null)) {
                headers.put("Referer", referer);
                refererPending = false;
            }
            // flag 8: blank out the identifying headers
            if ((flags & 8) == 8) {
                headers.put("X-Requested-With", "");
                headers.put("X-Wap-Profile", "");
            }
            if (acceptLanguage != null) {
                headers.put("Accept-Language", acceptLanguage);
            }
            super.loadUrl(url, headers);
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (clampedX && (getParent() != null)) {
            userScrolled = true;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch-down resets userScrolled, setting it to true only when no URL is loaded. A
        // horizontally clamped overscroll sets it to true as well.
        if ((getParent() != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
            userScrolled = getUrl() == null;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public WebBackForwardList restoreState(Bundle state) {
        // COLOR falls back to the current accentColor when the bundle lacks it.
        setAccentColor(state.getInt("COLOR", accentColor));
        return super.restoreState(state);
    }

    @Override
    public WebBackForwardList saveState(Bundle state) {
        WebBackForwardList result = super.saveState(state);
        // COLOR is stored only when the history was saved.
        if (result != null) {
            state.putInt("COLOR", getAccentColor());
        }
        return result;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    /**
     * "fr-FR" becomes "fr-FR,en-US" and then the header "fr-FR,fr;q=0.9,en-US;q=0.8,en;q=0.7".
     * Duplicates and empty items are skipped, and empty input clears the header.
     */
    public void setAcceptLanguageLocales(String locales) {
        if (TextUtils.isEmpty(locales)) {
            acceptLanguage = null;
        } else {
            // append en-US when it is not in the list.
            if (!locales.contains("en-US")) {
                locales = locales + ",en-US";
            }
            String[] arr = locales.split(",");
            StringBuilder sb = new StringBuilder();
            float weight = 1.0f;
            Set<String> set = new HashSet<>();
            for (int i = 0; i < arr.length; ++i) {
                String item = arr[i];
                if (item != null && !item.isEmpty() && !set.contains(item)) {
                    set.add(item);
                    // Each new entry lowers the weight by 0.1, with a floor of 0.1.
                    weight = Math.max(0.1f, weight - 0.1f);
                    sb.append(',').append(item);
                    // add the main language of sub tag
                    int idx = item.indexOf('-');
                    String mainLang = (idx > 0) ? item.substring(0, idx) : item;
                    if (!item.equals(mainLang) && !set.contains(mainLang)) {
                        set.add(mainLang);
                        // The first entry's main language shares that entry's weight. Later main
                        // languages close the full tag's weight and take the next step down.
                        if (i == 0) {
                            sb.append(',').append(mainLang);
                        } else {
                            sb.append(";q=").append(String.format(Locale.ROOT, "%.1f", weight))
                                    .append(',').append(mainLang);
                            weight = Math.max(0.1f, weight - 0.1f);
                        }
                    }
                    sb.append(";q=").append(String.format(Locale.ROOT, "%.1f", weight));
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(0);
                acceptLanguage = sb.toString();
            }
        }
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setReferer(String url) {
        // URLUtil.isNetworkUrl passes only http and https URLs. Anything else clears both the
        // referer and the pending flag.
        if (!URLUtil.isNetworkUrl(url)) {
            url = null;
        }
        referer = url;
        refererPending = url != null;
    }

    public void setTabId(int id) {
        tabId = id;
    }
}
