/*
 * Wraps one view and its layout params so callers can chain sizing, margin, padding, background
 * and relative-position calls that write straight into those params. The constructor attaches the
 * params to the view and records in the flags field which params families they belong to. The
 * margin, weight and RelativeLayout methods call requireFlags first, so params of the wrong kind
 * throw before any cast. alignTo and alignInParent turn bit masks into RelativeLayout rules
 * through addAnchorRule and addParentRule, using start/end rules on API 17 and later and
 * left/right rules before it. The dimension helper converts TypedValue units to pixels with the
 * view's display metrics.
 */
package app.builder;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ViewAnchor<T extends View> {
    // Single-bit flags accepted by alignTo; each bit maps to one anchor rule.
    public static final int[] SIDE_FLAGS = {1, 2, 4, 8, 16, 32, 64, 128, 256};

    /**
     * The same object the constructor hands to view.setLayoutParams; the setters change its fields
     * in place rather than building new params.
     */
    public final ViewGroup.LayoutParams params;
    public final T view;
    /**
     * Kind bits set by the constructor: 0x1 for margin params, 0x2 for RelativeLayout params, 0x4
     * for LinearLayout params. requireFlags checks against these bits.
     */
    public int flags;

    public ViewAnchor(T view, ViewGroup.LayoutParams params) {
        if(view == null) {
            throw new NullPointerException("Can not initial ViewAnchor<T> with a null view");
        }
        this.view = view;
        // A null params falls back to wrap-content margin params, so the margin setters work but
        // weight and RelativeLayout calls throw.
        if(params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.params = params;

        // The checks are separate rather than else-if because RelativeLayout and LinearLayout
        // params both extend MarginLayoutParams. RelativeLayout params end with flags 0x3,
        // LinearLayout params with 0x5, FrameLayout or default params with 0x1, and a plain
        // ViewGroup.LayoutParams with 0.
        if(params instanceof RelativeLayout.LayoutParams) {
            flags |= 0x00000002;
        }
        if(params instanceof ViewGroup.MarginLayoutParams) {
            flags |= 0x00000001;
        }
        if(params instanceof LinearLayout.LayoutParams) {
            flags |= 0x00000004;
        }
        // Attaching the params here means every later setter edits the params the view already
        // holds.
        view.setLayoutParams(params);
    }

    /**
     * Runs any callback on the wrapped view without breaking the chain; a null consumer is
     * skipped.
     */
    public ViewAnchor<T> apply(ViewConsumer<T> consumer) {
        if(consumer == null) {
            return this;
        }
        consumer.accept(view);
        return this;
    }


    /**
     * Set the weight only for {@link LinearLayout}
     * @param weight it's weight
     * @return self.
     */
    public ViewAnchor<T> setWeight(float weight) {
        // Throws UnsupportedOperationException unless the params are LinearLayout params, which
        // keeps the cast on the next line from failing.
        requireFlags(0x00000004);
        ((LinearLayout.LayoutParams) params).weight = weight;
        return this;
    }

    public ViewAnchor<T> setId(int id) {
        view.setId(id);
        return this;
    }

    /**
     * Unlike the margin and weight setters this does not call requireFlags. For params that are
     * neither LinearLayout nor FrameLayout params the gravity is dropped without error.
     */
    public ViewAnchor<T> setGravity(int gravity) {
        if(params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams)params).gravity = gravity;
        } else if(params instanceof FrameLayout.LayoutParams){
            ((FrameLayout.LayoutParams)params).gravity = gravity;
        }
        return this;
    }

    /**
     * Set margin at the bottom.
     *
     * @param bottomMargin margin you want.
     */
    public ViewAnchor<T> setBottomMargin(int bottomMargin) {
        requireFlags(0x00000001);
        ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottomMargin;
        return this;
    }

    /**
     * Set margin at the right.
     *
     * @param rightMargin margin you want.
     */
    public ViewAnchor<T> setRightMargin(int rightMargin) {
        requireFlags(0x00000001);
        // From API 17 the value goes to the end margin, so in a right-to-left layout it lands on
        // the left side; older versions write rightMargin directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((ViewGroup.MarginLayoutParams) params).setMarginEnd(rightMargin);
        } else {
            ((ViewGroup.MarginLayoutParams) params).rightMargin = rightMargin;
        }
        return this;
    }

    /**
     * Set the horizontal margins.
     *
     * @param margin margin you want.
     */
    public ViewAnchor<T> setHorizontalMargin(int margin) {
        // Both halves call requireFlags, so non-margin params throw at setLeftMargin before
        // anything is written.
        return setLeftMargin(margin).setRightMargin(margin);
    }

    /**
     * Set margin in the left side.
     *
     * @param leftMargin the margin you want.
     */
    public ViewAnchor<T> setLeftMargin(int leftMargin) {
        requireFlags(0x00000001);
        // Mirrors setRightMargin: the start margin from API 17, plain leftMargin before that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((ViewGroup.MarginLayoutParams) params).setMarginStart(leftMargin);
        } else {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = leftMargin;
        }
        return this;
    }

    /**
     * Set margin at the top side.
     *
     * @param topMargin margin you want.
     */
    public ViewAnchor<T> setTopMargin(int topMargin) {
        requireFlags(0x00000001);
        ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
        return this;
    }

    public ViewAnchor<T> setTopMarginDp(int unit, int value) {
        // unit is a TypedValue unit such as COMPLEX_UNIT_DIP; dimensionToPixels decides which
        // values skip conversion.
        return setTopMargin(dimensionToPixels(unit, value));
    }

    /**
     * Set the vertical margins.
     *
     * @param margin margin you want.
     */
    public ViewAnchor<T> setVerticalMargin(int margin) {
        return setTopMargin(margin).setBottomMargin(margin);
    }

    /**
     * Set a background resource to the view.
     *
     * @param backgroundRes resource id you want.
     */
    public ViewAnchor<T> setBackgroundResource(int backgroundRes) {
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * Set background to the view.
     *
     * @param drawable The new background you want.
     */
    public ViewAnchor<T> setBackground(Drawable drawable) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable, which does
        // the same job.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
        return this;
    }

    public ViewAnchor<T> setBackgroundColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * Set the whole padding.
     *
     * @param padding new padding you want.
     */
    public ViewAnchor<T> setPadding(int padding) {
        // From API 17 relative padding is used, so start and end follow the layout direction. With
        // all four sides equal the result looks the same either way.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(padding, padding, padding, padding);
        } else {
            view.setPadding(padding, padding, padding, padding);
        }
        return this;
    }

    /**
     * Set the whole padding.
     *
     * @param unit    {@link TypedValue} unit of the padding.
     * @param padding new padding you want.
     */
    public ViewAnchor<T> setPaddingDp(int unit, int padding) {
        padding = dimensionToPixels(unit, padding);
        return setPadding(padding);
    }

    /**
     * Set the bottom padding.
     *
     * @param paddingBottom new padding you want.
     */
    public ViewAnchor<T> setPaddingBottom(int paddingBottom) {
        // Reads the current values of the other three sides and writes them back so only the
        // bottom changes. The start/end getters pair with setPaddingRelative on API 17 and later,
        // and the left/right getters pair with setPadding before that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(),
                    view.getPaddingEnd(), paddingBottom);
        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), paddingBottom);
        }
        return this;
    }

    /**
     * Set padding for both start and end.
     *
     * @param padding new padding you want.
     */
    public ViewAnchor<T> setPaddingHorizontal(int padding) {
        // Same read-and-rewrite pattern as setPaddingBottom, replacing start and end together.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(padding, view.getPaddingTop(),
                    padding, view.getPaddingBottom());
        } else {
            view.setPadding(padding, view.getPaddingTop(),
                    padding, view.getPaddingBottom());
        }
        return this;
    }

    /**
     * Set top padding.
     *
     * @param paddingTop new padding you want.
     */
    public ViewAnchor<T> setPaddingTop(int paddingTop) {
        // Same read-and-rewrite pattern, replacing only the top.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(view.getPaddingStart(), paddingTop,
                    view.getPaddingEnd(), view.getPaddingBottom());
        } else {
            view.setPadding(view.getPaddingLeft(), paddingTop,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
        return this;
    }

    /**
     * Set padding for both top and bottom.
     *
     * @param padding new padding you want.
     */
    public ViewAnchor<T> setPaddingVertical(int padding) {
        // Same read-and-rewrite pattern, replacing top and bottom together.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(view.getPaddingStart(), padding,
                    view.getPaddingEnd(), padding);
        } else {
            view.setPadding(view.getPaddingLeft(), padding,
                    view.getPaddingRight(), padding);
        }
        return this;
    }


    /**
     * Aligns this view to the view with the given ID, adding one rule for every flag bit set.
     *
     * @param flags    combination of the bits in {@link #SIDE_FLAGS}.
     * @param anchorId align this view to another view by the ID.
     */
    public ViewAnchor<T> alignTo(int flags, int anchorId) {
        // Needs RelativeLayout params; any other params throw before the cast below.
        requireFlags(0x00000002);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.params;
        // Each set bit adds its own rule, so flags 0x21 adds ALIGN_START (ALIGN_LEFT below API 17)
        // and BELOW against the same anchor. Unset bits add nothing, and rules from earlier calls
        // stay in place unless the same rule is set again.
        for (int flag: SIDE_FLAGS) {
            if((flags & flag) == flag) {
                addAnchorRule(params, flag, anchorId);
            }
        }
        return this;

    }

    /**
     * Takes the start/end/top/bottom parent bits read by addParentRule, not an anchor ID.
     */
    public ViewAnchor<T> alignInParent(int flags) {
        requireFlags(0x00000002);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.params;
        addParentRule(params, flags);
        return this;
    }

    public ViewAnchor<T> setAlignWithParent(boolean alignWithParent) {
        // Requires RelativeLayout params like the other alignment methods.
        requireFlags(0x00000002);
        ((RelativeLayout.LayoutParams) params).alignWithParent = alignWithParent;
        return this;
    }

    /**
     * Maps one SIDE_FLAGS bit to one RelativeLayout verb. Bits 0x1 and 0x8 line up edges with the
     * anchor, 0x4 and 0x2 place the view before or after it, and the vertical bits follow below.
     * Any other value, including a combined mask, falls to default and adds nothing.
     */
    public final void addAnchorRule(RelativeLayout.LayoutParams params, int flag, int anchorId) {
        switch (flag) {
            case 0x001:
                // The horizontal cases use start/end verbs from API 17 so placement flips in
                // right-to-left layouts, and left/right verbs before that.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    params.addRule(RelativeLayout.ALIGN_START, anchorId);
                else {
                    params.addRule(RelativeLayout.ALIGN_LEFT, anchorId);
                }
                break;
            case 0x008:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    params.addRule(RelativeLayout.ALIGN_END, anchorId);
                else {
                    params.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
                }
                break;
            case 0x004:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    params.addRule(RelativeLayout.START_OF, anchorId);
                else {
                    params.addRule(RelativeLayout.LEFT_OF, anchorId);
                }
                break;
            case 0x002:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    params.addRule(RelativeLayout.END_OF, anchorId);
                else {
                    params.addRule(RelativeLayout.RIGHT_OF, anchorId);
                }
                break;
            // Vertical placement relative to the anchor.
            case 0x010:
                params.addRule(RelativeLayout.ALIGN_TOP, anchorId);
                break;
            case 0x080:
                params.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
                break;
            case 0x020:
                params.addRule(RelativeLayout.BELOW, anchorId);
                break;
            case 0x040:
                params.addRule(RelativeLayout.ABOVE, anchorId);
                break;
            case 0x100:
                params.addRule(RelativeLayout.ALIGN_BASELINE, anchorId);
                break;
            default: break;
        }
    }

    // Bits: 0x01 start, 0x08 end, 0x10 top, 0x80 bottom.
    public final void addParentRule(RelativeLayout.LayoutParams params, int flags) {
        // 0x99 sets all four sides at once; it becomes CENTER_IN_PARENT alone and returns before
        // any other rule is added.
        if((flags & 0x99) == 0x99) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            return;
        }
        // Horizontal: start plus end (0x09) centres the view horizontally. Otherwise start wins
        // over end, so flags 0x01 gives ALIGN_PARENT_START (ALIGN_PARENT_LEFT below API 17).
        if((flags & 0x09) == 0x09) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            if((flags & 0x01) == 0x01) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    params.addRule(RelativeLayout.ALIGN_PARENT_START);
                else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else if((flags & 0x08) == 0x08) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
        }
        // The vertical rule is chosen the same way: top plus bottom centres, else top comes before
        // bottom. For example, flags 0x11 adds ALIGN_PARENT_START and ALIGN_PARENT_TOP. Bits 0x02,
        // 0x04, 0x20, 0x40 and 0x100 are ignored here.
        if((flags & 0x90) == 0x90) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if((flags & 0x10) == 0x10){
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if((flags & 0x80) == 0x80){
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }

    /**
     * Every bit in flag must be present. With RelativeLayout params (flags 0x3), requireFlags(0x4)
     * computes 0x3 & 0x4 = 0 and throws "Current flags(3) don't match required flags(4)".
     */
    public final void requireFlags(int flag) {
        if((this.flags & flag) != flag) {
            throw new UnsupportedOperationException("Current flags(" + Integer.toHexString(this.flags) + ")" +
                            " don't match required flags(" + Integer.toHexString(flag) + ")");
        }
    }

    /**
     * Zero and negative values such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through
     * unchanged. So does unit 0, which is TypedValue.COMPLEX_UNIT_PX. Otherwise the value is
     * scaled by the display metrics and truncated to int: 8 in COMPLEX_UNIT_DIP at density 2.0
     * gives 16.
     */
    public final int dimensionToPixels(int unit, int value) {
        if (value <= 0 || unit == 0) {
            return value;
        }
        return (int) TypedValue.applyDimension(unit,
                value, view.getContext().getResources().getDisplayMetrics());
    }

    public T getView() {
        return view;
    }

    /**
     * Callback type for apply; it receives the wrapped view.
     */
    public interface ViewConsumer<V> {
        void accept(V view);
    }
}
