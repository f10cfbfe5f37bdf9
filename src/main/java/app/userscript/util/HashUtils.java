/*
 * Computes the MD5 digest of a string as lowercase hex.
 */
package app.userscript.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static String md5Hex(String str) {
        // Null and empty input give an empty string rather than the digest of no bytes.
        if (str == null || str.isEmpty()) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes by that
            // encoding.
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(0xFF & b);
                // Pads each byte to two digits. For example, 0x0A gives "a" and padding 1, so "0a"
                // is appended, and the full result is 32 characters.
                int padding = Math.max(0, 2 - hex.length());
                while (padding > 0) {
                    hexString.append(0);
                    padding--;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Falls back to the hex of String.hashCode, which is at most eight digits.
            return Integer.toHexString(str.hashCode());
        }
    }
}
