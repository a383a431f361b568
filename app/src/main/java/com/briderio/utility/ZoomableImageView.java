/*
 * Keeps the user's zoom and pan in a matrix that is applied on top of a fit-and-center transform,
 * which applyZoom rebuilds from the current view and image sizes. Pinch and double tap both go
 * through zoomBy, which clamps the total scale to between 1 and MAX_ZOOM and records it in
 * zoomScale. A drag translates the matrix only while zoomed in. onTouchEvent passes every event to
 * both detectors and always consumes it.
 */
package com.briderio.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its image fitted to the view; a pinch zooms in and out around the fingers, a double tap
 * toggles between 2x and the fitted size, and a drag pans while zoomed.
 */
public class ZoomableImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    /**
     * Holds only the user's scale and pan, in view coordinates after fitting. zoomScale mirrors
     * its total scale, so the gesture code never reads the scale back out of the matrix.
     */
    private final Matrix zoom = new Matrix();
    private float zoomScale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the MATRIX scale type the view draws through setImageMatrix, which applyZoom
        // depends on.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At 2.5x the factor is 1/2.5 = 0.4, which brings the scale back to 1x; at 1x the
                // factor is 2, which gives 2x.
                zoomBy(zoomScale > 1f ? 1f / zoomScale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At fitted size the drag is left unconsumed and the image does not move.
                if (zoomScale <= 1f)
                    return false;
                zoom.postTranslate(-dx, -dy);
                applyZoom();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap starts fitted, with no zoom or pan carried over from the previous image.
        zoom.reset();
        zoomScale = 1f;
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * While zoomed in, the image takes horizontal drags instead of the pager around it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return zoomScale > 1f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the resulting scale first, then works out the factor actually applied. At 3x, a
        // factor of 2 targets 6x, which is clamped to 4x, so the applied factor becomes 4/3.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoomScale * factor));
        factor = target / zoomScale;
        zoomScale = target;
        zoom.postScale(factor, factor, focusX, focusY);
        // Back at 1x the matrix is cleared, dropping any pan and rounding drift so the fitted
        // image is centered again.
        if (zoomScale == 1f)
            zoom.reset();
        applyZoom();
    }

    private void applyZoom() {
        Drawable d = getDrawable();
        // Nothing can be fitted without a drawable, before layout has given the view a width, or
        // when the drawable reports no intrinsic width.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
            return;
        // For a 2000x1000 image in a 1000x1000 view, fit = min(0.5, 1.0) = 0.5. The image is then
        // centered vertically with an offset of (1000 - 500) / 2 = 250.
        float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        Matrix m = new Matrix();
        m.setScale(fit, fit);
        m.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2,
                (getHeight() - d.getIntrinsicHeight() * fit) / 2);
        // postConcat applies the user's matrix after fitting, so gesture focus points are in view
        // coordinates.
        m.postConcat(zoom);
        setImageMatrix(m);
    }
}
