/*
 * Shows the favorites as a grid page inside the pager modal, with the view model taken from the
 * parent fragment. All records load on the io thread into results. Tapping an item opens it
 * through viewModel.edit, and clicking an avatar deletes it with an undo snackbar. Dragging
 * reorders the list and stores the move in the background, and items posted to pending replace
 * their match by id. Columns are sized from the screen width, with the pass count as a lower
 * bound.
 */
package app.favorite;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.ui.fragment.ModalFragment;
import app.util.AsyncTasks;
import app.util.AvatarUtils;
import app.settings2.ToolbarFlags;
import app.search.history.HistoryDao;
import app.model.HistoryItem;
import app.di.AppAccessors;
import app.ui.util.ViewUtil;
import d.h.g.snackbar.Snackbar;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class ResultsFragment extends ModalFragment {
  public RecyclerView recyclerView;
  public AvatarListAdapter adapter;
  public List<HistoryItem> results;
  public GridLayoutManager layoutManager;
  public FavoriteViewModel viewModel;
  public HistoryDao repository;

  private List fetchResults() {
    return repository.listAll();
  }

  /**
   * Changes the list in place rather than reassigning it, because the adapter was built with this
   * same list instance.
   */
  private void setResults(List items) {
    results.clear();
    results.addAll(items);
    adapter.notifyDataSetChanged();
  }

  /**
   * Asks the pager to close through the changed value.
   */
  private void onBackClick(View view) {
    viewModel.setFavoriteChanged(true);
  }

  private void onItemClick(View view, int position) {
    viewModel.edit(results.get(position));
  }

  private void onItemDelete(View view, int position) {
    removeResult(position);
  }

  /**
   * A positive id from insertRecord means the record was stored again. The index is capped at the
   * list size, so an item removed at 5 from a list now holding 3 goes back at 3. Nothing changes
   * in the list once the fragment is detached.
   */
  private void restoreResult(HistoryItem item, int position) {
    long newId = repository.insertRecord(item);
    if (newId > 0L) {
      if (!isDetached()) {
        item.setId((int) newId);
        int index = Math.min(position, results.size());
        results.add(index, item);
        adapter.notifyItemInserted(index);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.v, container, false);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Set up listeners.
    view.findViewById(R.id.ep)
      .setOnClickListener(this::onBackClick);

    recyclerView = view.findViewById(R.id.d5);
    recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

    adapter = new AvatarListAdapter(
      results,
      AvatarUtils.getIconDir(requireContext()),
      AppAccessors.getAppSettingsAccess().getLayoutSettings(),
      requireContext().getResources()
    );
    adapter.setOnItemClickListener(this::onItemClick);
    adapter.setAvatarClickListener(this::onItemDelete);

    // Starts at 4 columns; updateSpanCount replaces this right away.
    layoutManager = new GridLayoutManager(requireContext(), 4);
    updateSpanCount();
    recyclerView.setLayoutManager(layoutManager);

    RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
    animator.setChangeDuration(100L);
    recyclerView.setItemAnimator(animator);

    recyclerView.setAdapter(adapter);

    // Drag in all four directions, no swipe.
    ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(51, 0) {
      private int fromPosition;
      private int toPosition;
      private boolean dragged;

      // A drag start (action state 2) records where the item began. The later idle state (0) ends
      // the drag, and only a real move raises the flag and stores the change. Example: moving an
      // item from 1 to 3 via 2 stores updateState(1, 3) once, because only the start and last
      // target are kept.
      @Override
      public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == 0 || viewHolder == null) {
          // Ignore idle states.
        } else {
          dragged = actionState == 2;
          fromPosition = viewHolder.getAbsoluteAdapterPosition();
          toPosition = fromPosition;
        }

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
        repository.updateState(fromPosition, toPosition);
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAbsoluteAdapterPosition();
        removeResult(position);
      }

      // Only animates the move; the list itself is reordered in onMoved.
      @Override
      public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAbsoluteAdapterPosition();
        int toPosition = target.getAbsoluteAdapterPosition();
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
      }

      @Override
      public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        HistoryItem fromItem = results.remove(fromPos);
        results.add(toPos, fromItem);
        // Tracks the last target, so persistOrder gets the final drop position.
        toPosition = toPos;
      }
    });
    touchHelper.attachToRecyclerView(recyclerView);

    viewModel.pending.observe(getViewLifecycleOwner(), this::updateResult);

    loadResults();
  }

  public final void loadResults() {
    Single.fromCallable(this::fetchResults)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
      .subscribe(this::setResults, Timber::e)
    ;
  }

  /**
   * Out-of-range positions or a null list are ignored. The copy is made before the record is
   * deleted, so undo can insert it as a new record, and restoreResult then sets its new id. The
   * delete runs on the calling thread.
   */
  public final void removeResult(int position) {
    if (results == null || position < 0 || position >= results.size())
      return;
    HistoryItem item = results.remove(position);
    final HistoryItem removedItem = new HistoryItem(
      item.getUrl(),
      item.getTitle(),
      item.getFolder(),
      item.getOrder(),
      item.getOrder(),
      item.getCreatedAt()
    );
    removedItem.setCreatedAt(item.getCreatedAt());
    removedItem.setOrder(item.getOrder());
    adapter.notifyItemRemoved(position);
    repository.deleteById(item.getId());
    ToolbarFlags.getInstance().setFavoritesChanged(true);

    Snackbar snackbar = new Snackbar(
      getActivity(),
      getString(R.string.j9, item.getTitle()),
      getString(R.string.sx),
      () -> restoreResult(removedItem, position)
    );
    snackbar.show();
  }

  /**
   * Searches from the end for an item with the same id. An item not in the list is ignored.
   */
  public final void updateResult(HistoryItem item) {
    if (item == null) return;
    int pos = -1;
    for (int i = results.size() - 1; i >= 0; i--) {
      HistoryItem result = results.get(i);
      if (result.getId() == item.getId()) {
        pos = i;
        break;
      }
    }
    if (pos >= 0) {
      results.set(pos, item);
      adapter.notifyItemChanged(pos);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    int oldOrientation = requireContext().getResources().getConfiguration().orientation;
    Timber.d("old: %d, new: %d", oldOrientation, newConfig.orientation);
    super.onConfigurationChanged(newConfig);
    if (viewModel != null && recyclerView != null && layoutManager != null) {
      // Resetting the pass count makes the new column count depend only on the width.
      viewModel.setPassCount(0);
      updateSpanCount();
    }
  }

  /**
   * A cell is the item width plus 18 dp, and at most 540 dp worth of cells are tried. The loop
   * picks the largest count that fits with one spare cell, unless the layout is highlighted.
   * Example: density 2, item width 120 px and screen 720 px give cell 156 and a maximum of 6; 3
   * fits because 4 * 156 = 624 <= 720. The padding is then (720 - 468) / 2 = 126 px per side. If
   * no count fits, half the maximum is kept.
   */
  public final void updateSpanCount() {
    if (recyclerView == null || layoutManager == null) {
      return;
    }
    int width = ViewUtil.getScreenWidth(requireContext());
    int cellWidth = adapter.getItemWidth() + ViewUtil.dpToPx(requireContext(), 18F);
    int maxSpanCount = ViewUtil.dpToPx(requireContext(), 540F) / cellWidth;
    int appDrawerOffset = AppAccessors.getAppSettingsAccess().getLayoutSettings().isHighlighted() ? 0 : 1;
    int spanCount = maxSpanCount / 2;
    // Largest column count that still fits the width.
    for (int i = maxSpanCount; i >= 0; i--) {
      if (width >= (i + appDrawerOffset) * cellWidth) {
        spanCount = i;
        break;
      }
    }
    Timber.d("calc count: %d, pass count: %d", spanCount, viewModel.getPassCount());
    spanCount = Math.max(spanCount, viewModel.getPassCount());
    int hPadding = (width - (spanCount * cellWidth)) / 2;
    if (hPadding > 0) {
      recyclerView.setPadding(hPadding, 0, hPadding, 0);
    } else {
      recyclerView.setPadding(0, 0, 0, 0);
    }
    layoutManager.setSpanCount(spanCount);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    repository = AppAccessors.getRepositoryAccess();
    results = new ArrayList<>();
    // Taken from the parent so it is the pager's instance; with no parent it stays null.
    if (getParentFragment() != null) {
      viewModel = new ViewModelProvider(getParentFragment()).get(FavoriteViewModel.class);
    }
  }
}
