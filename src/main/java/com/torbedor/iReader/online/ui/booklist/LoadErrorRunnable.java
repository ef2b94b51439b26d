/*
 * Puts one tab of ActivityMyBookList into its error state. listener.type picks the tab, and the
 * activity's views and flags are reached through its static accessors. It stops the refresh
 * spinner, clears the loading flag, enables the footer again and shows the error text with no
 * progress. With no items loaded, the no-network view replaces the list; otherwise the list stays
 * visible. The empty view is hidden either way.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.view.View;

import com.syhzx.txtFree.R;

public class LoadErrorRunnable implements Runnable {
    public final BookListLoadListener listener;

    public LoadErrorRunnable(BookListLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The two branches differ only in which tab's state they change. Any other type does
        // nothing.
        if (listener.type == ActivityMyBookList.TYPE_COLLECT) {
            ActivityMyBookList.getCollectRefresh(listener.activity).setRefreshing(false);
            ActivityMyBookList.getCollectFooter(listener.activity).setEnabled(true);
            ActivityMyBookList.setCollectLoading(listener.activity, false);
            ActivityMyBookList.getCollectFooterProgress(listener.activity).setVisibility(View.GONE);
            ActivityMyBookList.getCollectFooterText(listener.activity).setText(listener.activity.getResources().getString(R.string.cloud_note_error));
            // Checking the item count keeps rows that are already shown visible after a later page
            // fails.
            if (ActivityMyBookList.getCollectItems(listener.activity).size() == 0) {
                ActivityMyBookList.getCollectNoNet(listener.activity).setVisibility(View.VISIBLE);
                ActivityMyBookList.getCollectRefresh(listener.activity).setVisibility(View.INVISIBLE);
            } else {
                ActivityMyBookList.getCollectNoNet(listener.activity).setVisibility(View.INVISIBLE);
                ActivityMyBookList.getCollectRefresh(listener.activity).setVisibility(View.VISIBLE);
            }
            ActivityMyBookList.getCollectEmpty(listener.activity).setVisibility(View.INVISIBLE);
        } else if (listener.type == ActivityMyBookList.TYPE_MY) {
            ActivityMyBookList.getMyRefresh(listener.activity).setRefreshing(false);
            ActivityMyBookList.getMyFooter(listener.activity).setEnabled(true);
            ActivityMyBookList.setMyLoading(listener.activity, false);
            ActivityMyBookList.getMyFooterProgress(listener.activity).setVisibility(View.GONE);
            ActivityMyBookList.getMyFooterText(listener.activity).setText(listener.activity.getResources().getString(R.string.cloud_note_error));
            if (ActivityMyBookList.getMyItems(listener.activity).size() == 0) {
                ActivityMyBookList.getMyNoNet(listener.activity).setVisibility(View.VISIBLE);
                ActivityMyBookList.getMyRefresh(listener.activity).setVisibility(View.INVISIBLE);
            } else {
                ActivityMyBookList.getMyNoNet(listener.activity).setVisibility(View.INVISIBLE);
                ActivityMyBookList.getMyRefresh(listener.activity).setVisibility(View.VISIBLE);
            }
            ActivityMyBookList.getMyEmpty(listener.activity).setVisibility(View.INVISIBLE);
        }
    }
}
