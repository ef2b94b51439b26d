package com.torbedor.iReader.app.ui;

import android.text.Html;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

public class IMenu {
    /** The top padding of the reading menus' head while the status bar shows over it. */
    public static final int MENU_HEAD_HEI = PluginRely.getStatusBarHeight();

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

    /**
     * The bottom row of the reading menu; the menu finds brightness at index 1 and setting at index 3. Ids: 5
     * catalogue, 3 brightness, 14 night/day, 1 setting.
     */
    public static ArrayList<MenuItem> initReadMenuPortrait() {
        ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
        menus.add(new MenuItem(APP.getString(R.string.cartoon_catalog), R.drawable.menu_catalog_icon, 5));
        menus.add(new MenuItem(APP.getString(R.string.setting_read_bright), R.drawable.ic_read_item_bright, 3));
        menus.add(new MenuItem(APP.getString(R.string.menu_setting_read_mode_night), R.drawable.menu_night_icon_p, 14));
        menus.add(new MenuItem(APP.getString(R.string.cartoon_setting), R.drawable.ic_read_setting, 1));
        return menus;
    }

    /** The name of the page-turning effect in use (0 none, 1 cover, 2 curl, 3 scroll). */
    public static String initEffectMode() {
        switch (ConfigMgr.getInstance().getReadConfig().mBookEffectMode) {
            case 0:
                return APP.getString(R.string.flip_mode_none);
            case 2:
                return APP.getString(R.string.flip_mode_real);
            case 3:
                return APP.getString(R.string.flip_mode_scroll);
            default:
                return APP.getString(R.string.flip_mode_cover);
        }
    }
}
