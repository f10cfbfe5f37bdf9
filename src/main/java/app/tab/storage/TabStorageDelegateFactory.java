/*
 * Dagger factory that wraps whatever TabStore the provider yields in a new TabStorageDelegate on
 * each get call.
 */
package app.tab.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TabStorageDelegateFactory implements Factory<TabStorageDelegate> {
   public final Provider<TabStore> storeProvider;

   public TabStorageDelegateFactory(Provider<TabStore> provider) {
      this.storeProvider = provider;
   }

   public static TabStorageDelegateFactory create(Provider<TabStore> provider) {
      return new TabStorageDelegateFactory(provider);
   }

   /**
    * Builds the delegate directly from a store without going through a provider.
    */
   public static TabStorageDelegate newInstance(TabStore store) {
      return new TabStorageDelegate(store);
   }

   @Override
   public TabStorageDelegate get() {
      return newInstance(storeProvider.get());
   }
}
