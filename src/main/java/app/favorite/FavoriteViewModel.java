package app.favorite;

import androidx.lifecycle.LiveData;

import b.i.n;
import b.i.u;

import app.model.HistoryItem;

/**
 * State shared by the favorites pager and its pages. count selects the page and passCount is the
 * minimum number of grid columns.
 */
public class FavoriteViewModel extends u {
  public final n<Integer> countSource = new n<>();
  public LiveData<Integer> count = countSource;

  public final n<HistoryItem> favoriteSource = new n<>();
  public LiveData<HistoryItem> favorite = favoriteSource;

  public final n<HistoryItem> pendingSource = new n<>();
  public LiveData<HistoryItem> pending = pendingSource;

  public final n<Boolean> changedSource = new n<>();
  public LiveData<Boolean> changed = changedSource;

  public int passCount = 0;

  public void setFavoriteChanged(boolean changed) {
    changedSource.m(changed);
  }

  public int getPassCount() {
    return passCount;
  }

  public void setPassCount(int passCount) {
    this.passCount = passCount;
  }

  public void edit(HistoryItem favorite) {
    if (favorite != null) {
      favoriteSource.m(favorite);
    }
    // Page 1 is shown even when favorite is null, so the editor then keeps whatever was shown
    // last.
    countSource.m(1);
  }

  public void finishEdit(HistoryItem pending) {
    if (pending != null) {
      pendingSource.m(pending);
    }
    // A null pending value just returns to the grid, and no row is updated.
    countSource.m(0);
  }
}
