/*
 * Bridges ZipWriter and ZipReader to file paths and turns any IOException into false.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.ui.util.IoUtils;

/** Whole-archive chores: zip some files, unzip a stream. */
public final class FileAdapter {

    private FileAdapter() {
    }

    /**
     * Entries are named by file name alone, so two files with the same name make putNextEntry
     * fail, and the result is false.
     */
    public static boolean zip(String zipPath, List<File> files) {
        try (OutputStream out = new FileOutputStream(zipPath); ZipWriter writer = new ZipWriter(out)) {
            writer.begin();
            for (File file : files) {
                writer.addEntry(file, file.getName());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean unzip(InputStream in, String dirPath) {
        // The stream is closed in every case, including when an entry outside the folder is
        // refused.
        try (ZipReader reader = new ZipReader(in)) {
            reader.extractTo(new File(dirPath));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
