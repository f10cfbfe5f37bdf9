/*
 * Builds, once per application, the download engine's store, executor, network state, targets and
 * event dispatcher, and hands them out through ComponentHolder. init must run before getInstance
 * returns anything. The dispatcher is built over the same executor and store that tasks get, so
 * events and tasks share threads and data.
 */
package app.download.core.context;

import android.content.Context;

import app.db.DatabaseHelper;
import app.download.core.db.ChunkDao;
import app.download.storage.ConnectivityNetworkState;
import app.download.storage.ContentUriTargetFactory;
import app.download.storage.FileUriTargetFactory;
import app.download.storage.NetworkState;
import app.download.storage.TargetFactory;
import download.listener.DownloadDispatcher;
import download.listener.DownloadListener;

/**
 * The download engine's one set of parts: threads, store, output targets (content:// through the
 * content resolver, file:// as files), network state and the listener that dispatches events.
 */
public class AppContext implements ComponentHolder {
    /**
     * This holds null until init runs.
     */
    public static AppContext instance;

    public final Context context;
    public final ExecutorHolder executorHolder = new ExecutorHolder();
    public final ChunkDao chunkDao;
    public final TargetFactory targetFactory;
    public final NetworkState networkState;
    public final DownloadDispatcher listener;

    public AppContext(Context context, DatabaseHelper helper) {
        this.context = context;
        chunkDao = new ChunkDao(helper);
        ContentUriTargetFactory contentTargets = new ContentUriTargetFactory(context);
        FileUriTargetFactory fileTargets = new FileUriTargetFactory();
        // Only a uri that starts with "file:" goes to file targets. Every other uri, null
        // included, goes to the content resolver.
        targetFactory = uri -> uri != null && uri.startsWith("file:") ? fileTargets.create(uri) : contentTargets.create(uri);
        networkState = new ConnectivityNetworkState(context);
        listener = new DownloadDispatcher(executorHolder, chunkDao);
    }

    /** The application's engine, made once per application. */
    public static synchronized AppContext init(Context context, DatabaseHelper helper) {
        // A later call with the same application keeps the existing engine and ignores the helper
        // it is given. A different application context causes a rebuild.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppContext(context.getApplicationContext(), helper);
        }
        return instance;
    }

    public static AppContext getInstance() {
        // This returns null before init.
        return instance;
    }

    @Override
    public ExecutorHolder getExecutorHolder() {
        return executorHolder;
    }

    @Override
    public ChunkDao getChunkDao() {
        return chunkDao;
    }

    @Override
    public TargetFactory getTargetFactory() {
        return targetFactory;
    }

    @Override
    public NetworkState getNetworkState() {
        return networkState;
    }

    @Override
    public DownloadListener getListener() {
        return listener;
    }
}
