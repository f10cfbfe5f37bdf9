package app.ui;

import b.i.h_2;
import b.i.n;
import b.i.o;

import java.util.concurrent.atomic.AtomicBoolean;

import l.a.a_2;

/**
 * An observable that only notifies its observer once for each explicit call to {@link #m(Object)}.
 *
 * @param <T> The type of data held by this instance
 */
public class SingleLiveEvent<T> extends n<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);

    private void dispatchIfPending(o<? super T> observer, T t) {
        // compareAndSet clears the flag atomically so only one observer call consumes each posted
        // value.
        if (pending.compareAndSet(true, false)) {
            observer.a(t);
        }
    }

    @Override
    public void h(h_2 owner, final o<? super T> observer) {
        // A second observer still registers, but whichever wrapper runs first takes the pending
        // value.
        if (g()) {
            a_2.g("Multiple observers registered but only one will be notified of changes.");
        }

        super.h(owner, t -> {
            dispatchIfPending(observer, t);
        });
    }

    @Override
    public void m(T t) {
        // The flag must be set before the superclass dispatches, or the wrapper would drop this
        // value.
        pending.set(true);
        super.m(t);
    }

    /**
     * Dispatches a null value.
     */
    public void clearValue() {
        m(null);
    }
}
