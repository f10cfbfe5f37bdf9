package f.a.a.j;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

/**
 * Adds no members; it only joins Observable and Observer under one type parameter.
 */
public abstract class b_2<T> extends Observable<T> implements Observer<T> {
}
