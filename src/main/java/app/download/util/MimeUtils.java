/*
 * Thin lookups into the platform's shared MimeTypeMap table, mapping a type to its usual extension
 * and an extension to its type; a null argument never reaches the table.
 */
package app.download.util;

import android.webkit.MimeTypeMap;

/**
 * File extensions and MIME types, from the system's table.
 */
public final class MimeUtils {
    private MimeUtils() {
    }

    /** The usual extension for the type, or null. */
    public static String getExtensionForMimeType(String mimeType) {
        return mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /** The type for the extension, or the given default. */
    public static String getMimeType(String extension, String defaultType) {
        // The extension is lowercased before the lookup, so "PNG" and "png" give the same type; a
        // null extension or an unknown one both fall back to defaultType.
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : defaultType;
    }

    public static boolean isKnownExtension(String extension) {
        // Lowercases the same way as getMimeType, and a null extension is never known.
        return extension != null && MimeTypeMap.getSingleton().hasExtension(extension.toLowerCase());
    }
}
