/*
 * Shows MenuItem names as a grid in the window's bottom panel over a dimmed background. setCol,
 * setMenus and setIWindowMenu must be called before build, which creates one centred TextView per
 * item in list order. A tap closes the window and then reports the item; a long press reports the
 * item without closing. A touch released above the bottom panel closes the menu.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/** A menu of named entries in a grid of some columns; a tap closes it and goes to its IWindowMenu. */
public class WindowMenu extends WindowBase {
    /**
     * The default column count is 4; the grid fills row by row, so for example 6 items make one
     * full row and a second row of 2.
     */
    private int mCol = 4;
    private ArrayList<MenuItem> mMenus = new ArrayList<MenuItem>();
    private IWindowMenu mIWindowMenu;

    public WindowMenu(Context context) {
        super(context);
    }

    public void setCol(int col) {
        mCol = col;
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenus = menus;
    }

    public void setIWindowMenu(IWindowMenu listener) {
        mIWindowMenu = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        setBackgroundResource(R.color.local_window_dim);
        mButtomLayout.setBackgroundResource(R.color.local_cell_background);
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(mCol);
        int padding = Util.dipToPixel(getContext(), 16);
        for (final MenuItem item : mMenus) {
            TextView view = new TextView(getContext());
            view.setText(item.mName);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, padding, 0, padding);
            view.setTextColor(getResources().getColor(R.color.color_common_text_primary));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window closes before the listener runs, so the listener receives the
                    // item and its view while the menu is already closing.
                    close();
                    if (mIWindowMenu != null) {
                        mIWindowMenu.onClickItem(item, v);
                    }
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mIWindowMenu != null) {
                        mIWindowMenu.onLongClickItem(item, v);
                    }
                    // Returning true consumes the long press, so no tap follows it and the menu
                    // stays open.
                    return true;
                }
            });
            // A column spec with weight 1 and a width of 0 share the row width equally among the
            // columns, so with 4 columns each item takes a quarter of the width.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            grid.addView(view, lp);
        }
        addButtom(grid);
    }

    /** A tap above the panel closes the menu. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lifted at a y above the top edge of the bottom panel closes the menu;
        // touches on the panel itself do nothing here.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < mButtomLayout.getTop()) {
            close();
        }
        // Every touch is consumed, whether or not the menu closes, so nothing behind the window
        // receives it.
        return true;
    }
}
