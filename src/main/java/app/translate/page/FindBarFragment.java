/*
 * Runs a find-in-page bar as a sheet. The bar is a FindBarLayout whose query field and next,
 * previous and close buttons are wired to a FindListener: each edit goes to onQueryChanged, the
 * arrows go to onNavigate, and close goes to onCloseRequested(true). The query text is kept in
 * StateStore under "FIND_CACHE". It is saved when the view is destroyed and put back when a new
 * view is created, so the search survives the bar being rebuilt. The host calls updateCount to
 * show a "current/total" match counter.
 */
package app.translate.page;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.icons.IconCache;
import cache.StateStore;
import app.ui.util.ViewUtil;

import java.util.Locale;

public class FindBarFragment extends SheetFragment {
    public static final String TAG = FindBarFragment.class.getSimpleName();

    /**
     * Every callback checks this for null. onDestroyView clears it, so after teardown no callbacks
     * fire until setListener is called again.
     */
    @Nullable public FindListener listener;
    /**
     * Stays null until onViewCreated. restoreQuery, saveQuery, setListener and updateCount all
     * return early while it is null.
     */
    public EditText inputField;
    public TextView countView;

    @Override
    @CallSuper
    public void onDestroyView() {
        // Saves first, while the field still holds the text, before the listener is told and
        // dropped.
        this.saveQuery();

        if (this.listener != null) {
            // false tells the listener that the bar is being torn down rather than closed by the
            // user; the close button passes true.
            this.listener.onCloseRequested(false);
            this.listener = null;
        }

        super.onDestroyView();
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IconCache.getInstance().refreshIcons(view);

        // The ids are generated at runtime by FindBarLayout's static fields. They resolve here
        // because createContentView returns a FindBarLayout.
        this.inputField = view.findViewById(FindBarLayout.queryId);
        this.countView = view.findViewById(FindBarLayout.countId);

        ImageView next = view.findViewById(FindBarLayout.nextId);
        ImageView prev = view.findViewById(FindBarLayout.prevId);
        View close = view.findViewById(FindBarLayout.closeId);

        // Puts focus on the query field so typing goes straight into it.
        this.inputField.requestFocus();
        this.inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the listener at the time of each edit, so a listener swapped in later
                // still receives edits. Edits made with no listener are ignored.
                if (getListener(FindBarFragment.this) == null) {
                    return;
                }

                getListener(FindBarFragment.this).onQueryChanged(editable.toString());
            }
        });

        next.setOnClickListener(this::onNextClicked);
        prev.setOnClickListener(this::onPrevClicked);
        close.setOnClickListener(this::onCloseClicked);
        // Runs after the watcher is attached, so setting a restored query fires afterTextChanged
        // and any current listener receives onQueryChanged with that text.
        this.restoreQuery();
    }

    @NonNull
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout fbLayout = new FindBarLayout(this.getContext());

        fbLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ViewUtil.dpToPx(this.getContext(), 48)));
        // A clickable bar takes touches that land on it instead of letting them reach views behind
        // it.
        fbLayout.setClickable(true);
        fbLayout.setFocusable(false);

        // setImportantForAccessibility exists only from API 16, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= 16) {
            fbLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        return fbLayout;
    }

    private void onPrevClicked(View view) {
        if (this.listener == null) {
            return;
        }

        this.listener.onNavigate(false);
    }

    private void onNextClicked(View view) {
        if (this.listener == null) {
            return;
        }

        this.listener.onNavigate(true);
    }

    private void onCloseClicked(View view) {
        if (this.listener == null) {
            return;
        }

        this.listener.onCloseRequested(true);
    }

    /**
     * Returns without change when there is no field, no stored bundle, or an empty stored query,
     * so an empty value never clears what is typed.
     */
    public final void restoreQuery() {
        if (this.inputField == null) {
            return;
        }

        Bundle bundle = StateStore.getInstance().get("FIND_CACHE");

        if (bundle == null) {
            return;
        }

        String query = bundle.getString("TEXT", "");

        if (query.isEmpty()) {
            return;
        }

        this.inputField.setText(query);
    }

    public final void saveQuery() {
        if (this.inputField == null) {
            return;
        }

        // Stores the text even when it is empty; restoreQuery then treats that as nothing to
        // restore.
        StateStore.builder().setKey("FIND_CACHE").expiresIn(180).putString("TEXT",
                this.inputField.getText().toString()).commit();
    }

    @Nullable
    public static FindListener getListener(FindBarFragment fragment) {
        return fragment.listener;
    }

    /**
     * A non-null listener attached after the view exists gets the current query straight away, so
     * it starts in step with what is typed. Passing null only detaches.
     */
    public void setListener(@Nullable FindListener listener) {
        this.listener = listener;

        if (this.listener == null || this.inputField == null) {
            return;
        }

        listener.onQueryChanged(this.inputField.getText().toString());
    }

    /**
     * Does nothing until the view exists, and does nothing when isVisible is false, which leaves
     * the counter as it was.
     */
    public void updateCount(int current, int max, boolean isVisible) {
        if (this.inputField == null || !isVisible) {
            return;
        }

        // The counter is hidden when the query is empty or when current is -1.
        boolean hide = this.inputField.getText().length() == 0 || current == -1;

        this.countView.setVisibility(hide ? View.GONE : View.VISIBLE);

        if (hide) {
            return;
        }

        // current is shown one-based when there are matches. For example, current 0 and max 5
        // displays "1/5", while max 0 shows current as given. Locale.ROOT keeps the digits
        // unlocalized.
        this.countView.setText(String.format(Locale.ROOT, "%1$s/%2$s", max > 0 ? current + 1 : current, max));
    }

    public interface FindListener {
        /**
         * Callback for a navigation button click
         *
         * @param next  Which navigation button was clicked
         */
        void onNavigate(boolean next);
        /**
         * Called with true when the close button is clicked and with false when the view is destroyed.
         */
        void onCloseRequested(boolean reset);

        /**
         * Callback for when fragment's inputField text is changed
         *
         * @param query Finding query
         */
        void onQueryChanged(String query);
    }
}
