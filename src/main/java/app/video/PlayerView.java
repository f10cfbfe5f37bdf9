package app.video;

/**
 * The view a player session drives.
 */
public interface PlayerView {
}
