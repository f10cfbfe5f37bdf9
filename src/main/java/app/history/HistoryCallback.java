/*
 * Callback that fills fields of an OfflinePagesFragment when onChanged is called, made fresh for
 * each screen by its Factory.
 */
package app.history;

/**
 * A scope that fills the offline pages screen's fields; the factory makes one per screen.
 */
public interface HistoryCallback {
    void onChanged(OfflinePagesFragment fragment);

    interface Factory {
        HistoryCallback create();
    }
}
