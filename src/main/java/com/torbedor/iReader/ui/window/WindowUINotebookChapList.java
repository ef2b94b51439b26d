/*
 * Shows a list of handwritten note pages in a side panel sized like the chapter list. Callers
 * supply colours, the book name and the pages (setData) before build. The selected page is kept in
 * mSelectedPage and passed to the adapter. Tapping a row updates the selection, redraws the list
 * and notifies ListenerItemClick. onOpen scrolls to the selected page.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import chaplist.NotebookChapAdapter;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.handwrite.engine.NotePage;
import com.torbedor.iReader.tools.LOG;

import ee.DeviceUtil;

import java.util.List;

public class WindowUINotebookChapList extends AbsGestureWindow {

    public ViewGroup mContentGroup;
    public TextView mTitleView;

    public NotebookChapAdapter mAdapter;
    public ListView mListView;

    public List<NotePage> mNotes;
    public String mBookName;
    public NotePage mSelectedPage;

    public int mBGColor;
    public int mFontColor;

    public static final float PORTRAIT_RATIO = 0.8875f;
    public static final float LANDSCAPE_RATIO = 0.618f;
    public ListenerItemClick mItemClickListener;
    public LinearLayout mBottomLayout;
    public int mWindowWidth;
    public int mWindowHeight;

    /**
     * A width or height of zero or less falls back to the display metrics in build.
     */
    public WindowUINotebookChapList(Context context, int windowWidth, int windowHeight) {
        super(context);
        mWindowWidth = windowWidth;
        mWindowHeight = windowHeight;
    }


    public WindowUINotebookChapList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowUINotebookChapList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 拦截所有区域，不能点外面关闭
     */
    @Override
    public boolean contains(float x, float y) {
        return true;
    }

    /**
     * Uses only the solid colour from initColor; a Throwable is logged and the background stays as
     * it was.
     */
    private void applyBackground() {
        try {
            mContentGroup.setBackgroundColor(mBGColor);
        } catch (Throwable e) {
            LOG.e(e);

        }
    }

    public void setBookName(String name) {
        mBookName = name;
    }

    @Override
    public void build(int width) {
        super.build(width);
        disableFocus();
        enableAnimation();
        ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.pop_read_chap_list_notebook, null);
        root.setPadding(DeviceUtil.getSafeInsets()[0], 0, 0, 0);
        mContentGroup = (ViewGroup) root.findViewById(R.id.chap_list_group);
        mTitleView = (TextView) root.findViewById(R.id.chap_list_title);
        mListView = (ListView) root.findViewById(R.id.list_id);
        mBottomLayout = (LinearLayout) root.findViewById(R.id.exportNotes);
        if (DeviceUtil.needsTopOffset()) {
            ((LinearLayout.LayoutParams) mTitleView.getLayoutParams()).topMargin += DeviceUtil.topOffset;
        }
        mTitleView.setText(mBookName);
        mTitleView.setTextColor(mFontColor);
        // setData or setSelectedChapter may already have created the adapter, so it is reused to
        // keep its pages and selection.
        if (mAdapter == null) mAdapter = new NotebookChapAdapter();

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mNotes directly, which works because setData gives the
                // adapter the same list.
                NotePage cpi = mNotes.get(position);
                setSelectedChapter(cpi);
                mAdapter.notifyDataSetChanged();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(cpi, position);
                }
            }
        });
        applyBackground();
        int w = mWindowWidth;
        int pageW = w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
        int h = mWindowHeight;
        int pageH = h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
        // Landscape when the width exceeds the height; 1080 px portrait gives a 958 px wide panel.
        float ratio = pageW > pageH ? LANDSCAPE_RATIO : PORTRAIT_RATIO;
        addRoot(root, new LinearLayout.LayoutParams((int) (pageW * ratio), ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Must be called before build, which reads both colours.
     */
    public void initColor(int bgColor, int fontColor) {
        mBGColor = bgColor;
        mFontColor = fontColor;

    }

    @Override
    public void onOpen() {
        super.onOpen();
        // Needs build to have run first, because it uses mListView.
        mListView.setSelection(findSelectedIndex());
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }


    /**
     * Matches by mPageNum rather than object identity and takes the first match. It returns 0 when
     * nothing is selected or found, for example page numbers 3, 7, 9 with 7 selected give index 1.
     */
    private int findSelectedIndex() {
        int selectedIndex = 0;
        if (mSelectedPage != null && mNotes != null) {
            for (int i = 0; i < mNotes.size(); i++) {
                NotePage cpi = mNotes.get(i);
                if (cpi.mPageNum == mSelectedPage.mPageNum) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }

    public void setSelectedChapter(NotePage chapItem) {
        mSelectedPage = chapItem;
        // Creates the adapter on demand so selection can be set before build.
        if (mAdapter == null) mAdapter = new NotebookChapAdapter();
        mAdapter.setSelectedPage(mSelectedPage);
    }

    public interface ListenerItemClick {
        void onItemClick(NotePage page, int index);
    }

    public void setData(List<NotePage> pages) {
        this.mNotes = pages;
        if (mAdapter == null) mAdapter = new NotebookChapAdapter();
        // The adapter does not redraw here; after build, callers refresh it with
        // notifyDataSetChanged.
        mAdapter.setPages(mNotes);
    }

    public void setListenerItemClick(ListenerItemClick listenerItemClick) {
        mItemClickListener = listenerItemClick;
    }

}
