/*
 * Builds item layouts in code for the negative type codes a ViewProvider carries, using ViewAnchor
 * to set id, layout params, margins, padding and background in one chain before taking the view
 * out. Colors, text sizes and backgrounds come from theme attributes and drawables, so rows follow
 * the current theme. Four shared ids are given to the text, icon and label children so a binder
 * can fill any of these layouts through the same ids, which ViewProvider re-exports.
 */
package app.sections;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeno.support.widget.ImageTextView;

import app.AttrRes;
import app.DimenRes;
import app.DrawableRes;
import app.builder.ViewAnchor;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

public class PlaceholderViews {


    /**
     * Generated once when the class loads, so every view built here reuses the same id values for
     * the life of the process.
     */
    public final static int titleId = ViewUtil.generateViewId();
    public final static int subtitleId = ViewUtil.generateViewId();
    public final static int iconId = ViewUtil.generateViewId();
    public final static int labelId = ViewUtil.generateViewId();


    /**
     * Unknown codes, including 0 when reached from a provider whose layout resource is 0, fall
     * through to the single text line.
     */
    public static View createForType(Context context, int type) {

        switch (type) {

            // -4: title row with icon, -3: title row without icon
            case -4:
            case -3:
                // Both codes share one builder; the boolean picks the icon variant, so -4 gives
                // true and -3 false.
                return createTitleRow(context, type == -4);

            // image with text
            case -2:
                return createImageText(context);

            // single text line
            case -1:
                return createText(context);

            // icon only
            case -5:
                return createIcon(context);
        }
        return createText(context);
    }


