/*
 * Turns a content uri string into a ContentUriTarget, using the application context's
 * ContentResolver. Null, empty or pathless strings are rejected with IllegalArgumentException.
 */
package app.download.storage;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;

/**
 * Content uri目标数据接口工厂(Content uri = content://...).
 * 数据将输出到content uri对应的文件.
 */
public class ContentUriTargetFactory implements TargetFactory {
    public Context context;

    /**
     * The application context is kept so the factory holds no shorter-lived context.
     */
    public ContentUriTargetFactory(Context context) {
        // 转为application context
        this.context = context.getApplicationContext();
    }

    @Override
    public OutputTarget create(String uri) throws FileNotFoundException {
        if (uri == null || uri.isEmpty()) {
            throw new IllegalArgumentException("File uri can not be null or empty");
        }

        // 获取文件路径
        Uri fileUri = Uri.parse(uri);
        // A uri without a path part fails here instead of inside the resolver.
        if (fileUri == null || fileUri.getPath() == null) {
            throw new IllegalArgumentException("Invalid uri string");
        }

        return ContentUriTarget.open(context.getContentResolver(), fileUri);
    }
}
