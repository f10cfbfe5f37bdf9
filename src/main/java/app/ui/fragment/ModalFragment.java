package app.ui.fragment;

import androidx.fragment.app.Fragment;

public class ModalFragment extends Fragment implements VisibilityListener {

    @Override
    public void onUserVisible(boolean visible) {
        // Detaches and reattaches this fragment in one transaction, recreating its view whatever
        // visible is.
        I0().l()
                .n(this)
                .h(this)
                .i();
    }
}
