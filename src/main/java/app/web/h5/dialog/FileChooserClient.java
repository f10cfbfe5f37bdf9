/*
 * Passes WebView file-upload requests to a FileChooserCallback and reports them as handled, so the
 * WebView does not run its own chooser.
 */
package app.web.h5.dialog;

import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import app.chrome.ChromeClientBase;
import app.tab.TabWebView;

/**
 * 文件上传回调
 */
public class FileChooserClient extends ChromeClientBase {

    public final FileChooserCallback chooser;

    public FileChooserClient(FileChooserCallback chooser) {
        this.chooser = chooser;
    }

    @Override
    public boolean onShowFileChooser(TabWebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Below API 21 this returns false and the WebView falls back to its default. Otherwise the
        // callback takes over the ValueCallback and has to answer it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        chooser.showFileChooser(callback, fileChooserParams);
        return true;
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> callback, String s, String s1) {
        chooser.showFileUpload(callback);
        return true;
    }

    //--------------------------------------------------------------------------

    public interface FileChooserCallback {
        boolean showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params);

        void showFileUpload(ValueCallback<Uri> uploadMsg);
    }
}
