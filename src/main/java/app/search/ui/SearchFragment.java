/*
 * A modal search bar with an input and engine, submit, tabs and clear buttons sits above or below
 * a list of suggestions. onCreate builds the suggestion manager and picks its remote source from
 * the saved engine id. onCreateView builds the views in code, and onViewCreated wires them in
 * setupView before observeInput streams debounced text into suggestion requests whose batches are
 * applied on the main thread. Submitting pops the back stack and, unless the text is the unedited
 * initial value, posts an "input" fragment result to the parent manager. The "top" argument flips
 * layout anchoring, list direction and batch order.
 */
package app.search.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sections.ItemViewAdapter;
import app.sections.ItemViewHolder;
import app.sections.ViewProvider;
import app.ui.util.ColorUtils;
import app.ui.util.StringUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.builder.ViewAnchor;
import app.icons.IconCache;
import app.ui.style.ImageStyle;
import app.ui.fragment.ModalFragment;
import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.WebUtils;
import app.di.AppAccessors;
import app.model.HistoryItem;
import app.search.suggest.SearchSuggestion;
import app.search.suggest.SuggestionManager;
import app.search.suggest.SuggestionSource;
import app.settings.db.SettingsData;
import app.settings2.SettingsStore2;
import suggest.local.LocalSuggestions;
import suggest.merge.MergedSuggestions;
import suggest.online.BaiduSuggestions;
import suggest.online.BingSuggestions;
import suggest.online.GoogleSuggestions;
import suggest.online.So360Suggestions;
import app.view.rx.RxAdapters;
import app.view.rx.TextViewObservables;
import d.h.g.list.DialogBuilder;
import app.web.UrlChecker;

