package app.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.di.AppAccessors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewSettingsFragmentTest {
    @Test
    public void theCookiesRowSwitchesTheCookiesPagesGet() throws Exception {
        mark.via.StartExample.skipCrashRecoveryLoop();
        boolean cookies = AppAccessors.getAppSettingsAccess().getWebSettingsFlags().isCookiesEnabled();
        try (ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup()) {
            WebViewSettingsFragment fragment = new WebViewSettingsFragment();
            controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            fragment.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
            assertEquals(!cookies, AppAccessors.getAppSettingsAccess().getWebSettingsFlags().isCookiesEnabled());
        }
    }
}
