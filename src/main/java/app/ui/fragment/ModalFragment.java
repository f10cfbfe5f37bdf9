package app.ui.fragment;

import androidx.fragment.app.Fragment;

public class ModalFragment extends Fragment implements VisibilityListener {

    @Override
    public void onUserVisible(boolean visible) {
        // Detaches and reattaches this fragment in one transaction, recreating its view whatever
        // visible is.
        getParentFragmentManager().beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
    }
}
