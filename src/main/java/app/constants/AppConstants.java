/*
 * Constants computed once when the class loads: the UTF-8 charset and its name, the device SDK
 * level, and a home URL picked by debug mode at that moment.
 */
package app.constants;

import android.os.Build;

import app.util.DeviceUtil;

import java.nio.charset.Charset;

public final class AppConstants {

    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final String UTF8_NAME = UTF8.name();

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static final String HOME_URL = DeviceUtil.isDebugMode() ? "https://m.baidu.com/?tn=&from=YOUR_PARTNER_ID" : "https://www.google.com/";
}
