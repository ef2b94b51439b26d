package com.torbedor.iReader.module.idriver.ad;

import android.graphics.Bitmap;

/** Stand-in for the ad SDK's video frame to draw on a page: its rectangle and the current frame. */
public class VideoDrawingCacheEntity {
    private final float mLeftX;
    private final float mLeftY;
    private final float mRightX;
    private final float mRightY;
    private final Bitmap mVideoBitmap;
    private final boolean mDrawDefaultRect;

    public VideoDrawingCacheEntity(float leftX, float leftY, float rightX, float rightY, Bitmap videoBitmap,
            boolean drawDefaultRect) {
        mLeftX = leftX;
        mLeftY = leftY;
        mRightX = rightX;
        mRightY = rightY;
        mVideoBitmap = videoBitmap;
        mDrawDefaultRect = drawDefaultRect;
    }

    public float getLeftX() {
        return mLeftX;
    }

    public float getLeftY() {
        return mLeftY;
    }

    public float getRightX() {
        return mRightX;
    }

    public float getRightY() {
        return mRightY;
    }

    public Bitmap getVideoBitmap() {
        return mVideoBitmap;
    }

    /** True when the rectangle is drawn as a placeholder while no frame is there yet. */
    public boolean isDrawDefaultRect() {
        return mDrawDefaultRect;
    }
}
