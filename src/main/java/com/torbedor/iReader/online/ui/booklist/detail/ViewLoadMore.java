/*
 * A ListView that calls its OnLoadMoreListener whenever the end of the list comes into view, with
 * a loading footer added in the constructor. A failure reported through setNoNet stops these
 * scroll calls and turns the footer into a retry button. A tap on that footer clears the failure,
 * restores the spinner and asks again. setHasAddBooksFootView(true) blocks every request, and a
 * separate listener is told when scrolling goes idle.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;

/**
 * A list that asks its listener for more when scrolled to its end, with a footer that shows the loading and,
 * after setNoNet, a tap to retry.
 */
public class ViewLoadMore extends ListView {
    private final View mFooter;
    private final View mFooterProgress;
    private final TextView mFooterText;
    private OnLoadMoreListener mLoadMoreListener;
    private OnScrollIdleListener mScrollIdleListener;
    /**
     * While true, scrolling does not load; only a footer tap clears it.
     */
    private boolean mFailed;
    private boolean mHasAddBooksFootView;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnScrollIdleListener {
        void onScrollIdle();
    }

    public ViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = View.inflate(context, R.layout.booklist_channel_footerview, null);
        mFooterProgress = mFooter.findViewById(R.id.load_more_progress);
        mFooterText = (TextView) mFooter.findViewById(R.id.load_more_text);
        ((AnimationDrawable) mFooterProgress.getBackground()).start();
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFailed) {
                    mFailed = false;
                    mFooterProgress.setVisibility(VISIBLE);
                    mFooterText.setText(R.string.dealing_tip);
                    loadMore();
                }
            }
        });
        addFooterView(mFooter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mScrollIdleListener != null) {
                    mScrollIdleListener.onScrollIdle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer is counted in totalItemCount, so the end is reached once the footer
                // shows. onScroll fires repeatedly there, so the listener can be called many times
                // for one page and must ignore repeats.
                if (!mFailed && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Scroll and tap both go through here, so the suggested-books flag blocks either one.
        if (mLoadMoreListener != null && !mHasAddBooksFootView) {
            mLoadMoreListener.onLoadMore();
        }
    }

    /** The last page failed: the footer offers to try again. */
    public void setNoNet() {
        mFailed = true;
        mFooterProgress.setVisibility(GONE);
        mFooterText.setText(R.string.cloud_note_error);
    }

    public void hideLoadMoreFooter() {
        // Once removed, the footer no longer offers a retry, and nothing here adds it back.
        removeFooterView(mFooter);
    }

    /** The suggested books follow the list's books: there is nothing more to load. */
    public void setHasAddBooksFootView(boolean has) {
        mHasAddBooksFootView = has;
    }

    public void setILoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setIOnScrollIdleListener(OnScrollIdleListener listener) {
        mScrollIdleListener = listener;
    }
}
