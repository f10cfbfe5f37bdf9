/*
 * Hosts a file browser inside a sheet. createContentView builds a full-size FrameLayout, keeps it
 * in container and gives it CONTAINER_ID, and onViewCreated puts a FileBrowserFragment into that
 * slot through the child fragment manager.
 */
package app.translate.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ui.util.ViewUtil;
import app.builder.ViewAnchor;

import app.download2.FileBrowserFragment;

public class ContainerFragment extends SheetFragment {
    /**
     * Generated once per process, so every recreated view gets the same id and findFragmentById
     * can find a restored child.
     */
    public static final int CONTAINER_ID = ViewUtil.generateViewId();

    public FrameLayout container;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ViewAnchor<FrameLayout> builder = new ViewAnchor<>(new FrameLayout(requireContext()),
                                                       new FrameLayout.LayoutParams(-1, -1));
        return (container = builder.setId(CONTAINER_ID).getView());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container.setClickable(true);
        container.setFocusable(false);

        // Adds the child only when the slot is empty, because after recreation the child fragment
        // manager has already restored it and a new replace would swap it for a fresh one.
        if (getChildFragmentManager().findFragmentById(CONTAINER_ID) == null) {
            getChildFragmentManager()
                .beginTransaction()
                .replace(CONTAINER_ID, FileBrowserFragment.class, FileBrowserFragment.createArguments(false), null)
                .commit();
        }
    }
}
