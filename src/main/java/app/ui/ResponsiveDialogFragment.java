/*
 * Dialog fragment that caps its window width and follows the activity's full-screen mode each time
 * it resumes.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.ui.util.ViewUtil;

import mark.viaa.gp.R;
import androidx.fragment.app.DialogFragment;

public class ResponsiveDialogFragment extends DialogFragment {
    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                Context context = requireContext();

                // Width is the smaller of 384 dp and the short screen side minus 72 dp; on a 360
                // dp wide phone that is 288 dp.
                int width = Math.min(ViewUtil.dpToPx(context, 384.f),
                        ViewUtil.getMinScreenSize(context) - ViewUtil.dpToPx(context, 72.f));

                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                window.setAttributes(params);

                if (ViewUtil.isActivityFullScreen(context)) {
                    ViewUtil.setFullScreenMode(window, true, true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is STYLE_NO_TITLE, so the dialog shows no title area.
        setStyle(1, R.style.m);
    }
}
