/*
 * Shows a five-column grid menu in a dialog anchored to the top or bottom of the window and
 * reports which item was chosen. newInstance packs url, title, width and gravity into arguments,
 * onCreate reads them back along with the settings store, and onViewCreated attaches a MenuAdapter
 * to the shared items list and fills it with the main items. Tapping item 9 refills the same list
 * with page items instead of closing; any other tap, the extra button or a long press records an
 * id and dismisses. onStop then posts that id and the long-press flag as a fragment result under
 * "menu_result".
 */
package app.menu.sheet;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import app.di.AppAccessors;
import app.icons.IconCache;
import app.icons.IconResolver;
import app.model.HistoryItem;
import app.settings2.SettingsStore2;
import app.settings2.WebSettingsFlags;
import app.ui.ResponsiveDialogFragment;
import app.util.LinkUtils;
import app.web.UrlChecker;

import java.util.ArrayList;
import java.util.List;

import mark.viaa.gp.R;

public class MenuDialog extends ResponsiveDialogFragment {

    /**
     * Window width written in onStart; the default -1 equals MATCH_PARENT.
     */
    public int width = -1;
    /**
     * Besides placing the window, the TOP and BOTTOM bits pick the window animation, the order of
     * the root's children and the direction flag of the switch animation.
     */
    public int gravity = Gravity.BOTTOM;
    public String url = null;
    public String title = null;

    /**
     * Sent on every stop; it stays 0 when the sheet is cancelled without a choice, since
     * onCancelClick leaves it untouched.
     */
    public int selectedId = 0;
    public boolean longPressed = false;

    public MenuAdapter menuAdapter;

    /**
     * The adapter holds this same list instance, so the populate methods clear and refill it in
     * place rather than replacing it.
     */
    public List<MenuItem> items;

    public SettingsStore2 settings;

    private void onCancelClick(View view){
        dismiss();
    }

    private void onExtraClick(View view){
        // Reports id 21, which lies outside both item sets (1 to 10 and 11 to 20), so the receiver
        // can tell this button apart from grid items.
        selectedId = 21;
        longPressed = false;
        dismiss();
    }

    private void onItemClick(View view, int position){
        MenuItem item = items.get(position);
        // Item 9 switches the sheet to the page menu instead of closing it
        if(item.getId() == 9){
            if(getDialog() != null && getDialog().getWindow() != null) {
                LinkUtils.animateLayoutChange(getDialog().getWindow().getDecorView(), (this.gravity & Gravity.BOTTOM) == Gravity.BOTTOM);
            }
            populatePageItems();
        } else {
            selectedId = item.getId();
            longPressed = false;
            dismiss();
        }
    }

    /**
     * Unlike a tap, a long press on item 9 does not open the page items; it selects id 9 and
     * closes the dialog.
     */
    private boolean onItemLongClick(View view, int position){
        selectedId = items.get(position).getId();
        longPressed = true;
        dismiss();
        return true;
    }

