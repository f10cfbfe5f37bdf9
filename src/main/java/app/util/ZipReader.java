/*
 * Streams each entry of a zip archive into files under one folder, checking every entry's path
 * before writing it.
 */
package app.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip archive from the stream. */
public class ZipReader implements Closeable {

    private final ZipInputStream zip;

    public ZipReader(InputStream in) {
        zip = new ZipInputStream(in);
    }

    /** Entries that would land outside the folder are refused. */
    public void extractTo(File dir) throws IOException {
        // The separator is appended so that a sibling such as "out2" can't pass the prefix test
        // for the folder "out".
        String root = dir.getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(dir, entry.getName());
            if (!target.getCanonicalPath().startsWith(root)) {
                // Refusing stops the whole extraction; entries already written stay on disk.
                throw new IOException("Entry outside the target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                FileUtils.ensureDirectory(target);
                continue;
            }
            FileUtils.ensureDirectory(target.getParentFile());
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the current entry, not the archive, so each file
                // gets only its own bytes; existing files are overwritten.
                while ((n = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        zip.close();
    }
}
