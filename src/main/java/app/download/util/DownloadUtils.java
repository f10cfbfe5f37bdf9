/*
 * Helpers for naming a download and sizing its response from HTTP metadata. guessFileName takes a
 * name from Content-Disposition through parseContentDisposition. Failing that, it uses the last
 * url path segment, and failing that, a fixed default. It then fixes the extension with MimeUtils
 * and replaces path separators. parseContentRange derives a size from a Content-Range header.
 * urlDecode and parseLongOrNegative hide errors by returning the input or -1.
 */
package app.download.util;

import app.log.Logger2;

import java.io.File;
import java.net.URLDecoder;

/**
 * 下载公共工具类.
 */
public class DownloadUtils {

    /**
     * url decode(UTF-8编码).
     */
    public static String urlDecode(String encoded) {
        // Null or empty input is returned as is. A malformed escape such as a lone '%' throws
        // inside decode, and the input comes back undecoded.
        if (encoded != null && !encoded.isEmpty()) {
            try {
                encoded = URLDecoder.decode(encoded, "UTF-8");
            } catch (Exception ignore) {}
        }
        return encoded;
    }

    /**
     * 猜测文件名(使用文件名+扩展名, 无扩展名则使用根据mime获取的扩展名).
     *
     * @param url 下载链接
     * @param contentDisposition content disposition信息(用于提取其中的filename=信息)
     * @param mimeType 文件mime
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        Logger2.debug("DownloadUtils", "guess file name: " + url
            + ", content disposition: " + contentDisposition
            + ", mime type: " + mimeType);
        String fileName = null;
        String extensionName = null;

        // 通过content disposition获取文件名
        if (contentDisposition != null) {
            fileName = parseContentDisposition(contentDisposition);
        }

        // 若content disposition无法获取，则通过链接获取
        if (fileName == null) {
            String decodedUrl = urlDecode(url);
            if (decodedUrl != null) {
                // 去除url参数(?key=value&...)
                int queryIndex = decodedUrl.indexOf('?');
                // A '?' at index 0 is left in place, since queryIndex must be positive.
                if (queryIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, queryIndex);
                }
                // 不处理末尾为'/'的url
                if (!decodedUrl.endsWith("/")) {
                    // 文件名
                    int filenameIndex = decodedUrl.lastIndexOf('/') + 1;
                    // With no '/' at all the index is 0, so the name stays null and the default is
                    // used.
                    if (filenameIndex > 0) {
                        fileName = decodedUrl.substring(filenameIndex);
                    }
                }
            }
        }

        // 都没有，则使用默认名称
        if (fileName == null) {
            fileName = "downloadfile";
        }

        // 整理文件名及其扩展名
        int dotIndex = fileName.lastIndexOf('.');
        String sanitizedFileName;
        // A name without a dot keeps its whole text. It gets the mime extension, or .png for an
        // unmapped image type, or else .bin.
        if (dotIndex < 0) {
            // 若文件名没有扩展名，则尝试使用mime对应的扩展名
            if (mimeType != null) {
                extensionName = MimeUtils.getExtensionForMimeType(mimeType);
                if (extensionName != null) {
                    extensionName = "." + extensionName;
                } else if (mimeType.startsWith("image/")) {
                    extensionName = ".png";
                }
            }
            if (extensionName == null) {
                extensionName = ".bin";
            }
            sanitizedFileName = fileName;
        } else {
            // 扩展名不是已知扩展名时，使用mime对应的扩展名修正
            extensionName = fileName.substring(dotIndex);
            sanitizedFileName = fileName.substring(0, dotIndex);
            // The extension from the name is kept if it is known or no mime is given. Otherwise
            // the mime extension replaces it, unless that extension is bin or equals the current
            // one ignoring case.
            if (!MimeUtils.isKnownExtension(extensionName.substring(1)) && mimeType != null) {
                String mimeMatchedExtension = MimeUtils.getExtensionForMimeType(mimeType);
                if (mimeMatchedExtension != null && !"bin".equalsIgnoreCase(mimeMatchedExtension)
                    && !mimeMatchedExtension.equalsIgnoreCase(extensionName.substring(1))) {
                    extensionName = "." + mimeMatchedExtension;
                }
            }
        }

        // 进行文件名解码
        if (sanitizedFileName.contains("%")) {
            // Escapes can remain when a header value was not decoded, for example one whose only
            // '%' is at index 0. Decoding runs before separator replacement, so a decoded
            // separator also becomes '_'.
            sanitizedFileName = urlDecode(sanitizedFileName);
        }

        // 替换路径分隔符
        sanitizedFileName = sanitizedFileName.replace(File.separatorChar, '_');

        return sanitizedFileName + extensionName;
    }

    /**
     * 判断是否为html(mime && extension).
     *
     * @param mimeType mime type
     * @param extension 文件扩展名
     * @return 是返回true, 否则false
     */
    public static boolean isHtml(String mimeType, String extension) {
        // Any one match is enough. The extension is compared without a dot and with case.
        return "text/html".equals(mimeType)
            || "html".equals(extension) || "htm".equals(extension);
    }

