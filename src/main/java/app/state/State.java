/*
 * Holds two values that never change after construction: the settings data version last upgraded
 * to, and whether this is the first run.
 */
package app.state;

/**
 * Where the settings stand: the data version they were last upgraded to, and whether this is the
 * first run.
 */
public class State {
    public final int savedVersion;
    public final boolean firstRun;

    public State(int savedVersion, boolean firstRun) {
        this.savedVersion = savedVersion;
        this.firstRun = firstRun;
    }
}
