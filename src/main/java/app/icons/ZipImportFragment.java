/*
 * Lists icon packs unpacked into the app's skins directory and lets the user import a zip archive,
 * pick the active pack, or delete one by long press. Row 0 is always a default entry with an empty
 * name, so packs start at index 1. Imports run on the IO scheduler and their result is applied on
 * the main thread for as long as the view lives. selectedName is shared by the row binder and the
 * click handlers and is written to settings by confirmSelection, which also offers a restart.
 */
package app.icons;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valmeno.support.widget.TitleBar;

import mark.viaa.gp.R;

import androidx.activity.result.contract.ActivityResultContracts;
import d.h.g.contract.Optional;
import d.h.g.list.DialogBuilder;
import app.list.item.CheckItemView;
import app.sections.BaseListAdapter;
import app.sections.ItemViewHolder;
import app.ui.util.ColorUtils;
import app.ui.util.ToastUtils;

import app.settings2.SettingsStore2;
import app.di.AppAccessors;
import app.storage.source.IconPack;
import app.storage.source.IconPackStore;
import app.storage.source.PackDirectory;
import app.ui.fragment.ListFragment;
import app.view.rx.RxAdapters;
import app.util.AppUtils;
import app.util.FileAdapter;
import app.util.FileUtils;
import app.util.TitleBarUtils;
import app.util.UriFileUtils;

import io.reactivex.rxjava3.core.Single;

import timber.log.Timber;

