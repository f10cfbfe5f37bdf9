/*
 * Clears this app's cache storage in two ways. clearCacheDirs deletes the platform cache
 * directories and both "chunks" folders. clearUnusedContent prunes the content directory but keeps
 * files whose names are still referenced by settings: the homepage, the background image and an
 * image inside the logo HTML. Both hand the actual removal to deleteRecursively, which works
 * depth-first and reports false if any entry could not be removed.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import app.web.url.UrlUtils;

import app.settings2.SettingsStore2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.log.Logger2;

/**
 * 清除所有缓存目录与文件的辅助方法
 */

public class CacheUtil {

    /**
     * 删除内部存储与外部存储下的缓存文件夹，以及自定义的缓存文件夹
     *
     * @param context 上下文，用于获取内部存储路径
     */
    public static void clearCacheDirs(Context context) {
        // The directories are collected first and deleted in one pass afterwards; external
        // directories can be null when external storage is unavailable, so they are added only
        // when present.
        List<File> cacheDirs = new ArrayList<>();

        cacheDirs.add(context.getCacheDir());
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null)
            cacheDirs.add(externalCacheDir);

        // getCodeCacheDir exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            File codeCacheDir = context.getCodeCacheDir();
            if (codeCacheDir != null)
                cacheDirs.add(codeCacheDir);
        }

        // This path is built by hand and may not exist; the exists check in the loop below skips
        // it then.
        cacheDirs.add(new File(context.getFilesDir(), "chunks"));
        File externalFilesDir = context.getExternalFilesDir("chunks");
        if (externalFilesDir != null)
            cacheDirs.add(externalFilesDir);

        // Each directory itself is removed along with its contents, and the boolean result is not
        // checked.
        for (File dir : cacheDirs)
            if (dir != null && dir.exists())
                deleteRecursively(dir);
    }

    /**
     * 清除无用的资源文件
     *
     * @param context  上下文，用于获取资源路径
     * @param settings 设置，用于避免删除当前正在使用的资源
     */
    public static void clearUnusedContent(Context context, SettingsStore2 settings) {
        Logger2.log("clear unused content files");

        File contentDir = new File(FileUtils.getContentDir(context));
        if (!contentDir.exists())
            return;

        File[] contentFiles = contentDir.listFiles();
        if (contentFiles == null || contentFiles.length == 0)
            return;

        // Holds bare file names, not paths, because only top-level entries of the content
        // directory are matched by getName().
        HashSet<String> nativeRaw = new HashSet<>();

        // Only the last path segment is kept, e.g. a homepage ending in "/home.html" protects an
        // entry named "home.html".
        String homepage = settings.getHomePageUrl();
        if (UrlUtils.isValidUrl(homepage)) {
            Uri home = Uri.parse(homepage);
            if (home.getPath() != null)
                nativeRaw.add(home.getLastPathSegment());
        }

        // The background is protected by its own file name plus the two fixed orientation names.
        String background = settings.getBackgroundImage();
        if (background != null && !background.isEmpty()) {
            File backgroundFile = new File(background);
            nativeRaw.add(backgroundFile.getName());
            nativeRaw.add("background-landscape.jpeg");
            nativeRaw.add("background-portrait.jpeg");
        }

        String customHtml = settings.getLogoText();
        if (customHtml != null && !customHtml.isEmpty()) {
            // Takes the src value after the first "<img": value starts at i2 + 6, the length of `
            // src="`, and ends at the next quote. For `<img src="x/logo.png">` this protects
            // "logo.png".
            int i1 = customHtml.indexOf("<img");
            if (i1 >= 0) {
                int i2 = customHtml.indexOf(" src=\"", i1);

                if (i2 > 0) {
                    int i3 = customHtml.indexOf("\"", i2 + 6);
                    if (i3 > i2) {
                        Uri defaultImage = Uri.parse(customHtml.substring(i2 + 6, i3));
                        if (defaultImage.getPath() != null)
                            nativeRaw.add(defaultImage.getLastPathSegment());
                    }
                }

            }
        }

        // Any entry not named in the set is deleted, and subdirectories go with all their
        // contents.
        for (File file : contentFiles) {
            if (file != null && !nativeRaw.contains(file.getName())) {
                Logger2.log("delete file: %s", file.getAbsolutePath());
                deleteRecursively(file);
            } else {
                Logger2.log("skip file: %s", file == null ? "null" : file.getAbsolutePath());
            }
        }
    }

    /**
     * 删除文件 or 递归删除文件夹
     *
     * @param file 需要删除的File
     * @return 是否处理成功
     */
    public static boolean deleteRecursively(File file) {
        // A null or missing file counts as success, so something that is already gone never causes
        // a failure.
        if (file != null && file.exists()) {
            int errors = 0;

            if (file.isDirectory()) {
                // list() can return null on an I/O error; the directory delete is then still
                // attempted.
                String[] files = file.list();

                if (files != null && files.length > 0) {
                    for (String fileName : files)
                        if (!deleteRecursively(new File(file, fileName)))
                            errors++;
                }
            }

            // Short-circuit: if any child failed, the directory is not even attempted and false is
            // returned.
            return errors == 0 && file.delete();
        } else {
            return true;
        }
    }

}
