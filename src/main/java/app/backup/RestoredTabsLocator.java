/*
 * Resolves the fixed file "RESTORED_TABS" inside the app's private files directory; nothing is
 * created or read here.
 */
package app.backup;

import android.content.Context;

import java.io.File;

public class RestoredTabsLocator {
    public final Context context;

    public RestoredTabsLocator(Context context) {
        this.context = context;
    }

    public File getRestoredTabsFile() {
        return new File(context.getFilesDir(), "RESTORED_TABS");
    }
}
