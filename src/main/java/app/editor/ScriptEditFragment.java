/*
 * Provides an editor screen for a single userscript. If the "id" argument is above zero, the
 * stored code is loaded off the main thread into the code field. Otherwise the field starts from a
 * header template, with its match pattern replaced by the "url" argument when one is given. Saving
 * parses the text and then, on an io thread, either updates the existing entry or adds a new one.
 * On success the id is posted as a fragment result and the screen closes. onViewCreated depends on
 * scriptStore being set in onCreate and titleBar being set in onConfigureTitleBar before it runs.
 */
package app.editor;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valmeno.support.widget.TitleBar;

import app.ui.fragment.ToolbarFragment;
import app.view.rx.RxAdapters;
import app.util.AppUtils;
import app.util.LinkUtils;
import app.util.TitleBarUtils;
import app.di.AppAccessors;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import app.web.url.UrlUtils;
import app.script.ScriptManager2;
import app.script.model.ScriptMeta;
import app.script.model.ScriptRecord;
import d.h.g.list.DialogBuilder;
import cache.BundleBuilder;
import cache.ClickListener;
import app.ui.util.ViewUtil;
import app.widget.GestureEditorView;

import mark.viaa.gp.R;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class ScriptEditFragment extends ToolbarFragment {
    private static final String TEST_SCRIPT = "// ==UserScript==\n" +
            "// @name         New Userscript\n" +
            "// @namespace    https://userscripts.example/\n" +
            "// @version      0.1\n" +
            "// @description  try to take over the world!\n" +
            "// @author       You\n" +
            "// @run-at       document-start\n" +
            "// @match        https://*/*\n" +
            "// @grant        none\n" +
            "// ==/UserScript==\n\n";

    private static final int MENU_ABOUT = 1;

    public TitleBar titleBar;
    public GestureEditorView editorView;
    public EditText nameEdit;
    public EditText metaEdit;
    public EditText codeEdit;

    public ScriptManager2 scriptStore;
    /**
     * -1 means no stored script yet; onViewCreated sets it from the arguments and handleSaveResult
     * sets it to the id returned by a save.
     */
    public int scriptId = -1;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.t, container, false);
    }

    @Override
    public void onConfigureTitleBar(TitleBar titleBar) {
        super.onConfigureTitleBar(titleBar);
        TitleBarUtils.setTitleRes(titleBar, R.string.y);

        titleBar.addMenuItem(new TitleBar.MenuItem(MENU_ABOUT,
                        0, null, getString(R.string.i5)),
                new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        showAboutDialog();
                    }

                    private void showAboutDialog() {
                        DialogBuilder.with(requireContext())
                                .setTitle(R.string.i5)
                                .setMessage(Html.fromHtml(getString(R.string.oj)))
                                .setPositiveButton(android.R.string.ok, null)
                                .setNeutralButton(R.string.jn, this::onGotoApiDoc)
                                .show();
                    }

                    private void onGotoApiDoc(View view) {
                        final String url = "https://violentmonkey.github.io/api/gm/";
                        LinkUtils.openUrl(requireContext(), url);
                    }
                });

        // SAVE_BUTTON is 0 and MENU_ABOUT is 1, so the two menu items carry distinct ids.
        titleBar.addMenuItem(new TitleBar.MenuItem(SAVE_BUTTON,
                        0, null, getString(R.string.aj)),
                new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        onSaveClicked(ScriptEditFragment.this);
                    }
                });

        // Kept so onViewCreated can retitle the bar for the load or new-script case.
        this.titleBar = titleBar;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editorView = view.findViewById(ViewUtil.viewId);
        nameEdit = view.findViewById(R.id.b1);
        metaEdit = view.findViewById(R.id.av);
        nameEdit.setVisibility(View.GONE);
        metaEdit.setVisibility(View.GONE);

        codeEdit = view.findViewById(R.id.at);
        // Editing mode: editor gestures are turned off and all three fields can take focus.
        setEditable(true);

        // A missing bundle or a missing "id" gives -1, and any id of 0 or below takes the template
        // branch.
        int sid = getArguments() == null ? -1 : getArguments().getInt("id", -1);
        this.scriptId = sid;

        if (sid > 0) {
            // load the existing script
            titleBar.setTitle(getString(R.string.y));
            loadScriptCode();
        } else {
            // init a template script
            titleBar.setTitle(getString(R.string.b4));
            final String url = getArguments() == null ? null : getArguments().getString("url");
            if (url != null && !url.isEmpty()) {
                // The replace targets only the @match value, so a url argument of "x" makes that
                // header line read "// @match        x".
                codeEdit.setText((TEST_SCRIPT + "(function() {\n    'use strict';\n\n    // Your code here...\n})();").replace("https://*/*", url));
            } else {
                codeEdit.setText(TEST_SCRIPT + "(function() {\n    'use strict';\n\n    // Your code here...\n})();");
            }

        }
    }

    public final void loadScriptCode() {
        Timber.d("load script code for %d", scriptId);
        // Maybe.fromCallable completes empty when getCodeById returns null, so setCode is then
        // never called and the field stays blank; the subscription is tied to the view lifecycle
        // owner.
        Maybe.fromCallable(this::getScriptCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
                .subscribe(this::setCode, (thr) -> Timber.e(thr));
    }


    private static final int SAVE_BUTTON = 0;

    public static void onSaveClicked(ScriptEditFragment fragment) {
        fragment.saveScript();
    }

    public final void saveScript() {
        String code = codeEdit.getText().toString();
        // Empty text is silently ignored: no parse, no dialog, no save.
        if (code.isEmpty()) {
            return;
        }

        // The meta for the current id decides the save path: when present, its download URL goes
        // to the parser and the entry is updated in place; when null, the script is added as new.
        ScriptMeta meta = scriptStore.getMeta(scriptId);
        String data = meta == null ? null : meta.getDownloadUrl();

        // parse the script from edited text
        ScriptRecord script = ScriptRecord.parse(code, data);
        // A parse failure offers to insert the header template; the user must then press save
        // again.
        if (script == null) {
            DialogBuilder.with(requireContext())
                    .setTitle(R.string.re)
                    .setMessage(R.string.k1)
                    .setPositiveButton(android.R.string.ok, this::insertTemplate)
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }

        // Save edited script into script store.
        Single.fromCallable(() -> saveInBackground(meta, script))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
                .subscribe(this::handleSaveResult, (thr) -> Timber.e(thr));
    }

    private void setCode(String code) {
        codeEdit.setText(code);
    }

    private String getScriptCode() {
        return scriptStore.getCodeById(scriptId);
    }

    /**
     * Inserting at offset 0 puts the header before the existing text, so the user's code is kept
     * below it.
     */
    private void insertTemplate(View ignored, DialogBuilder.ActionDialogCallback callback) {
        codeEdit.getText().replace(0, 0, TEST_SCRIPT);
    }

    /**
     * True disables gestures and allows focus; false re-enables gestures, removes focusability and
     * hides the soft keyboard.
     */
    public final void setEditable(boolean editable) {
        editorView.setEnableGesture(!editable);

        nameEdit.setFocusable(editable);
        metaEdit.setFocusable(editable);
        codeEdit.setFocusable(editable);

        if (!editable) {
            AppUtils.hideKeyboard(nameEdit);
        }
    }

    /**
     * Example: meta id 5 with saveScript returning true yields 5, and false yields 0; a null meta
     * yields whatever addScript returns.
     */
    private Integer saveInBackground(ScriptMeta meta, ScriptRecord script) {
        // existing script: update it and keep its id (0 on failure); otherwise store it as new
        int sid = (meta != null)
                ? scriptStore.saveScript(meta.getId(), script) ? meta.getId() : 0
                : scriptStore.addScript(script);
        return sid;
    }

    private void handleSaveResult(Integer scriptId) {
        // 0 signals a failed update, so the editor stays open with its text for another try.
        if (scriptId == 0) {
            return;
        }

        this.scriptId = scriptId;
        Bundle fragResult = BundleBuilder.create()
                .putInt("id", this.scriptId)
                .build();
        // Delivered to whichever listener the parent fragment manager holds for the
        // "script_result_v2" key.
        getParentFragmentManager().setFragmentResult("script_result_v2", fragResult);

        // close this fragment
        getActivity().onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so loadScriptCode and saveScript can use the store.
        scriptStore = AppAccessors.getStorageAccess().getStorage();
    }

    /**
     * Builds arguments that take the existing-script branch in onViewCreated when id is above
     * zero.
     */
    public static Bundle newIdArguments(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        return args;
    }

    public static Bundle newUrlArguments(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        return args;
    }
}
