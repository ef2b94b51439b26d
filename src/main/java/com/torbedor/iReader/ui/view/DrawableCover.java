package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import ee.BitmapUtil;

/**
 * A book or list cover: the cover bitmap scaled to the bounds, or the default bitmap until a cover is set.
 * A cover set with setCoverAnim fades in over the default.
 */
public class DrawableCover extends Drawable {
    private static final int FADE_MS = 300;

    /** The cover this drawable waits for, so a late image of another row can be told apart. */
    public String mCoverPath;
    private Bitmap mCover;
    private Bitmap mDefaultBitmap;
    private long mFadeStart;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int mAlpha = 255;

    public DrawableCover(Context context, Bitmap cover, Bitmap defaultBitmap, Bitmap mask, int type) {
        mCover = cover;
        mDefaultBitmap = defaultBitmap;
    }

    public void setCover(Bitmap cover) {
        mCover = cover;
        mFadeStart = 0;
    }

    public void setCoverAnim(Bitmap cover, View view) {
        mCover = cover;
        mFadeStart = SystemClock.uptimeMillis();
        view.invalidate();
    }

    /** Back to the default bitmap, waiting for a new cover. */
    public void resetAnim(View view) {
        mCover = null;
        view.invalidate();
    }

    public void resetDefaultBitmap(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        long fade = SystemClock.uptimeMillis() - mFadeStart;
        if (BitmapUtil.isEmpty(mCover) || fade < FADE_MS) {
            drawBitmap(canvas, mDefaultBitmap, 255);
        }
        if (!BitmapUtil.isEmpty(mCover)) {
            drawBitmap(canvas, mCover, fade < FADE_MS ? (int) (255 * fade / FADE_MS) : 255);
            if (fade < FADE_MS) {
                invalidateSelf();
            }
        }
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, int alpha) {
        if (!BitmapUtil.isEmpty(bitmap)) {
            mPaint.setAlpha(alpha * mAlpha / 255);
            canvas.drawBitmap(bitmap, null, getBounds(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return BitmapUtil.isEmpty(mDefaultBitmap) ? -1 : mDefaultBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return BitmapUtil.isEmpty(mDefaultBitmap) ? -1 : mDefaultBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
