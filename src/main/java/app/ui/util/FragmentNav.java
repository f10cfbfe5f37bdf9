/*
 * Stacks screens in the activity's android.R.id.content container. navigate adds a new fragment on
 * top, hides the visible one and records both steps as one back-stack entry named by the class, so
 * popping that entry undoes both. findNavFragment picks a fragment that navigate can be called
 * from.
 */
package app.ui.util;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Opens screens in the activity's content area, over what is there, and Back closes them again.
 */
public final class FragmentNav {

    private FragmentNav() {
    }

    public static void navigate(Fragment from, Class<? extends Fragment> screen) {
        navigate(from, screen, null);
    }

    /** The new screen hides the one it covers, which shows again (onHiddenChanged) when Back closes it. */
    public static void navigate(Fragment from, Class<? extends Fragment> screen, Bundle args) {
        // Reordering lets the manager apply the hide and the add together as one optimised
        // transaction.
        FragmentTransaction transaction = from.requireActivity().getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true);
        // findFragmentById returns the fragment most recently added to that container, which is
        // the screen now on top.
        Fragment covered = from.requireActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Dialog fragments are left visible; only a regular screen is hidden under the new one.
        if (covered != null && !(covered instanceof DialogFragment)) {
            transaction.hide(covered);
        }
        // The manager creates the fragment from its class with args. The class name serves as both
        // the tag and the back-stack name, so the screen can be found or popped by that name.
        transaction.add(android.R.id.content, screen, args, screen.getName())
                .addToBackStack(screen.getName())
                .commit();
    }

    /**
     * A fragment of the activity that screens can be opened from (a screen, else a dialog over the
     * browser), or null when it holds none.
     */
    public static Fragment findNavFragment(Activity activity) {
        // Only a FragmentActivity has a support fragment manager, so any other activity gives
        // null.
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        Fragment dialog = null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // The first added fragment that is not a dialog is returned at once. Dialogs are only
            // remembered, and the last added dialog seen becomes the fallback.
            if (!(fragment instanceof DialogFragment) && fragment.isAdded()) {
                return fragment;
            } else if (fragment.isAdded()) {
                dialog = fragment;
            }
        }
        return dialog;
    }
}
