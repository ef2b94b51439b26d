/*
 * Sizes itself from three bar dimensions set through setViewCustom or setViewBig, and draws three
 * bottom-aligned bars with one paint, optionally over a faint circle. A listener set with
 * setEventListener gets clicks and a single onFirstVisible call, which is checked on attach and on
 * each visibility change.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The "now playing" sign of a title bar: three bars of different heights. With the theme applied the bars
 * take the view's colour filter, else the anim colour.
 */
public class PlayTrendsView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar height, gap between bars and bar width, in pixels. All are 0 until setViewCustom runs,
     * so until then the view measures only its padding.
     */
    private int mLength;
    private int mItemPad;
    private int mItemWidth;
    private boolean mApplyTheme = true;
    private int mMaxCoverRadius;
    private IEventListener mEventListener;
    /**
     * Set once onFirstVisible has been reported and never cleared, so that call happens at most
     * once per view.
     */
    private boolean mSeen;

    /** Taps on the sign, and its first showing on the screen. */
    public interface IEventListener {
        void onClick();

        void onFirstVisible();
    }

    public PlayTrendsView(Context context) {
        super(context);
    }

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(final IEventListener listener) {
        mEventListener = listener;
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public void setDefaultPadding() {
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    /** The sign's large size (for a reading menu's title bar). */
    public void setViewBig() {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 this gives bars 32px tall and 6px wide, with 6px gaps.
        setViewCustom((int) (16 * density), (int) (3 * density), (int) (3 * density));
    }

    public void setViewCustom(int length, int itemPad, int itemWidth) {
        mLength = length;
        mItemPad = itemPad;
        mItemWidth = itemWidth;
        requestLayout();
    }

    /** The radius of the round cover behind the bars (0 for none). */
    public void setmMaxCoverRadius(int radius) {
        mMaxCoverRadius = radius;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkFirstVisible();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkFirstVisible();
    }

    private void checkFirstVisible() {
        // isShown needs this view and every ancestor to be visible and attached to a window. A
        // listener set after the view is already shown hears onFirstVisible only on the next
        // attach or visibility change.
        if (!mSeen && mEventListener != null && isShown()) {
            mSeen = true;
            mEventListener.onFirstVisible();
        }
    }

    public void setApplyTheme(boolean applyTheme) {
        mApplyTheme = applyTheme;
        invalidate();
    }

    public void setAnimColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: the width is padding plus three bars and two gaps, and the
        // height is padding plus the bar height. With setViewBig and setDefaultPadding at density
        // 2 that is 32+30=62 by 32+32=64.
        setMeasuredDimension(getPaddingLeft() + getPaddingRight() + 3 * mItemWidth + 2 * mItemPad,
                getPaddingTop() + getPaddingBottom() + mLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the theme applied, the paint takes the ImageView's colour filter; otherwise any
        // filter is removed and the anim colour shows as is.
        mPaint.setColorFilter(mApplyTheme ? getColorFilter() : null);
        if (mMaxCoverRadius > 0) {
            int alpha = mPaint.getAlpha();
            // The circle uses a quarter of the paint's alpha, and the alpha is restored afterwards
            // so the bars draw at full alpha. The circle's radius is capped at half the shorter
            // side.
            mPaint.setAlpha(alpha / 4);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(mMaxCoverRadius, Math.min(getWidth(), getHeight()) / 2f), mPaint);
            mPaint.setAlpha(alpha);
        }
        // The bars are 60%, 100% and 80% of the bar height, and bar i starts i times (width plus
        // gap) from the left padding.
        float[] heights = {0.6f, 1f, 0.8f};
        int bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < heights.length; i++) {
            int left = getPaddingLeft() + i * (mItemWidth + mItemPad);
            canvas.drawRect(left, bottom - mLength * heights[i], left + mItemWidth, bottom, mPaint);
        }
    }
}
