/*
 * Supplies the bookmark manager's string ids and shows its permission-denied message as a toast.
 */
package app.main.common.util;

import android.content.Context;

import app.ui.util.ToastUtils;

/**
 * Small screen helpers of the bookmark manager.
 */
public class UiUtils {
    public static void showPermissionDenied(Context context) {
        ToastUtils.showToast(context, mark.viaa.gp.R.string.d1);
    }

    /** The bookmark manager's text over an empty list. */
    public static int getTitle() {
        return mark.viaa.gp.R.string.ge;
    }
}
