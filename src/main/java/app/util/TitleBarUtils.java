/*
 * Styles a TitleBar with a title, a back button and a view id generated once at class load, so
 * every bar set up here shares that id; a null bar is ignored.
 */
package app.util;

import com.valmeno.support.widget.TitleBar;

import app.ui.util.ViewUtil;

import mark.viaa.gp.R;

public class TitleBarUtils {
    public static final int titleBarId = ViewUtil.generateViewId();

    public static void setTitleRes(TitleBar bar, int titleRes) {
        if (bar == null) {
            return;
        }

        String title = bar.getContext().getString(titleRes);
        setTitle(bar, title);
    }

    public static void setTitle(TitleBar bar, String title) {
        if (bar == null) {
            return;
        }

        bar.setId(titleBarId);
        bar.setTitle(title);
        bar.setBackButton(R.drawable.b9, R.string.kz);
    }
}
