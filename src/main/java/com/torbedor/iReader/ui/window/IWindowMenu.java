package com.torbedor.iReader.ui.window;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/** Taps on the items of a menu window. */
public interface IWindowMenu {
    void onClickItem(MenuItem item, View v);

    void onLongClickItem(MenuItem item, View v);
}
