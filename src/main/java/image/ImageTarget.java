/*
 * Fills the bounds with the colour, then, when a bitmap is set, not recycled and the bounds are
 * not empty, draws the bitmap's centred crop that matches the bounds' aspect ratio, scaled over
 * them. The setters call invalidateSelf so the next draw uses the new value. Alpha and colour
 * filter go to the bitmap paint only, since drawColor does not use it.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A page background: a plain colour, covered by a (blurred) picture once one is set, scaled to fill the
 * bounds and cropped at the centre.
 */
public class ImageTarget extends Drawable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private int color;
    private Bitmap blurBitmap;

    public ImageTarget(int color) {
        this.color = color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public void setBlurBitmap(Bitmap bitmap) {
        blurBitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawColor(color);
        if (blurBitmap == null || blurBitmap.isRecycled() || bounds.isEmpty()) {
            return;
        }
        // The products below are widened to long so large bitmaps and bounds cannot overflow int.
        int bw = blurBitmap.getWidth();
        int bh = blurBitmap.getHeight();
        // the largest part of the picture with the bounds' aspect ratio, centred
        if ((long) bw * bounds.height() > (long) bh * bounds.width()) {
            // Bitmap 1000x500 on bounds 300x600: 600000 > 150000, so w = 500*300/600 = 250 and src
            // is (375, 0, 625, 500).
            int w = bh * bounds.width() / bounds.height();
            src.set((bw - w) / 2, 0, (bw + w) / 2, bh);
        } else {
            int h = bw * bounds.height() / bounds.width();
            src.set(0, (bh - h) / 2, bw, (bh + h) / 2);
        }
        canvas.drawBitmap(blurBitmap, src, bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
