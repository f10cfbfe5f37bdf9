/*
 * Binds a list of DownloadTask rows into a RecyclerView, each row showing an icon, a name, a
 * status line, a progress bar, an action button and a selection checkbox. The icon comes from
 * resolveIcon, which shows a theme-tinted MIME-type icon at once. For some tasks it also starts a
 * thumbnail build on an io thread, whose result lands in drawableCache keyed by task id.
 * cacheThumbnail then posts payload 2, so the partial bind swaps only the icon. Listeners and
 * selectionMode are plain fields the host sets, and they are read on every bind or click.
 */
package app.download2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cache.ClickListener;
import app.sections.BaseListAdapter;
import app.ui.RoundedBitmapDrawable;
import app.ui.util.ColorUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.util.LinkUtils;
import app.util.ThumbnailUtils;

import androidx.core.util.Pair;

import download.model.DownloadTask;
import download.model.StatusCodes;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import mark.viaa.gp.R;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ItemHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, DownloadTask item);
	}

	public interface OnItemSelectListener {
		boolean onItemSelect(int position, DownloadTask item);
	}

	public final List<DownloadTask> items;
	/**
	 * Maps task id to IconEntry. An entry without a drawable is a placeholder stored before the
	 * thumbnail load, so later binds don't schedule the load again. If the load yields nothing,
	 * the placeholder stays and the row keeps its tinted icon.
	 */
	public final HashMap<Long, IconEntry> drawableCache = new HashMap<>();
	public OnItemClickListener clickListener = null;
	public OnItemSelectListener selectListener = null;
	public BaseListAdapter.OnItemClickListener tapListener = null;
	public BaseListAdapter.OnItemLongClickListener longClickListener = null;

	/**
	 * While true, rows show a checkbox whose state comes from selectListener, and their action
	 * buttons are disabled. Setting it does not rebind existing rows by itself.
	 */
	public boolean selectionMode = false;

	public FileAdapter(List<DownloadTask> items) {
		this.items = items;
	}

	/**
	 * Uses the adapter position at click time rather than at bind time, so it stays correct after
	 * items move. With no listener it returns false, leaving the long click unhandled.
	 */
	private boolean dispatchLongClick(ItemHolder holder, View view) {
		if (this.longClickListener != null) {
			return this.longClickListener.onItemLongClick(view, holder.getAdapterPosition());
		}

		return false;
	}

	/**
	 * Runs on the io thread. The image and video MIME icons load a 24dp bitmap thumbnail, rounded
	 * only for the image icon, and the APK icon loads the package icon. Any other icon gives a
	 * null drawable. The task id travels with the result so it can be matched back to a row later.
	 */
	private Pair<Long, IconEntry> buildThumbnail(int icon, Context context, DownloadTask task) {
		Drawable drawable = null;

		if (icon == R.drawable.bx || icon == R.drawable.bz) {
			drawable = this.loadThumbnail(context, task.getFileUri(), icon == R.drawable.bx);
		} else if (icon == R.drawable.bs) {
			drawable = this.loadApkIcon(context, task.getFileUri());

		}

		IconEntry entry = new IconEntry(icon, drawable);
		return new Pair<>(task.getId(), entry);
	}

	/**
	 * Runs on the main thread after the load. The row is looked up by id because positions may
	 * have shifted meanwhile. If the task has left the list, the result is dropped and not cached.
	 */
	private void cacheThumbnail(Pair<Long, IconEntry> data) {
		int index = this.indexOfId((long) data.first);

		if (index >= 0) {
			this.drawableCache.put(data.first, data.second);
			this.notifyItemChanged(index, 2);
		}
	}

	/**
	 * Remaining seconds are (total − downloaded) / speed, with speed in bytes per second. Up to 60
	 * seconds uses plurals f, up to 120 minutes uses plurals d, and up to 12 hours uses plurals c.
	 * Beyond that, or with unknown size or speed, it falls back to string fr. Example: 10,000,000
	 * total, 4,000,000 done, 50,000 B/s gives 120 s, which is over 60, so it shows 2 via plurals
	 * d. Integer division truncates, so 179 minutes shows 2 hours.
	 */
	public final String formatEta(Context context, DownloadTask task) {
		boolean validSpeed = task.getTotalSize() > 0 && task.getSpeed() > 0;
		String etaString;

		if (!validSpeed) {
			etaString = context.getString(R.string.fr);
		} else {
			int etaValue = (int) ((task.getTotalSize() - task.getDownloadedSize()) / task.getSpeed());

			if (etaValue <= 60) {
				etaString = context.getResources()
								   .getQuantityString(R.plurals.f, etaValue, etaValue);
			} else {
				etaValue /= 60;

				if (etaValue <= 120) {
					etaString = context.getResources()
									   .getQuantityString(R.plurals.d, etaValue, etaValue);
				} else {
					int hours = etaValue / 60;

					if (hours <= 12) {
						etaString = context.getResources()
										   .getQuantityString(R.plurals.c, hours, hours);
					} else {
						etaString = context.getString(R.string.fr);
					}
				}
			}
		}

		return etaString;
	}

	public final String formatSize(long bytes) {
		return LinkUtils.formatBytes(bytes);
	}

	/**
	 * A null or empty file name yields the plain string fs instead of the formatted fu.
	 */
	public String formatSource(Context context, String fileName) {
		if (fileName != null && !fileName.isEmpty()) {
			return context.getString(R.string.fu, fileName);
		}

		return context.getString(R.string.fs);
	}

	/**
	 * The icon's bounds are set to a 24dp square. It returns null when ThumbnailUtils finds no
	 * icon.
	 */
	public final Drawable loadApkIcon(Context context, Uri path) {
		Drawable appIcon = ThumbnailUtils.getApkIcon(context, path);

		if (appIcon != null) {
			int iconSize = ViewUtil.dpToPx(context, 24.0F);
			appIcon.setBounds(0, 0, iconSize, iconSize);
		}

		return appIcon;
	}

	/**
	 * Checks run in order and the first match wins. "application/pdf" or any type containing
	 * "document" gives bw, and "application/x-zip-compressed" gives bt. Null, empty and unmatched
	 * types all share by.
	 */
	public final int getMimeIcon(String mimeType) {
		int iconDrawableId;

		if (mimeType == null || mimeType.isEmpty()) {
			iconDrawableId = R.drawable.by;
		} else if (mimeType.startsWith("audio/")) {
			iconDrawableId = R.drawable.bu;
		} else if (mimeType.startsWith("video/")) {
			iconDrawableId = R.drawable.bz;
		} else if (mimeType.startsWith("image/")) {
			iconDrawableId = R.drawable.bx;
		} else if ("application/vnd.android.package-archive".equals(mimeType)) {
			iconDrawableId = R.drawable.bs;
		} else if (mimeType.startsWith("text/") || mimeType.contains("document") || "application/pdf".equals(mimeType)) {
			iconDrawableId = R.drawable.bw;
		} else if (mimeType.contains("zip") || mimeType.contains("compress")) {
			iconDrawableId = R.drawable.bt;
		} else {
			iconDrawableId = R.drawable.by;
		}

		return iconDrawableId;
	}

	/**
	 * SRC_IN replaces the drawable's colors with theme color a2 while keeping its alpha shape.
	 */
	public final Drawable getTintedIcon(Context context, int icon) {
		Drawable iconDrawable = ColorUtils.getDrawable(context, icon);
		int iconColor = ThemeUtils.getThemeColor(context, R.attr.a2);

		if (iconDrawable != null) {
			iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}

		return iconDrawable;
	}

	/**
	 * Asks for a 24dp-square bitmap and wraps it with 2dp corner rounding. It returns null when no
	 * bitmap is produced.
	 */
	public final Drawable loadThumbnail(Context context, Uri path, boolean rounded) {
		int thumbnailSize = ViewUtil.dpToPx(context, 24.0F);
		Bitmap thumb = ThumbnailUtils.getThumbnail(context, path, thumbnailSize, thumbnailSize, rounded);

		return thumb != null ? new RoundedBitmapDrawable(thumb, ViewUtil.dpToPx(context, 2.0F)) : null;
	}

	/**
	 * Returns null for out-of-range positions, for example -1 from getAdapterPosition once a row
	 * is removed.
	 */
	public DownloadTask getTask(int position) {
		return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
	}

	/**
	 * A cached entry supplies its drawable, or else its id is tinted as a drawable resource.
	 * Without an entry, an isInformational task whose MIME icon is the APK, image or video icon
	 * gets a placeholder cached before the load is scheduled. That way rebinds during the load
	 * don't start another one. The tinted MIME icon is shown meanwhile.
	 */
	public final Drawable resolveIcon(Context context, DownloadTask task) {
		IconEntry entry = this.drawableCache.get(task.getId());
		Drawable iconDrawable;

		if (entry != null) {
			iconDrawable = entry.hasIcon() ? entry.getIcon() : this.getTintedIcon(context, entry.getId());
		} else {
			int mimeIcon = this.getMimeIcon(task.getMimeType());

			if (StatusCodes.isInformational(task.getStatus()) && (mimeIcon == R.drawable.bs || mimeIcon == R.drawable.bx || mimeIcon == R.drawable.bz)) {
				entry = new IconEntry(mimeIcon);
				this.drawableCache.put(task.getId(), entry);
				this.scheduleThumbnail(context, task, mimeIcon);
			}

			iconDrawable = this.getTintedIcon(context, mimeIcon);
		}

		return iconDrawable;
	}

	/**
	 * Returns -1, meaning the bar is hidden, unless the status passes isLowCodeNot80. Otherwise it
	 * returns per-mille computed in long: 250 of 1,000 bytes gives 250. An unknown total gives
	 * 1000.
	 */
	public final int getProgress(Context context, DownloadTask task) {
		int progress;

		if (!StatusCodes.isLowCodeNot80(task.getStatus())) {
			progress = -1;
		} else {
			progress = task.getTotalSize() > 0 ? (int) (1000 * task.getDownloadedSize() / task.getTotalSize()) : 1000;
		}

		return progress;
	}

	/**
	 * Statuses passing neither isLowCodeNot80 nor isCode80 show only a size (the larger of
	 * downloaded and total) when isInformational, and the source text when isSuccess. Anything
	 * else gets null, which leaves the subtitle empty. The other statuses combine a size part with
	 * either a state string (isCode80, isCode95) or speed plus an optional ETA.
	 */
	public final String buildStatusText(Context context, DownloadTask task) {
		String subtext;
		int status = task.getStatus();

		if (!StatusCodes.isLowCodeNot80(status) && !StatusCodes.isCode80(status)) {
			if (StatusCodes.isInformational(status)) {
				subtext = LinkUtils.formatBytes(Math.max(task.getDownloadedSize(), task.getTotalSize()));
			} else if (StatusCodes.isSuccess(status)) {
				subtext = this.formatSource(context, task.getFileName());
			} else {
				subtext = null;
			}
		} else {
			String dataSize;

			if (task.getTotalSize() <= 0) {
				dataSize = context.getString(R.string.g5, this.formatSize(task.getDownloadedSize()));
			} else {
				dataSize = context.getString(R.string.g4, this.formatSize(task.getDownloadedSize()), this.formatSize(task
																															 .getTotalSize()));
			}

			String speed;

			if (StatusCodes.isCode80(status)) {
				subtext = context.getString(R.string.g8, dataSize, context.getString(R.string.g_));
			} else if (StatusCodes.isCode95(status)) {
				subtext = context.getString(R.string.g8, dataSize, context.getString(R.string.ga));
			} else {
				// A negative speed is treated as unknown and shown with string g9.
				if (task.getSpeed() < 0) {
					speed = context.getString(R.string.g9);
				} else {
					speed = this.formatSize(task.getSpeed()) + "/s";
				}

				if (task.getTotalSize() > 0) {
					String eta = formatEta(context, task);
					subtext = context.getString(R.string.g7, dataSize, speed, eta);
				} else {
					subtext = context.getString(R.string.g6, dataSize, speed);
				}
			}
		}

		return subtext;
	}

	/**
	 * Falls back to the URL when the task name is empty.
	 */
	public final String getDisplayName(Context context, DownloadTask task) {
		return task.getName()
				   .isEmpty() ? task.getUrl() : task.getName();
	}

	/**
	 * Full bind. Listeners are recreated on every bind so that they capture this holder.
	 */
	@Override
	public void onBindViewHolder(final ItemHolder holder, int position) {
		SystemClock.elapsedRealtime();
		Context context = holder.itemView.getContext();

		final DownloadTask task = this.getTask(position);

		holder.icon.setImageDrawable(this.resolveIcon(context, task));

		holder.title.setText(this.getDisplayName(context, task));
		holder.subtitle.setText(this.buildStatusText(context, task));

		int taskStatus = task.getStatus();
		boolean isProgressAction = StatusCodes.isLowCodeNot80(taskStatus);

		// The action button is hidden for isInformational statuses and for URLs that aren't http
		// or https. Elsewhere its icon and description follow isLowCodeNot80.
		if (StatusCodes.isInformational(taskStatus) || !URLUtil.isNetworkUrl(task.getUrl())) {
			holder.actionButton.setVisibility(View.GONE);
		} else {
			holder.actionButton.setImageResource(isProgressAction ? R.drawable.bj : R.drawable.bk);
			holder.actionButton.setEnabled(!selectionMode);
			holder.actionButton.setContentDescription(context.getString(isProgressAction ? R.string.fl : R.string.fm));
			holder.actionButton.setOnClickListener(new ClickListener(500L) {
				@Override
				public void onClicked(View v) {
					if (FileAdapter.this.clickListener != null) {
						// The position is read at click time, so a row removed after binding
						// passes a null task to the listener.
						final int position = holder.getAdapterPosition();
						FileAdapter.this.clickListener.onItemClick(v, FileAdapter.this.getTask(position));
					}
				}

			});
			holder.actionButton.setVisibility(View.VISIBLE);
		}

		int progress = this.getProgress(context, task);

		if (progress >= 0) {
			holder.progress.setVisibility(View.VISIBLE);
			holder.progress.setProgress(progress);
		} else {
			holder.progress.setVisibility(View.GONE);
		}

		if (this.selectionMode) {
			// Without a selectListener, every checkbox shows unchecked.
			boolean select = this.selectListener != null && this.selectListener.onItemSelect(position, task);
			holder.checkBox.setChecked(select);
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		holder.itemView.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				if (FileAdapter.this.tapListener != null) {
					FileAdapter.this.tapListener.onItemClick(v, holder.getAdapterPosition());
				}
			}

		});
		holder.itemView.setOnLongClickListener(view -> dispatchLongClick(holder, view));
	}

	/**
	 * Integer payloads are OR-ed into a bit mask and other payload types are ignored. An empty
	 * payload list means a full bind, and a mask of 0 changes nothing.
	 */
	@Override
	public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
		if (payloads.isEmpty()) {
			this.onBindViewHolder(holder, position);
		} else {
			int mask = 0;

			for (Object rawItem : payloads) {
				if (rawItem instanceof Integer) {
					mask |= (Integer) rawItem;
				}
			}

			if (mask == 0) {
				return;
			}

			SystemClock.elapsedRealtime();
			Context context = holder.itemView.getContext();
			DownloadTask entry = this.items.get(position);

			// payload bit 1: status text and progress, bit 2: icon
			if ((mask & 1) == 1) {
				holder.subtitle.setText(this.buildStatusText(context, entry));
				holder.progress.setProgress(this.getProgress(context, entry));
			}

			if ((mask & 2) == 2) {
				holder.icon.setImageDrawable(this.resolveIcon(context, entry));
			}
		}
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemHolder(LayoutInflater.from(parent.getContext())
											.inflate(R.layout.a4, parent, false));
	}

	/**
	 * Linear scan returning the first row with that id, or -1 when none matches.
	 */
	public final int indexOfId(long id) {
		int count = this.getItemCount();

		for (int i = 0; i < count; ++i) {
			DownloadTask task = this.getTask(i);

			if (task.getId() == id) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * filter drops results without a drawable, so the cache keeps its placeholder. Errors go to an
	 * empty consumer, so a failed load is never retried for that id.
	 */
	public final void scheduleThumbnail(Context context, DownloadTask task, int iconId) {
		Single.fromCallable(() -> this.buildThumbnail(iconId, context, task))
				.filter(input -> input.second.hasIcon())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(input -> this.cacheThumbnail(input), input -> {
				});
	}

	public void setSelectListener(OnItemSelectListener listener) {
		this.selectListener = listener;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setTapListener(BaseListAdapter.OnItemClickListener listener) {
		this.tapListener = listener;
	}

	public void setLongClickListener(BaseListAdapter.OnItemLongClickListener listener) {
		this.longClickListener = listener;
	}

	public void setClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Looks up the row's child views once per inflated layout so binds reuse them.
	 */
	public static class ItemHolder extends RecyclerView.ViewHolder {

		public ImageView icon;
		public TextView title;
		public ProgressBar progress;
		public TextView subtitle;
		public ImageView actionButton;
		public CheckBox checkBox;

		public ItemHolder(View itemView) {
			super(itemView);

			this.icon = itemView.findViewById(R.id.c2);
			this.title = itemView.findViewById(R.id.eu);
			this.progress = itemView.findViewById(R.id.cq);
			this.subtitle = itemView.findViewById(R.id.f8);
			this.actionButton = itemView.findViewById(R.id.c_);
			this.checkBox = itemView.findViewById(R.id.an);
		}

	}

}
