/*
 * Shows a full-screen text editor seeded from its arguments. It sends the edited text, a go flag
 * and the selection back to the parent fragment manager as a fragment result under the "resultUrl"
 * request key, then leaves the back stack.
 */
package app.search.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * A larger editor for the address bar's text: it returns the text and selection under
 * "resultUrl", with "resultGo" set when the user chose to go.
 */
public class TabsFragment extends Fragment {
    public EditText editor;

    /**
     * Returns the argument bundle, not a fragment.
     */
    public static Bundle newInstance(String text, int[] selection) {
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putIntArray("selection", selection);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        editor = new EditText(requireContext());
        editor.setText(requireArguments().getString("text", ""));
        int[] selection = requireArguments().getIntArray("selection");
        // The saved selection is applied only when it has two ends and its end fits the text;
        // negative ends are clamped to 0.
        if (selection != null && selection.length == 2 && selection[1] <= editor.length()) {
            editor.setSelection(Math.max(0, selection[0]), Math.max(0, selection[1]));
        }
        Button go = new Button(requireContext());
        go.setText(mark.viaa.gp.R.string.ag);
        // This button finishes with go set; finish(false) returns the text without going.
        go.setOnClickListener(v -> finish(true));
        layout.addView(editor);
        layout.addView(go);
        return layout;
    }

    public final void finish(boolean go) {
        Bundle result = new Bundle();
        result.putString("resultUrl", editor.getText().toString());
        result.putBoolean("resultGo", go);
        result.putIntArray("resultSelection", new int[]{editor.getSelectionStart(), editor.getSelectionEnd()});
        // The result is set before the pop, so the listener receives it as this fragment leaves.
        getParentFragmentManager().setFragmentResult("resultUrl", result);
        getParentFragmentManager().popBackStack();
    }
}
