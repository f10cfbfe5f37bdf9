/*
 * Runs a text translation sheet: the user picks source and target languages, types or pastes a
 * query, and doTranslate sends it through a CachingTranslator wrapped around a LingvaTranslator on
 * an IO thread, handing the reply back to onTranslated on the main thread. The mode field switches
 * the layout between editing the query (1) and reading the result (2), and focus changes, clicks
 * and finished translations all move between them through setMode. The result field holds the
 * latest translation and decides whether the result row shows in mode 1 and whether an auto source
 * can be swapped. Query and languages are saved to StateStore under TRANSLATE_CACHE on destroy and
 * restored when the view is created.
 */
package app.translate.page;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cache.ClickListener;
import cache.StateStore;
import d.h.g.contract.Optional;
import d.h.g.list.DialogBuilder;
import app.log.Logger2;
import app.ui.util.ColorUtils;
import app.ui.util.ToastUtils;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.widget.ProgressAnimator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import mark.viaa.gp.R;

import translate.CachingTranslator;
import translate.LingvaTranslator;
import translate.TranslateLanguage;
import translate.TranslationResult;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class TranslatePage extends SheetFragment {
    public static final String TAG = TranslatePage.class.getSimpleName();
    public final Random random = new Random();
    /**
     * Null whenever no translation is shown; cleared by an empty query or an empty reply.
     */
    public TranslationResult result = null;
    public CachingTranslator translator;
    public TranslateLanguage sourceLang;
    public TranslateLanguage targetLang;
    public TextView sourceLangText;
    public TextView targetLangText;
    public TextView resultText;
    public ImageView clearButton;
    public ImageView copyButton;
    public ImageView speakButton;
    public EditText inputText;
    public ProgressAnimator loadingIndicator;
    /**
     * Handle for the running translation, disposed before each new request and on destroy so a
     * stale reply never reaches onTranslated.
     */
    public Disposable mDisposable;
    /**
     * Starts at 0, so the first setMode call always applies its layout.
     */
    public int mode;

    /**
     * Gaining focus always enters editing mode; losing it enters reading mode only when a result
     * exists, otherwise the layout is left as it is.
     */
    private void onInputFocusChange(View v, boolean hasFocus) {
        int newMode;
        if (hasFocus) {
            newMode = 1;
        } else {
            if (result == null) return;
            newMode = 2;
        }
        setMode(newMode);
    }

    private void swapLanguages(View v) {
        TranslateLanguage newSource = this.sourceLang;
        // An auto source cannot become a target, so it is replaced by the language detected in the
        // last result; with no result, or if detection maps back to auto, nothing is swapped.
        if ("auto".equals(newSource.getCode())) {
            if (result != null) {
                newSource = translator.findSourceLanguage(result.getDetectedLanguage());
            }
        }
        if ("auto".equals(newSource.getCode())) return;
        // Swapping two equal languages is skipped as well.
        if (newSource.getCode().equals(targetLang.getCode()))
            return;
        sourceLang = targetLang;
        targetLang = newSource;
        sourceLangText.setText(sourceLang.getName());
        targetLangText.setText(targetLang.getName());

        // Query and result texts trade places along with the languages; the result object is kept
        // and no new translation is requested.
        String query = inputText.getText().toString();
        inputText.setText(resultText.getText().toString());
        resultText.setText(query);
    }

    private void onResultClick(View v) {
        setMode(2);
    }

    private void onCopyClick(View v) {
        // Copies only when there is result text, passing R.string.s_ to ToastUtils with it.
        if (resultText.length() > 0) {
            ToastUtils.copyText(getContext(),
                    resultText.getText().toString(), R.string.s_);
        }
    }

    private void onSourceLangClick(View v) {
        showSourceLangPicker();
    }

    private void onTargetLangClick(View v) {
        showTargetLangPicker();
    }

    private void onTranslateClick(View v) {
        doTranslate();
    }

    /**
     * Runs on the IO thread; a null reply from the translator becomes an empty Optional.
     */
    private Optional requestTranslation(String query) {
        return Optional.ofNullable(translator.translate(query,
                sourceLang.getCode(), targetLang.getCode()));
    }

    private void onTranslated(Optional r) {
        // Runs on the main thread. Progress is completed whatever the outcome; a result switches
        // to reading mode with the keyboard hidden, while no result clears the field and returns
        // to editing mode.
        loadingIndicator.setProgress2(100);
        int newMode;
        if (r.isPresent()) {
            result = (TranslationResult) r.get();
            resultText.setText(result.getTranslatedText());
            AppUtils.hideKeyboard(inputText);
            newMode = 2;
        } else {
            result = null;
            newMode = 1;
        }

        setMode(newMode);
    }

    public final void showLanguagePicker(String title, List<TranslateLanguage> languages, String selectedCode, AdapterView.OnItemClickListener listener) {
        // defItem stays 0 when no code matches, so the first entry is preselected; with duplicate
        // codes the last match wins. Example: names for [auto, en, fr] with selectedCode fr give
        // defItem 2.
        int defItem = 0;
        int index = 0;
        String[] languageTags = new String[languages.size()];
        for (TranslateLanguage language : languages) {
            if (selectedCode.equals(language.getCode())) {
                defItem = index;
            }
            languageTags[index++] = language.getName();
        }
        DialogBuilder.with(getContext())
                .setTitle(title)
                .setSingleChoiceItems(languageTags, defItem, listener)
                .show();
    }

    public final void showSourceLangPicker() {
        List<TranslateLanguage> languages = translator.getSourceLanguages();
        showLanguagePicker(getString(R.string.s4), languages,
                sourceLang.getCode(), (AdapterView<?> adapterView, View view, int pos, long i) -> {
                    // Positions index the same list handed to the picker, so pos maps straight to
                    // a language; picking the current one changes nothing.
                    TranslateLanguage selectedLang = languages.get(pos);
                    if (selectedLang.getCode().equals(sourceLang.getCode())) {
                        return;
                    }
                    sourceLang = selectedLang;
                    sourceLangText.setText(sourceLang.getName());
                });
    }

    @Override
    public void onDestroy() {
        // Saved before disposing, so the query and languages are kept even if a translation was
        // still running.
        saveCache();
        if (mDisposable != null) mDisposable.dispose();
        super.onDestroy();
    }

    public final void showTargetLangPicker() {
        List<TranslateLanguage> languages = translator.getTargetLanguages();
        showLanguagePicker(getString(R.string.s5), languages,
                targetLang.getCode(), (AdapterView<?> adapterView, View view, int pos, long i) -> {
                    TranslateLanguage selectedLang = languages.get(pos);
                    if (selectedLang.getCode().equals(targetLang.getCode())) {
                        return;
                    }
                    targetLang = selectedLang;
                    targetLangText.setText(targetLang.getName());
                });
    }

    @SuppressLint("AutoDispose")
    public final void doTranslate() {
        // Cancels any earlier request so only the latest query can reach onTranslated.
        if (mDisposable != null) mDisposable.dispose();

        String query = inputText.getText().toString().trim();

        // A blank or whitespace-only query completes the progress, clears the result and returns
        // to editing mode without any request.
        if (query.isEmpty()) {
            loadingIndicator.setProgress2(100);
            result = null;
            setMode(1);
            return;
        }

        // Start progress
        loadingIndicator.setProgressAnimated(random.nextInt(35) + 10, true);

        // The bar has just been set to a random 10 to 44 (nextInt(35) gives 0 to 34, plus 10); the
        // translator call runs on Schedulers.io, onTranslated runs on the main thread, and errors
        // go to Logger2.error.
        mDisposable = Single.fromCallable(() -> requestTranslation(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((translation) -> onTranslated(translation), Logger2::error);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Locale locale = LocaleUtils.getLocale(getContext());

        // Translator and default languages follow the app locale; the auto source entry is given a
        // localized display name.
        translator = new CachingTranslator(new LingvaTranslator(locale));
        sourceLang = translator.findSourceLanguage("auto");
        sourceLang.setName(getString(R.string.f2));
        String targetLangCode = LocaleUtils.getLanguageCode(LocaleUtils.resolveLocale(locale));
        // Chinese with country TW maps to zh_HANT and any other zh locale keeps zh. Example: zh_TW
        // gives zh_HANT, zh_CN gives zh.
        if ("zh".equals(targetLangCode)) {
            if (locale.getCountry().equals("TW")) {
                targetLangCode = "zh_HANT";
            }
        }
        targetLang = translator.findTargetLanguage(targetLangCode);

        Logger2.debug("source: %s, target: %s", sourceLang, targetLang);

        inputText = view.findViewById(R.id.ay);
        resultText = view.findViewById(R.id.fg);
        clearButton = view.findViewById(R.id.cb);
        copyButton = view.findViewById(R.id.cf);
        speakButton = view.findViewById(R.id.ce);
        Drawable d = ColorUtils.getDrawable(getContext(), R.drawable.d3);
        if (d != null) {
            // mutate gives this button its own drawable state, so the color filter (-1, opaque
            // white, with SRC_IN) does not tint other users of the same resource.
            d = d.mutate();
            d.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
            speakButton.setImageDrawable(d);
        }
        sourceLangText = view.findViewById(R.id.f9);
        targetLangText = view.findViewById(R.id.fc);

        loadingIndicator = new ProgressAnimator((ProgressBar) view.findViewById(R.id.cr));
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button doubles as a paste button: with text it shows the clear icon
                // and label, and when the field is empty it shows the paste icon with a Paste
                // description.
                if (s.length() > 0) {
                    clearButton.setImageResource(R.drawable.a7);
                    clearButton.setContentDescription(getString(R.string.en));
                } else {
                    clearButton.setImageResource(R.drawable.ce);
                    clearButton.setContentDescription("Paste");
                }
            }
        });

        inputText.setOnFocusChangeListener(this::onInputFocusChange);
        clearButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Clearing also returns to editing mode; with an empty field the clipboard text is
                // pasted instead.
                if (inputText.length() > 0) {
                    inputText.setText("");
                    setMode(1);
                } else {
                    inputText.setText(
                            ToastUtils.getClipboardText(getContext()));
                    // Move cursor to the end
                    inputText.setSelection(inputText.getText().length());
                }
            }
        });
        view.findViewById(R.id.cd).setOnClickListener(this::swapLanguages);
        resultText.setOnClickListener(this::onResultClick);
        copyButton.setOnClickListener(this::onCopyClick);
        sourceLangText.setText(sourceLang.getName());
        sourceLangText.setOnClickListener(this::onSourceLangClick);
        targetLangText.setText(targetLang.getName());
        targetLangText.setOnClickListener(this::onTargetLangClick);
        // The speakButton starts doTranslate.
        speakButton.setOnClickListener(this::onTranslateClick);
        // Runs after the default languages are shown, so cached languages and query replace them;
        // setMode(1) then lays out for the restored state.
        restoreCache();
        setMode(1);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.x, container, false);
    }

    // Mode 1 is for editing the query, mode 2 for reading the result
    public final void setMode(int newMode) {
        // Re-entering mode 2 is skipped, but mode 1 is always reapplied so the result row tracks
        // the current result. Values other than 1 and 2 only update the field.
        if (mode == newMode && newMode != 1) {
            return;
        }
        Logger2.debug("enter mode: %d", newMode);
        mode = newMode;
        if (mode == 1) {
            // Without a result the input gets 7 lines and the result row is hidden; with one the
            // input shrinks to 5 lines and the result shows as a single line.
            if (result == null) {
                inputText.setLines(7);
                resultText.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
            } else {
                inputText.setLines(5);
                resultText.setScrollX(0);
                resultText.setLines(1);
                resultText.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
            }
        } else if (mode == 2) {
            inputText.setLines(1);
            // Scroll back to the start
            inputText.setScrollX(0);
            resultText.setLines(5);
            // Scroll back to the start
            resultText.setScrollX(0);
            resultText.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);

            // If the input loses focus here, onInputFocusChange calls setMode(2) again, which the
            // early return for an unchanged mode 2 absorbs.
            resultText.requestFocus();
            AppUtils.hideKeyboard(inputText);
        }
    }

    public final void restoreCache() {
        // Nothing is restored unless both source and target codes were saved; the query is
        // restored only together with them.
        Bundle savedState = StateStore.getInstance().get("TRANSLATE_CACHE");
        if (savedState == null) return;
        String source = savedState.getString("SOURCE",
                "");
        if (source.isEmpty()) return;
        String target = savedState.getString("TARGET",
                "");
        if (target.isEmpty()) return;
        sourceLang = translator.findSourceLanguage(source);
        sourceLangText.setText(sourceLang.getName());
        targetLang = translator.findTargetLanguage(target);
        targetLangText.setText(targetLang.getName());
        String query = savedState.getString("QUERY",
                "");
        inputText.setText(query);
    }

    public final void saveCache() {
        // Stores the current query and both language codes under TRANSLATE_CACHE with
        // expiresIn(180), overwriting what restoreCache would read next time.
        StateStore.builder()
                .setKey("TRANSLATE_CACHE")
                .expiresIn(180)
                .putString("QUERY", inputText.getText().toString())
                .putString("SOURCE", sourceLang.getCode())
                .putString("TARGET", targetLang.getCode()).commit();
    }
}