import java.io.File;
import java.util.Collections;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ZipImportFragment extends ListFragment {
	public String unzipDir;
	public IconPackStore packStore;
	public SettingsStore2 config;
	public BaseListAdapter<IconPack> listAdapter;
	public String selectedName = null;

	/**
	 * Registered as a field initializer so it exists before the fragment starts; a cancelled pick
	 * delivers a null uri, which onUriPicked ignores.
	 */
	public final ActivityResultLauncher<String[]> zipPicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
		uri -> {
			onUriPicked(uri);
		});

	/**
	 * Static so the anonymous adapter can read the current selection each time it binds a row.
	 */
	public static String getSelectedName(ZipImportFragment fragment) {
		return fragment.selectedName;
	}

	/**
	 * An archive is rejected when its display name is missing or its size is unknown (negative);
	 * it must also stay within the limit.
	 */
	private Optional importZip(Uri uri) {
		IconPack pack = null;
		String displayName = UriFileUtils.getDisplayName(requireContext(), uri);
		long size = UriFileUtils.getSize(requireContext(), uri);
		// Only archives of up to 12 MiB are accepted.
		if (displayName != null && size >= 0 && size <= 12582912L) {
			// Keeps only the last path segment of the display name.
			displayName = new File(displayName).getName();
			int dotIndex = displayName.lastIndexOf(46);
			// The extension is cut only when the last dot is among the final five characters:
			// "pack.zip" (dot at 4, length 8) gives "pack", while "my.icons" (dot at 2) stays
			// whole.
			String nameWithoutExt = dotIndex >= 0 && dotIndex >= displayName.length() - 5 ? displayName.substring(0, dotIndex) : displayName;
			File targetDir = new File(this.unzipDir, nameWithoutExt);
			Timber.d("unzip to %s", targetDir.getAbsolutePath());
			// A name equal to ".." is refused before any unzip, because the && stops the call.
			boolean success = !nameWithoutExt.equals("..") && FileAdapter.unzip(UriFileUtils.openInputStream2(requireContext(), uri), targetDir.getAbsolutePath());
			if (success && targetDir.exists()) {
				// Both the name and the label are the folder name, with the folder's modification
				// time.
				pack = new IconPack(targetDir.getName(), targetDir.getName(), targetDir.lastModified());
			}
		}
		return Optional.ofNullable(pack);
	}

	/**
	 * A name already listed after the default row only refreshes that row; a new pack is inserted
	 * at 1, just below the default row. An empty result shows the R.string.js toast.
	 */
	private void onImportResult(Optional optional) {
		if (optional.isPresent()) {
			IconPack importedPack = (IconPack) optional.get();
			String packName = importedPack.getName();
			int existingIndex = indexOfName(packName);
			if (existingIndex > 0) {
				this.listAdapter.notifyItemChanged(existingIndex);
				return;
			} else {
				this.listAdapter.insertItem(1, importedPack);
				return;
			}
		}
		ToastUtils.showToast(requireContext(), getString(R.string.js));
	}

	private void onUriPicked(Uri uri) {
		if (uri == null) {
			return;
		}
		// Errors thrown during import are logged with Timber.w instead of reaching onImportResult.
		Single.fromCallable(() -> importZip(uri))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
			.subscribe(result -> onImportResult(result), Timber::w);
	}

	/**
	 * The row is removed only when the store reports a successful delete. Deleting the selected
	 * pack resets the selection to "", which checks the default row 0 and also opens the restart
	 * prompt.
	 */
	private void onDeleteConfirmed(IconPack pack, int index, View view, DialogBuilder.ActionDialogCallback action) {
		if (!this.packStore.delete(pack.getName())) {
			return;
		}
		this.listAdapter.removeItem(index);
		String selected = this.selectedName;
		if (selected != null && selected.equals(pack.getName())) {
			confirmSelection("");
			this.listAdapter.notifyItemChanged(0);
		}
	}

	private boolean onItemLongClick(View view, int position) {
		// The default row cannot be deleted; returning false leaves the long press unhandled.
		if (position == 0) {
			return false;
		}
		IconPack pack = this.listAdapter.getItem(position);
		DialogBuilder.with(requireContext())
			.setTitle(R.string.t)
			.setMessage(getString(R.string.ej, pack.getLabel()))
			.setPositiveButton(android.R.string.ok, (view2, action) -> onDeleteConfirmed(pack, position, view2, action))
			.setNegativeButton(android.R.string.cancel, null)
			.show();
		return true;
	}

	private void onRestartConfirmed(View view, DialogBuilder.ActionDialogCallback action) {
		AppUtils.restart(requireContext());
	}

	private void onImportPressed(View item) {
		launchFilePicker();
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);

		// Settings, directory and store must be set before loadList, which reads the store.
		this.config = AppAccessors.getAppSettingsAccess();
		this.unzipDir = FileUtils.getSkinsDir(this.requireContext());
		this.packStore = new IconPackStore(new PackDirectory(this.unzipDir));
		this.selectedName = this.config.getIconPackName();
		this.listAdapter = new BaseListAdapter<IconPack>(Collections.emptyList()) {
			@Override
			public View createItemView(Context context, ViewGroup parent) {
				RelativeLayout option = new CheckItemView(context);
				// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
				option.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
				return option;
			}

			@Override
			public void bindItem(ItemViewHolder holder, IconPack iconPack, int index) {
				// The default row's empty name is checked when the selection is "".
				holder.setChecked(CheckItemView.checkId, iconPack.getName() != null && iconPack.getName().equals(getSelectedName(ZipImportFragment.this)));
				holder.setText2(CheckItemView.titleId, iconPack.getLabel());
				holder.setVisible(CheckItemView.subtitleId, false);
			}
		};

		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
		this.recyclerView.setItemAnimator(new DefaultItemAnimator());
		this.recyclerView.setAdapter(this.listAdapter);
		this.listAdapter.setOnItemClickListener((item, position) -> onItemClick(item, position));
		this.listAdapter.setOnItemLongClickListener((item, position) -> onItemLongClick(item, position));

		loadList();
	}

	/**
	 * A click on the row that is already selected does nothing. Otherwise the new name is saved,
	 * and the old row (when indexOfName finds it) and the new row are redrawn so that only one
	 * check mark shows.
	 */
	private void onItemClick(View item, int pos) {
		Timber.d("item click: %d", pos);
		int selectedIndex = indexOfName(this.selectedName);
		if (selectedIndex == pos) {
			return;
		}
		IconPack clickedPack = this.listAdapter.getItem(pos);
		String packName = clickedPack.getName();
		confirmSelection(packName);
		if (selectedIndex >= 0) {
			this.listAdapter.notifyItemChanged(selectedIndex);
		}
		this.listAdapter.notifyItemChanged(pos);
	}

	@Override
	public void onConfigureTitleBar(TitleBar titleBar) {
		TitleBarUtils.setTitle(titleBar, getString(R.string.p2));
		TitleBar.MenuItem importButton = new TitleBar.MenuItem(1, 1, ColorUtils.getDrawable(this.requireContext(), R.drawable.b7), getString(R.string.jr));
		titleBar.addMenuItem(importButton, item -> onImportPressed(item));
	}

	/**
	 * Linear scan of the rows; returns -1 when no row's name matches, including when packName is
	 * null.
	 */
	public final int indexOfName(String packName) {
		int count = this.listAdapter.getItemCount();
		for (int i = 0; i < count; i++) {
			IconPack pack = this.listAdapter.getItem(i);
			String name = pack.getName();
			if (name != null && name.equals(packName)) {
				return i;
			}
		}
		return -1;
	}

	public final void launchFilePicker() {
		try {
			// When no app can handle the zip picker, the exception is logged and nothing else
			// happens.
			this.zipPicker.launch(new String[]{"application/zip"});
		} catch (ActivityNotFoundException e) {
			Timber.w(e);
		}
	}

	public final void loadList() {
		List<IconPack> packs = this.packStore.listFolders();
		// The default row is put in front of the stored folders, so folder indices shift by one.
		packs.add(0, new IconPack("", getString(R.string.eb), 0L));
		this.listAdapter.setItems(packs);
	}

	/**
	 * The choice is saved before the dialog appears, so cancelling the restart keeps the new
	 * value; the restart button calls AppUtils.restart.
	 */
	public final void confirmSelection(String selection) {
		this.selectedName = selection;
		this.config.setIconPackName(selection);
		DialogBuilder.with(this.requireContext())
			.setTitle(R.string.ou)
			.setMessage(R.string.n4)
			.setPositiveButton(R.string.dt, (view, action) -> onRestartConfirmed(view, action))
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}
}
