/*
 * Shows every page of a PDF as one vertical column of pages in an Android View, with drag, fling
 * and pinch-zoom. A load method opens a PdfRenderer, and the next measure pass submits
 * InitPagesTask to a shared pool of three threads; it computes each page's rectangle and posts the
 * list to MessageHandler, which applies it on the handler's thread and starts PageBitmapTask. That
 * task renders the pages around currentPageIndex at base resolution, or takes them from the memory
 * or disk cache, and its result chains ScalingBitmapTask, which renders only the on-screen part of
 * the visible pages at the current zoom so they stay sharp. Worker tasks read translation, zoom,
 * pageRects and currentPageIndex straight from the view, and the handler drops any result whose
 * recorded page index no longer equals currentPageIndex.
 */
package mark.via.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * PdfViewer Widget
 *
 * Sub thread render bitmap from PdfDocument.[Use Thread Pool & PdfRenderer]
 * Double buffers(pageBitmaps) for storing the normal-scaling bitmap which is being rendered in sub thread to avoid lag.[Use Handler Message]
 * Single buffer(scalingPages) for storing the currently visible part of pageBitmaps,which is being rendered in sub thread for sharpness while zooming in.[Use Handler Message]
 * Image LruCache: memory-cache + disk-cache
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@SuppressWarnings({"unused", "WeakerAccess","StringConcatenationMissingWhitespace"})
public class PdfViewer extends View {
    // Static, so every PdfViewer instance shares the same three threads, and init, page and
    // scaling tasks can run at the same time; rendering is serialized by synchronizing on the
    // PdfRenderer.
    @NonNull
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    // A Handler built with no Looper argument binds to the constructing thread's Looper, so
    // messages posted by worker tasks are handled on the thread that created the view.
    @NonNull private final MessageHandler messageHandler = new MessageHandler(this);
    @NonNull private final Paint pagePaint = new Paint();
    @NonNull private final Paint borderPaint = new Paint();
    @NonNull private final GestureDetector gestureDetector;

    // Page rectangles in content coordinates at zoom 1, stacked top to bottom; replaced as a whole
    // when MESSAGE_INIT_PDF_PLACE_HOLDER arrives and read directly by the worker tasks.
    @NonNull private final List<PageRect> pageRects = new ArrayList<>();//记录pdf页面区域
    // Base-resolution bitmaps for the window of pages around currentPageIndex, drawn under the
    // zoom/translate canvas transform.
    @NonNull private final List<DrawingPage> pageBitmaps = new ArrayList<>();//当前pdf页面的bitmap
    // Screen-space bitmaps of the visible part of each visible page at the current zoom, drawn
    // without any transform; they must be cleared whenever the content moves or they would sit at
    // stale positions.
    @NonNull private final List<DrawingPage> scalingPages = new ArrayList<>();//缩放pdf页面的bitmap
    // Both stay 0 until page rects arrive; the clamp methods read them, so before then only
    // translations of 0 or the centering offset pass.
    private float contentWidth = 0;
    private float contentHeight = 0;
    private final float marginSides;
    private final float marginTop;
    private final float marginBottom;
    private final float pageSpacing;

    // Zoom
    private float zoom = 1f;
    // Screen-pixel offset applied before scaling, so screen = translation + zoom * content; the
    // clamps keep y at or below 0, and x at or below 0 when zoom is at least 1.
    private final PointF translation = new PointF();
    // Midpoint of the two fingers when the pinch began, in view coordinates.
    private final PointF zoomCenter = new PointF();
    // Finger distance at pinch start; each move divides the current distance by it to get the zoom
    // ratio.
    private float startSpread = 0;
    private float startZoom = zoom;
    private final PointF startTranslation = new PointF();
    private boolean zoomEnabled = true;
    private float maxScale = 10f;
    private float minScale = .5f;
    // Holds the last fling animator so a new touch-down can stop it.
    private ValueAnimator flingAnimator = null;

    // ----- Touch event data
    private float startX;//用于上下翻页时，跟startY一起判断用户应该是想要落点右滑还是上下翻页，滑动距离太小的话不做处理
    // With startX, the point of ACTION_DOWN, used in dispatchTouchEvent to tell a horizontal swipe
    // from a vertical one.
    private float startY;
    // Gesture state: READY between gestures, ON_TAP while one finger is down, ON_DOUBLE_TAP once a
    // second pointer goes down (a pinch, not a double tap).
    private static final int TOUCH_STATE_READY = 0;
    private static final int TOUCH_STATE_ON_TAP = 1;
    private static final int TOUCH_STATE_ON_DOUBLE_TAP = 2;
    private int touchState = TOUCH_STATE_READY;
    /**
     * Current visible main page.(from 0 to (pageRects.size() - 1) ).Page index that occupies the largest area of the full screen in a single-page scenario or two page scenario
     */
    private int currentPageIndex = 0;

    // Utils
    private Future pageBitmapFuture = null;
    // Only the latest future of each kind is kept, so a new submission can cancel the previous one
    // that is still pending.
    private Future scalingFuture = null;
    private Future initFuture = null;

    // ----- Cache data
    private int offscreenPageLimit = 2;
    // android.util.LruCache counts entries here, since sizeOf is not overridden, so it holds 2 *
    // offscreenPageLimit + 1 bitmaps; with the limit of 2 that is 5, the same size as the window
    // PageBitmapTask loads.
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<>(offscreenPageLimit * 2 + 1);
    // Null when opening failed; the read and write methods then fail inside their try blocks and
    // act as a cache miss and a skipped write.
    private final DiskLruCache diskCache;

    // PDF document
    @Nullable private PdfRenderer pdfRenderer;
    // The file path or URI string of the loaded document; it is the base of every cache key, so
    // pages of different documents don't share entries.
    @Nullable private String documentName;

    // page changed listener
    private OnPageChangedListener pageChangedListener = null;
    // Set on each ACTION_DOWN to the range of pages visible before the gesture, in the same
    // two-slot form as getDisplayedPageRange.
    @NonNull private int[] lastPageRange = new int[]{-1, -1};//0为最小页，1为最大页,保存的是缩放前，显示在屏幕内的页的范围

