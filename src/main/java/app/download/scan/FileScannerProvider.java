/*
 * Dagger factory: each get call builds a new FileScanner from the Context the wrapped provider
 * returns. create builds one from a context passed in directly.
 */
package app.download.scan;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileScannerProvider implements Factory<FileScanner> {
    public final Provider<Context> contextProvider;

    public FileScannerProvider(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static FileScannerProvider of(Provider<Context> contextProvider) {
        return new FileScannerProvider(contextProvider);
    }

    public static FileScanner create(Context context) {
        return new FileScanner(context);
    }

    @Override
    public FileScanner get() {
        return create(contextProvider.get());
    }
}
