/*
 * Edits one favorite HistoryItem: its title, its URL (held in phoneInput) and its avatar image.
 * The item arrives through the parent fragment's FavoriteViewModel, and populateFields stores it
 * as currentProfile. Avatars are files in the icon directory named by the URL's host. Picking an
 * image copies it to cache.png, then moves it to the host's name, and restoring deletes that file.
 * File and database work run on an io thread under AutoDispose tied to this fragment's lifecycle,
 * and results are applied on the main thread.
 */
package app.favorite;

import android.content.ActivityNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import app.web.url.UrlUtils;
import d.h.g.contract.Optional;
import d.h.g.contract.PickImageContract;
import cache.ClickListener;

import app.ui.fragment.ModalFragment;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;
import app.util.AvatarUtils;
import app.util.FileUtils;
import app.settings.store.FavoritesDesignInfo;
import app.search.history.HistoryDao;
import app.settings2.ToolbarFlags;
import app.model.HistoryItem;
import app.di.AppAccessors;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import mark.viaa.gp.R;
import androidx.activity.result.ActivityResultLauncher;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

public class ProfileEditFragment extends ModalFragment {

    public EditText nameInput;
    public EditText phoneInput;
    public ImageView avatarView;
    public ImageView restoreButton;
    public FavoriteViewModel viewModel;
    public HistoryDao profileSaver;
    public FavoritesDesignInfo avatarConfig;
    public String dataDir;
    public HistoryItem currentProfile;
    /**
     * Set once an avatar file is moved in or deleted. confirmSelection hands currentProfile to
     * finishEdit only when this is true, and null otherwise.
     */
    public boolean avatarChanged;
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    public final ActivityResultLauncher<Void> pickImageLauncher = this.registerForActivityResult(new PickImageContract(), uri -> this.onImagePicked(uri));

    // first: whether the default avatar is used, second: the avatar drawable
    private Pair<Boolean, Drawable> createAvatarPair(String key) {
        // The avatar is a 42dp square, and the radius setting is a percentage of half its side. At
        // density 2 with a setting of 50, that is 84 px and a radius of 21. With no stored file, a
        // bordered default drawable is used.
        final int size = ViewUtil.dpToPx(this.requireContext(), 42.0F);
        int cornerRadius = (int) (this.avatarConfig.getRadius() / 100f * size / 2f);
        Drawable avatar = AvatarUtils.loadIconDrawable(this.dataDir, key, size, size, cornerRadius);
        boolean usingDefault = false;

        if (avatar == null) {
            avatar = AvatarUtils.createBorderedDrawable(this.requireContext(), cornerRadius * 2);
            usingDefault = true;
        }

        return new Pair<>(usingDefault, avatar);
    }

    private void showAvatar(Pair<Boolean, Drawable> pair) {
        // The restore button is shown only when a stored avatar file was loaded.
        this.restoreButton.setVisibility(pair.first == Boolean.FALSE ? View.VISIBLE : View.GONE);
        this.avatarView.setImageDrawable(pair.second);
    }

    /**
     * Runs on the io thread. The host comes from the URL currently typed in the field, not from
     * the saved profile, and only when that text is a valid URL. An empty Optional means the copy,
     * the host lookup or the move failed.
     */
    private Optional copyPickedAvatar(Uri picked) {
        String cacheImage = FileUtils.saveUriToFile(this.requireContext(), picked, new File(this.dataDir, "cache.png"));
        String domain = null;

        if (cacheImage != null && !cacheImage.isEmpty()) {
            String homepageUrl = this.phoneInput.getText()
                    .toString();

            if (UrlUtils.isValidUrl(homepageUrl)) {
                domain = UrlUtils.getHostOrEmpty(homepageUrl);
            }

            if (domain == null || domain.isEmpty() || !AvatarUtils.moveIconFile(this.dataDir, cacheImage, domain)) {
                domain = null;
            } else {
                this.avatarChanged = true;
            }
        }

        return Optional.ofNullable(domain);
    }

    /**
     * On success it reloads the avatar for that host, which also reveals the restore button.
     */
    private void handlePickResult(Optional domainKey) {
        if (domainKey.isPresent()) {
            ToolbarFlags.getInstance()
                    .setFlag1(true);
            this.loadAvatar((String) domainKey.get());
        }
    }

    private void onImagePicked(Uri picked) {
        // A null Uri means no image came back from the picker.
        if (picked == null) {
            return;
        }

        Single.just(picked)
                .map(asset -> this.copyPickedAvatar(asset))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(key -> this.handlePickResult(key), t -> Timber.e(t));
    }

    private void onConfirmClick(View view) {
        this.confirmSelection();
    }

    private void onRestoreClick(View view) {
        this.restoreAvatar();
    }

    private boolean onRestoreLongClick(View view) {
        this.restoreAvatar();
        // Returning true consumes the long click, so it does not also count as a tap.
        return true;
    }

    private void onAvatarClick(View view) {
        // The picker opens only while the default avatar shows. A custom avatar must be restored
        // first.
        if (this.restoreButton.getVisibility() == View.GONE) {
            this.launchImagePicker();
        }
    }

