package app.settings;

import androidx.fragment.app.Fragment;

import app.filter.FilterEngine;
import app.settings2.SettingsStore2;

/**
 * The filter settings screen's fields the graph fills.
 */
public class FilterSettingsFragment extends Fragment {
    public SettingsStore2 store;
    public FilterEngine filterEngine;
}
