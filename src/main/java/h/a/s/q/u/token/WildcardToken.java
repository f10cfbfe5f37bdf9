/*
 * A token where every WildcardToken equals every other, and all of them share one hash code taken
 * from the class.
 */
package h.a.s.q.u.token;

public class WildcardToken implements Token {
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WildcardToken)
            return true;

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return WildcardToken.class.hashCode();
    }
}
