/*
 * Declares the app's EditText subclass, built only from a Context.
 */
package d.h.g.list;

import android.content.Context;
import android.widget.EditText;

/** The text field of the app's dialogs and forms. */
public class AppEditText extends EditText {

    public AppEditText(Context context) {
        super(context);
    }
}
