/*
 * Builds and shows a themed dialog from a fluent set of options and hands back what the user
 * entered. Setter calls only record choices in a Params object; nothing is inflated until show()
 * or showAt() calls createDialog. createDialog turns each non-null option into a visible part of
 * one inflated layout and wires list clicks and buttons to call back and then dismiss. Button
 * callbacks get an ActionDialogCallback built at click time from the list's checked positions, the
 * edit text contents and the checkbox state. The dialog is built once and reused by later show
 * calls.
 */
package d.h.g.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.ui.R;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.widget.GestureEditorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import androidx.core.widget.TextViewCompat;

/**
 * The context given to the constructor must be an Activity, because it is cast to one both here
 * and in createDialog.
 */
public class DialogBuilder {
	/**
	 * Public and mutable, so listeners and callers share the same option state; the checkbox
	 * handler writes checkBoxChecked back into it.
	 */
	public Params params;
	/**
	 * Null until the first show or showAt; after a dismiss it is kept, so a later show()
	 * redisplays the same dialog and ignores option changes made since.
	 */
	public Dialog dialog;
	/**
	 * Replaced on every createDialog call; getContentView reads it so click handlers can find the
	 * checkbox views.
	 */
	public View contentView;
	/**
	 * Captured once at construction; all later width, height-limit and placement maths use these
	 * values, not live screen metrics.
	 */
	public final int screenHeight, screenWidth;
	public final int statusBarHeight;

	public static DialogBuilder with(Context context) {
		return new DialogBuilder(context);
	}

	public DialogBuilder(Context context) {
		params = new Params();
		params.context = context;
		// Prefers the size and on-screen top of the activity's content area, so the status bar
		// offset is the content view's y position on screen; falls back to whole-screen figures
		// when the content view is missing.
		View contentView = ((Activity) context).findViewById(android.R.id.content);
		if (contentView != null) {
			screenHeight = contentView.getHeight();
			screenWidth = contentView.getWidth();
			int[] loc = new int[2];
			contentView.getLocationOnScreen(loc);
			statusBarHeight = loc[1];
		} else {
			screenHeight = ViewUtil.getScreenHeight(context);
			screenWidth = ViewUtil.getScreenWidth(context);
			statusBarHeight = ViewUtil.getStatusBarHeight(context);
		}
	}

	public boolean isShowing() {
		return this.dialog != null && this.dialog.isShowing();
	}

	/**
	 * @param cancelable when false, slide-to-dismiss is turned off as well
	 */
	public DialogBuilder setCancelable(boolean cancelable) {
		params.cancelable = cancelable;
		if (!cancelable) {
			// Turning cancel off also drops the slide wrapper built in createDialog; a later
			// setDimBackground(true) turns it back on, so call order matters.
			setDimBackground(false);
		}
		return this;
	}

