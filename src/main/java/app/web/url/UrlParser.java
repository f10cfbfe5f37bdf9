package app.web.url;

import java.util.Locale;

/**
 * 手写实现的 URL 解析器。相比 Java 默认提供的 {@link java.net.URL}，
 * 主要增强了以下功能：
 *
 * <ul>
 *     <li>增强了对异常 URL 格式的支持。</li>
 *     <li>解析更细节，包括 user info、fragment 等。</li>
 *     <li>可以方便地拆分独立的访问地址与额外的参数。</li>
 * </ul>
 *
 * <p>使用本解析器基本不需要 try..catch 分项处理，因为只需要通过 {@link #isValid()} 方法就可以知道
 * 是否是 URL 格式。</p>
 *
 * @see UrlUtils
 */
public class UrlParser {
    /**
     * 来源的原始 URL。
     */
    public final String url;

    /**
     * URL 是否解析有效。
     */
    public boolean validUrl;

    /**
     * 协议范围。
     */
    public int[] schemeRange;

    /**
     * 用户凭据信息范围。
     */
    public int[] userInfoRange;

    /**
     * 主机地址范围。
     */
    public int[] hostRange;

    /**
     * 端口号范围。
     */
    public int[] portRange;

    /**
     * 资源路径范围。
     */
    public int[] pathRange;

    /**
     * 联机参数范围。
     */
    public int[] queryRange;

    /**
     * 页面锚点范围。
     */
    public int[] fragmentRange;

    /**
     * URL 解析器。
     *
     * @param aUrl 待解析的 URL。
     */
    public UrlParser(String aUrl) {
        // Every range field holds indices into this trimmed string, not into the argument.
        url = aUrl == null ? null : aUrl.trim(); // 初始时去掉首尾多余的空白字符
        parseUrl();
    }

    /**
     * 解析指定的 URL。本方法相当于构造函数的功能。
     *
     * 判断来源 URL 是否有效，同时抽取各组成部分。
     *
     * @param url 待解析的 URL。
     * @return 新的 UrlParser 实例。
     */
    public static UrlParser parse(String url) {
        return new UrlParser(url);
    }

    /**
     * 判断当前的 URL 是否有效，以用于联网访问？
     *
     * @return 若 URL 有效则返回 true，否则返回 false。
     * @see #validUrl
     * @see #computeValid()
     */
    public boolean isValid() {
        return validUrl;
    }

    /**
     * 获取页面锚点字符串，不包含前面的#号。若未找到，则返回 null。
     *
     * @return 锚点字符串或 null。
     */
    public String getFragment() {
        return substring(fragmentRange);
    }

    /**
     * 获取主机名（小写）。若未找到，则返回 null。
     *
     * <p>主机名可以是 ip v4、ip v6 或普通域名。</p>
     *
     * @return 小写的主机名字符串或 null。
     * @see #getHostRange()
     */
    public String getHost() {
        String host = substring(hostRange);
        // Locale.ROOT keeps lowercasing from following the default locale, such as the Turkish
        // dotless i.
        return host == null ? null : host.toLowerCase(Locale.ROOT);
    }

    /**
     * 获取主机名的范围。
     *
     * @return 范围数组，下标 0 为起始位置，1 为终止位置。
     * @see #getHost()
     */
    public int[] getHostRange() {
        return hostRange;
    }

    /**
     * 获取资源路径的最后一部分。若未找到，则返回 null。
     *
     * <p><b>注意：</b>最后一部分不包含问号连接的地址参数，仅在 URL 的路径部分查找。</p>
     *
     * @return 路径字符串或 null。
     * @see #getPath()
     * @see #getLastPathComponentRange()
     */
    public String getLastPathComponent() {
        return substring(getLastPathComponentRange());
    }

    /**
     * 获取路径最后一部分的范围。
     *
     * @return 范围数组，下标 0 为起始位置，1 为终止位置。
     * @see #getLastPathComponent()
     */
    public int[] getLastPathComponentRange() {
        if (pathRange == null) {
            return null;
        }

        int end = pathRange[1];
        // A trailing slash is not part of the last component, so "/a/b/" yields "b". The end > 0
        // check keeps charAt from reading index -1.
        if (end > 0 && url.charAt(end - 1) == '/') {
            --end;
        }

        int start = url.lastIndexOf('/', end - 1) + 1;
        start = Math.max(pathRange[0], start);
        return range(start, end);
    }

    /**
     * 获取当前 URL 的资源路径。若不存在，则返回 null。
     *
     * <p><b>注意：</b>不会返回问号连接的参数部分，只到问号之前的路径部分。</p>
     *
     * @return 路径字符串或 null。
     * @see #getLastPathComponent()
     */
    public String getPath() {
        return substring(pathRange);
    }

