/*
 * Builds ManagedDownload objects from DownloadManager cursor rows and relays live events once
 * register has run: the content observer reports changes to single jobs, and the broadcast
 * receiver reports completions. getAllTasks and getTask query the manager and pass each row to
 * buildTask. removeDownload rewrites the stored id list, and unregister undoes register.
 */
package app.download2;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import app.settings2.SettingsStore2;
import app.di.AppAccessors;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.log.Logger2;

/**
 * Tracks DownloadManager jobs whose ids are kept as a comma-separated list in settings and reports
 * changes and completions to the listener.
 */
public class DownloadMonitor {
    public interface DownloadListener {
        void onDownloadChanged(long id);
        void onDownloadComplete(long id);
    }

    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    public final DownloadManager downloadManager;
    public final DownloadListener listener;
    public final SettingsStore2 prefs;

    /**
     * Fires for every change under the downloads provider; only uris that end in a numeric id are
     * reported, as a change of that download.
     */
    public final ContentObserver observer = new ContentObserver(new Handler()) {
        // The Handler is created without an explicit looper, so this callback runs on the looper
        // of the thread that constructed the monitor, and that thread must have one.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The collection uri itself carries no job id, so changes to the whole list are
            // ignored. parseId throws on a non-numeric last segment, and the resulting 0 then acts
            // as the no-job marker that suppresses the callback.
            if("my_downloads".equals(uri.getLastPathSegment())){
                return;
            }
            long id;
            try {
                id = ContentUris.parseId(uri);
            } catch (Exception e){
                e.printStackTrace();
                id = 0L;
            }
            if(0L != id && listener != null){
                listener.onDownloadChanged(id);
            }
        }
    };

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            String action = intent.getAction();
            if(action == null){
                return;
            }
            // Notification clicks are also registered for but are not handled here. A missing id
            // extra reads as 0 and is dropped.
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                if(id != 0L && listener != null){
                    listener.onDownloadComplete(id);
                }
            }
        }
    };

    public DownloadMonitor(Context context, DownloadListener listener){
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = AppAccessors.getAppSettingsAccess();
        this.listener = listener;
    }

    /**
     * With resetData the job is also removed from DownloadManager, and a failure there is only
     * printed. The stored list is then rebuilt without any entry equal to id, keeping the others
     * in order: "4,7,9" minus 7 gives "4,9".
     */
    public void removeDownload(long id, boolean resetData){
        if(resetData){
            try {
                downloadManager.remove(id);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        long[] ids = parseIds(prefs.getDownloadIds());
        StringBuilder sb = new StringBuilder();
        boolean added = false;
        for(long i : ids){
            if(i == id){
                continue;
            }
            if(added){
                sb.append(',');
            }
            sb.append(i);
            added = true;
        }
        prefs.setDownloadIds(sb.toString());
    }

    /**
     * Any exception, such as a null stored string reaching parseIds, is printed, and an empty list
     * is returned.
     */
    public List<ManagedDownload> getAllTasks(){
        List<ManagedDownload> downloads = new ArrayList<>();
        try {
            long[] ids = parseIds(prefs.getDownloadIds());
            Logger2.log("queryall: %s", Arrays.toString(ids));
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(ids);
            Cursor cursor = downloadManager.query(query);
            downloads.addAll(buildTasks(cursor));
        } catch (Exception e){
            e.printStackTrace();
        }
        return downloads;
    }

    // Parses a comma separated id list; empty entries become -1.
    public final long[] parseIds(String ids){
        // split drops trailing empty strings, so "3,5," gives {3,5}, "3,,5" gives {3,-1,5} and ""
        // gives {-1}. A null argument throws here, before the try.
        String[] segs = ids.split(",");
        long[] longs = new long[segs.length];
        try {
            for (int i = 0; i < segs.length; i++) {
                String seg = segs[i];
                if(seg.isEmpty()){
                    longs[i] = -1L;
                    continue;
                }
                longs[i] = Long.parseLong(seg);
            }
            return longs;
        } catch (Exception e){

        }
        return longs;
    }

    public ManagedDownload getTask(long id){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        if(cursor == null){
            return null;
        }
        if(!cursor.moveToFirst()){
            cursor.close();
            return null;
        }
        ManagedDownload task = buildTask(cursor);
        cursor.close();
        return task;
    }

    public final ManagedDownload buildTask(Cursor cursor){
        long taskId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

        String downloadedTo;
        // Above API 23 the local file comes from COLUMN_LOCAL_URI, reduced to its path; older
        // versions read COLUMN_LOCAL_FILENAME.
        if (Build.VERSION.SDK_INT > 23) {
            String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (uriString != null) {
                downloadedTo = Uri.parse(uriString).getPath();
            } else {
                downloadedTo = null;
            }
        } else {
            downloadedTo = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }

        long progress = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long size = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        Uri fileUri;
        if(Build.VERSION.SDK_INT >= 24){
            fileUri = downloadManager.getUriForDownloadedFile(taskId);
        } else {
            fileUri = Uri.parse("file://" + downloadedTo);
        }
        String mimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
        long lastModified = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));

        ManagedDownload task = new ManagedDownload();
        task.setId(taskId);
        task.setStatus(mapStatus(status));
        task.setDownloadedSize(progress);
        task.setTotalSize(size);
        // A job with no local file yet, such as a pending one, is named after its URL.
        if (downloadedTo == null) {
            downloadedTo = url == null || Uri.parse(url).getLastPathSegment() == null ? String.valueOf(url) : Uri.parse(url).getLastPathSegment();
        }
        // The split happens at the last separator: "/sdcard/Download/a.zip" gives the name "a.zip"
        // and the path "/sdcard/Download". A bare name gets the public Downloads directory name as
        // its path.
        int index = downloadedTo.lastIndexOf(File.separatorChar);
        String filename = index >= 0 ? downloadedTo.substring(index + 1) : downloadedTo;
        String path = index >= 0 ? downloadedTo.substring(0, index) : Environment.DIRECTORY_DOWNLOADS;
        task.setName(filename);
        task.setPath(path);
        task.setUrl(url);
        task.setFileUri(fileUri);
        task.setMimeType(mimeType);
        task.setCreatedAt(lastModified / 1000L);
        task.setUpdatedAt(lastModified / 1000L);
        return task;
    }

    /**
     * Reads from the cursor's current position to the end, then closes the cursor; a null cursor
     * gives an empty list.
     */
    public final List<ManagedDownload> buildTasks(Cursor cursor){
        List<ManagedDownload> downloads = new ArrayList<>();
        if(cursor == null){
            return downloads;
        }
        while (cursor.moveToNext()){
            downloads.add(buildTask(cursor));
        }
        cursor.close();
        return downloads;
    }

    // Maps a DownloadManager status to the app's task status code.
    public final int mapStatus(int local){
        // For example, STATUS_RUNNING becomes 92. Any status outside the five listed cases falls
        // through to 200, the same code as a failed job.
        switch (local){
            case DownloadManager.STATUS_PAUSED:
                return 80;
            case DownloadManager.STATUS_FAILED:
                return 200;
            case DownloadManager.STATUS_RUNNING:
                return 92;
            case DownloadManager.STATUS_PENDING:
                return 90;
            case DownloadManager.STATUS_SUCCESSFUL:
                return 100;
        }
        return 200;
    }

    /**
     * notifyForDescendants is true, so job uris under the collection, such as .../my_downloads/42,
     * reach onChange. A failure here is swallowed, so a partial registration goes unnoticed.
     */
    public void register(Context context){
        try {
            context.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, observer);
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(receiver, filter);
        } catch (Exception e){ }
    }

    public void unregister(Context context){
        try {
            context.getContentResolver().unregisterContentObserver(observer);
            context.unregisterReceiver(receiver);
        } catch (Exception e){ }
    }
}
