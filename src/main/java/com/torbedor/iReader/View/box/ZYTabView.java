/*
 * Lays out one equal-width TextView tab per title, and draws a 1dp line along the bottom and a 3dp
 * mark a third of a tab wide. mSelected and mOffset place the mark. setIndexSelected also colours
 * the tabs, while updateSelectDive only moves the mark and leaves the colours as they are.
 * buildTab reads mTextSize, so setTabTextSize must come before it. mUnSelectedColor is used at the
 * next setIndexSelected.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;

/**
 * A row of equal tabs with a line along the bottom and a mark under the selected tab, which can follow a pager's
 * drag; a tap on a tab goes to the OnHeadTabClickedListener.
 */
public class ZYTabView extends LinearLayout {

    public interface OnHeadTabClickedListener {
        void onTabClicked(int index, View v);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTextSize = 16;
    private int mSelectedColor;
    private int mUnSelectedColor = 0xFF999999;
    private int mDivColor = 0x1A000000;
    /**
     * The index of the tab the mark starts from; kept when buildTab rebuilds the tabs.
     */
    private int mSelected;
    /**
     * The fraction of a tab width the mark is moved towards the next tab, from 0 up to 1.
     */
    private float mOffset;
    private OnHeadTabClickedListener mListener;

    public ZYTabView(Context context) {
        super(context);
        init();
    }

    public ZYTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless told otherwise, and the line and mark are drawn there.
        setWillNotDraw(false);
        mSelectedColor = getResources().getColor(R.color.read_window_accent);
    }

    /** The tabs' text size, in sp. */
    public void setTabTextSize(int size) {
        mTextSize = size;
    }

    public void setUnSelectedTabColor(int color) {
        mUnSelectedColor = color;
    }

    /** The colour of the line along the bottom. */
    public void setDivColor(int color) {
        mDivColor = color;
        invalidate();
    }

    public void setOnTabClickedListener(OnHeadTabClickedListener listener) {
        mListener = listener;
    }

    /** Makes one tab per title (string ids). */
    public void buildTab(int[] titles) {
        removeAllViews();
        // Each tab gets 12dp of padding above and below.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTabClicked(index, v);
                    }
                }
            });
            // Width 0 with weight 1 makes every tab the same width, which onDraw relies on when it
            // divides the width by the child count.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The new tabs take the old selected index, so their colours and the mark match the
        // selection before the rebuild.
        setIndexSelected(mSelected);
    }

    public void setIndexSelected(int index) {
        mSelected = index;
        // Brings the mark back to the selected tab, dropping any part-way drag.
        mOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? mSelectedColor : mUnSelectedColor);
        }
        invalidate();
    }

    /** Moves the mark to the tab position plus the fraction offset of the next one (a pager's drag). */
    public void updateSelectDive(int position, float offset) {
        mSelected = position;
        // The tabs keep their colours while the mark moves.
        mOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setColor(mDivColor);
        // The line is 1dp tall and drawn before the mark, so the mark lies over it.
        canvas.drawRect(0, getHeight() - density, getWidth(), getHeight(), mPaint);
        if (getChildCount() == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / getChildCount();
        float markWidth = tabWidth / 3;
        // For example, a width of 900 with 3 tabs gives tabs 300 wide and a mark 100 wide.
        // Selected 1 with offset 0.5 gives a left of 1.5 × 300 + 100 = 550, which puts the mark
        // halfway between tabs 1 and 2.
        float left = (mSelected + mOffset) * tabWidth + (tabWidth - markWidth) / 2;
        mPaint.setColor(mSelectedColor);
        canvas.drawRect(left, getHeight() - 3 * density, left + markWidth, getHeight(), mPaint);
    }
}
