package zc;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowControl;

import ic.BookBrowserController;
import ya.ChapterGraphManager;

/**
 * The reading menu's "more" list, dropped from the top bar: add or delete the page's bookmark, new-chapter
 * notices, ideas shown or not, content report, the knowledge graph, the book's page and circle, rewarding the
 * author, as far as they apply to the book, and the reading settings (font and style window). A choice
 * closes the list and goes to the menu bar's listener with its menu id (IMenu's MENU_*), as the bar's own
 * buttons do. The comic reader's "more" list is one too (showForCartoon), with the entries of a comic.
 */
public class ReadMenuPopup extends PopupWindow {
    public static final int MENU_ADD_MARK = IMenu.MENU_ADD_MARK;
    public static final int MENU_DEL_MARK = IMenu.MENU_DEL_MARK;
    public static final int MENU_REPORT = 10;
    public static final int MENU_REWARD = IMenu.MENU_REWARD;
    public static final int MENU_IDEA_OFF = IMenu.MENU_IDEA_OFF;
    public static final int MENU_IDEA_ON = IMenu.MENU_IDEA_ON;
    public static final int MENU_UPDATE_NOTIFY = IMenu.MENU_UPDATE_NOTIFY;
    public static final int MENU_GRAPH = IMenu.MENU_GRAPH;
    public static final int MENU_DETAIL = IMenu.MENU_DETAIL;

    /** The comic menu's night switch and add to shelf (WindowCartoonRead's menu bar ids). */
    public static final int MENU_CARTOON_NIGHT = 19;
    public static final int MENU_CARTOON_ADD_SHELF = 18;

    private final BookBrowserController mController;

    public ReadMenuPopup(BookBrowserController controller) {
        mController = controller;
    }

    /** Unread news of the book's circle (the red point on "more"). */
    public static int getUnreadCount(int bookId) {
        return bookId <= 0 ? 0 : SPHelper.getInstance().getInt("circle_recent_count" + bookId, 0);
    }

    /**
     * Drops the list at y (its top, under the bar), height high. showUpdateNotify: the book gets new
     * chapters (notifyOn: notices are asked for now); hasBookMark: the page has a bookmark; hasBookId and
     * canReward: the book is a server book.
     */
    public void show(Activity activity, WindowControl control, final ListenerMenuBar listener,
                     boolean showUpdateNotify, boolean notifyOn, boolean showIdeaSwitch, boolean showReport,
                     int y, int height, boolean hasBookMark, boolean showGraph, boolean hasBookId, boolean canReward,
                     BookBrowserController controller) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        AbsWindow menu = control == null ? null : control.getMenuWindows();
        final int windowFlag = menu == null ? 0 : menu.getId();
        BookBrowserController book = controller != null ? controller : mController;
        boolean serverBook = hasBookId && book != null && !book.isLocalBook();
        LinearLayout list = newList(activity);
        int textColor = textColor();
        final int x = activity.getResources().getDisplayMetrics().widthPixels;
        final int listY = y;

        addItem(activity, list, textColor, hasBookMark ? R.string.read_more_del_mark : R.string.read_more_add_mark,
                hasBookMark ? MENU_DEL_MARK : MENU_ADD_MARK, listener, windowFlag, x, listY);
        if (showUpdateNotify) {
            addItem(activity, list, textColor, notifyOn ? R.string.read_more_notify_off : R.string.read_more_notify_on,
                    MENU_UPDATE_NOTIFY, listener, windowFlag, x, listY);
        }
        if (showIdeaSwitch) {
            boolean ideasOn = SPHelper.getInstance().isIdeaSwitchOn();
            addItem(activity, list, textColor, ideasOn ? R.string.read_more_idea_off : R.string.read_more_idea_on,
                    ideasOn ? MENU_IDEA_OFF : MENU_IDEA_ON, listener, windowFlag, x, listY);
        }
        if (showReport && serverBook) {
            addItem(activity, list, textColor, R.string.read_more_report, MENU_REPORT, listener, windowFlag, x, listY);
        }
        if (showGraph && ChapterGraphManager.getInstance().isEnabled()) {
            addItem(activity, list, textColor, ChapterGraphManager.getInstance().isGraphModeOpen()
                    ? R.string.read_more_graph_off : R.string.read_more_graph_on, MENU_GRAPH, listener, windowFlag, x, listY);
        }
        if (serverBook) {
            addItem(activity, list, textColor, R.string.read_more_detail, MENU_DETAIL, listener, windowFlag, x, listY);
            // the book's circle, whose unread news the red point on "more" counts
            addItem(activity, list, textColor, R.string.read_more_circle, IMenu.MENU_BOOK_CIRCLE, listener, windowFlag, x, listY);
        }
        if (canReward) {
            addItem(activity, list, textColor, R.string.read_more_reward, MENU_REWARD, listener, windowFlag, x, listY);
        }
        addItem(activity, list, textColor, R.string.read_more_settings, IMenu.MENU_READ_SETTINGS, listener, windowFlag, x, listY);
        drop(activity, list, y, height);
    }

    /**
     * The comic reader's list, dropped at y from its menu (windowFlag): night or day, and add to shelf while the
     * comic is not on it; a comic has no bookmark, notes or server page here.
     */
    public void showForCartoon(Activity activity, ListenerMenuBar listener, int windowFlag, int y, boolean onShelf) {
        dismiss();
        LinearLayout list = newList(activity);
        int x = activity.getResources().getDisplayMetrics().widthPixels;
        addItem(activity, list, textColor(), ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night, MENU_CARTOON_NIGHT, listener, windowFlag, x, y);
        if (!onShelf) {
            addItem(activity, list, textColor(), R.string.add_to_bookshelf, MENU_CARTOON_ADD_SHELF, listener, windowFlag, x, y);
        }
        drop(activity, list, y, activity.getResources().getDisplayMetrics().heightPixels - y);
    }

    private static LinearLayout newList(Activity activity) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? Color.rgb(0x22, 0x22, 0x22) : Color.WHITE);
        return list;
    }

    private static int textColor() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? Color.rgb(0x99, 0x99, 0x99) : Color.rgb(0x33, 0x33, 0x33);
    }

    /** Shows the list at y on the right, at most height high. */
    private void drop(Activity activity, LinearLayout list, int y, int height) {
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                activity.getResources().getDisplayMetrics());
        setContentView(scroll);
        setWidth(width);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        setHeight(scroll.getMeasuredHeight() > height ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.END, 0, y);
    }

    private void addItem(Activity activity, LinearLayout list, int textColor, int text, final int menuId,
                         final ListenerMenuBar listener, final int windowFlag, final int x, final int y) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, activity.getResources().getDisplayMetrics());
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(textColor);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onMenuBar(windowFlag, menuId, x, y);
                }
            }
        });
        list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

}
