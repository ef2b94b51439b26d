/*
 * Animates three coloured balls by posting a Runnable to the view about every 16 ms. Each run
 * turns the time since startBallAnimation into a fraction of a 900 ms cycle and invalidates.
 * onDraw then derives each ball's radius from that fraction. The loop runs until stopBallAnimation
 * removes the posted Runnable; the setters only store values, which the next drawn frame uses.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * Three balls in a row that swell and shrink in turn between the minimum and the maximum radius (in dp).
 */
public class BallProgressBar extends View {
    /**
     * Must not exceed the length of BALL_COLORS, which onDraw indexes once per ball.
     */
    private static final int BALL_COUNT = 3;
    private static final int CYCLE_MILLIS = 900;
    private static final int FRAME_MILLIS = 16;
    private static final int[] BALL_COLORS = {Color.parseColor("#ffe8554d"), Color.parseColor("#fff5a623"), Color.parseColor("#ff4a90e2")};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMaxRadius = 8f;
    private float mMinRadius = 4f;
    private int mDistance = 12;
    private float mFraction;
    private long mStartTime;
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // For example, 1000 ms after start: 1000 % 900 = 100, so the fraction is 100 / 900,
            // about 0.11.
            mFraction = (SystemClock.uptimeMillis() - mStartTime) % CYCLE_MILLIS / (float) CYCLE_MILLIS;
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public BallProgressBar(Context context) {
        super(context);
    }

    public void setMaxRadius(float maxRadius) {
        mMaxRadius = maxRadius;
    }

    public void setMinRadius(float minRadius) {
        mMinRadius = minRadius;
    }

    public void setmDistance(int distance) {
        mDistance = distance;
    }

    public void startBallAnimation() {
        mStartTime = SystemClock.uptimeMillis();
        // Any pending frame is removed first, so a second start does not run two frame loops at
        // once.
        removeCallbacks(mFrame);
        post(mFrame);
    }

    public void stopBallAnimation() {
        removeCallbacks(mFrame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = Util.dipToPixel(getContext(), mMaxRadius);
        float minRadius = Util.dipToPixel(getContext(), mMinRadius);
        // Distance between ball centres: one full ball width at the maximum radius plus the gap,
        // all in pixels.
        float step = 2 * maxRadius + Util.dipToPixel(getContext(), mDistance);
        // Leftmost centre, chosen so the middle ball sits at the view's horizontal centre.
        float cx = getWidth() / 2f - step * (BALL_COUNT - 1) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < BALL_COUNT; i++) {
            // each ball is a third of a cycle behind the one before it; it is largest at the middle of its cycle
            float phase = (mFraction + 1f - (float) i / BALL_COUNT) % 1f;
            // Triangle wave: swell is 0 at phase 0 and 1 and is 1 at phase 0.5; at phase 0.25 it
            // is 0.5, so with radii 4 and 8 dp the ball is 6 dp.
            float swell = 1f - Math.abs(2f * phase - 1f);
            mPaint.setColor(BALL_COLORS[i]);
            canvas.drawCircle(cx + i * step, cy, minRadius + (maxRadius - minRadius) * swell, mPaint);
        }
    }
}
