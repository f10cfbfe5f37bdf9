/*
 * Produces preview images for content URIs: getThumbnail uses ContentResolver.loadThumbnail at the
 * requested size on Android 10 and later, and on older systems looks up the row id and asks the
 * legacy MediaStore thumbnail tables for a fixed mini size. getApkIcon loads an app icon straight
 * from an APK file or content URI without installing it. Missing input, ids or descriptors yield
 * null.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;

import java.io.IOException;

public class ThumbnailUtils {

    // 从Uri中获取视频缩略图
    public static Bitmap getVideoThumbnail(Context context, Uri videoUri) {
        Bitmap bitmap = null;

        if (context == null || videoUri == null) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return null;
        }

        long videoId = 0;
        // Images.Media._ID is the shared _id column, so it reads a video row's id as well; only
        // the first row is used.
        Cursor cursor = cr.query(videoUri, new String[]{MediaStore.Images.Media._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                if (idColumn >= 0) {
                    videoId = cursor.getLong(idColumn);
                }
            }
            cursor.close();
        }

        // The id stays 0 when the query returns no cursor, no rows or no _id column, so each of
        // those cases returns null.
        if (videoId <= 0) {
            return null;
        }

        bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);

        return bitmap;
    }

    // 从Uri中获取图片缩略图
    public static Bitmap getImageThumbnail(Context context, Uri imageUri) {
        Bitmap bitmap = null;

        if (context == null || imageUri == null) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return null;
        }

        long imageId = 0;
        Cursor cursor = cr.query(imageUri, new String[]{MediaStore.Images.Media._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                if (idColumn >= 0) {
                    imageId = cursor.getLong(idColumn);
                }
            }
            cursor.close();
        }

        if (imageId <= 0) {
            return null;
        }

        // MINI_KIND fixes the size; the result can still be null when no thumbnail is available.
        bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);

        return bitmap;
    }

    // 获取APK应用图标
    public static Drawable getApkIcon(Context context, Uri apkUri) {
        Drawable dr = null;

        ParcelFileDescriptor fd = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }

            String apkPath = null;
            if ("file".equals(apkUri.getScheme())) {
                apkPath = apkUri.getPath();
            } else {
                fd = context.getContentResolver().openFileDescriptor(apkUri, "r");
                if (fd != null) {
                    // A content URI has no file path, so the open descriptor is exposed as this
                    // process's /proc/self/fd entry, which the path-based archive parser can read.
                    apkPath = "/proc/self/fd/" + fd.getFd();
                }
            }

            if (apkPath != null) {
                PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
                if (info != null) {
                    final ApplicationInfo aInfo = info.applicationInfo;
                    if (aInfo != null) {
                        // Pointing both source paths at the archive lets loadIcon read the icon
                        // from the APK's own resources.
                        aInfo.sourceDir = apkPath;
                        aInfo.publicSourceDir = apkPath;
                        dr = aInfo.loadIcon(pm);
                    }
                }
            }
        } catch (Exception e) {
        }
        finally {
            // The descriptor must stay open until loadIcon finishes, because the /proc path works
            // only while it is open; any earlier exception, such as from a null context or URI,
            // leaves dr null.
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception e) {
                }
            }
        }

        return dr;
    }

    /**
     * width and height are used only by loadThumbnail, and isImage only on older systems; an
     * IOException from loadThumbnail returns null.
     */
    public static Bitmap getThumbnail(Context context, Uri uri, int width, int height, boolean isImage) {
        Bitmap bitmap = null;
        if (context == null || uri == null) {
            return bitmap;
        }

        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    bitmap = resolver.loadThumbnail(uri, new Size(width, height), null);
                } catch (IOException e) {
                }
            }
            else if (isImage) {
                bitmap = getImageThumbnail(context, uri);
            }
            else {
                bitmap = getVideoThumbnail(context, uri);
            }
        }

        return bitmap;
    }
}
