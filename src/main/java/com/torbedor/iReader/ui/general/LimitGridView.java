/*
 * Builds one child view per adapter item, up to maxRowCount rows of fixedLineCount items. It does
 * so whenever the adapter is set or reports a change, and wires each child's click to the item
 * listener with its position. onMeasure gives every child the same width: the width left after
 * padding and gaps, divided by the column count. It sums the height of the tallest child in each
 * row. onLayout then places the children left to right, row by row, with the same gaps.
 */
package com.torbedor.iReader.ui.general;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A grid of an adapter's views, a fixed number a row, each row as high as its highest item, at most
 * maxRowCount rows.
 */
public class LimitGridView extends ViewGroup {
    /**
     * Items per row; it is also the divisor in fill, onMeasure and onLayout, so it must be at
     * least 1.
     */
    private int mFixedLineCount = 1;
    /**
     * By default there is no row limit; fill multiplies this value as a long, so MAX_VALUE does
     * not overflow.
     */
    private int mMaxRowCount = Integer.MAX_VALUE;
    private int mSpacingX;
    private int mSpacingY;
    private BaseAdapter mAdapter;
    private AdapterView.OnItemClickListener mItemClickListener;
    /**
     * Every adapter change rebuilds all the children.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public LimitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Mode 1, a fixed number of items a row, is the only mode. */
    public void setGridViewMode(int mode) {
    }

    public void setFixedLineCount(int count) {
        mFixedLineCount = count;
    }

    public void setMaxRowCount(int rows) {
        mMaxRowCount = rows;
    }

    public void setMinSpacingX(int spacing) {
        mSpacingX = spacing;
    }

    public void setMinSpacingY(int spacing) {
        mSpacingY = spacing;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fill();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    private void fill() {
        removeAllViews();
        // For example, 10 items, 3 a row and 2 rows: min(10, 6) keeps 6 views.
        int count = (int) Math.min(mAdapter.getCount(), (long) mMaxRowCount * mFixedLineCount);
        for (int i = 0; i < count; i++) {
            final int position = i;
            // No view is reused; each change builds every child anew.
            View child = mAdapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // There is no AdapterView here, so the parent argument is null.
                        mItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, 340 px wide with no padding, 3 columns and 20 px gaps: (340 - 40) / 3 = 100
        // px per cell.
        int cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - (mFixedLineCount - 1) * mSpacingX) / mFixedLineCount);
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Height is left unlimited so each child takes its own height.
            child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row ends at its last column or at the last child, whichever comes first.
            if (i % mFixedLineCount == mFixedLineCount - 1 || i == getChildCount() - 1) {
                // The vertical gap is added for every row after the first.
                height += rowHeight + (i >= mFixedLineCount ? mSpacingY : 0);
                rowHeight = 0;
            }
        }
        // Width is the full size from the spec; height follows the rows, within the parent's
        // limits.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = i % mFixedLineCount;
            int left = getPaddingLeft() + column * (child.getMeasuredWidth() + mSpacingX);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // Moves down by the tallest item of the row just finished, plus the gap.
            if (column == mFixedLineCount - 1) {
                top += rowHeight + mSpacingY;
                rowHeight = 0;
            }
        }
    }
}
