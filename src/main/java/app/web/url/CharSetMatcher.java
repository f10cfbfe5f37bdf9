package app.web.url;

import java.util.Arrays;

/**
 * 简单实现的字符集匹配器。
 *
 * <p>本类不是 Guava 的 CharMatcher 的等价替代，
 * 但本类已经满足本项目的各种 URL 规范处理需求。</p>
 *
 * @see UrlParser#validUrl
 * @see UrlUtils
 */
public class CharSetMatcher {
    /**
     * 字符范围：大写字母（A~Z）
     */
    public static final int ASCII_UPPER = 0x01;

    /**
     * 字符范围：小写字母（a~z）
     */
    public static final int ASCII_LOWER = 0x02;

    /**
     * 字符范围：数字（0~9）
     */
    public static final int ASCII_DIGIT = 0x04;

    /**
     * 字符范围：十六进制数字（0~9,A~F,a~f）
     */
    public static final int HEX_DIGIT = 0x08;

    /**
     * ASCII 字母字符范围：大写字母和小写字母（A~Z,a~z）
     */
    public static final int ASCII_LETTER = ASCII_UPPER | ASCII_LOWER;

    /**
     * ASCII 字母数字字符范围
     */
    public static final int ASCII_ALPHANUMERIC = ASCII_UPPER | ASCII_LOWER | ASCII_DIGIT;

    /**
     * 判断字符是否匹配指定范围的字符集。
     *
     * @param character 待判断的单个字符（码点）。
     * @param ranges    匹配字符范围，可以是下列常量的任意组合：
     *                  <ul>
     *                      <li>{@link #ASCII_UPPER}</li>
     *                      <li>{@link #ASCII_LOWER}</li>
     *                      <li>{@link #ASCII_LETTER}</li>
     *                      <li>{@link #ASCII_DIGIT}</li>
     *                      <li>{@link #ASCII_ALPHANUMERIC}</li>
     *                      <li>{@link #HEX_DIGIT}</li>
     *                  </ul>
     * @return 若字符匹配则返回 true，否则返回 false。
     * @see #matchesWithExtra(int, int, int[])
     */
    public static boolean matches(int character, int ranges) {
        // A null extras array means only the range bits are tested.
        return matchesWithExtra(character, ranges, null);
    }

