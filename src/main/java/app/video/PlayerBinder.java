/*
 * Sets the fragment's fields directly; both setters must run before the fragment uses session or
 * player.
 */
package app.video;

import app.settings2.SettingsStore2;

/**
 * Writes the graph's objects into a player screen.
 */
public final class PlayerBinder {
    public static void setSession(PlayerFragment target, PlayerSession session) {
        target.session = session;
    }

    public static void setPlayer(PlayerFragment target, SettingsStore2 player) {
        target.player = player;
    }
}
