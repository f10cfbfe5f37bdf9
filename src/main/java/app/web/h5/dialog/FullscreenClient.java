/*
 * Passes WebView video fullscreen enter and exit events to a FullscreenCallback. It also supplies
 * an inflated layout that is shown while a video loads.
 */
package app.web.h5.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import app.chrome.ChromeClientBase;

import mark.viaa.gp.R;

public class FullscreenClient extends ChromeClientBase {

    public final Context context;
    public final FullscreenCallback callback;

    public FullscreenClient(Context context, FullscreenCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public View getVideoLoadingProgressView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The context must be an Activity, or the cast throws. The view is inflated against the
        // content root for layout parameters but is not attached to it.
        View view = inflater.inflate(R.layout.e, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
        return view;
    }

    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // The orientation is always passed as 0. The WebView's CustomViewCallback is handed on so
        // the receiver can end the custom view later.
        this.callback.enterFullscreen(view, 0, callback);
        return true;
    }

    @Override
    public boolean onHideCustomView() {
        this.callback.exitFullscreen();
        return true;
    }

    //--------------------------------------------------------------------------

    public interface FullscreenCallback {
        void enterFullscreen(View view, int orientation, WebChromeClient.CustomViewCallback viewCallback);

        void exitFullscreen();
    }
}
