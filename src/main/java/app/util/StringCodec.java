/*
 * String conversions used across the app: Base64 over UTF-8, numeric HTML escaping, lowercase hex
 * MD5, conversion of internationalized hostnames to Unicode, and URL percent-decoding and
 * percent-encoding. Most methods catch their exceptions and return either the input or an empty
 * string, so callers get a value instead of an error; escapeHtml, which needs non-null input, is
 * the exception.
 */
package app.util;

import android.util.Base64;

import app.constants.AppConstants;

import java.net.IDN;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import app.log.Logger2;

public class StringCodec {

    /**
     * str采用base64解码
     *
     * @param str 需要解码的数据
     * @return 解码后的数据
     */
    public static String decodeBase64(String str) {
        // Starts empty, so input that fails to decode yields "", and decoded text is trimmed.
        String result = "";
        if (str == null) str = "";
        try {
            result = new String(Base64.decode(str.getBytes(AppConstants.UTF8), Base64.DEFAULT), AppConstants.UTF8).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 对str采用base64编码
     *
     * @param str 需要编码的数据
     * @return 编码后的数据
     */
    public static String encodeBase64(String str) {
        if (str == null) str = "";
        // Base64.DEFAULT wraps lines every 76 characters and ends with a newline.
        return Base64.encodeToString(str.getBytes(AppConstants.UTF8), Base64.DEFAULT);
    }

    /**
     * 利用unicode编码，将html字符转义，如将"<"编码为"&#60;"
     *
     * @param input 原始文本
     * @return 编码后的结果
     */
    public static String escapeHtml(String input) {
        // Preallocates at least 16 characters; escaped characters grow the buffer beyond the input
        // length.
        StringBuilder builder = new StringBuilder(Math.max(16, input.length()));
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            // Chars above 127 and the five HTML-special chars become decimal references, e.g. '<'
            // becomes "&#60;". A surrogate pair is escaped as two separate halves.
            if (ch > 127 || ch == '"' || ch == '<' || ch == '>' || ch == '\'' || ch == '&') {
                builder.append("&#").append((int) ch).append(";");
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * 计算字符串的MD5值
     *
     * @param string 待计算的原字符串
     * @return 字符串的md5值
     */
    public static String md5(String string) {
        boolean success = true;
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            hash = digest.digest(string.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        if (success && hash != null) {
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte aHash : hash) {
                // Pads bytes below 0x10 so each byte gives exactly two hex digits, e.g. 0x0a
                // becomes "0a" rather than "a".
                if ((aHash & 0xFF) < 0x10) hex.append("0");
                hex.append(Integer.toHexString(aHash & 0xFF));
            }
            return hex.toString();
        } else {
            // If the digest cannot be computed, the original string is returned unchanged,
            // including null.
            return string;
        }
    }

    public static String decodeIdn(String idn) {
        if (idn == null || idn.isEmpty())
            return idn;

        try {
            // Converts ACE ("xn--") labels to Unicode; on failure the error is logged and the
            // input is kept.
            idn = IDN.toUnicode(idn);
        } catch (Exception e) {
            Logger2.error(e);
        }

        return idn;
    }

    public static String decodeUrl(String string) {
        // Null or empty input gives "", unlike decodeIdn, which returns the input as is.
        if (string == null || string.isEmpty())
            return "";

        try {
            // URLDecoder also turns '+' into a space.
            string = URLDecoder.decode(string, AppConstants.UTF8_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }

    public static String encodeUrl(String string) {
        if (string == null || string.isEmpty())
            return "";

        try {
            // URLEncoder writes spaces as '+' and a literal '+' as "%2B", so replacing '+'
            // afterwards touches only spaces: "a b+c" becomes "a%20b%2Bc".
            string = URLEncoder.encode(string, AppConstants.UTF8_NAME)
                    .replace("+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }

}
