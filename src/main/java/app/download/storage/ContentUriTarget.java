/*
 * Writes downloaded bytes to a content provider document opened read-write through a
 * ContentResolver. Writes go through a BufferedOutputStream over the descriptor. Length changes,
 * seeking and free-space checks call POSIX functions through android.system.Os on the same
 * descriptor, which needs API 21. flushAndSync pushes the buffer to the descriptor and then syncs
 * it to storage.
 */
package app.download.storage;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStatVfs;

import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Content uri目标数据接口(Content uri = content://...).
 */
public class ContentUriTarget implements OutputTarget {
    public final FileDescriptor fileDescriptor;
    public final AssetFileDescriptor assetFileDescriptor;
    public final BufferedOutputStream outputStream;

    public ContentUriTarget(ContentResolver contentResolver, Uri uri) throws FileNotFoundException {
        // A null descriptor is turned into FileNotFoundException, so callers handle it like a
        // missing file.
        assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "rw", null);
        if (assetFileDescriptor == null) {
            throw new FileNotFoundException("Unable to create stream");
        }
        fileDescriptor = assetFileDescriptor.getFileDescriptor();
        outputStream = new BufferedOutputStream(new FileOutputStream(fileDescriptor));
    }

    public static OutputTarget open(ContentResolver contentResolver, Uri uri) throws FileNotFoundException {
        return new ContentUriTarget(contentResolver, uri);
    }

    @Override
    public long getLength() {
        // AssetFileDescriptor reports UNKNOWN_LENGTH, which is -1, when the provider does not know
        // the size.
        return assetFileDescriptor.getLength();
    }

    /**
     * 设置数据长度:
     *      1: 低于sdk 21的版本不做处理;
     *      2: 检测剩余空间后使用posix_fallocate设置数据长度;
     *      3: 以上任一步骤出错(包括剩余空间不足)时，使用ftruncate()设置文件长度.
     *
     * @param newLength 新长度
     * @throws IOException ftruncate失败
     */
    @Override
    public void setLength(long newLength) throws IOException {
        if (Build.VERSION.SDK_INT < 21) {
            // unsupported before android sdk 21
            return;
        }

        try {
            long oldLength = Os.fstat(fileDescriptor).st_size;
            // Only growth needs space. For example, going from an old size of 100 to a new size of
            // 1000 needs 900 free bytes. A shrink gives a negative delta that passes the check.
            long spaceDelta = newLength - oldLength;
            long availableBytes = getAvailableBytes(fileDescriptor);
            if (availableBytes < spaceDelta) {
                // This exception is caught just below, so a lack of space falls through to
                // ftruncate instead of reaching the caller.
                throw new IOException("write failed: ENOSPC(No space left on device)");
            }
            Os.posix_fallocate(fileDescriptor, 0, newLength);
        } catch (Exception e) {
            // 失败时使用ftruncate()设置文件长度
            try {
                Os.ftruncate(fileDescriptor, newLength);
            } catch (Exception e1) {
                throw new IOException(e1);
            }
        }
    }

    /**
     * 设置数据偏移.
     *
     * @param offset 数据偏移
     */
    @Override
    public void seek(long offset) throws IOException {
        if (Build.VERSION.SDK_INT < 21) {
            // unsupported before android sdk 21
            throw new UnsupportedOperationException();
        }

        try {
            // SEEK_SET sets an absolute position on the shared descriptor, and the buffered stream
            // writes at that position.
            Os.lseek(fileDescriptor, offset, OsConstants.SEEK_SET);
        } catch (Exception e) {
            throw new IOException(e);
        }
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
        outputStream.flush();
        // The sync runs after the flush so that the bytes just handed to the descriptor are
        // included.
        fileDescriptor.sync();
    }

    @Override
    public void close() throws IOException {
        // Closing the stream first flushes its buffer while the descriptor is still open.
        outputStream.close();
        assetFileDescriptor.close();
    }

    /**
     * 获取文件描述符所在分区的可用空间.
     */
    @TargetApi(21)
    public final long getAvailableBytes(FileDescriptor fileDescriptor) throws IOException {
        long availableBlocks;
        long blockSize;
        try {
            StructStatVfs stats = Os.fstatvfs(fileDescriptor);
            availableBlocks = stats.f_bavail;
            blockSize = stats.f_bsize;
        } catch (Exception e) {
            throw new IOException(e);
        }
        // The free space usable by the app is f_bavail times f_bsize. For example, 1000 blocks of
        // 4096 bytes give 4096000.
        return availableBlocks * blockSize;
    }
}