    /**
     * These keys must match the ones onCreate reads; a key left out there keeps the field default.
     */
    public static MenuDialog newInstance(String url, String title, int width, int gravity){
        Bundle args = new Bundle();
        MenuDialog dialog = new MenuDialog();
        args.putString("title",title);
        args.putString("url",url);
        args.putInt("width", width);
        args.putInt("gravity",gravity);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStop(){
        // Posted before super.onStop, whether the dialog was closed by a choice or by cancel.
        sendResult();
        super.onStop();
    }

    @Override
    public void onStart(){
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog == null){
            return;
        }
        Window window = dialog.getWindow();
        if(window == null){
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = this.width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = this.gravity;
        params.dimAmount = 0.2f;
        // TOP is 0x30 and BOTTOM 0x50, so BOTTOM & TOP gives 0x10, not 0x30: a bottom sheet takes
        // style s, and only a gravity carrying the full TOP bits takes style t.
        params.windowAnimations = (this.gravity & Gravity.TOP) == Gravity.TOP ? R.style.t : R.style.s;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IconCache.getInstance().refreshIcons(view);
        this.items = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.d7);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Five columns: each item set has ten entries, so either set fills exactly two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));

        // For a top-anchored sheet the grid is removed and re-added so it becomes the last child
        // of the root, and the view carrying the cancel handler is turned upside down.
        if((this.gravity & Gravity.TOP) == Gravity.TOP) {
            ViewGroup parent = (ViewGroup) view;
            parent.removeView(recyclerView);
            parent.addView(recyclerView);
            view.findViewById(R.id.by).setRotation(180);
        }

        view.findViewById(R.id.by).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.c1).setOnClickListener(this::onExtraClick);

        // The adapter must exist before populateMainItems, which calls notifyDataSetChanged on it.
        this.menuAdapter = new MenuAdapter(this.items);

        populateMainItems();
        recyclerView.setAdapter(this.menuAdapter);
        menuAdapter.setOnItemClickListener(this::onItemClick);
        menuAdapter.setOnItemLongClickListener(this::onItemLongClick);
    }

    public final MenuItem createItem(int id, int iconId, int altIconTextId, int labelId, boolean enabled, boolean checked) {
        // Needs the fragment attached for getContext and getString; the alternative text id is
        // turned into a string and handed to IconResolver together with the drawable id.
        return new MenuItem(id, IconResolver.resolveIcon(getContext(), iconId, getString(altIconTextId)), getString(labelId), enabled, checked);
    }

    public final void populateMainItems(){
        this.items.clear();
        // Checked states mirror settings at build time: item 1 follows night mode, items 5 and 8
        // follow two web-settings flags.
        this.items.add(createItem(1, R.drawable.cb, R.string.qq, R.string.a_, true, this.settings.isNightMode()));
        this.items.add(createItem(2, R.drawable.bb, R.string.q7, R.string.h, true, false));
        this.items.add(createItem(3, R.drawable.c5, R.string.qi, R.string.a2, true, false));
        this.items.add(createItem(4, R.drawable.bi, R.string.qa, R.string.x, true, false));
        this.items.add(createItem(5, R.drawable.cc, R.string.ql, R.string.a3, true, this.settings.getWebSettingsFlags().isFlag64()));
        this.items.add(createItem(6, R.drawable.cq, R.string.r0, R.string.ao, true, false));
        // An entry counts as bookmarked only if the repository finds one for this url and its id
        // is non-negative; item 7 then switches its label and shows as checked.
        final HistoryItem historyItem = AppAccessors.getRepositoryAccess().findFirstByKeyword(this.url);
        final boolean bookmarked = historyItem != null && historyItem.getId() >= 0;
        this.items.add(createItem(7, R.drawable.b8, R.string.q5, bookmarked ? R.string.ci : R.string.b, true, bookmarked));
        this.items.add(createItem(8, R.drawable.cf, R.string.q_, R.string.ad, true, this.settings.getWebSettingsFlags().isFlag2048()));
        this.items.add(createItem(9, R.drawable.d1, R.string.r3, R.string.aq, true, false));
        this.items.add(createItem(10, R.drawable.cp, R.string.qz, R.string.o5, true, false));
        this.menuAdapter.notifyDataSetChanged();
    }

    public final void populatePageItems(){
        this.items.clear();

        // Enabled rules below: item 12 only for non-file urls, item 14 only when the url is not
        // the home page, item 15 for network urls and, from API 21 on, file urls. Example: a file
        // url on API 19 makes isNetwork and isFile both false, so items 12 and 15 are disabled.
        final boolean notSaved = !UrlChecker.isHomePage(getContext(), url);
        final boolean isNetwork = URLUtil.isNetworkUrl(url);
        final boolean isFile = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && URLUtil.isFileUrl(url);
        final boolean canSave = isNetwork || isFile;
        final boolean notFile = !URLUtil.isFileUrl(url);


        this.items.add(createItem(11, R.drawable.a8, R.string.qe, R.string.a0, true, false));
        this.items.add(createItem(12, R.drawable.cm, R.string.qv, R.string.al, notFile, false));
        this.items.add(createItem(13, R.drawable.cd, R.string.qw, R.string.am, true, false));
        this.items.add(createItem(14, R.drawable.d3, R.string.r4, R.string.ar, notSaved, false));
        this.items.add(createItem(15, R.drawable.bd, R.string.r6, R.string.ap, canSave, false));
        this.items.add(createItem(16, R.drawable.c4, R.string.qg, R.string.a1, true, this.settings.isAdBlockEnabled()));
        WebSettingsFlags webSettings = this.settings.getWebSettingsFlags();
        // The no-image item is checked when images are off or automatic. The label separates
        // the three states: automatic, off and on.
        final boolean noImages = webSettings.isImagesAutomatic() || (!webSettings.isImagesOn());
        final int imagesDesc = webSettings.isImagesAutomatic() ? R.string.ii : !webSettings.isImagesOn() ? R.string.ij : R.string.ik;
        this.items.add(createItem(17, R.drawable.cg, R.string.qk, imagesDesc, true, noImages));
        this.items.add(createItem(18, R.drawable.ck, R.string.qu, R.string.n2, true, false));
        // Checked whenever the reader mode value is anything other than 0.
        this.items.add(createItem(19, R.drawable.d5, R.string.r5, R.string.b9, true, this.settings.getReaderMode() != 0));
        this.items.add(createItem(20, R.drawable.c8, R.string.qo, R.string.l2, true, false));
        this.menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onViewCreated, because populateMainItems reads it.
        this.settings = AppAccessors.getAppSettingsAccess();
        if(getArguments() != null) {
            this.width = getArguments().getInt("width", this.width);
            this.gravity = getArguments().getInt("gravity", this.gravity);
            this.url = getArguments().getString("url", this.url);
            this.title = getArguments().getString("title", this.title);
        }
    }

    public final void sendResult(){
        Bundle result = new Bundle();
        result.putInt("id",this.selectedId);
        result.putBoolean("long_pressed", this.longPressed);
        // The receiver listens on the parent fragment manager under key menu_result and reads the
        // id and long_pressed entries.
        getParentFragmentManager().setFragmentResult("menu_result",result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b, container, false);
    }
}
