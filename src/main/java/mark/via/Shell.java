/*
 * Runs the browser's main activity. It builds its views in code, shows the terms screen until
 * consent is recorded, and then starts the browser: it creates the tab manager with a chain of
 * chrome clients, restores the saved tabs and opens any link it was launched with. Screens, sheets
 * and dialogs are added through the fragment manager. Their results come back under
 * fragment-result keys and are routed to loadInput, openUrls, onMenuItem or refreshHomePage. The
 * activity implements the callback interfaces the chrome clients call, so downloads, file
 * choosers, fullscreen video, window.open, permission prompts and request interception land in its
 * methods. tabManager stays null until startBrowser succeeds, which is why most entry points check
 * it first.
 */
package mark.via;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.tab.TabWebView;
import app.bookmark.ui.BookmarkDialogFragment;
import app.di.AppAccessors;
import app.favorite.EditFavoriteFragment;
import app.download.UpdateManager;
import app.download.util.DownloadUtils;
import app.download2.DownloadActions;
import app.download2.DownloaderSelector;
import app.download2.TaskSaver;
import app.bridge.BridgeHostImpl;
import app.bridge.api.ApiCallback;
import app.editor.ScriptListFragment;
import app.device.settings.DomainSettingsFragment;
import app.favorite.FavoritePagerFragment;
import app.history.ViewerFragment;
import app.icons.IconCache;
import app.ui.homepage.AvatarColors;
import app.scanner.ScannerFragment;
import app.translate.page.LinkInfoFragment;
import app.translate.page.TranslatePage;
import app.pages.WebPagerFragment;
import app.update.FilterSubscriptionUpdater;
import app.update.ScriptUpdater;
import app.update.UpdateTaskRunner;
import app.model.HistoryItem;
import app.model.UrlEntry;
import app.menu.sheet.MenuDialog;
import app.search.engine.SearchEngine;
import app.search.ui.SearchFragment;
import app.browser.settings.GlobalUserAgentFragment;
import app.settings.DisplaySettingsFragment;
import app.settings.FilterSettingsFragment;
import app.subscription.AdblockSettingsFragment;
import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;
import app.tabs.DefaultTabManager;
import app.tab.storage.TabState;
import app.tabs2.SavedTab;
import app.tabs2.Tab;
import app.tabs2.UrlSource;
import app.tabs2.TabListener;
import app.translate.page.ContainerFragment;
import app.translate.page.ExpandableListFragment;
import app.translate.page.FindBarFragment;
import app.ui.consent.TermsFragment;
import app.ui.fragment.VisibilityListener;
import app.ui.url.UrlItem;
import app.ui.url.UrlListBundle;
import app.ui.util.ToastUtils;
import app.util.AsyncTasks;
import app.util.IntentFactory;
import app.util.LocaleUtils;
import app.util.WebUtils;
import app.web.UrlChecker;
import app.web.h5.dialog.AccentColorClient;
import app.web.h5.dialog.FileChooserClient;
import app.web.h5.dialog.FullscreenClient;
import app.web.h5.dialog.GeolocationChromeClient;
import app.web.h5.dialog.JsDialogChromeClient;
import app.web.h5.dialog.PermissionClient;
import app.web.h5.dialog.ResourceClient;
import app.web.h5.dialog.SettingsClient;
import app.web.h5.dialog.SslErrorChromeClient;
import app.web.h5.dialog.TabStateClient;
import app.web.h5.dialog.TabTrackingChromeClient;
import app.web.h5.dialog.WindowCreateChromeClient;
import app.web.h5.DialogQueueManager;
import app.web.h5.PermissionPrompter;
import app.web.h5.SitePolicyStore;
import app.web.h5.WebPermissionHandler;
import app.web.url.UrlUtils;
import app.web.url.WebViewReleaser;
import app.web.h5.WebEventListener;
import app.webview.WebViewMissingFragment;
import app.webview.intercept.WebViewInterceptor;
import app.webview.network.intercept.record.RequestRecorder;

import data.local.prefs.config.DefaultConfigStore;

import download.model.DownloadTask;

import lib.core.download.StorageProvider;

import h.a.r.config.CloudConfig;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import d.h.g.list.DialogBuilder;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The browser's main screen: the terms on first run, then the tabs under an address bar and a
 * menu button; screens open over it and hand their results back here.
 */