    // Margins are converted from dp through the resources, and the disk cache is opened last; a
    // failure there leaves diskCache null without failing construction.
    public PdfViewer(@NonNull Context context) {
        super(context);
        marginSides = dpToPx(8);
        marginTop = dpToPx(8);
        marginBottom = dpToPx(8);
        pageSpacing = dpToPx(8);
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        initPaints();
        diskCache = openDiskCache();
    }

    @Nullable
    private DiskLruCache openDiskCache() {
        // Uses the external cache directory when available and falls back to internal storage; any
        // exception makes the method return null.
        try {
            File cacheDir = getContext().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = getContext().getCacheDir();
            }
            File imageCacheDir = new File(cacheDir, "pdf_viewer");
            // A plain file sitting at the directory path is deleted so that mkdirs can create the
            // directory; if either step fails, the method returns null.
            if (imageCacheDir.exists() && imageCacheDir.isFile()) {
                if (!imageCacheDir.delete()) {
                    return null;
                }
            }
            if (!imageCacheDir.exists()) {
                if (!imageCacheDir.mkdirs()) {
                    return null;
                }
            }
            // App version 1 and one value per entry, which is why reads and writes use stream
            // index 0; the last argument is the byte limit of the cache.
            return DiskLruCache.open(imageCacheDir, 1, 1, 20971520L);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Converts the screen into content coordinates by dividing translation and height by zoom,
    // then scans from both ends for the first page reaching below the screen top and the last page
    // starting above the screen bottom. Example: zoom 2, translation.y -1000, height 800 gives a
    // screen of 500..900; with pages at 8..508 and 516..1016 the range is [0, 1].
    @NonNull
    private int[] getDisplayedPageRange() {
        @NonNull final int[] range = new int[]{-1, -1};//0为最小页，1为最大页
        if (pageRects.isEmpty()) {
            return range;
        }
        // abs works because translation.y is clamped to be at most 0; the zoom == 0 branch only
        // guards the division.
        final float currentScreenTop = Math.abs(zoom == 0 ? translation.y : (translation.y / zoom));
        final float currentScreenBottom = currentScreenTop + (zoom == 0 ? getMeasuredHeight() : (getMeasuredHeight() / zoom));
        final int pageNumber = pageRects.size();
        // Starts past the last page so that, if no page reaches below the screen top, the check
        // after the loops pulls it back to range[1].
        range[0] = pageNumber;
        for (int i = 0; i < pageNumber; i++) {
            final RectF pageRect = pageRects.get(i).getRect();
            if (pageRect.bottom > currentScreenTop) {
                range[0] = i;
                break;
            }
        }
        for (int i = pageNumber - 1; i >= 0; i--) {
            final RectF pageRect = pageRects.get(i).getRect();
            if (pageRect.top < currentScreenBottom) {
                range[1] = i;
                break;
            }
        }
        // Handles scrolling past every page: with n pages, range is [n, n-1] here and becomes
        // [n-1, n-1]; if no page starts above the screen bottom, both slots end as -1.
        if (range[1] < range[0]) {
            range[0] = range[1];
        }
        log("getDisplayedPageIndexes, display: " + Arrays.toString(range));
        return range;
    }

    // Picks the visible page with the largest visible height and notifies the listener only when
    // that index actually changes.
    private void calculateCurrentPageIndex() {
        int currentMainPageIndex = currentPageIndex;
        final int[] displayPageRange = getDisplayedPageRange();
        // A negative start means there are no page rects or no page starts above the screen
        // bottom, so the index is left unchanged.
        if (displayPageRange[0] < 0) {
            return;
        } else if (displayPageRange[0] == displayPageRange[1]) {
            currentMainPageIndex = displayPageRange[0];//单页的情况
        } else {
            // In two page scenario, be careful that: Two main page could be a pair of page displayed on view, main page occupied the largest area of the view
            final float currentScreenTop = Math.abs(zoom == 0 ? translation.y : (translation.y / zoom));
            final float currentScreenBottom = currentScreenTop + (zoom == 0 ? getMeasuredHeight() : (getMeasuredHeight() / zoom));
            int mainPageIndex = currentPageIndex;
            int maxOccupiedArea = 0;
            for (int i = displayPageRange[0]; i <= displayPageRange[1]; i++) {
                final RectF pageRect = pageRects.get(i).getRect();
                // Visible height in content units, truncated to int; the strict > keeps the
                // earlier page on a tie. Example: screen 500..900, pages 8..508 and 516..1016 give
                // overlaps 8 and 384, so page 1 becomes current.
                final int occupiedArea = (int) (Math.min(pageRect.bottom, currentScreenBottom) - Math.max(pageRect.top, currentScreenTop));
                if (occupiedArea > maxOccupiedArea) {
                    maxOccupiedArea = occupiedArea;
                    mainPageIndex = i;
                }
            }
            currentMainPageIndex = mainPageIndex;
        }
        if (currentMainPageIndex != currentPageIndex) {
            currentPageIndex = currentMainPageIndex;
            notifyPageChanged();
        }
        log("calculateCurrentPageIndex-LoopFinish:" + currentPageIndex);
    }

    //仅用于翻屏前,翻屏后又强制清空
    private void clearScalingPages() {
        // Returns early when already empty, so a drag that keeps calling this does not invalidate
        // on every step.
        if (scalingPages.isEmpty()) {
            return;
        }
        if (scalingFuture != null && !scalingFuture.isDone()) {
            scalingFuture.cancel(true);
        }
        scalingPages.clear();
        invalidate();
    }

    // Closing also releases the file descriptor the renderer was built on; the field is cleared so
    // tasks that read it later see no document.
    private void closeRenderer() {
        final PdfRenderer localRenderer = pdfRenderer;
        if (localRenderer == null) {
            return;
        }
        localRenderer.close();
        pdfRenderer = null;
    }

    // Logs at debug level under the class's simple name as the tag.
    private void log(@NonNull String format, @Nullable Object... args) {
        Log.d(PdfViewer.class.getSimpleName(), String.format(format, args));
    }

    // Plain Euclidean distance; note the argument order is both x values first, then both y
    // values.
    private float getPointDistance(float x1, float x2, float y1, float y2) {
        float changeX = x1 - x2;
        double powX = changeX * changeX;
        double changeY = y1 - y2;
        double powY = changeY * changeY;
        double sqrt = Math.sqrt(powX + powY);
        return (float) sqrt;
    }

    // Truncates to whole pixels, so 8dp at density 2.75 gives 22px.
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    // Drawing
    private void drawPageBorders(@NonNull Canvas canvas) {
        if (pageRects.isEmpty()) {
            return;
        }

        final RectF firstPageRext = pageRects.get(0).getRect();
        final RectF lastPageRect = pageRects.get(pageRects.size() - 1).getRect();
        // Top
        canvas.drawRect(getPaddingLeft(), 0, getWidth() - getPaddingRight(), firstPageRext.top, borderPaint);

        // Bottom
        canvas.drawRect(getPaddingLeft(), lastPageRect.bottom, getWidth() - getPaddingRight(), lastPageRect.bottom + marginBottom, borderPaint);

        // Sides
        canvas.drawRect(getPaddingLeft(), firstPageRext.top, getPaddingLeft() + marginSides, lastPageRect.bottom, borderPaint);
        canvas.drawRect(getWidth() - getPaddingRight() - marginSides, firstPageRext.top, getWidth() - getPaddingRight(), lastPageRect.bottom, borderPaint);
    }

    // Drawn after the transform is restored, in screen pixels. A positive translation.x only comes
    // from clampTranslateX centering content below zoom 1, and these bands cover the empty sides.
    // Example: width 1080 at zoom 0.5 gives translation.x 270 and bands of 270px on each side.
    private void drawSideMargins(@NonNull Canvas canvas) {
        if (pageRects.isEmpty()) {
            return;
        }

        final float currentTranslateX = translation.x;
        if (currentTranslateX <= 0) {
            return;
        }

        final int width = (int) Math.ceil(currentTranslateX);
        // Draw leftMargin
        canvas.drawRect(getPaddingLeft(), 0, width, getMeasuredHeight(), borderPaint);
        // Draw rightMargin
        canvas.drawRect(getWidth() - getPaddingRight() - width, 0, getWidth() - getPaddingRight(), getHeight(), borderPaint);
    }

    // Each bitmap is stored at the page's own size in points, so it is drawn from the page's
    // top-left and scaled back up by the PageRect scale; under the canvas zoom this yields the
    // page's on-screen size.
    private void drawPageBitmaps(@NonNull Canvas canvas) {
        for (DrawingPage page : pageBitmaps) {//待绘制的页面
            if ((page.pageRect == null) || (page.pageRect.getRect() == null) || page.getBitmap() == null) {
                continue;
            }
            boolean needDraw = true;
            // A page that already has a sharp screen-space bitmap is skipped, since its base
            // bitmap would otherwise show through as a second, offset copy.
            for (DrawingPage scalingPage : scalingPages) {//如果scale中存在当前待绘制的页面，则不绘制它，否则会出现两个重叠的页面
                if (scalingPage.pageRect != null && scalingPage.pageRect.getRect() != null && scalingPage.bitmap != null && scalingPage.pageIndex == page.pageIndex) {
                    needDraw = false;
                    break;
                }
            }
            if (!needDraw) {
                continue;
            }
            final float scale = page.pageRect.getScale();
            final RectF pageRext = page.pageRect.getRect();
            canvas.save();
            canvas.translate(pageRext.left, pageRext.top);
            canvas.scale(scale, scale);
            canvas.drawBitmap(page.getBitmap(), 0, 0, pagePaint);
            canvas.restore();
        }
    }

    // Fills every page rectangle with pagePaint as a placeholder before its bitmap arrives, and
    // fills the spacing strip below every page but the last.
    private void drawPageBackgrounds(@NonNull Canvas canvas) {
        int pageNumber = pageRects.size();
        for (int i = 0; i < pageNumber; i++) {
            final RectF pageRect = pageRects.get(i).getRect();
            canvas.drawRect(pageRect, pagePaint);
            if (i < pageNumber - 1) {
                canvas.drawRect(getPaddingLeft(), pageRect.bottom, getMeasuredWidth() - getPaddingRight(), pageRect.bottom + pageSpacing, borderPaint);
            }
        }
    }

    /**
     * @param canvas ScalingPages to fill current visible page.
     */
    private void drawScalingPages(@NonNull Canvas canvas) {
        for (DrawingPage page : scalingPages) {
            if (page.pageRect == null || page.pageRect.getRect() == null || page.bitmap == null) {
                continue;
            }
            // PageRect store absolulte position
            final RectF pageRext = page.pageRect.getRect();
            canvas.drawBitmap(page.getBitmap(), pageRext.left, pageRext.top, pagePaint);
        }
    }

    // Utils

    /**
     * Cache
     * Memory fetch --> Disk fetch --> Render from PdfRenderer Page
     */
    @NonNull
    private String getCacheKey(int pageIndex) {
        String cacheKey;
        try {
            // Encode key for use in file name
            cacheKey = md5(documentName + "_" + pageIndex);
        } catch (Exception e)
        {
            e.printStackTrace();
            cacheKey = documentName.hashCode() + "_" + pageIndex;
        }
        log("getCachedKey--pageIndex:" + pageIndex + "--cacheKey:" + cacheKey);
        return cacheKey;
    }

    // Below zoom 1 the content is centered and newX is ignored; otherwise x is kept in [min(width
    // - scaled width, 0), 0]. Example: width 1080, contentWidth 1080, zoom 2 gives a range of
    // -1080..0, so -1500 becomes -1080.
    private float clampTranslateX(float newX) {
        float contentWidthScaled = contentWidth * zoom;
        float viewWidth = getWidth();
        if (zoom < 1) {
            // Center the content horizontally
            return Math.max((viewWidth - contentWidthScaled) / 2, 0);
        }
        if (newX > 0) {
            return 0;
        }
        return Math.max(newX, Math.min(viewWidth - contentWidthScaled, 0));
    }

    // Keeps y in [min(-(contentHeight * zoom - height), 0), 0]. Example: contentHeight 5000, zoom
    // 1, height 2000 allows -3000..0; content shorter than the view gives a positive bound, so y
    // is pinned at 0.
    private float clampTranslateY(float newY) {
        float bottom = (contentHeight) * zoom - getHeight();
        float top = 0;//这里用0，因为可能是缩放不够，不足以下拉
        if (newY > top) {
            return top;
        } else {
            return Math.max(newY, Math.min(-bottom, top));
        }
    }

    // Memory first, then disk; a null result tells PageBitmapTask to render the page itself.
    @Nullable
    private Bitmap loadPageBitmap(int pageIndex) {
        final String cacheKey = getCacheKey(pageIndex);
        Bitmap bitmap = getCachedBitmap(cacheKey);
        if (bitmap == null) {
            bitmap = readBitmapFromDisk(cacheKey);
        }
        return bitmap;
    }

    @Nullable
    private Bitmap getCachedBitmap(@NonNull final String cacheKey) {
        return bitmapCache.get(cacheKey);
    }

    @Nullable
    private Bitmap readBitmapFromDisk(@NonNull String cacheKey) {
        Bitmap bitmap = null;
        try {
            final DiskLruCache.Snapshot snapshot = diskCache.get(cacheKey);
            if (snapshot == null) {
                return null;
            }
            final FileInputStream inputStream = (FileInputStream) snapshot.getInputStream(0);
            bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, new BitmapFactory.Options());
            if (bitmap != null) {
                putBitmapInMemory(cacheKey, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // pagePaint both fills page placeholders and draws page bitmaps, with filtering so scaled
    // bitmaps are smoothed; borderPaint fills margins and gaps between pages.
    private void initPaints() {
        int pageColor = -0x1;
        pagePaint.setColor(pageColor);
        pagePaint.setAntiAlias(true);
        pagePaint.setFilterBitmap(true);
        pagePaint.setDither(true);

        int borderColor = -0x99999a;
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
    }

    @NonNull
    private String md5(@Nullable final String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        if (s == null) {
            throw new NullPointerException("The value to md5 can not be null");
        }

        final String MD5 = "MD5";
        // Create MD5 Hash
        MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
        digest.update(s.getBytes("UTF-8"));
        byte[] messageDigest = digest.digest();

        // Create Hex String
        BigInteger bigInt = new BigInteger(1, messageDigest);
        return bigInt.toString(16);
    }

    // Reports the zero-based current index together with the total page count.
    private void notifyPageChanged() {
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(currentPageIndex, pageRects.size());
        }
    }

    // Events
    private boolean onZoomTouchEvent(@NonNull MotionEvent event) {
        if (!zoomEnabled) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                log("onZoomTouchEvent-ACTION_POINTER_DOWN");
                startSpread = getPointDistance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));//双指按下时记录两点距离
                startZoom = zoom;
                //记录双指中点为缩放中点
                zoomCenter.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                startTranslation.set(translation);
                return true;
            case MotionEvent.ACTION_MOVE:
                log("onZoomTouchEvent-ACTION_MOVE");
                // After one of two fingers lifts, moves with a single pointer are ignored, so the
                // zoom holds until the last finger goes up.
                if (event.getPointerCount() < 2) {
                    return false;
                }
                float currentSpread = getPointDistance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                // Example: a start spread of 200, a current spread of 300 and a start zoom of 1
                // give 1.5, then clamped to [minScale, maxScale].
                float newZoom = currentSpread / startSpread * startZoom;
                zoom = Math.min(Math.max(minScale, newZoom), maxScale);//如果变化中的缩放在允许范围内，就允许更新缩放。
                float zoomMidPointX = (event.getX(0) + event.getX(1)) / 2;
                float zoomMidPointY = (event.getY(0) + event.getY(1)) / 2;
                // Keeps the content point that was under the starting midpoint under the current
                // midpoint. Example: center x 540, start x 0, ratio 1.5 gives 810, so with the
                // fingers still at 540 the new x is -270, inside the -540..0 range at zoom 1.5.
                float translateChangeX = zoombaseTranslateWithCentralPoint(zoomCenter.x, startTranslation.x, zoom/startZoom);
                float translateChangeY = zoombaseTranslateWithCentralPoint(zoomCenter.y, startTranslation.y, zoom/startZoom);
                float nextTranslateX = clampTranslateX(zoomMidPointX - translateChangeX);
                float nextTranslateY = clampTranslateY(zoomMidPointY - translateChangeY);
                log("next translate: [" + nextTranslateX + ", " + nextTranslateY + "]");
                translation.set(nextTranslateX, nextTranslateY);
                invalidate();
                // Runs after the translation is set, since the page index is derived from the new
                // translation and zoom.
                calculateCurrentPageIndex();
                return true;
            case MotionEvent.ACTION_UP:
                log("onZoomTouchEvent-ACTION_UP");
                startPageBitmapTask();
                return true;
        }
        return false;
    }

