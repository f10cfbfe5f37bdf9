/*
 * Builds a snackbar view from LayoutIds.snackbar for the activity's content view, with a message
 * and an optional action button, and hands it to SnackbarManager for display and timed dismissal.
 * init does all the setup. If the activity is null, the message is empty or the content view is
 * missing, it stops early and leaves view null; isInvalid then reports this and the manager
 * refuses to show it. Clicking the action sets actionClicked, which suppresses the dismiss
 * callback.
 */
package d.h.g.snackbar;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.kit.IdRes;
import app.ui.kit.LayoutIds;
import app.ui.util.ViewUtil;

public class Snackbar {

    public Activity activity;
    public ViewGroup parent;
    public View view;
    public TextView messageView;
    public TextView actionView;
    public ActionCallback actionListener;
    public DismissCallback dismissCallback;
    public int duration;
    public boolean actionClicked = false;

    public Snackbar(Activity a, int textId, int actionId, ActionCallback listener) {
        // Needs a non-null activity to resolve both strings; only the constructors that take
        // String text reach init's null check.
        this(a, a.getString(textId), a.getString(actionId), listener);
    }

    public Snackbar(Activity a, String text, int actionId, ActionCallback listener) {
        this(a, text, a.getString(actionId), listener);
    }

    public Snackbar(Activity a, String text, String action, ActionCallback listener) {
        this(a, text, action, listener, null);
    }

    public Snackbar(Activity a, String text, String action, ActionCallback listener, DismissCallback dismissCallback) {
        init(a, text, action, listener, dismissCallback);
    }

    public void init(Activity a, String messageText, String action, ActionCallback listener, DismissCallback dismissCallback) {
        activity = a;
        // The activity is stored before the checks, so getActivity and show still see it when
        // setup stops early.
        if (a == null || TextUtils.isEmpty(messageText)) return;

        parent = activity.findViewById(android.R.id.content);
        if (parent == null) return;

        // Inflated against the content view for its layout params but not attached;
        // SnackbarManager adds it when displaying.
        view = LayoutInflater.from(a).inflate(LayoutIds.snackbar, parent, false);
        messageView = view.findViewById(IdRes.snackbarText);
        actionView = view.findViewById(IdRes.snackbarAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actionView.setAllCaps(true);
        }

        messageView.setText(messageText);
        view.setContentDescription(messageText);
        duration = 1600;//LENGTH_SHORT
        actionListener = listener;
        this.dismissCallback = dismissCallback;

        // Without action text, the button is hidden and the short duration is kept. With it, the
        // button is shown and the longer duration is used.
        if (TextUtils.isEmpty(action)) {
            ViewUtil.hideViews(actionView);
        } else {
            duration = 3500;//LENGTH_LONG
            actionView.setText(action);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, the click still dismisses but actionClicked stays false,
                    // so dismissCallback still runs.
                    if (actionListener != null) {
                        actionClicked = true;
                        actionListener.onAction();
                    }
                    dismissImmediately();
                }
            });
        }
    }

    /**
     * Dismisses whichever snackbar is current in the manager, with the fade-out if it is shown.
     */
    public final void dismissImmediately() {
        SnackbarManager.getInstance().dismiss(true);
    }

    /**
     * The manager calls this on each dismissal. It is skipped after an action click, so only one
     * of the action and dismiss callbacks fires.
     */
    public void dispatchDismiss() {
        if (dismissCallback != null && !actionClicked) {
            dismissCallback.onDismiss();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public int getDuration() {
        return duration;
    }

    public View getView() {
        return view;
    }

    public ViewGroup getParent() {
        return parent;
    }

    /**
     * True when init stopped before attaching to a content view or inflating.
     */
    public boolean isInvalid() {
        return parent == null || view == null;
    }

    public boolean isShown() {
        return view != null && view.isShown();
    }

    /**
     * Does nothing for a finishing activity; otherwise the manager replaces any current snackbar
     * with this one.
     */
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SnackbarManager.getInstance().show(this);
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public interface ActionCallback {
        void onAction();
    }
}
