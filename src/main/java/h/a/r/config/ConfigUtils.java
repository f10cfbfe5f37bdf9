/*
 * Static helpers for the config tables. splitEscaped cuts ':'-separated text, parseIntArray turns
 * it into ints, containsIgnoreCase filters engine names, and mapIndexByRange rescales a tag lying
 * outside an engine's interval.
 */
package h.a.r.config;

import java.util.ArrayList;
import java.util.List;

public class ConfigUtils {
    public static boolean containsIgnoreCase(String[] array, String text) {
        if (text == null) return false;
        if (array == null || array.length <= 0) return false;
        for (String item : array) {
            if (text.equalsIgnoreCase(item)) return true;
        }
        return false;
    }

    /**
     * 将 curKey 从curRange 线性映射到 targetRange
     */
    public static int mapIndexByRange(int curKey, int[] curRange, int[] targetRange) {
        // curKey comes back unchanged if either range is malformed, if it already lies in
        // (target0, target1], or if it lies outside (cur0, cur1]. A target one wide has only
        // target1 to offer.
        if (targetRange.length != 2 || curRange.length != 2 || curRange[1] <= curRange[0] || targetRange[1] <= targetRange[0])
            return curKey;
        if (curKey <= targetRange[0] || curKey > targetRange[1]) {
            if (curKey <= curRange[0] || curKey > curRange[1]) return curKey;
        } else {
            return curKey;
        }
        if (targetRange[1] - targetRange[0] == 1) return targetRange[1];
        // Stretches (cur0, target0] onto the target. With cur 0..10000 and target 4000..10000,
        // 2000 becomes 7000. The divisor is never zero here.
        if (curKey <= targetRange[0]) {
            final double offset = (curKey - curRange[0]) * ((double) (targetRange[1] - targetRange[0]) / (double) (targetRange[0] - curRange[0]));
            final double offset2 = offset + targetRange[0];
            return (int) Math.round(offset2);
        } else {
            // Squeezes (target1, cur1] onto the target: with target 0..4000, 7000 becomes
            // 3000*4000/6000 = 2000.
            final double offset = (curKey - targetRange[1]) * ((double) (targetRange[1] - targetRange[0]) / (double) (curRange[1] - targetRange[1]));
            final double offset2 = offset + targetRange[0];
            return (int) Math.round(offset2);
        }
    }

    /**
     * Unparsable pieces become 0, so "3:x:2" gives [3, 0, 2] and weights stay aligned with texts.
     */
    public static int[] parseIntArray(String texts) {
        final String[] items = splitEscaped(texts);
        if (items.length <= 0) return new int[0];
        int[] values = new int[items.length];
        int index = 0;
        for (String item : items) {
            int target = 0;
            try {
                target = Integer.parseInt(item);
            } catch (NumberFormatException ignore) {
            }
            values[index++] = target;
        }
        return values;
    }

    /**
     * 按未转义的冒号分割字符串，"\:" 还原为 ":"
     */
    public static String[] splitEscaped(String target) {
        // Empty pieces are skipped, so "a::b" gives [a, b]; a piece of spaces trims to "" and is
        // kept. "a\:" gives ["a:"].
        if (target == null || target.isEmpty()) return new String[0];
        final List<String> lst = new ArrayList<>();
        final char[] chars = target.toCharArray();
        int start = 0;
        int end;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ':' && (i < 1 || chars[i - 1] != '\\')) {
                end = i;
            } else if (i == chars.length - 1) {
                end = chars.length;
            } else
                continue;
            if (end > start) {
                String text = target.substring(start, end);
                text = text.replace("\\:", ":").trim();
                lst.add(text);
            }
            start = end + 1;
        }
        return lst.toArray(new String[0]);
    }
}
