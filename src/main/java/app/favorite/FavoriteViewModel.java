/*
 * Holds the state shared by the pager modal and its two pages. count is the page index, favorite
 * is the item opened for editing, pending is an edited item for the list to update, and changed
 * asks the modal to close. Each public LiveData field is a read-only alias of its mutable source.
 * passCount is a plain int for the grid's minimum column count, and setValue calls must run on the
 * main thread.
 */
package app.favorite;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.HistoryItem;

public class FavoriteViewModel extends ViewModel {
  public final MutableLiveData<Integer> countSource = new MutableLiveData<>();
  public LiveData<Integer> count = countSource;

  public final MutableLiveData<HistoryItem> favoriteSource = new MutableLiveData<>();
  public LiveData<HistoryItem> favorite = favoriteSource;

  public final MutableLiveData<HistoryItem> pendingSource = new MutableLiveData<>();
  public LiveData<HistoryItem> pending = pendingSource;

  public final MutableLiveData<Boolean> changedSource = new MutableLiveData<>();
  public LiveData<Boolean> changed = changedSource;

  public int passCount = 0;

  public void setFavoriteChanged(boolean changed) {
    changedSource.setValue(changed);
  }

  public int getPassCount() {
    return passCount;
  }

  public void setPassCount(int passCount) {
    this.passCount = passCount;
  }

  /**
   * A null item still switches to the edit page, leaving the previous favorite in place.
   */
  public void edit(HistoryItem favorite) {
    if (favorite != null) {
      favoriteSource.setValue(favorite);
    }
    countSource.setValue(1);
  }

  /**
   * A null result still returns to the list page without touching pending.
   */
  public void finishEdit(HistoryItem pending) {
    if (pending != null) {
      pendingSource.setValue(pending);
    }
    countSource.setValue(0);
  }
}
