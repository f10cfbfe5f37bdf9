/*
 * Builds the find bar's view tree in code, with no XML. The bar is a horizontal LinearLayout (the
 * LinearLayout default) holding, in order, a single-line query field that takes the spare width, a
 * match counter, and 48dp-wide next, previous and close icon buttons. Each child gets an id from a
 * static field generated once when the class loads; FindBarFragment uses these ids to find the
 * views and attach its listeners. Every constructor funnels into the three-argument one, which
 * calls buildLayout, so the children exist as soon as the object is built.
 */
package app.translate.page;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.builder.ViewAnchor;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import mark.viaa.gp.R;

public class FindBarLayout extends LinearLayout {
    /**
     * The ids are generated once per class load and shared by every instance. findViewById on a
     * given bar searches only that bar's subtree, so lookups still resolve to its own children.
     */
    public static final int queryId = ViewUtil.generateViewId();
    public static final int countId = ViewUtil.generateViewId();
    public static final int prevId = ViewUtil.generateViewId();
    public static final int nextId = ViewUtil.generateViewId();
    public static final int closeId = ViewUtil.generateViewId();

    @SuppressWarnings("unused")
    public FindBarLayout(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public FindBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the constructor. Each call appends five new children, so the layout is
        // normally built once per instance.
        this.buildLayout();
    }

    public final void buildLayout() {
        Context context = this.getContext();
        // Converts the padding and button sizes from dp once, using the context's display density.
        int _16dp = ViewUtil.dpToPx(context, 16), _48dp = ViewUtil.dpToPx(context, 48);

        // Padding is horizontal only; vertical spacing comes from the query field's 8dp margins.
        this.setPadding(_16dp, 0, _16dp, 0);

        // A width of 0 with weight 1 gives the field whatever width is left after the wrap-content
        // counter and the three fixed 48dp buttons.
        EditText queryField = new ViewAnchor<>(new EditText(context), new LayoutParams(0, LayoutParams.MATCH_PARENT))
                .setId(queryId).setWeight(1.0f).setBackground(ColorUtils.getDrawable(context, R.drawable.a1))
                .setVerticalMargin(ViewUtil.dpToPx(context, 8)).setGravity(Gravity.CENTER_VERTICAL)
                .setPaddingHorizontal(ViewUtil.dpToPx(context, 4))
                .apply(view -> {
                    view.setHint(R.string.a0);
                    // setImportantForAutofill exists only from API 26 (O), so the query field opts
                    // out of autofill only there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    view.setInputType(InputType.TYPE_CLASS_TEXT);
                    view.setMaxLines(1);
                    // Refocusing the field selects the old query, so new typing replaces it.
                    view.setSelectAllOnFocus(true);
                    view.setSingleLine();
                    view.setTextColor(ThemeUtils.getThemeColor(context, R.attr.a4));
                    view.setHintTextColor(ThemeUtils.getThemeColor(context, R.attr.a5));
                    // Uses sp units, so the text follows the user's font scale.
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }).getView();
        // The counter is wrap-width, so when FindBarFragment sets it to GONE it takes no space and
        // the query field widens.
        TextView countView = new ViewAnchor<>(new TextView(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT)).setId(countId)
                .setPadding(ViewUtil.dpToPx(context, 4))
                .apply(view -> {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    view.setTextColor(ThemeUtils.getThemeColor(context, R.attr.a5));
                    view.setGravity(Gravity.CENTER_VERTICAL);
                }).getView();
        // A 48dp-wide button with 14dp padding on each side leaves 20dp of width for the icon.
        ImageView nextButton = new ViewAnchor<>(new ImageView(context), new LayoutParams(_48dp, LayoutParams.MATCH_PARENT))
                .setId(nextId).setBackground(ColorUtils.getDrawable(context, R.drawable.r))
                .setPadding(ViewUtil.dpToPx(context, 14))
                .apply(view -> {
                    view.setClickable(true);
                    view.setFocusable(true);
                    view.setContentDescription(context.getString(R.string.hh));
                    view.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.ag));
                    view.setColorFilter(ThemeUtils.getThemeColor(context, R.attr.a2));
                    view.setTag(context.getString(R.string.qr));
                }).getView();
        ImageView prevButton = new ViewAnchor<>(new ImageView(context), new LayoutParams(_48dp, LayoutParams.MATCH_PARENT))
                .setId(prevId).setBackground(ColorUtils.getDrawable(context, R.drawable.r))
                .setPadding(ViewUtil.dpToPx(context, 14))
                .apply(view -> {
                    view.setClickable(true);
                    view.setFocusable(true);
                    view.setContentDescription(context.getString(R.string.hg));
                    view.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.af));
                    view.setColorFilter(ThemeUtils.getThemeColor(context, R.attr.a2));
                    view.setTag(context.getString(R.string.qp));
                }).getView();
        ImageView closeButton = new ViewAnchor<>(new ImageView(context), new LayoutParams(_48dp, LayoutParams.MATCH_PARENT))
                .setId(closeId).setBackground(ColorUtils.getDrawable(context, R.drawable.r))
                .setPadding(ViewUtil.dpToPx(context, 14))
                .apply(view -> {
                    view.setClickable(true);
                    view.setFocusable(true);
                    // The close button uses the platform's cancel string as its accessibility
                    // label.
                    view.setContentDescription(context.getString(android.R.string.cancel));
                    view.setImageDrawable(ColorUtils.getDrawable(context, R.drawable.a7));
                    view.setColorFilter(ThemeUtils.getThemeColor(context, R.attr.a2));
                    view.setTag(context.getString(R.string.q8));
                }).getView();

        // The order of addView calls sets the order along the row: field, counter, next, previous,
        // close.
        this.addView(queryField);
        this.addView(countView);
        this.addView(nextButton);
        this.addView(prevButton);
        this.addView(closeButton);
    }
}
