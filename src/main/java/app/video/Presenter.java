/*
 * Declares the presenter contract and the factory that builds one presenter for each player view.
 */
package app.video;

/**
 * A scope made for one player view; it fills a player screen's fields.
 */
public interface Presenter {
    void bindTo(PlayerFragment fragment);

    interface PresenterFactory {
        Presenter create(PlayerView view);
    }
}