    /**
     * 获取端口号信息。若未找到，则返回 null。
     *
     * <p>端口号是在主机域名或主机 ip 后，用冒号连接的一组数字串。</p>
     *
     * @return 端口号字符串（纯数字），若不存在，则返回 null。
     */
    public String getPort() {
        return substring(portRange);
    }

    /**
     * 获取联机参数信息。若未找到，则返回 null。
     *
     * <p>联机参数是用户在资源路径后用?号连接的地址参数。</p>
     *
     * @return 联机参数字符串或 null。
     * @see #getPath()
     */
    public String getQuery() {
        return substring(queryRange);
    }

    /**
     * 根据指定的起始与终止下标生成范围数组。
     *
     * @param start 起始下标。
     * @param end   终止下标，应大于等于起始下标。
     * @return 范围数组，并且起始位置 >= 0，否则返回 null。
     */
    public final int[] range(int start, int end) {
        // A negative start gives null, so callers can pass an indexOf result straight in and get
        // null for "not found".
        return start < 0 || end < start ? null : new int[]{start, end};
    }

    /**
     * 获取资源路径最后一部分的文件扩展名。若不存在，则返回 null。
     *
     * <p><b>注意：</b>返回值包含开头的点号，例如 <code>.jpg</code>。
     *
     * @return 文件扩展名字符串或 null。
     * @see #getExtensionRange()
     */
    public String getExtension() {
        return substring(getExtensionRange());
    }

    /**
     * 获取路径最后一部分的文件扩展名的范围。若不存在，则返回 null。
     *
     * @return 范围数组，下标 0 为起始位置，1 为终止位置，包含点号。
     * @see #getLastPathComponentRange()
     */
    public int[] getExtensionRange() {
        int[] pathComponentRange = getLastPathComponentRange();
        if (pathComponentRange == null) {
            return null;
        }

        // The dot must sit inside the last component and be followed only by letters or digits.
        // "b.jpg" at [11,16] gives [12,16] = ".jpg", and "a." gives null because an empty
        // extension fails allMatch.
        int dotIndex = url.lastIndexOf('.', pathComponentRange[1]);
        if (dotIndex >= pathComponentRange[0]) {
            String extName = url.substring(dotIndex + 1, pathComponentRange[1]);
            if (CharSetMatcher.allMatch(extName, CharSetMatcher.ASCII_ALPHANUMERIC)) {
                return range(dotIndex, pathComponentRange[1]);
            }
        }

        return null;
    }

    /**
     * 获取协议名称，若不存在，则返回 null。
     *
     * @return 协议名称（小写），例如 <code>http</code>、<code>https</code>，不包含结尾的冒号。
     */
    public String getScheme() {
        if (!hasScheme()) {
            return null;
        }

        String scheme = substring(schemeRange);
        return scheme == null ? null : scheme.toLowerCase(Locale.ROOT);
    }

    /**
     * 根据文档范围数组获取对应的字符串。
     *
     * @param range 字符串范围，下标 0 为起始位置，1 为终止位置。
     * @return 范围有效则返回字符串，否则返回 null。
     */
    public final String substring(int[] range) {
        // Null, short or reversed ranges give null, while start == end gives an empty string.
        if (range == null || range.length < 2 || range[1] < range[0]) {
            return null;
        }

        return url.substring(range[0], range[1]);
    }

    /**
     * 获取用户凭据信息，凭据之间使用英文冒号连接。若不存在，则返回 null。
     *
     * @return 用户凭据信息。
     */
    public String getUserInfo() {
        return substring(userInfoRange);
    }

    /**
     * URL 中是否存在协议，例如 <code>ftp://</code>。
     *
     * @return 若存在协议，则返回 true，否则返回 false。
     * @see #schemeRange
     */
    public boolean hasScheme() {
        return schemeRange != null;
    }

