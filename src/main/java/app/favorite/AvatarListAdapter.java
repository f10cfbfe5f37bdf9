/*
 * Shows favorite HistoryItem entries as tiles, each an avatar above a title, sized by
 * FavoritesDesignInfo. The constructor converts the configured dp sizes and corner radius to
 * pixels once. onItemViewCreated applies those sizes to each new view. bindItem uses the stored
 * icon for the item's host, or else the title's first letter on a colored rounded background. Tile
 * clicks go to avatarClickListener.
 */
package app.favorite;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.ViewProvider;
import app.model.HistoryItem;
import app.settings.store.FavoritesDesignInfo;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.util.AvatarUtils;
import app.util.LinkUtils;
import app.web.url.UrlUtils;

import java.util.List;

import mark.viaa.gp.R;

public class AvatarListAdapter extends ItemViewAdapter<HistoryItem> {

    public interface OnAvatarClickListener {
        void onAvatarClick(View view, int position);
    }

    public final String cacheDir;
    public final int itemWidth;
    public final int itemHeight;
    public final int cornerRadius;
    public final boolean tintText;
    public final boolean imageDisabled;
    public OnAvatarClickListener avatarClickListener;

    @SuppressLint("WrongConstant")
    public AvatarListAdapter(List<HistoryItem> items, String cacheDir, FavoritesDesignInfo favDes, Resources res) {
        super(ViewProvider.ofLayout(R.layout.a6), items);

        this.cacheDir = cacheDir;
        final int dh = favDes.getHeight();
        final int dw = favDes.getWidth();
        // A missing height takes the width, and a missing width then takes the height. Example:
        // width 60 with height 0 gives 60x60, and height 70 with width 0 gives 70x70.
        final int height = dh == 0 ? dw : dh;
        final int width = dw == 0 ? height : dw;
        // both sizes unset: fall back to 54dp
        final int defSize = height == 0 ? 54 : height;
        final int defWidth = height == 0 ? 54 : width;

        final float density = res.getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 54dp at density 2.75 is 148.5 + 0.5, which gives
        // 149.
        this.itemWidth = (int) (defWidth * density + 0.5F);
        this.itemHeight = (int) (defSize * density + 0.5F);
        // The radius setting is a percentage of half the smaller side. A setting of 50 on a
        // 149x149 tile gives 50/100 × 149 / 2 = 37.25, truncated to 37.
        this.cornerRadius = (int) (favDes.getRadius() / 100f * Math.min(this.itemHeight, this.itemWidth) / 2f);
        this.tintText = favDes.isHighlighted();
        this.imageDisabled = favDes.isIconDisabled();
    }

    private void dispatchItemClick(ItemViewHolder holder, View view) {
        if (this.avatarClickListener != null) {
            this.avatarClickListener.onAvatarClick(view, holder.getPosition());
        }
    }

    @Override
    public void onItemViewCreated(View view) {
        super.onItemViewCreated(view);

        TextView avatarText = view.findViewById(R.id.es);

        if (this.tintText) {
            avatarText.setTextColor(ThemeUtils.getThemeColor(view.getContext(), R.attr.a4));
        }

        ViewGroup.LayoutParams avatarParams = avatarText.getLayoutParams();
        avatarParams.height = this.itemHeight;
        avatarParams.width = this.itemWidth;
        avatarText.setLayoutParams(avatarParams);

        TextView titleText = view.findViewById(R.id.et);
        ViewGroup.LayoutParams titleParams = titleText.getLayoutParams();
        titleParams.width = this.itemWidth;
        titleText.setLayoutParams(titleParams);
    }

    @Override
    public void bindItem(ItemViewHolder holder, HistoryItem item, int pos) {
        holder.setText2(R.id.et, item.getTitle());
        Drawable avatarDrawable;

        if (this.imageDisabled) {
            avatarDrawable = null;
        } else {
            String domain = UrlUtils.getHostOrEmpty(item.getUrl());
            avatarDrawable = AvatarUtils.loadIconDrawable(this.cacheDir, domain, this.itemWidth, this.itemHeight, this.cornerRadius);
        }

        if (avatarDrawable == null) {
            if (item.getTitle()
                    .length() > 0) {
                holder.setText2(R.id.es, item.getTitle()
                        .substring(0, 1));
            }

            if (!this.tintText) {
                ViewUtil.setBackgroundCompat(holder.findView(R.id.es), AvatarUtils.createRoundedDrawable(this.cornerRadius, LinkUtils.getColorForName(item.getUrl())));
            } else {
                ViewUtil.setBackgroundCompat(holder.findView(R.id.es), null);
            }
        } else {
            holder.setText2(R.id.es, "");
            ViewUtil.setBackgroundCompat(holder.findView(R.id.es), avatarDrawable);
        }

        // The click handler is reset on each bind so it refers to the current holder.
        holder.findView(R.id.bz)
                .setOnClickListener(view -> this.dispatchItemClick(holder, view));
    }

    public int getItemWidth() {
        return this.itemWidth;
    }

    public void setAvatarClickListener(OnAvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

}
