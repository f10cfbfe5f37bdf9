package app.ui.fragment;

import androidx.fragment.app.Fragment;

public class ModalFragment extends Fragment implements VisibilityListener {

    @Override
    public void onUserVisible(boolean visible) {
        // Detaches and reattaches this fragment, recreating its view whatever visible is: in two
        // transactions, as AndroidX drops a detach and attach of one fragment in the same one.
        getParentFragmentManager().beginTransaction()
                .detach(this)
                .commit();
        getParentFragmentManager().beginTransaction()
                .attach(this)
                .commit();
    }
}
