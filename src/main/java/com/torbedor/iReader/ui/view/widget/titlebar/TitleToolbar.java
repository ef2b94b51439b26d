package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** The title bar of the app's screens. */
public class TitleToolbar extends Toolbar {
    private final ArrayList<View> mCustomViews = new ArrayList<View>();

    public TitleToolbar(Context context) {
        super(context);
    }

    /** Adds a view at the end of the bar, before the menu. */
    public void addCustomView(View view) {
        addView(view, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        mCustomViews.add(view);
    }

    public void removeCustomViews() {
        for (View view : mCustomViews) {
            removeView(view);
        }
        mCustomViews.clear();
    }
}
