package f.a.a.j;

import f.a.a.b.k_2;
import f.a.a.b.n;

/**
 * Adds no members; it only joins k_2 and n under one type parameter.
 */
public abstract class b_2<T> extends k_2<T> implements n<T> {
}
