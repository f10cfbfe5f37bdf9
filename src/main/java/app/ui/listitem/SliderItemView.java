/*
 * Builds the slider row in code as a RelativeLayout: a one-line title, a small value subtitle
 * placed against the title, a seek bar placed against the subtitle, and a description box with a
 * rounded background. Children get the shared static IDs, which both the placement rules here and
 * the binder's lookups use. Every constructor ends in initViews, so each instance is fully built
 * before binding.
 */
package app.ui.listitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.builder.ViewAnchor;
import app.ui.util.ColorUtils;
import app.util.AvatarUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import mark.viaa.gp.R;

/**
 * item with a title, description, and seekbar
 */
public class SliderItemView extends RelativeLayout {

    /**
     * Generated once per class load and shared by all instances, so a binder can find these
     * children in any row.
     */
    public static final int ID_TITLE = ViewUtil.generateViewId();
    public static final int ID_SEEKBAR = ViewUtil.generateViewId();
    public static final int ID_SUBTITLE = ViewUtil.generateViewId();
    public static final int ID_DESCRIPTION = ViewUtil.generateViewId();

    public SliderItemView(Context context) {
        this(context, null);
    }

    public SliderItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Final because it runs from the constructor, where an override would run before a subclass's
     * own fields are set.
     */
    public final void initViews() {
        final Context context = this.getContext();

        int topBottomPadding = ViewUtil.dpToPx(context, 20);
        int padding = ViewUtil.dpToPx(context, 16);
        this.setPadding(padding, topBottomPadding, padding, topBottomPadding);
        ViewUtil.setBackgroundCompat(this, ColorUtils.getDrawable(context, R.drawable.s));

        // text
        TextView title = new ViewAnchor<>(new TextView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .setId(ID_TITLE)
                .apply(new ViewAnchor.ViewConsumer<TextView>() {
                    @Override
                    public void accept(TextView view) {
                        view.setTextColor(ThemeUtils.getThemeColor(context, R.attr.a4));
                        view.setMaxLines(1);
                        view.setLines(1);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }).getView();

        // The subtitle wraps its text but is at least 32dp wide and centred, so short values keep
        // a steady width.
        TextView subtitle = new ViewAnchor<>(new TextView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                .setId(ID_SUBTITLE)
                .alignInParent(1)
                .alignTo(32, ID_TITLE)
                .setTopMarginDp(1, 2)
                .apply(new ViewAnchor.ViewConsumer<TextView>() {
                    @Override
                    public void accept(TextView view) {
                        view.setMinWidth(ViewUtil.dpToPx(context, 32));
                        view.setTextColor(ThemeUtils.getThemeColor(context, R.attr.a5));
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        view.setGravity(Gravity.CENTER);
                    }
                }).getView();

        // Offsets the seek bar by half the subtitle's 12sp size, less 3dp; e.g. if 3dp is 6px and
        // 12sp is 24px, the margin is -6 + 12 = 6px.
        int seekbarTopMargin = -ViewUtil.dpToPx(context, 3) + ViewUtil.spToPx(context, 12) / 2;
        // The seek bar is built with a themed context, so the theme from R.style.v applies to it
        // from construction.
        SeekBar seekBar = new ViewAnchor<>(new SeekBar(new ContextThemeWrapper(context, R.style.v)), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .setId(ID_SEEKBAR)
                .alignInParent(8)
                .alignTo(2, ID_SUBTITLE)
                .alignTo(16, ID_SUBTITLE)
                .setTopMargin(seekbarTopMargin)
                .apply(new ViewAnchor.ViewConsumer<SeekBar>() {
                    @Override
                    public void accept(SeekBar view) {
                        // These progress and thumb drawables replace the ones the seek bar was
                        // built with.
                        view.setProgressDrawable(ColorUtils.getDrawable(context, R.drawable.am));
                        view.setThumb(ColorUtils.getDrawable(context, R.drawable.an));
                    }
                }).getView();

        // The description shows the item's label; the text size set here is only a starting value,
        // since the binder resizes it with the slider value.
        TextView description = new ViewAnchor<>(new TextView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .setId(ID_DESCRIPTION)
                .alignTo(32, ID_SUBTITLE)
                .setTopMargin(ViewUtil.dpToPx(context, 12))
                .setPaddingDp(1, 16)
                .setBackground(AvatarUtils.createRoundedDrawable(ThemeUtils.getThemeDimension(context, R.dimen.ac), 0x30808080))
                .apply(new ViewAnchor.ViewConsumer<TextView>() {
                    @Override
                    public void accept(TextView view) {
                        // The 36dp minimum height keeps the box from collapsing when the text is
                        // small or empty.
                        view.setMinHeight(ViewUtil.dpToPx(context, 36));
                        view.setTextColor(ThemeUtils.getThemeColor(context, R.attr.a4));
                        view.setMaxLines(3);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }).getView();

        // The placement rules refer to siblings by ID, so each referenced view must also be a
        // child of this layout; all four are added here.
        addView(title);
        addView(subtitle);
        addView(seekBar);
        addView(description);
    }

}
