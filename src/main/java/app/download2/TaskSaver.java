/*
 * Makes sure a DownloadTask points at an existing file, creating one through UriFileUtils when
 * needed and updating the task's uri, name and sometimes path to match.
 */
package app.download2;

import android.content.Context;
import android.net.Uri;

import download.model.DownloadTask;

import app.util.UriFileUtils;

import app.log.Logger2;

public class TaskSaver {
    public static boolean isNullOrEmpty(String obj){
        return obj == null || obj.isEmpty();
    }

    // Returns 0 if the file already exists, 1 if a new file was created, 2 for an invalid task, 3 if creation failed.
    public static int saveTaskFile(Context context, DownloadTask task, String defaultPath){
        if(task == null || isNullOrEmpty(task.getPath()) || isNullOrEmpty(task.getName())){
            return 2;
        }
        if(UriFileUtils.exists2(context, task.getFileUri())){
            return 0;
        }
        Uri uri = UriFileUtils.createFile(context, task.getPath(), task.getName(), task.getMimeType());
        // After a failed create, "_" plus the current time in hex goes before the first dot:
        // "a.tar.gz" at 255 ms becomes "a_ff.tar.gz". A name with no dot, or only a leading dot,
        // gets the suffix at the end.
        if(uri == null){
            String name = task.getName();
            int index = name.indexOf('.');
            String sub = "_" + Long.toHexString(System.currentTimeMillis());
            if(index > 0){
                name = name.substring(0, index) + sub + name.substring(index);
            } else {
                name += sub;
            }
            uri = UriFileUtils.createFile(context, task.getPath(), name, task.getMimeType());
            // defaultPath is tried next, first with the original name and then with the suffixed
            // one. The task path changes only if one of these succeeds.
            if(uri == null && defaultPath != null && !defaultPath.equals(task.getPath())){
                uri = UriFileUtils.createFile(context, defaultPath, task.getName(), task.getMimeType());
                if(uri == null){
                    uri = UriFileUtils.createFile(context, defaultPath, name, task.getMimeType());
                }
                if(uri != null){
                    task.setPath(defaultPath);
                }
            }
        }
        if(uri == null){
            return 3;
        }
        UriFileUtils.ensureFile(context, uri);
        task.setFileUri(uri);

        // The name is read back from the new uri because it can differ from the requested one, for
        // example when the suffix was added.
        String name = UriFileUtils.getDisplayName(context, uri);
        if(name == null){
            name = task.getName();
        }
        if(name == null){
            name = "Unknown";
        }
        task.setName(name);

        Logger2.log("update task, new uri: %s, new name: %s", uri, name);
        return 1;
    }
}
