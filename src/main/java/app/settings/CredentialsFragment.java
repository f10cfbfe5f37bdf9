/*
 * Builds a padded column with user name and password fields and a log-in button, and passes the
 * entered values to the listener set through setListener. The listener is a plain field, so a
 * recreated dialog has none until it is set again, and a tap then only dismisses.
 */
package app.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import app.ui.util.ViewUtil;

/**
 * The account log-in dialog: user name and password, handed to the listener on "log in".
 */
public class CredentialsFragment extends DialogFragment {
    public interface Listener {
        void onCredentials(String username, String password);
    }

    public Listener listener;

    public static CredentialsFragment newInstance() {
        return new CredentialsFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewUtil.dpToPx(requireContext(), 16F);
        layout.setPadding(padding, padding, padding, padding);
        EditText username = new EditText(requireContext());
        username.setHint(mark.viaa.gp.R.string.ic);
        EditText password = new EditText(requireContext());
        password.setHint(mark.viaa.gp.R.string.i9);
        // The password variation masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(requireContext());
        login.setText(mark.viaa.gp.R.string.tg);
        login.setOnClickListener(v -> {
            if (listener != null) {
                // Only the user name is trimmed; spaces are kept in the password because they can
                // be part of it. Empty fields pass through as empty strings.
                listener.onCredentials(username.getText().toString().trim(), password.getText().toString());
            }
            // The dialog dismisses whether or not a listener received the values.
            dismiss();
        });
        layout.addView(username);
        layout.addView(password);
        layout.addView(login);
        return layout;
    }
}
