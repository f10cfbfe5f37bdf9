/*
 * Chooses a delegate for each item by the item's runtime class and uses that delegate's index as
 * the RecyclerView view type. Creating, binding and stable ids all go through the delegate at that
 * index. The adapter reads the item list it was given but never copies it, so callers own it and
 * must notify after changing it.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items of several types, each drawn by the delegate registered for its class.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // types and delegates are parallel lists: entry i of each forms one registration, and i is the
    // view type. Registering the same class twice leaves the later delegate unreachable, because
    // indexOf returns the first match.
    private final List<Class<?>> types = new ArrayList<>();
    private final List<AdapterDelegate> delegates = new ArrayList<>();
    private List<?> items;

    public MultiTypeAdapter(List<?> items) {
        this.items = items;
    }

    public void register(Class<?> type, AdapterDelegate<?, ?> delegate) {
        types.add(type);
        delegates.add(delegate);
    }

    public List<?> getItems() {
        return items;
    }

    /** Replaces the items without notifying; callers dispatch their own change. */
    public void setItems(List<?> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> type = items.get(position).getClass();
        // An exact class match wins. Only if there is none does the loop take the first registered
        // supertype or interface. For example, with Object registered before String, a String item
        // still gets String's index.
        int index = types.indexOf(type);
        for (int i = 0; index < 0 && i < types.size(); i++) {
            if (types.get(i).isAssignableFrom(type)) {
                index = i;
            }
        }
        if (index < 0) {
            throw new IllegalStateException("No delegate registered for " + type.getName());
        }
        return index;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegates.get(viewType).createViewHolder(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the view type the holder was created with rather than looking it up again, so the
        // delegate that made the holder also binds it.
        delegates.get(holder.getItemViewType()).bindViewHolder(holder, items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return delegates.get(getItemViewType(position)).getItemId(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any items are set.
        return items == null ? 0 : items.size();
    }
}
