/*
 * Caches one favicon per URL host. The file path is the MD5 of the host under the "favicons" cache
 * folder, so every page on a host shares one icon. saveFavicon resolves that path, then saveBitmap
 * crops and scales the image to a square with rounded corners through scaleAndRound and writes it
 * as PNG. getFaviconUri returns a file Uri only when that file already exists.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import app.web.url.UrlUtils;
import app.ui.util.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;

public class FaviconUtil {

    public static String getFaviconPath(Context context, String url) {
        if (context == null || url == null || url.isEmpty())
            return null;

        // A URL with no extractable host yields null, so it can neither save nor look up an icon.
        String host = UrlUtils.getHostOrEmpty(url);
        if (host.isEmpty())
            return null;

        String fileName = StringCodec.md5(host);

        return FileUtils.getCacheFilePath(context, "favicons", fileName);
    }

    public static Uri getFaviconUri(Context context, String url) {
        String iconPath = getFaviconPath(context, url);
        if (iconPath == null)
            return null;

        File icon = new File(iconPath);

        return icon.exists() ? Uri.fromFile(icon) : null;
    }

    /**
     * 将bitmap按width : height的比例缩放或裁减（最大为width * height），并将其四个角切割成圆形
     *
     * @param bitmap 输入的原始图片
     * @param width  结果的最大宽度
     * @param height 结果的最大高度
     * @param radius 圆角的大小
     * @return 处理后的图片
     */
    public static Bitmap scaleAndRound(Bitmap bitmap, int width, int height, int radius) {
        if (bitmap == null || bitmap.isRecycled())
            return null;

        int bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
        // 原始图片的真实宽高比
        float realRatio = bitmapWidth / (float) bitmapHeight, demandRatio = width / (float) height;

        // Crop box matching the requested ratio: a wider source keeps its full height and narrows
        // the width, otherwise it keeps the width. Example: a 200x100 bitmap with a 24x24 request
        // gives ratio 2 ≥ 1, so the box is 100x100.
        int tempWidth = bitmapWidth, tempHeight = bitmapHeight;
        if (realRatio >= demandRatio)
            tempWidth = (int) (demandRatio * tempHeight);
        else
            tempHeight = (int) (tempWidth / demandRatio);

        // Scale that fits the crop height to the requested height, capped at 1 so images are never
        // enlarged. In the example 24/100 = 0.24, and the whole bitmap becomes 48x24; the crop
        // happens later when it is drawn centred.
        float scale = Math.min(height / (float) tempHeight, 1f);
        if (scale < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        } else {
            // 不放大，结果采用裁减后的尺寸
            width = tempWidth;
            height = tempHeight;
        }

        // The output is the requested size when scaled down, or the crop-box size when left
        // unscaled.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        canvas.drawColor(Color.TRANSPARENT);
        // The rounded rectangle is drawn first as a mask; with SRC_IN the bitmap then shows only
        // where the mask is opaque, so the corners stay transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the scaled bitmap so the overflow is trimmed evenly. Example: 12 − 200·0.24/2 =
        // −12 horizontally and 12 − 100·0.24/2 = 0 vertically, cutting 12 px from each side. With
        // no scaling, scale is 1 and the same formula applies.
        canvas.drawBitmap(bitmap, width / 2f - bitmapWidth * scale / 2f, height / 2f - bitmapHeight * scale / 2f, paint);
        canvas.save();

        return output;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int size, int radius) {
        if (bitmap == null || bitmap.isRecycled())
            return false;

        if (path == null || path.isEmpty())
            return false;

        // The same size is passed for width and height, so the saved icon is always square.
        Bitmap output = scaleAndRound(bitmap, size, size, radius);
        if (output == null)
            return false;

        boolean success = false;
        File file = new File(path);
        File parent = file.getParentFile();
        // The parent directory is created if missing and an old file is deleted first; if either
        // step fails, nothing is written and false is returned.
        if (parent != null && (parent.exists() || parent.mkdirs())) {
            if (!file.exists() || file.delete()) {
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // PNG is lossless, so the quality value has no effect here.
                        output.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        success = true;
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    public static boolean saveFavicon(Context context, String url, Bitmap bitmap) {
        String path = getFaviconPath(context, url);
        if (path == null)
            return false;

        // A 24 dp square with 4 dp corners, converted to pixels for the current screen density.
        int width = ViewUtil.dpToPx(context, 24);
        int radius = ViewUtil.dpToPx(context, 4);

        return saveBitmap(bitmap, path, width, radius);
    }

}
