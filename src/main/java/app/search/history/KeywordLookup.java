/*
 * Looks up a keyword by integer id, and evicts one id.
 */
package app.search.history;

public interface KeywordLookup {
    String getKeyword(int id);
    boolean evictKeyword(int id);
}
