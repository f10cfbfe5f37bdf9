/*
 * Decides whether a URL is one of the browser's own pages; a null or empty URL never is.
 */
package app.web;

import android.content.Context;

import app.di.AppAccessors;

/**
 * Tells the browser's own home page from web pages: the home page the settings name, the blank
 * start page, or a page the browser generated in its files directory.
 */
public class UrlChecker {
    public static boolean isHomePage(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        return url.equals(AppAccessors.getAppSettingsAccess().getHomePageUrl()) || url.equals("about:blank")
                || url.startsWith("file://" + context.getFilesDir().getAbsolutePath());
    }
}
