/*
 * Stores, loads and draws per-host site icons kept as "<hostname>.png" files in an icon directory.
 * An icon arrives either from downloadIcon, which fetches it through downloadTo, or from
 * moveIconFile, which adopts a local file. Both paths pass the file through resizeIconFile, which
 * center-crops it, shrinks it to at most 144 pixels square and rewrites it as PNG. loadIconBitmap
 * reads a stored file back and clips it to rounded corners with roundBitmap, and getIconBitmap
 * falls back to createLetterIcon when no file exists. The remaining methods build rounded or
 * bordered Drawables and icon paths.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import app.web.url.UrlUtils;
import app.ui.util.ColorUtils;
import app.ui.util.IoUtils;
import app.ui.util.ThemeUtils;
import app.ui.util.ViewUtil;
import app.di.AppAccessors;
import app.shortcut.ShortcutSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.log.Logger2;

import mark.viaa.gp.R;

public class AvatarUtils {

    /**
     * Adopts an existing local image as the icon for hostname. It is resized in place first, then
     * renamed to "<hostname>.png" in iconDir, replacing any earlier icon. Returns false at the
     * first failing step, so a failed rename leaves the resized file at its old path.
     */
    public static boolean moveIconFile(String iconDir, String iconFile, String hostname) {
        if (hostname == null || hostname.isEmpty()) {
            return false;
        }
        if (iconFile == null || iconFile.isEmpty()) {
            return false;
        }
        if (!FileUtils.ensureDirectory(iconDir)) {
            return false;
        }

        File icon = new File(iconFile);
        if (!icon.exists() || icon.isDirectory()) {
            return false;
        }
        if (!AvatarUtils.resizeIconFile(icon)) {
            return false;
        }

        File dst = new File(iconDir, hostname + ".png");
        if (dst.exists() && !dst.delete()) {
            return false;
        }
        return icon.renameTo(dst);
    }

    /**
     * Downloads an icon only when none is stored yet for hostname; an existing file, even an empty
     * one, makes the call return at once. Failures are swallowed, so callers learn nothing about
     * the outcome.
     */
    public static void downloadIcon(String iconDir, String iconUrl, String hostname) {
        if (iconDir == null || iconDir.isEmpty()) {
            return;
        }
        if (iconUrl == null || iconUrl.isEmpty()) {
            return;
        }
        if (hostname == null || hostname.isEmpty()) {
            return;
        }
        if (!FileUtils.ensureDirectory(iconDir)) {
            return;
        }
        File icon = new File(iconDir, hostname + ".png");
        if (icon.exists()) {
            return;
        }
        // The empty file exists before the download starts, so a second call for the same host
        // during this download returns at the existence check above.
        try {
            icon.createNewFile();
        } catch (Exception e) {
            // ignore
        }
        boolean downloadResult = false;
        try {
            downloadResult = AvatarUtils.downloadTo(iconUrl, icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed download deletes the placeholder so that a later call can try again.
        if (!downloadResult) {
            icon.delete();
            return;
        }
        // A resize failure is ignored here; the file then holds whatever resizeIconFile left in
        // it.
        AvatarUtils.resizeIconFile(icon);
    }

    /**
     * Decodes the file, crops and shrinks it through scaleBitmap to fit LARGE_AVATAR_SIZE square,
     * and overwrites the same file with a PNG. Returns false when the file is missing, is a
     * directory, cannot be decoded (scaleBitmap passes the null from decodeStream back) or any
     * step throws.
     */
    public static boolean resizeIconFile(File icon) {
        if (!icon.exists() || icon.isDirectory()) {
            return false;
        }
        boolean result = false;
        try {
            Bitmap bitmap = AvatarUtils.scaleBitmap(BitmapFactory.decodeStream(new FileInputStream(icon)),
                AvatarUtils.LARGE_AVATAR_SIZE, AvatarUtils.LARGE_AVATAR_SIZE);
            if (bitmap != null) {
                FileOutputStream outputStream = new FileOutputStream(icon);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                bitmap.recycle();
                result = true;
            }
        } catch (Exception ex) {
            Logger2.error(ex);
        }
        return result;
    }

    public static boolean canUseDir(String dir) {
        return CacheUtil.deleteRecursively(new File(dir));
    }

    /**
     * Deletes "<hostname>.png" from dir; returns false for an empty hostname, a missing file or a
     * failed delete.
     */
    public static boolean deleteIcon(String dir, String hostname) {
        if (hostname == null || hostname.isEmpty()) {
            return false;
        }
        File file = new File(dir, hostname + ".png");
        if (!file.exists()) {
            return false;
        }
        return file.delete();
    }

    /**
     * Streams a GET response body into f and returns true only once the whole body has been
     * copied. A status other than 200 returns false before f is opened, so an existing file is
     * left untouched. Exceptions are printed and yield false, and the finally block closes the
     * file and disconnects on every path.
     */
    public static boolean downloadTo(String url, File f) {
        boolean downloadFinished = false;
        HttpURLConnection connection = null;
        FileOutputStream outStream = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != 200) {
                return false;
            }
            outStream = new FileOutputStream(f);
            InputStream in = connection.getInputStream();
            byte[] buff = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream; the loop also stops on a zero-length read.
            while ((len = in.read(buff)) > 0) {
                outStream.write(buff,0, len);
            }
            downloadFinished = true;
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return downloadFinished;
    }

    /**
     * Draws a width×height ARGB bitmap holding a rounded rectangle filled with innerColor, with
     * letter centered on it in bgColor. The text size is the larger of 16dp and a quarter of the
     * width: at density 3 a width of 192 gives 48 pixels either way, while a width of 240 gives
     * 60.
     */
    public static Bitmap createLetterIcon(Context context, String letter,
                                          int bgColor, int innerColor,
                                          int width, int height, int radius) {
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(innerColor);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setColor(bgColor);
        int textSize1 = (int)(density * 16);
        int textSize2 = width / 4;
        int textSize = Math.max(textSize1, textSize2);
        paint.setTextSize(textSize);
        Rect bound = new Rect();
        paint.getTextBounds(letter, 0, letter.length(), bound);
        // Centering uses the measured glyph bounds: left offsets by half the spare width, and the
        // baseline sits half the glyph height below the middle, so the ink box rather than the
        // font's line box is centered.
        int left = (result.getWidth() - bound.width()) / 2;
        int bottom = (result.getHeight() + bound.height()) / 2;
        canvas.drawText(letter, left, bottom, paint);
        return result;
    }

    /**
     * Returns the stored icon for hostname, cropped to the width×height ratio with corners of
     * radius. Returns null for an empty hostname, a missing file or undecodable data. Images
     * smaller than the target come back at their cropped size, not stretched.
     */
    public static Bitmap loadIconBitmap(String iconDir, String hostname,
                                         int width, int height, int radius) {
        if (hostname == null || hostname.isEmpty()) {
            return null;
        }
        Bitmap result = null;
        File file = new File(iconDir, hostname + ".png");
        if (file.exists() && !file.isDirectory()) {
            try {
                Bitmap bitmap = AvatarUtils.roundBitmap(BitmapFactory.decodeStream(new FileInputStream(file)),
                    width, height, radius);
                result = bitmap;
            } catch (Exception ex) {
                Logger2.error(ex);
            }
        }
        return result;
    }

    public static Drawable loadIconDrawable(String iconDir, String hostname,
                                            int width, int height, int radius) {
        Bitmap bitmap = AvatarUtils.loadIconBitmap(iconDir, hostname, width, height, radius);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(bitmap);
    }

    /**
     * Icons live in an "icon" folder under Context.getFilesDir(); this is the iconDir the other
     * methods expect.
     */
    public static String getIconDir(Context context) {
        File root = context.getFilesDir();
        return new File(root, "icon").getAbsolutePath();
    }

    /**
     * Builds the relative path "./icon/<link>.png" with the platform separator, using link as
     * given without extracting a host. A null or empty link yields "".
     */
    public static String getIconPath(String link) {
        if (link == null || link.isEmpty()) {
            return "";
        }
        String header = "." + File.separator + "icon" + File.separator;
        return header + link + ".png";
    }

    /**
     * A flat GradientDrawable of one color with every corner rounded by radius pixels.
     */
    public static Drawable createRoundedDrawable(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Builds two layers. Layer 0, drawn first, is a filled rounded rectangle with a 1dp dashed
     * stroke of 4dp dashes and 4dp gaps. Layer 1 is the drawable resource inset 24dp on every
     * side, so it sits centered inside the outline.
     */
    public static Drawable createBorderedDrawable(Context context, int radius) {
        GradientDrawable top = new GradientDrawable();
        top.setColor(0x20C0C0C0);
        top.setCornerRadius(radius);
        int borderWidth = ViewUtil.dpToPx(context, 1f);
        int borderDashLength = ViewUtil.dpToPx(context, 4f);
        top.setStroke(borderWidth, 0x40000000, borderDashLength, borderDashLength);

        Drawable bottom = ColorUtils.getDrawable(context, R.drawable.b7);
        if (bottom != null) {
            int color = ThemeUtils.getThemeColor(context, R.attr.a3);
            // SRC_IN replaces the drawable's colors with the theme color while keeping its alpha
            // shape.
            bottom.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        LayerDrawable drawable = new LayerDrawable(new Drawable[] { top, bottom });
        int inset = ViewUtil.dpToPx(context, 24f);
        drawable.setLayerInset(1, inset, inset, inset, inset);
        return drawable;
    }

    /**
     * Produces a launcher-sized icon for link: the stored host icon when present, otherwise a
     * letter icon on a color derived from link. The letter is the first character of title; when
     * title is empty the whole domain name from UrlUtils is drawn, not only its first letter.
     */
    public static Bitmap getIconBitmap(Context context, String link, String title) {
        String hostname = UrlUtils.getHostOrEmpty(link);
        int systemIconSize = ShortcutSupport.getLauncherIconSize(context);
        // On Android O and later the radius is 0, giving a square bitmap. Before O the layout
        // radius setting is read as a fraction of 127 of half the icon size: with a 192-pixel
        // icon, a setting of 127 gives 96 (a full circle) and 64 gives 48.
        int bitmapRadius = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 0 :
            (int)(AppAccessors.getAppSettingsAccess().getLayoutSettings().getRadius() / 127.0F
                * systemIconSize / 2);
        Bitmap bitmap = AvatarUtils.loadIconBitmap(AvatarUtils.getIconDir(context), hostname,
            systemIconSize, systemIconSize, bitmapRadius);
        if (bitmap == null) {
            String name = title == null || title.isEmpty() ? UrlUtils.getDomainName(hostname) : title.substring(0, 1);
            bitmap = AvatarUtils.createLetterIcon(context, name, Color.WHITE,
                LinkUtils.getColorForName(link), systemIconSize, systemIconSize, bitmapRadius);
        }
        return bitmap;
    }

    /**
     * Edge length in pixels that resizeIconFile crops and shrinks stored icons down to.
     */
    private static final int LARGE_AVATAR_SIZE = 144;

    /**
     * Center-crops bitmap to the destination aspect ratio and shrinks it so the crop's height
     * matches dstHeight, never enlarging it. Returns an opaque RGB_565 bitmap on white. Example:
     * 300×200 into 144×144 crops to 200×200 at scale 0.72, and the 216×144 copy is drawn at x −36,
     * y 0. A 100×80 source crops to 80×80 with scale clamped to 1, giving an 80×80 result.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        Logger2.log("bitmap width: %d, bitmap height: %d", bWidth, bHeight);
        float dstRatio = (float)dstWidth / dstHeight;
        float bRatio = (float)bWidth / bHeight;
        int w = bWidth;
        int h = bHeight;
        // A source wider than the target keeps its height and narrows w; a taller one keeps its
        // width and shortens h.
        if (bRatio >= dstRatio) {
            w = (int)(dstRatio * h);
        }
        else {
            h = (int)(w / dstRatio);
        }
        Logger2.log("dst width: %d, dst height: %d", w, h);
        //2. 缩放
        float scale = dstHeight / (float)(h);
        // The clamp to 1 keeps small sources from being upscaled; the output then takes the crop
        // size instead of the requested size.
        scale = Math.min(scale, 1f);
        Logger2.log("scale: %.3f", scale);
        Bitmap bb;
        if (scale < 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bb = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);
        }
        else {
            bb = bitmap;
            dstWidth = w;
            dstHeight = h;
        }
        Logger2.log("after scale, dst width: %d, dst height: %d, bitmap width: %d, bitmap height: %d",
                dstWidth, dstHeight, bb.getWidth(), bb.getHeight());
        //3. 裁剪
        Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        canvas.drawColor(Color.WHITE);
        float left = bWidth * scale / 2 - dstWidth / 2f;
        float top = bHeight * scale / 2 - dstHeight / 2f;
        Logger2.log("draw bitmap, left: %.3f, top: %.3f", left, top);
        // The offsets put the scaled image's center at the result's center, so any overflow is cut
        // evenly from both sides.
        canvas.drawBitmap(bb,dstWidth/2f - bWidth * scale/2,dstHeight/2f - bHeight * scale/2, paint);
        canvas.save();
        // When no scaling happened, bb is the caller's bitmap, so the input must not be used after
        // this call.
        bb.recycle();
        Logger2.log("compress done");
        return result;
    }

    /**
     * Applies the same crop and shrink as scaleBitmap, but into an ARGB_8888 result with
     * transparent corners. An opaque rounded rectangle of radius is painted first and the image is
     * drawn over it with SRC_IN, so image pixels survive only inside that shape. As in
     * scaleBitmap, the input is recycled when no shrinking was needed.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, int dstWidth, int dstHeight, int radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        Logger2.log("bitmap width: %d, bitmap height: %d, dst width: %d, dst height: %d", bWidth, bHeight,
                dstWidth, dstHeight);
        float dstRatio = (float)dstWidth / dstHeight;
        float bRatio = (float)bWidth / bHeight;
        int w = bWidth;
        int h = bHeight;
        if (bRatio >= dstRatio) {
            w = (int)(dstRatio * h);
        }
        else {
            h = (int)(w / dstRatio);
        }
        Logger2.log("dst width: %d, dst height: %d", w, h);
        //2. 缩放
        float scale = dstHeight / (float)(h);
        scale = Math.min(scale, 1f);
        Logger2.log("scale: %.3f", scale);
        Bitmap bb;
        if (scale < 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bb = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);
        }
        else {
            bb = bitmap;
            dstWidth = w;
            dstHeight = h;
        }
        Logger2.log("after scale, dst width: %d, dst height: %d, bitmap width: %d, bitmap height: %d",
                dstWidth, dstHeight, bb.getWidth(), bb.getHeight());
        //3. 裁剪
        Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, dstWidth, dstHeight);
        RectF rectF = new RectF(rect);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bb, dstWidth/2f - bWidth*scale/2f,dstHeight/2f - bHeight*scale/2f, paint);
        canvas.save();
        bb.recycle();
        Logger2.log("compress done");
        return result;
    }

}
