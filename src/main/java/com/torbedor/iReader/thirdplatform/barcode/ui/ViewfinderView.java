/*
 * Draws a scan overlay from the camera manager's framing rect on each draw. Four translucent black
 * bands cover everything outside the rect and a 2px green border outlines it. A 4px line is added
 * only while refresh has last reported both a surface and a running preview.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import xd.CameraManager;

/**
 * Darkens the screen around the framing rect, outlines it and, while the preview runs, sweeps a
 * line through it.
 */
public class ViewfinderView extends View {
    private final Paint mPaint = new Paint();
    private boolean mScanning;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh(boolean hasSurface, boolean isPreviewing) {
        mScanning = hasSurface && isPreviewing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        mPaint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
        mPaint.setColor(0xFF2EC36B);
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, mPaint);
        canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, mPaint);
        canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, mPaint);
        if (mScanning) {
            // The line moves down one pixel every 8 ms and wraps at the rect height. At uptime
            // 4000 ms and a height of 300, the offset is 500 % 300 = 200 px below the top.
            int y = frame.top + (int) (SystemClock.uptimeMillis() / 8 % frame.height());
            canvas.drawRect(frame.left, y, frame.right, y + 4, mPaint);
        }
    }
}
