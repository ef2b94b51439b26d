package com.torbedor.iReader.app.ui;

import android.text.Html;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

public class IMenu {
    /** The HTML text of the format (with one %d) filled with the count. */
    public static CharSequence file2ShelfHTML(String format, int count) {
        return Html.fromHtml(String.format(format, count));
    }

    /** The sort menu of the local file screens; the ids are their sort types (1 name, 2 date, 3 type). */
    public static ArrayList<MenuItem> initLoaclMenu() {
        ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
        menus.add(new MenuItem(APP.getString(R.string.local_sort_name), 0, 1));
        menus.add(new MenuItem(APP.getString(R.string.local_sort_date), 0, 2));
        menus.add(new MenuItem(APP.getString(R.string.local_sort_type), 0, 3));
        return menus;
    }
}
