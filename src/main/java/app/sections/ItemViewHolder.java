/*
 * Wraps a RecyclerView item view with a lazily built cache of child views keyed by id, plus
 * setters that look up one child and apply one property. Each setter returns the holder so calls
 * can be chained during bind.
 */
package app.sections;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    // lazily filled cache of child views by id
    public SparseArray<View> views = null;

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T extends View> T findView(int viewId) {
        if (views == null) {
            views = new SparseArray<>();
        }
        View view = views.get(viewId);
        // A missing id caches null, which this check treats as a miss, so an absent view is
        // searched for again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public ItemViewHolder setVisible(int viewId, boolean visibility) {
        // False hides with GONE, so the view also gives up its layout space.
        this.findView(viewId).setVisibility(visibility ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHolder setTag2(int viewId, String tag) {
        this.findView(viewId).setTag(tag);
        return this;
    }

    public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener clickListener) {
        this.findView(viewId).setOnClickListener(clickListener);
        return this;
    }

    /**
     * Throws ClassCastException unless the view implements Checkable; setText2 and the image
     * setters likewise need a TextView or ImageView.
     */
    public ItemViewHolder setChecked(int viewId, boolean checked) {
        ((Checkable) this.findView(viewId)).setChecked(checked);
        return this;
    }

    public ItemViewHolder setText2(int viewId, String text) {
        ((TextView) this.findView(viewId)).setText(text);
        return this;
    }

    public ItemViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) this.findView(viewId)).setImageResource(resId);
        return this;
    }

    public ItemViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) this.findView(viewId)).setImageDrawable(drawable);
        return this;
    }

    public ItemViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ((ImageView) this.findView(viewId)).setImageBitmap(bitmap);
        return this;
    }


}
