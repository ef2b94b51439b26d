/*
 * Paints a rounded rectangle with 4 dp corners filling its bounds. When setHasFrame(true) has been
 * called, it then paints the same shape as a 1 px stroke in the frame colour. Alpha and colour
 * filter are passed to both paints.
 */
package com.torbedor.iReader.ui.general;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A rounded rectangle of one colour, with a one-pixel frame of another when it has one. */
public class RoundRectDrawable extends Drawable {
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 4 dp taken from the system display density, e.g. 12 px at density 3.
     */
    private final float mRadius = 4 * Resources.getSystem().getDisplayMetrics().density;
    private boolean mHasFrame;

    public RoundRectDrawable(int color) {
        mFill.setColor(color);
        mFrame.setStyle(Paint.Style.STROKE);
        // Width of 1 px in canvas units.
        mFrame.setStrokeWidth(1);
    }

    public void setFrameColor(int color) {
        mFrame.setColor(color);
    }

    public void setHasFrame(boolean hasFrame) {
        mHasFrame = hasFrame;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // Half a pixel in, so the 1 px stroke, which is centred on the edge, falls fully inside
        // the bounds.
        rect.inset(0.5f, 0.5f);
        canvas.drawRoundRect(rect, mRadius, mRadius, mFill);
        if (mHasFrame) {
            canvas.drawRoundRect(rect, mRadius, mRadius, mFrame);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mFill.setAlpha(alpha);
        mFrame.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mFill.setColorFilter(colorFilter);
        mFrame.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
