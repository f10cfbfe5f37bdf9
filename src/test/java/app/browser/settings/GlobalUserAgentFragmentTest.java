package app.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.di.AppAccessors;
import app.util.UserAgentBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GlobalUserAgentFragmentTest {
    @Test
    public void pickingAnAgentMakesItTheGlobalOne() throws Exception {
        mark.via.StartExample.skipCrashRecoveryLoop();
        try (ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup()) {
            GlobalUserAgentFragment fragment = new GlobalUserAgentFragment();
            controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertEquals(-2, AppAccessors.getAppSettingsAccess().getUserAgentId());
            assertEquals(UserAgentBuilder.getUserAgents(controller.get()).get(1).getContent(),
                    AppAccessors.getAppSettingsAccess().getUserAgent());
        }
    }
}
