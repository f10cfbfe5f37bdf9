/*
 * Shows a screen that lists folder names so the user can pick one. The list holds the repository's
 * keywords, plus an "" top-level entry and the preselected folder if absent, sorted by pinyin.
 * Picking a row highlights it, publishes "folderResult" to the parent fragment manager and
 * navigates back. The title-bar button opens a dialog whose typed name is inserted near the top
 * through addRecent. The fragment and FolderAdapter share one List instance, so contents are
 * replaced in place.
 */
package app.folder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.widget.ImageTextView;
import com.valmeno.support.widget.TitleBar;

import app.builder.ViewAnchor;
import d.h.g.list.DialogBuilder;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;

import app.di.AppAccessors;
import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import com.github.promeg.pinyinhelper.Pinyin;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class FolderSelectFragment extends ListFragment {
	public FolderAdapter adapter;
	public List<String> folders;

	/**
	 * Builds the bundle read in onViewCreated under the same "folder" key.
	 */
	public static Bundle newArguments(String folder) {
		Bundle args = new Bundle();
		args.putString("folder", folder);
		return args;
	}

	private void onFolderSelected(View v, int position, String folder) {
		Timber.d("select folder: %s", folder);

		// The highlight is updated before the result is sent and the screen is left.
		adapter.setSelectedPath(folder);

		Bundle data = new Bundle();
		data.putString("folder", folder);
		// The result carries only the chosen name under "folder"; "" means the top-level entry.
		getParentFragmentManager().setFragmentResult("folderResult", data);

		getActivity().onBackPressed();
	}

	private void showFolders(List<String> folders) {
		// Cleared and refilled rather than reassigned, because the adapter holds this exact list
		// object; a new list would leave the adapter showing the old one.
		this.folders.clear();
		this.folders.addAll(folders);

		adapter.notifyDataSetChanged();
	}

	private void onNewFolderConfirmed(View v, DialogBuilder.ActionDialogCallback callback) {
		// The callback's input array is checked before index 0 is read.
		if (ThemeUtils.isShorterThan(callback.inputs,
											   1)) {
			return;
		}
		String folder = callback.inputs[0];
		// addRecent ignores an empty name and moves an existing one instead of duplicating it.
		adapter.addRecent(folder);
	}

	private void showNewFolderDialog(View anchor) {
		DialogBuilder.with(requireContext())
			.setTitle(mark.viaa.gp.R.string.a8)
			.addEditText("",
				   mark.viaa.gp.R.string.i8,
				   1)
			.setPositiveButton(android.R.string.ok, (a, b) ->
					 onNewFolderConfirmed(a, b))
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		recyclerView
			.setLayoutManager(new LinearLayoutManager(v.getContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		folders = new ArrayList<>();
		adapter = new FolderAdapter(folders);
		adapter
			.setListener((view, position, folder) -> onFolderSelected(view, position, folder));
		recyclerView.setAdapter(adapter);

		// With no argument, "" selects the top-level entry.
		String selected = "";
		if (getArguments() != null) {
			selected = getArguments().getString("folder", "");
		}
		// The list is still empty here; the highlight follows selectedPath in onBindViewHolder, so
		// it shows once the loaded names arrive.
		adapter.setSelectedPath(selected);

		// local variable for closure
		String selectedFolder = selected;
		Observable.fromCallable(() -> {
				return AppAccessors.getRepositoryAccess()
												  .listKeywords();
			}).map((source) -> {
				List<String> list = new ArrayList<>(source);
				// fixed folders
				list.add("");

				// A preselected name that has no keyword is still listed, so it can be shown
				// highlighted.
				if (!selectedFolder.isEmpty() &&
					!list.contains(selectedFolder)) {
					list.add(selectedFolder);
				}

				// sorted list
				Collections.sort(list, (a, b) -> Pinyin.toPinyin(a.toUpperCase(), "")
						.compareTo(Pinyin.toPinyin(b.toUpperCase(), "")));
				return list;
			}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
			.subscribe((list) -> {
				showFolders(list);
			}, Timber::e);
	}

	@Override
	public void onConfigureTitleBar(TitleBar titleBar) {
		super.onConfigureTitleBar(titleBar);

		TitleBarUtils.setTitleRes(titleBar, mark.viaa.gp.R.string.nz);
		// The single menu item uses the same string as the dialog title and opens the new-folder
		// dialog.
		titleBar
			.addMenuItem(new TitleBar.MenuItem(0, 0,
									ColorUtils
										.getDrawable(titleBar.getContext(),
												  mark.viaa.gp.R.drawable.b7),
									getString(mark.viaa.gp.R.string.a8)),
			  (v) -> showNewFolderDialog(v));
	}

	public static class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
		/**
		 * Generated once per process, set on each row view and looked up again by
		 * FolderViewHolder.
		 */
		public static final int viewId = ViewUtil.generateViewId();

		/**
		 * Highlighting compares row names against selectedPath; selectedPosition only records
		 * which row to refresh next time.
		 */
		public String selectedPath = "";
		public int selectedPosition = 0;
		/**
		 * The fragment's own list, shared with it, not a copy.
		 */
		public final List<String> folders;
		public OnFolderClickListener listener;

		public static int getViewId() {
			return viewId;
		}

		private void dispatchClick(int position, String folder, View view) {
			if (listener != null) {
				listener.onClick(view, position, folder);
			}
		}

		public void setListener(OnFolderClickListener listener) {
			this.listener = listener;
		}

		public static class FolderViewHolder extends RecyclerView.ViewHolder {
			public final TextView titleView;

			public FolderViewHolder(View v) {
				super(v);

				titleView = v.findViewById(FolderAdapter.getViewId());
			}

			public TextView getTitleView() {
				return titleView;
			}
		}

		public interface OnFolderClickListener {
			void onClick(View view, int position, String folder);
		}

		public FolderAdapter(List<String> folders) {
			this.folders = folders;
		}

		/**
		 * Rebinds both the previous and the new row; e.g. with ["", "a", "b"] and selection at 0,
		 * selecting "b" refreshes rows 0 and 2.
		 */
		public void setSelectedPath(String folder) {
			this.selectedPath = folder;

			int oldPosition = selectedPosition;
			selectedPosition = folders.indexOf(folder);

			notifyItemChanged(oldPosition);
			notifyItemChanged(selectedPosition);
		}

		/**
		 * Inserts at index 1 so the empty top-level entry stays first; an existing copy is removed
		 * first to avoid duplicates. While the list is still empty the entry goes at index 0.
		 */
		public void addRecent(String folder) {
			if (folder == null || folder.isEmpty()) {
				return;
			}

			int position = folders.indexOf(folder);
			if (position >= 0) {
				folders.remove(position);
				notifyItemRemoved(position);
			}

			// With ["", "x", "y"], adding "y" first removes it at 2, then inserts at min(1, 2) =
			// 1, giving ["", "y", "x"].
			int index = Math.min(1, folders.size());
			folders.add(index, folder);
			notifyItemInserted(index);
		}

		@Override
		public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The row is built in code: full width, 16dp padding, a background drawable, the theme
			// text color, a tinted 18dp folder icon 32dp from the text, and one line ending in an
			// ellipsis.
			ImageTextView view =
				new ViewAnchor<ImageTextView>(new ImageTextView(parent.getContext()),
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
														   FrameLayout.LayoutParams.WRAP_CONTENT))
					.setId(viewId)
					.setPadding(ViewUtil.dpToPx(parent.getContext(), 16))
					.setBackground(ColorUtils
									   .getDrawable(parent.getContext(),
											 mark.viaa.gp.R.drawable.s))
					.apply((holder) -> {
							   Context context = holder.getContext();
							   holder
								   .setTextColor(ThemeUtils.getThemeColor(context,
																		  mark.viaa.gp.R.attr.a4));
							   holder
								   .setDrawableTint(ThemeUtils.getThemeColor(context,
																			 mark.viaa.gp.R.attr.a2));
							   holder
								   .setCompoundDrawablePadding(ViewUtil.dpToPx(context, 32));
							   holder
								   .setDrawableSize(ViewUtil.dpToPx(context, 18),
														ViewUtil.dpToPx(context, 18));
							   holder
								   .setGravity(Gravity.CENTER_VERTICAL);
							   holder
								   .setMaxLines(1);
							   holder.setLines(1);
							   holder
								   .setEllipsize(TextUtils.TruncateAt.END);
							   TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder,
											  ColorUtils
												  .getDrawable(holder.getContext(), mark.viaa.gp.R.drawable.bv), null, null, null);
						   }).getView();
			return new FolderViewHolder(view);
		}

		@Override
		public void onBindViewHolder(FolderViewHolder item, int position) {
			TextView v = item.getTitleView();
			String folder = folders.get(position);

			// The hint always holds the raw name, and the "" entry shows a fixed label as its
			// text.
			v.setHint(folder);
			if (folder.isEmpty()) {
				v.setText(v.getResources().getString(mark.viaa.gp.R.string.n8));
			} else {
				v.setText(folder);
			}
			// A matching name gets the highlight color, and any other row is reset to 0 because
			// views are recycled.
			v.setBackgroundColor(selectedPath.equals(folder) ?
							   ColorUtils
								   .getColor(v.getContext(), mark.viaa.gp.R.color.q) :
							   0);
			// The listener is replaced on every bind, so it carries the position and name of the
			// current binding.
			item.itemView
				.setOnClickListener((vv) -> {
										dispatchClick(position, folder, vv);
									});
		}

		@Override
		public int getItemCount() {
			return folders.size();
		}
	}
}