	public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		params.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}

	/**
	 * Set the callback that will be called when the dialog is dismissed for any reason.
	 */
	public DialogBuilder setOnDismissListener(OnDismissListener onDismissListener) {
		this.params.onDismissListener = onDismissListener;
		return this;
	}

	public DialogBuilder setOnCancelListener(OnCancelListener onCancelListener) {
		this.params.onCancelListener = onCancelListener;
		return this;
	}

	public DialogBuilder setCheckBox(int resId, boolean checked) {
		this.params.checkBoxText = this.params.context.getString(resId);
		this.params.checkBoxChecked = checked;
		return this;
	}

	public DialogBuilder setCheckBox(String checkBoxText, boolean checked) {
		this.params.checkBoxText = checkBoxText;
		this.params.checkBoxChecked = checked;
		return this;
	}

	public DialogBuilder setCheckBoxText(int checkBoxTextResId) {
		params.checkBoxText = params.context.getString(checkBoxTextResId);
		return this;
	}

	public DialogBuilder setRequireCheck(boolean requireCheck) {
		this.params.requireCheck = requireCheck;
		return this;
	}

	public DialogBuilder setCustomView(View view) {
		this.params.customView = view;
		return this;
	}

	public DialogBuilder setDimBackground(boolean dimBackground) {
		this.params.dimBackground = dimBackground;
		return this;
	}

	public DialogBuilder setItems(List<ActionItem> actionItems, OnItemClickListener itemClickListener) {
		return setItems(actionItems, itemClickListener, null);
	}

	/**
	 * The adapter replaces any earlier list choice; the click listener is called before the dialog
	 * dismisses itself.
	 */
	public DialogBuilder setItems(List<ActionItem> actionItems, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener) {
		this.params.adapter = new ItemListAdapter(this.params.context, actionItems);
		this.params.itemClickListener = itemClickListener;
		this.params.itemLongClickListener = itemLongClickListener;
		return this;
	}

	public DialogBuilder setItems(String[] items, OnItemClickListener itemClickListener) {
		return setItems(items, itemClickListener, null);
	}

	public DialogBuilder setItems(String[] items, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener) {
		List<ActionItem> actionItems = new ArrayList<>();
		// Each string gets its array position as its ActionItem index, so the id seen by listeners
		// matches the array index.
		for (int i = 0, length = items.length; i < length; i++) {
			actionItems.add(new ActionItem(i, items[i]));
		}
		return setItems(actionItems, itemClickListener, itemLongClickListener);
	}

	public DialogBuilder setTitle(CharSequence title) {
		this.params.title = title;
		return this;
	}

	public DialogBuilder setTitle(int titleId) {
		this.params.title = this.params.context.getString(titleId);
		return this;
	}

	public DialogBuilder setNeutralButton(int textId, ViewListener neutralListener) {
		return setNeutralButton(textId, (ResultListener) neutralListener);
	}

	public DialogBuilder setNeutralButton(int textId, ResultListener neutralListener) {
		return setNeutralButton(params.context.getString(textId), neutralListener);
	}

	public DialogBuilder setNeutralButton(String text, ResultListener neutralListener) {
		this.params.neutralText = text;
		this.params.neutralListener = neutralListener;
		return this;
	}

	/**
	 * Set a listener to be invoked when the positive button of the dialog is pressed.
	 */
	public DialogBuilder setPositiveButton(int resId, ViewListener listener) {
		return setPositiveButton(resId, (ResultListener) listener);
	}

	/**
	 * @see #setPositiveButton(int, ViewListener)
	 */
	public DialogBuilder setPositiveButton(String text, ViewListener listener) {
		return setPositiveButton(text, (ResultListener) listener);
	}

	/**
	 * Set a listener to be invoked with the dialog result when the positive button is pressed.
	 */
	public DialogBuilder setPositiveButton(int resId, ResultListener listener) {
		return setPositiveButton(this.params.context.getString(resId), listener);
	}

	public DialogBuilder setPositiveButton(String text, ResultListener listener) {
		this.params.positiveText = text;
		// The lambda builds the result when the button is clicked, so it sees the edits and check
		// states made while the dialog was open.
		this.params.positiveListener = listener == null ? null : view -> listener.onResult(view, getResult(DialogBuilder.this));
		return this;
	}

	/**
	 * Set a listener to be invoked when the negative button of the dialog is pressed.
	 */
	public DialogBuilder setNegativeButton(int resId, ViewListener listener) {
		return setNegativeButton(resId, (ResultListener) listener);
	}

	/**
	 * @see #setNegativeButton(int, ViewListener)
	 */
	public DialogBuilder setNegativeButton(String text, ViewListener listener) {
		return setNegativeButton(text, (ResultListener) listener);
	}

	/**
	 * Set a listener to be invoked with the dialog result when the negative button is pressed.
	 */
	public DialogBuilder setNegativeButton(int resId, ResultListener listener) {
		return setNegativeButton(this.params.context.getString(resId), listener);
	}

	/**
	 * @see #setNegativeButton(int, ResultListener)
	 */
	public DialogBuilder setNegativeButton(String text, ResultListener listener) {
		this.params.negativeText = text;
		this.params.negativeListener = listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onResult(view, getResult(
				DialogBuilder.this));
			}
		};
		return this;
	}

	public DialogBuilder setLoadingMessage(int resId) {
		return setLoadingMessage(params.context.getString(resId));
	}

	/**
	 * 以加载圈加提示文字作为自定义视图，会替换{@link #setCustomView(View)}设置的视图.
	 */
	public DialogBuilder setLoadingMessage(String message) {
		// Null or empty messages leave any current custom view untouched; otherwise the custom
		// view is replaced by a row holding a spinner and the message.
		if (message != null && !message.isEmpty()) {
			LinearLayout customView = new LinearLayout(params.context);
			customView.setOrientation(LinearLayout.HORIZONTAL);
			ProgressBar progressBar = new ProgressBar(params.context);
			progressBar.setIndeterminate(false);
			progressBar.setIndeterminateDrawable(ColorUtils.getDrawable(params.context, R.drawable.progress_indeterminate));

			TextView textView = new TextView(params.context);
			int p_4 = ViewUtil.dpToPx(params.context, 4);
			int p_16 = ViewUtil.dpToPx(params.context, 16);
			ViewUtil.setPaddingCompat(customView, p_16, p_4, p_16, p_4);
			ViewUtil.setPaddingCompat(progressBar, 0, 0, 0, 0);
			ViewUtil.setPaddingCompat(textView, p_16, 0, 0, 0);
			TextViewCompat.setTextAppearance(textView, R.style.style_dialog_message);

			customView.addView(progressBar);
			customView.addView(textView);
			// The LayoutParams are only present because addView has already run; reading them
			// before addView would give null.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			textView.setLayoutParams(layoutParams);
			textView.setText(message);

			params.customView = customView;
		}
		return this;
	}

	/**
	 * 设置主要消息
	 */
	public DialogBuilder setMessage(int message) {
		this.params.message = this.params.context.getString(message);
		return this;
	}

	/**
	 * 设置主要消息
	 */
	public DialogBuilder setMessage(CharSequence message) {
		this.params.message = message;
		return this;
	}

	/**
	 * @param items    字符数组形式的选项
	 * @param selected 选中项的下标
	 */
	public DialogBuilder setSingleChoiceItems(String[] items, int selected, OnItemClickListener itemClickListener) {
		// Wraps the single index in an array, so the adapter sees exactly one checked position; in
		// createDialog a click forwards to the listener and then closes the dialog.
		this.params.adapter = new CheckListAdapter(Arrays.asList(items), new int[]{selected}, false);
		this.params.itemClickListener = itemClickListener;
		return this;
	}

	public DialogBuilder setSingleChoiceItems(int arrayId, int selected, OnItemClickListener itemClickListener) {
		return setSingleChoiceItems(this.params.context.getResources().getStringArray(arrayId), selected, itemClickListener);
	}

	public DialogBuilder setItems(String[] items, int selected, OnItemClickListener itemClickListener) {
		// Uses TextChoiceAdapter rather than CheckListAdapter, so createDialog treats it like a
		// plain list and buildResult leaves selectedItems null.
		this.params.adapter = new TextChoiceAdapter(Arrays.asList(items), new int[]{selected}, false);
		this.params.itemClickListener = itemClickListener;
		return this;
	}

	public DialogBuilder setMultiChoiceItems(int arrayId, int[] checkedItems) {
		return setMultiChoiceItems(this.params.context.getResources().getStringArray(arrayId), checkedItems);
	}

	public DialogBuilder setMultiChoiceItems(String[] items, int[] checkedItems) {
		// No click listener is set here, so any itemClickListener from an earlier setter is left
		// in place.
		this.params.adapter = new CheckListAdapter(Arrays.asList(items), checkedItems, true);
		return this;
	}

	public DialogBuilder addEditText(int id, String text, int hintId, int maxLine) {
		return addEditText(id, text, params.context.getString(hintId), maxLine);
	}

	public DialogBuilder addEditText(int id, String text, String hint, int maxLine) {
		// hasEditTexts makes show() use the wider width threshold and makes buildResult collect
		// inputs.
		params.hasEditTexts = true;
		View customView = params.customView;
		ViewGroup vg;
		// An existing ViewGroup custom view, such as the loading row, gets the edit text appended;
		// a custom view that is not a ViewGroup is replaced by a new vertical layout and is
		// dropped.
		if (customView instanceof ViewGroup) {
			vg = (ViewGroup) customView;
		} else {
			LinearLayout layout = new LinearLayout(params.context);
			vg = layout;
			layout.setOrientation(LinearLayout.VERTICAL);
			params.customView = vg;
		}
		EditText editText = new AppEditText(params.context);
		configureEditText(editText, id, text, hint, maxLine);
		vg.addView(editText);
		return this;
	}

	public DialogBuilder addEditText(String text, int hintId, int maxLine) {
		// Uses View.NO_ID, so these fields cannot be found through getInput and are read only
		// through the result's inputs array.
		return addEditText(View.NO_ID, text, params.context.getString(hintId), maxLine);
	}

	public DialogBuilder addEditText(String text, String hint, int maxLine) {
		return addEditText(View.NO_ID, text, hint, maxLine);
	}

	public EditText getInput(int id) {
		// Works before show because the edit texts live in params.customView from the moment they
		// are added; the id must belong to an EditText or the cast fails.
		return params.customView == null ? null : (EditText) params.customView.findViewById(id);
	}

	public DialogBuilder withEditText(int editTextId, InputListener inputListener) {
		EditText et = getInput(editTextId);
		// The callback runs at once, not at show time, so call this after the matching
		// addEditText.
		if (et != null && inputListener != null) {
			inputListener.onInput(et);
		}
		return this;
	}

	public DialogBuilder setWidth(int width) {
		this.params.width = width;
		return this;
	}

	/**
	 * Builds the dialog only on the first call; later calls just show it again.
	 */
	public void show() {
		if (this.dialog == null && this.params != null) {
			double inch = ViewUtil.getScreenDiagonalInches(params.context);
			boolean large = inch >= 6.6;
			// Edit-text dialogs allow a wider cap: the threshold is 480 dp with inputs and 360 dp
			// without.
			int smoothWidthDp = params.hasEditTexts ? 8 * 60 : 6 * 60;
			int dialogWidth = params.width;
			if (dialogWidth <= 0) {
				// Default width is the shorter screen side less 36 dp per side; on a large or
				// landscape screen, if that exceeds the threshold it drops to 60 dp below the
				// threshold, for example 300 dp with no inputs.
				dialogWidth = Math.min(screenWidth, screenHeight) - ViewUtil.dpToPx(params.context, 36 * 2);
				// 大屏幕或横屏时限制宽度
				if ((large || screenWidth > screenHeight) && dialogWidth > ViewUtil.dpToPx(params.context, smoothWidthDp)) {
					dialogWidth = ViewUtil.dpToPx(params.context, smoothWidthDp - 60);
				}
			}
			// Integer division runs first: a 2340 px tall screen gives 2340 / 7 = 334, times 4 =
			// 1336 px as the list and title height limit.
			this.dialog = createDialog(dialogWidth, screenHeight / 7 * 4, false);
			this.dialog.setCancelable(params.cancelable);
			// Outside-touch cancel applies only when the dialog is cancelable at all.
			this.dialog.setCanceledOnTouchOutside((params.cancelable && params.canceledOnTouchOutside));
			this.dialog.setOnDismissListener(params.onDismissListener);
			this.dialog.setOnCancelListener(params.onCancelListener);
			if (this.dialog.getWindow() != null) {
				WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
				lp.width = dialogWidth;
				lp.gravity = Gravity.CENTER;
				this.dialog.getWindow().setAttributes(lp);
				// Copies full-screen mode onto the dialog window so showing it does not bring back
				// the system bars.
				if (ViewUtil.isActivityFullScreen(params.context)) {
					ViewUtil.setFullScreenMode(this.dialog.getWindow(), true, true);
				}
			}
		}
		if (this.dialog != null) {
			this.dialog.show();
		}
	}

	/**
	 * @param x 距离左边距
	 * @param y 距离顶边距
	 */
	public void showAt(int x, int y) {
		// Unlike show(), this path makes the dialog cancelable and cancelable on outside touch
		// whatever params say, and registers only the dismiss listener.
		if (this.dialog == null && this.params != null) {
			int smoothWidthDp = params.hasEditTexts ? 300 : 240;
			// Width is 240 dp at most, or the shorter screen side divided by 7 and multiplied by 5
			// with inputs or by 4 without; for a 1080 px side and no inputs that is 154 * 4 = 616
			// px.
			int dialogWidth = params.width > 0 ? params.width : Math.min(ViewUtil.dpToPx(params.context, 240), Math.min(screenHeight, screenWidth) / 7 * (smoothWidthDp / 60));
			// Height limit here is three fifths of the screen height, for example 1200 px on a
			// 2000 px screen.
			this.dialog = createDialog(dialogWidth, screenHeight * 3 / 5, true);
			Window window = this.dialog.getWindow();
			if (window != null) {
				// 事先计算出对话框大小
				window.getDecorView().measure(View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				WindowManager.LayoutParams lp = window.getAttributes();
				// 判断x右出屏
				if (x > screenWidth >> 1) x -= dialogWidth;
				// A point right of centre makes the dialog's right edge sit at x; the result is
				// then kept 12 dp clear of either edge. Example: width 1080, dialog 616, x 900
				// gives 284, whose right edge 900 fits.
				if (x <= 10) x = ViewUtil.dpToPx(params.context, 12);
				else if (x + dialogWidth >= screenWidth - 10)
					x = screenWidth - dialogWidth - ViewUtil.dpToPx(params.context, 12);
				// 判断y下出屏
				int h, g;
				// In the lower half the dialog is pinned by its bottom, with lp.y measured up from
				// the screen bottom; for screen 2000 and y 1500 that offset is 500.
				if (y > screenHeight >> 1) {
					h = screenHeight - y;
					g = Gravity.BOTTOM;
				} else {
					h = y;
					g = Gravity.TOP;
				}
				lp.gravity = Gravity.LEFT | g;
				lp.x = x;
				lp.y = h;
				lp.width = dialogWidth;
				lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 去黑背景
				window.setAttributes(lp);
			}
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(params.onDismissListener);
			if (ViewUtil.isActivityFullScreen(params.context)) {
				ViewUtil.setFullScreenMode(this.dialog.getWindow(), true, true);
			}
		}
		if (this.dialog != null) {
			this.dialog.show();
		}
	}

	public void showAt(View anchorView) {
		if (anchorView == null) {
			show();
		} else {
			// Aims at the anchor's right edge and its vertical middle, less the status bar height
			// taken at construction.
			showAt(anchorView, anchorView.getWidth(), anchorView.getHeight() / 2 - statusBarHeight);
		}
	}

	/**
	 * @param anchorView 锚视角
	 * @param scrollX    加到锚视角X坐标上的偏移
	 * @param scrollY    加到锚视角Y坐标上的偏移
	 */
	public void showAt(View anchorView, int scrollX, int scrollY) {
		if (anchorView == null) {
			show();
		} else {
			// Offsets are added to the anchor's on-screen position before the point-based
			// placement runs.
			int[] loc = new int[2];
			anchorView.getLocationOnScreen(loc);
			loc[0] += scrollX;
			loc[1] += scrollY;
			showAt(loc[0], loc[1]);
		}
	}

	/**
	 * Only options that are set become visible; the layout's parts start hidden. Must not run
	 * twice for one custom view, because the custom view is added to a new parent each time and a
	 * view can have only one parent.
	 */
	public final Dialog createDialog(int width, final int heightLimit, boolean bubbleStyle) {
		Dialog dialog = new BaseDialog(params.context, R.style.style_dialog_first);
		// Passing the content view as root with attach false gives the layout its own layout
		// params without adding it there.
		contentView = LayoutInflater.from(params.context).inflate(R.layout.layout_first, (ViewGroup) ((Activity) params.context).findViewById(android.R.id.content), false/*使用WRAP_CONTENT参数属性*/);
		contentView.setBackgroundResource(ThemeUtils.getThemeResource(params.context, R.attr.dialog_background));
		// 气泡样式且有列表时使用专门的文字大小
		boolean beautifyTextSize = bubbleStyle && params.adapter != null && params.adapter.getCount() > 0;

		if (params.message != null) {
			TextView messageView = ((TextView) contentView.findViewById(R.id.messageView));
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(params.message);
			if (beautifyTextSize) {
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(params.context, R.dimen.messageTextSize));
			}
		}
		if (params.title != null) {
			TextView titleView = ((TextView) contentView.findViewById(R.id.titleView));
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(params.title);
			if (beautifyTextSize) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.getThemeDimension(params.context, R.dimen.titleTextSize));
			}
			// A title taller than the limit at this width caps the scroll area height; a short
			// title with no list and no custom view gets a 76 dp minimum instead.
			int titleWidthHeight = ViewUtil.measureHeight(titleView, width);
			if (heightLimit > 0 && titleWidthHeight > heightLimit) {
				contentView.findViewById(R.id.scrollView).getLayoutParams().height = heightLimit;
			} else if (params.adapter == null && params.customView == null) {
				titleView.setMinHeight(ViewUtil.dpToPx(params.context, 76));// 标题区域最小高度
			}
		}
		if (params.adapter != null && params.adapter.getCount() > 0) {
			ListView listView = ((ListView) contentView.findViewById(R.id.listView));
			listView.setVisibility(View.VISIBLE);
			listView.setSelector(R.drawable.list_selector);
			if (params.adapter instanceof CheckListAdapter) {
				// 如果只有一个选项被选中，则立刻滚动到可见范围
				final CheckListAdapter adapter = (CheckListAdapter) this.params.adapter;
				int[] checkedPositions = adapter.getCheckedPositions();
				if (checkedPositions.length == 1) {
					final int position = checkedPositions[0];
					// Posted because the list has no layout yet; scrolling runs after the first
					// layout pass.
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.smoothScrollToPositionFromTop(position, 0);
						}
					});
				}
				// 单选时点击一项即回调并关闭对话框
				OnItemClickListener closeItemClickListener = adapter.isMultiChoice() ? null : new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (params.itemClickListener != null) {
							params.itemClickListener.onItemClick(parent, view, position, id);
						}
						dismiss();
					}
				};
				adapter.setupListView(listView, closeItemClickListener, params.itemLongClickListener);
			} else {
				// Item lists get italic text only when a title is also shown.
				if (params.title != null && /*是自定义的ItemListAdapter*/params.adapter instanceof ItemListAdapter) {
					((ItemListAdapter) params.adapter).setItalic(true);
				}
				listView.setAdapter(params.adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (params.itemClickListener != null) {
							params.itemClickListener.onItemClick(parent, view, position, id);
						}
						dismiss();
					}
				});
				listView.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// Returns false when no long-click listener is set, leaving the long press
						// unconsumed.
						return params.itemLongClickListener != null && params.itemLongClickListener.onItemLongClick(parent, view, position, id);
					}
				});
			}
			// The enclosing check guarantees at least one item, so position 0 is valid. The first
			// item's height times the count estimates the list; for example 120 px times 15 items
			// is 1800 px, above a 1336 px limit, so the list is capped to 1336 px.
			View itemView = params.adapter.getView(0, null, listView);
			int itemCount = params.adapter.getCount();
			// 按第一项的高度估算列表高度
			if (itemView.getMeasuredHeight() == 0) {
				itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			}
			int listHeight = itemView.getMeasuredHeight() * itemCount;
			// 设置listView最大高度
			if (listHeight > heightLimit) {
				listView.getLayoutParams().height = heightLimit;
			}
		}
		if (params.customView != null) {
			FrameLayout frameLayout = ((FrameLayout) contentView.findViewById(R.id.customPanel));
			frameLayout.setVisibility(View.VISIBLE);
			frameLayout.addView(params.customView);
		}
		if (params.checkBoxText != null) {
			TextView checkBoxText = ((TextView) contentView.findViewById(R.id.checkBoxText));
			checkBoxText.setVisibility(View.VISIBLE);
			checkBoxText.setText(params.checkBoxText);
			// A null checked state means only the text is shown, as after setCheckBoxText alone;
			// the identity test against Boolean.TRUE treats null as unchecked.
			if (params.checkBoxChecked != null) {
				final CheckBox checkBox = ((CheckBox) contentView.findViewById(R.id.checkBox));
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(params.checkBoxChecked == Boolean.TRUE);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
						params.checkBoxChecked = b;
					}
				});
				View row = contentView.findViewById(R.id.checkBoxRow);
				row.setClickable(true);
				row.setFocusable(true);
				// Clicking anywhere on the row flips the box, which in turn updates params through
				// the change listener.
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						checkBox.setChecked(!checkBox.isChecked());
					}
				});
			}
		}
		if (params.neutralText != null) {
			TextView neutralButton = ((TextView) contentView.findViewById(R.id.neutralButton));
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setText(params.neutralText);
			neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActionDialogCallback result = getResult(DialogBuilder.this);
					// Only the neutral button checks requireCheck: when the box is unchecked it
					// shakes the box and its label and leaves the dialog open without calling the
					// listener.
					if (params.requireCheck && !result.checked) {
						View checkBox = getContentView(DialogBuilder.this).findViewById(R.id.checkBox);
						View checkBoxText = getContentView(DialogBuilder.this).findViewById(R.id.checkBoxText);
						ViewUtil.shake(checkBox);
						ViewUtil.shake(checkBoxText);
					} else {
						if (params.neutralListener != null) {
							params.neutralListener.onResult(view, result);
						}
						dismiss();
					}
				}
			});
		}
		if (params.negativeText != null) {
			TextView negativeButton = ((TextView) contentView.findViewById(R.id.negativeButton));
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(params.negativeText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each button calls its listener first and then always dismisses, even with no
					// listener set.
					if (params.negativeListener != null) {
						params.negativeListener.onClick(view);
					}
					dismiss();
				}
			});
		}
		if (params.positiveText != null) {
			TextView positiveButton = ((TextView) contentView.findViewById(R.id.positiveButton));
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(params.positiveText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (params.positiveListener != null) {
						params.positiveListener.onClick(view);
					}
					dismiss();
				}
			});
		}
		View contentWrapper = contentView;
		// When enabled, the content is wrapped in a view whose slide, once complete, dismisses the
		// dialog; the dismiss is posted so it runs after the slide callback returns.
		if (params.dimBackground) {
			GestureEditorView ges = new GestureEditorView(params.context);
			ges.setEdgeSize(-2);
			ges.setDimAmount(0f);
			ges.setOnSlideListener(new GestureEditorView.OnSlideListener() {
				@Override
				public void onSlide(int gravity, float progress) {
					if (progress >= 1) {
						contentView.post(new Runnable() {
							@Override
							public void run() {
								dismiss();
							}
						});
					}
				}
			});
			ges.wrapContent(contentWrapper);
			contentWrapper = ges;
		}
		dialog.setContentView(contentWrapper);
		return dialog;
	}

	public void dismiss() {
		// Safe to call before any show; it does nothing then.
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
	}

	public final ActionDialogCallback buildResult() {
		ActionDialogCallback result = ActionDialogCallback.create();
		// Selected positions come only from a CheckListAdapter; other list kinds leave
		// selectedItems null.
		if (params.adapter instanceof CheckListAdapter) {
			result.selectedItems = ((CheckListAdapter) params.adapter).getCheckedPositions();
		}
		// Only direct children that are EditTexts are read, in child order, and the array is then
		// trimmed: three children holding two EditTexts give a two-element inputs array.
		if (params.hasEditTexts && params.customView instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) params.customView;
			String[] editTexts = new String[vg.getChildCount()];
			int editTextCount = 0;
			for (int i = 0; i < editTexts.length; i++) {
				if (vg.getChildAt(i) instanceof EditText) {
					Editable editText = ((EditText) vg.getChildAt(i)).getText();
					// 去除特效
					CharacterStyle[] spans = editText.getSpans(0, editText.length(), MetricAffectingSpan.class);
					for (CharacterStyle span : spans) {
						editText.removeSpan(span);
					}
					editTexts[editTextCount++] = editText.toString();
				}
			}
			result.inputs = Arrays.copyOf(editTexts, editTextCount);
		}
		// Without a checkbox, or with it unchecked, checked is false.
		result.checked = params.checkBoxChecked == Boolean.TRUE;
		return result;
	}

	public final void configureEditText(EditText editText, int id, String text, String hint, int maxMinLines) {
		editText.setId(id);
		editText.setText(text);
		editText.setHint(hint);
		ViewUtil.setPaddingHV(editText, 0, ViewUtil.dpToPx(params.context, 8));
		TextViewCompat.setTextAppearance(editText, R.style.style_dialog_message);
		ViewUtil.setBackgroundCompat(editText, ColorUtils.getDrawable(params.context, R.drawable.edit_background));
		editText.setGravity(Gravity.TOP);// 置顶对齐
		// The same count sets max, min and fixed lines, so the field is exactly that tall; up to 3
		// lines the text is selected on focus.
		editText.setSelectAllOnFocus(maxMinLines <= 3);// 不超过3行时全选
		// More than one line allows new lines with no IME action; a single line gets a Next action
		// so the keyboard moves to the next field.
		if (maxMinLines > 1) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		editText.setMaxLines(maxMinLines);
		editText.setMinLines(maxMinLines);
		editText.setLines(maxMinLines);
		editText.setEllipsize(TextUtils.TruncateAt.END);
		// These params are for a LinearLayout parent, matching the vertical layout addEditText
		// creates; a custom ViewGroup parent of another kind receives them as they are.
		LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		etParams.topMargin = 0;
		etParams.bottomMargin = ViewUtil.dpToPx(params.context, 12);
		etParams.leftMargin = etParams.rightMargin = ViewUtil.dpToPx(params.context, 16);
		editText.setLayoutParams(etParams);
	}

	/**
	 * Static accessor used by click handlers to reach the views of the current content layout.
	 */
	public static View getContentView(DialogBuilder b) {
		return b.contentView;
	}

	/**
	 * Builds a fresh result from the current state on every call.
	 */
	public static ActionDialogCallback getResult(DialogBuilder b) {
		return b.buildResult();
	}

	/**
	 * A list entry whose index doubles as its id.
	 */
	public static class ActionItem {
		public int index;
		public String text;

		public ActionItem(int index, String text) {
			this.index = index;
			this.text = text;
		}

		public int getId() {
			return index;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Holds every option between the setters and createDialog; null text fields mean the matching
	 * part stays hidden.
	 */
	public static class Params {
		public CharSequence title;
		public CharSequence message;
		public Context context;
		public ListAdapter adapter;
		public OnItemClickListener itemClickListener;
		public OnItemLongClickListener itemLongClickListener;
		public View customView;
		public int width = 0;
		public String checkBoxText;
		/**
		 * Three states: null hides the checkbox itself while still allowing the text, true and
		 * false set it.
		 */
		public Boolean checkBoxChecked;
		public String neutralText;
		public ResultListener neutralListener;
		public String positiveText;
		public View.OnClickListener positiveListener;
		public String negativeText;
		public View.OnClickListener negativeListener;
		public OnDismissListener onDismissListener;
		public boolean requireCheck = false;
		public boolean dimBackground = false;
		public boolean cancelable = true;
		public boolean canceledOnTouchOutside = true;
		public boolean hasEditTexts;
		public OnCancelListener onCancelListener;
	}

	public static class ActionDialogCallback {
		/**
		 * Null unless the list uses a CheckListAdapter.
		 */
		public int[] selectedItems;
		public String[] inputs;//texts of the added EditText widgets
		public boolean checked;//checkbox state, checked against [requireCheck]

		public static ActionDialogCallback create() {
			return new ActionDialogCallback();
		}

		@Override
		public String toString() {
			return "Result{" +
					"selected=" + Arrays.toString(selectedItems) +
					", checked=" + checked +
					", edit=" + Arrays.toString(inputs) +
					'}';
		}
	}

	/**
	 * Called with a result built at the moment the button is clicked.
	 */
	public interface ResultListener {
		void onResult(View view, ActionDialogCallback result);
	}

	/**
	 * A button listener that needs only the view. Being a ResultListener as well, it is the one a
	 * null listener picks.
	 */
	public interface ViewListener extends ResultListener {
		void onClick(View view);

		@Override
		default void onResult(View view, ActionDialogCallback result) {
			onClick(view);
		}
	}

	public interface InputListener {
		/**
		 * Receives the EditText found by id, at once, from withEditText.
		 */
		void onInput(View editText);
	}
}