public class Shell extends FragmentActivity implements TabListener, SettingsClient.WebViewCallback,
        ResourceClient.ResourceCallback, FileChooserClient.FileChooserCallback, FullscreenClient.FullscreenCallback,
        WindowCreateChromeClient.WindowListener, AccentColorClient.AccentColorCallback, PermissionPrompter {
    /** The container the search overlay and its panels open in. */
    public static final int OVERLAY_ID = 34952;
    /** The stylesheet a page is given to load for its element-hiding rules (ResourceClient leaves it out). */
    public static final String BLOCKER_CSS = "via_inject_blocker.css";

    /**
     * Injected in onCreate before createView runs, because applySettings at the end of createView
     * already reads it.
     */
    public SettingsStore2 settingsStore;
    /**
     * Stays null while the terms screen is shown, or for good when no WebView package is found.
     * Every method that may run in that state checks it before use.
     */
    public DefaultTabManager tabManager;
    /**
     * Holds the current tab's TabWebView as its only child, which setCurrentTab swaps. Its
     * foreground carries the night-mode dimming set in applySettings.
     */
    public FrameLayout tabArea;
    /**
     * A click opens the search overlay and a long press opens the current page's link sheet. Its
     * text is written only by showAddress.
     */
    public TextView addressBar;
    /**
     * Shows either the open-tab count or a fixed label, depending on a toggle read in
     * applySettings; tab events call applySettings so the count stays current.
     */
    public Button tabsButton;
    /** The address bar's row, coloured with the page's theme colour. */
    public LinearLayout bar;
    /** Shown while the page has loaded media; lists them. */
    public Button mediaButton;
    /** The current page's load progress, under the address bar while it loads. */
    public ProgressBar progressBar;
    /** The media resources each page loads. */
    public final DialogQueueManager resources = new DialogQueueManager();
    /** A page's fullscreen view (a video), shown over everything until back or the page leaves it. */
    public View fullscreenView;
    /**
     * Set together with fullscreenView. exitFullscreen calls onCustomViewHidden on it after the
     * view is removed, so the page learns it has left fullscreen.
     */
    public WebChromeClient.CustomViewCallback fullscreenCallback;
    /** The page's file input waiting for the picked file. */
    public ValueCallback<Uri[]> pendingFiles;
    /**
     * The single-file upload callback. The chooser result handler answers whichever of this and
     * pendingFiles is set.
     */
    public ValueCallback<Uri> pendingUpload;
    /**
     * Holds the callback of the latest promptPermissions call until the system permission dialog
     * returns.
     */
    public PermissionPrompter.PromptCallback pendingPermissions;
    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. One launcher serves both the multi-file and the
     * single-file page callbacks.
     */
    public final ActivityResultLauncher<Intent> fileChooser = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // picked is null when the user cancels or the result carries no intent, so the
                // page receives null, which WebView treats as a cancelled chooser.
                Uri picked = result.getResultCode() == RESULT_OK && result.getData() != null ? result.getData().getData() : null;
                if (pendingFiles != null) {
                    // The multi-file callback gets a one-element array for the picked file, or
                    // null rather than an empty array.
                    pendingFiles.onReceiveValue(picked == null ? null : new Uri[]{picked});
                }
                if (pendingUpload != null) {
                    pendingUpload.onReceiveValue(picked);
                }
                // Both callbacks are cleared after each result, so a later chooser never answers a
                // page that has already been answered.
                pendingFiles = null;
                pendingUpload = null;
            });
    /**
     * The result maps each requested permission to whether it was granted. Access counts as given
     * only when no value is false. For example, {CAMERA: true, RECORD_AUDIO: false} reports false,
     * and the second argument is always false here.
     */
    public final ActivityResultLauncher<String[]> permissionRequest = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            granted -> pendingPermissions.onResult(!granted.containsValue(false), false));
    /** The five toolbar buttons whose actions the toolbar settings choose (R.array.i). */
    public LinearLayout toolbar;
    /**
     * The y position of the last ACTION_DOWN that handleTouch saw; later moves are measured
     * against it.
     */
    public float touchDownY;
    /** Screens open over the browser, as the back stack last counted them. */
    public int backStackCount;

    /** The language picked in the settings applies to every screen. */
    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate and so before injection, which is why the language is read from the
        // app component rather than from settingsStore.
        super.attachBaseContext(LocaleUtils.wrap(base, BrowserApp.getComponent().getAppSettings().getLanguage()));
    }

    /**
     * Sets the activity up in a fixed order: injection, then the window flag, the view, the
     * listeners and back handling, and finally either the terms screen or the browser. Each
     * fragment-result listener is tied to this activity's lifecycle, so it is dropped when the
     * activity is destroyed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the flag check below and createView both read settingsStore.
        BrowserApp.getComponent().injectShell(this);
        if (settingsStore.getWebSettingsFlags().isHardwareAccelerate()) {
            // The flag is added before setContentView, so the window is already accelerated when
            // the views attach.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setContentView(createView());
        // Keeps applySettings and the visibility notice in step with screens opening and closing.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
        // Text submitted from the search overlay arrives under "input" and is loaded or searched.
        getSupportFragmentManager().setFragmentResultListener("input", this, (key, result) -> loadInput(result.getString("input")));
        // For a long press, the item's settings screen is tried first. The item's own action runs
        // after a short press, or after a long press on an item with no settings screen. For
        // example, a long press on item 2 finds no screen, so openItemSettings returns false and
        // the history viewer opens as if tapped.
        getSupportFragmentManager().setFragmentResultListener("menu_result", this, (key, result) -> {
            if (!result.getBoolean("long_pressed") || !openItemSettings(result.getInt("id"))) {
                onMenuItem(result.getInt("id"));
            }
        });
        // A screen's picked URLs arrive as a bundle and are opened by openUrls according to each
        // item's where value.
        getSupportFragmentManager().setFragmentResultListener("result", this, (key, result) -> openUrls(UrlListBundle.fromBundle(result)));
        // A scanned code is treated like typed text: a URL loads and anything else is searched.
        getSupportFragmentManager().setFragmentResultListener("qrcode", this, (key, result) -> loadInput(result.getString("qrcode")));
        // Both favorite keys only reload the home page, and only when the current tab shows it.
        getSupportFragmentManager().setFragmentResultListener("favoriteChanged", this, (key, result) -> refreshHomePage());
        getSupportFragmentManager().setFragmentResultListener("fav_result", this, (key, result) -> refreshHomePage());
        // Enabled from the start, so every Back press comes here. Precedence goes from fullscreen
        // video, to the top screen, to the page's history, and finally to closing the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // tabManager may still be null, for example while the terms screen is shown. That
                // screen is added without a back-stack entry, so Back then reaches finish.
                Tab tab = tabManager == null ? null : tabManager.getCurrentTab();
                if (fullscreenView != null) {
                    exitFullscreen();
                } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else if (tab != null && tab.canGoBack()) {
                    tab.goBack();
                } else {
                    finish();
                }
            }
        });
        // Any consent state other than 1 shows the terms screen under the tag "terms", which
        // onConsentAccepted later looks up to remove it.
        if (settingsStore.getConsentState() != 1) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, TermsFragment.class, null, "terms").commit();
        } else {
            startBrowser();
        }
    }

    /**
     * Builds the root FrameLayout and, inside it, a vertical column: the address bar row, a
     * 6-pixel progress bar, the tab area that takes the leftover height, and the toolbar. Overlays
     * and fullscreen views are later added to the root, so they stack above the whole column.
     */
    public final View createView() {
        FrameLayout root = new FrameLayout(this);
        // The id lets overlays and enterFullscreen find this root through the fragment manager and
        // findViewById.
        root.setId(OVERLAY_ID);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        bar = new LinearLayout(this);
        addressBar = new TextView(this);
        addressBar.setSingleLine(true);
        addressBar.setHint(mark.viaa.gp.R.string.ib);
        addressBar.setOnClickListener(v -> openSearch());
        addressBar.setOnLongClickListener(v -> {
            Tab tab = tabManager == null ? null : tabManager.getCurrentTab();
            // Returns false when there is no tab, so the long press is not consumed. Flag 1 marks
            // the sheet as being for the current page.
            return tab != null && openLinkInfo(tab.getUrl(), tab.getTitle(), 1);
        });
        tabsButton = new Button(this);
        tabsButton.setOnClickListener(v -> openTabList());
        Button menu = new Button(this);
        menu.setText(mark.viaa.gp.R.string.more);
        menu.setOnClickListener(v -> openMenu());
        mediaButton = new Button(this);
        mediaButton.setText(mark.viaa.gp.R.string.media);
        // Kept hidden until onResourceChecked reports that the page has loaded media.
        mediaButton.setVisibility(View.GONE);
        mediaButton.setOnClickListener(v -> openMediaList());
        // A width of 0 with weight 1 makes the address bar fill whatever the three buttons leave.
        bar.addView(addressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mediaButton);
        bar.addView(tabsButton);
        bar.addView(menu);
        // The horizontal style gives a determinate bar that setProgress can fill from 0 to 100.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        tabArea = new FrameLayout(this);
        // Overridden so that a horizontal swipe across the buttons can be taken from them and
        // turned into a swipe action.
        toolbar = new LinearLayout(this) {
            public float downX;

            /** With swipe gestures on, a sideways swipe over the buttons runs a swipe action. */
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // downX is recorded on every down, even with swipes off, so each gesture is
                // measured from its own start.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                }
                // Intercepts only a move longer than a quarter of the toolbar's width. On a
                // toolbar 1080 px wide the threshold is 270 px, so a 300 px drag is taken from the
                // buttons, while a tap or short drag still reaches a button's click.
                return settingsStore.isThirdToggleOn() && event.getAction() == MotionEvent.ACTION_MOVE
                        && Math.abs(event.getX() - downX) > getWidth() / 4f;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Once the gesture is intercepted, the lift decides the direction: ending right of
                // the start runs the swipe-right action, ending left runs the swipe-left one.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > getWidth() / 4f) {
                    runAction(event.getX() > downX ? settingsStore.getSwipeRightAction() : settingsStore.getSwipeLeftAction());
                }
                // Returning true keeps the rest of the gesture, up to the lift, coming to this
                // view.
                return true;
            }
        };
        // Five slots match the five entries getButtonAction reads. index is copied because the
        // lambda needs an effectively final value.
        for (int slot = 0; slot < 5; slot++) {
            Button button = new Button(this);
            int index = slot;
            // The action is looked up at click time, so a changed setting applies without
            // rebuilding the buttons.
            button.setOnClickListener(v -> runAction(getButtonAction(index)));
            toolbar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        column.addView(bar);
        column.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
        column.addView(tabArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(toolbar);
        root.addView(column);
        // Labels and visibility are set before the first frame. tabManager is still null here, so
        // the tabs button shows its plain label.
        applySettings();
        return root;
    }

    /** Settings show anew; a screen shown again because the one above it closed is told so. */
    private void onBackStackChanged() {
        // Runs on every push and pop, so changes made on a settings screen show as soon as that
        // screen closes.
        applySettings();
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A smaller count than last time means a pop. For example, going from 2 entries to 1 tells
        // the screen now on top that it is visible again. Only fragments in android.R.id.content
        // are checked, not those in OVERLAY_ID.
        if (count < backStackCount && top instanceof VisibilityListener) {
            ((VisibilityListener) top).onUserVisible(true);
        }
        // Stored for the next comparison, since the fragment manager reports only the new count.
        backStackCount = count;
    }

    /** Shows what the settings screens set: toolbar buttons, tab count and the night-mode dimming. */
    public final void applySettings() {
        // Each button's label is the string-array entry at its action's index; action 6, for
        // example, takes the seventh string.
        for (int slot = 0; slot < toolbar.getChildCount(); slot++) {
            ((Button) toolbar.getChildAt(slot)).setText(getResources().getStringArray(mark.viaa.gp.R.array.i)[getButtonAction(slot)]);
        }
        toolbar.setVisibility(settingsStore.isFirstToggleOn() ? View.VISIBLE : View.GONE);
        // The count appears only when the toggle is on and the browser has started; otherwise the
        // plain label shows.
        tabsButton.setText(settingsStore.isSecondToggleOn() && tabManager != null
                ? String.valueOf(tabManager.getTabCount()) : getString(mark.viaa.gp.R.string.tabs));
        // The dim level is used as the alpha of a black layer over the pages. Color.argb expects
        // alpha in 0 to 255, so a level of 128 darkens pages by about half.
        tabArea.setForeground(settingsStore.isNightMode() ? new ColorDrawable(Color.argb(settingsStore.getDimLevel(), 0, 0, 0)) : null);
        String iconPack = settingsStore.getIconPackName();
        // A null or empty pack name clears the icon base directory; otherwise it points at that
        // pack's folder inside the skins directory.
        IconCache.getInstance().setBaseDir(iconPack == null || iconPack.isEmpty() ? null
                : new java.io.File(app.util.FileUtils.getSkinsDir(this), iconPack).getAbsolutePath());
    }

    /**
     * Reads all five button settings on each call and returns the one for the slot. A slot outside
     * 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public final int getButtonAction(int slot) {
        int[] actions = {settingsStore.getFirstButtonAction(), settingsStore.getSecondButtonAction(),
                settingsStore.getThirdButtonAction(), settingsStore.getFourthButtonAction(), settingsStore.getFifthButtonAction()};
        return actions[slot];
    }

    /** Runs a toolbar action of R.array.i: none, back, forward, home, tabs, menu, refresh, new tab, bookmarks, search, scan. */
    public final void runAction(int action) {
        // Without a current tab, every action is skipped, including those such as menu or search
        // that do not use the tab.
        Tab tab = tabManager == null ? null : tabManager.getCurrentTab();
        if (tab == null) {
            return;
        }
        // The home URL is worked out for every action, even though only actions 3 and 7 use it.
        String home = homeUrl();
        switch (action) {
            case 1:
                // Goes through the dispatcher, so this button follows the same precedence as the
                // system Back.
                getOnBackPressedDispatcher().onBackPressed();
                break;
            case 2:
                if (tab.canGoForward()) {
                    tab.goForward();
                }
                break;
            case 3:
                tab.loadUrl(home);
                break;
            case 4:
                openTabList();
                break;
            case 5:
                openMenu();
                break;
            case 6:
                tab.reload();
                break;
            case 7:
                openTab(home, true);
                break;
            case 8:
                // Reuses menu item 2, which opens ViewerFragment with mode 1.
                onMenuItem(2);
                break;
            case 9:
                openSearch();
                break;
            case 10:
                openScreen(ScannerFragment.class, null);
                break;
            default:
                break;
        }
    }

    /** The terms were accepted: the browser opens. */
    public void onConsentAccepted() {
        // Looks the terms screen up by the tag it was added under in onCreate.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("terms")).commit();
        startBrowser();
    }

    /**
     * Gets the browser running. It checks for a WebView provider, loads the remote config, starts
     * the update check, sync and the hourly script and filter updates, then builds the tab
     * manager, restores tabs and opens any launch link.
     */
    public final void startBrowser() {
        // Without a WebView provider, only the notice screen is added and tabManager stays null,
        // so the null-guarded entry points do nothing.
        if (WebViewReleaser.getWebViewPackage(this) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, WebViewMissingFragment.class, null).commit();
            return;
        }
        applyCloudAction();
        AsyncTasks.execute(() -> {
            // Fetched on a background task. The dialog is posted back with runOnUiThread because
            // it touches views.
            UpdateManager.UpdateConfig update = UpdateManager.fetchUpdateConfig();
            if (update.isValid()) {
                runOnUiThread(() -> UpdateManager.showUpdateDialog(this, update));
            }
        });
        // WebDAV sync, when switched on, runs at each start.
        app.sync.SyncController sync = BrowserApp.getComponent().getSyncController();
        if (sync.getConfig() != null && sync.getConfig().isEnabled()) {
            AsyncTasks.execute(() -> sync.getFiles(false));
        }
        // The script API's callback is taken when a tab's page gets the API, so it is set first.
        AppAccessors.getStorageAccess().setCallback(scriptCallback);
        // runAll is resubscribed one hour after each completion through repeatWhen, and runs on
        // the io scheduler. AutoDispose disposes the chain at ON_DESTROY, which ends the hourly
        // loop. An error is logged by Timber.w and ends the chain, because repeatWhen only reacts
        // to completion.
        new UpdateTaskRunner(Arrays.asList(new ScriptUpdater(settingsStore, AppAccessors.getStorageAccess().getStorage()),
                new FilterSubscriptionUpdater(settingsStore, AppAccessors.getBrowserBuilder())))
                .runAll().repeatWhen(done -> done.delay(1, TimeUnit.HOURS))
                .subscribeOn(Schedulers.io())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> Timber.d("update: %s", result), Timber::w);
        // Each chrome client handles one kind of page event. Several receive this activity, or one
        // of its callback fields, as their callback, which is why Shell implements their
        // interfaces.
        tabManager = new DefaultTabManager(this);
        tabManager.addChromeClient(new SettingsClient(AppAccessors.getFragmentAccess(), settingsStore, this));
        tabManager.addChromeClient(new TabStateClient(settingsStore, tabState));
        tabManager.addChromeClient(new ResourceClient(resources, this));
        tabManager.addChromeClient(new WebViewInterceptor());
        tabManager.addChromeClient(new FileChooserClient(this));
        tabManager.addChromeClient(new FullscreenClient(this, this));
        tabManager.addChromeClient(new WindowCreateChromeClient(this));
        tabManager.addChromeClient(new AccentColorClient(SitePolicyStore.getInstance(), settingsStore, this));
        tabManager.addChromeClient(new PermissionClient(new WebPermissionHandler(), this, settingsStore));
        tabManager.addChromeClient(new JsDialogChromeClient());
        tabManager.addChromeClient(new SslErrorChromeClient(settingsStore));
        tabManager.addChromeClient(new GeolocationChromeClient(this));
        tabManager.addChromeClient(new TabTrackingChromeClient(scriptRunner));
        // Registers this activity for tab events, so onTabsChanged and the others can keep the tab
        // area and counts current.
        tabManager.addListener(this);
        // The tabs of the last run come back, the selected one selected; a link opened with the
        // browser gets a tab of its own.
        TabState saved = BrowserApp.getComponent().getTabStorage().load();
        if (!saved.isEmpty()) {
            for (UrlSource tab : saved.getTabs()) {
                // Restored tabs are added without selecting any. The saved selection is applied
                // once, after the loop.
                tabManager.addTab(tab, -1, false);
            }
            tabManager.selectTab(saved.getCurrentIndex());
        }
        Uri data = getIntent().getData();
        // A new tab opens when the launch intent carries a link, or when nothing was restored. On
        // a first run with no link, that gives a single home-page tab.
        if (data != null || saved.isEmpty()) {
            openTab(data != null ? data.toString() : homeUrl(), true);
        }
        // Comparing with the constant first keeps a null intent action from throwing.
        if ("mark.via.DOWNLOADER".equals(getIntent().getAction())) {
            openDownloads();
        }
    }

    /** Loads the remote configuration; the override address defaults to this machine. */
    public void applyCloudAction() {
        // All "cloud" preferences are copied into a mutable map, so a default can be added without
        // writing it back to the preferences.
        java.util.Map<String, Object> values = new java.util.HashMap<>(getSharedPreferences("cloud", MODE_PRIVATE).getAll());
        if (!values.containsKey("dr_g")) {
            // The default is put in only when the key is missing, so any stored value wins.
            values.put("dr_g", "127.0.0.1");
        }
        CloudConfig.getInstance().load(new DefaultConfigStore(values));
    }

    /** The home page the settings name, else the designed one with the favorites (written anew). */
    public final String homeUrl() {
        // A non-null setting is returned as it is. Otherwise AvatarColors.write builds the page
        // and returns its address, and if writing fails with an IOException, about:blank is used.
        String home = settingsStore.getHomePageUrl();
        try {
            return home != null ? home : AvatarColors.write(this);
        } catch (java.io.IOException e) {
            return "about:blank";
        }
    }

    /** A change of the favorites shows on the home page. */
    public final void refreshHomePage() {
        Tab tab = tabManager == null ? null : tabManager.getCurrentTab();
        // Only a tab currently showing the home page reloads; other tabs pick up the change the
        // next time they load it.
        if (tab != null && UrlChecker.isHomePage(this, tab.getUrl())) {
            tab.loadUrl(homeUrl());
        }
    }

    public final void openTab(String url, boolean select) {
        // The URL is captured in a lambda that serves as the tab's UrlSource.
        tabManager.addTab(() -> url, -1, select);
    }

    /** Typed text or a picked suggestion: a URL loads, other text is searched. */
    public final void loadInput(String text) {
        // Blank input is ignored, and so is any input before the browser has started.
        if (text == null || text.trim().isEmpty() || tabManager == null) {
            return;
        }
        // The prefix is 15 characters long, and the rest is parsed as a tab id. For example, the
        // prefix followed by 42 selects whichever index findTabIndex returns for id 42. A
        // non-numeric rest throws NumberFormatException.
        if (text.startsWith("VIA-SWITCH-TAB:")) {
            tabManager.selectTab(tabManager.findTabIndex(Integer.parseInt(text.substring(15))));
            return;
        }
        SearchEngine engine = WebUtils.createEngine(settingsStore.getSearchEngine(), settingsStore.getSearchUrl());
        WebSettingsFlags flags = settingsStore.getWebSettingsFlags();
        // Text that normalizes to a URL loads as it is. Any other text is placed into the engine's
        // search template, and isDesktopMode picks the desktop or the mobile one.
        String url = UrlUtils.normalizeUrlWithFallback(text,
                flags.isDesktopMode() ? engine.getDesktopSearchUrl() : engine.getMobileSearchUrl());
        Tab tab = tabManager.getCurrentTab();
        if (tab == null) {
            openTab(url, true);
        } else {
            tab.loadUrl(url);
        }
    }

    /** Where 0 loads in the current tab, 1 opens a tab in front and 2 one behind. */
    public final void openUrls(List<UrlItem> items) {
        // A null list, or a call before the browser has started, does nothing.
        if (items == null || tabManager == null) {
            return;
        }
        for (UrlItem item : items) {
            if (item.getWhere() == 0) {
                loadInput(item.getUrl());
            } else {
                // 1 opens a tab and selects it. Any other non-zero value opens it without
                // selecting.
                openTab(item.getUrl(), item.getWhere() == 1);
            }
        }
    }

    public final String getCurrentUrl() {
        Tab tab = tabManager == null ? null : tabManager.getCurrentTab();
        return tab == null ? null : tab.getUrl();
    }

    /** The search overlay over the bar at the top, offering the open tabs among its suggestions. */
    public final void openSearch() {
        if (tabManager == null) {
            return;
        }
        SearchFragment search = new SearchFragment();
        search.setArguments(SearchFragment.newArguments(null, getCurrentUrl(), true, 0));
        List<HistoryItem> openTabs = new ArrayList<>();
        // Each open tab becomes a history item keyed by its tab id, so the overlay can offer open
        // tabs among its suggestions.
        for (Tab tab : tabManager.getTabs()) {
            openTabs.add(HistoryItem.createWithId(tab.getId(), tab.getUrl(), tab.getTitle()));
        }
        search.setHistory(openTabs);
        // The overlay goes into OVERLAY_ID with a back-stack entry, so Back closes it.
        // onBackStackChanged does not notify it, because that check looks only at
        // android.R.id.content.
        getSupportFragmentManager().beginTransaction().add(OVERLAY_ID, search).addToBackStack(null).commit();
    }

    public final void openMenu() {
        Tab tab = tabManager == null ? null : tabManager.getCurrentTab();
        // The sheet spans the full width and sits at the bottom. Its result comes back under
        // "menu_result".
        MenuDialog.newInstance(getCurrentUrl(), tab == null ? null : tab.getTitle(), ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.Gravity.BOTTOM).show(getSupportFragmentManager(), "menu");
    }

    /** A screen over the browser; Back closes it. */
    public final void openScreen(Class<? extends Fragment> screen, Bundle args) {
        // The class name serves as the tag. Because the screen goes into android.R.id.content,
        // onBackStackChanged can tell it when it is uncovered.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen, args, screen.getName())
                .addToBackStack(null).commit();
    }

    /**
     * A long-pressed menu item opens its settings: night mode (1), ad blocking (16), add-ons (18)
     * the script manager, tools (9) the hub.
     */
    public final boolean openItemSettings(int id) {
        // Any id not in the mapping gives null, so the method returns false and the caller runs
        // the item's normal action.
        Class<? extends Fragment> screen = id == 1 ? DisplaySettingsFragment.class : id == 16 ? AdblockSettingsFragment.class
                : id == 18 ? ScriptListFragment.class : id == 9 ? FilterSettingsFragment.class : null;
        if (screen != null) {
            openScreen(screen, null);
        }
        return screen != null;
    }

    /**
     * Runs a menu item by its id. The flags object is changed in memory and only takes effect
     * where it is passed back to setWebSettingsFlags.
     */
    public final void onMenuItem(int id) {
        WebSettingsFlags flags = settingsStore.getWebSettingsFlags();
        Tab tab = tabManager == null ? null : tabManager.getCurrentTab();
        switch (id) {
            case 1:
                // applySettings follows the toggle so the dimming layer appears or clears at once.
                settingsStore.setNightMode(!settingsStore.isNightMode());
                applySettings();
                break;
            case 2:
            case 3:
            case 13:
                // Each of the three ids opens the viewer in its own mode: 2 gives 1, 3 gives 2 and
                // 13 gives 3.
                openScreen(ViewerFragment.class, ViewerFragment.newArguments(true, id == 2 ? 1 : id == 3 ? 2 : 3));
                break;
            case 18:
                openScriptPanel();
                break;
            case 19:
                openScreen(GlobalUserAgentFragment.class, null);
                break;
            case 20:
                openScreen(TranslatePage.class, sheetSize());
                break;
            case 21:
                openScreen(FilterSettingsFragment.class, null);
                break;
            case 4:
                openDownloads();
                break;
            case 5:
                // The saved switch is read by recordUrl on later page loads.
                flags.setNoHistory(!flags.isNoHistory());
                settingsStore.setWebSettingsFlags(flags);
                break;
            case 6:
                if (getCurrentUrl() != null) {
                    IntentFactory.share(this, getCurrentUrl());
                }
                break;
            case 7:
                if (getCurrentUrl() != null) {
                    // A non-null getCurrentUrl implies a current tab, since getCurrentUrl returns
                    // null whenever there is none.
                    BookmarkDialogFragment.newInstanceForUrl(getCurrentUrl(), tab.getTitle()).show(getSupportFragmentManager(), "bookmark");
                }
                break;
            case 14:
                if (getCurrentUrl() != null) {
                    EditFavoriteFragment.newInstance(getCurrentUrl()).show(getSupportFragmentManager(), "favorite");
                }
                break;
            case 8:
                // Flag 2048 is set to the opposite of isDesktopMode and saved, before the page is
                // loaded again.
                flags.setFlag2048(!flags.isDesktopMode());
                settingsStore.setWebSettingsFlags(flags);
                if (tab != null) {
                    // Loading the shown address again applies the page's settings, then reloads.
                    tab.loadUrl(tab.getUrl());
                }
                break;
            case 11:
                openFindBar();
                break;
            case 12:
                if (tab != null && getCurrentUrl() != null) {
                    tab.loadUrl("view-source:" + getCurrentUrl());
                }
                break;
            case 15:
                if (tab != null && tab.getCurrentView() != null) {
                    // The archive is named after the page title, or a random id, plus ".mht", and
                    // written into the offline directory. The toast shows that name on success and
                    // an error string otherwise.
                    String name = WebViewReleaser.getTitleOrRandomId(tab.getCurrentView()) + ".mht";
                    boolean saved = WebViewReleaser.saveArchive(tab.getCurrentView(),
                            new java.io.File(app.util.FileUtils.getOfflineDir(this), name).getAbsolutePath());
                    ToastUtils.showToast(this, saved ? name : getString(mark.viaa.gp.R.string.sg));
                }
                break;
            case 16:
                // Same pattern as item 5: flip the flag, then save it. Nothing reloads here.
                flags.setFlag1(!flags.isFlag1());
                settingsStore.setWebSettingsFlags(flags);
                break;
            case 17:
                // Flag 16 is set to the opposite of isImagesOn. The tab reloads so the change
                // reaches the page already shown.
                flags.setFlag16(!flags.isImagesOn());
                settingsStore.setWebSettingsFlags(flags);
                if (tab != null) {
                    tab.reload();
                }
                break;
            case 10:
                finish();
                break;
            default:
                break;
        }
    }

    /** The open tabs in a sheet: pick, close, reorder, or open a new one. */
    public final void openTabList() {
        if (tabManager == null) {
            return;
        }
        // The sheet is given the live tab list and selected index. Its listener maps each gesture
        // onto tabManager calls.
        ExpandableListFragment sheet = new ExpandableListFragment();
        sheet.setItems(tabManager.getTabs(), tabManager.getSelectedIndex());
        sheet.setListener(new ExpandableListFragment.SheetListener() {
            @Override
            public void onAttach(TabListener tabListener) {
                // The sheet registers its own listener while attached and removes it on detach, so
                // tab changes reach it only while it is shown.
                tabManager.addListener(tabListener);
            }

            @Override
            public void onItemRemoved(int position) {
                tabManager.removeTab(position);
            }

            @Override
            public void onItemClick(int position) {
                tabManager.selectTab(position);
                // Pops the back-stack entry the sheet was added with, so the picked page shows.
                getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onMenuAction(int position, int action) {
                // 4 closes the other tabs, 1 the tabs to the right; 3 moves the tab to the front, 2 to the end.
                if (action == 4 || action == 1) {
                    // Tabs are removed from the end first so lower indices stay valid. With 5 tabs
                    // and position 2, this removes 4 and then 3. Action 4 then removes 1 and 0,
                    // leaving the chosen tab at index 0. Action 1 starts the second loop at -1, so
                    // it skips it.
                    for (int i = tabManager.getTabCount() - 1; i > position; i--) {
                        tabManager.removeTab(i);
                    }
                    for (int i = action == 4 ? position - 1 : -1; i >= 0; i--) {
                        tabManager.removeTab(i);
                    }
                } else if (action == 3) {
                    // Action 3 moves the tab to index 0, and action 2 to the last index.
                    tabManager.moveTab(position, 0);
                } else if (action == 2) {
                    tabManager.moveTab(position, tabManager.getTabCount() - 1);
                }
            }

            @Override
            public boolean canMove(int from, int to) {
                // The manager's answer tells the sheet whether the drag move was accepted.
                return tabManager.moveTab(from, to);
            }

            @Override
            public void onExpand() {
                // Opens and selects a new home tab, then closes the sheet.
                openTab(homeUrl(), true);
                getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onDetach(TabListener tabListener) {
                tabManager.removeListener(tabListener);
            }
        });
        // The tag "tabs" is how refreshTab finds this sheet later.
        getSupportFragmentManager().beginTransaction().add(OVERLAY_ID, sheet, "tabs").addToBackStack(null).commit();
    }

    /** The find bar searches the current page. */
    public final void openFindBar() {
        Tab tab = tabManager == null ? null : tabManager.getCurrentTab();
        if (tab == null || tab.getCurrentView() == null) {
            return;
        }
        // The view is captured, so the bar keeps searching this page even if another tab is
        // selected afterwards.
        TabWebView view = tab.getCurrentView();
        FindBarFragment bar = new FindBarFragment();
        bar.setListener(new FindBarFragment.FindListener() {
            @Override
            public void onNavigate(boolean next) {
                // findNext(true) moves forward and false moves backward through the matches.
                view.findNext(next);
            }

            @Override
            public void onCloseRequested(boolean reset) {
                // Highlights clear on every close request, but the bar itself is removed only when
                // reset is true.
                view.clearMatches();
                if (reset) {
                    getSupportFragmentManager().beginTransaction().remove(bar).commit();
                }
            }

            @Override
            public void onQueryChanged(String query) {
                view.findAllAsync(query);
            }
        });
        // WebView reports the active match, the match count and whether counting has finished. The
        // bar is always passed true instead of that last value.
        view.setFindListener((active, count, done) -> bar.updateCount(active, count, true));
        // Added without a back-stack entry, so Back skips it and goes to the page. Only
        // onCloseRequested(true) removes it.
        getSupportFragmentManager().beginTransaction().add(OVERLAY_ID, bar, FindBarFragment.TAG).commit();
    }

    // Tabs

    @Override
    public void onTabMoved(int from, int to, int selected) {
    }

    @Override
    public void onTabRemoved(int index) {
        // A removed tab changes the count the tabs button may show.
        applySettings();
    }

    @Override
    public void onTabSelected(Tab tab, int index) {
    }

    @Override
    public void onTabUpdated(Tab tab, int index) {
        // Refreshes the button labels and tab count after a tab's update.
        applySettings();
    }

    @Override
    public void onTabsChanged(int oldIndex, int newIndex) {
        // The tab area shows the newly current tab's view, or empties when there is none left.
        Tab tab = tabManager.getCurrentTab();
        setCurrentTab(tab == null ? null : tab.getCurrentView());
        applySettings();
    }

    /** The address bar shows the page's link, or its title where the settings hide links. */
    public final void showAddress(String url, String title) {
        // On the home page the bar is cleared so the hint shows. Otherwise the title is shown when
        // hide-link is on and a title is known, and the URL otherwise. setUrlText passes a null
        // title, so the URL shows even with hide-link on.
        addressBar.setText(UrlChecker.isHomePage(this, url) ? null : settingsStore.isHideLink() && title != null ? title : url);
    }

    public final void setCurrentTab(TabWebView view) {
        // Nothing is done when the view is already shown, so no work is repeated for the same tab.
        if (view != null && view.getParent() == tabArea) {
            return;
        }
        // Clearing first keeps the current tab's view as the only child.
        tabArea.removeAllViews();
        if (view != null) {
            // Android refuses to add a view that already has a parent and throws
            // IllegalStateException, so the view is detached from any old parent first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            tabArea.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showAddress(view.getUrl(), view.getTitle());
        }
    }

    /** What user scripts ask of the browser: new tabs, the clipboard and downloads. */
    public final ApiCallback scriptCallback = new ApiCallback() {
        @Override
        public void openInTab(String url, boolean activate) {
            // Each request is posted to the main thread, since tabs, toasts and fragments must be
            // handled there.
            runOnUiThread(() -> openTab(url, activate));
        }

        @Override
        public void setClipboard(String text, String mime) {
            runOnUiThread(() -> ToastUtils.copyText(Shell.this, text, mark.viaa.gp.R.string.s_));
        }

        @Override
        public void startDownload(String url, String name) {
            // A given name is turned into a Content-Disposition header so guessFileName uses it;
            // for example, a.txt becomes: attachment; filename="a.txt".
            runOnUiThread(() -> onDownloadStart(url, null, name == null ? null : "attachment; filename=\"" + name + "\"", null, 0));
        }
    };

    /**
     * User scripts run in pages at their run-at times: document-start (2) and document-end (1)
     * scripts once the page is loading (1), document-idle ones (4) when it has loaded (2); a
     * *.user.js page offers to install the script.
     */
    public final TabTrackingChromeClient.TabCallback scriptRunner = new TabTrackingChromeClient.TabCallback() {
        @Override
        public boolean onTabRequest(WebView view, int action) {
            // The link points at a root-relative path ending in BLOCKER_CSS. interceptRequest
            // answers that path itself with the rules for the page.
            if (action == 1) {
                RequestRecorder.getInstance().injectScript(view);
                // The page's element-hiding rules arrive as a stylesheet the page is given to load.
                if (isAdBlockOn(view.getUrl()) && AppAccessors.getBrowserBuilder().getHidingCss(view.getUrl()) != null) {
                    WebViewReleaser.evaluateScript(view, "(function(){var l=document.createElement('link');l.rel='stylesheet';"
                            + "l.href='/" + BLOCKER_CSS + "';document.documentElement.appendChild(l)})()");
                }
            }
            // Whatever handleUrl returns becomes the callback's result.
            return AppAccessors.getStorageAccess().handleUrl(view, view.getUrl(), action == 1 ? 1 | 2 : 4);
        }

        @Override
        public void onUserScriptFound(String url) {
            // Asks before installing. OK opens the script list with the script's URL in its
            // arguments.
            DialogBuilder.with(Shell.this)
                    .setTitle(mark.viaa.gp.R.string.install_script)
                    .setMessage(url)
                    .setPositiveButton(android.R.string.ok, (v, result) -> {
                        Bundle args = new Bundle();
                        args.putString("url", url);
                        openScreen(ScriptListFragment.class, args);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    };

    /** The page's script panel: the scripts for the page and the menu commands they registered. */
    public final void openScriptPanel() {
        Tab tab = tabManager == null ? null : tabManager.getCurrentTab();
        if (tab == null || tab.getCurrentView() == null) {
            return;
        }
        TabWebView view = tab.getCurrentView();
        WebPagerFragment panel = WebPagerFragment.newInstance(tab.getUrl());
        // A picked command is turned into a script by runMenuCommand and run in the page the panel
        // was opened for.
        panel.setOnItemSelectedListener((script, command) -> view.evaluateJavascript(BridgeHostImpl.runMenuCommand(script, command), null));
        panel.show(getSupportFragmentManager(), "scripts");
        // evaluateJavascript returns its result JSON-encoded, so a string arrives in quotes.
        // Wrapping it in brackets and reading element 0 with JSONArray strips the quotes and
        // escapes; for example, "abc" with quotes becomes abc. Results that are null or not
        // strings are skipped.
        view.evaluateJavascript(BridgeHostImpl.MENU_COMMANDS, commands -> {
            if (commands != null && commands.startsWith("\"")) {
                try {
                    panel.loadUrl(new JSONArray("[" + commands + "]").getString(0));
                } catch (JSONException e) {
                    Timber.w(e);
                }
            }
        });
    }

    /** Tab state changes, shown in the address bar and the tab area. */
    public final TabStateClient.TabStateCallback tabState = new TabStateClient.TabStateCallback() {
        @Override
        public void setCurrentTab(TabWebView view) {
            // Delegates to the activity's own method, which is also used when tabs change.
            Shell.this.setCurrentTab(view);
        }

        @Override
        public void setUrlText(String url) {
            showAddress(url, null);
        }

        @Override
        public void refreshTab(int tabId) {
            // The tab's row redraws where the tab sheet shows it.
            Fragment sheet = getSupportFragmentManager().findFragmentByTag("tabs");
            // A tab that is gone gives a negative index. The row redraws only when the sheet is
            // shown, its adapter exists and the index is valid.
            int index = tabManager.findTabIndex(tabId);
            if (sheet instanceof ExpandableListFragment && ((ExpandableListFragment) sheet).adapter != null && index >= 0) {
                ((ExpandableListFragment) sheet).adapter.notifyItemChanged(index);
            }
        }

        @Override
        public void recordUrl(String title, String url) {
            // A site's own private-browsing row (DomainSettingsFragment row 8) overrides the global switch.
            app.cache.CacheEntry site = AppAccessors.getFragmentAccess().getEntry(UrlUtils.getHostOrEmpty(url));
            boolean noHistory = settingsStore.getWebSettingsFlags().isNoHistory();
            // When the site has an enabled entry, getMatch decides, with the global switch as its
            // input; otherwise the global switch decides. A visit is recorded only when that
            // result is false and the URL is http or https. For example, with the global switch
            // off, an enabled site entry that returns true still skips recording.
            if (!(site != null && site.isEnabled() ? site.getMatch(noHistory) : noHistory) && UrlUtils.isHttpOrHttps(url)) {
                AppAccessors.getRepositoryAccess().putKeyword(url, title);
            }
        }

        @Override
        public void showPageInfo(String title, String url, SslCertificate cert) {
            // Sets the activity's title to the page title, in addition to updating the address
            // bar.
            Shell.this.setTitle(title);
            showAddress(url, title);
        }

        @Override
        public void setProgress(int progress) {
            progressBar.setProgress(progress);
            // The bar is shown for any value below 100 and hidden at 100.
            progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
    };

    // Page hooks

    /** A long press in the page: on a link it opens the link's sheet; elsewhere on the home page, the favorites. */
    @Override
    public boolean isFullscreenActive() {
        // The return value tells the caller whether the event was handled. While a fullscreen view
        // is shown, the method returns true and does nothing else.
        if (fullscreenView != null) {
            return true;
        }
        Tab tab = tabManager.getCurrentTab();
        // getHitTestResult describes the element last touched. It is null when there is no tab or
        // no view.
        WebView.HitTestResult hit = tab == null || tab.getCurrentView() == null ? null : tab.getCurrentView().getHitTestResult();
        if (hit != null && (hit.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            // Both link types open the link sheet with flag 2 and no title.
            return openLinkInfo(hit.getExtra(), null, 2);
        }
        if (tab != null && UrlChecker.isHomePage(this, tab.getUrl())) {
            openScreen(FavoritePagerFragment.class, FavoritePagerFragment.createArguments(4, 0));
            return true;
        }
        return false;
    }

    /**
     * A page's download goes where the settings say: to another app, to Android's download manager
     * (whose id the downloads screen lists), or to this browser's own engine.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The name comes from the URL, the Content-Disposition header and the MIME type.
        String name = DownloadUtils.guessFileName(url, contentDisposition, mimetype);
        DownloaderSelector selector = DownloaderSelector.getInstance();
        // The setting picks the downloader first, and the branches below follow that choice.
        selector.selectDownloader(settingsStore.getDownloaderApp());
        if (selector.isThirdPartyDownloader()) {
            selector.sendToDownloader(this, url);
            return;
        }
        if (selector.isSystemDownloader()) {
            // Only an id greater than 0 counts as queued. Ids are kept as a comma-separated list:
            // an empty list plus 17 gives "17", and adding 23 then gives "17,23".
            long id = selector.enqueueDownload(this, url, name, userAgent, mimetype);
            if (id > 0) {
                String ids = settingsStore.getDownloadIds();
                settingsStore.setDownloadIds(ids.isEmpty() ? String.valueOf(id) : ids + "," + id);
                ToastUtils.showToast(this, mark.viaa.gp.R.string.g3);
            }
            return;
        }
        DownloadTask task = new DownloadTask();
        task.setName(name);
        task.setUrl(url);
        task.setPath(settingsStore.getDownloadPath());
        task.setMimeType(mimetype);
        task.setTotalSize(contentLength);
        task.setChunks(8);
        task.setFlagOne(true);
        // The name is a guess, so the server's type may still change its extension.
        task.setFlagFour(true);
        task.putHeader("User-Agent", userAgent);
        task.putHeader("Referer", getCurrentUrl());
        // A result of 2 or more from saving the task file stops here with a message, and nothing
        // is queued.
        if (TaskSaver.saveTaskFile(this, task, settingsStore.getDownloadPath()) >= 2) {
            ToastUtils.showToast(this, mark.viaa.gp.R.string.fs);
            return;
        }
        // The task is stored first. Resuming needs the id the insert returns, so it runs only when
        // that id is greater than 0.
        long id = StorageProvider.create(this).insertTask(task);
        if (id > 0) {
            DownloadActions.resumeDownload(this, id);
            ToastUtils.showToast(this, mark.viaa.gp.R.string.g3);
        }
    }

    /** A sheet's arguments for its full width and height. */
    public static Bundle sheetSize() {
        // Both sides are MATCH_PARENT; callers add their own keys to the returned bundle.
        Bundle size = new Bundle();
        size.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        size.putInt("height", ViewGroup.LayoutParams.MATCH_PARENT);
        return size;
    }

    /** The downloads screen, in a sheet over the browser. */
    public final void openDownloads() {
        openScreen(ContainerFragment.class, sheetSize());
    }

    /**
     * The sheet for the current page (flag 1, from a long press on the address bar) or a link
     * (flag 2, long-pressed in the page): open, save, share, copy, and the page's site settings.
     */
    public final boolean openLinkInfo(String url, String title, int flag) {
        // A null URL returns false, so a long press on nothing usable is not consumed.
        if (url == null) {
            return false;
        }
        // The sheet's arguments start from the full-size bundle, and the URL, title and flag are
        // added to it.
        Bundle args = sheetSize();
        args.putString("url", url);
        args.putString("title", title);
        args.putInt("flag", flag);
        LinkInfoFragment sheet = new LinkInfoFragment();
        sheet.setArguments(args);
        sheet.setActionListener(new LinkInfoFragment.LinkActionListener() {
            /** The share button. */
            @Override
            public void onReload() {
                IntentFactory.share(Shell.this, url);
                close();
            }

            /** Saves the page offline; a link is downloaded. */
            @Override
            public void onSave() {
                // The sheet closes before saving or downloading, so its entry is popped first. For
                // flag 1 the URL is the current tab's, so menu item 15 archives that page.
                close();
                if (flag == 1) {
                    onMenuItem(15);
                } else {
                    onDownloadStart(url, null, null, null, 0);
                }
            }

            /** The copy button. */
            @Override
            public void onRemove() {
                ToastUtils.copyText(Shell.this, url, mark.viaa.gp.R.string.sa);
                close();
            }

            @Override
            public void onOpen() {
                close();
                openTab(url, true);
            }

            /** The page's site settings; for a link, closes the sheet. */
            @Override
            public void onClose() {
                close();
                if (flag == 1) {
                    // Only the page sheet opens the site settings, using the host taken from the
                    // URL.
                    openScreen(DomainSettingsFragment.class, DomainSettingsFragment.buildArguments(UrlUtils.getHostOrEmpty(url)));
                }
            }

            // Pops the sheet's own back-stack entry. Each action calls it once.
            public void close() {
                getSupportFragmentManager().popBackStack();
            }
        });
        // Added to android.R.id.content with a back-stack entry, so Back or close() removes it.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheet, "link").addToBackStack(null).commit();
        return true;
    }

    /** The page and its timers pause while the browser is left, and resume when it comes back. */
    @Override
    protected void onPause() {
        super.onPause();
        if (tabManager != null) {
            // Guarded because the activity can pause before the browser has started.
            tabManager.pauseCurrentTab();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tabManager != null) {
            // Same guard as onPause, so a resume before startup does nothing.
            tabManager.resumeCurrentTab();
        }
    }

    /** The open tabs are kept whenever the browser leaves the screen. */
    @Override
    protected void onStop() {
        super.onStop();
        if (tabManager != null) {
            // Each tab's saved state is wrapped as a SavedTab, together with the selected index.
            // This is the TabState that startBrowser loads on the next run.
            List<UrlSource> tabs = new ArrayList<>();
            for (Tab tab : tabManager.getTabs()) {
                tabs.add(new SavedTab(tab.saveState()));
            }
            BrowserApp.getComponent().getTabStorage().save(new TabState(tabs, tabManager.getSelectedIndex()));
        }
    }

    /** The download notification opens the downloads screen through Trampoline. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The downloads action is checked first, so such an intent never opens a tab. Before the
        // browser has started, both kinds of intent are ignored.
        if ("mark.via.DOWNLOADER".equals(intent.getAction()) && tabManager != null) {
            openDownloads();
        } else if (intent.getData() != null && tabManager != null) {
            // The screens over the browser close, so the page shows.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            openTab(intent.getData().toString(), true);
        }
    }

    @Override
    public boolean handleTouch(View v, MotionEvent event) {
        // Scrolling down the page hides the toolbar, scrolling back up shows it, where the settings say so.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The toolbar reacts only to moves of more than 48 px, and only when it is enabled and
            // the hide-bottom-bar flag is set. For example, a down at y=500 and a move to y=430 is
            // a 70 px move upward, so the toolbar hides. Returning false leaves the touch for the
            // page.
            touchDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && settingsStore.isFirstToggleOn()
                && settingsStore.getWebSettingsFlags().isHideBottomBar() && Math.abs(event.getY() - touchDownY) > 48) {
            toolbar.setVisibility(event.getY() < touchDownY ? View.GONE : View.VISIBLE);
        }
        return false;
    }

    /** Web pages stay in the tab; other schemes go to the app that handles them. */
    @Override
    public boolean shouldOverrideUrl(String url) {
        // Web, about, file, data and javascript URLs, and a null URL, load in the tab, and the
        // method returns false.
        if (url == null || UrlUtils.isHttpOrHttps(url) || url.startsWith("about:") || url.startsWith("file:")
                || url.startsWith("data:") || url.startsWith("javascript:")) {
            return false;
        }
        try {
            // Other schemes are parsed with Intent.parseUri, so both tel:-style links and intent:
            // URIs start an app. If parsing or starting fails, a toast shows the URL. The method
            // still returns true in that case, so the page does not load it.
            startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
        } catch (Exception e) {
            ToastUtils.showToast(this, url);
        }
        return true;
    }

    @Override
    public WebEventListener getJsBridge() {
        return null;
    }

    /**
     * Where ad blocking is on for the page, blocked requests get an empty answer and the page's
     * injected stylesheet its element-hiding rules.
     */
    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request, String url, String pageUrl) {
        app.filter.FilterEngine filter = AppAccessors.getBrowserBuilder();
        // With blocking off for the page, null lets WebView load every request normally.
        if (!isAdBlockOn(pageUrl)) {
            return null;
        }
        // The injected stylesheet is served locally. A page with no rules gets an empty stylesheet
        // rather than a failed request.
        if (url.endsWith(BLOCKER_CSS)) {
            String css = filter.getHidingCss(pageUrl);
            return new WebResourceResponse("text/css", "UTF-8", new java.io.ByteArrayInputStream(
                    (css == null ? "" : css).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        // The full request is used when available, and the bare URL otherwise.
        boolean blocked = request != null ? filter.shouldBlockRequest(request, pageUrl) : filter.shouldBlockUrl(url, pageUrl);
        // A blocked request gets the shared empty response; null lets WebView fetch it.
        return blocked ? app.filter.FilterEngine.EMPTY_RESPONSE : null;
    }

    /** The site's own ad-blocking choice, else the global one; the remote allow-list's sites are never blocked. */
    public final boolean isAdBlockOn(String pageUrl) {
        app.cache.CacheEntry site = AppAccessors.getFragmentAccess().getEntry(UrlUtils.getHostOrEmpty(pageUrl));
        boolean on = settingsStore.isAdBlockEnabled();
        // getCustom receives the global setting as its input, and the allow-list overrides both.
        // For example, with blocking on globally and no enabled site entry, the result is true
        // unless the page is on the allow-list.
        return (site != null && site.isEnabled() ? site.getCustom(on) : on) && !CloudConfig.getInstance().inAbpWhiteList(pageUrl);
    }

    @Override
    public void onResourceChecked(boolean canShow) {
        // Posted to the main thread, because changing a view's visibility must happen there.
        runOnUiThread(() -> mediaButton.setVisibility(canShow ? View.VISIBLE : View.GONE));
    }

    /** The media the current page loaded: one opens in a new tab or downloads. */
    public final void openMediaList() {
        // Reads the queue for the current tab's id, iterating over a copy of it.
        TabWebView view = tabManager.getCurrentTab().getCurrentView();
        List<String> urls = new ArrayList<>();
        for (UrlEntry entry : new ArrayList<>(resources.getQueue(view.getTabId()))) {
            // Only typed entries are listed, and each one's query is used as its address.
            if (entry.isTyped()) {
                urls.add(entry.getQuery());
            }
        }
        // Picking an address opens a second dialog. Its positive button opens the address in a new
        // tab, and its negative button downloads it.
        DialogBuilder.with(this)
                .setTitle(mark.viaa.gp.R.string.media)
                .setItems(urls.toArray(new String[0]), (parent, item, position, id) -> DialogBuilder.with(this)
                        .setMessage(urls.get(position))
                        .setPositiveButton(mark.viaa.gp.R.string.ab, v -> openTab(urls.get(position), true))
                        .setNegativeButton(mark.viaa.gp.R.string.w, v -> onDownloadStart(urls.get(position), null, null, null, 0))
                        .show())
                .show();
    }

    /** A page's file input: the picked file goes back to the page. */
    @Override
    public boolean showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        // Returning true tells WebView the app has taken the chooser and will answer the callback.
        // It is answered by the fileChooser result handler.
        pendingFiles = filePathCallback;
        fileChooser.launch(params.createIntent());
        return true;
    }

    @Override
    public void showFileUpload(ValueCallback<Uri> uploadMsg) {
        pendingUpload = uploadMsg;
        // Asks for openable content of any type.
        fileChooser.launch(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"));
    }

    @Override
    public void enterFullscreen(View view, int orientation, WebChromeClient.CustomViewCallback viewCallback) {
        // Both values are kept so Back and exitFullscreen can undo this. The view goes into the
        // root frame, above the whole column.
        fullscreenView = view;
        fullscreenCallback = viewCallback;
        ((FrameLayout) findViewById(OVERLAY_ID)).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void exitFullscreen() {
        // Does nothing when no fullscreen view is shown. The field is cleared before the callback
        // is told.
        if (fullscreenView == null) {
            return;
        }
        ((ViewGroup) fullscreenView.getParent()).removeView(fullscreenView);
        fullscreenView = null;
        fullscreenCallback.onCustomViewHidden();
    }

    /** window.open: the new page opens in a new tab. */
    @Override
    public void onWindowRequest(boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Opens a blank tab and selects it, so getCurrentTab returns the new tab. Its view is then
        // handed back through WebViewTransport, and sendToTarget completes the window creation.
        openTab("", true);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(tabManager.getCurrentTab().getCurrentView());
        resultMsg.sendToTarget();
    }

    /** The page's theme colour tints the address bar's row; 0 leaves it plain. */
    @Override
    public void onAccentColor(int color) {
        // A color of 0 is fully transparent, so the row's background goes away.
        bar.setBackgroundColor(color);
    }

    /** A site asks for the camera or the microphone: allow or deny, remembered when ticked. */
    @Override
    public void promptSite(String site, String[] resources, PromptCallback callback) {
        // Video capture is named with one string, and any other resource with another.
        List<String> names = new ArrayList<>();
        for (String resource : resources) {
            names.add(getString(PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)
                    ? mark.viaa.gp.R.string.cp : mark.viaa.gp.R.string.kr));
        }
        // The dialog cannot be cancelled, so the callback always gets an answer along with the
        // checkbox's state.
        DialogBuilder.with(this)
                .setTitle(site)
                .setMessage(android.text.TextUtils.join(", ", names))
                .setCheckBox(mark.viaa.gp.R.string.pe, false)
                .setCancelable(false)
                .setPositiveButton(mark.viaa.gp.R.string.d, (v, result) -> callback.onResult(true, result.checked))
                .setNegativeButton(mark.viaa.gp.R.string.v, (v, result) -> callback.onResult(false, result.checked))
                .show();
    }

    /** The Android permissions a site's allowed request needs. */
    @Override
    public void promptPermissions(java.util.Set<String> permissions, PromptCallback callback) {
        // Keeps the callback for the permission launcher's result handler, which answers it once
        // the system dialog returns.
        pendingPermissions = callback;
        permissionRequest.launch(permissions.toArray(new String[0]));
    }
}
