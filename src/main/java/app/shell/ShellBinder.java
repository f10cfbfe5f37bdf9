package app.shell;

import app.settings2.SettingsStore2;

import mark.via.Shell;

/**
 * 为 Shell 注入 SettingsStore2 设置。
 */
public final class ShellBinder {
    /**
     * Overwrites any settings store already on the shell; passing null clears it.
     */
    public static void bind(Shell shell, SettingsStore2 settings) {
        shell.settingsStore = settings;
    }
}
