package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container of the reader's page (and of the ads inserted between pages); it belongs to one reader fragment. */
public class InsertPageAdContainerFrameLayout extends FrameLayout {
    private BookBrowserFragment mFragment;

    public InsertPageAdContainerFrameLayout(Context context) {
        super(context);
    }

    public InsertPageAdContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(BookBrowserFragment fragment) {
        mFragment = fragment;
    }

    public BookBrowserFragment getFragment() {
        return mFragment;
    }
}