    private void handleSaveResult(Integer result) {
        // A non-negative insertRecord result counts as saved. A negative one shows a toast and
        // keeps the editor open.
        if (result >= 0) {
            ToolbarFlags.getInstance()
                    .setFlag1(true);
            this.viewModel.finishEdit(this.currentProfile);
        } else {
            ToastUtils.showToast(this.requireContext(), R.string.sg);
        }
    }

    private Integer saveProfile(HistoryItem profile) {
        return this.profileSaver.insertRecord(profile);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.ep)
                .setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        ProfileEditFragment.this.validateAndSubmit();
                    }
                });
        v.findViewById(R.id.by)
                .setOnClickListener(view -> this.onConfirmClick(view));
        this.restoreButton = v.findViewById(R.id.c0);
        this.restoreButton.setOnClickListener(view -> this.onRestoreClick(view));
        this.nameInput = v.findViewById(R.id.b0);
        this.phoneInput = v.findViewById(R.id.b1);
        this.avatarView = v.findViewById(R.id.c4);
        this.avatarView.setOnLongClickListener(view -> this.onRestoreLongClick(view));
        this.avatarView.setOnClickListener(view -> this.onAvatarClick(view));

        // When avatar icons are disabled in settings, both the avatar and its restore button are
        // hidden for the whole session.
        if (this.avatarConfig.isIconDisabled()) {
            this.avatarView.setVisibility(View.GONE);
            this.restoreButton.setVisibility(View.GONE);
        }

        // Each emission of the view model's favorite replaces currentProfile and refills the
        // fields.
        this.viewModel.favorite.observe(this.getViewLifecycleOwner(), res -> this.populateFields(res));
    }

    /**
     * Deletes the stored icon for the saved profile's host. The UI is updated and the default
     * avatar reloaded only if a file was actually deleted.
     */
    public final void restoreAvatar() {
        if (this.currentProfile == null) {
            return;
        }

        String phone = UrlUtils.getHostOrEmpty(this.currentProfile.getUrl());

        if (AvatarUtils.deleteIcon(this.dataDir, phone)) {
            this.avatarChanged = true;
            this.restoreButton.setVisibility(View.GONE);
            this.loadAvatar(phone);
            ToolbarFlags.getInstance()
                    .setFlag1(true);
        }
    }

    public final void confirmSelection() {
        this.viewModel.finishEdit(this.avatarChanged ? this.currentProfile : null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependencies are read before any view exists because onViewCreated and populateFields
        // use avatarConfig and dataDir.
        this.profileSaver = AppAccessors.getRepositoryAccess();
        this.avatarConfig = AppAccessors.getAppSettingsAccess()
                .getLayoutSettings();
        this.dataDir = AvatarUtils.getIconDir(this.requireContext());

        // The view model is shared with the parent fragment, so this fragment only gets one when
        // it is nested.
        if (this.getParentFragment() != null) {
            this.viewModel = new ViewModelProvider(this.getParentFragment()).get(FavoriteViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.s, container, false);
    }

    /**
     * Building the drawable reads from disk on the io thread. AutoDispose cancels delivery once
     * the fragment's lifecycle ends.
     */
    public final void loadAvatar(String key) {
        Single.just(key)
                .map(asset -> this.createAvatarPair(asset))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(key_ -> this.showAvatar(key_), t -> Timber.e(t));
    }

    /**
     * Does nothing until a profile has been loaded. If no app can handle the pick request, the
     * error is logged and nothing else happens.
     */
    public final void launchImagePicker() {
        if (this.currentProfile == null) {
            return;
        }

        try {
            this.pickImageLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
        }
    }

    /**
     * An empty name or an empty normalized URL shakes the offending field and stops. The URL is
     * normalized with the search URL from settings as its fallback. currentProfile is changed in
     * place before being written on the io thread.
     */
    public final void validateAndSubmit() {
        String name = this.nameInput.getText()
                .toString();

        if (TextUtils.isEmpty(name)) {
            ViewUtil.shake(this.nameInput);
            return;
        }

        String homepage = this.phoneInput.getText()
                .toString();
        homepage = UrlUtils.normalizeUrlWithFallback(homepage, AppAccessors.getAppSettingsAccess()
                .getSearchUrl());

        if (TextUtils.isEmpty(homepage)) {
            ViewUtil.shake(this.phoneInput);
            return;
        }

        if (this.currentProfile == null) {
            return;
        }

        this.currentProfile.setTitle(name);
        this.currentProfile.setUrl(homepage);
        Single.just(this.currentProfile)
                .map(profile -> this.saveProfile(profile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> this.handleSaveResult(result), t -> Timber.e(t));
    }

    /**
     * A null item clears currentProfile, which disables the picker, restore and save until a real
     * item arrives.
     */
    public final void populateFields(HistoryItem item) {
        this.currentProfile = item;

        if (item == null) {
            return;
        }

        this.phoneInput.setText(item.getUrl());
        this.nameInput.setText(item.getTitle());

        if (!this.avatarConfig.isIconDisabled()) {
            String phone = UrlUtils.getHostOrEmpty(item.getUrl());
            this.loadAvatar(phone);
        }
    }

}
