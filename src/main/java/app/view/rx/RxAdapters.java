/*
 * Builds AutoDispose converters for a stream's as() call, scoping the stream to an Android
 * lifecycle or to a view model.
 */
package app.view.rx;

import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import mark.via.common.rx.AutoDisposeViewModel;

/** AutoDispose converters that end a stream with its screen or its view model. */
public final class RxAdapters {

    private RxAdapters() {
    }

    /** Ends the stream when the owner's lifecycle ends. */
    public static <T> AutoDisposeConverter<T> fromFlowable(LifecycleOwner owner) {
        // The provider ends the stream at the lifecycle event that undoes the one current at
        // subscribe time; a stream subscribed after ON_START ends at ON_STOP.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner));
    }

    /** Ends the stream when the view model is cleared. */
    public static <T> AutoDisposeConverter<T> fromObservable(AutoDisposeViewModel viewModel) {
        return AutoDispose.autoDisposable(viewModel);
    }
}
