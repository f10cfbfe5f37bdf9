/*
 * Holds the injected session and settings; both stay null until PlayerBinder sets them.
 */
package app.video;

import androidx.fragment.app.Fragment;

import app.settings2.SettingsStore2;

/**
 * The player screen: its session and settings come from the graph.
 */
public class PlayerFragment extends Fragment {
    public PlayerSession session;
    public SettingsStore2 player;
}
