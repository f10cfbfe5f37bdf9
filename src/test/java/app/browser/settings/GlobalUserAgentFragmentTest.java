/*
 * Picks the Desktop agent through the shell's menu, then checks the stored global setting and that
 * a page loaded afterwards carries the matching agent string.
 */
package app.browser.settings;

import static mark.via.Taps.tap;
import static org.junit.Assert.assertEquals;

import app.di.AppAccessors;
import app.util.UserAgentBuilder;

import mark.via.SettingsHubTest;
import mark.via.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The menu's user agent item: the picked agent becomes every page's. */
@RunWith(RobolectricTestRunner.class)
public class GlobalUserAgentFragmentTest {
    @Test
    public void pickingAnAgentMakesItTheGlobalOne() throws Exception {
        // The shared settings setup is run by hand, as this class has no @Before of its own, and
        // must come before the launch.
        new SettingsHubTest().setUp();
        try (ActivityController<Shell> controller = SettingsHubTest.launch("https://site.example/")) {
            Shell shell = controller.get();
            tap("More");
            tap("Tools");
            tap("User agent");
            tap("Desktop");
            assertEquals(-2, AppAccessors.getAppSettingsAccess().getUserAgentId());
            SettingsHubTest.back(shell);
            mark.via.ShellTest.pressEnter(mark.via.ShellTest.typeInAddressBar(shell, "https://site.example/next"));
            // A new navigation shows the global choice applied: the current tab's WebView must
            // report the content of the second entry in the agent list.
            assertEquals(UserAgentBuilder.getUserAgents(shell).get(1).getContent(),
                    shell.tabManager.getCurrentTab().getCurrentView().getSettings().getUserAgentString());
        }
    }
}
