/*
 * One text and the interval it owns inside a SegmentTable.
 */
package h.a.r.config;

import androidx.annotation.NonNull;

/**
 * 数据单元
 */
public class KeyUnit {
    public String text;     // 文本

    /**
     * findTextAt reads the interval as (start, end], so adjacent units share a boundary without
     * overlap.
     */
    public int start;
    public int end;

    public KeyUnit(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    public int getEnd() {
        return end;
    }

    @NonNull
    @Override
    public String toString() {
        return "KeyUnit{" +
                text + ":" +
                start +
                '-' +
                end +
                '}';
    }
}
