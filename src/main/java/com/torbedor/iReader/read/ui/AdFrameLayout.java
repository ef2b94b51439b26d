package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layer over the reader's page where page ads are laid out; it belongs to one reader fragment. */
public class AdFrameLayout extends FrameLayout {
    private BookBrowserFragment mFragment;

    public AdFrameLayout(Context context) {
        super(context);
    }

    public AdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(BookBrowserFragment fragment) {
        mFragment = fragment;
    }

    public BookBrowserFragment getFragment() {
        return mFragment;
    }
}
