/*
 * Generic paged list screen. onCreate sets the layout, then builds the footer and adapter and
 * requests the first page, and finally installs the scroll listener. Subclasses fetch pages in
 * requestPage and handle each response in onResponse2, feeding appendItems and onItemsCounted.
 * hasMore also acts as the request gate: loadIfNeeded clears it before each request, and
 * onItemsCounted sets it again only while items remain. The footer shows a spinner, an error text
 * that can be clicked to retry, or "END".
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import net.HttpCallback;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.util.ArrayList;

import booklist.BaseListAdapter;

public abstract class AbsActivityDetailLoadMore<T> extends ActivityBase {
    public String bookListId;

    public BaseListAdapter<T> adapter;

    /**
     * Advanced only inside appendItems, after a page has been added to the adapter.
     */
    public int pageIndex = 1;
    public int loadedCount = 0;
    public int totalCount;
    /**
     * False both while a request is in flight and after the last page, so scroll events never
     * start a second request.
     */
    public boolean hasMore = true;

    public ArrayList<T> items;

    public View emptyView;
    public PlayTrendsView playTrendsView;

    public ListView listView;
    public View footerView;
    public View footerProgressView;
    public TextView footerTextTv;

    /**
     * Event 0 hides the spinner, shows the error text and enables the footer, so a click can
     * retry. Event 5 is passed to the subclass.
     */
    public HttpCallback requestListener = new HttpCallback() {
        @Override
        public void onHttpEvent(int arg0, Object arg1) {
            switch (arg0) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            footerView.setEnabled(true);
                            hasMore = false;
                            footerProgressView.setVisibility(View.GONE);
                            footerTextTv.setText(getResources().getString(R.string.cloud_note_error));
                        }
                    });
                    break;
                case 5:
                    onResponse2(arg1);
                    break;
            }
        }
    };

    public abstract void setContentLayout();

    public abstract BaseListAdapter<T> createAdapter();

    public abstract void onResponse2(Object arg1);

    public abstract void requestPage(int page, HttpCallback requestListener);

    private void initFooter() {
        footerView = View.inflate(this, R.layout.booklist_channel_footerview, null);
        footerProgressView = footerView.findViewById(R.id.load_more_progress);
        ((AnimationDrawable) footerProgressView.getBackground()).start();
        footerTextTv = (TextView) footerView.findViewById(R.id.load_more_text);
        // The footer starts disabled and is enabled only by the error path, so clicking it does
        // nothing until a request has failed.
        footerView.setEnabled(false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footerView.setEnabled(false);
                // Setting hasMore back to true lets loadIfNeeded re-request the same pageIndex
                // that failed.
                hasMore = true;
                footerProgressView.setVisibility(View.VISIBLE);
                footerTextTv.setText(getResources().getString(R.string.dealing_tip));
                loadIfNeeded();
            }
        });
        // The footer is added before initList calls setAdapter, which older ListView versions
        // require.
        listView.addFooterView(footerView);
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.booklist_lv);
        listView.setDrawingCacheEnabled(true);
        initFooter();

        adapter = createAdapter();
        listView.setAdapter(adapter);

        loadIfNeeded();
    }

    /**
     * The flag is cleared before requesting so that repeated idle-scroll events cannot start
     * duplicate requests.
     */
    private void loadIfNeeded() {
        if (hasMore) {
            hasMore = false;
            requestPage(pageIndex, requestListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        initList();
        setupScrollListener();
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are passed to the adapter only in multi-window mode.
        if (APP.isInMultiWindowMode) {
            if (adapter != null) {
                adapter.onConfigChanged(newConfig);
            }
        }
    }

    /**
     * Example: with totalCount 25 and pages of 10, 10 and 5, loadedCount goes 10, 20, 25. At 25,
     * onLoadEnd marks the footer "END".
     */
    public void onItemsCounted(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadedCount += count;

                if (loadedCount < totalCount) {
                    hasMore = true;
                } else {
                    hasMore = false;
                    onLoadEnd();
                }
            }
        });
    }

    public void appendItems(final ArrayList<T> items) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The field holds only the latest page, while the adapter accumulates all pages
                // through appendData.
                AbsActivityDetailLoadMore.this.items = items;
                adapter.appendData(AbsActivityDetailLoadMore.this.items);
                adapter.notifyDataSetChanged();
                pageIndex++;
            }
        });
    }

    public void setupScrollListener() {
        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {

            public int lastVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with firstVisibleItem 10 and visibleItemCount 6 this gives 14. That
                // matches adapter.getCount() - 1 for a 15-item adapter, whose footer sits at
                // position 15.
                lastVisibleItem = firstVisibleItem + visibleItemCount - 1 - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LOG.I("LOG", "onScrollStateChanged:"+scrollState);
                // Loads the next page only when scrolling stops with that row at the adapter's
                // last index and a footer is present.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == adapter.getCount() - 1) {
                    if (listView.getFooterViewsCount() > 0) {
                        loadIfNeeded();
                    }
                }
            }
        });
        listView.setOnItemClickListener(null);
    }

    @SuppressLint("")
    public void onLoadEnd() {
        hasMore = false;
        footerProgressView.setVisibility(View.GONE);
        footerTextTv.setText("END");
    }
}
