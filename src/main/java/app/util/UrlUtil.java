/*
 * Builds placeholder lists of the form "(?, ?)" and alternative spellings of one URL: without a
 * trailing slash, with a punycode host converted to Unicode, and with a percent-encoded path
 * decoded. The seed always comes first, followed by variants in a fixed order.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 仅用于处理URL
 */

public class UrlUtil {

    /**
     * 获取可以替换的参数部分，形如 (?, ?, ?)
     *
     * @param count 数量
     * @return 占位符
     */
    public static String placeholders(int count) {
        // Count 1 gives "(?)" and 3 gives "(?, ?, ?)"; the pre-decrement loop appends count − 1
        // extra placeholders.
        if (count <= 0)
            throw new IllegalArgumentException("count can smaller than 0");

        StringBuilder builder = new StringBuilder("(?");
        while (--count > 0)
            builder.append(", ?");
        builder.append(")");

        return builder.toString();
    }

    public static String[] urlVariants(String seed) {
        if (seed == null || seed.isEmpty())
            throw new NullPointerException("seed can not be null");

        List<String> variants = new ArrayList<>();
        variants.add(seed);

        // d1 marks "://" and d2 the first slash after the host; d2 stays −1 when there is no
        // scheme separator or no path.
        int d1 = seed.indexOf("://");
        int d2 = -1;
        if (d1 > 0)
            d2 = seed.indexOf('/', d1 + 3);

        String seed2 = null;
        if (d1 > 0 && seed.charAt(seed.length() - 1) == '/' && d2 == seed.length() - 1) {
            seed2 = seed.substring(0, seed.length() - 1);
            variants.add(seed2);
        }

        // xn-- host
        String seed3 = null;
        if (d1 > 0 && seed.indexOf("xn--", d1 + 3) > 0) {
            // The host runs up to the first path slash, or to the end when there is none.
            int end = d2 >= 0 ? d2 : seed.length();
            String host = seed.substring(d1 + 3, end);
            String host2 = StringCodec.decodeIdn(host);
            seed3 = seed.substring(0, d1 + 3) + host2 + seed.substring(end);
            variants.add(seed3);
            if (seed2 != null)
                variants.add(seed3.substring(0, seed3.length() - 1));
        }

        // url encoded
        if (d2 > 0 && seed2 == null) {
            String source = seed.substring(d2);
            int index = source.indexOf('%');
            if (index >= 0) {
                variants.add(seed.substring(0, d2) + StringCodec.decodeUrl(source));
                if (seed3 != null)
                    variants.add(seed3.substring(0, seed3.indexOf('/', d1 + 3)) + StringCodec.decodeUrl(source));
            }
        }

        String[] result = new String[variants.size()];
        for (int i = 0, z = variants.size(); i < z; i++)
            result[i] = variants.get(i);

        return result;
    }

}
