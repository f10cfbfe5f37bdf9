/*
 * Builds DownloadFileItem lists for a folder under external storage and picks the source by API
 * level: API 29 and above query the MediaStore Downloads collection, and lower levels list the
 * folder directly. Both sources fill the same fields, give a size of zero or less status 200 and
 * any other size status 100, and store times in seconds. Local-file items get a hashed id of zero
 * or below, while MediaStore items keep their row id.
 */
package app.download2;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import download.model.DownloadTask;

import app.download.util.MimeUtils;

import app.ui.util.ColorUtils;

import app.util.UriFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.Logger2;

public class DownloadFileUtils {

    public final static String FILES_DIR = Environment.DIRECTORY_DOWNLOADS
            + File.separatorChar + "mark.via.gp" + File.separatorChar + "files";
    public final static String SHARE_DIR = Environment.DIRECTORY_DOWNLOADS
            + File.separatorChar + "mark.via.gp" + File.separatorChar + "share";

    public static DownloadFileItem fileToItem(File file){
        if(file == null || !file.exists() || !file.isFile()){
            return null;
        }
        String name = file.getAbsolutePath();
        int index = name.lastIndexOf('.');
        String ext = index > 0 ? name.substring(index + 1) : null;

        // Negative id derived from path, modification time and size.
        int id = -Math.abs(hashAll(name, file.lastModified(), file.length()));
        DownloadFileItem item = new DownloadFileItem();
        item.setId(id);
        item.setDownloadedSize(file.length());
        item.setTotalSize(file.length());
        item.setStatus(file.length() <= 0 ? 200 : 100);
        item.setName(file.getName());
        item.setPath(file.getParent());
        item.setFileUri(Uri.fromFile(file));
        item.setMimeType(MimeUtils.getMimeType(ext, "*/*"));
        item.setCreatedAt(file.lastModified() / 1000L);
        item.setUpdatedAt(file.lastModified() / 1000L);
        return item;
    }

    /**
     * Combines the hashes like Arrays.hashCode: h starts at 1, then h = 31*h + hash for each
     * element. A null element adds 0, and a null array returns 0. With Integers 1 and 2 this gives
     * 31*1+1 = 32, then 31*32+2 = 994; overflow wraps silently.
     */
    public static int hashAll(Object... objs){
        if(objs == null){
            return 0;
        }
        int h = 1;
        for(Object i : objs){
            h = 31 * h + (i == null ? 0 : i.hashCode());
        }
        return h;
    }

    public static boolean deleteFile(Context context, DownloadTask task) {
        if(task == null){
            return false;
        }
        return UriFileUtils.delete2(context, task.getFileUri());
    }

    public static List<DownloadFileItem> listLegacyFiles(Context context, String relativePath) {
        List<DownloadFileItem> files = new ArrayList<>();
        if(relativePath == null || relativePath.isEmpty() || context == null){
            return files;
        }

        // On API 29 and above, queryMediaStoreDownloads serves this case, so this method returns
        // an empty list there.
        if(Build.VERSION.SDK_INT >= 29){
            return files;
        }
        if(!ColorUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return files;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + relativePath;
        File dir = new File(path);
        if(!dir.exists() || dir.isFile()){
            return files;
        }
        // listFiles returns null when the directory can't be read. Only direct children are
        // examined, and fileToItem drops subfolders.
        File[] fs = dir.listFiles();
        if(fs == null || fs.length == 0){
            return files;
        }
        for(File i : fs){
            DownloadFileItem item = fileToItem(i);
            if(item != null){
                files.add(item);
            }
        }
        return files;
    }

    /**
     * Returns an empty list, never null, when context or relativePath is null or empty, on either
     * branch.
     */
    public static List<DownloadFileItem> listDownloads(Context context, String relativePath) {
        if(Build.VERSION.SDK_INT >= 29){
            return queryMediaStoreDownloads(context, relativePath);
        }
        return listLegacyFiles(context, relativePath);
    }

    public static List<DownloadFileItem> queryMediaStoreDownloads(Context context, String relativePath) {
        List<DownloadFileItem> files = new ArrayList<>();
        if(relativePath == null || relativePath.isEmpty() || context == null){
            return files;
        }
        if(Build.VERSION.SDK_INT >= 29){
            Uri collection = MediaStore.Downloads.getContentUri("external");
            String[] projection = new String[]{
                    MediaStore.Downloads._ID,
                    MediaStore.Downloads.DISPLAY_NAME,
                    MediaStore.Downloads.DOWNLOAD_URI,
                    MediaStore.Downloads.DATE_ADDED,
                    MediaStore.Downloads.MIME_TYPE,
                    MediaStore.Downloads.SIZE
            };
            // The LIKE pattern 'relativePath%' matches by prefix, so rows in nested folders, or in
            // sibling folders whose names begin with the same text, come back too. Any % or _
            // inside relativePath also acts as a wildcard.
            String selection = MediaStore.Downloads.RELATIVE_PATH + " like ?";
            String[] selectionArgs = new String[]{
                    relativePath + "%"
            };
            // Rows come newest first by DATE_ADDED. The try-with-resources block closes the
            // cursor. Any exception, such as a missing column from getColumnIndexOrThrow, is
            // logged, and the items gathered so far are returned.
            try (Cursor cursor = context.getApplicationContext().getContentResolver().query(collection, projection, selection, selectionArgs,
                    MediaStore.Downloads.DATE_ADDED + " DESC"))
            {
                if(cursor == null){
                    return files;
                }
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID);
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME);
                int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DOWNLOAD_URI);
                int timeColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.DATE_ADDED);
                int mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.MIME_TYPE);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads.SIZE);
                while (cursor.moveToNext()){
                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);
                    String url = cursor.getString(pathColumn);
                    // DATE_ADDED is in seconds. It is scaled to milliseconds here and divided back
                    // when stored, so both times end up as the add time in seconds.
                    long timestamp = cursor.getLong(timeColumn) * 1000L;
                    String mime = cursor.getString(mimeColumn);
                    long size = cursor.getLong(sizeColumn);
                    // The item uri is the row's content uri, built from the collection and the row
                    // id. The item path is the requested relativePath, not the row's own folder.
                    Uri uri = ContentUris.withAppendedId(collection, id);

                    DownloadFileItem item = new DownloadFileItem();
                    item.setId(id);
                    item.setName(name);
                    item.setPath(relativePath);
                    item.setFileUri(uri);
                    item.setUrl(url);
                    item.setDownloadedSize(size);
                    item.setTotalSize(size);
                    item.setStatus(size <= 0 ? 200 : 100);
                    item.setMimeType(mime);
                    item.setCreatedAt(timestamp / 1000L);
                    item.setUpdatedAt(timestamp / 1000L);
                    files.add(item);
                }
            } catch (Exception e){
                Logger2.error(e);
            }
        }
        return files;
    }
}
