/*
 * Opens a RandomAccessFileTarget on the path part of a uri string. Null, empty or pathless input
 * is rejected with IllegalArgumentException.
 */
package app.download.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * File uri目标数据接口工厂(File uri = file://...).
 * 数据将输出到RandomAccessFile对应的文件.
 */
public class FileUriTargetFactory implements TargetFactory {
    @Override
    public OutputTarget create(String uri) throws IOException {
        if (uri == null || uri.isEmpty()) {
            throw new IllegalArgumentException("File uri can not be null or empty");
        }

        // 获取文件路径
        Uri fileUri = Uri.parse(uri);
        if (fileUri == null || fileUri.getPath() == null) {
            throw new IllegalArgumentException("Invalid uri string");
        }

        return RandomAccessFileTarget.open(new File(fileUri.getPath()));
    }
}
