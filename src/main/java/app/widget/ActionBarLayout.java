/*
 * Builds a horizontal row of text action buttons split by a flexible spacer. initView adds the
 * spacer. addLeftItem and addRightItem create a TextView for each ActionItem, style it in
 * bindItemView and insert it before or after the spacer according to the item's order. Each view
 * carries its item's id, which updateItem later uses to find and refresh it. Clicks go to the
 * shared actionListener, and onDraw paints a divider along the top.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import app.lib.ui.AttrRes;
import app.lib.ui.ColorRes;
import app.lib.ui.DrawableRes;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ActionBarLayout extends LinearLayout {

    /**
     * Read at click time, so a listener set after items are added still receives their clicks;
     * while null, clicks do nothing.
     */
    public ActionClickListener actionListener;

    public Paint dividerPaint;

    /**
     * Created lazily on the first add, so null until then, and kept in insertion order rather than
     * sorted by order.
     */
    public List<ActionItem> leftItems, rightItems;

    public Space spacer;

    public ActionBarLayout(Context context) {
        this(context, null);
    }

    public ActionBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public void addLeftItem(ActionItem item) {
        if (item == null) return;

        if (leftItems == null) {
            leftItems = new ArrayList<>();
        }

        TextView view = new TextView(getContext());
        bindItemView(view, item);

        int order = item.getOrder();
        int targetId = -1;
        // Finds the first item, in insertion order, whose order is strictly greater, and inserts
        // the new view before that item's view. For example, with left orders 1 and 3 present,
        // adding 2 matches 3; equal orders never match.
        for (int i = 0, j = leftItems.size(); i < j; i++) {
            if (order < leftItems.get(i).getOrder()) {
                targetId = leftItems.get(i).getId();
                break;
            }
        }

        // With no greater order, the view takes the spacer's index, ending up last in the left
        // group.
        int targetIndex = targetId == -1 ? indexOfChild(spacer) : indexOfChild(findViewById(targetId));

        addView(view, targetIndex);

        leftItems.add(item);
    }

    public void addRightItem(ActionItem item) {
        if (item == null) return;

        if (rightItems == null) {
            rightItems = new ArrayList<>();
        }

        TextView view = new TextView(getContext());
        bindItemView(view, item);

        int order = item.getOrder();
        int targetId = -1;
        for (int i = 0, j = rightItems.size(); i < j; i++) {
            if (order < rightItems.get(i).getOrder()) {
                targetId = rightItems.get(i).getId();
                break;
            }
        }

        // With no greater order, the view goes right after the spacer, which is the start of the
        // right group rather than its end.
        int targetIndex = targetId == -1 ? indexOfChild(spacer) + 1 : indexOfChild(findViewById(targetId));

        addView(view, targetIndex);

        rightItems.add(item);
    }

    /**
     * ColorStateList uses the first matching state set, so the order matters: disabled gets normal
     * blended with -1 at 0.5, enabled and selected gets the second colour, and the empty set
     * catches everything else.
     */
    public final ColorStateList createTextColor(int normal, int enabled) {
        int[][] states = new int[3][];
        states[0] = new int[]{-android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_selected};
        states[2] = new int[]{};

        int[] colors = new int[3];
        colors[0] = ViewUtil.blendColors(normal, -1, 0.5f);
        colors[1] = enabled;
        colors[2] = normal;

        return new ColorStateList(states, colors);
    }

    public final void initView() {
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setOrientation(LinearLayout.HORIZONTAL);

        spacer = new Space(getContext());
        // Zero width with weight 1 lets the spacer take all leftover width, pushing right items to
        // the far edge.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        spacer.setLayoutParams(params);
        addView(spacer);

        // ViewGroups skip onDraw by default; without this the divider would never be drawn.
        setWillNotDraw(false);
    }

    public final void bindItemView(TextView view, final ActionItem item) {
        if (view == null || item == null) return;

        // set LayoutParams
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        // set id
        view.setId(item.getId());

        // set background
        view.setBackgroundResource(DrawableRes.itemBackground);

        // set title
        view.setText(item.getText());

        // set disabled
        view.setEnabled(!item.isDisabled());

        // set selected
        view.setSelected(item.isSelected());

        // set text color
        int normal = ThemeUtils.getThemeColor(getContext(), AttrRes.actionTextColor);
        // Highlighted items use the highlight colour for the selected state; it is resolved only
        // here, so updateItemView never changes it.
        int enabled = ColorUtils.getColor(getContext(), item.isHighlighted() ? ColorRes.highlight : ColorRes.selected);
        view.setTextColor(createTextColor(normal, enabled));

        // set visibility
        view.setVisibility(item.isHidden() ? GONE : VISIBLE);

        int xPadding = ViewUtil.dpToPx(getContext(), 16f);
        view.setPadding(xPadding, 0, xPadding, 0);
        view.setMinHeight(ViewUtil.dpToPx(getContext(), 48f));

        view.setGravity(Gravity.CENTER_VERTICAL);

        // The handler passes the ActionItem captured at bind time, not one looked up later.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onActionClick(view, item);
                }
            }
        });
    }

    public void updateItem(ActionItem item) {
        if (item == null) return;

        // Relies on ids being unique among children; with no match the view is null and nothing
        // changes.
        TextView view = (TextView) findViewById(item.getId());
        updateItemView(view, item);
    }

    /**
     * Refreshes only text, enabled, selected and visibility; the colour and position set at bind
     * time stay as they were.
     */
    public final void updateItemView(TextView view, ActionItem item) {
        if (view == null || item == null) return;

        // set title
        view.setText(item.getText());

        // set disabled
        view.setEnabled(!item.isDisabled());

        // set selected
        view.setSelected(item.isSelected());

        // set visibility
        view.setVisibility(item.isHidden() ? GONE : VISIBLE);
    }

    public void updateItems(ActionItem... items) {
        for (ActionItem item : items) {
            updateItem(item);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Re-reads the divider colour on every draw and fills a one-pixel, full-width strip at the
        // top.
        dividerPaint.setColor(ColorUtils.getColor(getContext(), ColorRes.divider));
        dividerPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getMeasuredWidth(), 1, dividerPaint);
    }

    public void setOnActionClickListener(ActionClickListener listener) {
        actionListener = listener;
    }

    /**
     * State read when a view is bound or updated; order defaults to 0 and has no setter, so it is
     * set through the field before adding.
     */
    public static class ActionItem {

        public final int id;

        public int order;

        public String text;

        public boolean selected;
        public boolean highlighted;
        public boolean disabled;
        public boolean hidden;

        public ActionItem(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public int getOrder() {
            return order;
        }

        public String getText() {
            return text;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public interface ActionClickListener {

        void onActionClick(View v, ActionItem item);
    }
}
