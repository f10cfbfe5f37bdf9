package app.subscription;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import b.k.e.FadeItemAnimator;

import com.valmeno.support.widget.TitleBar;

import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.ViewProvider;

import f.a.a.b.p;

import app.ui.fragment.ListFragment;
import app.util.FileUtils;
import app.util.TitleBarUtils;
import app.ui.util.ToastUtils;
import f.a.a.i.Schedulers;
import f.a.a.a.d.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import l.a.Logger2;

import mark.viaa.gp.R;

public class PathListFragment extends ListFragment {
    public String path;
    public List<String> paths;
    public ItemViewAdapter<String> adapter;

    public static Bundle newArguments(String path, String title) {
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        // An empty title is left out, so the title bar falls back to the default string.
        if (!TextUtils.isEmpty(title)) {
            arguments.putString("title", title);
        }
        return arguments;
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        String title = U0(R.string.ag);
        // The path is only read here, from the arguments; U1 uses that path for loading, so it
        // relies on this running first.
        Bundle arguments = t0();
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
    public void U1(View view, Bundle savedInstanceState) {
        super.U1(view, savedInstanceState);

        // The adapter holds this same list, so onPathsLoaded refills it in place instead of
        // replacing it.
        paths = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(d0()));
        recyclerView.setItemAnimator(new FadeItemAnimator());

        (adapter = new ItemViewAdapter<String>(ViewProvider.textOnly(), paths) {
            @Override
            public void bindItem(ItemViewHolder holder, String value, int position) {
                holder.setText2(ViewProvider.titleId, value);
            }
        }).setOnItemClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);

        // The file is read on a background scheduler and the result is delivered on the main
        // thread, tied to this fragment's lifecycle.
        p.g(path)
                .h(FileUtils::readLines)
                .k(Schedulers.b())
                .i(AndroidSchedulers.b())
                .l(c.b_2.a(c.s.a.b_2.g(this)))
                .a(this::onPathsLoaded, Logger2::error);
    }

    private void onItemClick(View view, int position) {
        ToastUtils.showMessage(d0(), R.string.ag, paths.get(position));
    }

    private void onPathsLoaded(List<String> loadedPaths) {
        paths.clear();
        paths.addAll(loadedPaths);
        adapter.refresh();
        Logger2.debug("count: %d", loadedPaths.size());
        // An empty file leaves the loading indicator on screen.
        setShowingLoading(loadedPaths.isEmpty());
    }
}
