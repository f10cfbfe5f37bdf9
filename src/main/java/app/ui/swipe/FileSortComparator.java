package app.ui.swipe;

import app.model.HistoryItem;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Comparator;

public class FileSortComparator implements Comparator<HistoryItem> {
  @Override
  public int compare(final HistoryItem o1, final HistoryItem o2) {
    final boolean o1Folder = o1.isFolderUrl();
    final boolean o2Folder = o2.isFolderUrl();
    if (o1Folder || o2Folder) {
      if (!o1Folder) {
        return 1;
      }
      if (!o2Folder) {
        return -1;
      }
      if ("folder://".equals(o1.getUrl())) {
        return -1;
      }
      if ("folder://".equals(o2.getUrl())) {
        return 1;
      }
    }
    // Titles must be non-null, since toUpperCase is called on them.
    return Pinyin.toPinyin(o1.getTitle().toUpperCase(), "")
        .compareTo(Pinyin.toPinyin(o2.getTitle().toUpperCase(), ""));
  }
}
