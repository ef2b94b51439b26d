package com.torbedor.iReader.app.ui;

import android.text.Html;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

public class IMenu {
    // The reading menu's actions, one id each. MENU_* go to ListenerMenuBar.onMenuBar: the top bar's buttons
    // (ReadMenu_Bar, the id is the view's tag) and the "more" list (ReadMenuPopup) send them. ITEM_* go to
    // IWindowMenu.onClickItem: the bottom row and the settings panel (WindowReadMenu) send them.
    public static final int MENU_BACK = 1;
    public static final int MENU_GOTO = 2;
    public static final int MENU_ADD_MARK = 3;
    public static final int MENU_MORE = 4;
    public static final int MENU_PACKAGE_ORDER = 6;
    public static final int MENU_BOOK_CIRCLE = 8;
    public static final int MENU_TTS = 9;
    /** The magazine's issues. */
    public static final int MENU_MAGAZINE = 10;
    public static final int MENU_REWARD = 12;
    public static final int MENU_IDEA_OFF = 14;
    public static final int MENU_IDEA_ON = 15;
    public static final int MENU_DEL_MARK = 16;
    public static final int MENU_ADD_SHELF = 18;
    public static final int MENU_UPDATE_NOTIFY = 21;
    /** The font and style window (WindowReadFont): the "more" list's reading settings. */
    public static final int MENU_READ_SETTINGS = 38;
    public static final int MENU_VIP = 39;
    public static final int MENU_GRAPH = 42;
    public static final int MENU_DETAIL = 43;
    public static final int MENU_DOWNLOAD = 47;
    public static final int MENU_GIFT = 48;

    /** Opens the settings panel inside the menu (not sent on). */
    public static final int ITEM_SETTING = 1;
    /** Opens the brightness panel inside the menu (not sent on). */
    public static final int ITEM_BRIGHT = 3;
    public static final int ITEM_AUTO_SCROLL = 4;
    public static final int ITEM_CATALOG = 5;
    /** The reader's settings screen. */
    public static final int ITEM_MORE_SETTINGS = 7;
    /** Night or day; the menu stays open. */
    public static final int ITEM_NIGHT = 14;
    /** Turns the screen between portrait and landscape. */
    public static final int ITEM_ROTATE = 9;
    public static final int ITEM_FLIP_MODE = 38;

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
     * The bottom row of the reading menu; the menu finds brightness at index 1 and setting at index 3: catalogue,
     * brightness, night/day, setting, screen orientation.
     */
    public static ArrayList<MenuItem> initReadMenuPortrait() {
        ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
        menus.add(new MenuItem(APP.getString(R.string.cartoon_catalog), R.drawable.menu_catalog_icon, ITEM_CATALOG));
        menus.add(new MenuItem(APP.getString(R.string.setting_read_bright), R.drawable.ic_read_item_bright, ITEM_BRIGHT));
        menus.add(new MenuItem(APP.getString(R.string.menu_setting_read_mode_night), R.drawable.menu_night_icon_p, ITEM_NIGHT));
        menus.add(new MenuItem(APP.getString(R.string.cartoon_setting), R.drawable.ic_read_setting, ITEM_SETTING));
        menus.add(new MenuItem(APP.getString(R.string.read_screen_switch), R.drawable.cartoon_screen_icon, ITEM_ROTATE));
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
