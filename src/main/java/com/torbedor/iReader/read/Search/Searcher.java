package com.torbedor.iReader.read.Search;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.ArrayList;

/**
 * Search in the open book: search(keyword) goes through the chapters a few at a time on the main thread,
 * collecting every place of the keyword (case aside) as a SearchItem, and tells its listener as hits come and
 * when it is done. The reader then jumps from hit to hit (gotoNextPage, gotoPrevPage) with the hits marked on
 * the pages.
 */
public class Searcher {
    private static final int CONTEXT_CHARS = 18;
    private static final int MAX_ITEMS = 2000;

    private final LayoutCore mCore;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<SearchItem> mItems = new ArrayList<>();
    private OnSearchListener mListener;
    private String mKeywords = "";
    private int mSelect = -1;
    private int mGeneration;
    private boolean mSearching;

    /** Progress of a search: started, more hits, ended (all chapters searched, or stopped at the hit limit). */
    public interface OnSearchListener {
        void onSearchStart();

        void onSearchChange();

        void onSearchComplete(boolean finished, boolean hasResult);
    }

    public Searcher(LayoutCore core) {
        mCore = core;
    }

    public void setListener(OnSearchListener listener) {
        mListener = listener;
    }

    /** Searches the whole book for keyword, dropping earlier hits. */
    public void search(String keyword) {
        reset();
        if (TextUtils.isEmpty(keyword) || !mCore.isBookOpened()) {
            return;
        }
        mKeywords = keyword;
        mSearching = true;
        final int generation = mGeneration;
        if (mListener != null) {
            mListener.onSearchStart();
        }
        mHandler.post(new Runnable() {
            private int mChapter;

            @Override
            public void run() {
                if (generation != mGeneration) {
                    return;
                }
                long start = SystemClock.uptimeMillis();
                int before = mItems.size();
                while (mChapter < mCore.getChapterCount() && mItems.size() < MAX_ITEMS
                        && SystemClock.uptimeMillis() - start < 30) {
                    searchChapter(mChapter++);
                }
                if (mItems.size() > before && mListener != null) {
                    mListener.onSearchChange();
                }
                if (mChapter < mCore.getChapterCount() && mItems.size() < MAX_ITEMS) {
                    mHandler.post(this);
                    return;
                }
                mSearching = false;
                if (mListener != null) {
                    mListener.onSearchComplete(mChapter >= mCore.getChapterCount(), !mItems.isEmpty());
                }
            }
        });
    }

    private void searchChapter(int chap) {
        String text = mCore.getChapterContent(chap);
        String name = mCore.getChapterName(chap);
        int length = mKeywords.length();
        for (int i = 0; i + length <= text.length() && mItems.size() < MAX_ITEMS; i++) {
            if (!text.regionMatches(true, i, mKeywords, 0, length)) {
                continue;
            }
            SearchItem item = new SearchItem();
            item.mChapIndex = chap;
            item.mChapterName = name;
            item.mSearchPositionS = core.createPosition(chap, i, false);
            item.mSearchPositionE = core.createPosition(chap, i + length, true);
            item.mSearchContent = text.substring(Math.max(0, i - CONTEXT_CHARS),
                    Math.min(text.length(), i + length + CONTEXT_CHARS)).replace('\n', ' ');
            mItems.add(item);
            i += length - 1;
        }
    }

    public ArrayList<SearchItem> getSearchItems() {
        return mItems;
    }

    public String getSearchKeywords() {
        return mKeywords;
    }

    /** The hit the reader went to. */
    public void setSelectPosition(int position) {
        mSelect = position;
    }

    /** Goes to the next hit that is not on the shown page. */
    public void gotoNextPage() {
        int i = mSelect + 1;
        while (i < mItems.size() && mCore.isPositionInCurPage(mItems.get(i).mSearchPositionS)) {
            i++;
        }
        go(i);
    }

    /** Goes to the previous hit that is not on the shown page. */
    public void gotoPrevPage() {
        int i = mSelect - 1;
        while (i >= 0 && mCore.isPositionInCurPage(mItems.get(i).mSearchPositionS)) {
            i--;
        }
        go(i);
    }

    private void go(int index) {
        if (index < 0 || index >= mItems.size()) {
            return;
        }
        mSelect = index;
        mCore.enterSearchHighlight(mKeywords);
        mCore.onGotoPosition(mItems.get(index).mSearchPositionS);
    }

    /** Stops a running search; the hits found stay. */
    public void exit() {
        mGeneration++;
        mSearching = false;
    }

    /** Stops searching and forgets the hits. */
    public void reset() {
        exit();
        mItems.clear();
        mSelect = -1;
        mKeywords = "";
    }
}
