package app.web.url;

import android.net.Uri;
import android.util.Base64;

import app.download.storage.OutputTarget;

import java.io.IOException;
import java.net.IDN;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlUtils {
    /**
     * 获取小写（唯一）的主机名。若不存在则返回空字符串而不是 null。
     *
     * @param url 待解析的 URL。
     * @return 小写的主机名。
     */
    public static String getHostOrEmpty(String url) {
        // The parser trims and lowercases the host, and an empty string replaces null for a URL
        // without a host.
        String host = UrlParser.parse(url).getHost();
        return host == null ? "" : host;
    }

    /**
     * 对 URL 字符串进行限定长度的剪裁。
     *
     * <p><b>注意：</b>仅在路径的结尾有斜杠时才会剪裁掉该斜杠，右边的其它空白不处理。</p>
     *
     * @param url 待剪裁长度的 URL。
     * @return 剪裁后的字符串。
     * @see #getHostOrEmpty(String)
     */
    public static String stripSchemeLimited(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }

        int valueIndex = 0;
        int urlLen = url.length();
        if (isHttpOrHttps(url)) { // 忽略常见的 http(s) 协议
            // The prefix check above guarantees "://" is present, so valueIndex is 7 or 8.
            valueIndex = url.indexOf("://") + 3;
            if (url.indexOf('/', valueIndex) == urlLen - 1) { // 尾部有斜杠则忽略
                --urlLen;
            }
        }

        // 最多保留 256 个字符
        return url.substring(valueIndex, Math.min(valueIndex + 256, urlLen));
    }

    /**
     * 将指定 URL 中包含 %@ 的 URL 访问格式字符串填充进指定的 key 值，
     * 最终返回对 key 进行了 UTF-8 url编码的 URL。
     *
     * @param urlPattern URL 访问格式。
     * @param keyWord    待填充的关键字。
     * @return 填充了关键字值的 URL。
     */
    public static String fillPlaceholder(String urlPattern, String keyWord) {
        if (urlPattern == null || urlPattern.isEmpty()) {
            return "";
        }

        // 关键字进行 UTF-8 URL 编码
        if (keyWord != null) {
            keyWord = keyWord.trim();
            if (!keyWord.isEmpty()) {
                // The keyword is trimmed and encoded before insertion, so its spaces and reserved
                // characters cannot change the pattern.
                keyWord = urlEncode(keyWord);
            } else { // 空字符串而不是null，便于下面统一处理
                keyWord = "";
            }
        } else { // 空字符串而不是null，便于下面统一处理
            keyWord = "";
        }

        StringBuilder url = new StringBuilder();
        int replaceIndex = urlPattern.indexOf("%@");
        // Only the first "%@" is replaced. Without a placeholder the keyword is appended, so
        // "q=%@" and "q=" both give "q=a%20b" for "a b".
        if (replaceIndex >= 0) {
            url.append(urlPattern, 0, replaceIndex);
            url.append(keyWord);
            url.append(urlPattern, replaceIndex + 2, urlPattern.length());
        } else {
            url.append(urlPattern);
            url.append(keyWord);
        }

        return url.toString();
    }

    /**
     * 获取 URL 路径中最后一部分的文件扩展名。
     *
     * @param url 待检查的 URL。
     * @return 若不存在，则返回 null，否则返回文件扩展名（包含点号），格式形如 .jpg。
     * @see #getFileExtensionRange(String)
     * @see UrlParser#getExtension()
     */
    public static String getFileExtension(String url) {
        return UrlParser.parse(url).getExtension();
    }

    /**
     * 获取 URL 路径中最后一部分的文件扩展名的范围。
     *
     * @param url 待检查的 URL。
     * @return 范围数组，下标 0 为起始位置，1 为终止位置，包含点号。
     * @see #getFileExtension(String)
     * @see UrlParser#getExtensionRange()
     */
    public static int[] getFileExtensionRange(String url) {
        return UrlParser.parse(url).getExtensionRange();
    }

    /**
     * 获取 URL 中主要的域名名称，不包括二级域名。
     *
     * @param url 原始的 URL。
     * @return 域名字符串。若 url 不存在域名，则返回空字符串。
     */
    public static String getDomainName(String url) {
        String host = getHostOrEmpty(url);
        if (host == null || host.isEmpty()) {
            return "";
        }

        final int[] dotIndex = new int[]{
                host.length(), -1, -1, -1
        };

        int offset = 1;

        for (int i = host.length() - 1; i >= 0; --i) {
            // Index 0 counts as a boundary, so the first label is included even with no dot in
            // front of it.
            if (host.charAt(i) == '.' || i == 0) {
                dotIndex[offset] = i;
                ++offset;

                if (offset >= 4) {
                    break;
                }
            }
        }

        // Fewer than three labels, as in "example.com" with {11, 7, 0, -1}, returns the whole
        // host.
        if (dotIndex[3] < 0) {
            return host;
        }

        // 倒数第二段为常见后缀时，返回其前一段加该后缀
        String[] dotStrs = {
                ".com", ".net", ".org", ".gov", ".co"
        };

        String tryDomainStr = host.substring(dotIndex[2], dotIndex[1]);
        for (String dotStr : dotStrs) {
            if (tryDomainStr.equalsIgnoreCase(dotStr)) {
                // 下标 0 处不是点号时表示主机名开头，应包含该字符
                int domainStart = host.charAt(dotIndex[3]) == '.' ? dotIndex[3] + 1 : dotIndex[3];
                return host.substring(domainStart, dotIndex[1]);
            }
        }

        return host.substring(dotIndex[2] + 1);
    }

    /**
     * 判断是否 data 伪协议。
     *
     * @param url 待判断的 URL。
     * @return 是 data 伪协议返回 true，否则返回 false。
     */
    public static boolean isDataUrl(String url) {
        // The length check keeps substring from throwing on short input, and the comparison
        // ignores case.
        return url != null && url.length() >= "data:".length() &&
                url.substring(0, "data:".length()).equalsIgnoreCase("data:");
    }

    /**
     * Writes the bytes a data: URL carries (base64 or percent-encoded text) to the target; false
     * for a URL without a payload.
     */
    public static boolean writeDataUri(String url, OutputTarget output) {
        int comma = url == null ? -1 : url.indexOf(',');
        if (!isDataUrl(url) || comma < 0) {
            return false;
        }
        String payload = url.substring(comma + 1);
        try {
            byte[] data = url.substring(0, comma).endsWith(";base64")
                    ? Base64.decode(payload, Base64.DEFAULT)
                    : Uri.decode(payload).getBytes(StandardCharsets.UTF_8);
            output.write(data, 0, data.length);
            output.flushAndSync();
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 判断是否文件协议。
     *
     * @param url 待判断的 URL。
     * @return 是文件协议返回 true，否则返回 false。
     */
    public static boolean isFileUrl(String url) {
        return url != null && url.length() >= "file://".length() &&
                url.substring(0, "file://".length()).equalsIgnoreCase("file://");
    }

    /**
     * 判断是否 http 协议。
     *
     * @param url 待判断的 URL。
     * @return 是 http 协议返回 true，否则返回 false。
     */
    public static boolean isHttpUrl(String url) {
        return url != null && url.length() >= "http://".length() &&
                url.substring(0, "http://".length()).equalsIgnoreCase("http://");
    }

    /**
     * 判断是否 https 协议。
     *
     * @param url 待判断的 URL。
     * @return 是 https 协议返回 true，否则返回 false。
     */
    public static boolean isHttpsUrl(String url) {
        return url != null && url.length() >= "https://".length() &&
                url.substring(0, "https://".length()).equalsIgnoreCase("https://");
    }

    /**
     * 判断指定的文件扩展名是否为媒体资源（音频、视频等），包括流媒体 m3u8 格式。
     *
     * @param ext 文件扩展名，格式同 <i>.jpg</i>，必须以点号开头。
     * @return 若匹配则返回 true，否则返回 false。
     */
    public static boolean isMediaFileExtension(String ext) {
        if (ext == null || ext.length() < 1 || ext.charAt(0) != '.') {
            return false;
        }

        // 视频类型
        String videoPivot = ".webm|.mkv|.flv|.vob|.ogv|.drc|.dat|.mng|.avi|.mts|.m2ts|.mov|.qt|.wmv|.yuv|.rm|.rmvb|.asf|.amv|.mp4|.m4p|.m4v|.mpg|.mp2|.mpeg|.mpe|.mpv|.m2v|.svi|.3gp|.3g2|.mxf|.roq|.nsv|.flv|.f4v|.f4p|.f4a|.f4b|.m3u8";
        if (videoPivot.contains(ext)) {
            return true;
        }

        // 音频类型
        String audioPivot = ".aa|.aac|.aax|.act|.aiff|.amr|.ape|.au|.awb|.dct|.dvf|.dss|.flac|.gsm|.iklax|.ivs|.m4a|.m4b|.m4p|.mmf|.mp3|.mpc|.msv|.nsf|.ogg|.oga|.mogg|.opus|.ra|.rm|.raw|.sln|.tta|.vox|.wav|.wma|.wv|.8svx";
        return audioPivot.contains(ext);
    }

    /**
     * 判断指定的 URL 是否使用了 http 或 https 协议。
     *
     * @param url 待判断的 URL。
     * @return 若是 http 或 https 协议则返回 true，否则返回 false。
     */
    public static boolean isHttpOrHttps(String url) {
        return url != null && url.length() >= "http://".length() && (isHttpUrl(url) || isHttpsUrl(url));
    }

    /**
     * 判断指定的地址是否为有效的地址。本方法用于联网访问之前。
     *
     * @param url 待判断的 URL。
     * @return 有效则返回 true，否则返回 false。
     * @see UrlParser#isValid()
     */
    public static boolean isValidUrl(String url) {
        return UrlParser.parse(url).isValid();
    }

    /**
     * 将主机名转为 punycode 编码。
     *
     * @param domain 原始域名。
     * @return 转为 punycode 编码的域名。
     */
    public static String toPunycode(String domain) {
        if (domain == null || domain.isEmpty()) {
            return "";
        }

        try {
            // IDN.toASCII throws IllegalArgumentException on a label it cannot convert, and then
            // the input is returned unchanged.
            domain = IDN.toASCII(domain);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return domain;
    }

    /**
     * 对输入的字符串进行 UTF-8 编码。若失败则返回同样的字符串。
     * 空格被修正为 %20。
     *
     * @param value 字符串。
     * @return 编码后的字符串或原字符串。
     */
    public static String urlEncode(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        try {
            // URLEncoder does form encoding, where a space becomes '+'. A literal '+' is already
            // "%2B", so this replace turns only spaces into "%20".
            value = URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 对 URL 输入时的输入异常情况进行修复，尽量使其变为标准的 URL。例如“example.com”会自动加上“http://”前缀。
     *
     * @param url 待修正的 URL。
     * @return 修正后的 URL。
     */
    public static String normalizeUrl(String url) {
        return normalizeUrlWithFallback(url, null);
    }

    /**
     * 对 URL 输入时的输入异常情况进行修复，尽量使其变为标准的 URL。例如“example.com”会自动加上“http://”前缀。
     * 如果 URL 无效，则把输入内容填充进搜索地址模板。
     *
     * @param url         待修正的 URL。
     * @param keyword     搜索地址模板（可含 %@ 占位符），URL 无效时使用。
     * @return 修正后的 URL。
     * @see #fillPlaceholder(String, String)
     */
    public static String normalizeUrlWithFallback(String url, String keyword) {
        if (url != null) {
            url = url.trim(); // 把首尾的多余空白内容去掉
        }

        if (url == null || url.isEmpty()) {
            // keyword is the pattern and url the fill-in value. A blank URL gives the template
            // with its placeholder removed, or "" when keyword is null.
            return fillPlaceholder(keyword, url);
        }

        StringBuilder normalizedUrl = new StringBuilder();
        UrlParser urlParser = UrlParser.parse(url);
        if (!urlParser.isValid()) { // URL 无效时用搜索地址模板生成地址
            return fillPlaceholder(keyword, url);
        }

        int[] hostRange = urlParser.getHostRange();
        if (!urlParser.hasScheme()) {
            // 无协议时默认使用 http，常见知名网站使用 https
            final String urlProt = "http://";
            boolean likelyWebPage = urlProt.equals("http://");
            if (likelyWebPage && hostRange != null) {
                likelyWebPage = false;
                String domain = url.substring(hostRange[0], hostRange[1]);
                String[] suffixes = {"baidu.", "google.", "youtube.", "facebook.", "sina.", "163.",
                        "bilibili.", "douban.", "examplebrowser.", "twitter."};
                for (String suffix : suffixes) {
                    int id = domain.indexOf(suffix);
                    if ((id > 0 && domain.charAt(id - 1) == '.') || id == 0) {
                        likelyWebPage = true;
                        break;
                    }
                }

                if (likelyWebPage) {
                    normalizedUrl.append("https://");
                } else {
                    normalizedUrl.append("http://");
                }
            } else {
                normalizedUrl.append(urlProt); // 默认http没改
            }
        }

        // 主机名转为 punycode 编码
        if (hostRange != null) {
            // url was trimmed above just as the parser trims its copy, so the parser's host range
            // indexes this string directly.
            normalizedUrl.append(url, 0, hostRange[0]); // 协议部分
            // Only the host goes through punycode, while user info, port, path, query and fragment
            // are copied as they are.
            normalizedUrl.append(toPunycode(url.substring(hostRange[0], hostRange[1]))); // 主机域名
            if (hostRange[1] < url.length()) { // 主机名之后的端口、路径等内容
                url = url.substring(hostRange[1]);
                normalizedUrl.append(url);
            }
        } else {
            normalizedUrl.append(url);
        }

        return normalizedUrl.toString();
    }
}
