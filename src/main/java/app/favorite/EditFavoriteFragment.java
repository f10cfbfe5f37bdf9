/*
 * Shows a dialog for editing one favorite's title, address and site icon. onCreate reads the
 * layout settings and icon folder, and onViewCreated binds the views, gets the repository, starts
 * from a blank HistoryItem and calls loadFavoriteData. That fills the fields from an "id" or "url"
 * argument. Database and file work runs in RxJava Singles on the io scheduler, with results
 * handled on the main thread and disposed with the fragment's lifecycle. Saving inserts the
 * record, posts a "fav_result" fragment result with the new id and dismisses. Double-tapping the
 * icon picks a new image, and a long press deletes the icon.
 */
package app.favorite;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.web.url.UrlUtils;
import d.h.g.contract.Optional;
import d.h.g.contract.PickImageContract;
import app.ui.util.ToastUtils;
import app.ui.util.ViewUtil;

import io.reactivex.rxjava3.core.Single;

import app.ui.ResponsiveDialogFragment;
import app.util.AvatarUtils;
import app.util.FileUtils;
import app.model.HistoryItem;
import app.settings2.ToolbarFlags;
import app.settings.store.FavoritesDesignInfo;
import app.search.history.HistoryDao;
import app.di.AppAccessors;

import java.io.File;

