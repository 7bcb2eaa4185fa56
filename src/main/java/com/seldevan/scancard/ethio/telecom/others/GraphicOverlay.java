package com.seldevan.scancard.ethio.telecom.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view that draws a scan frame with corner markers and an animated laser line,
 * and renders any overlay graphics added to it.
 */
public class GraphicOverlay extends View {

    /**
     * Guards the overlay set and the preview size, which other threads may change while
     * dispatchDraw reads them.
     */
    private final Object lock = new Object();
    /**
     * Static, so the preview size is shared by every GraphicOverlay instance and is written only
     * in setPreviewSize under the lock.
     */
    public static int previewWidth;
    private static int previewHeight;
    private Set<OverlayDrawable> overlays = new HashSet<>();

    Paint laserPaint;

    Paint paint = new Paint();
    Path pathRect = new Path();
    RectF rect = new RectF();

    private int laserMove = 0;
    private boolean isReversing = false;
    private boolean laserEnabled = true;

    /**
     * Base class for custom overlay graphics
     */
    public static abstract class OverlayDrawable {

        /**
         * Static and reassigned in every constructor, so every drawable redraws the overlay passed
         * to the most recently constructed one.
         */
        public static GraphicOverlay overlay;

        public OverlayDrawable(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public void requestRedraw() {
            // postInvalidate may be called from any thread, unlike invalidate.
            overlay.postInvalidate();
        }

        public abstract void draw(Canvas canvas);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clearOverlays() {
        synchronized (lock) {
            overlays.clear();
        }
        // Invalidated after the lock is released so the redraw never waits on it.
        postInvalidate();
    }

    /**
     * Adds an overlay to the view.
     */
    public void addOverlay(OverlayDrawable overlay) {
        synchronized (lock) {
            overlays.add(overlay);
        }
        postInvalidate();
    }

    // Paint for the corner markers of the scan frame
    Paint cornerPaint = new Paint(Paint.DITHER_FLAG);

    // Paint that clears the inside of the scan frame
    Paint clearPaint = new Paint();

    // Builds the path for the four corner markers
    private Path buildCornerPath(int left, int top, int right, int bottom, int cornerLength) {

        // Each moveTo starts a new contour, so the four L-shaped corners stay separate and are not
        // joined across the frame.
        Path pathCorner = new Path();

        pathCorner.moveTo(left, top + cornerLength);
        pathCorner.lineTo(left, top);
        pathCorner.lineTo(left + cornerLength, top);

        pathCorner.moveTo(right - cornerLength, top);
        pathCorner.lineTo(right, top);
        pathCorner.lineTo(right, top + cornerLength);

        pathCorner.moveTo(left, bottom - cornerLength);
        pathCorner.lineTo(left, bottom);
        pathCorner.lineTo(left + cornerLength, bottom);

        pathCorner.moveTo(right - cornerLength, bottom);
        pathCorner.lineTo(right, bottom);
        pathCorner.lineTo(right, bottom - cornerLength);

        return pathCorner;
    }

    Rect scanRect = new Rect();

    private Rect computeScanRect(GraphicOverlay graphicOverlay) {

        // Frame is 90% of the view width with a 9:1 aspect. For a 1080x1920 view: 972x108, left
        // 54, top 906, right 1026, bottom 1014.
        double scanRectWidth = graphicOverlay.getWidth() * 0.9;
        double scanRectHeight = scanRectWidth / 9;

        // Centering uses the shorter side across and the longer side down, so the frame matches
        // the view's axes only when width <= height.
        int bgWidth = Math.max(getWidth(), getHeight());
        int bgHeight = Math.min(getWidth(), getHeight());

        Rect bounds = new Rect();
        bounds.left = (int) ((bgHeight - scanRectWidth) / 2);
        bounds.top = (int) ((bgWidth - scanRectHeight) / 2);
        bounds.right = (int) (bounds.left + scanRectWidth);
        bounds.bottom = (int) (bounds.top + scanRectHeight);
        return bounds;
    }

    public void drawLaser(Canvas canvas) {
        // The line swings between about 60 px above and 58 px below the frame's vertical centre, 2
        // px per frame. The swing is fixed and does not scale with the frame height.
        int centerY = scanRect.height() / 2 + scanRect.top;
        // laser position for this frame, taken before it is moved
        int laserY = centerY + laserMove;
        if (laserMove < 60 && !isReversing) {
            canvas.drawRect(scanRect.left + 2, laserY - 1, scanRect.right - 1,
                    laserY + 2, laserPaint);
            laserMove += 2;
        }

        if (laserMove >= 60 && !isReversing) {
            isReversing = true;
        }

        // On the frame that sets isReversing, this block also runs. It draws once more at the same
        // laserY and starts moving back up.
        if (laserMove > -60 && isReversing) {
            canvas.drawRect(scanRect.left + 2, laserY - 1, scanRect.right - 1,
                    laserY + 2, laserPaint);
            laserMove -= 2;

        }

        if (laserMove <= -60 && isReversing) {
            isReversing = false;
        }

        // Schedules the next frame over the scan frame plus a 2 px margin, so the laser keeps
        // animating for as long as drawing continues.
        postInvalidateDelayed(0, scanRect.left - 2, scanRect.top - 2, scanRect.right + 2, scanRect.bottom + 2);
    }

    /**
     * View.draw runs onDraw before dispatchDraw, so scanRect is already computed for this pass.
     * The clear and the laser land on top of the corners. Overlay graphics are drawn after
     * the clear, so those inside the frame stay visible.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        float borderRadius = 0;
        float borderStrokeWidth = 0; // border thickness

        // Make it transparent
        clearPaint.setAntiAlias(true);
        // CLEAR erases pixels inside the frame, including anything onDraw drew there. This also
        // erases the inner 10 px of the 20 px corner strokes.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Draw border
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderStrokeWidth);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        rect.set(scanRect);
        pathRect.reset();
        pathRect.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
        canvas.drawPath(pathRect, paint);
        canvas.drawRoundRect(rect, borderRadius, borderRadius, clearPaint);

        // Iterating under the lock keeps addOverlay and clearOverlays from changing the set during
        // the loop.
        synchronized (lock) {
            for (OverlayDrawable graphic : overlays) {
                graphic.draw(canvas);
            }
        }

        //====== Draw laser =======
        laserPaint = new Paint();
        laserPaint.setColor(Color.RED);
        laserPaint.setStyle(Paint.Style.FILL);

        // draw laser
        if (laserEnabled)
            drawLaser(canvas);
    }

    /**
     * Stores the preview size; the facing argument is not used.
     */
    public void setPreviewSize(int previewWidth, int previewHeight, int facing) {

        synchronized (lock) {
            GraphicOverlay.previewWidth = previewWidth;
            GraphicOverlay.previewHeight = previewHeight;
        }

        postInvalidate();
    }

    /**
     * Draws the corners of the scan frame; dispatchDraw adds the overlay graphics.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed every pass so the frame follows size changes, and before dispatchDraw reads
        // it.
        scanRect = computeScanRect(this);
        // draw corner borders
        cornerPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the frame edges, so half of its 20 px falls inside the frame
        // and is cleared later.
        cornerPaint.setStrokeWidth(20);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeJoin(Paint.Join.MITER);

        Path path = buildCornerPath(scanRect.left, scanRect.top, scanRect.right, scanRect.bottom, 30);
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * When disabled, drawLaser no longer runs, so the self-scheduled redraw loop stops after the
     * next draw. Enabling it again requests a redraw, which restarts the loop.
     */
    public void setLaserEnabled(boolean laserEnabled) {
        this.laserEnabled = laserEnabled;
        postInvalidate();
    }
}
