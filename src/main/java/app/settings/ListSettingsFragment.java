/*
 * Settings list that joins toggle rows and one swipe-action row with a ConcatAdapter. Toggle ids
 * 1, 2 and 4 write boolean settings, and id 3 opens WebViewSettingsFragment. The action row has
 * five views bound to option ids 0–4 and a drag area whose release picks id 5 or 6. A tap or a
 * drag opens showChoiceDialog for that id, and a long press calls showOptionDialog, which shows a
 * snackbar naming the current action with a button that reopens the choice dialog. Ids 0–6 each
 * map to one stored action, an index into array R.array.i.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.widget.DraggableLayout;
import com.valmeno.support.widget.TitleBar;

import d.h.g.list.DialogBuilder;

import app.list.item.ItemAdapter;
import app.list.item.MenuItem;
import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;
import app.settings2.SettingsStore2;
import app.di.AppAccessors;
import app.builder.ViewBuilderImpl;
import app.ui.util.FragmentNav;
import app.ui.util.ThemeUtils;
import d.h.g.snackbar.Snackbar;
import app.webview.WebViewSettingsFragment;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.List;

public class ListSettingsFragment extends ListFragment {

    public final SettingsStore2 settings = AppAccessors.getAppSettingsAccess();

    /**
     * Dispatches by item id, not by position; ids 1, 2 and 4 store the item's new state, which
     * toggleSelected returns.
     */
    private void onItemClicked(ItemAdapter adapter, View view, int position, MenuItem item) {
        switch (item.getId()) {
            case 1:
                settings.setFirstToggle(item.toggleSelected());
                break;
            case 2:
                settings.setSecondToggle(item.toggleSelected());
                break;
            case 3:
                FragmentNav.navigate(this, WebViewSettingsFragment.class);
                // Navigation changes no row, so this returns before the notify below, as does an
                // unknown id.
                return;
            case 4:
                settings.setThirdToggle(item.toggleSelected());
                break;
            default:
                return;
        }

        // Redraws the toggled row after its setting is written.
        adapter.notifyItemChanged(position);
    }

    /**
     * Reads the stored action index for optionId; an id outside 0–6 falls back to index 0.
     */
    public final void showOptionDialog(int optionId) {
        int value;

        switch (optionId) {
            case 0:
                value = settings.getFirstButtonAction();
                break;
            case 1:
                value = settings.getSecondButtonAction();
                break;
            case 2:
                value = settings.getThirdButtonAction();
                break;
            case 3:
                value = settings.getFourthButtonAction();
                break;
            case 4:
                value = settings.getFifthButtonAction();
                break;
            case 5:
                value = settings.getSwipeRightAction();
                break;
            case 6:
                value = settings.getSwipeLeftAction();
                break;
            default:
                value = 0;
                break;
        }

        // The snackbar shows entry value of R.array.i, and its R.string.a7 action reopens the
        // choice dialog for the same id.
        new Snackbar(getActivity(), ThemeUtils.getArrayItem(requireContext(), R.array.i, value), R.string.a7, () -> reopenChoiceDialog(optionId)).show();
    }

    private void reopenChoiceDialog(int optionId) {
        showChoiceDialog(optionId);
    }

    public final void showChoiceDialog(int optionId) {
        // Same id-to-getter mapping as in showOptionDialog; it must stay in step with the setter
        // switch below, which uses the same ids.
        int value;

        switch (optionId) {
            case 0:
                value = settings.getFirstButtonAction();
                break;
            case 1:
                value = settings.getSecondButtonAction();
                break;
            case 2:
                value = settings.getThirdButtonAction();
                break;
            case 3:
                value = settings.getFourthButtonAction();
                break;
            case 4:
                value = settings.getFifthButtonAction();
                break;
            case 5:
                value = settings.getSwipeRightAction();
                break;
            case 6:
                value = settings.getSwipeLeftAction();
                break;
            default:
                value = 0;
                break;
        }

        DialogBuilder.with(requireContext())
                .setSingleChoiceItems(R.array.i, value, (parent, view, i, id) -> {
                    switch (optionId) {
                        case 0:
                            settings.setFirstButtonAction(i);
                            break;
                        case 1:
                            settings.setSecondButtonAction(i);
                            break;
                        case 2:
                            settings.setThirdButtonAction(i);
                            break;
                        case 3:
                            settings.setFourthButtonAction(i);
                            break;
                        case 4:
                            settings.setFifthButtonAction(i);
                            break;
                        case 5:
                            settings.setSwipeRightAction(i);
                            break;
                        case 6:
                            settings.setSwipeLeftAction(i);
                            break;
                    }
                })
                .show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<MenuItem> basicSettings = new ArrayList<>();
        basicSettings.add(new MenuItem(1, getString(R.string.c5), settings.isFirstToggleOn()));
        basicSettings.add(new MenuItem(2, getString(R.string.tn), settings.isSecondToggleOn()));
        basicSettings.add(new MenuItem(4, getString(R.string.gk), getString(R.string.gl), settings.isThirdToggleOn()));
        // Id 3 is listed last even though it sits between 2 and 4 in number; the click handler
        // goes by id, so the order only affects display.
        basicSettings.add(new MenuItem(3, getString(R.string.ji)));

        ItemAdapter itemAdapter = new ItemAdapter(basicSettings);
        // The lambda keeps itemAdapter so onItemClicked can notify the adapter that owns the row.
        itemAdapter.setListener((view1, position, item) -> onItemClicked(itemAdapter, view1, position, item));

        // Long press goes to showOptionDialog and tap to showChoiceDialog, through the static
        // helpers at the end of the class.
        SwipeActionAdapter swipeAdapter = new SwipeActionAdapter(new SwipeActionAdapter.ActionListener() {
            @Override
            public void onOptionRequested(int position) {
                openOptionDialog(ListSettingsFragment.this, position);
            }

            @Override
            public void onChoiceRequested(int position) {
                openChoiceDialog(ListSettingsFragment.this, position);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        // ConcatAdapter lists the toggle rows first and then the single action row.
        recyclerView.setAdapter(new ConcatAdapter(itemAdapter, swipeAdapter));
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);

        TitleBarUtils.setTitleRes(titleBar, R.string.o_);
    }

    public static class SwipeActionAdapter extends RecyclerView.Adapter<SwipeActionAdapter.ActionViewHolder> {

        /**
         * May be null; each handler checks it before calling.
         */
        public final ActionListener listener;

        public SwipeActionAdapter(ActionListener listener) {
            this.listener = listener;
        }

        public interface ActionListener {
            void onChoiceRequested(int id);

            void onOptionRequested(int id);
        }

        public static class ActionViewHolder extends RecyclerView.ViewHolder {
            public ActionViewHolder(View itemView) {
                super(itemView);
            }
        }

        private void onActionClick(int id, View view) {
            if (listener != null) {
                listener.onChoiceRequested(id);
            }
        }

        private boolean onActionLongClick(int id, View view) {
            if (listener != null) {
                listener.onOptionRequested(id);
            } 

            // Returns true so the long press is consumed and no click follows it.
            return true;
        }

        // A drag of at least 0.8 either way picks the swipe slot 5 or 6
        private void onDragReleased(float value, boolean released) {
            // Only the release counts, and only with a magnitude of at least 0.8: 0.8 picks 5,
            // -0.9 picks 6, and 0.79 does nothing; ids 5 and 6 are the swipe-right and swipe-left
            // settings.
            if (listener != null && released && !(Math.abs(value) < 0.8)) {
                listener.onChoiceRequested(value > 0 ? 5 : 6);
            }
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // The inflated layout must contain the five action ids used in onBindViewHolder and
            // the drag area R.id.e5.
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.c, parent, false);

            TextView textView = new ViewBuilderImpl<>(new TextView(new ContextThemeWrapper(context, R.style.af)))
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setPadding(16, 10, 16, 10, 1)
                    .setCallback(v -> v.setText(R.string.sm))
                    .build();

            LinearLayout layout = new ViewBuilderImpl<>(new LinearLayout(context))
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCallback((view) -> view.setOrientation(LinearLayout.VERTICAL))
                    .build();

            layout.addView(textView);
            layout.addView(contentView);

            // Looked up after contentView is added, because the drag area lives inside the
            // inflated layout.
            DraggableLayout dragArea = layout.findViewById(R.id.e5);
            // The drag listener is added once per holder here and not on bind, so a rebind does
            // not stack listeners.
            dragArea.addDragListener((value, released) -> onDragReleased(value, released));

            return new ActionViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            // Parallel arrays: the view with ids[i] opens option optionIds[i].
            final int[] ids = {R.id.e8, R.id.e9, R.id.e_, R.id.ec, R.id.ea};
            final int[] optionIds = {0, 1, 2, 3, 4};

            for(int i = 0; i < ids.length; i++) {
                View actionView = holder.itemView.findViewById(ids[i]);

                // Copied into a local so each lambda captures its own id.
                int optionId = optionIds[i];

                actionView.setOnClickListener(v -> onActionClick(optionId, v));
                actionView.setOnLongClickListener(v -> onActionLongClick(optionId, v));
            }

            DraggableLayout draggableLayout = holder.itemView.findViewById(R.id.e5);
            draggableLayout.setInterceptTouchEvent(true);
            // The click listeners are set again on every bind. The drag listener is added once in
            // onCreateViewHolder.
        }

        @Override
        public int getItemCount() {
            // The adapter always has exactly one row.
            return 1;
        }
    }

    /**
     * Static forwarders that the adapter listener in onViewCreated uses to reach the fragment's
     * dialog methods.
     */
    public static void openOptionDialog(ListSettingsFragment fragment, int id) {
        fragment.showOptionDialog(id);
    }

    public static void openChoiceDialog(ListSettingsFragment fragment, int id) {
        fragment.showChoiceDialog(id);
    }
}
