/*
 * Drawable that paints a bitmap with rounded corners by filling a rounded rectangle with a shader
 * built from the bitmap.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 圆角图片
 */
public class RoundedBitmapDrawable extends Drawable {
    public Bitmap bitmap;
    public Paint paint;
    public int width;
    public int height;
    public int radius;

    public RoundedBitmapDrawable(Bitmap bitmap, int radius) {
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels past the bitmap, though the rectangle drawn never leaves it.
        BitmapShader bitmapShader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setShader(bitmapShader);

        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();

        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws from the canvas origin at the bitmap's own size rather than at getBounds(), so the
        // drawn area does not follow setBounds.
        RectF rect = new RectF(0, 0, this.width, this.height);
        canvas.drawRoundRect(rect, this.radius, this.radius, this.paint);
    }

    @Override
    public void setAlpha(int i) {
        this.paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable is always reported as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
