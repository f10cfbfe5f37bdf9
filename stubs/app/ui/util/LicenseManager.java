/*
 * Stand-in for the licence check, whose licence service is not to be had here: it always refuses,
 * so every caller takes its unlicensed branch.
 */
package app.ui.util;

public final class LicenseManager {

    private LicenseManager() {
    }

    public static boolean isLicensed() {
        return false;
    }
}
