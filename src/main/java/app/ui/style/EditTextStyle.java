/*
 * Styles an EditText with the theme text color and an accent-colored hint, skipping a null view or
 * one without a context.
 */
package app.ui.style;

import android.widget.EditText;

/**
 * EditText样式辅助类
 */
public class EditTextStyle {
    
    /**
     * 应用编辑框提示文字颜色样式
     * 设置提示文字颜色为强调色
     */
    public static void applyHintColor(EditText editText) {
        if (editText == null || editText.getContext() == null) return;
        
        // 设置文字颜色
        TextStyle.applyTextColor(editText);
        
        // 设置提示文字颜色为强调色
        int accentColor = ThemeResolver.getAccentColor(editText.getContext());
        editText.setHintTextColor(accentColor);
    }
}
