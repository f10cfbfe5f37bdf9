/*
 * Contract for a browser tab with its own back and forward history, state save and restore, front
 * or background status, and lifecycle calls (pause, resume, timers) passed on to its current
 * TabWebView.
 */
package app.tabs2;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Bundle;

import app.tab.TabWebView;

public interface Tab {
    void clearHistory();

    boolean canGoBack();

    boolean canGoForward();

    void goForward();

    void goBack();

    void selectTab(int tabIndex);

    void restoreState();

    void moveToBack();

    void reload();

    /**
     * In WebTab the bundle holds "TITLE", "URL", "LIST" and "CUR", which are the keys SavedTab and
     * restoreTabs read back.
     */
    Bundle saveState();

    Bitmap getFavicon();

    SslCertificate getCertificate();

    TabWebView getCurrentView();

    int getId();

    String getTitle();

    String getUrl();

    boolean isLoading();

    boolean isFront();

    void loadUrl(String url);

    void pause();

    void pauseTimers();

    void refresh();

    void requestFocus();

    void resume();

    void resumeTimers();

    void stopLoading();
}
