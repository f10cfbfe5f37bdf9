/*
 * Opens the toolbar and gestures screen from the settings hub, gives a toolbar button the Tabs
 * action, goes on to the web pages screen to flip the cookies setting, and backs out to check that
 * the button shows Tabs and opens the tabs fragment.
 */
package app.webview;

import static mark.via.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import app.di.AppAccessors;

import mark.via.SettingsHubTest;
import mark.via.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The toolbar and gestures screen from the settings hub, and the web pages screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class WebViewSettingsFragmentTest {
    @Test
    public void aToolbarButtonGetsThePickedActionAndTheCookiesRowSwitchesCookies() throws Exception {
        new SettingsHubTest().setUp();
        // The flag is read before launch, so the assertion checks a flip from the earlier state
        // rather than a fixed value.
        boolean cookies = AppAccessors.getAppSettingsAccess().getWebSettingsFlags().isCookiesEnabled();
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
            Shell shell = controller.get();
            SettingsHubTest.openHub();
            tap("Toolbar and gestures");
            // The button is reached by its view id in the top fragment; clicking it brings up the
            // choices where Tabs is tapped next.
            SettingsHubTest.top(shell).requireView().findViewById(mark.viaa.gp.R.id.e8).performClick();
            tap("Tabs");
            tap("Web pages");
            tap("Cookies");
            assertEquals(!cookies, AppAccessors.getAppSettingsAccess().getWebSettingsFlags().isCookiesEnabled());
            // Three back steps return to the shell before its toolbar is checked.
            for (int i = 0; i < 3; i++) {
                SettingsHubTest.back(shell);
            }
            // The first toolbar child must now be a Button labelled with the picked action.
            assertEquals("Tabs", ((Button) shell.toolbar.getChildAt(0)).getText().toString());
            shell.toolbar.getChildAt(0).performClick();
            // Running pending main-thread work lets the fragment transaction commit before the tag
            // lookup.
            mark.via.Taps.idle();
            assertNotNull(shell.getSupportFragmentManager().findFragmentByTag("tabs"));
        }
    }
}