    /**
     * 判断字符是否匹配指定范围的字符集，本方法相比上一方法增加了“可变字符集”支持。
     *
     * @param character  待判断的单个字符（码点）。
     * @param ranges     字符范围，定义方式参考本类的 <code>ranges</code> 参数定义。
     * @param extrasCode 可变字符集范围，若此参数非空，则只要待判断的字符与数组中的任意值匹配，则认为匹配成功。
     * @return 若字符匹配则返回 true，否则返回 false。
     */
    public static boolean matchesWithExtra(int character, int ranges, int[] extrasCode) {
        // 常规固定字符集数组匹配
        if (ranges != 0) { // 效率优化，避免下面数次无谓判断
            // ranges is a bit mask and each bit is tested on its own, so ASCII_LETTER (0x01|0x02)
            // matches through either the upper or the lower check.
            if ((ranges & ASCII_UPPER) != 0 && character >= 'A' && character <= 'Z') { // A~Z
                return true;
            }

            if ((ranges & ASCII_LOWER) != 0 && character >= 'a' && character <= 'z') { // a~z
                return true;
            }

            if ((ranges & ASCII_DIGIT) != 0 && character >= '0' && character <= '9') { // 0~9
                return true;
            }

            // HEX_DIGIT is a separate bit that accepts both letter cases whatever the ASCII_UPPER
            // and ASCII_LOWER bits say. With ranges = HEX_DIGIT, 'f' and 'F' match but 'g' does
            // not.
            if ((ranges & HEX_DIGIT) != 0) { // 0~9,A~F,a~f
                if ((character >= '0' && character <= '9') ||
                    (character >= 'a' && character <= 'f') ||
                    (character >= 'A' && character <= 'F')) {
                    return true;
                }
            }
        }

        // 可变字符集数组匹配
        if (extrasCode != null && extrasCode.length > 0) {
            // 不对外部传入的数组进行排序，逐个比较
            for (int extra : extrasCode) {
                // Extras are compared as exact code points, so 'a' in the array does not also
                // admit 'A'.
                if (character == extra) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断一组字符是否全部匹配指定范围的字符集。
     *
     * @param expression 一组字符的字符串表达式。
     * @param ranges     匹配字符范围，定义方式参考本类的 <code>ranges</code> 参数定义。
     * @return 若全部字符匹配则返回 true，否则返回 false。
     * @see #allMatchWithExtra(String, int, int[])
     */
    public static boolean allMatch(String expression, int ranges) {
        return allMatchWithExtra(expression, ranges, null);
    }

    /**
     * 判断一组字符是否全部匹配指定范围的字符集，本方法相比上一方法增加了“可变字符集”支持。
     *
     * @param expression 一组字符的字符串表达式。
     * @param ranges     匹配字符范围，定义方式参考本类的 <code>ranges</code> 参数定义。
     * @param extraCodes 可变字符集范围，若此参数非空，则只要待判断的字符与数组中的任意值匹配，则认为匹配成功。
     * @return 若全部字符匹配则返回 true，否则返回 false。
     */
    public static boolean allMatchWithExtra(String expression, int ranges, int[] extraCodes) {
        // 空检查
        if (expression == null) {
            return false;
        }

        int len = expression.length();

        // An empty string returns false, not true. So does a call with no range bits and no
        // extras, since nothing could match.
        if (len == 0 || (ranges == 0 && (extraCodes == null || extraCodes.length == 0))) {
            return false;
        }

        // 把 extraCodes 中与 ranges 预定义匹配不到的数据存放到新的数组中。这样不仅可以让字符循环次数减少，
        // 也可以尽可能让字符数组尽可能小，最终配合二分查找提高可变字符集数组检索性能。
        int extraCharIndex = 0;
        // Stays null when there are no extras, and the loop below then tests only the ranges.
        int[] extraCharacters = null;
        if (extraCodes != null && extraCodes.length > 0) {
            if (ranges == 0) { // 如果没有预定义，则直接拷贝，避免无谓循环
                extraCharacters = Arrays.copyOf(extraCodes, extraCodes.length);
                Arrays.sort(extraCharacters);
            } else {
                extraCharacters = new int[extraCodes.length];
                for (int chValue : extraCodes) {
                    // Extras the ranges already cover are dropped. With ranges = ASCII_DIGIT,
                    // extras {'1', '+'} shrink to {'+'}.
                    if (!matches(chValue, ranges)) {
                        extraCharacters[extraCharIndex++] = chValue;
                    }
                }

                // 如果最终匹配后的可变字符集数组非空，则
                // 1.重新拷贝元素
                // 2.进行排序，配合二分查找提高查找性能
                if (extraCharIndex > 0) {
                    extraCharacters = Arrays.copyOf(extraCharacters, extraCharIndex);
                    if (extraCharacters.length > 1) {
                        // Arrays.binarySearch below needs this ascending order to find a value.
                        Arrays.sort(extraCharacters);
                    }
                } else { // 防止空引用
                    extraCharacters = null;
                }
            }
        }

        // 逐个字符匹配
        for (int i = 0, charCount; i < len; i += charCount) {
            // The loop steps by code point, so a surrogate pair is tested as one supplementary
            // character and i advances by 1 or 2.
            int ch = Character.codePointAt(expression, i);
            if (matches(ch, ranges)) {
                charCount = Character.charCount(ch);
                continue;
            }

            // 若不匹配，但可变字符集为非空时，增加可变字符集检索匹配
            if (extraCharacters != null) {
                // 有序二分查找
                if (Arrays.binarySearch(extraCharacters, ch) >= 0) {
                    charCount = Character.charCount(ch);
                    continue;
                }
            }

            return false;
        }

        return true;
    }
}
