/*
 * Builds a list row in code with a title line, a subtitle below it and a check box at the end that
 * the user cannot operate directly. Every constructor leads to the three-argument one, which calls
 * setupViews once to create, style and add the three children. The static ids are how binders and
 * the adapter find each child in a recycled holder. Those callers and this layout must always
 * agree on them.
 */
package app.list.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.builder.ViewAnchor;

import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import app.AttrRes;
import app.DrawableRes;

public class CheckItemView extends RelativeLayout {
    /**
     * Generated once when the class loads, so every instance shares the same three ids and a
     * holder can look children up by them after it is recycled.
     */
    public static final int titleId = ViewUtil.generateViewId();
    public static final int subtitleId = ViewUtil.generateViewId();
    public static final int checkId = ViewUtil.generateViewId();

    public CheckItemView(Context context) {
        this(context, null);
    }

    public CheckItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Final because the constructor calls it, so a subclass override cannot run against a
     * half-built object.
     */
    public final void setupViews() {
        final Context context = getContext();
        int sip = ViewUtil.dpToPx(context, 20);
        int hip = ViewUtil.dpToPx(context, 16);
        setPadding(hip, sip, hip, sip);
        ViewUtil.setBackgroundCompat(this, ColorUtils.getDrawable(context, DrawableRes.itemBackground));

        // The first text view gets titleId. Its layout rules refer to checkId, which is already a
        // valid static id even though the check box is only created further down.
        TextView labelView = (TextView) new ViewAnchor<>(new TextView(context),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .setId(titleId)
                .alignInParent(1)
                .alignTo(4, checkId)
                .apply(new ViewAnchor.ViewConsumer<TextView>() {
                    @Override
                    public void accept(TextView view) {
                        view.setTextColor(ThemeUtils.getThemeColor(context, AttrRes.titleColor));
                        view.setMaxLines(1);
                        // setLines(1) on top of setMaxLines(1) fixes the title at exactly one line
                        // high, so the row keeps the same height even when the text is empty.
                        view.setLines(1);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }).getView();

        // The second text view carries subtitleId and is also placed relative to titleId. It may
        // wrap to three lines before it is ellipsized, and the binders hide it when the subtitle
        // is empty.
        TextView titleView = (TextView) new ViewAnchor<>(new TextView(context),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .setId(subtitleId)
                .alignInParent(1)
                .alignTo(4, checkId)
                .alignTo(32, titleId)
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


        // The check box has a fixed 20dp height and a 12dp margin that separates it from the text.
        CheckBox checkBox = (CheckBox) new ViewAnchor<>(new CheckBox(context),
                new LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(context, 20)))
                .setId(checkId)
                .alignInParent(8)
                .alignInParent(144)
                .setLeftMargin(ViewUtil.dpToPx(context, 12))
                .apply(new ViewAnchor.ViewConsumer<CheckBox>() {
                    @Override
                    public void accept(CheckBox box) {
                        // It is neither clickable nor focusable, so taps reach the row, where the
                        // binders attach their click listener. The box only displays the state
                        // that the binders write into it.
                        box.setClickable(false);
                        box.setFocusable(false);
                        box.setButtonDrawable(DrawableRes.checkButton);
                    }
                }).getView();

        addView(labelView);
        addView(titleView);
        addView(checkBox);
    }
}
