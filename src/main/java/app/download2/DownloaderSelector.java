/*
 * Picks which app handles downloads. selected is an index into a fixed table where entry 0 means
 * none, entry 1 means the system downloads UI, and later entries are third-party downloader apps.
 * selectDownloader sets the index from a stored package name, and getInstalledDownloaders lists
 * the choices to offer. openDownloaderApp and sendToDownloader act on the choice, while
 * enqueueDownload always uses DownloadManager. A single shared instance comes from getInstance.
 */
package app.download2;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

public class DownloaderSelector {
    // Each entry: package name, main activity, share target activity, label.
    public static final String[][] downloaderApps = {
        {""},
        {"system"},
        {"com.dv.adm.pay", "com.dv.get.Main", "com.dv.adm.pay.AEditor", "ADM+"},
        {"com.dv.adm", "com.dv.get.Main", "com.dv.adm.AEditor", "ADM"},
        {"idm.internet.download.manager.plus", "idm.internet.download.manager.MainActivity", "idm.internet.download.manager.Downloader", "IDM+"},
        {"idm.internet.download.manager", "idm.internet.download.manager.MainActivity", "idm.internet.download.manager.Downloader", "IDM"},
        {"idm.internet.download.manager.adm.lite", "idm.internet.download.manager.MainActivity", "idm.internet.download.manager.Downloader", "IDM Lite"},
        {"com.vanda_adm.vanda", "com.vanda_adm.vanda.MainActivity", "com.vanda_adm.vanda.ClipActivity", "QKADM"},
        {"org.freedownloadmanager.fdm", "org.freedownloadmanager.fdm.MyActivity", "org.freedownloadmanager.fdm.SendActivity", "FDM"},
        {"com.dv.get", "com.dv.get.Main", "com.dv.get.AEditor", "DVGet"},
        {"com.tachibana.downloader", "com.tachibana.downloader.ui.main.MainActivity", "com.tachibana.downloader.ui.adddownload.AddDownloadActivity", "Download Navi"},
        {"com.gianlu.aria2app", "com.gianlu.aria2app.main.MainActivity", "com.gianlu.aria2app.LoadingActivity", "Aria2App"},
    };

    /**
     * Double-checked locking: volatile makes a fully built instance visible to threads that skip
     * the lock, and the second null check inside the lock stops two threads from each creating
     * one.
     */
    public static volatile DownloaderSelector instance = null;
    public static DownloaderSelector getInstance(){
        if(instance == null){
            synchronized (DownloaderSelector.class){
                if(instance == null){
                    instance = new DownloaderSelector();
                }
            }
        }
        return instance;
    }

    public int selected = 0;

    public boolean isThirdPartyDownloader(){
        // With nothing chosen, selected is 0, so both predicates return false.
        return selected > 0 && !"system".equals(downloaderApps[selected][0]);
    }

    public boolean isSystemDownloader(){
        return selected > 0 && "system".equals(downloaderApps[selected][0]);
    }

    public boolean openDownloaderApp(Context context){
        // Returns false when nothing is chosen or the activity fails to start, for example after
        // the app is uninstalled. The system entry opens the platform downloads list; other
        // entries launch the activity in the table's second column.
        if(selected <= 0){
            return false;
        }

        Intent intent = new Intent();
        String packageName = downloaderApps[selected][0];
        if("system".equals(packageName)){
            intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        } else {
            intent.setClassName(packageName, downloaderApps[selected][1]);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Compares val with the package-name column. An empty or unknown value leaves selected at 0,
     * and "system" selects index 1.
     */
    public void selectDownloader(String val){
        selected = 0;
        if(TextUtils.isEmpty(val)){
            return;
        }
        for (int i = 0, len = downloaderApps.length; i < len; i++) {
            if(val.equals(downloaderApps[i][0])){
                selected = i;
                break;
            }
        }
    }

    public boolean sendToDownloader(Context context, String url){
        // Sends the url as plain-text ACTION_SEND straight to the activity in the table's third
        // column. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. Returns false for a
        // blank url, no selection or a launch failure.
        if(selected <= 0 || TextUtils.isEmpty(url)){
            return false;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setComponent(new ComponentName(downloaderApps[selected][0], downloaderApps[selected][2]));
        try {
            context.startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public long enqueueDownload(Context context, String url, String filename, String userAgent, String contentType){
        // Returns the DownloadManager id. It returns 0 for a blank url or filename, or when
        // building or enqueueing the request throws, so 0 doubles as the failure value.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(filename)){
            return 0L;
        }
        long id = 0L;
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // API 11 and above get a notification during and after the download. Media scanning
            // and downloads-UI visibility are set only below API 29.
            if(Build.VERSION.SDK_INT >= 11){
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                if(Build.VERSION.SDK_INT < 29){
                    request.allowScanningByMediaScanner();
                }
            } else{
                request.setShowRunningNotification(true);
            }

            request.setTitle(filename);
            request.setDescription(url);
            if(contentType != null){
                request.setMimeType(contentType);
            }
            // Sends the WebView cookies held for this url and uses the url itself as the Referer
            // header.
            request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
            request.addRequestHeader("Referer", url);
            if(userAgent != null){
                request.addRequestHeader("User-Agent", userAgent);
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            if(Build.VERSION.SDK_INT < 29){
                request.setVisibleInDownloadsUi(true);
            }
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            id = manager.enqueue(request);
        } catch (Exception e){
            e.printStackTrace();
        }
        return id;
    }

    public String[][] getInstalledDownloaders(Context context){
        // Returns two parallel arrays, package names at [0] and labels at [1], or null when there
        // is no PackageManager. The none and system entries are always listed with string-resource
        // labels. Third-party entries appear only when installed and enabled, labelled by the
        // package manager.
        PackageManager manager = context.getPackageManager();
        if(manager == null){
            return null;
        }
        List<String> ps = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for(String[] downloader : downloaderApps){
            String packageName = downloader[0];
            if("".equals(packageName)){
                ps.add(packageName);
                labels.add(context.getString(R.string.co));
            } else if ("system".equals(packageName)){
                ps.add(packageName);
                labels.add(context.getString(R.string.q3));
            } else {
                PackageInfo info = null;
                try {
                    // getPackageInfo throws for a package that isn't installed, and the empty
                    // catch leaves info null so that entry is skipped.
                    info = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                } catch (Exception e){ }
                if(info != null && info.applicationInfo.enabled){
                    ps.add(packageName);
                    labels.add(manager.getApplicationLabel(info.applicationInfo).toString());
                    info = null;
                }
            }
        }
        return new String[][]{ps.toArray(new String[0]), labels.toArray(new String[0])};
    }
}
