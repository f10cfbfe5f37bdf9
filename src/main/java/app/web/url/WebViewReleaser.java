/*
 * Static helpers for a WebView's lifecycle and page handling, with no shared state between calls.
 * configureWebView sets up a new instance and destroyWebView tears it down, so the view cannot be
 * used after the latter. getWebViewPackage picks a lookup path by API level: it tries the public
 * API first, then the two reflective helpers below. The remaining methods stand alone: a
 * file-name-safe title, a top-left pixel sample, running a script, saving an archive and animated
 * scrolling.
 */
package app.web.url;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

/**
 * <code>WebView</code> 相关工具：释放、配置、执行脚本、滚动等。
 */
public class WebViewReleaser {
    /**
     * 彻底释放 <code>WebView</code> 资源，包括关闭互动、销毁视图等。
     *
     * @param webView 待释放的 WebView。
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        // Loading stops and scripts are disabled before clients are detached, so the page does no
        // more work while teardown runs. The plain WebViewClient replaces the app's client so
        // later callbacks reach no app code. destroy() must come last because the view cannot be
        // used after it. Any exception is swallowed so that tearing down a half-released view
        // never throws.
        try {
            webView.stopLoading();

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(null);
            webView.setTag(null);
            webView.clearHistory();
            webView.clearCache(false);
            webView.onPause();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                webView.freeMemory(); // 让WebView释放内存
            }
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回当前 WebView 的底层实现供应商的程序包信息。该实现用于在用户界面中显示与版本和更新服务有关的信息。
     *
     * @param context 可用于检索 {@link PackageManager} 的上下文。
     * @return WebView 提供商的 {@link PackageInfo#packageName 程序包名称} 或 null。
     */
    public static PackageInfo getWebViewPackage(Context context) {
        // Below API 21 this returns null, and from API 26 it uses the public call. Only API 21 to
        // 25 reach the reflection paths.
        int sdkApi = Build.VERSION.SDK_INT;
        if (sdkApi < Build.VERSION_CODES.LOLLIPOP) {
            // webviewpackage 仅在 Android 5.0 (Lollipop) 中引入。
            return null;
        }

        if (sdkApi >= Build.VERSION_CODES.O) {
            // Android 8.0 (Oreo) 提供了一种获取 webviewprovider 的程序包详细信息的方法。
            return WebView.getCurrentWebViewPackage();
        }

        try {
            // 通过检查 WebViewFactory，尝试获取当前使用的 webviewprovider 程序包的详细信息。
            PackageInfo loadedPackageInfo = getLoadedWebViewPackageInfo();
            // When the loaded-package lookup returns null, the code falls through to
            // findWebViewPackageInfo. A reflection exception instead returns null at once and
            // skips that fallback.
            if (loadedPackageInfo != null) {
                return loadedPackageInfo;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException
                | NoSuchMethodException e) {
            return null;
        }

        // 或者，通过隐藏 API 获取当前 webviewprovider 的程序包名，再查询其 packageinfo。
        return findWebViewPackageInfo(context);
    }

    /**
     * 获取 Web 页面的标题或网址作为名称，最长 128 个字符。
     *
     * @param webView Web 视图对象。
     * @return 标题文件名，即去除了文件系统非法字符后的文档标题。
     */
    public static String getTitleOrRandomId(WebView webView) {
        // 获取文档标题
        if (webView == null) {
            return UUID.randomUUID().toString();
        }

        // An empty or null title falls back to the page URL. Only when both are missing is a
        // random UUID returned.
        String title = webView.getTitle();
        // 若标题不存在，则获取当前网址
        if (title == null || title.length() <= 0) {
            title = webView.getUrl();
        }

        // 规则限制
        if (title != null && title.length() > 128) {
            // The text is cut to 128 UTF-16 units before the forbidden characters are stripped, so
            // the result can be shorter than 128. For example, "a/b:c" becomes "abc". A title made
            // only of forbidden characters yields an empty string, not a UUID.
            title = title.substring(0, 128);
        }

        if (title == null) {
            return UUID.randomUUID().toString();
        }

        // 替换标题中的特殊字符
        return title.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    @SuppressLint("PrivateApi")
    public static PackageInfo getLoadedWebViewPackageInfo()
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Calls a static method by reflection, so the receiver is null. Any reflection failure is
        // thrown to the caller, which handles it.
        Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
        return (PackageInfo) webViewFactoryClass.getMethod("getLoadedPackageInfo").invoke(null);
    }

    @SuppressLint("PrivateApi")
    public static PackageInfo findWebViewPackageInfo(Context context) {
        try {
            // Use the WebViewFactory to fetch the status of the current package,
            // the class is not public and can be removed with unlucky OEM changes,
            // or by OEM partitions switching out WebView providers.
            String implementationPackageName;
            int sdkInt = Build.VERSION.SDK_INT;
            // API 21 to 23 read the provider name from WebViewFactory, and every other level uses
            // WebViewUpdateService. The caller only reaches this method for API 21 to 25.
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP
                    && sdkInt <= Build.VERSION_CODES.M) {
                // 5.0 ~ 6.0
                Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
                implementationPackageName = (String) webViewFactoryClass.getMethod("getWebViewPackageName").invoke(null);
            } else {
                // 其它版本
                Class<?> webViewUpdateServiceClass = Class.forName("android.webkit.WebViewUpdateService");
                implementationPackageName = (String) webViewUpdateServiceClass.getMethod("getCurrentWebViewPackageName").invoke(null);
            }

            if (implementationPackageName == null) {
                return null;
            }

            PackageManager packageManager = context.getPackageManager();
            // Flags 0 requests basic package info only. An uninstalled or unknown name raises
            // NameNotFoundException, which returns null.
            return packageManager.getPackageInfo(implementationPackageName, /* flags */ 0);
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException
                | NoSuchMethodException | PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 获取指定 View 左上角的单个像素的颜色值。
     *
     * <p><b>注意：</b>本方法内部执行了 try..catch 异常处理逻辑。</p>
     *
     * @param view 从该 View 左上角读取单个像素位图内容。
     * @return 从左上角获取的单个像素的颜色值，其格式为 ARGB。
     */
    public static int getViewPixel(View view) {
        // The result stays 0 when the view is null or drawing fails. That value equals a fully
        // transparent pixel, so the two cases cannot be told apart.
        int tabThumbnailBackground = 0;

        if (view != null) {
            Bitmap bitmap = null;

            try {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // 创建 1x1 的位图
                Canvas canvas = new Canvas(bitmap);
                // The 1x1 canvas clips everything the view draws except the pixel at (0,0).
                view.draw(canvas); // 绘制后位图中只保留左上角坐标(0,0)的像素内容
                tabThumbnailBackground = bitmap.getPixel(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bitmap != null) {
                    // Recycling in finally frees the bitmap even when drawing throws. The pixel
                    // value has already been copied out by then.
                    bitmap.recycle();
                }
            }
        }

        return tabThumbnailBackground;
    }

    /**
     * 配置 WebView 实体。应该在新 WebView 实例化时调用本方法。
     *
     * @param webView 目标 Web 视图。
     */
    public static void configureWebView(WebView webView) {
        String databaseDirName = "databases";
        if (webView == null) {
            return;
        }

        Context context = webView.getContext();
        try {
            // The literal 32 is used instead of the named constant. From that level the view
            // overscrolls only when its content can scroll; below it, overscroll is turned off.
            if (Build.VERSION.SDK_INT >= 32 /* Build.VERSION_CODES.S_V2 */) {
                webView.setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);
            } else {
                webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            }
        } catch (Exception e) {
            // 设置失败时忽略
        }

        webView.setDrawingCacheBackgroundColor(0x00000000);
        webView.setFocusable(true);
        if (Build.VERSION.SDK_INT < 23) {                             //兼容安卓6.0：setAnimationCacheEnabled() 已过时
            webView.setAnimationCacheEnabled(false);
        }
        // A transparent background lets the parent show through until the page paints its own.
        webView.setBackgroundColor(0x00000000);
        webView.setScrollbarFadingEnabled(true);
        webView.setSaveEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.setScrollBarSize(10);
        }

        WebSettings settings = webView.getSettings();
        settings.setEnableSmoothTransition(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                settings.setMediaPlaybackRequiresUserGesture(true);
            } catch (Exception e) {
                // 设置失败时忽略
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) { // 4.4.4 及以前版本
            // The database path is set only up to API 19, under the app's cache directory.
            settings.setDatabasePath(context.getCacheDir() + "/" + databaseDirName); //本地存储路径
        }

        settings.setDomStorageEnabled(true);
        settings.setGeolocationDatabasePath(context.getFilesDir().toString()); //本地缓存路径
        settings.setAllowFileAccess(true);                          // 是否可访问本地文件(/data/data/包名/....)，默认true
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(true);                             // 保存WebView表单数据
        settings.setSupportZoom(true);                              // 是否缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");              // 设置默认为utf-8

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);                     // 缩放到适合屏幕宽度

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        settings.setBuiltInZoomControls(true);                      // 启用内置缩放装置
        settings.setDisplayZoomControls(false);                     // 不显示缩放按钮
        settings.setAllowContentAccess(true);                       // 允许访问 content:// 内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Scripts in file URLs may not read other files or other origins. This sits beside
            // setAllowFileAccess(true), which still lets the page itself load local files.
            settings.setAllowFileAccessFromFileURLs(false);         // 禁止 file URL 中的脚本访问其它文件或来源
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染优先级
        }
        if (Build.VERSION.SDK_INT >= 21) { // L以上版本
            try {
                // Compatibility mode lets an HTTPS page load some HTTP sub-resources instead of
                // blocking all of them.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            } catch (Exception e) {
                // 设置失败时忽略
            }
        }

        CookieManager.getInstance().setAcceptCookie(true);          //支持cookie

        if (Build.VERSION.SDK_INT < 21) {
            // Before API 21, cookie sync needs this singleton created first. The application
            // context avoids holding an Activity.
            CookieSyncManager.createInstance(context.getApplicationContext());
        }
    }

    /**
     * 在指定的 WebView 中执行的 JavaScript 代码。
     *
     * @param webView      执行 JavaScript 代码的目标 WebView 实例。
     * @param jsExpression JavaScript 代码表达式。
     */
    public static void evaluateScript(WebView webView, String jsExpression) {
        if (jsExpression == null || jsExpression.isEmpty() || webView == null) {
            return;
        }

        // evaluateJavascript exists from API 19, and its result is discarded because no callback
        // is passed. On older versions loadUrl runs the expression only if it begins with
        // "javascript:".
        if (Build.VERSION.SDK_INT >= 19) { // 4.4 及以上支持 evaluateJavascript
            try {
                webView.evaluateJavascript(jsExpression, null);
            } catch (Exception e) {
                // 执行失败时忽略
            }
        } else {
            webView.loadUrl(jsExpression); // jsExpression 可能为 javascript: 伪协议
        }
    }

    /**
     * 将指定的 WebView 的数据与内容保存到指定的文件中，最常用的格式为 Web Archive Single File (*.mhtml)。
     *
     * @param webView      执行保存操作的目标 WebView 实例。
     * @param absolutePath 要保存的文件的绝对路径。
     * @return 成功返回 true，失败返回 false。
     */
    public static boolean saveArchive(WebView webView, String absolutePath) {
        if (webView == null || absolutePath == null || absolutePath.length() <= 0) {
            return false;
        }

        try {
            // True means only that the call did not throw. It does not confirm that the file was
            // written.
            webView.saveWebArchive(absolutePath);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 滚动当前页面。
     *
     * @param webView    要滚动的 Web 页面。
     * @param scrollType 滚动类型：
     *                   <ul>
     *                       <li>1：到达页末。</li>
     *                       <li>2：上翻页。</li>
     *                       <li>3：下翻页。</li>
     *                       <li>其它：到达页首。</li>
     *                   </ul>
     */
    public static void scrollPage(final WebView webView, int scrollType) {
        // 无视图或无上下文时直接返回
        if (webView == null || webView.getContext() == null) {
            return;
        }

        // Content height is in CSS pixels, so it is multiplied by density to give view pixels.
        // Example: density 2, content 2000, view height 1000, offset 300 gives 4000 pixels in all.
        // Type 1 moves 3700, type 2 moves -300 (capped by the offset), type 3 moves min(800, 2700)
        // = 800, and other values move -300.
        float density = webView.getContext().getResources().getDisplayMetrics().density;
        int webHeight = webView.getMeasuredHeight();
        int currOffset = webView.getScrollY();
        int movePixel;
        switch (scrollType) {
            case 1:
                movePixel = (int) (webView.getContentHeight() * density) - currOffset;
                break;
            case 2:
                // Integer division runs first, so a height of 1003 gives 1003/5*4 = 800. Each page
                // step therefore covers about four fifths of the view.
                movePixel = -Math.min(webHeight / 5 * 4, currOffset); // 上翻页
                break;
            case 3:
                movePixel = (int) (webView.getContentHeight() * density - webHeight - currOffset);
                movePixel = Math.min(webHeight / 5 * 4, movePixel); // 下翻页
                break;
            case 4:
            default:
                movePixel = -currOffset;
                break;
        }

        // When the view is already at the target, no animator is created.
        if (movePixel == 0) {
            return;
        }

        // The duration grows with distance, from 100 to 500 ms. For example, 800 px gives
        // 800/3000*400 + 100 ≈ 206 ms, and 3000 px or more gives 500 ms.
        long duration = (long) (Math.min(1f, Math.abs(movePixel) / 3000f) * 400 + 100);
        ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollY", currOffset, currOffset + movePixel);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Auto-cancel stops an earlier scrollY animator on the same view, so quick repeated
            // scrolls do not fight each other.
            animator.setAutoCancel(true);
        }
        animator.start();
    }
}
