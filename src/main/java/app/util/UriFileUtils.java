package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import app.ui.util.IoUtils;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.log.Logger2;

public class UriFileUtils {
    /**
     * A file URI is checked on disk; any other URI counts as existing when the resolver opens it
     * without throwing, and the probe stream is closed at once. An exception thrown by
     * openInputStream yields false.
     */
    public static boolean exists2(Context context, Uri uri) {
        if (uri == null || context == null) return false;
        if (isFileUri(uri)) {
            if (uri.getPath() == null) {
                return false;
            }
            return new File(uri.getPath()).exists();
        }
        boolean opened = false;
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is != null) {
                opened = true;
                is.close();
            }
        } catch (Exception e) {
            Logger2.error(e);
            return opened;
        }
        return true;
    }

    /**
     * Makes sure a write target exists. A missing file URI gets an empty file, but its parent
     * directories are not made, so createNewFile throws and false comes back when the parent is
     * missing. A content URI is opened for writing and then closed, and any other scheme returns
     * false.
     */
    public static boolean ensureFile(Context context, Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        if (isFileUri(uri)) {
            File f = new File(uri.getPath());
            if (f.exists()) return true;
            try {
                return f.createNewFile();
            } catch (Exception e) {
                Logger2.error(e);
                return false;
            }
        }
        if (isContentUri(uri)) {
            // Opening an output stream creates the file on the provider side
            OutputStream os = openOutputStream(context, uri);
            if (os == null) {
                return false;
            }
            IoUtils.closeQuietly(os);
            return true;
        }
        return false;
    }

    /**
     * File URIs ask the file system. Other URIs count as writable only when the app holds a
     * persisted grant for exactly this URI with write access, so a grant on a parent tree URI does
     * not match. Below API 19 such URIs always give false.
     */
    public static boolean canWrite2(Context context, Uri uri) {
        if (uri == null || uri.getPath() == null || uri.getPath().isEmpty()) return false;
        if (isFileUri(uri)) {
            try {
                return new File(uri.getPath()).canWrite();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            List<UriPermission> permissionList = context.getContentResolver().getPersistedUriPermissions();
            for (UriPermission permission : permissionList) {
                if (uri.equals(permission.getUri()) && permission.isWritePermission()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getDisplayName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isFileUri(uri)) return uri.getLastPathSegment();
        Cursor cursor = null;
        String name = null;
        try {
            if ((cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME},
                    null, null, null)) != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger2.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name == null ? uri.getLastPathSegment() : name;
    }

    /**
     * Matches only the lowercase prefix on a raw string, unlike isContentUri, which ignores the
     * case of the parsed scheme.
     */
    public static boolean isContentUriString(String p) {
        return p != null && p.startsWith("content://");
    }

    public static boolean isContentUri(Uri uri) {
        return uri != null && "content".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Resolves a URI to something path-like in three steps: the provider's DATA column, then the
     * DocumentFile name (single document first, tree second), and last the URI string itself. The
     * result is therefore not always an absolute path and may be just a display name.
     */
    public static String getFilePath(Context c, Uri uri) {
        if (uri == null) return null;
        if (isFileUri(uri)) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = c.getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
        if (path != null && !path.isEmpty()) {
            return path;
        }
        DocumentFile doc = DocumentFile.fromSingleUri(c, uri);
        if (doc == null || doc.getName() == null) {
            doc = DocumentFile.fromTreeUri(c, uri);
        }
        if (doc != null && doc.getName() != null) {
            return doc.getName();
        }
        return uri.toString();
    }

    /**
     * Gives the byte length for file URIs, which is 0 when the file is missing (per File.length),
     * and the provider's SIZE column otherwise. It returns -1 when the URI is null, the query
     * throws or no row comes back.
     */
    public static long getSize(Context c, Uri uri) {
        if (uri == null) return -1;
        long size = -1;
        if (isFileUri(uri)) {
            if (uri.getPath() == null) {
                return 0;
            }
            return new File(uri.getPath()).length();
        }
        try (Cursor cursor = c.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                size = cursor.getLong(0);
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
        return size;
    }

    public static Uri createFile(Context context, String folderPath, String name, String mime) {
        if (folderPath == null || folderPath.isEmpty() || name == null || name.isEmpty()) {
            Logger2.warn("Can not create a file with null or empty path");
            return null;
        }
        if (mime == null || mime.isEmpty()) {
            // Providers need a type to create a document, so a missing MIME falls back to the
            // generic binary type.
            mime = "application/octet-stream";
        }
        if (isContentUriString(folderPath)) {
            DocumentFile folderDoc = DocumentFile.fromTreeUri(context, Uri.parse(folderPath));
            if (folderDoc != null) {
                DocumentFile doc = folderDoc.createFile(mime, name);
                if (doc != null) {
                    return doc.getUri();
                }
            }
            Logger2.warn("Can not create a file with path: %s", folderPath);
            return null;
        } else if (folderPath.charAt(0) == File.separatorChar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logger2.warn("Can not use absolute path on android10+, path: %s", folderPath);
                return null;
            }
            File folderFile = new File(folderPath);
            File newFile;
            // A plain file sitting where the folder should be is removed so mkdirs can create the
            // directory; failures here are only logged and the method goes on.
            if (folderFile.exists() && folderFile.isFile()) {
                if (!folderFile.delete()) {
                    Logger2.warn("Can not delete file at %s", folderPath);
                }
            }
            if (!folderFile.exists()) {
                if (!folderFile.mkdirs()) {
                    Logger2.warn("Can not make directory at %s", folderPath);
                }
            }
            newFile = new File(folderFile, name);
            if (newFile.exists()) {
                // Append a counter before the extension until the name is free
                int index = 1;
                // For "report.pdf" dot is 6, so the candidates are "report (1).pdf", "report
                // (2).pdf" and so on; for "README" dot equals the length, the suffix is empty and
                // the first candidate is "README (1)".
                int dot = name.lastIndexOf('.');
                if (dot < 0) dot = name.length();
                String prefix = name.substring(0, dot);
                String postfix = name.substring(dot);
                while (true) {
                    newFile = new File(folderFile, prefix + " (" + index + ")" + postfix);
                    if (!newFile.exists()) break;
                    index++;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(context, "mark.via.gp.provider", newFile);
            } else return Uri.fromFile(newFile);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The relative folderPath becomes RELATIVE_PATH on the external Downloads collection,
            // and the inserted row's URI is returned; an insert that throws is logged and gives
            // null.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, name);
            values.put(MediaStore.Downloads.MIME_TYPE, mime);
            values.put(MediaStore.Downloads.RELATIVE_PATH, folderPath);
            Uri collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL);
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            try {
                return resolver.insert(collection, values);
            } catch (Exception ex) {
                Logger2.error(ex);
                return null;
            }
        } else {
            // External storage + folderPath
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + folderPath;
            // Mirrors the absolute-path branch: clear a blocking file, make the folder, find a
            // free name, then wrap the File in a URI.
            File folderFile = new File(path);
            File newFile;
            if (folderFile.exists() && folderFile.isFile()) {
                if (!folderFile.delete()) {
                    Logger2.warn("Can not delete file at %s", path);
                }
            }
            if (!folderFile.exists()) {
                if (!folderFile.mkdirs()) {
                    Logger2.warn("Can not make directory at %s", path);
                }
            }
            newFile = new File(folderFile, name);
            if (newFile.exists()) {
                // Append a counter before the extension until the name is free
                int index = 1;
                int dot = name.lastIndexOf('.');
                if (dot < 0) dot = name.length();
                String prefix = name.substring(0, dot);
                String postfix = name.substring(dot);
                while (true) {
                    newFile = new File(folderFile, prefix + " (" + index + ")" + postfix);
                    if (!newFile.exists()) break;
                    index++;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(context, "mark.via.gp.provider", newFile);
            } else return Uri.fromFile(newFile);
        }
    }

    /**
     * File URIs are renamed within the same parent directory. Other URIs go through
     * DocumentFile.renameTo, which needs a provider that supports renaming, and an exception there
     * gives false.
     */
    public static boolean rename(Context context, Uri uri, String newName) {
        if (uri == null || uri.getPath() == null || uri.getPath().isEmpty() || newName == null || newName.isEmpty()) {
            Logger2.warn("Can not rename null file or rename to null");
            return false;
        }
        if (UriFileUtils.isFileUri(uri)) {
            File parent = new File(uri.getPath()).getParentFile();
            File newFile = new File(parent, newName);
            return new File(uri.getPath()).renameTo(newFile);
        }
        boolean r = false;
        DocumentFile doc = DocumentFile.fromSingleUri(context, uri);
        try {
            if (doc != null && doc.renameTo(newName)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Two file URIs are moved with File.renameTo, which does not move across file systems. Any
     * other mix is copied stream to stream in 4096-byte chunks, and then the source or the target
     * is deleted.
     */
    public static boolean moveFile(Context context, Uri fromFile, Uri toFile) {
        if (fromFile == null || toFile == null || fromFile.getPath() == null || fromFile.getPath().isEmpty()
                || toFile.getPath() == null || toFile.getPath().isEmpty()) {
            Logger2.warn("Can not rename null file or rename to null file");
            return false;
        }
        // Rejecting identical URIs stops the copy path from reading and writing the same entry and
        // then deleting it as the source.
        if (fromFile.equals(toFile)) {
            Logger2.warn("Can not rename file with itself");
            return false;
        }
        if (UriFileUtils.isFileUri(fromFile) && UriFileUtils.isFileUri(toFile)) {
            return new File(fromFile.getPath()).renameTo(new File(toFile.getPath()));
        } else {
            boolean succeed = false;
            InputStream is = null;
            OutputStream os = null;
            try {
                is = UriFileUtils.openInputStream2(context, fromFile);
                os = UriFileUtils.openOutputStream(context, toFile);
                // If either stream fails to open, succeed stays false and the delete2 call below
                // removes the target.
                if (is != null && os != null) {
                    byte[] bs = new byte[4096];
                    int read;
                    while ((read = is.read(bs)) > 0) {
                        os.write(bs, 0, read);
                        os.flush();
                    }
                    succeed = true;
                }
            } catch (Exception e) {
                Logger2.error(e);
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(os);
            }
            // Remove the source after a successful copy, or the partial target after a failed one
            UriFileUtils.delete2(context, succeed ? fromFile : toFile);
            return succeed;
        }
    }

    /**
     * Tries ContentResolver.delete first and counts it as done only when at least one row is
     * reported. An exception there is logged and treated as not deleted, which sends the URI on to
     * the DocumentFile fallback.
     */
    public static boolean delete2(Context c, Uri uri) {
        if (c == null || uri == null) {
            return false;
        }
        if (isFileUri(uri)) {
            if (uri.getPath() == null) {
                return false;
            }
            return new File(uri.getPath()).delete();
        }

        boolean deleted = false;
        try {
            ContentResolver resolver = c.getApplicationContext().getContentResolver();
            int result = resolver.delete(uri, null, null);
            deleted = result > 0;
        } catch (Exception e) {
            Logger2.debug(e);
        }

        // Fall back to the document provider when the resolver did not delete it
        if (!deleted) {
            DocumentFile doc = DocumentFile.fromSingleUri(c, uri);
            deleted = doc != null && doc.delete();
        }
        return deleted;
    }

    /**
     * Uses the same streaming copy as moveFile but deletes nothing, so the target stays in place
     * whether or not the copy finishes. It returns true only after the source has been read to its
     * end.
     */
    public static boolean copyFile(Context context, Uri sourceUri, Uri targetUri) {
        if (sourceUri == null || targetUri == null || sourceUri.getPath() == null || sourceUri.getPath().isEmpty()
                || targetUri.getPath() == null || targetUri.getPath().isEmpty()) {
            Logger2.warn("Can not rename null file or rename to null file");
            return false;
        }
        if (sourceUri.equals(targetUri)) {
            Logger2.warn("Can not rename file with itself");
            return false;
        }
        boolean succeed = false;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = UriFileUtils.openInputStream2(context, sourceUri);
            os = UriFileUtils.openOutputStream(context, targetUri);
            if (is != null && os != null) {
                byte[] bs = new byte[4096];
                int read;
                while ((read = is.read(bs)) > 0) {
                    os.write(bs, 0, read);
                    os.flush();
                }
                succeed = true;
            }
        } catch (Exception e) {
            Logger2.error(e);
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
        return succeed;
    }

    /**
     * Returns a stream the caller must close, or null after logging when the URI is null or
     * opening throws. File URIs open through FileOutputStream, which truncates an existing file,
     * and others through the application context's resolver.
     */
    public static OutputStream openOutputStream(Context c, Uri uri) {
        if (uri == null) {
            Logger2.warn("Can not get output stream from null");
            return null;
        }
        OutputStream os;
        if (isFileUri(uri)) {
            os = null;
            try {
                os = new FileOutputStream(uri.getPath());
            } catch (Exception e) {
                Logger2.error(e);
            }
            return os;
        }
        ContentResolver resolver = c.getApplicationContext().getContentResolver();
        try {
            os = resolver.openOutputStream(uri);
        } catch (Exception e) {
            os = null;
            Logger2.error(e);
        }
        return os;
    }

    /**
     * Read-side twin of openOutputStream with the same null-on-failure rule; callers close the
     * returned stream.
     */
    public static InputStream openInputStream2(Context c, Uri uri) {
        if (uri == null) {
            Logger2.warn("Can not get output stream from null");
            return null;
        }
        InputStream is;
        if (isFileUri(uri)) {
            is = null;
            try {
                is = new FileInputStream(uri.getPath());
            } catch (Exception e) {
                Logger2.error(e);
            }
            return is;
        }
        ContentResolver resolver = c.getApplicationContext().getContentResolver();
        try {
            is = resolver.openInputStream(uri);
        } catch (Exception e) {
            is = null;
            Logger2.error(e);
        }
        return is;
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Copies into the "content" subdirectory given by FileUtils.getExternalFilesSubdir and returns
     * whatever copyUriToDir returns.
     */
    public static String copyToContentDir(Context context, Uri uri, String dstFileName, String defaultExt) {
        String dstDir = FileUtils.getExternalFilesSubdir(context, "content");
        return copyUriToDir(context, uri, dstDir, dstFileName, defaultExt);
    }

    /**
     * Defers the copy until subscription and runs it on the io scheduler. A null result from the
     * copy makes the Single fail, since fromCallable does not emit null.
     */
    public static Single<String> copyToContentDirAsync(Context context, Uri uri, String dstFileName, String defaultExt) {
        return Single.fromCallable(() -> copyToContentDir(context, uri, dstFileName, defaultExt))
            .subscribeOn(Schedulers.io());
    }

    /**
     * Builds the target name from dstFileName plus an extension: the source's own extension when
     * getFilePath yields one, else defaultExt, else none. For example, source
     * "/sdcard/Movies/clip.mp4" with dstFileName "abc" and defaultExt ".bin" gives "abc.mp4".
     */
    public static String copyUriToDir(Context context, Uri uri, String dstDirStr, String dstFileName, String defaultExt) {
        if (uri == null
            || dstDirStr == null || dstDirStr.isEmpty()
            || dstFileName == null || dstFileName.isEmpty())
        {
            return null;
        }

        String srcFilePath = UriFileUtils.getFilePath(context, uri);
        if (srcFilePath == null || srcFilePath.isEmpty()) {
            return null;
        }

        // 源文件有扩展名时优先使用
        int index = srcFilePath.lastIndexOf('.');
        // The extension includes the dot, e.g. ".mp4", and comes from the last '.' after the
        // last path separator, so a dot inside a directory name is ignored.
        if (index > srcFilePath.lastIndexOf(File.separatorChar)) {
            // When getFilePath returned only a display name such as "video.mp4",
            // lastIndexOf(separatorChar) is -1, so the dot at index 5 still counts and ".mp4" is
            // used.
            defaultExt = srcFilePath.substring(index);
        }
        if (defaultExt == null) {
            defaultExt = "";
        }

        // An existing directory passes; a missing one is created, and null comes back if mkdirs
        // fails.
        File dstDir = new File(dstDirStr);
        if (!dstDir.exists() &&
            !dstDir.mkdirs())
        {
            return null;
        }

        if (dstDir.isFile() &&
            !dstDir.delete())
        {
            return null;
        }

        String filename = dstFileName + defaultExt;
        return FileUtils.saveUriToFile(context, uri, new File(dstDir, filename));
    }
}
