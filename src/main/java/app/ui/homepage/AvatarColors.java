package app.ui.homepage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.background.BackgroundImages;
import app.di.AppAccessors;
import app.model.HistoryItem;
import app.settings.store.BackgroundDesignInfo;
import app.settings.store.FavoritesDesignInfo;
import app.settings.store.LogoDesignInfo;
import app.settings.store.LogoStrokeDesignInfo;
import app.settings.store.LogoTextDesignInfo;
import app.settings2.SettingsStore2;
import app.util.WebUtils;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import mark.viaa.gp.R;

/**
 * The home page: written from what the designer stores (logo, background, favorite size, search
 * bar, custom choices) and the favorites, as files/homepage.html beside the designer's
 * homepage.css, and opened from its file:// address.
 */
public final class AvatarColors {
    private AvatarColors() {
    }

    /** Writes the home page in the background and emits its address. */
    public static Single<String> load(Context context) {
        return Single.fromCallable(() -> write(context)).subscribeOn(Schedulers.io());
    }

    /**
     * Null becomes an empty string, so callers can pass optional values straight in.
     */
    public static String html(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /**
     * Turns a packed ARGB int into CSS rgba with alpha scaled to 0..1; for example, 0x80FF0000
     * gives rgba(255,0,0,0.50). Locale.ROOT keeps the decimal separator a dot on every device.
     */
    public static String color(int argb) {
        return String.format(Locale.ROOT, "rgba(%d,%d,%d,%.2f)", (argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff,
                ((argb >>> 24) & 0xff) / 255f);
    }

    /** Writes the home page and returns its file:// address. */
    public static String write(Context context) throws IOException {
        SettingsStore2 settings = AppAccessors.getAppSettingsAccess();
        LogoTextDesignInfo logo = settings.getHomeSkin();
        LogoStrokeDesignInfo searchBar = settings.getColorScheme();
        LogoDesignInfo custom = settings.getSearchPart();
        BackgroundDesignInfo background = settings.getSettingsBundle();
        FavoritesDesignInfo favorites = settings.getLayoutSettings();

        int backgroundColor = settings.getBackgroundColor() == -1 ? 0xFFFFFFFF : settings.getBackgroundColor();
        String image = settings.getBackgroundImage();
        // A file is used only when a background image is stored; its path comes from
        // BackgroundImages rather than from the stored value.
        File imageFile = image == null || image.isEmpty() ? null : new File(BackgroundImages.getBackgroundPath(context));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(html(context.getString(R.string.oc))).append("</title><link rel=\"stylesheet\" href=\"homepage.css\"><style>")
                .append("body{margin:0;padding:48px 16px;font-family:sans-serif;text-align:center;background:")
                .append(color(backgroundColor));
        // The image is layered over the colour only while the file exists, so a deleted image
        // leaves the plain colour.
        if (imageFile != null && imageFile.exists()) {
            page.append(" url('").append(Uri.fromFile(imageFile)).append("') center/cover fixed");
        }
        page.append(";}");
        // Opacity is read as a percentage and becomes the alpha of a black overlay behind the
        // content: 40 gives alpha 0.4, and 0 adds no overlay.
        if (background.getOpacity() > 0) {
            page.append("body:before{content:'';position:fixed;inset:0;z-index:-1;background:rgba(0,0,0,")
                    .append(background.getOpacity() / 100f).append(");}");
        }
        if (custom.isBlur()) {
            page.append("body{backdrop-filter:blur(8px);}");
        }
        // Logo width and height are written only when positive, so 0 leaves the browser's own
        // sizing. Search bar opacity is inverted, so 30 gives a white field with alpha about 0.7.
        // Favorite tile sizes fall back to 48px when not positive, and the logo and tile radii are
        // percentages.
        page.append("#logo{display:inline-block;font-size:").append(logo.getFontSize()).append("px;")
                .append(logo.getWidth() > 0 ? "width:" + logo.getWidth() + "px;" : "")
                .append(logo.getHeight() > 0 ? "line-height:" + logo.getHeight() + "px;" : "")
                .append("border-radius:").append(logo.getRadius()).append("%;")
                .append(logo.isBold() ? "font-weight:bold;" : "").append(logo.isItalic() ? "font-style:italic;" : "").append("}")
                .append("#search input{width:80%;padding:10px;border-radius:").append(searchBar.getRadius()).append("px;")
                .append("background:rgba(255,255,255,").append(1 - searchBar.getOpacity() / 100f).append(");")
                .append(searchBar.isUsingLine() ? "border:0;border-bottom:" : "border:")
                .append(searchBar.getStrokeWidth()).append("px solid #888;}")
                .append(".fav{display:inline-block;margin:8px;width:").append(favorites.getWidth() > 0 ? favorites.getWidth() : 48)
                .append("px;color:inherit;text-decoration:none;font-size:12px;}")
                .append(".fav i{display:block;height:").append(favorites.getHeight() > 0 ? favorites.getHeight() : 48)
                .append("px;border-radius:").append(favorites.getRadius()).append("%;background:")
                .append(favorites.isHighlighted() ? "#1e88e5" : "#bdbdbd")
                .append(";color:#fff;font-style:normal;line-height:48px;}</style></head><body>");

        // Logo modes: 0 default, 1 image, 2 text, 3 label, 4 none.
        if (settings.getSkinMode() != 4) {
            // Mode 0 always shows the app name; the other shown modes use the stored logo text and
            // fall back to the app name when that text is empty.
            String text = settings.getSkinMode() != 0 ? settings.getLogoText() : null;
            page.append("<div id=\"logo\">").append(TextUtils.isEmpty(text) ? html(context.getString(R.string.bz)) : text).append("</div>");
        }
        if (!custom.isSearchPartHidden()) {
            // The form sends the browser to the engine's mobile search URL with the URL-encoded
            // query appended.
            String searchUrl = WebUtils.createEngine(settings.getSearchEngine(), settings.getSearchUrl()).getMobileSearchUrl();
            // The URL is quoted as a JavaScript string and then HTML-escaped, because it sits
            // inside the onsubmit attribute.
            page.append("<form id=\"search\" onsubmit=\"location.href=").append(html(org.json.JSONObject.quote(searchUrl)))
                    .append("+encodeURIComponent(this.q.value);return false\"><input name=\"q\" placeholder=\"")
                    .append(html(context.getString(R.string.nu))).append("\"></form>");
        }
        page.append("<div id=\"favorites\">");
        // One link per item the repository lists, in its order; an empty list leaves an empty
        // favorites block.
        for (HistoryItem favorite : AppAccessors.getRepositoryAccess().listAll()) {
            // Items without a title show their URL instead; the tile letter is the first character
            // upper-cased, so "news" gives N.
            String title = TextUtils.isEmpty(favorite.getTitle()) ? favorite.getUrl() : favorite.getTitle();
            // With icons disabled the tile box stays but carries no letter.
            page.append("<a class=\"fav\" href=\"").append(html(favorite.getUrl())).append("\"><i>")
                    .append(favorites.isIconDisabled() ? "" : html(title.substring(0, 1).toUpperCase(Locale.ROOT)))
                    .append("</i>").append(html(title)).append("</a>");
        }
        page.append("</div></body></html>");

        // The same file is overwritten on every call, so the newest settings replace the previous
        // page.
        File file = new File(context.getFilesDir(), "homepage.html");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(page.toString().getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(file).toString();
    }
}
