/*
 * Dagger factory that builds OfflinePagesViewModel instances from a DownloadCache provider, either
 * through a factory instance or through the static helpers.
 */
package app.history;

import app.download.scan.DownloadCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflinePagesViewModelFactory implements Factory<OfflinePagesViewModel> {

    public final Provider<DownloadCache> repositoryProvider;

    public OfflinePagesViewModelFactory(Provider<DownloadCache> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public OfflinePagesViewModel get() {
        // Fetches a DownloadCache from the provider on each call and builds a new view model with
        // it.
        return newViewModel(repositoryProvider.get());
    }

    public static OfflinePagesViewModelFactory create(Provider<DownloadCache> repositoryProvider) {
        return new OfflinePagesViewModelFactory(repositoryProvider);
    }

    /**
     * Static path that builds the view model without a factory instance.
     */
    public static OfflinePagesViewModel newViewModel(DownloadCache repository) {
        return new OfflinePagesViewModel(repository);
    }
}
