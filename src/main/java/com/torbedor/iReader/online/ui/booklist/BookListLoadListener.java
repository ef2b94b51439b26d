package com.torbedor.iReader.online.ui.booklist;

import net.HttpCallback;

/**
 * Answer of one page request of a tab of ActivityMyBookList: a page is parsed, a failure shows the tab's
 * error state; either way the tab may send its next request.
 */
public class BookListLoadListener implements HttpCallback {
    public final ActivityMyBookList activity;
    public final int type;

    public BookListLoadListener(ActivityMyBookList activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onHttpEvent(int event, Object data) {
        if (event == 5) {
            ActivityMyBookList.dispatchBookLists(activity, (String) data, type);
        } else if (event == 0) {
            activity.runOnUiThread(new LoadErrorRunnable(this));
        }
        if (type == ActivityMyBookList.TYPE_MY) {
            ActivityMyBookList.setMyCanLoad(activity, true);
        } else {
            ActivityMyBookList.setCollectCanLoad(activity, true);
        }
    }
}
