package app.ui;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * An observable that only notifies its observer once for each explicit call to {@link #m(Object)}.
 *
 * @param <T> The type of data held by this instance
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    private void dispatchIfPending(Observer<? super T> observer, T t) {
        // compareAndSet clears the flag atomically so only one observer call consumes each posted
        // value.
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(t);
        }
    }

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        // A second observer still registers, but whichever wrapper runs first takes the pending
        // value.
        if (hasActiveObservers()) {
            Timber.w("Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, t -> {
            dispatchIfPending(observer, t);
        });
    }

    @Override
    public void setValue(T t) {
        // The flag must be set before the superclass dispatches, or the wrapper would drop this
        // value.
        pending.set(true);
        super.setValue(t);
    }

    /**
     * Dispatches a null value.
     */
    public void clearValue() {
        setValue(null);
    }
}
