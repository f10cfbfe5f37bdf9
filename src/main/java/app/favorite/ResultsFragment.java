package app.favorite;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.i.v;
import b.k.e.f_2;
import b.k.e.j_2;

import app.ui.fragment.ModalFragment;
import app.util.AsyncTasks;
import app.util.AvatarUtils;
import app.settings2.ToolbarFlags;
import app.search.history.HistoryDao;
import app.model.HistoryItem;
import app.di.AppAccessors;
import app.ui.util.ViewUtil;
import d.h.g.snackbar.Snackbar;

import f.a.a.b.p;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

/**
 * Grid of all favorites. It supports drag to reorder, delete with undo, and edits that are handed
 * to the shared FavoriteViewModel.
 */
public class ResultsFragment extends ModalFragment {
  public RecyclerView recyclerView;
  public AvatarListAdapter adapter;
  public List<HistoryItem> results;
  public GridLayoutManager layoutManager;
  public FavoriteViewModel viewModel;
  public HistoryDao repository;

  private List fetchResults() {
    return repository.getAll();
  }

  private void setResults(List items) {
    results.clear();
    results.addAll(items);
    adapter.m();
  }

  private void onBackClick(View view) {
    viewModel.setFavoriteChanged(true);
  }

  private void onItemClick(View view, int position) {
    viewModel.edit(results.get(position));
  }

  private void onItemDelete(View view, int position) {
    removeResult(position);
  }

  private void restoreResult(HistoryItem item, int position) {
    // On undo the item is saved again as a new row, so it gets a new id. Ids of 0 or less mean
    // failure, and then nothing is shown.
    long newId = repository.save(item);
    if (newId > 0L) {
      // If the fragment is already gone, the row is still restored in the database but not in the
      // list.
      if (!e1()) {
        item.setId((int) newId);
        results.add(position, item);
        adapter.p(position);
      }
    }
  }