    /**
     * 真正开始解析 URL。本函数只承担基本的范围解析。
     *
     * <p>解析内容包括协议名称、用户凭据信息、主机域名或 IP、端口号、路径、查询参数、页面锚点。</p>
     *
     * @see #computeValid()
     */
    public final void parseUrl() {
        if (url == null || url.isEmpty()) {
            schemeRange = null;
            userInfoRange = null;
            hostRange = null;
            portRange = null;
            pathRange = null;
            queryRange = null;
            fragmentRange = null;
            validUrl = false;
            return;
        }

        int urlLen = url.length();
        int schemeMatchIndex = 0;
        int start = 0;
        // The scheme candidate is everything before the first ':' anywhere in the URL.
        int valueIndex = url.indexOf(':', schemeMatchIndex);
        // 协议范围
        schemeRange = parseSchemeRange(schemeMatchIndex, valueIndex);
        if (schemeRange != null) { // 有协议时，先跳过冒号
            start = schemeRange[1] + 1;

            // 冒号后不是 // 时（例如 javascript、data 等），余下部分按路径处理。
            if (start + 1 >= urlLen || url.charAt(start) != '/' || url.charAt(start + 1) != '/') {
                pathRange = range(start, urlLen);
                validUrl = computeValid();
                return;
            }

            // 跳过 // 两个字符
            start += 2;
        }

        // 一些异常 URL 处理，例如"https://"就只有协议而没有任何主机
        if (start >= urlLen) {
            validUrl = computeValid();
            return;
        }

        // 页面锚点范围
        fragmentRange = range(url.lastIndexOf('#', urlLen), urlLen);
        if (fragmentRange != null) {
            urlLen = fragmentRange[0]; // 把之后的锚点裁去
            ++fragmentRange[0]; // 后面不需要包含 # 字符
        }

        // 联机参数范围
        queryRange = range(url.indexOf('?', start), urlLen);
        if (queryRange != null) {
            urlLen = queryRange[0]; // 把之后的参数裁去
            ++queryRange[0]; // 后面不需要包含 ? 字符
        }

        // 经过上面截取过的干净 URL 资源路径范围
        pathRange = range(url.indexOf('/', start), urlLen);
        if (pathRange != null) { // 存在独立的路径
            urlLen = pathRange[0]; // 把之后的路径裁去
        } else { // 不存在，当成根路径，即下面主机/ip字段后面必须存在的斜杆
            // pathRange[0] = pathRange[1] 表示 host 后面紧跟的是问号或井号，例如：
            // 1.https://www.baidu.com?a=b
            // 2.http://baidu.com#a=b
            // 此时可以认为是不带路径的，是对整个 host 而非 path 设置查询或锚点，也符合预期效果。
            pathRange = new int[]{urlLen, urlLen};
        }

        // 端口号查找及主机域名范围判断，冒号必须存在于路径前
        int colonIndex = url.lastIndexOf(':', urlLen);
        if (colonIndex > 0 && colonIndex < urlLen) {
            int portStart = colonIndex + 1;
            // An empty port as in "host:" gives an empty port range and still cuts the ':' off the
            // host.
            if (portStart == urlLen || CharSetMatcher.allMatch(url.substring(portStart, urlLen), CharSetMatcher.ASCII_DIGIT)) {
                portRange = range(portStart, urlLen);
                if (portRange != null) {
                    urlLen = portRange[0] - 1; // 把之后的端口号裁去，-1 表示去掉 :
                }
            }
        }

        // 凭据查找及主机域名范围判断，@必须存在于路径前
        colonIndex = url.indexOf('@', start);
        if (colonIndex > 0 && colonIndex <= urlLen) {
            userInfoRange = range(start, colonIndex);
            if (userInfoRange != null) {
                start = userInfoRange[1] + 1; // 跳过 @ 字符
            }
        }

        // The host is whatever is left between user info and port or path, and it may be empty.
        hostRange = range(start, urlLen); // 最终就可以匹配到主机域名或 ip v4、v6 地址了

        // 尽可能快速返回 URL 是否有效
        validUrl = computeValid();
    }

    /**
     * 判断字符串是否为点分十进制的 IPv4 地址（四段，每段不超过 255）。
     *
     * @param addr 待判断的地址。
     * @return 是 IPv4 地址则返回 true，否则返回 false。
     */
    public final boolean isIpv4Address(String addr) {
        if (addr == null || addr.length() < 7) { // 最低要求：0.0.0.0 -> 7 chars
            return false;
        }

        int segmentIndex = 1;
        int value = 0;

        // The digits of each segment are checked as they accumulate, so "256" fails at its third
        // digit. Exactly three dots are needed.
        for (int i = 0, len = addr.length(); i < len; ++i) {
            char ch = addr.charAt(i);

            if (ch >= '0' && ch <= '9') {
                value *= 10;
                value += ch - '0';
                if (value > 255) {
                    return false;
                }
            } else if (ch == '.') {
                ++segmentIndex;
                if (segmentIndex > 4) {
                    return false;
                }

                value = 0;
            } else {
                return false;
            }
        }

        return segmentIndex == 4;
    }

