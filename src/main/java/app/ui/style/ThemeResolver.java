/*
 * Resolves theme colors and dimensions through ThemeUtils, using a fixed fallback only when the
 * context is null. Each named getter pairs one attribute or dimension resource with its fallback,
 * so callers holding a possibly absent context get a usable value.
 */
package app.ui.style;

import android.content.Context;
import android.graphics.Color;

import app.ui.util.ThemeUtils;

import mark.viaa.gp.R;

/**
 * 主题解析器
 * 统一处理主题颜色和尺寸的解析
 * 主要功能：颜色解析、尺寸解析、资源获取等
 */
public class ThemeResolver {
    
    /**
     * 解析颜色资源
     * 从主题中解析颜色资源，上下文为空时使用默认值
     * @param context Android 上下文对象
     * @param attrResId 颜色属性资源ID
     * @param defaultColor 默认颜色值
     * @return 解析后的颜色值
     */
    public static int resolveColor(Context context, int attrResId, int defaultColor) {
        // The default applies only to a null context; a context whose theme lacks the attribute
        // still goes to ThemeUtils.
        return context != null ? ThemeUtils.getThemeColor(context, attrResId) : defaultColor;
    }
    
    /**
     * 解析尺寸资源
     * 解析尺寸资源，上下文为空时使用默认值
     * @param context Android 上下文对象
     * @param attrResId 尺寸资源ID
     * @param defaultSize 默认尺寸值
     * @return 解析后的尺寸值
     */
    public static int resolveDimension(Context context, int attrResId, int defaultSize) {
        // Same rule as resolveColor: ThemeUtils decides the size whenever a context exists.
        return context != null ? ThemeUtils.getThemeDimension(context, attrResId) : defaultSize;
    }
    
    // ===== 颜色解析方法 =====
    
    /**
     * 获取主题次色调
     * 从主题属性中解析次色调颜色
     * @param context Android 上下文对象
     * @return 次色调颜色值
     */
    public static int getSecondaryColor(Context context) {
        return resolveColor(context, R.attr.a2, Color.DKGRAY);
    }
    
    /**
     * 获取主题主要文字颜色
     * 从主题属性中解析主要文字颜色
     * @param context Android 上下文对象
     * @return 主要文字颜色值
     */
    public static int getPrimaryTextColor(Context context) {
        return resolveColor(context, R.attr.a4, Color.BLACK);
    }
    
    /**
     * 获取主题强调色
     * 从主题属性中解析强调色颜色
     * @param context Android 上下文对象
     * @return 强调色颜色值
     */
    public static int getAccentColor(Context context) {
        // EditTextStyle uses this color for hint text.
        return resolveColor(context, R.attr.a5, Color.DKGRAY);
    }
    
    
    // ===== 尺寸解析方法 =====
    
    /**
     * 获取大图标尺寸
     * 从尺寸资源中解析大图标尺寸
     * @param context Android 上下文对象
     * @return 大图标尺寸值（像素）
     */
    public static int getLargeIconSize(Context context) {
        // The fallback is returned unchanged, with no density scaling.
        return resolveDimension(context, R.dimen.a5, 32);
    }
    
    /**
     * 获取中图标尺寸
     * 从尺寸资源中解析中图标尺寸
     * @param context Android 上下文对象
     * @return 中图标尺寸值（像素）
     */
    public static int getMediumIconSize(Context context) {
        return resolveDimension(context, R.dimen.a4, 64);
    }
    
    /**
     * 获取小图标尺寸
     * 从尺寸资源中解析小图标尺寸
     * @param context Android 上下文对象
     * @return 小图标尺寸值（像素）
     */
    public static int getSmallIconSize(Context context) {
        return resolveDimension(context, R.dimen.a6, 24);
    }
    
}
