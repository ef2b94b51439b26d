/*
 * Shows the drawable through a matrix built from two parts: mBaseMatrix fits the picture, centred,
 * into the view, and mZoomMatrix holds the user's pinch, double-tap zoom and drag, applied after
 * it in view pixels. Touches go first to a ScaleGestureDetector, and to a GestureDetector for
 * taps, double taps and scrolls only when no pinch is in progress. mScale tracks the total zoom so
 * it stays between 1 and MAX_SCALE. fitImage clears the zoom whenever the drawable or the view
 * size changes.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that fits the view and can be zoomed with two fingers (1x to 4x), moved while zoomed, and zoomed
 * in and back out with a double tap; a single tap is the view's click.
 */
public class PinchImageView extends ImageView {
    /**
     * Highest total zoom over the fitted size; zoomBy clamps to it.
     */
    private static final float MAX_SCALE = 4f;

    /** What an image viewer built on this view reports. */
    public interface onImageViewStateChangeListener {
        void onImageViewDismiss();

        void onImageViewShow();

        void onShareHide();

        void onShareShow();
    }

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Product of the zoom factors applied since the last fit; at 1 the zoom matrix has been reset.
     */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PinchImageView(Context context) {
        super(context);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout has passed, so a double tap is not also a
                // click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to the fitted view; at 1 it zooms 2x around the tapped
                // point.
                if (mScale > 1f) {
                    mZoomMatrix.reset();
                    mScale = 1f;
                    applyMatrix();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > 1f) {
                    // distanceX and distanceY run opposite to the finger's movement, hence the
                    // minus signs; drags are ignored at 1x so the fitted picture stays in place.
                    mZoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor calls this before the matrices exist; onSizeChanged fits
        // the picture later.
        if (mDrawMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Taps and scrolls are not fed to the gesture detector during a pinch, so the pinching
        // fingers do not also pan or tap.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // The event is always consumed so both detectors receive the whole gesture.
        return true;
    }

    /** Scales the picture to fit the view, centred, with no zoom. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        mZoomMatrix.reset();
        mScale = 1f;
        mBaseMatrix.reset();
        // Without a drawable, a laid-out view or a known intrinsic size, the base matrix stays the
        // identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0 && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The factor is recomputed from the clamped scale: at 3x a factor of 2 would give 6x, so
        // the scale is clamped to 4x and only 4 / 3 is applied.
        float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = scale / mScale;
        mScale = scale;
        // Resetting at exactly 1 also drops any pan, so the fitted picture comes back centred.
        if (mScale == 1f) {
            mZoomMatrix.reset();
        } else {
            mZoomMatrix.postScale(factor, factor, focusX, focusY);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Base first, then zoom, so zooming and panning act in view pixels.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        setImageMatrix(mDrawMatrix);
    }
}
