/*
 * Static helpers about the build: the browser name from BrowserApp, the distribution channel from
 * ChannelUtil, two fixed flags, and a Huawei check based on the browser name.
 */
package app.util;

import android.content.Context;

import lib.channel.ChannelUtil;

import mark.via.BrowserApp;

/**
 * 与设备相关的辅助方法
 */

public class DeviceUtil {

    /**
     * 获取浏览器的名称
     *
     * @return 名称
     */
    public static String getBrowserName() {
        return BrowserApp.getBrowserName();
    }

    /**
     * 获取浏览器渠道
     *
     * @param context 上下文
     * @return 渠道的名称
     */
    public static String getChannel(Context context) {
        String channel = ChannelUtil.channel(context.getApplicationContext());

        // A null channel is reported as "unknown", so callers always get a non-null string.
        return channel == null ? "unknown" : channel;
    }

    /**
     * 是否是调试模式
     *
     * @return 是否
     */
    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isHuawei() {
        String browserName = getBrowserName();
        // Exact, case-sensitive comparison; any other spelling returns false.
        return "huawei".equals(browserName);
    }


}
