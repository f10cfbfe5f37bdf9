/*
 * Wraps an output stream in a ZipOutputStream once begin is called; addEntry then copies one file
 * per call, and close ends the archive and the stream.
 */
package app.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes files into a zip archive on the stream. */
public class ZipWriter implements Closeable {

    private final OutputStream out;
    private ZipOutputStream zip;

    public ZipWriter(OutputStream out) {
        this.out = out;
    }

    /**
     * Must run before addEntry, which writes through zip.
     */
    public void begin() {
        zip = new ZipOutputStream(out);
    }

    public void addEntry(File file, String name) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                zip.write(buffer, 0, n);
            }
        }
        zip.closeEntry();
    }

    @Override
    public void close() throws IOException {
        // Without begin there is no archive to finish, so only the stream is closed; otherwise
        // closing zip closes the stream too.
        if (zip != null) {
            zip.close();
        } else {
            out.close();
        }
    }
}