    /**
     * 判断当前的 URL 是否有效，以用于网络访问。
     *
     * <p>以下返回 true：
     *
     * <ul>
     *     <li>有 javascript 或 data 协议</li>
     *     <li>有 http、https、ftp 协议，存在主机，且主机之前没有空格</li>
     *     <li>有其它协议，不含空格，且协议不是 site</li>
     *     <li>不带协议，主机段无空格，且主机为 localhost、IPv6 地址、IPv4 地址或带有已知顶级域名的域名</li>
     * </ul>
     *
     * @return 可以访问则返回 true，否则返回 false。
     * @see #validUrl
     */
    public final boolean computeValid() {
        if (url == null || url.isEmpty()) {
            return false;
        }

        // Only plain spaces are checked, and only the first one found.
        int spaceIndex = url.indexOf(' ');
        String scheme = getScheme();

        // localhost 等不带后缀的作为有效地址、javascript、data 等协议处理。
        if (scheme != null) {
            if ("javascript".equals(scheme) || "data".equals(scheme)) {
                return true;
            } else if ("http".equals(scheme) || "https".equals(scheme) || "ftp".equals(scheme)) {
                // For these schemes a space fails the URL only when it lies before the host start,
                // that is in the scheme or user info.
                return hostRange != null && (spaceIndex > hostRange[0] || spaceIndex < 0); // URL 路径中允许有空格
            }

            // 其它协议：不含空格且不是 site 协议时有效
            return spaceIndex < 0 && !"site".equals(scheme);
        }

        // 下面执行无协议时的判断
        if (pathRange == null) {
            return false; // 该条件不可能执行到，上面已经判断了 url 的最终值
        } else if (spaceIndex > 0 && spaceIndex < pathRange[0]) { // 在主机段有空格，返回 false。路径中有空格不影响判断 URL 可用
            return false;
        }

        String host = getHost();
        if (host == null || host.isEmpty()) {
            return false;
        } else if ("localhost".equals(host) || (schemeRange != null && CharSetMatcher.allMatch(host, CharSetMatcher.ASCII_LOWER | CharSetMatcher.ASCII_DIGIT))) {
            return true;
        } else if (host.charAt(0) == '[' && host.charAt(host.length() - 1) == ']') { // iPv6 地址
            host = host.substring(1, host.length() - 1);
            return CharSetMatcher.allMatchWithExtra(host, CharSetMatcher.HEX_DIGIT, new int[]{':'});
        }

        // 进行高级过滤
        int dotIndex = host.lastIndexOf('.');
        // The host needs a dot with no empty label on either side. "com", ".a.com", "a.com." and
        // "a..com" all fail.
        if (dotIndex <= 0 || dotIndex == host.length() - 1 || host.charAt(0) == '.' || host.contains("..")) {
            return false;
        }

        // 顶级域名为纯数字时按 IPv4 地址校验
        String tld = host.substring(dotIndex + 1);
        if (CharSetMatcher.allMatch(tld, CharSetMatcher.ASCII_DIGIT)) {
            return isIpv4Address(host); // 一共三个点，且没有连续的点，最后一段有内容且小于255
        } else { // 包含其它字母
            return TldRegistry.isKnownTld(tld);
        }
    }

    @Override
    public String toString() {
        return "UrlParser{" +
               "url='" + url + '\'' +
               ", scheme=" + getScheme() +
               ", userInfo=" + getUserInfo() +
               ", host=" + getHost() +
               ", port=" + getPort() +
               ", path=" + getPath() +
               ", lastPathComponent=" + getLastPathComponent() +
               ", query=" + getQuery() +
               ", fragment=" + getFragment() +
               ", validUrl=" + isValid() +
               '}';
    }

    /**
     * 检测是否存在合规的协议，若存在则返回协议字符范围（不含冒号）。
     *
     * @param start 协议部分的起始字符下标。
     * @param end   协议部分的结尾字符下标（冒号所在位置）。
     * @return 若存在合规的协议，则返回协议字符范围（不含冒号），格式形如：[start, end]，否则返回 null。
     */
    public final int[] parseSchemeRange(int start, int end) {
        // The first character must be a letter. end <= start covers both "no colon" (end is -1)
        // and a leading colon.
        if (end <= start || start < 0 || !CharSetMatcher.matches(url.charAt(0), CharSetMatcher.ASCII_LETTER)) {
            return null;
        }

        // Scheme characters are letters, digits, '+', '.' and '-'.
        if (CharSetMatcher.allMatchWithExtra(url.substring(start, end), CharSetMatcher.ASCII_ALPHANUMERIC, new int[]{'+', '.', '-'})) {
            String scheme = url.substring(start, end);
            // localhost: 将这种不带后缀的作为主机名自己处理
            if (end - start == 9 && "localhost".equals(scheme.toLowerCase(Locale.ROOT))) {
                return null;
            }

            return new int[]{start, end};
        }

        return null;
    }
}
