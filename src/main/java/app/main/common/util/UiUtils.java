package app.main.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ui.util.ToastUtils;

/**
 * Small screen helpers of the bookmark manager.
 */
public class UiUtils {
    public static void showPermissionDenied(Context context) {
        ToastUtils.showToast(context, mark.viaa.gp.R.string.d1);
    }

    /** The bookmark manager's title. */
    public static int getTitle() {
        return mark.viaa.gp.R.string.h;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
