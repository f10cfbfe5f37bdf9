/*
 * Edits one SettingsData record that has a title and a content field. When opened with an id
 * argument above 0, it loads that record on the io scheduler and fills the two EditTexts;
 * otherwise it starts from an empty record. Saving trims and checks both fields, inserts or
 * updates the record off the main thread, then publishes the record id under the ua_result
 * fragment-result key and goes back. onCreate sets settingId before onViewCreated and
 * onConfigureTitleBar read it.
 */
package app.settings;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valmeno.support.widget.TitleBar;

import app.ui.util.ViewUtil;
import app.ui.util.ThemeUtils;
import app.ui.util.ColorUtils;
import app.ui.util.ToastUtils;
import app.builder.ViewAnchor;
import app.ui.fragment.ToolbarFragment;
import app.util.TitleBarUtils;
import app.util.UserAgentBuilder;
import app.search.history.HistoryDao;
import app.search.history.KeywordCache;
import app.settings.db.SettingsData;
import app.di.AppAccessors;
import app.view.rx.RxAdapters;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import timber.log.Timber;

import mark.viaa.gp.R;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class UserAgentEditFragment extends ToolbarFragment {

    public EditText nameEdit, valueEdit;
    /**
     * Zero or less means a new record, and this holds when no arguments were given.
     */
    public int settingId = 0;
    public HistoryDao settingsDao;
    /**
     * Replaced by the loaded record when editing; save writes into whichever object is current,
     * and the id set after an insert makes a second save update that record instead of inserting
     * again.
     */
    public SettingsData currentSettings;

    /**
     * Builds the bundle whose id key onCreate reads back.
     */
    public static Bundle newArguments(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        return bundle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settingsDao = AppAccessors.getRepositoryAccess();
        currentSettings = new SettingsData();
        Maybe.just(settingId)
        .filter(id -> id > 0)
        .map(this::loadSettings)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
        .subscribe(this::showSettings, Timber::e);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        settingId = getArguments().getInt("id", 0);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout linear = new ViewAnchor<>(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .setPaddingTop(ViewUtil.dpToPx(requireContext(), 12))
                .setPaddingHorizontal(ViewUtil.dpToPx(requireContext(), 16))
                .apply(view -> view.setOrientation(LinearLayout.VERTICAL)).getView();
        final LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(-1, -2);
        nameEdit = new ViewAnchor<>(new EditText(requireContext()), fParams)
                .setBottomMargin(ViewUtil.dpToPx(requireContext(), 12))
                .setPaddingVertical(ViewUtil.dpToPx(requireContext(), 8))
                .setBackground(ColorUtils.getDrawable(requireContext(), R.drawable.a1))
                .apply(this::styleNameField).getView();
        valueEdit = new ViewAnchor<>(new EditText(requireContext()), new LinearLayout.LayoutParams(-1, -2))
                .setPaddingVertical(ViewUtil.dpToPx(requireContext(), 8))
                .setBackground(ColorUtils.getDrawable(requireContext(), R.drawable.a1))
                .apply(this::styleValueField).getView();
        linear.addView(nameEdit);
        linear.addView(valueEdit);
        return linear;
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        // The title reflects edit versus add, based on the id read in onCreate.
        TitleBarUtils.setTitleRes(titleBar, settingId > 0 ? R.string.y : R.string.a8);
        titleBar.addMenuItem(new TitleBar.MenuItem(1, 1, null, getString(R.string.aj)), v -> onSaveClicked(v));
    }

    private void styleNameField(EditText view) {
        view.setInputType(InputType.TYPE_CLASS_TEXT);
        view.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        view.setSingleLine();
        view.setLines(1);
        view.setMaxLines(1);
        view.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a4));
        view.setHintTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a5));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setHint(R.string.ia);
    }

    private void styleValueField(EditText view) {
        // The value field allows several lines with no suggestions, so the text is not changed by
        // autocorrection.
        view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        view.setImeOptions(EditorInfo.IME_ACTION_DONE);
        view.setLines(5);
        view.setMaxLines(5);
        view.setMinLines(5);
        view.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a4));
        view.setHintTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a5));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setHint(R.string.b9);
        view.setGravity(Gravity.TOP);
    }

    private SettingsData loadSettings(Integer id) {
        return settingsDao.getHotwordSource().getSetting(id);
    }

    private void showSettings(SettingsData settings) {
        currentSettings = settings;
        nameEdit.setText(settings.getTitle());
        valueEdit.setText(settings.getContent());
    }

    private void onSaveClicked(View v) {
        save();
    }

    private Boolean saveSettings() {
        // An id of 0 or less marks a record that was never stored, so it takes the insert path.
        int id = currentSettings.getId();
        if (id <= 0) {
            final long now = System.currentTimeMillis();
            currentSettings.setUpdatedAt(now);
            currentSettings.setCreatedAt(now);
            // Type 1 is set only on insert; an update keeps the record's existing type.
            currentSettings.setType(1);
            Timber.d("add settings data: %s", currentSettings.toJson().toString());
            id = settingsDao.getHotwordSource().insertSetting(currentSettings);
            // The returned id is stored before the check, so a failed insert leaves that
            // non-positive id, and a later save tries to insert again.
            currentSettings.setId(id);
            return id > 0;
        } else {
            // The cache entry for this id is dropped before the updated record is written.
            KeywordCache.getInstance().evictKeyword(currentSettings.getId());
            currentSettings.setUpdatedAt(System.currentTimeMillis());
            Timber.d("update settings data: %s", currentSettings.toJson().toString());
            return settingsDao.getHotwordSource().updateSetting(currentSettings.getId(), currentSettings);
        }
    }

    public final void save() {
        final String name = nameEdit.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is rejected with a toast.
        if (name.isEmpty()) {
            ToastUtils.showToast(requireContext(), R.string.rg);
            return;
        }
        // The emptiness check applies to the normalized text, so input that normalize reduces to
        // nothing is rejected as well.
        final String content = UserAgentBuilder.normalize(valueEdit.getText().toString());
        if (content.isEmpty()) {
            ToastUtils.showToast(requireContext(), R.string.th);
            return;
        }

        // The fields are set on the main thread before the background save reads currentSettings.
        currentSettings.setTitle(name);
        currentSettings.setContent(content);

        Single.fromCallable(this::saveSettings)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
        .subscribe(this::onSaved, Timber::e);
    }

    private void onSaved(Boolean success) {
        // The success flag is not consulted: the id is published and the screen closes either way,
        // and after a failed insert the id is whatever insertSetting returned.
        Timber.d("set result: %d", currentSettings.getId());
        Bundle result = new Bundle();
        result.putInt("ua_result", currentSettings.getId());
        // A listener registered for ua_result on the parent fragment manager receives the id under
        // the same key.
        getParentFragmentManager().setFragmentResult("ua_result", result);
        getActivity().onBackPressed();
    }
}
