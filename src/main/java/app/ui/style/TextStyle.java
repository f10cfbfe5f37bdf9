/*
 * TextView helpers for one-line display, theme text color and pixel-exact text size; the first two
 * ignore a null view.
 */
package app.ui.style;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import app.ui.util.ThemeUtils;

import mark.viaa.gp.R;

/**
 * TextView样式辅助类
 * 封装文本显示的通用样式设置
 * 主要功能：单行文本配置、颜色设置、大小设置等
 */
public class TextStyle {
    
    /**
     * 配置单行文本显示
     * 设置 TextView 为单行显示，超出部分使用省略号
     * @param textView 目标 TextView 控件
     */
    public static void setSingleLine(TextView textView) {
        if (textView == null) {
            return;
        }
        
        // Single-line mode, one max line and one line are all set so the view stays one line tall
        // and cuts long text with a trailing ellipsis.
        textView.setSingleLine();
        textView.setMaxLines(1);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
    
    /**
     * 应用主题文字颜色
     * 根据当前主题设置文字颜色
     * @param textView 目标 TextView 控件
     */
    public static void applyTextColor(TextView textView) {
        if (textView == null) {
            return;
        }
        
        Context context = textView.getContext();
        // R.attr.a4 is the attribute ThemeResolver.getPrimaryTextColor also reads.
        int textColor = ThemeUtils.getThemeColor(context, R.attr.a4);
        textView.setTextColor(textColor);
    }
    
    /**
     * 设置文字大小（像素单位）
     * 以像素为单位设置文字大小
     * @param textView 目标 TextView 控件
     * @param sizeInPx 文字大小（像素）
     */
    public static void setTextSizePx(TextView textView, int sizeInPx) {
        // The size is raw pixels, unscaled by density or font settings, e.g. 42 stays 42 px; the
        // view must be non-null.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
    }
}
