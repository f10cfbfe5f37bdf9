/*
 * Shows a dialog that lists the repository entries stored under one folder key, so the user can
 * walk into subfolders and pick a single entry. onViewCreated reads the "folder" argument, builds
 * the adapter and sorter, then calls showFolder. showFolder loads that key's items off the main
 * thread and hands them to populateList. Tapping a folder row reloads the same list with that
 * folder's key. Tapping any other row stores it in selectedFolder and dismisses; onDismiss then
 * publishes it as the "result" fragment result.
 */
package app.folder;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.widget.ImageTextView;

import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.ViewProvider;
import d.h.g.s.decoration.TopLineDecoration;
import app.ui.util.ColorUtils;
import app.ui.util.StringUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.ui.ResponsiveDialogFragment;
import app.ui.url.UrlItem;
import app.ui.url.UrlListBundle;
import app.util.AppUtils;
import app.model.HistoryItem;
import app.pager.list.SortComparator;
import app.di.AppAccessors;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

// folder browser dialog
public class FolderBrowserDialog extends ResponsiveDialogFragment {
	public RecyclerView recyclerView;
	public TextView emptyView;
	public TextView pathView;

	public ItemViewAdapter<HistoryItem> adapter;

	public SortComparator sorter;

	public UrlItem selectedFolder;

	private void onItemClick(View v, int position) {
		HistoryItem item = adapter.getItem(position);
		if (item.isFolderUrl()) {
			// Drops the first nine characters of the folder URL and URL-decodes the rest to get
			// the key, then refills this same dialog instead of opening another.
			showFolder(Uri.decode(item.getUrl().substring(9)));
		} else {
			// onDismiss reads this field, so it must be set before dismiss() is called.
			selectedFolder = new UrlItem(item.getUrl(), 0);
			dismiss();
		}
	}

	public static FolderBrowserDialog newInstance(String folder) {
		Bundle bundle = new Bundle();
		FolderBrowserDialog dialog = new FolderBrowserDialog();
		bundle.putString("folder", folder);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each side is the smaller of 4/5 of the shorter screen edge and a dp cap; e.g. 1080px
		// edge at density 3 gives width min(864, 1350) = 864 and height min(864, 1800) = 864.
		int dialogWidth = Math.min(ViewUtil.getMinScreenSize(requireContext()) * 4 / 5,
								   ViewUtil.dpToPx(requireContext(), 450));
		int dialogHeight = Math.min(ViewUtil.getMinScreenSize(requireContext()) * 4 / 5,
									ViewUtil.dpToPx(requireContext(), 600));

		// The dialog or its window can be absent, and setLayout is skipped then.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
				   ViewGroup container,
				   Bundle savedInstanceState) {
		return inflater.inflate(mark.viaa.gp.R.layout.g, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		Bundle args = getArguments();
		// Without arguments there is no folder to show, so the dialog closes before any view
		// setup.
		if (args == null) {
			dismiss();
			return;
		}

		// A missing key becomes "", which showFolder labels with a fixed string rather than a
		// path.
		String folder = args.getString("folder", "");
		pathView = v.findViewById(mark.viaa.gp.R.id.fd);

		emptyView = (TextView) v.findViewById(mark.viaa.gp.R.id.er);
		emptyView.setText(AppUtils.getEmptyText(requireContext()));

		recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
		(adapter = new ItemViewAdapter<HistoryItem>(ViewProvider.imageText(),
												   new ArrayList<>()) {
			@Override
			public void onItemViewCreated(View v) {
				ImageTextView tv = v.findViewById(ViewProvider.labelId);
				tv.setDrawableTint(ThemeUtils.getThemeColor(requireContext(), mark.viaa.gp.R.attr.a2));
				int h = ViewUtil.dpToPx(requireContext(), 16);
				int vPad = ViewUtil.dpToPx(requireContext(), 12);
				tv.setPadding(h, vPad, h, vPad);
			}

			@Override
			public void bindItem(ItemViewHolder item, HistoryItem data, int position) {
				View itemView = item.itemView;
				ImageTextView tv = itemView.findViewById(ViewProvider.labelId);
				// Folder rows and other rows get different start icons, chosen again on every bind
				// because rows are recycled.
				TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(tv,
									   ColorUtils.getDrawable(requireContext(),
														   data.isFolderUrl() ? mark.viaa.gp.R.drawable.bv : mark.viaa.gp.R.drawable.bb),
									   null,
									   null,
									   null);
				tv.setText(StringUtils.truncate(data.getTitle(),
																	256));
			}
		}).setOnItemClickListener((v1, pos) -> {
			onItemClick(v1, pos);
		});
		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new TopLineDecoration(ColorUtils.getColor(requireContext(),
																					 mark.viaa.gp.R.color.u)));

		// The sorter has to exist before showFolder runs, since populateList sorts with it.
		sorter = SortComparator.create(AppAccessors.getAppSettingsAccess()
																 .getSortOrder());

		showFolder(folder);
	}

	/**
	 * Sets the path label at once, then queries on the io scheduler and delivers on the main
	 * thread; the subscription ends with the view lifecycle, and errors are only logged.
	 */
	public final void showFolder(String folder) {
		pathView
			.setText(folder.isEmpty() ? getString(mark.viaa.gp.R.string.h) : folder);

		Observable.fromCallable(() -> {
				  return AppAccessors.getRepositoryAccess().listByKeyword(folder);
			  })
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
			.subscribe((result) -> {
				   populateList(result);
			   }, Timber::e);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only a picked entry is published; closing the dialog any other way sends no result.
		if (selectedFolder != null) {

			List<UrlItem> items = new ArrayList<>();
			items.add(selectedFolder);
			getActivity()
				.getSupportFragmentManager()
				.setFragmentResult("result",
							UrlListBundle.toBundle(items));
		}
		super.onDismiss(dialog);
	}

	public final void populateList(List<HistoryItem> result) {
		// Sorts the received list in place and passes that same list object to the adapter.
		Collections.sort(result, sorter);
		adapter.setItems(result);

		// Exactly one of the list and the empty-state text is visible after each load.
		boolean isEmpty = result.isEmpty();
		recyclerView
			.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		emptyView
			.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}
}
