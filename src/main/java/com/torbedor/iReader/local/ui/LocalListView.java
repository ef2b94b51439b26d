package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of a local file screen. */
public class LocalListView extends ListView {
    public LocalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list is put in a new order: it shows that order from its top. */
    public void setSortType(int sortType) {
        setSelection(0);
    }
}
