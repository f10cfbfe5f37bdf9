/*
 * Shows a horizontal row of single-choice filter buttons built from FilterItem entries and reports
 * which entry the user picks. setFilters turns each item into a RadioButton through styleButton,
 * which gives the button the item's id as its view id. The checked-change callback installed by
 * initView uses that same id to find both the button and the item in mItems. It then passes them
 * to the listener.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import app.common.ui.AttrRes;
import app.common.ui.ColorRes;
import app.common.ui.DimenRes;
import app.common.ui.DrawableRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤栏。
 */
public class FilterBar extends RadioGroup {
	public interface OnFilterCheckListener {
		void onFilterChecked(View view, FilterItem item);
	}

	/**
	 * Id and text for one filter; the id becomes the button's view id, and with duplicate ids
	 * findItem returns the earlier entry.
	 */
	public static class FilterItem {
		public final int id;
		public final String text;

		public FilterItem(int id, String text) {
			this.id = id;
			this.text = text;
		}

		public int getId() {
			return id;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * Kept in the same order as the child buttons; setFilters clears both together.
	 */
	public final List<FilterItem> mItems = new ArrayList<FilterItem>();
	public OnFilterCheckListener mListener;

	public FilterBar(Context context) {
		this(context, null);
	}

	public FilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	// Checked items use the checked color, all other states the theme text color.
	public final ColorStateList createTextColors() {
		final int[][] colorStates = {
				new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
				new int[] {}
		};
		final int[] colors = new int[] {
				ColorUtils.getColor(getContext(), ColorRes.filterCheckedText),
				ThemeUtils.getThemeColor(getContext(), AttrRes.filterTextColor)
		};
		return new ColorStateList(colorStates, colors);
	}

	/**
	 * Linear search by id; returns null when nothing matches, for example for the -1 that
	 * RadioGroup reports when the check is cleared.
	 */
	public FilterItem findItem(int id) {
		for (FilterItem item : mItems) {
			if (id == item.getId()) {
				return item;
			}
		}
		return null;
	}

	public RadioButton findButton(int id) {
		return (RadioButton) findViewById(id);
	}

	public final void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The listener is called only when it is set and both the button and the item are
				// found, so clearing the check notifies nobody.
				if (mListener != null) {
					RadioButton btn = findButton(checkedId);
					FilterItem item = findItem(checkedId);
					if (btn != null && item != null) {
						mListener.onFilterChecked(btn, item);
					}
				}
			}
		});
	}

	public final void styleButton(RadioButton btn, FilterItem item) {
		if (btn == null || item == null) {
			return;
		}

		// Using the item id as the view id lets findButton and findItem resolve the same
		// checkedId.
		btn.setId(item.getId());
		btn.setText(item.getText());
		// The theme dimension is applied as raw pixels.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(getContext(), DimenRes.filterTextSize));
		btn.setSingleLine(true);
		btn.setMaxLines(1);
		btn.setTextColor(createTextColors());
		// Removing the radio circle leaves only the background and the text colors to show the
		// checked state.
		btn.setButtonDrawable(null);
		// The 8dp horizontal padding, with a minimum size of 48 by 28 dp, keeps short labels
		// tappable.
		int paddingH = ViewUtil.dpToPx(getContext(), 8);
		btn.setPadding(paddingH, 0, paddingH, 0);
		btn.setMinWidth(ViewUtil.dpToPx(getContext(), 48));
		btn.setMinHeight(ViewUtil.dpToPx(getContext(), 28));
		btn.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = ViewUtil.dpToPx(getContext(), 4);
		lp.rightMargin = ViewUtil.dpToPx(getContext(), 4);
		lp.topMargin = ViewUtil.dpToPx(getContext(), 4);
		lp.bottomMargin = ViewUtil.dpToPx(getContext(), 4);
		btn.setLayoutParams(lp);

		btn.setBackgroundResource(DrawableRes.filterItemBackground);
	}

	public void setFilters(List<FilterItem> items) {
		// Old buttons and items are dropped only when a previous list exists.
		if (mItems.size() > 0) {
			mItems.clear();
			removeAllViews();
		}

		RadioButton child;
		for (FilterItem item : items) {
			// Stops at the first null entry, so any items after it are not added, even if they are
			// non-null.
			if (item == null) {
				break;
			}
			child = new RadioButton(getContext());
			styleButton(child, item);
			addView(child);
			mItems.add(item);
		}
	}

	public void setOnFilterCheckListener(OnFilterCheckListener listener) {
		this.mListener = listener;
	}
}