    //缩放后的距离= (touchX-currentTranslate)*zoomNew/zoomOld
    private float zoombaseTranslateWithCentralPoint(float touchX, float currentTranslate, float scale) {
        return (touchX-currentTranslate)*scale;
    }

    // Translate then scale maps content to screen as translation + zoom * content, the same
    // mapping that getDisplayedPageRange and ScalingBitmapTask invert.
    private void applyTransform(@NonNull Canvas canvas) {
        canvas.translate(translation.x, translation.y);
        canvas.scale(zoom, zoom);
    }

    // Called from PageBitmapTask on a pool thread; android.util.LruCache synchronizes its own
    // access.
    private void cachePageBitmap(int pageIndex, @NonNull Bitmap bitmap) {
        final String cacheKey = getCacheKey(pageIndex);
        putBitmapInMemory(cacheKey, bitmap);
        writeBitmapToDisk(cacheKey, bitmap);
    }

    // Stores the bitmap as lossless PNG; any failure is printed and the entry is left unwritten.
    private void writeBitmapToDisk(@NonNull String cacheKey, @NonNull Bitmap bitmap) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(cacheKey);
            OutputStream outputStream = editor.newOutputStream(0);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void putBitmapInMemory(@NonNull String cacheKey, @NonNull Bitmap bitmap) {
        bitmapCache.put(cacheKey, bitmap);
    }

