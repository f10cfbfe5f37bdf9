/*
 * Declares a Dialog subclass that only passes its Context and theme through.
 */
package d.h.g.list;

import android.app.Dialog;
import android.content.Context;

/** The window DialogBuilder shows its content in. */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
