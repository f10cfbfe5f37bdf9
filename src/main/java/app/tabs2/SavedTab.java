/*
 * Wraps a saved-state Bundle and reads its "URL" and "TITLE" strings once, at construction; WebTab
 * uses it to keep a tab's state until restoreState rebuilds the views.
 */
package app.tabs2;

import android.os.Bundle;

public class SavedTab implements UrlSource {
    public final Bundle bundle;
    public final String url;
    public final String title;

    public SavedTab(Bundle bundle) {
        this.bundle = bundle;
        this.url = bundle.getString("URL", null);
        this.title = bundle.getString("TITLE", null);
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public String getTitle() {
        return this.title;
    }
}
