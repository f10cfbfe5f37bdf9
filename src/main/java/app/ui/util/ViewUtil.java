/*
 * Static helpers for Android views and windows: a clear button for EditText, status and navigation
 * bar colouring, fullscreen toggling, unit conversion, screen metrics, measuring, tinting and a
 * few reflective tweaks. applyStatusBarColor and applyNavBarColor first ask for dark system-bar
 * icons through setStatusBarLightMode or setNavBarLightMode. They darken the colour with
 * blendColors only when that request fails. On older API levels, setStatusBarLightMode falls back
 * to setMiuiStatusBarDark and then setMeizuStatusBarDark. The only shared state is viewId,
 * generated once when the class loads; most view helpers return early on null, while several
 * screen helpers require the Context to be an Activity.
 */
package app.ui.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.core.AttrRes;
import app.widget.GestureEditorView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtil {
    /**
     * Generated once at class load, so every wrapper built by wrapWithSwipeBack carries this same
     * id.
     */
    public static final int viewId = generateViewId();

    public static void attachClearIcon(EditText editText, Drawable clearIcon) {
        if (editText == null || clearIcon == null) return;
        Context context = editText.getContext();
        // setCompoundDrawables draws with the drawable's current bounds, so they are fixed here to
        // an 18dp square, e.g. 18 * 2.75 + 0.5 = 50px at density 2.75.
        clearIcon.setBounds(0, 0, dpToPx(context, 18), dpToPx(context, 18));

        // In RTL the icon goes to the left slot and otherwise to the right, so it sits after the
        // text in reading order. Each call adds another TextWatcher and replaces the view's touch
        // listener.
        if (RtlUtil.isRtl(context)) {
          attachClearIconStart(editText, clearIcon);
        } else {
          attachClearIconEnd(editText, clearIcon);
        }
    }

    /**
     * Keeps the clear icon in the left compound slot (index 0) while there is text, and clears the
     * field when a touch is released over the left compound padding.
     */
    public static void attachClearIconStart(EditText editText, Drawable clearIcon) {
      editText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          Drawable[] compoundDrawable = editText.getCompoundDrawables();

          boolean empty = s.length() <= 0;
          boolean drawableEmpty = compoundDrawable[0] == null;

          // The drawables are only rewritten when the presence of text and the presence of the
          // icon disagree. Typing the first character (empty false, slot null) installs the icon,
          // later keystrokes return here, and deleting the last character removes it. The other
          // three slots are passed back unchanged.
          if (drawableEmpty == empty) {
            return;
          }
          editText.setCompoundDrawables(empty ? null : clearIcon, compoundDrawable[1], compoundDrawable[2], compoundDrawable[3]);
        }
      });
      editText.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
            // getCompoundPaddingLeft covers the view padding plus the icon and its drawable
            // padding, so the whole strip clears. With no text the icon is gone and setText on an
            // empty field changes nothing.
            if (event.getX() <= ((EditText) v).getCompoundPaddingLeft()) {
              editText.setText("");
            }
          }
          // Returning false leaves the event to the EditText, so focus, cursor placement and the
          // keyboard still work after a clear.
          return false;
        }
      });
    }

    /**
     * Mirror of attachClearIconStart using the right slot (index 2), with a hit zone from width
     * minus getCompoundPaddingRight to the right edge.
     */
    public static void attachClearIconEnd(EditText editText, Drawable clearIcon) {
      editText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          Drawable[] compoundDrawable = editText.getCompoundDrawables();

          boolean empty = s.length() <= 0;
          boolean drawableEmpty = compoundDrawable[2] == null;

          if (drawableEmpty == empty) {
            return;
          }
          editText.setCompoundDrawables(compoundDrawable[0], compoundDrawable[1], empty ? null : clearIcon, compoundDrawable[3]);
        }
      });
      editText.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() >= v.getWidth() - ((EditText) v).getCompoundPaddingRight()) {
              editText.setText("");
            }
          }
          return false;
        }
      });
    }

    /**
     * Sets or clears one bit in a reflected int field of the window's LayoutParams and writes the
     * attributes back. Returns true only when every reflective step succeeded.
     */
    public static boolean setMeizuStatusBarDark(Activity activity, boolean dark) {
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams e = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static field, so it is read with a null receiver.
                int bit = darkFlag.getInt((Object) null);
                int value = meizuFlags.getInt(e);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }

                meizuFlags.setInt(e, value);
                // The changed bit takes effect only once setAttributes dispatches the updated
                // attributes to the window.
                activity.getWindow().setAttributes(e);
                result = true;
            } catch (RuntimeException runtimeException) {
              throw runtimeException;
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * Looks up a LayoutParams class by name and calls setExtraFlags on the window. The flag is
     * always the second argument; the first is the flag to set it or 0 to clear it. activity must
     * be non-null. ClassNotFoundException, NoSuchMethodException and other checked failures yield
     * false.
     */
    public static boolean setMiuiStatusBarDark(Activity activity, boolean dark) {
        Class clazz = activity.getWindow().getClass();
        try {
            Class e = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = e.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(e);
            Method extraFlagField = clazz.getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE});
            extraFlagField.invoke(activity.getWindow(), new Object[]{Integer.valueOf(dark ? darkModeFlag : 0), Integer.valueOf(darkModeFlag)});
            return true;
        } catch (RuntimeException runtimeException) {
          throw runtimeException;
        } catch (Exception ignore) {
        }
      return false;
    }


    /**
     * Same flow as applyStatusBarColor, applied to the navigation bar. A light colour requests
     * dark icons through setNavBarLightMode, and only if that fails is the colour darkened before
     * it is set.
     */
    public static void applyNavBarColor(Activity activity, int color) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null ) {
            // 尝试设置导航栏图标颜色（Light mode）
            boolean isLight = isLightColor( color );
            boolean success = setNavBarLightMode( activity, isLight );
            // 如果设置导航栏图标为Light模式失败，则将导航栏颜色与黑色混合加深
            int statusBarColor = color;
            if ( isLight && !success ) {
                // blendColors gives the first colour a weight of 0.2, so white becomes 0xFF333333
                // (255 * 0.2 = 51 per channel).
                statusBarColor = blendColors( color, 0xFF000000, 0.2f );
            }
            activity.getWindow().setNavigationBarColor( statusBarColor );
        }

    }

    /**
     * Sets SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR when dark is true and clears it otherwise, but only
     * from O_MR1. The return is true when the flag was written or when dark is false, so callers
     * see failure only for a dark-icon request on an older API.
     */
    public static boolean setNavBarLightMode( Activity activity, boolean dark ) {
        boolean result = false;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ) {
            View decor = activity.getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            if ( dark ) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decor.setSystemUiVisibility( ui );
            result = true;
        }
        return result || !dark;
    }

    public static void setPaddingHV(View view, int hPadding, int vPadding) {
        if (view == null) {
            return;
        }
        view.setPadding(hPadding, vPadding, hPadding, vPadding);
    }

    /**
     * ViewCompat.setPaddingRelative treats left and right as start and end, so they swap sides in
     * RTL layouts.
     */
    public static void setPaddingCompat(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewCompat.setPaddingRelative(view, left, top, right, bottom);
    }

    /**
     * From Q the public setters are used. Below that, the thumb is set by reflection through the
     * view's scroll cache, reading fields and methods by name. If mScrollCache is null, the
     * NullPointerException is caught like any other failure and printed, leaving the thumb
     * unchanged.
     */
    public static void setScrollbarThumb(View view, Drawable thumbDrawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setHorizontalScrollbarThumbDrawable(thumbDrawable);
            view.setVerticalScrollbarThumbDrawable(thumbDrawable);
        } else {
            try {
                Field mScrollCache = View.class.getDeclaredField("mScrollCache");
                mScrollCache.setAccessible(true);
                Object scrollBarObj = mScrollCache.get(view);

                Field scrollBarField = scrollBarObj.getClass().getDeclaredField("scrollBar");
                scrollBarField.setAccessible(true);
                Object scrollBar = scrollBarField.get(scrollBarObj);

                Method scrollBarSetDrawable = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
                scrollBarSetDrawable.setAccessible(true);
                scrollBarSetDrawable.invoke(scrollBar, thumbDrawable);

                Method scrollBarSetHDrawable = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
                scrollBarSetHDrawable.setAccessible(true);
                scrollBarSetHDrawable.invoke(scrollBar, thumbDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A light colour, meaning weighted luminance of at least 192, asks for dark status icons. Only
     * when that request fails is the bar blended toward black, so light icons stay readable.
     */
    public static void applyStatusBarColor(Activity activity, int color) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null ) {
            // 尝试设置状态栏图标颜色（Light mode）
            boolean isLight = isLightColor( color );
            boolean success = setStatusBarLightMode( activity, isLight );
            // 如果设置状态栏图标为Light模式失败，则将状态栏颜色与黑色混合加深
            int statusBarColor = color;
            if ( isLight && !success ) {
                statusBarColor = blendColors( color, 0xFF000000, 0.2f );
            }
            activity.getWindow().setStatusBarColor( statusBarColor );
        }

    }

    /**
     * Uses SYSTEM_UI_FLAG_LIGHT_STATUS_BAR from M. Below M it tries setMiuiStatusBarDark and then
     * setMeizuStatusBarDark, stopping at the first that succeeds.
     */
    public static boolean setStatusBarLightMode( Activity activity, boolean dark ) {
        boolean result = false;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            View decor = activity.getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            if ( dark ) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility( ui );
            result = true;
        } else {
            // 依次尝试 MIUI 与 Flyme 的私有接口
            if ( setMiuiStatusBarDark( activity, dark ) ) {
                result = true;
            } else if ( setMeizuStatusBarDark( activity, dark ) ) {
                result = true;
            }
        }
        // A clear request (dark false) always reports success, so applyStatusBarColor darkens only
        // when dark icons were wanted and no route worked.
        return result || !dark;
    }

    public static void setFullScreenMode(final Window window, final boolean fullScreenEnable, final boolean needRetractLayout) {
        if (window == null) {
            return;
        }

        final View decorView = window.getDecorView();
        final WindowManager.LayoutParams params = window.getAttributes();

        // FLAG_FULLSCREEN and, from P, the cutout mode are written to the same params object and
        // applied together by setAttributes below.
        if (fullScreenEnable) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //Android 9.0 以上刘海屏、水滴屏、挖孔屏支持
            params.layoutInDisplayCutoutMode = fullScreenEnable
              ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
              : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }

        window.setAttributes(params);

        // With an insets controller, needRetractLayout hides both status and navigation bars,
        // otherwise only the status bars; leaving fullscreen shows all system bars. The early
        // return skips the legacy flag path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(!fullScreenEnable);

            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                if (fullScreenEnable) {
                    int flags = needRetractLayout ? WindowInsets.Type.systemBars() : WindowInsets.Type.statusBars();
                    controller.hide(flags);
                } else {
                    controller.show(WindowInsets.Type.systemBars());
                }
                return;
            }
        }

        // Legacy path, also reached on R and later when the window has no insets controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            // 全屏且不收缩布局时不带 LAYOUT_HIDE_NAVIGATION
            if (!fullScreenEnable || needRetractLayout) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }

            // Entering ORs the set into the current visibility. Leaving inverts the set and ANDs
            // it, clearing only those bits and keeping unrelated ones. When leaving,
            // LAYOUT_HIDE_NAVIGATION is always in the set so that it is cleared as well.
            if (fullScreenEnable) {
                flags |= decorView.getSystemUiVisibility();

                decorView.setSystemUiVisibility(flags);
            } else {
                flags = ~flags;
                flags &= decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(flags);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Below KitKat only the fullscreen bit is toggled, and the other visibility bits are
            // kept.
            int flags = fullScreenEnable ? View.SYSTEM_UI_FLAG_FULLSCREEN | decorView.getSystemUiVisibility() :
              ~View.SYSTEM_UI_FLAG_FULLSCREEN & decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(flags);
        }

    }

    public static void shake(View view) {
        if (view != null) {
            // Moves the view from 0 to 24dp and back along X. A repeat count of 2 gives three
            // passes of 280ms, 840ms in all. Both control points lie on the diagonal, so the curve
            // is linear.
            ObjectAnimator shakeAnim = ObjectAnimator.ofFloat(view, "translationX", 0f, dpToPx(view.getContext(), 24), 0f);
            shakeAnim.setRepeatCount(2);
            shakeAnim.setRepeatMode(ValueAnimator.RESTART);
            shakeAnim.setDuration(280);
            shakeAnim.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
            shakeAnim.start();
        }
    }

    public static int spToPx(Context context, float sp) {
        if (sp == 0) {
            return 0;
        }
        // scaledDensity includes the user's font scale. For example, 14sp at density 3.0 with font
        // scale 1.15 gives 14 * 3.45 + 0.5 = 48.8, truncated to 48.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static View wrapWithSwipeBack(Fragment fragment, View content, boolean swipeBackEnable) {
        Context context = fragment.requireContext();
        // The content always gets the theme's window background, even when swipe-back is off and
        // content is returned unchanged.
        content.setBackgroundResource(getWindowBackgroundRes(context));
        if (!swipeBackEnable) return content;
        // With swipe-back enabled, content is attached to a full-size GestureEditorView, which is
        // returned in its place and carries the shared viewId.
        GestureEditorView gestureView = new GestureEditorView(context);
        gestureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gestureView.setId(ViewUtil.viewId);
        gestureView.attachTo(fragment, content);
        gestureView.setEdgeSize(-2);
        gestureView.setScrollThresHoldSize(ViewUtil.dpToPx(context, 200));
        return gestureView;
    }

    public static String colorToHex(int argb) {
        StringBuilder result = new StringBuilder();
        String R, G, B;
        // Only red, green and blue are written, so alpha is dropped. toHexString gives lower case,
        // e.g. 0x800A0BFF becomes "#0a0bff".
        R = Integer.toHexString(Color.red(argb));
        G = Integer.toHexString(Color.green(argb));
        B = Integer.toHexString(Color.blue(argb));
        //判断获取到的R,G,B值得长度 如果长度等于1 给R,G,B值的前边添0
        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;

        result.append("#");
        result.append(R);
        result.append(G);
        result.append(B);
        return result.toString();
    }

    public static int dpToPx(Context context, float dp) {
        if (dp == 0) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive values: 10dp at density 1.5
        // gives 15.5, truncated to 15. Negative values truncate toward zero instead.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 扩大触摸区域
     */
    public static void expandTouchArea(final View touchArea, final int expandTouchWidth) {
        if (touchArea == null || touchArea.getParent() == null)
            return;
        final View parentView = (View) touchArea.getParent();
        // The hit rect is read inside post so it reflects the finished layout. It grows by
        // expandTouchWidth px on every side, e.g. (10,10)-(50,50) with 12 becomes (-2,-2)-(62,62).
        // A parent holds only one TouchDelegate, so a later call for a sibling replaces this one.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                touchArea.getHitRect(bounds);
                bounds.left -= expandTouchWidth;
                bounds.top -= expandTouchWidth;
                bounds.right += expandTouchWidth;
                bounds.bottom += expandTouchWidth;
                parentView.setTouchDelegate(new TouchDelegate(bounds, touchArea));
            }
        });
    }

    public static int generateViewId() {
        return ViewCompat.generateViewId();
    }

    public static Activity getActivity(Context cont) {
        if(cont == null) {
            return null;
        } else {
            // Walks the ContextWrapper chain through getBaseContext until an Activity is found. A
            // context that is not a wrapper ends the search with null.
            return cont instanceof ContextWrapper ?
              (cont instanceof Activity ?
                (Activity)cont :
                getActivity(((ContextWrapper)cont).getBaseContext())) :
              null;
        }
    }

    public static int measureHeight(View view, int widthPx) {
        if (view == null) {
            return 0;
        }
        return measureView(view, widthPx)[1];
    }


    public static int[] measureView(View view, int widthPx) {
        if (view == null)  {
            return new int[] {0, 0};
        }

        // Width is capped at widthPx with AT_MOST and height is unbounded, so the height is the
        // view's natural height at that width. The call also overwrites the view's measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    public static int getMinScreenSize(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the shorter side of the current metrics keeps the value the same when width and
        // height swap on rotation.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 屏幕真实高度
     */
    public static int getRealScreenHeight(Context context) {
        Display d = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point();
        // From API 19 the real size is used, which includes system decorations; older versions
        // fall back to getSize.
        if (Build.VERSION.SDK_INT >= 19) {
            d.getRealSize(p);
        } else {
            d.getSize(p);
        }
        return p.y;
    }

    public static double getScreenDiagonalInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Point outPoint = new Point();

        int currentapiVersion = Build.VERSION.SDK_INT;
        // context must be an Activity. Physical inches per axis are pixels divided by dpi:
        // 1080x2340 at 400 dpi gives 2.7 and 5.85, a diagonal of about 6.44.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        if (currentapiVersion >= 17) {
            display.getRealSize(outPoint);
        } else {
            display.getSize(outPoint);
        }

        return Math.sqrt(Math.pow(outPoint.x / dm.xdpi, 2) + Math.pow(outPoint.y / dm.ydpi, 2));
    }

    public static int getRealScreenWidth(Context context) {
        Display d = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point();
        if (Build.VERSION.SDK_INT >= 19) {
            d.getRealSize(p);
        } else {
            d.getSize(p);
        }
        return p.x;
    }

    public static int getStatusBarHeight(Context context) {
        //全屏状态下
        if ((((Activity)context).getWindow().getAttributes().flags &
          WindowManager.LayoutParams.FLAG_FULLSCREEN) ==
          WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            return 0;
        }
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int getWindowBackgroundRes(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // Returns 0 when windowBackground is not a resource reference. The TypedArray must be
        // recycled after the read.
        int res = a.getResourceId(0, 0);
        a.recycle();
        return res;
    }

    /**
     * 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕宽度
     */
    public static  int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideViews(View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        // GONE also removes the views from layout. Null entries are skipped.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static boolean isLightColor(int color) {
        // Weighted luminance with 192 as the split. For example, 0xFFFFC107 gives 76.2 + 113.3 +
        // 0.8, about 190, so it counts as dark.
        return ( 0.299 * Color.red( color )
                + 0.587 * Color.green( color )
                + 0.114 * Color.blue( color ) )
                >= 192;
    }

    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge layouts must also measure at least 7 inches diagonally. That check goes
        // through getScreenDiagonalInches, so context must then be an Activity.
        if ((size == Configuration.SCREENLAYOUT_SIZE_LARGE) || (size == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            // 大于7'
            return getScreenDiagonalInches(context) >= 7.0d;
        }

        return false;
    }

    public static boolean isActivityFullScreen(Context context) {
        // Contexts that do not unwrap to an Activity count as not fullscreen.
        Activity act = getActivity(context);
        if (act == null) {
            return false;
        }
        return isWindowFullScreen(act.getWindow());
    }

    public static boolean isWindowFullScreen(Window window) {
        if (window == null) {
            return false;
        }
        return WindowManager.LayoutParams.FLAG_FULLSCREEN == (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void tintImageView(ImageView imgView, int color) {
        if (imgView == null) {
            return;
        }

        Drawable drawable = imgView.getDrawable();

        if (drawable == null) {
            return;
        }

        // mutate gives this view its own drawable state, so drawables loaded from the same
        // resource elsewhere keep their colour. SRC_IN paints the colour only where the drawable
        // is opaque.
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imgView.setImageDrawable(drawable);
    }

    public static void tintImageViews(int color, ImageView... imgViews) {
        for (ImageView item : imgViews) {
            if (item != null) {
                // Unlike tintImageView, this sets the ImageView's own colour filter in its default
                // SRC_ATOP mode and leaves the drawable itself untouched.
                item.setColorFilter(color);
            }
        }
    }

    public static TextView createEmptyView(Context context, String emptyText, String desc) {
        TextView emptyView = new TextView(context);
        emptyView.setTextColor(ThemeUtils.getThemeColor( context, AttrRes.textColorPrimary ));
        // The view is a full-size centred 22sp text with 20dp top and bottom padding; desc only
        // sets the accessibility description.
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(emptyText);
        emptyView.setContentDescription(desc);
        ViewUtil.setPaddingHV(emptyView, 0, ViewUtil.dpToPx(context, 20));
        emptyView.setId(View.NO_ID);
        return emptyView;
    }

    public static int blendColors(int color1, int color2, float alpha) {
        // alpha weights color1 and 1 - alpha weights color2 per channel, truncating the sum. The
        // result is always opaque and the inputs' alpha is ignored. For example, 0xFF00FF00 with
        // white at 0.5 gives 0xFF7FFF7F. An alpha outside 0 to 1 can push a channel out of range,
        // which the 0xFF masks wrap.
        final float inverseAlpha = 1f - alpha;
        int r = (int) (((color1 >> 16 & 0xFF) * alpha) +
                ((color2 >> 16 & 0xFF) * inverseAlpha));
        int g = (int) (((color1 >> 8 & 0xFF) * alpha) +
                ((color2 >> 8 & 0xFF) * inverseAlpha));
        int b = (int) ((color1 & 0xFF) * alpha + (color2 & 0xFF) * inverseAlpha);
        return 0xFF << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    public static int pxToDp(Context context, float pxValue) {
        if (pxValue == 0) {
            return 0;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dpToPx with the same rounding: 100px at density 3 gives 33.33 + 0.5,
        // truncated to 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void enlargeTouchSlop(ViewPager2 viewPager) {
        try {

            // Reads the RecyclerView held in the ViewPager2 field k and multiplies the int in its
            // field h0 by four, e.g. 24 becomes 96. Each further call multiplies again. Any lookup
            // or cast failure is swallowed and leaves the pager unchanged.
            Field recyclerViewField = ViewPager2.class.getDeclaredField("k");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

            Field touchSlopField = RecyclerView.class.getDeclaredField("h0");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            touchSlopField.set(recyclerView, touchSlop * 4);
        } catch (Exception e) {
        }
    }

  public static void setBackgroundCompat(View view, Drawable background) {
      if (view == null) {
          return;
      }
      ViewCompat.setBackground(view, background);
  }

    /** Colours the overscroll glow of a scrolling view; views without one keep the system glow. */
    public static void setEdgeEffectColor(View view, int color) {
        // Below Q the call does nothing at all, whatever the view type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (view instanceof android.widget.ScrollView) {
                ((android.widget.ScrollView) view).setEdgeEffectColor(color);
            } else if (view instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) view).setEdgeEffectColor(color);
            }
        }
    }
}
