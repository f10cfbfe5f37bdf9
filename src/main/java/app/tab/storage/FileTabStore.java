/*
 * Saves the open tabs to one file as a marshalled Android Parcel holding a Bundle. save stores
 * each tab's Bundle under tab_0, tab_1 and so on, plus the selected index under cur, and deletes
 * the file when nothing is left to store. load reads the Bundle back, orders the tabs by the
 * number in their key and rebuilds a TabState. readBundle and writeBundle do the Parcel and file
 * I/O.
 */
package app.tab.storage;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import app.backup.RestoredTabsLocator;
import app.tabs2.SavedTab;
import app.tabs2.UrlSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class FileTabStore implements TabStore {
   public final File file;

   public FileTabStore(RestoredTabsLocator restoredTabsLocator) {
      file = restoredTabsLocator.getRestoredTabsFile();
      final File parent = file.getParentFile();
      // A missing parent directory is created here; if that fails, only a warning is logged, and
      // writeBundle later returns false when it cannot open the file.
      final boolean goodParentDirectory = parent != null && (parent.exists() || parent.mkdirs());
      if (!goodParentDirectory) {
         Timber.w("can not make tabs parent file");
      }
   }

   @Override
   public TabState load() {
      TabState tabState = new TabState();
      if (file.exists()) {
         Bundle b = readBundle();
         if (b != null && !b.isEmpty()) {
            int selectedIndex = b.getInt("cur", 0);
            Iterator<String> iterator = b.keySet().iterator();
            int[] intArray = new int[b.size()];
            int count = 0;

            while(iterator.hasNext()) {
               String key = iterator.next();
               if (key.startsWith("tab_")) {
                  String nrString = key.substring("tab_".length());
                  if (TextUtils.isDigitsOnly(nrString)) {
                     int nr = Integer.parseInt(nrString);
                     intArray[count++] = nr;
                  }
               }
            }

            int[] indices = Arrays.copyOf(intArray, count);
            // Bundle key order is not defined, so the numbers are sorted: keys tab_2, tab_0 and
            // tab_10 load in the order 0, 2, 10.
            Arrays.sort(indices);
            List<UrlSource> tabs = new ArrayList<>();

            for(int i = 0; i < count; ++i) {
               Bundle tabBundle = b.getBundle("tab_" + indices[i]);
               if (tabBundle == null) {
                  // A dropped tab at or before the selected one moves the selection down by one.
                  if (i <= selectedIndex) {
                     --selectedIndex;
                  }
               } else {
                  final UrlSource tab = new SavedTab(tabBundle);
                  tabs.add(tab);
               }
            }

            tabState.setTabs(tabs);

            // Clamps the selection into range: with two tabs and cur 5 the index becomes 1, and if
            // no tab was kept it becomes -1.
            tabState.setCurrentIndex(Math.min(tabs.size() - 1, Math.max(selectedIndex, 0)));
         }
      }
      return tabState;
   }

   @Override
   public boolean exists() {
      return file.exists();
   }

   @Override
   public boolean save(TabState tabState) {
      if (tabState != null && !tabState.isEmpty()) {
         final Bundle bundle = new Bundle();
         int currentIndex = tabState.getCurrentIndex();

         // Counts the tabs actually stored and gives each the next key number, so the stored keys
         // always run without gaps from tab_0.
         int skipped = 0;
         for (UrlSource tab : tabState.getTabs()) {
            Bundle tabBundle = toBundle(tab);
            if (tabBundle == null) {
               // A dropped tab at or before the selected one moves the selection down by one.
               if (skipped <= currentIndex) {
                  --currentIndex;
               }
            } else {
               bundle.putBundle("tab_" + skipped, tabBundle);
               skipped++;
            }
         }

         if (skipped == 0) {
            return delete();
         }

         // Example: tabs [A with no URL, B, C] with current index 2. A is dropped and the index
         // falls to 1, B is stored as tab_0 and C as tab_1, and cur is saved as 1, which still
         // points at C.
         bundle.putInt("cur", Math.min(skipped - 1, Math.max(0, currentIndex)));
         return writeBundle(bundle);
      } else {
         return delete();
      }
   }

   /**
    * A SavedTab reuses its own Bundle. Any other tab is stored as only its URL under the key URL,
    * and a tab with no URL is skipped by returning null.
    */
   public final Bundle toBundle(UrlSource tab) {
      if (tab == null) {
         return null;
      } else if (tab instanceof SavedTab) {
         return ((SavedTab)tab).getBundle();
      } else {
         String url = tab.getUrl();
         if (url == null || url.isEmpty()) {
            return null;
         }

         final Bundle b = new Bundle();
         b.putString("URL", url);
         return b;
      }
   }

   public final Bundle readBundle() {
      if (!file.exists()) {
         return null;
      } else {
         try {
            FileInputStream fis = new FileInputStream(file);

            Bundle _b;
            try {
               Parcel parcel = Parcel.obtain();
               // Reads the whole file in one call sized by the channel length, then rewinds the
               // parcel before reading the Bundle out of it.
               int count = (int)fis.getChannel().size();
               byte[] marshalledParcel = new byte[count];
               fis.read(marshalledParcel, 0, count);
               parcel.unmarshall(marshalledParcel, 0, count);
               parcel.setDataPosition(0);
               Bundle b = parcel.readBundle(Bundle.class.getClassLoader());
               if (b != null) {
                  b.putAll(b);
               }

               _b = b;
               parcel.recycle();
            } catch(Throwable error) {
               try {
                  fis.close();
               } catch (Throwable ignored) {
               }
               throw error;
            }
            fis.close();

            return _b;
         } catch(IOException | NullPointerException error) {
            Timber.e("Unable to read bundle from storage");
            return null;
         }
      }
   }

   /**
    * A file that is already absent counts as a successful delete.
    */
   public boolean delete() {
      if (!file.exists()) {
         return true;
      } else {
         try {
            return file.delete();
         } catch (Exception error) {
            Timber.w(error);
            return false;
         }
      }
   }

   /**
    * Overwrites the whole file and returns false only on an IOException; the stream is closed on
    * every failure.
    */
   public final boolean writeBundle(Bundle bundle) {
      try {
         FileOutputStream fos = new FileOutputStream(file);

         try {
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(bundle);
            fos.write(parcel.marshall());
            fos.flush();
            parcel.recycle();
         } catch(Throwable error) {
            try {
               fos.close();
            } catch (Throwable ignored) {
            }
            throw error;
         }
         fos.close();

         return true;
      } catch(IOException error) {
         Timber.e(error);
         return false;
      }
   }
}
