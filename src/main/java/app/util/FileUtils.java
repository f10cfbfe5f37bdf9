/*
 * Builds the app's folder and file paths under its files, cache and external folders, creating
 * each folder along the way through dir, and wraps common stream chores. Most helpers report
 * failure as false, null or 0 instead of throwing; readLines is the exception and lets IOException
 * through. copyFile and saveUriToFile both end in copy, which makes the target's folder first.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.ui.util.IoUtils;

/**
 * Where the app keeps its files, and the file chores the screens share.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Images and other content the user chose (backgrounds, logos), under the app's files. */
    public static String getContentDir(Context context) {
        // Every getter that goes through dir creates its folder as a side effect, and still
        // returns the path if that fails.
        return dir(new File(context.getFilesDir(), "content"));
    }

    /** The user's own filter rules. */
    public static String getCustomFile(Context context) {
        return getFiltersPath(context, "custom.txt");
    }

    /** The list of filter subscriptions. */
    public static String getSubscribedFile(Context context) {
        return getFiltersPath(context, "subscriptions.txt");
    }

    public static String getFiltersPath(Context context, String name) {
        return new File(dir(new File(context.getFilesDir(), "filters")), name).getPath();
    }

    /** Unpacked icon packs. */
    public static String getSkinsDir(Context context) {
        return dir(new File(context.getFilesDir(), "skins"));
    }

    /** Saved offline pages. */
    public static String getOfflineDir(Context context) {
        return getExternalFilesSubdir(context, "offline");
    }

    public static String getCacheFilePath(Context context, String dirName, String name) {
        return new File(dir(new File(context.getCacheDir(), dirName)), name).getPath();
    }

    public static String getFilesSubFile(Context context, String dirName, String name) {
        return new File(dir(new File(context.getFilesDir(), dirName)), name).getPath();
    }

    public static String getExternalFilesSubdir(Context context, String name) {
        // External storage may be unavailable, giving null; the same-named folder under the
        // internal files is used instead.
        File dir = context.getExternalFilesDir(name);
        return dir(dir != null ? dir : new File(context.getFilesDir(), name));
    }

    public static String getExternalCacheSubdir(Context context, String name) {
        // Falls back to the internal cache when there is no external cache.
        File base = context.getExternalCacheDir();
        return dir(new File(base != null ? base : context.getCacheDir(), name));
    }

    /** A file in a public folder such as Downloads; a null name gives the folder itself. */
    public static String joinPath(String publicDirType, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(publicDirType);
        return name == null ? dir.getPath() : new File(dir, name).getPath();
    }

    /** True when the folder exists or could be made. */
    public static boolean ensureDirectory(File dir) {
        // mkdirs also makes missing parents; a path that exists as a plain file gives false.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean ensureDirectory(String path) {
        return path != null && ensureDirectory(new File(path));
    }

    /** 0 for a missing file. */
    public static long getLastModified(String path) {
        // File.lastModified gives 0 for a file that does not exist or when an I/O error occurs.
        return path == null ? 0 : new File(path).lastModified();
    }

    /**
     * Reads as UTF-8; line ends are dropped, and an empty file gives an empty list.
     */
    public static List<String> readLines(String path) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    public static boolean writeFileText(File file, String text) {
        // Replaces any earlier content; the parent folder must already exist.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from)) {
            return copy(in, to);
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies what the uri holds into the file; its path, or null when that fails. */
    public static String saveUriToFile(Context context, Uri uri, File file) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A provider may return null instead of a stream, which counts as failure;
            // SecurityException covers uris the app may not read.
            return in != null && copy(in, file) ? file.getPath() : null;
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** -1 when both files hold the same bytes, else the offset of the first difference. */
    public static long compareFileBytes(File a, File b) {
        // Compares byte by byte: "ab" against "ac" gives 1, and "ab" against "abc" gives 2,
        // because the -1 from the shorter file differs from the next byte of the longer one. Only
        // equal lengths with equal bytes reach -1. A file that can't be opened or read gives 0.
        try (InputStream inA = new FileInputStream(a); InputStream inB = new FileInputStream(b)) {
            long offset = 0;
            while (true) {
                int x = inA.read();
                int y = inB.read();
                if (x != y) {
                    return offset;
                }
                if (x == -1) {
                    return -1;
                }
                offset++;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static boolean copy(InputStream in, File to) throws IOException {
        // The result of making the folder is ignored; if the folder is missing, opening the file
        // throws instead.
        ensureDirectory(to.getParentFile());
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // Always true when reached; failures leave by exception.
        return true;
    }

    private static String dir(File dir) {
        ensureDirectory(dir);
        return dir.getPath();
    }
}
