/*
 * Rebuilds its first children from the adapter each time the adapter is set or changes. It keeps
 * mItemCount so that only those views are removed, and any views added after them stay below.
 */
package com.torbedor.iReader.ui.general;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/** A vertical list that is not scrolled by itself: one view per item of its adapter, above any view added after. */
public class ListLayoutView extends LinearLayout {
    private BaseAdapter mAdapter;
    /**
     * Number of children at the top that came from the adapter; fill removes exactly this many.
     */
    private int mItemCount;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public ListLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        fill();
    }

    private void fill() {
        // Old item views are removed by count, leaving later views in place; new item views are
        // built with no reuse.
        removeViews(0, mItemCount);
        mItemCount = mAdapter.getCount();
        for (int i = 0; i < mItemCount; i++) {
            // Each view is inserted at index i, so the items stay above the other children.
            addView(mAdapter.getView(i, null, this), i);
        }
    }
}
