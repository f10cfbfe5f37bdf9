/*
 * Dagger factory: each get call builds a new DownloadList from whatever source the wrapped
 * provider returns. create builds a DownloadList from a source passed in directly.
 */
package app.download.scan;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadListProvider implements Factory<DownloadList> {
    public final Provider<DownloadSource> sourceProvider;

    public DownloadListProvider(Provider<DownloadSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public static DownloadListProvider of(Provider<DownloadSource> sourceProvider) {
        return new DownloadListProvider(sourceProvider);
    }

    public static DownloadList create(DownloadSource source) {
        return new DownloadList(source);
    }

    @Override
    public DownloadList get() {
        return create(sourceProvider.get());
    }
}
