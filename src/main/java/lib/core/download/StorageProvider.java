/*
 * Returns the cached FileStorage while AppContext.init yields the same engine, and builds a new
 * one when it yields another; the lock keeps two callers from building two.
 */
package lib.core.download;

import android.content.Context;

import app.di.AppComponentImpl;
import app.download.core.context.AppContext;

import mark.via.BrowserApp;

/**
 * The one FileStorage the downloads screen and the download service share.
 */
public final class StorageProvider {
    public static FileStorage storage;

    private StorageProvider() {
    }

    public static synchronized FileStorage create(Context context) {
        AppContext engine = AppContext.init(context, ((AppComponentImpl) BrowserApp.getComponent()).helperProvider.get());
        if (storage == null || storage.engine != engine) {
            storage = new FileStorage(engine);
        }
        return storage;
    }
}
