/*
 * Forwards new-window requests from a visible tab to a WindowListener, and answers history updates
 * with the inverse of the blocked flag.
 */
package app.web.h5.dialog;

import android.os.Message;

import app.chrome.ChromeClientBase;
import app.tab.TabWebView;

public class WindowCreateChromeClient extends ChromeClientBase {

    public final WindowListener listener;

    public WindowCreateChromeClient(WindowListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean doUpdateVisitedHistory(TabWebView view, String url, boolean blocked) {
        return !blocked;
    }

    @Override
    public boolean onCreateWindow(final TabWebView view,
                                  final boolean isDialog,
                                  final boolean isUserGesture,
                                  final Message resultMsg) {
        // A hidden view or a missing result message means nothing is forwarded, but true is still
        // returned.
        if (view != null && view.isShown() && resultMsg != null) {
            listener.onWindowRequest(isDialog, isUserGesture, resultMsg);
        }
        return true;
    }

    public interface WindowListener {

        void onWindowRequest(boolean isDialog, boolean isUserGesture, Message resultMsg);

    }

}