  @Override
  public View z1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.v, container, false);
  }

  @Override
  public void U1(final View view, Bundle savedInstanceState) {
    super.U1(view, savedInstanceState);

    // Set up listeners.
    view.findViewById(R.id.ep)
      .setOnClickListener(this::onBackClick);

    recyclerView = view.findViewById(R.id.d5);
    recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

    adapter = new AvatarListAdapter(
      results,
      AvatarUtils.getIconDir(d0()),
      AppAccessors.getAppSettingsAccess().getFavoritesDesign(),
      d0().getResources()
    );
    adapter.setOnItemClickListener(this::onItemClick);
    adapter.setAvatarClickListener(this::onItemDelete);

    layoutManager = new GridLayoutManager(d0(), 4);
    updateSpanCount();
    recyclerView.setLayoutManager(layoutManager);

    RecyclerView.l_2 animator = new f_2();
    animator.x(100L);
    recyclerView.setItemAnimator(animator);

    recyclerView.setAdapter(adapter);

    // Drag in all four directions, no swipe.
    j_2 touchHelper = new j_2(new j_2.i_2(51, 0) {
      private int fromPosition;
      private int toPosition;
      private boolean dragged;

      @Override
      public void A(RecyclerView.c0 viewHolder, int actionState) {
        super.A(viewHolder, actionState);
        if (actionState == 0 || viewHolder == null) {
          // Ignore idle states.
        } else {
          // fromPosition is captured when the drag starts. toPosition is updated on every move in
          // z, and the two are compared when the drag goes idle.
          dragged = actionState == 2;
          fromPosition = viewHolder.k();
          toPosition = fromPosition;
        }

        // Runs on the same call that delivered idle (0), after a drag started. A drag that ends
        // where it began writes nothing.
        if (dragged && actionState == 0) {
          // Just completed drag gesture.
          dragged = false;
          if (fromPosition != toPosition) {
            // Notify position changed.
            ToolbarFlags.getInstance().setFavoritesChanged(true);
            AsyncTasks.execute(this::persistOrder);
          }
        }
      }

      private void persistOrder() {
        // Only the first and last positions of the whole drag are sent to the repository, not each
        // step.
        repository.move(fromPosition, toPosition);
      }

      @Override
      public void B(RecyclerView.c0 viewHolder, int direction) {
        int position = viewHolder.k();
        removeResult(position);
      }

      @Override
      public boolean y(RecyclerView recyclerView, RecyclerView.c0 viewHolder, RecyclerView.c0 target) {
        int fromPosition = viewHolder.k();
        int toPosition = target.k();
        // The adapter is told about every step here, and z keeps results in the same order.
        adapter.q(fromPosition, toPosition);
        return true;
      }

      @Override
      public void z(RecyclerView recyclerView, RecyclerView.c0 viewHolder, int fromPos, RecyclerView.c0 target, int toPos, int x, int y) {
        super.z(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        HistoryItem fromItem = results.remove(fromPos);
        results.add(toPos, fromItem);
        toPosition = toPos;
      }
    });
    touchHelper.m(recyclerView);

    // Edits finished on the other page come back through pending and replace the item with the
    // same id.
    viewModel.pending.h(Y0(), this::updateResult);

    loadResults();
  }

  public final void loadResults() {
    p.f(this::fetchResults)
      .k(f.a.a.i.a_2.b())
      .i(f.a.a.a.d.b_2.b())
      .l(c.b_2.a(c.s.a.b_2.g(this)))
      .a(this::setResults, l.a.a_2::d)
    ;
  }

  public final void removeResult(int position) {
    if (results == null || position < 0 || position >= results.size())
      return;
    HistoryItem item = results.remove(position);
    // A copy without the id is kept, so undo inserts a fresh row.
    final HistoryItem removedItem = new HistoryItem(
      item.getUrl(),
      item.getTitle(),
      item.getIconUrl(),
      item.getFolderId(),
      item.getPosition(),
      item.getCreatedAt()
    );
    // createdAt and position are set again after construction, so the restored copy keeps the
    // original values.
    removedItem.setCreatedAt(item.getCreatedAt());
    removedItem.setPosition(item.getPosition());
    adapter.v(position);
    repository.delete(item.getId());
    ToolbarFlags.getInstance().setFavoritesChanged(true);

    Snackbar snackbar = new Snackbar(
      g0(),
      V0(R.string.j9, item.getTitle()),
      U0(R.string.sx),
      () -> restoreResult(removedItem, position)
    );
    snackbar.show();
  }

  public final void updateResult(HistoryItem item) {
    if (item == null) return;
    int pos = -1;
    // The search goes from the end, so a duplicate id resolves to its last occurrence.
    for (int i = results.size() - 1; i >= 0; i--) {
      HistoryItem result = results.get(i);
      if (result.getId() == item.getId()) {
        pos = i;
        break;
      }
    }
    if (pos >= 0) {
      results.set(pos, item);
      adapter.n(pos);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    int oldOrientation = d0().getResources().getConfiguration().orientation;
    l.a.a_2.a("old: %d, new: %d", oldOrientation, newConfig.orientation);
    super.onConfigurationChanged(newConfig);
    if (viewModel != null && recyclerView != null && layoutManager != null) {
      // After a rotation the passed-in minimum column count is dropped, and the count is worked
      // out only from the new width.
      viewModel.setPassCount(0);
      updateSpanCount();
    }
  }

  public final void updateSpanCount() {
    if (recyclerView == null || layoutManager == null) {
      return;
    }
    int width = ViewUtil.getScreenWidth(d0());
    int cellWidth = adapter.getItemWidth() + ViewUtil.dpToPx(d0(), 18F);
    // The number of columns is capped by 540 dp of cell width, whatever the screen size.
    int maxSpanCount = ViewUtil.dpToPx(d0(), 540F) / cellWidth;
    // When not full width, one extra cell of width is held back, so i columns need (i + 1) cells.
    int appDrawerOffset = AppAccessors.getAppSettingsAccess().getDisplayOptions().isFullWidth() ? 0 : 1;
    // This half-max fallback only applies if no count fits, which cannot happen because i = 0
    // always fits.
    int spanCount = maxSpanCount / 2;
    // Largest column count that still fits the width.
    for (int i = maxSpanCount; i >= 0; i--) {
      if (width >= (i + appDrawerOffset) * cellWidth) {
        spanCount = i;
        break;
      }
    }
    l.a.a_2.a("calc count: %d, pass count: %d", spanCount, viewModel.getPassCount());
    // The count passed in from the caller acts as a floor, even when it overflows the width. In
    // that case hPadding goes negative and the padding is set to 0.
    spanCount = Math.max(spanCount, viewModel.getPassCount());
    // The grid is centered. For example, width 1080, cell 270 and 3 columns give (1080 - 810) / 2
    // = 135 px on each side.
    int hPadding = (width - (spanCount * cellWidth)) / 2;
    if (hPadding > 0) {
      recyclerView.setPadding(hPadding, 0, hPadding, 0);
    } else {
      recyclerView.setPadding(0, 0, 0, 0);
    }
    layoutManager.c3(spanCount);
  }

  @Override
  public void v1(Bundle savedInstanceState) {
    super.v1(savedInstanceState);
    repository = AppAccessors.getRepositoryAccess();
    results = new ArrayList<>();
    if (H0() != null) {
      viewModel = new v(H0()).a(FavoriteViewModel.class);
    }
  }
}
