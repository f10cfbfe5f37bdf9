/*
 * Wraps a byte stream as a character Reader. The charset comes from a leading byte order mark when
 * one is present, and otherwise from the name given. The constructor reads up to four bytes,
 * matches them against known marks, pushes back any bytes that follow the mark, and builds an
 * InputStreamReader on the pushback stream. read and close then delegate to that reader.
 */
package app.userscript.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class BomAwareReader extends Reader {
    /**
     * Holds the name passed to the constructor, not the charset picked from a mark.
     */
    public final String charsetName;
    public final InputStreamReader reader;

    public BomAwareReader(InputStream in, String charsetName) throws IOException {
        String defaultCharsetName = charsetName;

        this.charsetName = defaultCharsetName;

        // Detect a byte order mark and skip it; otherwise fall back to the given charset
        byte[] bom = new byte[4];
        // The pushback capacity equals the probe size, so every probed byte can be unread.
        PushbackInputStream pushbackInputStream = new PushbackInputStream(in, bom.length);
        String detectedCharsetName;
        // One read may return fewer than four bytes, or -1 at end of stream, and unfilled slots
        // stay zero. count becomes the number of bytes after the mark that must be given back.
        int read = pushbackInputStream.read(bom, 0, bom.length);
        int count = read;

        if ((bom[0] == (byte) 0xEF) &&
                (bom[1] == (byte) 0xBB) &&
                (bom[2] == (byte) 0xBF)) {
            count -= 3;
            detectedCharsetName = "UTF-8";
        } else if ((bom[0] == (byte) 0xFE) &&
                (bom[1] == (byte) 0xFF)) {
            count -= 2;
            detectedCharsetName = "UTF-16BE";
        } else if ((bom[0] == (byte) 0xFF) &&
                (bom[1] == (byte) 0xFE)) {
            count -= 2;
            detectedCharsetName = "UTF-16LE";
        } else if ((bom[0] == (byte) 0x00) &&
                (bom[1] == (byte) 0x00) &&
                (bom[2] == (byte) 0xFE) &&
                (bom[3] == (byte) 0xFF)) {
            count -= 4;
            detectedCharsetName = "UTF-32BE";
        } else if ((bom[0] == (byte) 0xFF) &&
                (bom[1] == (byte) 0xFE) &&
                (bom[2] == (byte) 0x00) &&
                (bom[3] == (byte) 0x00)) {
            count -= 4;
            detectedCharsetName = "UTF-32LE";
        } else {
            detectedCharsetName = defaultCharsetName;
        }

        // Push back the bytes read after the BOM
        if (count > 0) {
            // Unread the bytes after the mark. For EF BB BF 41, read is 4 and count is 1, so one
            // byte from offset 3 goes back and the reader starts at 41.
            pushbackInputStream.unread(bom, read - count, count);
        } else if (count < (-1)) {
            pushbackInputStream.unread(bom, 0, 0);
        }

        if (detectedCharsetName == null) {
            // With no name given and no mark found, the platform default charset is used.
            reader = new InputStreamReader(pushbackInputStream);
        } else {
            reader = new InputStreamReader(pushbackInputStream, detectedCharsetName);
        }
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return reader.read(cbuf, off, len);
    }
}