    /**
     * Title and subtitle are built first with FrameLayout params and then placed: the icon variant
     * swaps their params for RelativeLayout rules, while the plain variant stacks them in a
     * vertical LinearLayout. Both variants get 16dp side margins, 10dp vertical margins and the
     * item background.
     */
    public static View createTitleRow(Context context, boolean withIcon) {

        TextView titleTextView = new ViewAnchor<>(new TextView(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(titleId)
                .apply(new ViewAnchor.ViewConsumer<TextView>() {
                    @Override
                    public void accept(TextView textView) {
                        Context context = textView.getContext();
                        textView.setTextColor(ThemeUtils.getThemeColor(context, AttrRes.textColorPrimary));
                        textView.setMaxLines(1); // 最多显示一行
                        textView.setLines(1);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(context, DimenRes.textSizeBody));
                        textView.setEllipsize(TextUtils.TruncateAt.END); // 超出部分添加省略号表示
                    }
                })
                .getView();

        // The subtitle has no line limit, so long text wraps under the title; its 2dp top margin
        // separates it from the title.
        TextView subtitleTextView = new ViewAnchor<>(new TextView(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(subtitleId)
                .setTopMargin(ViewUtil.dpToPx(context, 2))
                .apply(new ViewAnchor.ViewConsumer<TextView>() {
                    @Override
                    public void accept(TextView textView) {
                        Context context = textView.getContext();
                        textView.setTextColor(ThemeUtils.getThemeColor(context, AttrRes.textColorSecondary));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(context, DimenRes.textSizeCaption));
                    }
                })
                .getView();

        ViewGroup mainLayout;

        if (withIcon) {

            // Height 0 is only a start: the ALIGN_TOP and ALIGN_BOTTOM rules below stretch the
            // 20dp-wide icon from the title's top to the subtitle's bottom.
            ImageView imageView = new ViewAnchor<>(new ImageView(context),
                    new RelativeLayout.LayoutParams(ViewUtil.dpToPx(context, 20), 0))
                    .setId(iconId)
                    .getView();

            ViewAnchor<RelativeLayout> anchor = new ViewAnchor<>(new RelativeLayout(context),
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .setHorizontalMargin(ViewUtil.dpToPx(context, 16))
                    .setVerticalMargin(ViewUtil.dpToPx(context, 10))
                    .setBackground(ColorUtils.getDrawable(context, DrawableRes.itemBackground));

            mainLayout = anchor.getView();

            // Copied with the ViewGroup.LayoutParams constructor, which keeps only width and
            // height before the alignment rules are added.
            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
            iconLayoutParams.addRule(RelativeLayout.ALIGN_TOP, titleId);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, subtitleId);
            imageView.setLayoutParams(iconLayoutParams);

            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(titleTextView.getLayoutParams());
            // RelativeLayout.END_OF and setMarginStart exist from API 17 on; older versions fall
            // back to RIGHT_OF and a left margin, giving the same 16dp gap in left-to-right
            // layouts.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                titleLayoutParams.addRule(RelativeLayout.END_OF, iconId);
                titleLayoutParams.setMarginStart(ViewUtil.dpToPx(context, 16));
            } else {
                titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconId);
                titleLayoutParams.leftMargin = ViewUtil.dpToPx(context, 16);
            }
            titleTextView.setLayoutParams(titleLayoutParams);

            // The cast selects the margin-copying constructor so the 2dp top margin survives the
            // swap to RelativeLayout params.
            RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) subtitleTextView.getLayoutParams());
            subtitleLayoutParams.addRule(RelativeLayout.BELOW, titleId);
            // Aligning both edges with the title gives the subtitle the title's start offset and
            // width, so both texts line up to the right of the icon.
            subtitleLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, titleId);
            subtitleLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, titleId);
            subtitleTextView.setLayoutParams(subtitleLayoutParams);

            mainLayout.addView(imageView);
            mainLayout.addView(titleTextView);
            mainLayout.addView(subtitleTextView);

        } else {
            ViewAnchor<LinearLayout> anchor = new ViewAnchor<>(new LinearLayout(context),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .setHorizontalMargin(ViewUtil.dpToPx(context, 16))
                    .setVerticalMargin(ViewUtil.dpToPx(context, 10))
                    .setBackground(ColorUtils.getDrawable(context, DrawableRes.itemBackground));

            // The setOrientation call that follows stacks the subtitle under the title;
            // LinearLayout's default horizontal orientation would put them side by side.
            mainLayout = anchor.getView();
            ((LinearLayout) mainLayout).setOrientation(LinearLayout.VERTICAL);

            mainLayout.addView(titleTextView);
            mainLayout.addView(subtitleTextView);
        }

        return mainLayout;
    }

    /**
     * Single-line compound view with text and a 20dp drawable tinted with the theme icon tint,
     * 16dp apart, centered vertically and ellipsized at the end; binders reach it through labelId.
     */
    public static View createImageText(Context context) {

        ImageTextView imageTextView = new ViewAnchor<>(new ImageTextView(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(labelId)
                .setPadding(ViewUtil.dpToPx(context, 16))
                .setBackground(ColorUtils.getDrawable(context, DrawableRes.itemBackground))
                .apply(new ViewAnchor.ViewConsumer<ImageTextView>() {
                    @Override
                    public void accept(ImageTextView imageTextView) {
                        Context context = imageTextView.getContext();
                        imageTextView.setTextColor(ThemeUtils.getThemeColor(context, AttrRes.textColorPrimary));
                        imageTextView.setGravity(Gravity.CENTER_VERTICAL);
                        imageTextView.setMaxLines(1);
                        imageTextView.setLines(1);
                        imageTextView.setEllipsize(TextUtils.TruncateAt.END);
                        imageTextView.setDrawableTint(ThemeUtils.getThemeColor(imageTextView.getContext(), AttrRes.iconTint));
                        imageTextView.setCompoundDrawablePadding(ViewUtil.dpToPx(imageTextView.getContext(), 16));
                        imageTextView.setDrawableSize(ViewUtil.dpToPx(imageTextView.getContext(), 20), ViewUtil.dpToPx(imageTextView.getContext(), 20));

                        imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(context, DimenRes.textSizeBody));
                    }
                }).getView();

        return imageTextView;

    }

    /**
     * A 48dp square icon with 6dp padding and its own background, centered in a full-width frame
     * and reached through iconId.
     */
    public static View createIcon(Context context) {

        ViewGroup mainLayout = new ViewAnchor<>(new FrameLayout(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .getView();

        ImageView imageView = new ViewAnchor<>(new ImageView(context),
                new FrameLayout.LayoutParams(ViewUtil.dpToPx(context, 48), ViewUtil.dpToPx(context, 48)))
                .setId(iconId)
                .setPadding(ViewUtil.dpToPx(context, 6))
                .setBackground(ColorUtils.getDrawable(context, DrawableRes.iconBackground))
                .getView();

        mainLayout.addView(imageView);
        // Rebuilt as FrameLayout params with the margin-copying constructor so the 48dp size
        // carries over, then given CENTER gravity.
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) imageView.getLayoutParams());
        iconLayoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(iconLayoutParams);

        return mainLayout;
    }

    /**
     * A single ellipsized line with 16dp padding; it uses titleId, so code that binds a title
     * row's title also fills this view.
     */
    public static View createText(Context context) {
        TextView textView = new ViewAnchor<>(new TextView(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setPadding(ViewUtil.dpToPx(context, 16))
                .setId(titleId)
                .setBackground(ColorUtils.getDrawable(context, DrawableRes.itemBackground))
                .apply(new ViewAnchor.ViewConsumer<TextView>() {
                    @Override
                    public void accept(TextView textView) {
                        Context context = textView.getContext();
                        textView.setTextColor(ThemeUtils.getThemeColor(context, AttrRes.textColorPrimary));
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setMaxLines(1);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(context, DimenRes.textSizeBody));
                        textView.setLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }).getView();

        return textView;
    }
}
