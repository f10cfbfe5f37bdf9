package app.history;

import app.download.scan.DownloadCache;

import e.a.d_2;

import g.a.a_2;

/**
 * Provider that builds OfflinePagesViewModel, taking a fresh DownloadCache from the provider on
 * each get().
 */
public final class OfflinePagesViewModelFactory implements d_2<OfflinePagesViewModel> {

    public final a_2<DownloadCache> repositoryProvider;

    public OfflinePagesViewModelFactory(a_2<DownloadCache> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public OfflinePagesViewModel get() {
        return newViewModel(repositoryProvider.get());
    }

    public static OfflinePagesViewModelFactory create(a_2<DownloadCache> repositoryProvider) {
        return new OfflinePagesViewModelFactory(repositoryProvider);
    }

    public static OfflinePagesViewModel newViewModel(DownloadCache repository) {
        return new OfflinePagesViewModel(repository);
    }
}
