/*
 * Dagger factory that builds a new FileTabStore on each get call, taking the RestoredTabsLocator
 * from the injected provider at that moment.
 */
package app.tab.storage;

import app.backup.RestoredTabsLocator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileTabStoreFactory implements Factory<FileTabStore> {
   public final Provider<RestoredTabsLocator> locatorProvider;

   public FileTabStoreFactory(Provider<RestoredTabsLocator> provider) {
      this.locatorProvider = provider;
   }

   public static FileTabStoreFactory create(Provider<RestoredTabsLocator> provider) {
      return new FileTabStoreFactory(provider);
   }

   /**
    * Builds the store directly when a locator is already at hand, without going through the
    * provider.
    */
   public static FileTabStore newInstance(RestoredTabsLocator restoredTabsLocator) {
      return new FileTabStore(restoredTabsLocator);
   }

   @Override
   public FileTabStore get() {
      return newInstance(locatorProvider.get());
   }
}