    /**
     * 从 content-disposition 获取文件名.
     *
     * @return 文件名(处理了encode)
     */
    public static String parseContentDisposition(String contentDisposition) {
        if (contentDisposition == null || contentDisposition.isEmpty()) {
            return null;
        }

        // The extended filename*= form is preferred; otherwise the first occurrence of "filename"
        // marks the start.
        int index = contentDisposition.indexOf("filename*=");
        if (index < 0) {
            index = contentDisposition.indexOf("filename");
            if (index < 0) {
                return null;
            }
        }

        int start = index;
        String fileName = contentDisposition.substring(start);
        // Cutting at the last ';' repeatedly leaves only the text before the first ';'. For
        // example, filename="a b.txt"; size=3 becomes filename="a b.txt".
        while ((index = fileName.lastIndexOf(';')) > 0) {
            fileName = fileName.substring(0, index).trim();
        }

        // 提取 filename 对应的值, e.g. "filename*=UTF-8''name" => name
        index = fileName.indexOf('=');
        if (index > 0) {
            fileName = fileName.substring(index + 1).trim();

            index = fileName.indexOf("''");
            if (index > 0) {
                fileName = fileName.substring(index + 2).trim();
            }

            // The "' '" form is handled like "''", keeping only the text after it.
            index = fileName.indexOf("' '");
            if (index > 0) {
                fileName = fileName.substring(index + 3).trim();
            }
        }

        if (fileName.isEmpty()) {
            return null;
        }

        // 去除首尾双引号或单引号
        if (fileName.charAt(0) == '"' || fileName.charAt(0) == '\'') {
            fileName = fileName.substring(1);
        }
        // The loop walks back over all trailing quotes, so name"" loses both; only one leading
        // quote is removed.
        for (index = fileName.length() - 1;
             index >= 0 && (fileName.charAt(index) == '"' || fileName.charAt(index) == '\''); index--) {
        }
        fileName = fileName.substring(0, index + 1);

        if (fileName.isEmpty()) {
            return null;
        }

        // 解码
        if (fileName.indexOf('%') > 0) {
            fileName = urlDecode(fileName);
        }

        return fileName;
    }

    /**
     * 解析http content range(content-range: bytes start-end/total, start-end/total为可选参数).
     * 指定了total时返回total, 否则返回范围大小(end - start + 1).
     *
     * @param contentRangeStr http content range头信息: e.g. content-range: bytes start-end/total
     * @return 大小;
     *         解析错误或未知(start, end, total均为可选参数)时返回-1
     */
    public static long parseContentRange(String contentRangeStr) {
        if (contentRangeStr == null || contentRangeStr.isEmpty()) {
            return -1;
        }

        // 去除"bytes "
        contentRangeStr = contentRangeStr.substring("bytes ".length());

        int index = contentRangeStr.indexOf('/');
        int dashIndex = contentRangeStr.indexOf('-');

        // 指定了总大小, Content-Range: bytes [start]-[end]/length
        if (index > 0) {
            String valueStringAfterSlash = contentRangeStr.substring(index + 1);
            if (!"*".equals(valueStringAfterSlash)) {
                return parseLongOrNegative(valueStringAfterSlash);
            }
        }

        // 未知总大小时根据范围计算
        if ("*".startsWith(contentRangeStr) || dashIndex <= 0) {
            return -1;
        }

        String startStr = contentRangeStr.substring(0, dashIndex);

        String endStr;
        if (index > 0) {
            endStr = contentRangeStr.substring(dashIndex + 1, index);
        } else {
            endStr = contentRangeStr.substring(dashIndex + 1);
        }

        long start = parseLongOrNegative(startStr);
        long end = parseLongOrNegative(endStr);

        // An end before the start gives a negative size, which is reported as -1.
        long contentRange = end - start + 1;
        return contentRange >= 0 ? contentRange : -1;
    }

    public static long parseLongOrNegative(String lString) {
        try {
            return Long.parseLong(lString);
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }
}