import mark.viaa.gp.R;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.animation.PathInterpolatorCompat;
import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class EditFavoriteFragment extends ResponsiveDialogFragment {
  public ImageView iconView;
  public EditText titleInput;
  public EditText urlInput;
  /**
   * Set once an icon has been saved or deleted; closeWithResult only posts a result when this is
   * true.
   */
  public boolean favoriteChanged;
  /**
   * Uptime in milliseconds of the last accepted save, used to ignore clicks within 300 ms.
   */
  public long lastSaveClickTime;
  /**
   * Uptime of the first tap of a possible double-tap on the icon; reset to 0 after a double-tap.
   */
  public long lastIconClickTime;
  public String cacheDir;
  public HistoryItem favorite;
  public FavoritesDesignInfo settings;
  public HistoryDao repository;
  /**
   * Registered when the fragment is constructed, since the Activity Result API needs registration
   * before the fragment starts; each picked Uri goes to onImagePicked.
   */
  public final ActivityResultLauncher<Void> pickImageLauncher = registerForActivityResult(new PickImageContract(), this::onImagePicked);

  /**
   * A null Uri stops here; otherwise the copy and move happen off the main thread and onIconSaved
   * reloads the icon.
   */
  private void onImagePicked(Uri imageUri) {
    if (imageUri == null) return;
    Single.just(imageUri)
      .map(this::saveIconFromUri)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
      .subscribe(this::onIconSaved, Timber::e)
    ;
  }

  private void onSaveClick(View view) {
    save();
  }

  private void onCloseClick(View view) {
    closeWithResult();
  }

  private boolean onIconLongClick(View view) {
    deleteIcon();
    return true;
  }

  /**
   * The first tap only records its time, and a second tap within 300 ms opens the picker. Example:
   * taps at 1000 and 1200 are 200 ms apart, so the picker opens. Resetting to 0 makes a third tap
   * at 1400 count as a new first tap, because 1400 - 0 > 300.
   */
  private void onIconClick(View view) {
    if (SystemClock.uptimeMillis() - lastIconClickTime > 300L) {
      lastIconClickTime = SystemClock.uptimeMillis();
      return;
    }
    lastIconClickTime = 0L;
    launchImagePicker();
  }

  private Integer saveFavorite(HistoryItem item) {
    return repository.insertRecord(item);
  }

  /**
   * A negative id from insertRecord is treated as failure and only shows a toast. Otherwise the id
   * is posted under "result_id" and the dialog closes.
   */
  private void onFavoriteSaved(Integer id) {
    int newId = id;
    if (newId < 0) {
      ToastUtils.showToast(requireContext(), R.string.sg);
      return;
    }
    Bundle arguments = new Bundle();
    arguments.putLong("result_id", newId);
    getActivity().getSupportFragmentManager()
      .setFragmentResult("fav_result", arguments)
    ;
    dismiss();
  }

  public static EditFavoriteFragment newInstance(String forUrl) {
    Bundle args = new Bundle();
    args.putString("url", forUrl);
    EditFavoriteFragment fragment = new EditFavoriteFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Used for the "url" path of loadFavoriteData. It keeps the looked-up or new item so save
   * updates it, then fills both fields and loads the icon for the URL's host.
   */
  private void showFavorite(HistoryItem item) {
    favorite = item;
    String url = item.getUrl();
    titleInput.setText(item.getTitle());
    urlInput.setText(url);
    String domain = UrlUtils.getHostOrEmpty(url);
    loadIconFor(domain);
  }

  private HistoryItem loadFavoriteById(int id) {
    return repository.findById(id);
  }

  /**
   * Same steps as showFavorite, used for the "id" path.
   */
  private void applyFavorite(HistoryItem item) {
    favorite = item;
    String url = item.getUrl();
    titleInput.setText(item.getTitle());
    urlInput.setText(url);
    String domain = UrlUtils.getHostOrEmpty(url);
    loadIconFor(domain);
  }

  private HistoryItem loadFavoriteByUrl(String url) {
    HistoryItem item = repository.findByKeyword(url);
    // A page not yet among the favorites starts as a new one with its address.
    return item != null ? item : new HistoryItem(url, null);
  }

  /**
   * Runs on the io thread. The corner radius is the settings percentage of half the icon size.
   * Example: 32 dp at density 2 is 64 px, and a radius setting of 50 gives 64 * 0.5 / 2 = 16 px.
   * With no stored icon for the domain, a bordered placeholder is returned instead.
   */
  private Drawable loadIcon(String domain) {
    int iconSize = ViewUtil.dpToPx(requireContext(), 32F);
    int iconBorderRadius = (int) (iconSize * (settings.getRadius() / 100F) / 2F);
    Drawable savedIcon = AvatarUtils.loadIconDrawable(cacheDir, domain, iconSize, iconSize, iconBorderRadius);
    if (savedIcon == null) {
      savedIcon = AvatarUtils.createBorderedDrawable(requireContext(), iconBorderRadius);
    }
    return savedIcon;
  }

  private void showIcon(Drawable icon) {
    iconView.setImageDrawable(icon);
  }

  /**
   * Copies the picked image to "cache.png" in the icon folder, then takes the host from the URL
   * currently typed. The file is only moved to that host's icon when the URL is valid and the host
   * is non-empty. Any failure returns an empty Optional, so onIconSaved does nothing.
   */
  private Optional<String> saveIconFromUri(Uri uri) {
    File dest = new File(cacheDir, "cache.png");
    String iconTempPath = FileUtils.saveUriToFile(requireContext(), uri, dest);
    String domain = null;
    if (iconTempPath != null && !iconTempPath.isEmpty()) {
      String url = urlInput.getText().toString();
      domain = UrlUtils.isValidUrl(url) ? UrlUtils.getHostOrEmpty(url) : "";
      if (domain != null && !domain.isEmpty()) {
        boolean saved = AvatarUtils.moveIconFile(cacheDir, iconTempPath, domain);
        if (saved) {
          favoriteChanged = true;
        } else {
          domain = null;
        }
      } else {
        domain = null;
      }
    }
    return Optional.ofNullable(domain);
  }

  private void onIconSaved(Optional<String> domainOpt) {
    if (domainOpt.isPresent()) {
      loadIconFor(domainOpt.get());
    }
  }

  /**
   * An "id" of 0 or more loads by id, and otherwise a non-empty "url" loads by address. With
   * neither, the blank HistoryItem from onViewCreated stays in place.
   */
  public final void loadFavoriteData() {
    int id = -1;
    if (getArguments() != null) {
      id = getArguments().getInt("id", -1);
    }
    if (id >= 0) {
      // Copied into a local the lambda can capture.
      int item = id;
      Single.fromCallable(() -> loadFavoriteById(item))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        .subscribe(this::applyFavorite, Timber::e)
      ;
    } else {
      String url = null;
      if (getArguments() != null) {
        url = getArguments().getString("url", null);
      }
      if (url != null && !url.isEmpty()) {
        Single.just(url)
          .map(this::loadFavoriteByUrl)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
          .subscribe(this::showFavorite, Timber::e)
        ;
      }
    }
  }

  /**
   * Runs loadIcon on the io thread and shows the result on the main thread.
   */
  public final void loadIconFor(String domain) {
    if (settings.isIconDisabled()) {
      // Not showing icons.
      return;
    }
    Single.just(domain)
      .map(this::loadIcon)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
      .subscribe(this::showIcon, Timber::e)
    ;
  }

  public final void launchImagePicker() {
    try {
      // The picker needs no input; having no app to handle it is only logged.
      pickImageLauncher.launch(null);
    } catch (ActivityNotFoundException e) {
      Timber.e(e);
    }
  }

  /**
   * The time is stored before validation, so a rejected attempt also starts the 300 ms window.
   */
  public final void save() {
    if (SystemClock.uptimeMillis() - lastSaveClickTime < 300L) return;
    lastSaveClickTime = SystemClock.uptimeMillis();
    String title = titleInput.getText().toString();
    if (TextUtils.isEmpty(title)) {
      ViewUtil.shake(titleInput);
      return;
    }
    String url = urlInput.getText().toString();
    // Normalizes the typed text, falling back to the configured search engine's mobile search URL.
    // An empty result means the input was not usable and the field shakes.
    url = UrlUtils.normalizeUrlWithFallback(url, app.util.WebUtils.createEngine(AppAccessors.getAppSettingsAccess().getSearchEngine(), AppAccessors.getAppSettingsAccess().getSearchUrl()).getMobileSearchUrl());
    if (TextUtils.isEmpty(url)) {
      ViewUtil.shake(urlInput);
      return;
    }
    // The edited values go onto the loaded item so its id carries into insertRecord.
    favorite.setTitle(title);
    favorite.setUrl(url);
    Single.just(favorite)
      .map(this::saveFavorite)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
      .subscribe(this::onFavoriteSaved, Timber::e)
    ;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.j, container, false);
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    // Set up listeners.
    v.findViewById(R.id.ep).setOnClickListener(this::onSaveClick);
    v.findViewById(R.id.ej).setOnClickListener(this::onCloseClick);

    // Bind views.
    titleInput = v.findViewById(R.id.b0);
    urlInput = v.findViewById(R.id.b1);
    iconView = v.findViewById(R.id.c4);
    iconView.setOnLongClickListener(this::onIconLongClick);
    iconView.setOnClickListener(this::onIconClick);

    // Icons are disabled in the layout settings, so the icon view is hidden; loadIconFor returns
    // early in the same case.
    if (settings.isIconDisabled()) {
      iconView.setVisibility(View.GONE);
    }

    repository = AppAccessors.getRepositoryAccess();

    // Prepopulate fields.
    favorite = new HistoryItem();
    loadFavoriteData();
  }

  /**
   * Uses the host of the stored favorite's URL, not the text in the input. On success it bounces
   * the icon up by half its height over 280 ms and reloads it, which falls back to the
   * placeholder. It also raises the toolbar's favorites-changed flag.
   */
  public final void deleteIcon() {
    String url = favorite.getUrl();
    String domain = UrlUtils.getHostOrEmpty(url);
    boolean deleted = AvatarUtils.deleteIcon(cacheDir, domain);
    Timber.d("delete fav icon: %s, %s", deleted, domain);
    if (deleted) {
      favoriteChanged = true;
      // Bounce the icon up and back.
      Animator translation = ObjectAnimator.ofFloat(iconView, "translationY", 0F, iconView.getHeight() * -0.5F, 0F)
        .setDuration(280L);
      translation.setInterpolator(PathInterpolatorCompat.create(0.2F, 0.2F, 0.8F, 0.8F));
      translation.start();
      loadIconFor(domain);
      ToolbarFlags.getInstance().setFavoritesChanged(true);
    }
  }

  /**
   * Posts the current favorite's id only when an icon changed, so callers can refresh it, then
   * dismisses either way.
   */
  public final void closeWithResult() {
    if (favoriteChanged) {
      // Pass updated favorite.
      Bundle arguments = new Bundle();
      arguments.putLong("result_id", favorite.getId());
      getActivity().getSupportFragmentManager()
        .setFragmentResult("fav_result", arguments)
      ;
    }
    dismiss();
  }

  /**
   * settings and cacheDir must be ready here because onViewCreated and the icon methods read them.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    settings = AppAccessors.getAppSettingsAccess().getLayoutSettings();
    cacheDir = AvatarUtils.getIconDir(requireContext());
  }
}
