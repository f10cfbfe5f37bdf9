/*
 * Builds a two-line list row in code: a vertical LinearLayout holding a title above a subtitle,
 * with the same padding and background as CheckItemView. The three-argument constructor calls
 * setupViews, which creates, styles and adds both text views. Binders find the children through
 * the static ids, which are generated once and shared by all instances.
 */
package app.list.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.builder.ViewAnchor;

import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import app.AttrRes;
import app.DrawableRes;

public class DetailRowView extends LinearLayout {
    public static final int titleId = ViewUtil.generateViewId();
    public static final int subtitleId = ViewUtil.generateViewId();

    public DetailRowView(Context context) {
        this(context, null);
    }

    public DetailRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Final because the constructor calls it, so an override cannot run before a subclass has
     * finished constructing.
     */
    public final void setupViews() {
        final Context context = getContext();
        int sip = ViewUtil.dpToPx(context, 20);
        int hip = ViewUtil.dpToPx(context, 16);
        // Sets 16dp on the left and right and 20dp on the top and bottom, using the hip and sip
        // values.
        setPadding(hip, sip, hip, sip);
        ViewUtil.setBackgroundCompat(this, ColorUtils.getDrawable(context, DrawableRes.itemBackground));
        // Vertical orientation plus the add order below puts the title above the subtitle.
        // Swapping the two addView calls swaps them on screen.
        setOrientation(VERTICAL);

        TextView titleView = (TextView) new ViewAnchor<>(new TextView(context),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT))
                .setId(titleId)
                .apply(new ViewAnchor.ViewConsumer<TextView>() {
                    @Override
                    public void accept(TextView view) {
                        view.setTextColor(ThemeUtils.getThemeColor(context, AttrRes.titleColor));
                        // The title is full width, capped at one line and ellipsized at the end.
                        view.setMaxLines(1);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
                    }
                })
                .getView();


        // The subtitle is only as wide as its text and sits 2dp below the title. It may wrap to
        // three lines before it is ellipsized, and binders hide it when it is empty.
        TextView subtitleView = (TextView) new ViewAnchor<>(new TextView(context),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT))
                .setId(subtitleId)
                .setTopMargin(ViewUtil.dpToPx(context, 2))
                .apply(new ViewAnchor.ViewConsumer<TextView>() {
                    @Override
                    public void accept(TextView view) {
                        view.setTextColor(ThemeUtils.getThemeColor(context, AttrRes.subtitleColor));
                        view.setMaxLines(3);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                    }
                })
                .getView();

        addView(titleView);
        addView(subtitleView);
    }
}