import mark.viaa.gp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import androidx.recyclerview.widget.DefaultItemAnimator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class SearchFragment extends ModalFragment {

    /**
     * Built in onCreate; setHistory and updateProvider only reach it after that, and
     * updateProvider swaps its remote source in place.
     */
    public SuggestionManager suggestionProvider;
    public SettingsStore2 settings;
    public RecyclerView suggestionList;
    public EditText urlInput;
    public ImageView tabsButton;
    public ImageView submitButton;
    public ImageView engineButton;
    public ImageView clearButton;
    public ItemViewAdapter<SearchSuggestion> suggestionAdapter;

    /**
     * Set in setupView from resolveInitialUrl; submitQuery calls equals on it, so it must be
     * non-null before any submit.
     */
    public String originalUrl;
    public View dividerView;

    /**
     * Together with queryCount this detects the first batch of a new query: requestSuggestions
     * bumps queryCount, and showSuggestions copies it here once it has handled that query's first
     * batch.
     */
    public int lastAppliedCount = 0;
    public int queryCount = 0;

    /**
     * The same list instance is handed to the adapter in setupView, so it is mutated in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    public final List<SearchSuggestion> suggestions = new ArrayList<>();

    /**
     * Forces submitQuery to post a result even when the text still equals originalUrl; set by a
     * non-empty "title" argument or by choosing a different engine.
     */
    public boolean hasUserEdit = false;
    public boolean searchAtTop = true;
    /**
     * May be set by setHistory before onCreate runs, in which case onCreate passes it to
     * LocalSuggestions; it can still be null there.
     */
    public List<HistoryItem> historyItems = null;
    /**
     * Marks that the current query's first batch was empty, so the old rows are still shown and
     * must be cleared by the next non-empty batch.
     */
    public boolean emptyResult = false;

    /**
     * Static accessors used by the anonymous adapter in setupView.
     */
    public static boolean isSearchAtTop(SearchFragment fragment) {
        return fragment.searchAtTop;
    }

    public static EditText getUrlInput(SearchFragment fragment) {
        return fragment.urlInput;
    }


    /**
     * Keys match those read in onCreateView and setupView; a barColor of 0 means no custom bar
     * color is applied.
     */
    public static Bundle newArguments(String query, String url, boolean searchAtTop, int barColor) {
        Bundle args = new Bundle();
        args.putString("title", query);
        args.putString("url", url);
        args.putBoolean("top", searchAtTop);
        args.putInt("bg", barColor);
        return args;
    }

    /**
     * Runs on every text change before the debounce, so the clear button tracks the text
     * immediately; empty text hides it.
     */
    private void updateClearVisibility(CharSequence text) {
        if (clearButton != null) {
            clearButton.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called from switchMap once per debounced text, so queryCount counts queries; switchMap drops
     * the stream of any earlier query still emitting.
     */
    private ObservableSource<List<SearchSuggestion>> requestSuggestions(CharSequence text) {
        queryCount++;
        return suggestionProvider.suggest(text.toString());
    }

    private void showSuggestions(List<SearchSuggestion> result) {
        // The first batch of a new query replaces the old list; an empty first batch keeps it until the next one
        if (queryCount != lastAppliedCount) {
            // For example queryCount 3 and lastAppliedCount 2 mean this batch is the first for
            // query 3; after this line later batches for query 3 skip this block.
            lastAppliedCount = queryCount;
            if (result.isEmpty()) {
                emptyResult = true;
                return;
            }
            suggestions.clear();
            emptyResult = false;
        }
        // Once a query's first batch was empty, the next non-empty batch for that query clears the
        // list before adding, and later batches add to it.
        if (emptyResult) {
            suggestions.clear();
            emptyResult = false;
        }

        // When the bar is at the bottom, each batch is reversed and placed ahead of earlier ones so
        // the best match sits next to the input, and the scroll below targets the last row; for an
        // empty list Math.max keeps the position at 0.
        if (!searchAtTop) {
            // With the bar at the bottom, batches [a, b] then [c, d] leave the list as [d, c, b,
            // a].
            List<SearchSuggestion> batch = new ArrayList<>(result);
            Collections.reverse(batch);
            suggestions.addAll(0, batch);
        } else {
            suggestions.addAll(result);
        }
        // The whole list may have been cleared and reordered, so all rows are rebound rather than
        // notifying ranges.
        suggestionAdapter.notifyDataSetChanged();
        suggestionList.scrollToPosition(!searchAtTop ? Math.max(0, suggestions.size() - 1) : 0);
    }

    /**
     * Handles the single result TabsFragment posts: "resultGo" submits the returned URL at once,
     * otherwise the input is refilled and the old selection restored once the posted runnable runs
     * after setText.
     */
    private void onResultReceived(String requestKey, Bundle result) {
        String url = result.getString("resultUrl", null);
        boolean go = result.getBoolean("resultGo", false);
        int[] selection = result.getIntArray("resultSelection");

        if (url != null) {
            urlInput.setText(url);
            if (go) {
                submitQuery(url);
            } else {
                urlInput.post(() -> restoreSelection(selection));
            }
        }
        // Removed whether or not a URL came back, so each openTabs call registers a fresh listener
        // and only one result is handled per opening.
        getParentFragmentManager().clearFragmentResultListener("resultUrl");
    }

    /**
     * The listener is registered before the transaction so a result posted by TabsFragment is
     * caught; the current text and selection bounds are handed over so they can come back
     * unchanged.
     */
    public final void openTabs() {
        getParentFragmentManager().setFragmentResultListener("resultUrl", this, this::onResultReceived);

        getParentFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .setCustomAnimations(
                        R.animator.a,
                        R.animator.n,
                        R.animator.n,
                        R.animator.b
                )
                .add(
                        34952,
                        TabsFragment.class,
                        TabsFragment.newInstance(
                                urlInput.getText().toString(),
                                new int[]{urlInput.getSelectionStart(), urlInput.getSelectionEnd()}
                        ),
                        null
                )
                .addToBackStack(null)
                .commit();
    }

    private void styleTabsButton(ImageView btn) {
        ImageStyle.applyDefaultTint(btn);
        ImageStyle.setIconFromResource(btn, R.drawable.bo, R.string.qc);
        btn.setContentDescription(getString(R.string.ep));
    }

    private void styleClearButton(ImageView btn) {
        ImageStyle.applyDefaultTint(btn);
        ImageStyle.setIconFromResource(btn, R.drawable.a7, R.string.q8);
        btn.setContentDescription(getString(R.string.en));
    }


    /**
     * Expects [start, end] as sent by openTabs; a missing, wrong-sized or -1-start array puts the
     * caret at the end of the text instead, e.g. [2, 5] selects characters 2 to 4.
     */
    private void restoreSelection(int[] selection) {
        AppUtils.showKeyboard(urlInput);
        if (selection != null && selection.length == 2 && selection[0] != -1) {
            urlInput.setSelection(selection[0], selection[1]);
        } else {
            EditText urlInput = this.urlInput;
            urlInput.setSelection(urlInput.getText().length());
        }
    }


    private void styleUrlInput(EditText input) {
        input.setHint(R.string.nu);
        // The GO action is offered, but submission from the keyboard is handled by onUrlKey on the
        // Enter key.
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setGravity(Gravity.CENTER_VERTICAL);
        // Selecting all on focus lets the user overwrite the prefilled URL in one keystroke.
        input.setSelectAllOnFocus(true);
        input.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a4));
        input.setHintTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.a4));
        if (Build.VERSION.SDK_INT >= 26) {
            input.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        input.setSingleLine(true);
    }

    private void styleSuggestionList(RecyclerView list) {
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= 16) {
            list.setScrollBarSize(ThemeUtils.getThemeDimension(requireContext(), R.dimen.a2));
        }
        list.setVerticalScrollBarEnabled(true);
        ViewUtil.setScrollbarThumb(list, ColorUtils.getColorDrawable(list.getContext(), R.color.ag));
        list.setFadingEdgeLength(ViewUtil.dpToPx(requireContext(), 32.0F));
        list.setVerticalFadingEdgeEnabled(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(list.getContext());
        // Both flags are set when the bar is at the bottom, so position 0 is drawn at the bottom
        // edge next to the input and rows grow upward.
        layoutManager.setStackFromEnd(!searchAtTop);
        layoutManager.setReverseLayout(!searchAtTop);
        list.setLayoutManager(layoutManager);

        list.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The adapter passes the row position, which indexes the same suggestions list it displays.
     */
    private void onSuggestionClicked(View v, int position) {
        SearchSuggestion item = suggestions.get(position);
        // open tab suggestions switch to that tab instead of loading a URL
        String value = item.getType() == 4
                ? "VIA-SWITCH-TAB:" + item.getId()
                : item.getDisplayText();
        submitQuery(value);
    }

    private void onTabsClicked(View v) {
        openTabs();
    }

    private void onBackClicked(View v) {
        closeFragment();
    }

    private void showKeyboard() {
        AppUtils.showKeyboard(urlInput);
    }

    /**
     * Only the Enter key's ACTION_UP submits and is consumed; the ACTION_DOWN and other keys
     * return false and pass through to the EditText.
     */
    private boolean onUrlKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            submitQuery(urlInput.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * Rows are cleared right away; setText("") then fires the text observer, which later requests
     * suggestions for the empty text.
     */
    private void onClearClicked(View v) {
        clearButton.setVisibility(View.GONE);
        suggestions.clear();
        suggestionAdapter.notifyDataSetChanged();
        urlInput.setText("");
    }

    private void onSubmitClicked(View v) {
        submitQuery(urlInput.getText().toString());
    }

    private void styleEngineButton(ImageView btn) {
        ImageStyle.applyDefaultTint(btn);
        ImageStyle.setIconFromResource(btn, R.drawable.co, R.string.qy);
        btn.setContentDescription(getString(R.string.nm));
    }

    private void styleSubmitButton(ImageView btn) {
        ImageStyle.applyDefaultTint(btn);
        ImageStyle.setIconFromResource(btn, R.drawable.a9, R.string.qh);
        btn.setContentDescription(getString(R.string.nu));
    }

    /**
     * Hides the keyboard before the fragment loses focus so it does not stay open over the page.
     */
    @Override
    public void onPause() {
        AppUtils.hideKeyboard(urlInput);
        super.onPause();
    }

    /**
     * The fragment closes first, then the result goes to the parent manager; for example, opening
     * with "example.com" and submitting it unchanged only closes unless hasUserEdit was set.
     */
    public final void submitQuery(String text) {
        AppUtils.hideKeyboard(urlInput);
        closeFragment();

        if (hasUserEdit || !originalUrl.equals(text)) {
            Bundle result = new Bundle();
            result.putString("input", text);
            getParentFragmentManager().setFragmentResult("input", result);
        }
    }

    /**
     * checkedIndex stays -1 when no engine matches the saved id, so no item is shown checked;
     * engines and currentId are captured as they were when the menu opened.
     */
    public final void showEngineMenu(View anchor) {
        AppUtils.hideKeyboard(urlInput);
        List<SettingsData> engines = WebUtils.getEngineItems(requireContext());
        int count = engines.size();

        String[] labels = new String[count];
        int currentId = settings.getSearchEngine();
        int checkedIndex = -1;

        for (int i = 0; i < count; ++i) {
            labels[i] = engines.get(i).getTitle();
            if (engines.get(i).getId() == currentId) {
                checkedIndex = i;
            }
        }

        DialogBuilder.with(requireContext())
                .setTitle(R.string.nm)
                .setSingleChoiceItems(labels, checkedIndex, (parent, view, which, id) -> onEngineSelected(engines, currentId, parent, view, which, id))
                .showAt(anchor);
    }

    /**
     * Picking the already active engine does nothing; otherwise the choice is saved, the remote
     * suggestion source is rebuilt from it, and hasUserEdit makes the next submit post even
     * unchanged text.
     */
    private void onEngineSelected(List<SettingsData> engines, int currentId, AdapterView<?> d, View v, int which, long id) {
        SettingsData possibleEngine = engines.get(which);

        if (possibleEngine.getId() == currentId) {
            return;
        }

        settings.setSearchEngine(possibleEngine.getId());
        updateProvider();
        hasUserEdit = true;
    }

    /**
     * Before onCreate the list is only stored; after it, the provider is updated directly.
     */
    public void setHistory(List<HistoryItem> items) {
        historyItems = items;
        if (suggestionProvider != null) {
            suggestionProvider.setHistoryEntries(historyItems);
        }
    }

    /**
     * Engine ids -1, -2, -3 and -5 each select a fixed suggestion source. Any other id falls back
     * to Baidu when the check reports Google is unavailable or the locale is zh-CN, and to Google
     * otherwise.
     */
    public final void updateProvider() {
        SuggestionSource remote;
        int engineId = settings.getSearchEngine();

        if (engineId == -2) {
            remote = new BaiduSuggestions();
        } else if (engineId == -3) {
            remote = new BingSuggestions();
        } else if (engineId == -5) {
            remote = new So360Suggestions();
        } else if (engineId == -1) {
            remote = new GoogleSuggestions();
        } else {
            remote = !AppUtils.isGoogleAvailable() || "zh-CN".equals(LocaleUtils.getLocale())
                    ? new BaiduSuggestions()
                    : new GoogleSuggestions();
        }

        // Called from onCreate and after an engine change.
        suggestionProvider.setRemoteSource(remote);
    }

    /**
     * setupView must run first: it creates the adapter and originalUrl that the suggestion stream
     * and submitQuery rely on.
     */
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        setupView(root);
        observeInput();
    }

    /**
     * Pops the parent manager's back stack, removing this fragment with its transaction.
     */
    public final void closeFragment() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * doOnNext updates the clear button on every keystroke; only text left unchanged for 200 ms
     * reaches switchMap; results are switched to the main thread for the UI; the subscription is
     * tied to the view lifecycle owner and errors are logged through Timber.
     */
    public final void observeInput() {
        TextViewObservables.textChanges(urlInput)
                .doOnNext(this::updateClearVisibility)
                .debounce(200L, TimeUnit.MILLISECONDS)
                .switchMap(this::requestSuggestions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxAdapters.fromFlowable(getViewLifecycleOwner()))
                .subscribe(this::showSuggestions, Timber::e);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments the bar defaults to the top; otherwise the "top" flag is read with the
        // field's current value as fallback.
        searchAtTop = args == null || getArguments().getBoolean("top", searchAtTop);

        int objectSize = ThemeUtils.getThemeDimension(requireContext(), R.dimen.b2);

        RelativeLayout fakeRoot = new ViewAnchor<>(new RelativeLayout(requireContext()), new ViewGroup.LayoutParams(-1, -1))
                .setBackgroundColor(ColorUtils.getColor(requireContext(), R.color.a_))
                .getView();

        // Each view gets a generated id before later views use it in alignTo, so the creation
        // order here matters; the parent edge depends on searchAtTop.
        engineButton = new ViewAnchor<>(new ImageView(requireContext()), new RelativeLayout.LayoutParams(objectSize, objectSize))
                .setId(ViewUtil.generateViewId())
                .setPadding(ViewUtil.dpToPx(requireContext(), 13.0F))
                .setBackgroundResource(R.drawable.u)
                .alignInParent(!searchAtTop ? 128 : 1)
                .apply(this::styleEngineButton)
                .getView();

        submitButton = new ViewAnchor<>(new ImageView(requireContext()), new RelativeLayout.LayoutParams(objectSize, objectSize))
                .setId(ViewUtil.generateViewId())
                .setPadding(ViewUtil.dpToPx(requireContext(), 13.0F))
                .setBackgroundResource(R.drawable.u)
                .alignTo(16, engineButton.getId())
                .alignInParent(8)
                .apply(this::styleSubmitButton)
                .getView();

        tabsButton = new ViewAnchor<>(new ImageView(requireContext()), new RelativeLayout.LayoutParams(objectSize, objectSize))
                .setId(ViewUtil.generateViewId())
                .setPadding(ViewUtil.dpToPx(requireContext(), 13.0F))
                .setBackgroundResource(R.drawable.u)
                .alignTo(16, engineButton.getId())
                .alignTo(4, submitButton.getId())
                .apply(this::styleTabsButton)
                .getView();

        clearButton = new ViewAnchor<>(new ImageView(requireContext()), new RelativeLayout.LayoutParams(objectSize, objectSize))
                .setId(ViewUtil.generateViewId())
                .setPadding(ViewUtil.dpToPx(requireContext(), 13.0F))
                .setBackgroundResource(R.drawable.u)
                .alignTo(16, engineButton.getId())
                .alignTo(4, tabsButton.getId())
                .apply(this::styleClearButton)
                .getView();

        // Width -1 is MATCH_PARENT, narrowed by the alignTo rules against the clear and engine
        // buttons; the background is set to color 0.
        urlInput = new ViewAnchor<>(new EditText(requireContext()), new RelativeLayout.LayoutParams(-1, objectSize))
                .setBackgroundColor(0)
                .alignTo(4, clearButton.getId())
                .alignTo(18, engineButton.getId())
                .setAlignWithParent(false)
                .apply(this::styleUrlInput)
                .getView();

        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT; the list is placed against the
        // engine button on the side chosen by searchAtTop.
        suggestionList = new ViewAnchor<>(new RecyclerView(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .setBackgroundColor(ThemeUtils.getThemeColor(requireContext(), R.attr.z))
                .alignTo(searchAtTop ? 32 : 64, engineButton.getId())
                .apply(this::styleSuggestionList)
                .getView();

        // A full-width strip as tall as the buttons that sits behind the bar; setupView recolors
        // it when a "bg" color is given.
        dividerView = new ViewAnchor<>(new View(requireContext()), new RelativeLayout.LayoutParams(-1, objectSize))
                .alignTo(16, engineButton.getId())
                .setBackgroundColor(ThemeUtils.getThemeColor(requireContext(), R.attr.z))
                .getView();

        // Children draw in add order, so the divider goes first to stay beneath the list, buttons
        // and input.
        fakeRoot.addView(dividerView);
        fakeRoot.addView(suggestionList);
        fakeRoot.addView(engineButton);
        fakeRoot.addView(urlInput);
        fakeRoot.addView(clearButton);
        fakeRoot.addView(tabsButton);
        fakeRoot.addView(submitButton);

        return fakeRoot;
    }

    public final void setupView(View root) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Read again here, with the same fallback as onCreateView, so both places agree on the bar
        // position.
        searchAtTop = args.getBoolean("top", searchAtTop);

        suggestionAdapter = new ItemViewAdapter<SearchSuggestion>(
                ViewProvider.ofLayout(R.layout.a7),
                suggestions
        ) {
            // Copies the suggestion into the input with the caret at the end without submitting;
            // null or empty display text is ignored. The text change then starts a new suggestion
            // query through the observer.
            private void applySuggestion(SearchSuggestion suggestion, View view) {
                String value = suggestion.getDisplayText();

                if (value == null || value.isEmpty()) return;

                SearchFragment.getUrlInput(SearchFragment.this).setText(value);
                SearchFragment.getUrlInput(SearchFragment.this).setSelection(value.length());
            }

            @Override
            public void bindItem(ItemViewHolder holder, SearchSuggestion item, int position) {
                // Title and URL are cut to 256 characters before binding, and each line is hidden
                // when its source text is empty.
                holder.setText2(R.id.fa, StringUtils.truncate(item.getTitle(), 256));
                holder.setText2(R.id.fb, StringUtils.truncate(item.getUrl(), 256));

                holder.setVisible(R.id.fa, !TextUtils.isEmpty(item.getTitle()));
                holder.setVisible(R.id.fb, !TextUtils.isEmpty(item.getUrl()));

                int drawable;
                int description;
                // Types 1 and 2 share an icon; any unlisted type falls back to the same icon and
                // label the engine button uses.
                switch (item.getType()) {
                    case 1:
                    case 2:
                        drawable = R.drawable.bb;
                        description = R.string.q7;
                        break;
                    case 4:
                        drawable = R.drawable.cz;
                        description = R.string.r1;
                        break;
                    case 8:
                        drawable = R.drawable.c5;
                        description = R.string.qi;
                        break;
                    default:
                        drawable = R.drawable.co;
                        description = R.string.qy;
                        break;
                }

                holder.setImageResource(R.id.cc, drawable);
                holder.setTag2(R.id.cc, SearchFragment.this.getString(description));

                if (!SearchFragment.isSearchAtTop(SearchFragment.this)) {
                    holder.findView(R.id.c3).setRotation(-90);
                }

                // Set on every bind so the listener captures the item now bound to this recycled
                // holder.
                holder.findView(R.id.c3).setOnClickListener(view -> applySuggestion(item, view));

                IconCache.getInstance().refreshIcons(holder.itemView);
            }
        };

        suggestionList.setAdapter(suggestionAdapter);
        // Tapping a row submits it, while the c3 view only fills the input.
        suggestionAdapter.setOnItemClickListener(this::onSuggestionClicked);

        String title = args.getString("title", "");
        String url = args.getString("url", "");

        // A non-empty "title" wins over "url"; see resolveInitialUrl for the order.
        originalUrl = resolveInitialUrl(url, title);
        urlInput.setText(originalUrl);
        urlInput.setOnKeyListener(this::onUrlKey);

        // The text is set before the observer is subscribed, so the initial clear visibility is
        // set here.
        clearButton.setVisibility(urlInput.length() == 0 ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(this::onClearClicked);
        engineButton.setOnClickListener(this::showEngineMenu);
        submitButton.setOnClickListener(this::onSubmitClicked);
        tabsButton.setOnClickListener(this::onTabsClicked);
        // Clicks that reach the root view close the fragment.
        root.setOnClickListener(this::onBackClicked);

        // 0 means no bar color; a light bar gets the darker foreground colors and any other bar
        // gets white text and icons.
        int barColor = args.getInt("bg", 0);
        if (barColor != 0) {
            dividerView.setBackgroundColor(barColor);
            boolean useDark = ViewUtil.isLightColor(barColor);
            int fg = ColorUtils.getColor(requireContext(), useDark ? R.color.a3 : android.R.color.white);
            int fg2 = ColorUtils.getColor(requireContext(), useDark ? R.color.x : android.R.color.white);
            ViewUtil.tintImageViews(fg2, engineButton, clearButton, tabsButton, submitButton);
            urlInput.setTextColor(fg);
            urlInput.setHintTextColor(fg);
        }

        // Posted so the keyboard is requested after the input is attached and laid out.
        urlInput.post(this::showKeyboard);
    }

    /**
     * Order: a non-empty query is used as is and sets hasUserEdit; else a non-home-page URL yields
     * its search term when it matches the configured search URL, or the Uri-decoded URL otherwise,
     * so "%20" becomes a space; else the input starts empty.
     */
    public final String resolveInitialUrl(String url, String query) {
        if (!TextUtils.isEmpty(query)) {
            hasUserEdit = true;
            return query;
        }

        if (!TextUtils.isEmpty(url) && !UrlChecker.isHomePage(requireContext(), url)) {
            String searchParameter = WebUtils.extractSearchParam(url, AppAccessors.getAppSettingsAccess().getSearchUrl());
            return TextUtils.isEmpty(searchParameter) ? Uri.decode(url) : searchParameter;
        }

        return "";
    }

    /**
     * Settings and the source flags are read before the manager is built; historyItems is whatever
     * setHistory supplied so far, possibly null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = AppAccessors.getAppSettingsAccess();
        int suggestionPool = settings.getSourceFlags();
        suggestionProvider = new SuggestionManager(
                new MergedSuggestions(AppAccessors.getRepositoryAccess()),
                null, new LocalSuggestions(historyItems),
                suggestionPool);

        // Picks the remote source only after the manager exists, since updateProvider calls into
        // it.
        updateProvider();
    }

}
