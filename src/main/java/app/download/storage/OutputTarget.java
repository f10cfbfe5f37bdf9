package app.download.storage;

import java.io.IOException;

/**
 * 下载数据输出接口.
 */
public interface OutputTarget {
    /**
     * 下载数据长度.
     *
     * @return 数据长度
     */
    long getLength() throws IOException;

    /**
     * 设置数据长度.
     *
     * @param length 数据长度
     */
    void setLength(long length) throws IOException;

    /**
     * 设置数据偏移.
     *
     * @param offset 数据偏移
     */
    void seek(long offset) throws IOException;

    /**
     * Writes may be buffered and are not guaranteed on disk until flushAndSync is called.
     */
    void write(byte[] data, int offset, int length) throws IOException;

    /**
     * Pushes buffered data to the descriptor and then forces it to storage.
     */
    void flushAndSync() throws IOException;

    void close() throws IOException;
}
