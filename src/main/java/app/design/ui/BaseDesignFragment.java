/*
 * Base for the designer pages. Each page supplies its items through buildItems and reacts to their
 * codes in onItemClicked. onCreate takes the DesignViewModel from the parent fragment and the
 * settings store. onViewCreated puts the items in a horizontal five-per-page list. Toggles,
 * spinners and badge sliders report back through the adapter callbacks. One SeekBar is shared by
 * all badge items; its range is offset by each item's minimum, and the page is notified only when
 * a drag ends.
 */
package app.design.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragment.ModalFragment;
import app.design.DesignViewModel;
import app.design.ui.adapter.DesignItemAdapter;
import h.a.s.q.u.icon.BadgeIcon;
import h.a.s.q.u.icon.BaseIcon;
import h.a.s.q.u.icon.SimpleIcon;
import h.a.s.q.u.icon.ToggleIcon;
import app.di.AppAccessors;
import app.settings2.SettingsStore2;

import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import mark.via.custom.children.view.LinearLayoutPagerManager;
import mark.viaa.gp.R;

/**
 * 各类设置页
 */
public abstract class BaseDesignFragment extends ModalFragment implements DesignItemAdapter.Callback {
    
    /**
     * Set in onCreate, so a subclass must call super.onCreate before reading its bundle from it.
     */
    public DesignViewModel designViewModel;
    public SettingsStore2 designManager;
    public RecyclerView recyclerView;
    public DesignItemAdapter adapter;
    /**
     * One slider shared by all badge items; adapter.getSliderPosition() holds the bound item, or
     * -1 when hidden.
     */
    public SeekBar seekBar;

    public abstract List<BaseIcon> buildItems();
    
    // view

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.r, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        //init list
        recyclerView = view.findViewById(R.id.d8);
        // With no item animator, the repeated notifyItemChanged calls made while sliding redraw
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutPagerManager(requireContext(), RecyclerView.HORIZONTAL, 5, false));
        // buildItems runs here, after the subclass's onCreate but before any code after super in
        // its onViewCreated.
        adapter = new DesignItemAdapter(buildItems());
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        
        seekBar = view.findViewById(R.id.d_);
    }

    //events & updating ui

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel belongs to the home page designer holding this page, so every design page
        // and the designer's preview share one DesignViewModel.
        designViewModel = new ViewModelProvider(requireParentFragment()).get(DesignViewModel.class);
        designManager = AppAccessors.getAppSettingsAccess();
    }

    @Override
    public void onSwitchToggled(ToggleIcon changedItem, int position) {
        // Closes an open slider first, so it does not stay bound to one item while another
        // changes.
        if (adapter.getSliderPosition() >= 0) {
            seekBar.setVisibility(View.GONE);
            adapter.setSliderPosition(-1);
        }
        // The state is flipped before onItemClicked, so subclasses read the new value.
        changedItem.setPrimary(!changedItem.isPrimary());
        adapter.notifyItemChanged(position);
        onItemClicked(changedItem, position);
    }

    @Override
    public void onSliderAttached(BadgeIcon changedItem, int position) {
        // Tapping the badge that is already bound to the slider hides it.
        if (adapter.getSliderPosition() == position) {
            seekBar.setVisibility(View.GONE);
            adapter.setSliderPosition(-1);
        } else {
            adapter.setSliderPosition(position);
            seekBar.setVisibility(View.VISIBLE);

            //reset listener first so setting the new range does not report progress
            seekBar.setOnSeekBarChangeListener(null);
            // The SeekBar starts at 0, so the range is shifted by the minimum: for range 24 to 80
            // at value 40, max is 56 and progress is 16.
            seekBar.setMax(changedItem.getMax() - changedItem.getMin());
            seekBar.setProgress(changedItem.getProgress() - changedItem.getMin());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each move only updates the badge display; the page is told once, in
                    // onStopTrackingTouch.
                    changedItem.setProgress(progress + changedItem.getMin());
                    adapter.notifyItemChanged(position);
                }

                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                
                @Override public void onStopTrackingTouch(SeekBar seekBar) {
                    BaseDesignFragment.this.onItemClicked(changedItem, position);
                }
            });
        }
    }

    @Override
    public void onSpinnerItemSelected(SimpleIcon changedItem, int position) {
        if (adapter.getSliderPosition() >= 0) {
            seekBar.setVisibility(View.GONE);
            adapter.setSliderPosition(-1);
        }
        onItemClicked(changedItem, position);
    }

    /**
     * Does nothing by default; each page overrides it to handle its own item codes.
     */
    public void onItemClicked(BaseIcon changedItem, int position) {}
}
