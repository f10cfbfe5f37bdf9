/*
 * Assigns the view model to an OfflinePagesFragment from outside the fragment.
 */
package app.history;

public final class OfflinePagesInjector {

    public static void injectViewModel(OfflinePagesFragment target,
                                       OfflinePagesViewModel viewModel) {
        target.offlineViewModel = viewModel;
    }
}
