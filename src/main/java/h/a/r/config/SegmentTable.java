/*
 * Divides start..end among ':'-separated texts in proportion to ':'-separated weights, and answers
 * which text owns a position. The constructor fills units once through buildUnits, in input order
 * with ascending, touching intervals; findTextAt and getRange only read it.
 */
package h.a.r.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SegmentTable {
    public final List<KeyUnit> units = new ArrayList<>();

    public SegmentTable(String texts, String sns, String weights, int start, int end) {
        // When sns names allowed texts, any text missing from it, compared ignoring case, gets
        // weight 0 and therefore no unit.
        if (sns != null && !sns.isEmpty()) {
            final String[] snetArr = ConfigUtils.splitEscaped(sns);
            if (snetArr.length > 0) { // 存在多个支持的引擎
                final String[] textsArr = ConfigUtils.splitEscaped(texts);
                final int[] weightsArr = ConfigUtils.parseIntArray(weights);
                // 不在列表中的引擎，权重归零
                for (int i = 0; i < textsArr.length; i++) {
                    if (i < weightsArr.length && !ConfigUtils.containsIgnoreCase(snetArr, textsArr[i])) {
                        weightsArr[i] = 0;
                    }
                }
                buildUnits(textsArr, weightsArr, start, end);
            } else {
                buildSingle(texts, weights, start, end);
            }
        } else {
            buildSingle(texts, weights, start, end);
        }
    }

    /**
     * 查询 position 所属的数据单元
     */
    @Nullable
    public String findTextAt(int position) {
        // A lone unit answers every position. Positions matching no unit, such as start itself,
        // fall back to the first unit.
        if (units.isEmpty()) return null;
        if (units.size() == 1) return units.get(0).getText();
        for (KeyUnit unit : units) {
            if (position > unit.getStart() && position <= unit.getEnd()) {
                return unit.getText();
            }
        }
        return units.get(0).getText();
    }

    @NonNull
    public int[] getRange(String textKey) {
        final KeyUnit unit = findUnit(textKey);
        // An unknown or zero-weighted text gives {0, 0}; indexOfKey matches exactly and
        // case-sensitively, first match winning.
        if (unit == null) return new int[]{0, 0};
        return new int[]{unit.getStart(), unit.getEnd()};
    }

    public final int indexOfKey(String textKey) {
        if (textKey != null && !textKey.isEmpty()) {
            for (int i = 0, len = units.size(); i < len; i++) {
                if (textKey.equals(units.get(i).getText())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void buildSingle(String texts, String weights, int start, int end) {
        final String[] textsArr = ConfigUtils.splitEscaped(texts);
        final int[] weightsArr = ConfigUtils.parseIntArray(weights);
        buildUnits(textsArr, weightsArr, start, end);
    }

    public final void buildUnits(String[] texts, int[] weights, int start, int end) {
        if (texts.length <= 0) return;
        // With at most one weight, the first text takes the whole interval whatever its value.
        if (weights.length <= 1) {
            units.add(new KeyUnit(texts[0], start, end));
        } else {
            // Surplus texts or weights are ignored, and non-positive weights get no unit.
            final int len = Math.min(texts.length, weights.length);
            int base = 0;
            for (int i = 0; i < len; i++) {
                if (weights[i] > 0) base += weights[i];
            }
            if (base <= 0) { // 无效配置
                units.add(new KeyUnit(texts[0], start, end));
            } else {
                // Integer width per weight point. Example 13:1 over 0..4000: base 14, width 285,
                // so (0,3705] and (3705,4000]; the last index absorbs the remainder.
                final int unit = (end - start) / base;
                int aStart = start;
                int aEnd;
                for (int i = 0; i < len; i++) {
                    if (weights[i] <= 0) continue;
                    // 最后一个引擎，结束边界扩充至最末
                    aEnd = i == len - 1 ? end : aStart + unit * weights[i];
                    units.add(new KeyUnit(texts[i], aStart, aEnd));
                    aStart = aEnd;
                }
            }
        }
    }

    @Nullable
    public final KeyUnit findUnit(String textKey) {
        final int index = indexOfKey(textKey);
        if (index < 0) return null;
        return units.get(index);
    }
}