    // API
    public void loadPdfFromUri(@NonNull Uri uri) {
        try {
            // The PdfRenderer's work is based on ParcelFileDescriptor.
            ParcelFileDescriptor parcelFileDescriptor = null;
            if ("file".equals(uri.getScheme())) {
                String filePath = uri.getPath();
                if (filePath != null) {
                    File f = new File(filePath);
                    parcelFileDescriptor = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } else if ("content".equals(uri.getScheme())) {
                parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(uri, "r");
            }
            if (parcelFileDescriptor == null) {
                return;
            }
            // The old renderer is closed only after the new descriptor opened, so failing to open
            // the descriptor keeps the current document.
            closeRenderer();
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
            // Save document name for key of cache
            documentName = uri.toString();
            // Clearing initFuture lets the measure pass that requestLayout causes submit a fresh
            // InitPagesTask for the new document.
            initFuture = null;
            requestLayout();
            invalidate();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Same flow as loadPdfFromUri for a filesystem path, catching every exception; the absolute
    // path becomes the cache key base.
    public void loadPdfFromPath(@NonNull String filePath) {
        try {
            File f = new File(filePath);
            ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            closeRenderer();
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);

            // Save document name for key of cache
            documentName = f.getAbsolutePath();
            initFuture = null;
            requestLayout();
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Duration is the larger distance divided by 20, then banded: under 100 becomes 250, 100 to
    // 419 becomes 420, above 600 becomes 600. Examples: 1000px gives 50, so 250; 3000px gives 150,
    // so 420; 10000px stays 500.
    private void startFlingAnimation(final float distanceX,final float distanceY) {
        int duration = (int)(Math.max(Math.abs(distanceX),Math.abs(distanceY))/20);
        if (duration < 100) {
            duration = 250;
        } else if (duration < 420) {
            duration = 420;
        } else if (duration > 600) {
            duration = 600;
        }
        log("startFlingAnim--distanceX-"+distanceX+"--distanceY-"+distanceY+"--animDuration-"+duration);
        ValueAnimator tempValueAnim = new ValueAnimator();
        tempValueAnim.setFloatValues(0,1f);
        tempValueAnim.setDuration(duration);
        tempValueAnim.setInterpolator(new DecelerateInterpolator());
        tempValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Captured once, when the listener is created, so every frame is an offset from where
            // the fling began.
            float startX = translation.x;
            float startY = translation.y;
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float nextRatio = (float) valueAnimator.getAnimatedValue();
                // Screen-space bitmaps would be misplaced as the content moves, so they are
                // dropped on every frame.
                clearScalingPages();
                // Not clamped per frame; onFling clamped the end point, so the path between the
                // start and that end stays in range.
                translation.x = (startX+distanceX*nextRatio);
                translation.y = (startY+distanceY*nextRatio);
                invalidate();
                calculateCurrentPageIndex();
            }
        });
        // ValueAnimator.cancel also delivers onAnimationEnd, so a cancelled fling calls
        // startPageBitmapTask twice and the second call cancels the first's pending future.
        tempValueAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                startPageBitmapTask();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startPageBitmapTask();
            }
        });
        tempValueAnim.start();
        flingAnimator = tempValueAnim;
    }

    // Called on every new touch so a finger stops a running fling; cancelling an animator that
    // already finished has no effect.
    private void cancelFlingAnimation() {
        if (flingAnimator != null) {
            flingAnimator.cancel();
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        if (zoom < 1) {
            return super.dispatchTouchEvent(event);
        }

        boolean isMoveHorizontally = touchState == TOUCH_STATE_ON_DOUBLE_TAP || translation.x != 0;

        if (isMoveHorizontally) {
            // Scrolling horizontally, will control it by ourselves
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            // Scrolling vertically, won't disturb vertical scrolling
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Saves the coordinates. In case we want to scroll in portrait
                    startX = event.getX();
                    startY = event.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float dx = event.getX() - startX;
                    final float dy = event.getY() - startY;
                    // If the user scrolls horizontally and in full zoom, then we want to disable
                    // the parent scroll
                    //如果用户想要横向移动，并且当前zoom=1，则我们想要横向移动页面，不屏蔽父容器做上下翻页效果
                    if (Math.abs(dx) > 10 && Math.abs(dx) > Math.abs(dy) && translation.x == 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // cancel(true) interrupts a running task, but its result can still arrive; the handler's
    // page-index check is what filters stale results.
    private void startPageBitmapTask() {
        if (pageBitmapFuture != null && !pageBitmapFuture.isDone()) {
            pageBitmapFuture.cancel(true);
        }
        pageBitmapFuture = executor.submit(new PageBitmapTask(this));
    }

    // Not started during a gesture, because the bitmaps are cut for the current translation and
    // would be cleared as soon as it changed.
    private void startScalingTask() {
        if (touchState != TOUCH_STATE_READY) {
            return;
        }
        if (scalingFuture != null && !scalingFuture.isDone()) {
            scalingFuture.cancel(true);
        }
        scalingFuture = executor.submit(new ScalingBitmapTask(this));
    }

    // View System --- Drawing
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (pageRects.isEmpty()) {
            return;
        }
        canvas.save();
        applyTransform(canvas);
        drawPageBackgrounds(canvas);
        drawPageBitmaps(canvas);
        drawPageBorders(canvas);
        canvas.restore();
        drawSideMargins(canvas);
        drawScalingPages(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());
        measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(measuredWidth, measuredHeight);
        if (initFuture == null) {
            initFuture = executor.submit(new InitPagesTask(this));
        }
    }

    // Touch & Events
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean handled = false;
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                log("onTouchEvent-ACTION_DOWN");
                touchState = TOUCH_STATE_ON_TAP;
                cancelFlingAnimation();
                lastPageRange = getDisplayedPageRange();//记录当前的页面范围
                gestureDetector.onTouchEvent(event);
                handled = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                log("onTouchEvent-ACTION_POINTER_DOWN");
                touchState = TOUCH_STATE_ON_DOUBLE_TAP;
                cancelFlingAnimation();
                handled = onZoomTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                log("onTouchEvent-ACTION_MOVE");
                if (touchState == TOUCH_STATE_ON_TAP) {
                    // Check pan threshold
                    handled = gestureDetector.onTouchEvent(event);
                } else if (touchState == TOUCH_STATE_ON_DOUBLE_TAP) {
                    clearScalingPages();
                    handled = onZoomTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                log("onTouchEvent-ACTION_UP");
                if (touchState == TOUCH_STATE_ON_TAP) {
                    boolean isMoved = gestureDetector.onTouchEvent(event);
                    // isMoved is true when the detector consumed the up, such as by starting a
                    // fling; a plain tap on a view that already has sharp bitmaps skips
                    // re-rendering.
                    if (isMoved || scalingPages.isEmpty()) {
                        touchState = TOUCH_STATE_READY;
                        startPageBitmapTask();
                    }
                    handled = true;
                } else if (touchState == TOUCH_STATE_ON_DOUBLE_TAP) {
                    handled = onZoomTouchEvent(event);
                }
                touchState = TOUCH_STATE_READY;
                break;
        }
        return handled || super.onTouchEvent(event);
    }

    // Capped at 20; nothing keeps it above minScale.
    public void setMaxScale(float max) {
        maxScale = Math.min(max, 20);
    }

    // Floored at 0.25.
    public void setMinScale(float min) {
        minScale = Math.max(0.25f, min);
    }

    // Resizes the memory cache to 2 * size + 1 so it still holds the whole window PageBitmapTask
    // loads; a size below 1 throws.
    public void setOffscreenPageLimit(int size) {
        if (size < 1) {
            throw new IllegalArgumentException("limit must >= 1");
        }
        if (size == offscreenPageLimit) {
            return;
        }
        offscreenPageLimit = size;
        bitmapCache.resize(offscreenPageLimit * 2 + 1);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    // Classes

    private static final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @NonNull private final WeakReference<PdfViewer> viewerRef;
        GestureListener(@NonNull PdfViewer pdfViewer) {
            viewerRef = new WeakReference<>(pdfViewer);
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            final PdfViewer viewer = viewerRef.get();
            if (viewer == null) {
                return true;
            }
            viewer.performClick();
            return true;
        }

        @Override
        public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            final PdfViewer viewer = viewerRef.get();
            if (viewer == null) {
                return false;
            }
            float nextTranslateX = viewer.clampTranslateX(viewer.translation.x - distanceX);
            float nextTranslateY = viewer.clampTranslateY(viewer.translation.y - distanceY);
            // At an edge the clamped translation does not change, so the method returns before
            // clearing the sharp bitmaps.
            if (nextTranslateX == viewer.translation.x && nextTranslateY == viewer.translation.y) {
                return false;
            }
            viewer.clearScalingPages();//清除scalingPages的时候要重新刷新当前的canvas，否则之前的bitmap缩放倍率又会起作用，造成位置不正确
            viewer.translation.set(nextTranslateX, nextTranslateY);
            viewer.invalidate();
            viewer.calculateCurrentPageIndex();
            viewer.log("onScroll-distanceX:" + distanceX + "-distanceY:" + distanceY);
            viewer.log("onScroll-nextTranslateX:" + nextTranslateX + "-nextTranslateY:" + nextTranslateY);
            // Returns false even after moving, so onTouchEvent falls through to super.onTouchEvent
            // for ACTION_MOVE.
            return false;
        }

        @Override
        public boolean onFling(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            final PdfViewer viewer = viewerRef.get();
            if (viewer == null) {
                return false;
            }
            viewer.log("onFling-velocityX:" + velocityX+"-velocityY:"+velocityY);
            if (e1 == null
                    || e2 == null
                    || (Math.abs(e1.getX() - e2.getX()) < 100 && Math.abs(e1.getY() - e2.getY()) < 100)//moved enough
                    || (Math.abs(velocityX) < 500 && Math.abs(velocityY) < 500)) {

                return super.onFling(e1, e2, velocityX, velocityY);
            }
            float nextTranslateX = viewer.clampTranslateX(viewer.translation.x + 0.6f * velocityX);
            float nextTranslateY = viewer.clampTranslateY(viewer.translation.y+ 0.6f * velocityY);
            float distanceX = nextTranslateX - viewer.translation.x;
            float distanceY = nextTranslateY - viewer.translation.y;
            if (distanceX == 0 && distanceY == 0) {
                return super.onFling(e1, e2, velocityX, velocityY);
            } else {
                viewer.startFlingAnimation(distanceX, distanceY);
            }
            // Returning true marks the ACTION_UP as consumed, which onTouchEvent reads as isMoved.
            return true;
        }
    }

    //分页解析任务
    private static final class InitPagesTask implements Runnable {

        @NonNull private final WeakReference<PdfViewer> viewerRef;

        public InitPagesTask(PdfViewer pdfViewer) {
            viewerRef = new WeakReference<>(pdfViewer);
        }

        @Override
        public void run() {
            final PdfViewer viewer = viewerRef.get();
            if (viewer == null) {
                return;
            }
            final PdfRenderer localPdfRenderer = viewer.pdfRenderer;
            if (localPdfRenderer == null) {
                // Throwing ends the task; the pool's Future keeps the exception, so it does not
                // reach the UI thread.
                throw new NullPointerException("pdfRenderer is null!");
            }

            ArrayList<PageRect> pageRects = new ArrayList<>();
            float currentHeight = viewer.marginTop;//这是从上到下，第一个Page的顶边
            float marginLeftScaled = viewer.marginSides + viewer.getPaddingLeft();
            float marginRightScaled = viewer.getMeasuredWidth() - viewer.getPaddingRight() - viewer.marginSides;
            int pageNumber = localPdfRenderer.getPageCount();
            float pageScale;
            for (int i = 0; i < pageNumber; i++) {

                // Each page is closed before the next is opened, since PdfRenderer allows only one
                // open page at a time.
                PdfRenderer.Page page = localPdfRenderer.openPage(i);

                pageScale = (marginRightScaled-marginLeftScaled)/page.getWidth();//pdf页面横向不留白，所以以pdf页面实际宽度为图片宽度，对应的，高的宽度也相应变化
                final float viewHeight = pageScale * page.getHeight();
                if (i != 0) {
                    currentHeight += viewer.pageSpacing;
                }
                final RectF pageRect = new RectF(marginLeftScaled, currentHeight, marginRightScaled, currentHeight + viewHeight);
                currentHeight = pageRect.bottom;

                pageRects.add(new PageRect(pageScale, pageRect));

                page.close();
            }
            // The list is handed to the handler thread, which alone replaces pageRects and sets
            // contentHeight.
            Message message = new Message();
            message.what = MESSAGE_INIT_PDF_PLACE_HOLDER;
            message.getData().putParcelableArrayList("list", pageRects);
            viewer.messageHandler.sendMessage(message);
        }
    }

    //PdfDocument渲染Page
    private static final class PageBitmapTask implements Runnable {

        @NonNull private final WeakReference<PdfViewer> viewerRef;

        public PageBitmapTask(PdfViewer pdfViewer) {
            viewerRef = new WeakReference<>(pdfViewer);
        }

        @Override
        //不能对pageBitmaps进行操作,应该自己新建一个List,保存缓存到内存等操作也得做好
        public void run() {
            final PdfViewer viewer = viewerRef.get();
            if (viewer == null) {
                return;
            }
            final ArrayList<DrawingPage> loadedPageList = new ArrayList<>();
            final PdfRenderer localPdfRenderer = viewer.pdfRenderer;
            if (localPdfRenderer == null) {
                return;
            }
            // The live list shared with the handler thread, not a copy; with no rects, endIndex is
            // -1 and an empty list is posted, which the handler ignores.
            final List<PageRect> localPageRects = viewer.pageRects;
            int currentPageIndex = viewer.currentPageIndex;
            int startIndex = Math.max(0, currentPageIndex - viewer.offscreenPageLimit);
            int endIndex = Math.min(currentPageIndex + viewer.offscreenPageLimit, localPageRects.size() - 1);
            PageRect pageRect;
            //加载当前显示的页面
            for (int i = startIndex; i <= endIndex; i++) {
                pageRect = localPageRects.get(i);
                RectF pageRectRect = pageRect.getRect();
                Bitmap pageBitmap = viewer.loadPageBitmap(i);
                if (pageBitmap == null) {
                    // The pool threads share one renderer and only one page may be open at a time,
                    // so open, render and close happen under its lock.
                    synchronized (localPdfRenderer) {
                        PdfRenderer.Page page = localPdfRenderer.openPage(i);

                        // The rect divided by the scale gives the page's size in points, so a
                        // 1036px-wide rect at scale 1.693 renders about 612px wide, then is scaled
                        // up when drawn.
                        pageBitmap = Bitmap.createBitmap((int) (pageRectRect.width() / pageRect.getScale()), (int) (pageRectRect.height() / pageRect.getScale()), Bitmap.Config.ARGB_8888);
                        page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        page.close();
                    }
                    viewer.cachePageBitmap(i, pageBitmap);
                }

                loadedPageList.add(new DrawingPage(pageRect, pageBitmap, i));
            }

            Message message = new Message();
            message.what = MESSAGE_CREATE_LOADING_PDF_BITMAP;
            // The index read at the start tags the result, so the handler can drop it if the
            // current page changed meanwhile.
            message.getData().putInt("index", currentPageIndex);
            message.getData().putParcelableArrayList("list", loadedPageList);
            viewer.messageHandler.sendMessage(message);
        }
    }

    //对页面的截取任务
    private static final class ScalingBitmapTask implements Runnable {

        @NonNull private final WeakReference<PdfViewer> viewerRef;

        public ScalingBitmapTask(PdfViewer pdfViewer) {
            viewerRef = new WeakReference<>(pdfViewer);
        }

        @Override
        public void run() {
            final PdfViewer viewer = viewerRef.get();
            if (viewer == null) {
                return;
            }

            final PdfRenderer localPdfRenderer = viewer.pdfRenderer;
            if (localPdfRenderer == null) {
                return;
            }

            final List<PageRect> localPageRects = viewer.pageRects;
            final int currentPageIndex = viewer.currentPageIndex;
            final float currentTranslateY = viewer.translation.y;
            final float currentPageRectTop = localPageRects.get(currentPageIndex).getRect().top;//以zoom为1时的缩放为准
            viewer.log("CreateScalingPageBitmapTask--currentTranslateY:" + currentTranslateY + "-currentPageTop:" + currentPageRectTop);

            final ArrayList<DrawingPage> scalingList = new ArrayList<>();
            // The bitmaps are cut against a band from 0 to the height inside the vertical padding,
            // in view coordinates.
            final float currentScreenTop = 0;
            final float currentScreenBottom = viewer.getMeasuredHeight() - viewer.getPaddingTop() - viewer.getPaddingBottom();
            final int[] displayPageRange = viewer.getDisplayedPageRange();
            for (int i = displayPageRange[0]; i <= displayPageRange[1]; i++) {
                PageRect pageRect = localPageRects.get(i);
                RectF pageRext = pageRect.getRect();
                // The page's screen top and bottom are content * zoom + translation.y, clipped to
                // the band. Example: zoom 2, translation.y -1000, page 516..1016 gives 32..1032,
                // clipped to 32..800.
                float scalePageTop = Math.max(pageRext.top * viewer.zoom - Math.abs(currentTranslateY), currentScreenTop);
                float scalePageBottom = Math.min(pageRext.bottom * viewer.zoom - Math.abs(currentTranslateY), currentScreenBottom);

                // Pages with no visible rows after clipping are skipped.
                if (scalePageBottom <= scalePageTop) {
                    continue;
                }

                // The bitmap always spans the full inner width, whatever the horizontal pan.
                float scalePageLeft = 0;
                float scalePageRight = viewer.getMeasuredWidth() - viewer.getPaddingLeft() - viewer.getPaddingRight();



                RectF scalePageRext = new RectF(scalePageLeft, scalePageTop, scalePageRight, scalePageBottom);
                Bitmap scalePageBitmap = Bitmap.createBitmap((int) scalePageRext.width(), (int) scalePageRext.height(), Bitmap.Config.ARGB_8888);

                //对当前所处页面的部分区域进行缩放放大
                Matrix leftScreenMatrix = new Matrix();
                // Maps page points straight to screen pixels: the layout scale times the current
                // zoom.
                float scale = pageRect.getScale() * viewer.zoom;
                leftScreenMatrix.postScale(scale, scale);
                // x places the page's left edge where it lies on screen. y is the page top
                // relative to the bitmap's first row: a page starting on screen is the bitmap's
                // own top, so 0, while a page starting 500px above the screen is shifted up 500.
                leftScreenMatrix.postTranslate(viewer.translation.x + (viewer.getPaddingLeft() + viewer.marginSides) * viewer.zoom, Math.min(pageRext.top * viewer.zoom + currentTranslateY, 0));//移动整个页面

                synchronized (localPdfRenderer) {
                    PdfRenderer.Page pdfPage = localPdfRenderer.openPage(i);
                    pdfPage.render(scalePageBitmap, null, leftScreenMatrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pdfPage.close();
                }

                //将当前可见区域从该页面中截取出来
                scalingList.add(new DrawingPage(new PageRect(1, scalePageRext), scalePageBitmap, i));
            }

            Message message = new Message();
            message.what = MESSAGE_DO_SCALING;
            // Tagged with the index read at the start, like PageBitmapTask, so the handler can
            // drop results for a page no longer current.
            message.getData().putInt("index", currentPageIndex);
            message.getData().putParcelableArrayList("list", scalingList);
            viewer.messageHandler.sendMessage(message);
        }
    }

    // What values for the handler: page layout ready, base bitmaps ready, scaling bitmaps ready,
    // and a request to open a path.
    private static final int MESSAGE_INIT_PDF_PLACE_HOLDER = 1;// 将页面加载到视图中
    private static final int MESSAGE_CREATE_LOADING_PDF_BITMAP = 2;// 通过PdfRenderer Api加载位图过程中
    private static final int MESSAGE_DO_SCALING = 3;// 缩放可见内容过程中
    private static final int MESSAGE_OPEN_PDF = 4;
    // Every change to the view's lists from worker results happens here, on the handler's thread;
    // a bitmap result is dropped if currentPageIndex moved since its task read it.
    private static final class MessageHandler extends Handler {
        @NonNull private final WeakReference<PdfViewer> viewerRef;

        MessageHandler(@NonNull PdfViewer viewer) {
            viewerRef = new WeakReference<>(viewer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final PdfViewer viewer = viewerRef.get();
            if (viewer == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_CREATE_LOADING_PDF_BITMAP:
                    viewer.log("handleMessage-MESSAGE_CREATE_LOADING_PDF_BITMAP-currentPageIndex:"+viewer.currentPageIndex);
                    final int pageIndex = msg.getData().getInt("index");
                    final ArrayList<DrawingPage> pageList = msg.getData().getParcelableArrayList("list");
                    if (viewer.currentPageIndex != pageIndex) {//从任务开始到任务完成过偶，页面号已经改变，该内容应该销毁，不再显示
                        return;
                    } else if (pageList != null && !pageList.isEmpty()) {
                        viewer.pageBitmaps.clear();
                        viewer.pageBitmaps.addAll(pageList);
                        viewer.invalidate();
                        // Chains the sharp render only after the base bitmaps are in place.
                        viewer.startScalingTask();
                    }
                    break;
                case MESSAGE_DO_SCALING:
                    final int scalingPageIndex = msg.getData().getInt("index");
                    final ArrayList<DrawingPage> scalingList = msg.getData().getParcelableArrayList("list");
                    if (viewer.currentPageIndex != scalingPageIndex) {//从任务开始到任务完成过偶，页面号已经改变，该内容应该销毁，不再显示
                        return;
                    } else if (scalingList != null && !scalingList.isEmpty()) {
                        viewer.scalingPages.clear();
                        viewer.scalingPages.addAll(scalingList);
                        viewer.invalidate();
                    }
                    break;
                case MESSAGE_INIT_PDF_PLACE_HOLDER:
                    viewer.log("handleMessage-MESSAGE_INIT_PDF_PLACE_HOLDER");
                    ArrayList<PageRect> pageRects = msg.getData().getParcelableArrayList("list");
                    if (pageRects != null && !pageRects.isEmpty()) {
                        // contentHeight is the last page's bottom plus the bottom margin;
                        // contentWidth equals the view width, so at zoom 1 clampTranslateX allows
                        // only x = 0.
                        viewer.contentHeight = pageRects.get(pageRects.size() - 1).getRect().bottom + viewer.marginBottom;
                        viewer.contentWidth = viewer.getWidth();
                        // The page rects replace any existing list rather than being appended
                        // to it.
                        viewer.pageRects.clear();
                        viewer.pageRects.addAll(pageRects);
                        viewer.invalidate();
                        viewer.startPageBitmapTask();
                        // The listener is called on every layout result, even when the page index
                        // did not change.
                        if (viewer.pageChangedListener != null) {
                            viewer.pageChangedListener.onPageChanged(viewer.currentPageIndex, pageRects.size());
                        }
                    }
                    break;
                // Opens the path carried in msg.obj as a String, running loadPdfFromPath on the
                // handler's thread.
                case MESSAGE_OPEN_PDF:
                    viewer.requestLayout();
                    viewer.loadPdfFromPath((String) msg.obj);
                    break;
            }
        }
    }

    // page is zero-based; total is the number of page rects.
    public interface OnPageChangedListener {
        void onPageChanged(int page, int total);
    }

    //记录整个页面的区域范围，包括可见和不可见部门
    static class PageRect implements Parcelable {
        private final float scale;
        private final RectF rect;

        PageRect(float scale, RectF rect) {
            this.scale = scale;
            this.rect = rect;
        }

        PageRect(Parcel inParcel) {
            // Fields are read in the same order writeToParcel writes them: the float scale, then
            // the rect.
            this(inParcel.readFloat(), (RectF) inParcel.readParcelable(Rect.class.getClassLoader()));
        }

        RectF getRect() {
            return rect;
        }

        float getScale() {
            return scale;
        }

        public static final Parcelable.Creator<PageRect> CREATOR = new Parcelable.Creator<PageRect>() {

            public PageRect createFromParcel(Parcel in) {
                return new PageRect(in);
            }

            public PageRect[] newArray(int size) {
                return new PageRect[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(scale);
            dest.writeParcelable(rect, flags);
        }
    }

    //记录PDF的分页
    static class DrawingPage implements Parcelable {

        @Nullable private final PageRect pageRect;
        @Nullable private final Bitmap bitmap;
        private final int pageIndex;

        DrawingPage(Parcel inParcel) {
            // Reads the rect, the bitmap and the index in the order writeToParcel writes them.
            this((PageRect) inParcel.readParcelable(PageRect.class.getClassLoader()),
                    (Bitmap) inParcel.readParcelable(Bitmap.class.getClassLoader()),
                    inParcel.readInt());
        }

        DrawingPage(@Nullable PageRect pageRect, @Nullable Bitmap bitmap, int pageIndex) {
            this.pageRect = pageRect;
            this.bitmap = bitmap;
            this.pageIndex = pageIndex;
        }

        @Nullable
        Bitmap getBitmap() {
            return bitmap;
        }

        public static final Parcelable.Creator<DrawingPage> CREATOR = new Parcelable.Creator<DrawingPage>() {
            public DrawingPage createFromParcel(Parcel in) {
                return new DrawingPage(in);
            }

            public DrawingPage[] newArray(int size) {
                return new DrawingPage[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(pageRect, flags);
            dest.writeParcelable(bitmap, flags);
            dest.writeInt(pageIndex);
        }
    }
}
