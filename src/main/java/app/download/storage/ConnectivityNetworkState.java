/*
 * Reports whether a usable wifi or mobile connection exists, using the system ConnectivityManager.
 * The static getNetworkType returns 0 for none, 1 for wifi and 2 for mobile. isNetworkAvailable
 * treats any non-zero result as available.
 */
package app.download.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 基于Context判断wifi/网络状态.
 */
public class ConnectivityNetworkState implements NetworkState {
    public final Context appContext;

    /**
     * Only the application context is kept, so this object holds no reference to a shorter-lived
     * context.
     */
    public ConnectivityNetworkState(Context context) {
        // 转为application context
        appContext = context.getApplicationContext();
    }

    public static int getNetworkType(Context context) {
        if (context == null) {
            // no context
            return 0;
        }

        ConnectivityManager manager =
            (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // no ConnectivityManager
            return 0;
        }

        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            // no active network
            return 0;
        }

        // Wifi is checked before mobile, so when both are connected the result is 1.
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            // wifi is connected
            return 1;
        }
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.isConnected()) {
            // mobile is connected
            return 2;
        }
        // An available active network that is neither wifi nor mobile also lands here, so
        // isNetworkAvailable reports false for it.
        return 0;
    }

    /**
     * 当前wifi/网络是否可用(检测该wifi/网络是否已连接).
     *
     * @return 网络可用时返回true
     */
    @Override
    public boolean isNetworkAvailable() {
        return getNetworkType(appContext) != 0;
    }
}
