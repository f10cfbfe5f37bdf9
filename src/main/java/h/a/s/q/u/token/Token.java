/*
 * Marker type shared by coded and wildcard tokens; it declares no methods.
 */
package h.a.s.q.u.token;

public interface Token {
}
