/*
 * Makes item views through a ViewProvider, with onItemViewCreated as a hook that both
 * view-creation paths call once per new view before it is wrapped in a holder.
 */
package app.sections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ItemViewAdapter<T> extends BaseListAdapter<T> {

    public final ViewProvider viewProvider;

    public ItemViewAdapter(ViewProvider viewProvider, List<T> items) {
        super(items);
        this.viewProvider = viewProvider;
    }

    @Override
    public View createItemView(Context context, ViewGroup parent) {
        final View itemView = viewProvider.createView(parent);
        onItemViewCreated(itemView);
        return itemView;
    }

    /**
     * Empty by default; override for setup that does not depend on the bound item.
     */
    public void onItemViewCreated(View view) {

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewProvider.createView(parent);
        onItemViewCreated(view);
        return new ItemViewHolder(view);
    }
}
