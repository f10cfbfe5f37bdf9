/*
 * Loads PNG icons by name from a configurable directory and caches up to 32 decoded drawables by
 * name. loadDrawable needs setBaseDir to have been called first, and it serves only names starting
 * with "ic_". applyIcons walks a view tree and gives each ImageView the icon named by its String
 * tag, decoding each file afresh without using the cache. One shared instance is created on the
 * first getInstance call.
 */
package app.icons;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.LruCache;

import app.util.BitmapUtils;

import java.io.File;

public class IconCache {
	public static IconCache instance;
	
	public String baseDir = null;
	/**
	 * The LruCache is built without a sizeOf override, so each entry counts as 1 and at most 32
	 * drawables are kept.
	 */
	public final LruCache<String, Drawable> memoryCache = new LruCache<>(32);

	public static Drawable decodeBitmap(String path) {
		if (path != null && !path.isEmpty()) {
			// Bitmaps are decoded for a requested size of 96 by 96, and the drawable is created
			// without Resources.
			Bitmap bitmap = BitmapUtils.decodeSampled(path, 96, 96);
			if (bitmap != null) {
				return new BitmapDrawable(null, bitmap);
			}
		}
		return null;
	}

	public static IconCache getInstance() {
		if (instance == null) {
			instance = new IconCache();
		}
		return instance;
	}

	public Drawable loadDrawable(String iconName) {
		// For example, "ic_home" with base directory "/x" reads "/x/ic_home.png"; a name such as
		// "home" returns null without any file access.
		if (baseDir == null || baseDir.isEmpty() || iconName == null || !iconName.startsWith("ic_")) {
			return null;
		}
		Drawable cached = this.memoryCache.get(iconName);
		if (cached != null) {
			return cached;
		}
		String path = buildPath(this.baseDir, iconName);
		Drawable bitmap = decodeBitmap(path);
		// A failed decode is not cached, so the same name is tried again on the next call.
		if (bitmap != null) {
			this.memoryCache.put(iconName, bitmap);
		}
		return bitmap;
	}

	public final String buildPath(String baseDir, String iconName) {
		if (baseDir == null || baseDir.isEmpty()) {
			return null;
		}
		if (iconName != null && !iconName.isEmpty()) {
			return baseDir + File.separator + iconName + ".png";
		}
		return null;
	}

	/**
	 * Only a non-empty String tag counts as an icon name; any other tag, or none, gives null.
	 */
	public final String getIconName(View view) {
		Object tag = view.getTag();
		if (!(tag instanceof String)) {
			return null;
		}
		String name = (String) tag;
		if (name != null && !name.isEmpty()) {
			return name;
		}
		return null;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public void refreshIcons(View rootView) {
		applyIcons(rootView, this.baseDir);
	}

	/**
	 * Recurses through ViewGroups depth-first. An ImageView keeps its current image when the file
	 * is missing or cannot be decoded, and views that are neither ImageViews nor groups are
	 * skipped.
	 */
	public final void applyIcons(View view, String baseDir) {
		if (view == null || view.getContext() == null) {
			return;
		}
		if (baseDir == null || baseDir.isEmpty()) {
			return;
		}
		if (view instanceof ImageView) {
			String path = buildPath(baseDir, getIconName(view));
			Drawable bitmap = decodeBitmap(path);
			if (bitmap != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageDrawable(bitmap);
				return;
			}
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();

			for (int i = 0; i < count; i++) {
				applyIcons(group.getChildAt(i), baseDir);
			}
		}
	}
}
