/*
 * Dialog that pages between the script list for a URL and the action menu of one chosen script,
 * and turns chosen actions into navigation, a toggle or a callback. It owns the PagerViewModel
 * that both child pages fetch through their parent, passes it the URL from its arguments and feeds
 * it page-map JSON through loadUrl. Swiping is off, so the pager only moves when selectedIndexData
 * changes, and action ids from the children are dispatched in onActionSelected.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.lifecycle.ViewModelProvider;

import app.ui.ResponsiveDialogFragment;
import app.ui.util.FragmentNav;
import app.editor.ScriptEditFragment;
import app.editor.ScriptListFragment;
import app.builder.ViewBuilderImpl;
import d.h.g.list.DialogBuilder.ActionItem;

public class WebPagerFragment extends ResponsiveDialogFragment {

    public interface OnItemSelectedListener {
        /**
         * Receives the current entry's content and the page URL from a -1 row, called right after
         * the dialog is dismissed.
         */
        void onItemSelected(String content, String name);
    }

    // Page 0 lists the entries, page 1 shows the actions of the selected entry.
    public static class PagerAdapter extends FragmentStateAdapter {

        public PagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return new EntryListFragment();
            } else if (position == 1) {
                return new PageMenuFragment();
            }
            // Any other position gets an empty Fragment; getItemCount limits the pager to
            // positions 0 and 1.
            return new Fragment();
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    public PagerViewModel viewModel;
    public ViewPager2 viewPager;
    public PagerAdapter adapter;
    /**
     * Only used for -1 actions; while it is null, page rows do nothing.
     */
    public OnItemSelectedListener listener;

    private void selectPage(Integer index) {
        viewPager.setCurrentItem(index, true);
    }

    private void onActionSelected(ActionItem action) {
        // -1: page entry, 0/1: open the editor, 2: toggle the entry, 3: open the list
        switch (action.getId()) {
            case 0:
            case 1: {
                // When no navigation host fragment is found the action is ignored and the dialog
                // stays open.
                Fragment targetFragment = FragmentNav.findNavFragment(getActivity());
                if (targetFragment != null) {
                    dismiss();
                    final Bundle args;
                    if (action.getId() == 0) {
                        // Id 0 opens the editor seeded with the URL; id 1 opens it for the
                        // selected entry's id, which is 0 if none is selected.
                        args = ScriptEditFragment.newUrlArguments(viewModel.getUrl());
                    } else {
                        args = ScriptEditFragment.newIdArguments(viewModel.getCurrentEntryId());
                    }
                    FragmentNav.navigate(targetFragment, ScriptEditFragment.class,
                            args);
                }
                break;
            }
            case 2: {
                viewModel.toggleChecked();
                break;
            }
            case 3: {
                Fragment targetFragment = FragmentNav.findNavFragment(getActivity());
                if (targetFragment != null) {
                    dismiss();
                    FragmentNav.navigate(targetFragment, ScriptListFragment.class);
                }
                break;
            }
            case -1: {
                String content = viewModel.getCurrentContent();
                String name = action.getText();
                // All three must be non-null; otherwise the tap is ignored and the dialog stays
                // open.
                if (listener != null && content != null && name != null) {
                    dismiss();
                    listener.onItemSelected(content, name);
                }
                break;
            }
        }
    }

    public static WebPagerFragment newInstance(String url) {
        final Bundle args = new Bundle();
        // Read back under the same "url" key in onViewCreated.
        args.putString("url", url);

        final WebPagerFragment fragment = new WebPagerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager.setUserInputEnabled(false);

        // The child fragment manager makes this fragment the parent of both pages, which is how
        // they reach this fragment's ViewModel.
        adapter = new PagerAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);

        final Bundle args = getArguments();
        // Missing or empty arguments give a null URL, which is still passed to setUrl and from
        // there to fetchEntries.
        final String url = args != null && !args.isEmpty() ? args.getString("url") : null;
        viewModel.setUrl(url);

        viewModel.selectedIndexData.observe(getViewLifecycleOwner(), integer -> selectPage(integer));
        viewModel.actionData.observe(getViewLifecycleOwner(), action -> onActionSelected(action));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The string is the page-map JSON for parsePages.
     */
    public void loadUrl(String data) {
        viewModel.parsePages(data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment; onViewCreated and both child pages rely on it being set here
        // first.
        viewModel = new ViewModelProvider(this).get(PagerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewPager = new ViewBuilderImpl<>(new ViewPager2(requireContext()))
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .build();
        return viewPager;
    }
}
