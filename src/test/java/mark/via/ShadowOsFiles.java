/*
 * Stands in for Os file calls under Robolectric by opening a JVM FileChannel over the given
 * descriptor on each call: lseek moves its position, ftruncate shrinks or grows the file, and
 * posix_fallocate only grows it, through ftruncate.
 */
package mark.via;

import android.system.Os;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The device's file calls that Robolectric leaves empty: moving the write position of an open file
 * and setting its length, done here through the JVM's channel on the same descriptor.
 */
@Implements(Os.class)
public class ShadowOsFiles {
    public static FileChannel channel(FileDescriptor fd) {
        return new FileOutputStream(fd).getChannel();
    }

    @Implementation
    protected static long lseek(FileDescriptor fd, long offset, int whence) throws IOException {
        // The whence argument is not read, so the offset is always taken from the start of the
        // file.
        channel(fd).position(offset);
        return offset;
    }

    @Implementation
    protected static void ftruncate(FileDescriptor fd, long length) throws IOException {
        FileChannel channel = channel(fd);
        if (length < channel.size()) {
            channel.truncate(length);
        } else if (length > channel.size()) {
            // Growing writes one zero byte at the last position: length 10 on a 4-byte file writes
            // at offset 9, and the size becomes 10.
            channel.write(ByteBuffer.wrap(new byte[1]), length - 1);
        }
    }

    @Implementation
    protected static void posix_fallocate(FileDescriptor fd, long offset, long length) throws IOException {
        // Never shrinks the file: with size 8, offset 2 and length 4, max(8, 6) is 8, so ftruncate
        // changes nothing.
        ftruncate(fd, Math.max(channel(fd).size(), offset + length));
    }
}
