/*
 * Sends the launching intent's action to Shell, then finishes so this activity never stays on
 * screen.
 */
package mark.via;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the browser from outside, such as from a download notification: hands its action on to
 * Shell and closes.
 */
public class Trampoline extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the action is forwarded, so any data or extras are dropped. CLEAR_TOP reuses an
        // existing Shell.
        startActivity(new Intent(this, Shell.class).setAction(getIntent().getAction())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
