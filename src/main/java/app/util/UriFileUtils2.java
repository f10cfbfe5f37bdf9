package app.util;

import android.content.Context;
import android.net.Uri;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class UriFileUtils2 {

    public static String copyToContentDir(Context context, Uri uri, String dstFileName, String defaultExt) {
        // The returned path comes from saveUriToFile; null means invalid input or a failure to
        // create the directory.
        String dstDir = FileUtils.getExternalFilesSubdir(context, "content");
        return copyUriToDir(context, uri, dstDir, dstFileName, defaultExt);
    }

    public static Single<String> copyToContentDirAsync(Context context, Uri uri, String dstFileName, String defaultExt) {
        return Single.fromCallable(() -> copyToContentDir(context, uri, dstFileName, defaultExt))
            .subscribeOn(Schedulers.io());
    }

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
            defaultExt = srcFilePath.substring(index);
        }
        if (defaultExt == null) {
            defaultExt = "";
        }

        File dstDir = new File(dstDirStr);
        if (!dstDir.exists() &&
            !dstDir.mkdirs())
        {
            return null;
        }

        // A plain file with the directory's name is deleted; then dstDir no longer exists as a
        // directory.
        if (dstDir.isFile() &&
            !dstDir.delete())
        {
            return null;
        }

        // The name is the file name plus the extension, so an existing file with that name may be
        // overwritten.
        String filename = dstFileName + defaultExt;
        return FileUtils.saveUriToFile(context, uri, new File(dstDir, filename));
    }
}
