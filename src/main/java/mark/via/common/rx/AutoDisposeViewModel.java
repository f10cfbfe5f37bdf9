/*
 * Makes a ViewModel usable as an AutoDispose scope. A BehaviorSubject holds the current event,
 * starting at CREATED, and onCleared pushes CLEARED into it. AutoDispose reads peekLifecycle and
 * maps that event through correspondingEvents to find the event that ends the scope. It then waits
 * for lifecycle() to emit that event and disposes bound streams when it does.
 */
package mark.via.common.rx;

import androidx.lifecycle.ViewModel;

import autodispose2.lifecycle.CorrespondingEventsFunction;
import autodispose2.lifecycle.LifecycleEndedException;
import autodispose2.lifecycle.LifecycleScopeProvider;
import autodispose2.lifecycle.LifecycleScopes;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

public class AutoDisposeViewModel extends ViewModel implements LifecycleScopeProvider<AutoDisposeViewModel.ViewModelEvent> {

    public enum ViewModelEvent {
        CREATED,
        CLEARED
    }

    public final BehaviorSubject<ViewModelEvent> lifecycleSubject = BehaviorSubject.createDefault(ViewModelEvent.CREATED);

    /**
     * Only CREATED can be bound, and it ends at CLEARED. Binding after the subject holds CLEARED
     * throws LifecycleEndedException instead of waiting for an event that never comes again.
     */
    public static final CorrespondingEventsFunction<ViewModelEvent> clearEventMapper =  event -> {
        if (event != ViewModelEvent.CREATED) {
            throw new LifecycleEndedException("Cannot bind to " + "ViewModel lifecycle after onCleared.");
        }

        return ViewModelEvent.CLEARED;
    };

    @Override
    public CorrespondingEventsFunction<ViewModelEvent> correspondingEvents() {
        return clearEventMapper;
    }

    @Override
    public ViewModelEvent peekLifecycle() {
        return lifecycleSubject.getValue();
    }

    @Override
    public Observable<ViewModelEvent> lifecycle() {
        // hide() keeps callers from casting back to the subject and emitting events themselves.
        return lifecycleSubject.hide();
    }

    @Override
    public CompletableSource requestScope() {
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }

    @Override
    public void onCleared() {
        lifecycleSubject.onNext(ViewModelEvent.CLEARED);
        super.onCleared();
    }
}
