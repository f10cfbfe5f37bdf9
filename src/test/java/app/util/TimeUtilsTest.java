/*
 * Checks that getTimeAgo returns the jh string resource for the current moment and some other text
 * for a moment three hours earlier.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mark.viaa.gp.R;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void recentTimeReadsTheStringResourceOlderTimeIsRelative() {
        Context context = RuntimeEnvironment.getApplication();
        String justNow = context.getString(R.string.jh);
        assertEquals(justNow, TimeUtils.getTimeAgo(context, System.currentTimeMillis()));
        // 3 * 3600_000L is 10,800,000 ms; the L keeps the product in long arithmetic.
        assertNotEquals(justNow, TimeUtils.getTimeAgo(context, System.currentTimeMillis() - 3 * 3600_000L));
    }
}
