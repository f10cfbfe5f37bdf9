/*
 * Sets up the process before any screen runs. It records the browser name and builds the component
 * that getComponent hands out, then installs a crash handler that logs through Timber and plants a
 * file log under the app's files directory when one can be built. It brings saved settings up to
 * date through runUpgrades, and only after that starts the analytics logger. The static fields are
 * filled in onCreate, so anything that reads them, such as Shell's attachBaseContext and
 * injection, must run after the Application exists.
 */
package mark.via;

import android.app.Application;

import app.di.AppComponent;
import app.di.AppComponentImpl;
import app.settings.upgrade.ColorScaleUpgrade;
import app.settings.upgrade.FlagsUpgrade;
import app.settings.upgrade.HomeSkinUpgrade;
import app.settings.upgrade.SearchEngineUpgrade;
import app.settings.upgrade.ToolbarPrefsUpgrade;
import app.settings.upgrade.Upgrade;
import app.settings.upgrade.WebFlagUpgrade;
import app.settings.upgrade.WebSettingsUpgrade;
import app.settings2.PrefStore;
import app.settings2.SettingsStore2;
import app.settings2.SharedPrefsStore;
import app.ui.FileLogTree;

import d.h.g.crash.CrashHandler;

import java.io.File;

import timber.log.Timber;

/**
 * The application: builds the app graph, installs the crash handler and the file log, and runs
 * the settings upgrades.
 */
public class BrowserApp extends Application {
    public static AppComponent component;
    public static String browserName;

    public static AppComponent getComponent() {
        return component;
    }

    public static String getBrowserName() {
        return browserName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        browserName = getString(mark.viaa.gp.R.string.bz);
        // Built before anything else in the app reads getComponent, because Shell looks up its
        // settings and injection here.
        component = AppComponentImpl.builder().build(this);
        CrashHandler.install((thread, throwable) -> Timber.e(throwable, "crash in %s", thread.getName()));
        FileLogTree tree = FileLogTree.FileLogTreeBuilder.create()
                .setDirectory(new File(getFilesDir(), "logs").getAbsolutePath())
                .build();
        // The builder can return null, and then no file log is planted.
        if (tree != null) {
            Timber.plant(tree);
        }
        // Upgrades run before any screen reads the settings, so screens see the converted values.
        runUpgrades(new SharedPrefsStore(this), component.getAppSettings());
        // Usage events wait for the analytics library's session; its remote configuration
        // becomes the app's remote configuration.
        app.log2.Logger events = h.a.r.config.EventTracker.getInstance().logger;
        events.setListener(h.a.r.config.CloudConfig.getInstance()::load);
        events.init(new app.log2.LogConfig.Builder(this, getString(mark.viaa.gp.R.string.analytics_key)).build());
    }

    /**
     * Runs, in version order, each upgrade newer than the saved version; a first run has nothing to
     * upgrade and only saves the version.
     */
    public static void runUpgrades(PrefStore prefs, SettingsStore2 settings) {
        Upgrade[] upgrades = {new HomeSkinUpgrade(prefs, settings), new WebSettingsUpgrade(prefs, settings),
                new FlagsUpgrade(), new ColorScaleUpgrade(settings), new SearchEngineUpgrade(prefs, settings),
                new WebFlagUpgrade(settings), new ToolbarPrefsUpgrade(prefs, settings)};
        // Example: a saved version of 0 (a first run) makes every check fail, so nothing runs.
        // With a saved version of 3 and upgrades at 2, 3 and 4, only the one at 4 runs.
        int saved = settings.getSavedVersion();
        for (Upgrade upgrade : upgrades) {
            if (saved > 0 && upgrade.getVersion() > saved) {
                upgrade.run();
            }
        }
        // The saved version becomes the last upgrade's version whatever ran, so the array must
        // stay in ascending version order with the newest last.
        settings.setSavedVersion(upgrades[upgrades.length - 1].getVersion());
    }
}
