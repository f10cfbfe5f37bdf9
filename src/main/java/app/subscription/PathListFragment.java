/*
 * Shows each line of a text file as a row in a list, with the file path and an optional title
 * taken from the fragment arguments. The path field is set only in onConfigureTitleBar, so the
 * load started in onViewCreated depends on that having run first. The file is read on the io
 * scheduler, and the lines are copied into the list the adapter already holds on the main thread.
 * Tapping a row opens a message dialog showing that line.
 */
package app.subscription;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valmeno.support.widget.TitleBar;

import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.ViewProvider;

import io.reactivex.rxjava3.core.Single;

import app.ui.fragment.ListFragment;
import app.util.FileUtils;
import app.util.TitleBarUtils;
import app.ui.util.ToastUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import mark.viaa.gp.R;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

public class PathListFragment extends ListFragment {
    public String path;
    public List<String> paths;
    public ItemViewAdapter<String> adapter;

    /**
     * Builds the bundle that onConfigureTitleBar reads back; a null or empty title is left out, so
     * the default title resource is used instead.
     */
    public static Bundle newArguments(String path, String title) {
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        if (!TextUtils.isEmpty(title)) {
            arguments.putString("title", title);
        }
        return arguments;
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        // Default title, kept when the arguments carry no "title" key.
        String title = getString(R.string.ag);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("path")) {
                path = arguments.getString("path");
            }
            if (arguments.containsKey("title")) {
                title = arguments.getString("title");
            }
        }
        TitleBarUtils.setTitle(titleBar, title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter keeps this same list instance, so onPathsLoaded must change it in place
        // rather than assign a new list.
        paths = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        (adapter = new ItemViewAdapter<String>(ViewProvider.textOnly(), paths) {
            @Override
            public void bindItem(ItemViewHolder holder, String value, int position) {
                holder.setText2(ViewProvider.titleId, value);
            }
        }).setOnItemClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);

        // Reading runs on the io scheduler and results arrive on the main thread. The subscription
        // is disposed with this fragment's lifecycle. A failure is only logged, so the list stays
        // empty.
        Single.just(path)
                .map(FileUtils::readLines)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onPathsLoaded, Timber::e);
    }

    private void onItemClick(View view, int position) {
        // The position indexes paths directly because the adapter shows that list in the same
        // order.
        ToastUtils.showMessageDialog(requireContext(), R.string.ag, paths.get(position));
    }

    private void onPathsLoaded(List<String> loadedPaths) {
        // Clearing and refilling keeps the adapter's list reference valid. An empty file turns on
        // the empty state below.
        paths.clear();
        paths.addAll(loadedPaths);
        adapter.notifyDataSetChanged();
        Timber.d("count: %d", loadedPaths.size());
        setShowingEmpty(loadedPaths.isEmpty());
    }
}
