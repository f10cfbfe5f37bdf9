/*
 * Sets and tints ImageView icons: a string resource supplies an icon name, IconResolver turns type
 * and name into a drawable, and tinting applies a color filter. Every method does nothing for a
 * null view.
 */
package app.ui.style;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.icons.IconResolver;
import app.ui.util.ThemeUtils;

import mark.viaa.gp.R;

/**
 * ImageView样式辅助类
 * 封装图标设置和着色逻辑
 */
public class ImageStyle {

    /**
     * 设置ImageView图标（通过资源名称查找）
     * 封装资源名称查找和图标获取逻辑
     * @param imageView 目标ImageView
     * @param type 图标类型
     * @param nameResId 图标名称资源ID
     */
    public static void setIconFromResource(ImageView imageView, int type, int nameResId) {
        if (imageView == null) return;
        
        Context context = imageView.getContext();
        // The resource string is the icon name passed to IconResolver along with type.
        String iconName = context.getString(nameResId);
        setIcon(imageView, type, iconName);
    }
    
    /**
     * 设置ImageView图标
     */
    public static void setIcon(ImageView imageView, int type, String name) {
        if (imageView == null) return;
        
        Drawable drawable = IconResolver.resolveIcon(imageView.getContext(), type, name);
        imageView.setImageDrawable(drawable);
    }
    
    /**
     * 设置图标着色
     * 应用指定颜色到ImageView图标
     */
    public static void setTintColor(ImageView imageView, int color) {
        if (imageView == null) return;
        
        // SRC_IN keeps the icon's shape and alpha but replaces its colors with the given one.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    
    /**
     * 应用默认图标着色
     * 使用主题色作为默认着色
     */
    public static void applyDefaultTint(ImageView imageView) {
        if (imageView == null) return;
        
        Context context = imageView.getContext();
        // Reads the same attribute as ThemeResolver.getSecondaryColor, but directly, without its
        // fallback color.
        int secondaryColor = ThemeUtils.getThemeColor(context, R.attr.a2);
        setTintColor(imageView, secondaryColor);
    }
}
