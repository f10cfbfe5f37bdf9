/*
 * Settings screen with two entries. Id 1 opens a dialog whose seekbar sets a dim level over a
 * preview text, and id 2 toggles a stored display flag. While the seekbar moves it paints a
 * translucent black rounded rectangle over the preview. The level is saved only when the touch
 * ends, and saving it, like the toggle, sets flag 128 on ToolbarFlags. The dialog content is built
 * once, kept in contentView and taken off its old parent each time it is shown again.
 */
package app.settings;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.widget.TitleBar;

import app.list.item.ItemAdapter;
import app.list.item.MenuItem;
import d.h.g.list.DialogBuilder;
import app.ui.util.ThemeUtils;
import app.ui.util.ColorUtils;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;

import app.builder.ViewBuilderImpl;

import app.ui.fragment.ListFragment;
import app.util.TitleBarUtils;
import app.util.AppUtils;
import app.settings2.SettingsStore2;
import app.settings2.ToolbarFlags;
import app.di.AppAccessors;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.List;

public class DisplaySettingsFragment extends ListFragment implements ItemAdapter.ItemClickListener {

    public final SettingsStore2 settings = AppAccessors.getAppSettingsAccess();

    public ItemAdapter optionsAdapter;
    /**
     * Cached dialog content; buildContentView creates it on first use and reuses it afterwards.
     */
    public View contentView = null;

    private void styleDescription(TextView view) {
        view.setText(AppUtils.getPreviewText(requireContext()));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        view.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a4));
    }

    /**
     * alpha is the 0–255 alpha channel of Color.argb; the seekbar passes its progress here, so a
     * progress of 77 gives argb(77, 0, 0, 0), about 30% black.
     */
    public final Drawable createBackground(int alpha) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(ThemeUtils.getThemeDimension(requireContext(), R.dimen.ab));
        background.setColor(Color.argb(alpha, 0, 0, 0));
        return background;
    }

    private void configureSeekBar(FrameLayout frame, SeekBar seekBar) {
        // The maximum of 154 caps the overlay at 154/255, about 60% black.
        seekBar.setMax(70 + 84);
        seekBar.setProgressDrawable(ColorUtils.getDrawable(requireContext(), R.drawable.am));
        seekBar.setThumb(ColorUtils.getDrawable(requireContext(), R.drawable.an));
        seekBar.setMinimumHeight(ViewUtil.dpToPx(requireContext(), 2F));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Repaints on every change, whether it comes from the user or from setProgress.
                frame.setForeground(createBackground(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stores the level only when a touch ends, so the preview can follow the drag
                // without a store write on each step.
                settings.setDimLevel(seekBar.getProgress());
                ToolbarFlags.getInstance().setFlag128(true);
            }
        });
    }

    public final View buildContentView() {
        if(contentView == null) {
            LinearLayout wrapper = new ViewBuilderImpl<>(new LinearLayout(requireContext()))
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setCallback((view) -> view.setOrientation(LinearLayout.VERTICAL))
                    .build();

            FrameLayout frame = new ViewBuilderImpl<>(new FrameLayout(requireContext()))
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setMargin(22, 16, 22, 16, 1)
                    .build();

            TextView textView = new ViewBuilderImpl<>(new TextView(requireContext()))
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setPadding(0, 32, 0, 32, 1)
                    .setCallback(this::styleDescription)
                    .build();

            SeekBar seekBar = new ViewBuilderImpl<>(new SeekBar(new ContextThemeWrapper(getActivity(), R.style.v)))
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setPadding(16, 0, 16, 0, 1)
                    .setMargin(16, 0, 16, 16, 1)
                    .setCallback(seekBar1 -> configureSeekBar(frame, seekBar1))
                    .build();

            frame.addView(textView);
            wrapper.addView(frame);
            wrapper.addView(seekBar);

            // Restores the saved level as the slider's starting position.
            seekBar.setProgress(settings.getDimLevel());

            contentView = wrapper;
        } else {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }

        return contentView;
    }

    @Override
    public void onItemClick(View view, int position, MenuItem item) {
        switch (item.getId()) {
            case 2:
                // toggleSelected flips the item and returns its new state.
                boolean enabled = item.toggleSelected();

                // The toast appears only when turning the option on while the web settings flags
                // report no support and the device runs below Android 10.
                if (enabled && !settings.getWebSettingsFlags().isSupported() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    ToastUtils.showToast(requireContext(), R.string.mz);
                }

                settings.setDisplayToggle(enabled);
                // Redraws the row; with the item animator removed in onViewCreated this happens
                // without a change animation.
                optionsAdapter.notifyItemChanged(position);
                ToolbarFlags.getInstance().setFlag128(true);
                break;
            case 1:
                showOpacityDialog();
                break;
        }
    }

    public final void showOpacityDialog() {
        DialogBuilder.with(requireContext())
                .setCustomView(buildContentView())
                .show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(1, getString(R.string.l5)));
        items.add(new MenuItem(2, getString(R.string.ho), getString(R.string.hp), settings.isDisplayToggleOn()));

        optionsAdapter = new ItemAdapter(items);
        optionsAdapter.setListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(optionsAdapter);
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        TitleBarUtils.setTitleRes(titleBar, R.string.a_);
    }
}
