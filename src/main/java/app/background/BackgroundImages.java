/*
 * Builds and manages two screen-fitted copies of a chosen background image in the app's content
 * directory, one for portrait and one for landscape. scaleBackgroundImage decodes the source at a
 * reduced sample size, scales it to both orientations and writes each copy as a JPEG through
 * saveBitmap. getBackgroundPath picks the file that matches the current screen shape, and
 * deleteBackgroundImages removes both. All three rely on the same fixed names
 * "background-portrait.jpeg" and "background-landscape.jpeg" under FileUtils.getContentDir, so
 * these names must stay in step.
 */
package app.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.ui.util.ViewUtil;

import app.util.AvatarUtils;
import app.util.BitmapUtils;
import app.util.FileUtils;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;

public class BackgroundImages {

    /**
     * Each file is deleted only if it exists, and the result of delete is ignored, so a file that
     * cannot be removed stays without any report.
     */
    public static void deleteBackgroundImages(Context context) {
        String basePath = FileUtils.getContentDir(context);
        File image = new File(basePath, "background-landscape.jpeg");
        if (image.exists()) {
            image.delete();
        }
        image = new File(basePath, "background-portrait.jpeg");
        if (image.exists()) {
            image.delete();
        }
    }

    public static String getBackgroundPath(Context context) {
        String basePath = FileUtils.getContentDir(context);
        File image;
        // A square screen, where height equals width, gets the portrait file; only a strictly
        // wider-than-tall screen selects landscape. The path is returned whether or not the file
        // exists.
        if (ViewUtil.getRealScreenHeight(context) < ViewUtil.getRealScreenWidth(context)) {
            image = new File(basePath, "background-landscape.jpeg");
        } else {
            image = new File(basePath, "background-portrait.jpeg");
        }
        return image.getAbsolutePath();
    }

    /**
     * Scale a background-image.
     * The process performed in two stages, decode and scale.
     * The decoded bitmap is scaled and saved to disk.
     *
     * @param context The context
     * @param imagePath  The image path
     *
     * @return The background image paths.
     * Order of paths, the first path is the portrait image and the second the landscape image.
     * Return an empty string array, if an error is occurred
     */
    public static String[] scaleBackgroundImage(Context context, String imagePath) {
        if (imagePath == null || imagePath.isEmpty()) {
            Timber.w("Can not process with null or empty path");
            return new String[0];
        }
        File imageFile = new File(imagePath);
        if (!imageFile.exists() || imageFile.isDirectory()) {
            Timber.w("Can not process with invalid file: %s", imagePath);
            return new String[0];
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight without allocating
        // pixels, so the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Get the screen dimension
        int screenWidth = ViewUtil.getRealScreenWidth(context);
        int screenHeight = ViewUtil.getRealScreenHeight(context);
        // make sure that width and height are independent of orientation
        int w1 = Math.max(screenHeight, screenWidth);
        int h1 = Math.min(screenHeight, screenWidth);
        // The sample size is computed for both the portrait target (h1 x w1) and the landscape
        // target (w1 x h1), and the smaller of the two keeps enough resolution for the more
        // demanding target.
        int sampleSize1 = BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, h1, w1);
        int sampleSize2 = BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, w1, h1);
        options.inSampleSize = Math.min(sampleSize1, sampleSize2);
        options.inJustDecodeBounds = false;
        // Second pass with inJustDecodeBounds off does the real, subsampled decode; null here
        // means the file could not be decoded as an image.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            Timber.w("Can not process with null bitmap");
            return new String[0];
        }
        // order of paths, the first path is the portrait image and the second the landscape image
        String basePath = FileUtils.getContentDir(context);
        // Index 0 is portrait {short, long} and index 1 is landscape {long, short}; sizes and
        // extensions must stay aligned by index to keep the documented return order.
        int[][] sizes = {{h1, w1}, {w1, h1}};
        String[] extensions = {"-portrait.jpeg", "-landscape.jpeg"};
        String[] paths = new String[2];
        for (int i = 0; i < sizes.length; i++) {
            Bitmap bitmap2 = AvatarUtils.scaleBitmap(bitmap, sizes[i][0], sizes[i][1]);
            String path = new File(basePath, "background" + extensions[i]).getAbsolutePath();
            if (!saveBitmap(bitmap2, path)) {
                Timber.w("Can not save bitmap to %s", path);
                // A failed save replaces the result with an empty array, dropping any path
                // recorded earlier in the loop, although a file already written stays on disk.
                paths = new String[0];
                break;
            }
            paths[i] = path;
            // Guards the case where scaleBitmap returns the source itself: recycling it here would
            // hand a recycled bitmap to the next iteration and to the final recycle.
            if (!bitmap2.equals(bitmap)) {
                bitmap2.recycle();
            }
        }
        // The decoded source is freed once both copies are written or the loop has broken out.
        bitmap.recycle();
        return paths;
    }

    /**
     * Writes source as a quality-100 JPEG to targetPath, creating the parent directory and
     * removing any existing file first. It returns false for a null source, a null or empty path,
     * a parent that cannot be created or an old file that cannot be deleted.
     */
    public static boolean saveBitmap(Bitmap source, String targetPath) {
        if (source == null || targetPath == null || targetPath.isEmpty()) {
            return false;
        }
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent == null || !(parent.exists() || parent.mkdirs())) {
            return false;
        }
        if (target.exists() && !target.delete()) {
            return false;
        }
        boolean success = false;
        try {
            FileOutputStream fos = new FileOutputStream(target);
            try {
                source.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (Throwable e) {
                try {
                    fos.close();
                } catch (Throwable ignored) {
                }
                throw e;
            }
            // success is set only after compress and flush return without throwing.
            success = true;
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
