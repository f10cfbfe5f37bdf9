/*
 * Shows the bookmark's title, URL and folder from the parent dialog's BookmarkViewModel and
 * reports the user's actions back through that model without touching storage. onCreate gets the
 * model from the parent fragment, and onViewCreated fills the fields, wires the buttons and
 * follows folder choices made on the picker page. Save validates the input and sends a save
 * request; cancel and delete send their own model events, and the parent dialog acts on all three.
 */
package app.bookmark.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.web.url.UrlUtils;
import app.di.AppAccessors;
import app.model.HistoryItem;
import app.ui.fragment.ModalFragment;
import app.ui.util.ViewUtil;

import mark.viaa.gp.R;

public class BookmarkEditFragment extends ModalFragment {

    public EditText titleInput;
    public EditText urlInput;
    public CheckBox saveCheckBox;
    public TextView folderView;
    public BookmarkViewModel bookmarkModel;
    /**
     * Uptime in milliseconds of the last accepted save tap, used to ignore repeats within 300 ms.
     */
    public long lastSaveTime;

    private void updateHeight(View view) {
        bookmarkModel.setHeight(view.getHeight());
    }

    /**
     * The hint, not the text, holds the real folder name, which is empty for none. That value goes
     * to the model before switching to page 1 so the picker can preselect it.
     */
    private void onFolderClicked(View view) {
        bookmarkModel.setFolder(folderView.getHint().toString());
        bookmarkModel.selectTab(1);
    }

    private void onSaveClicked(View view) {
        saveBookmark();
    }

    private void onCancelClicked(View view) {
        bookmarkModel.cancelSave();
    }

    private void onDeleteClicked(View view) {
        bookmarkModel.deleteBookmark();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted so the height is read after layout. The model keeps it for FolderPickerFragment,
        // which sizes its root to match.
        view.post(() -> updateHeight(view));

        ((TextView) view.findViewById(R.id.fd)).setText(
                bookmarkModel.isNew() ? R.string.b : R.string.rm);
        // A new bookmark (id -1) has nothing to delete, so the button is hidden; the header text
        // above also depends on isNew.
        View deleteButton = view.findViewById(R.id.em);
        deleteButton.setVisibility(bookmarkModel.isNew() ? View.GONE : View.VISIBLE);

        titleInput = view.findViewById(R.id.b0);
        urlInput = view.findViewById(R.id.b1);
        folderView = view.findViewById(R.id.ew);
        saveCheckBox = view.findViewById(R.id.aj);

        folderView.setOnClickListener(this::onFolderClicked);
        view.findViewById(R.id.ep).setOnClickListener(this::onSaveClicked);
        view.findViewById(R.id.ej).setOnClickListener(this::onCancelClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);

        HistoryItem bookmark = bookmarkModel.getBookmark();
        titleInput.setText(bookmark.getTitle());
        urlInput.setText(bookmark.getUrl());
        showFolder(bookmark.getFolder());
        // Picker selections arrive through searchQuery and replace the shown folder, but only
        // while this page's view exists.
        bookmarkModel.searchQueryLive.observe(getViewLifecycleOwner(), s -> showFolder(s));
    }

    /**
     * Keeps the raw folder name in the hint and a display label in the text. A null or empty
     * folder gets an empty hint and the n8 string as its text. saveBookmark later reads the hint,
     * so the label never reaches the model.
     */
    public final void showFolder(String folder) {
        if (folder == null || folder.isEmpty()) {
            folderView.setHint("");
            folderView.setText(getString(R.string.n8));
        } else {
            folderView.setHint(folder);
            folderView.setText(folder);
        }
    }

    /**
     * The timestamp is updated before validation, so a rejected tap also starts the 300 ms window.
     * An empty title, or a URL that comes back empty from normalizeUrlWithFallback (given the
     * settings' search URL), shakes that field and sends nothing.
     */
    public final void saveBookmark() {
        if (SystemClock.uptimeMillis() - lastSaveTime < 300) return;
        lastSaveTime = SystemClock.uptimeMillis();
        String bookmarkTitle = titleInput.getText().toString();
        if (android.text.TextUtils.isEmpty(bookmarkTitle)) {
            ViewUtil.shake(titleInput);
            return;
        }
        String url = UrlUtils.normalizeUrlWithFallback(
                urlInput.getText().toString(),
                AppAccessors.getAppSettingsAccess().getSearchUrl()
        );
        if (android.text.TextUtils.isEmpty(url)) {
            ViewUtil.shake(urlInput);
            return;
        }
        String folder = folderView.getHint().toString();
        boolean addBookmark = saveCheckBox.isChecked();
        // The checkbox state becomes SaveRequest.checked, which makes performSave also insert a
        // plain record.
        bookmarkModel.saveBookmark(url, bookmarkTitle, folder, addBookmark);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the model with the parent dialog; with no parent fragment, bookmarkModel stays
        // null.
        if (getParentFragment() != null) bookmarkModel = new ViewModelProvider(getParentFragment()).get(BookmarkViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.i, container, false);
    }
}
