/*
 * Builds a dialog with two text inputs through DialogBuilder, types into them once it is shown,
 * and checks that tapping the positive button passes the inputs' texts, in order, to the callback.
 */
package d.h.g.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mark.viaa.gp.R;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    private static FragmentActivity activity() {
        // The activity is driven through create, start and resume so the dialog has a resumed host
        // to show on.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().start().resume().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    @Test
    public void positiveButtonGetsTheTextTypedIntoTheInputs() {
        // A one-slot array lets the callback lambda hand its result out.
        DialogBuilder.ActionDialogCallback[] result = new DialogBuilder.ActionDialogCallback[1];
        DialogBuilder builder = DialogBuilder.with(activity())
                .setTitle(R.string.a8)
                .addEditText(1, "", R.string.i8, 1)
                .addEditText(2, "https://", R.string.ib, 1)
                .setPositiveButton(android.R.string.ok, (view, r) -> result[0] = r)
                .setNegativeButton(android.R.string.cancel, null);
        builder.show();
        // The second input is appended to rather than replaced, so its expected text is the prefix
        // followed by example.org.
        builder.getInput(1).setText("Reading");
        ((EditText) builder.getInput(2)).append("example.org");
        TextView ok = DialogBuilder.getContentView(builder).findViewById(R.id.positiveButton);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // Idling the main looper runs anything the click posted before the result is read.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"Reading", "https://example.org"}, result[0].inputs);
    }
}
