/*
 * Writes downloaded bytes to a local file opened read-write with RandomAccessFile. A
 * BufferedOutputStream wraps the same descriptor. seek and setLength act through the
 * RandomAccessFile, while write goes through the buffer to the descriptor's current position.
 */
package app.download.storage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile目标数据接口(输出到文件).
 */
public class RandomAccessFileTarget implements OutputTarget {
    public final RandomAccessFile randomAccessFile;
    public final FileDescriptor fileDescriptor;
    public final BufferedOutputStream outputStream;

    public RandomAccessFileTarget(File target) throws IOException {
        randomAccessFile = new RandomAccessFile(target, "rw");
        fileDescriptor = randomAccessFile.getFD();
        // Wrapping the RandomAccessFile's own descriptor makes the stream write at the offset that
        // seek set.
        outputStream = new BufferedOutputStream(new FileOutputStream(randomAccessFile.getFD()));
    }

    public static OutputTarget open(File target) throws IOException {
        return new RandomAccessFileTarget(target);
    }

    @Override
    public long getLength() throws IOException {
        return randomAccessFile.length();
    }

    @Override
    public void setLength(long length) throws IOException {
        randomAccessFile.setLength(length);
    }

    @Override
    public void seek(long offset) throws IOException {
        randomAccessFile.seek(offset);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        outputStream.write(data, offset, length);
    }

    /**
     * 将缓存数据写入到磁盘.
     */
    @Override
    public void flushAndSync() throws IOException {
        // The flush comes first; bytes left in the buffer would otherwise miss the sync.
        outputStream.flush();
        fileDescriptor.sync();
    }

    @Override
    public void close() throws IOException {
        // The stream is closed first so that its buffered bytes are flushed before the file is
        // closed.
        outputStream.close();
        randomAccessFile.close();
    }
}
