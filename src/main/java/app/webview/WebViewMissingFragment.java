/*
 * Shows a modal screen with a message, an action button and an exit button. The "code" argument
 * decides the action: 1 sets its own message and label and opens the app market page for the
 * WebView package, while any other code, including a missing one, opens settings. The exit button
 * finishes the activity and ends the process.
 */
package app.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.fragment.ModalFragment;
import app.util.AppUtils;
import mark.viaa.gp.R;

public class WebViewMissingFragment extends ModalFragment {
    public TextView messageView;
    public TextView actionButton;
    public TextView exitButton;

    private void openWebViewStore(View view) {
        AppUtils.openAppMarket(getActivity(), "com.google.android.webview");
    }

    private void openSettings(View view) {
        AppUtils.openSettings(requireContext());
    }

    private void onExitClicked(View view){
        exitApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageView = view.findViewById(R.id.ey);
        actionButton = view.findViewById(R.id.ei);
        exitButton = view.findViewById(R.id.eg);

        int code = 0;
        if (getArguments() != null) {
            // getInt falls back to 0 when the key is absent, which leads to the settings branch.
            code = getArguments().getInt("code");
        }
        setupButtons(code);
    }

    public final void exitApp() {
        // finish the activity and kill the process
        getActivity().finish();
        // Finishing only closes the activity; exiting with status 0 also terminates the process.
        System.exit(0);
    }

    public final void setupButtons(int code) {
        // Only code 1 replaces the message and button label; other codes keep the layout's text.
        if (code == 1) {
            // offer to update WebView from the app market
            messageView.setText(R.string.kt);
            actionButton.setText(R.string.j2);
            actionButton.setOnClickListener(this::openWebViewStore);
        } else {
            // otherwise open the settings
            actionButton.setOnClickListener(this::openSettings);
        }

        // exit the app
        exitButton.setOnClickListener(this::onExitClicked);
    }


    /**
     * Builds the arguments that onViewCreated reads under the "code" key.
     */
    public static Bundle newArguments(int code) {
        Bundle args = new Bundle();
        args.putInt("code", code);
        return args;
    }
}
