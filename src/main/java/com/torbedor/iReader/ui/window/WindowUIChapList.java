/*
 * Shows a side panel with a title, a tab strip, a ViewPager of caller-supplied pages and a bottom
 * action bar whose content depends on the selected page. Callers set the book name, colours or
 * background path, tab labels and page views before build(width). build inflates the layout, links
 * the tabs and pager in both directions, sizes the panel to a fraction of the width and fills in
 * the bottom bar. mMode always equals the selected page index, and the bottom bar is recomputed
 * from it on page change, on notifyDataSetChanged and when a download finishes. Download progress
 * arrives through listeners registered with the bulk or per-book download managers and is applied
 * on the UI thread.
 */
package com.torbedor.iReader.ui.window;

import w9.ChapDownloadManager;
import chapdownload.ChapDownloadTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import chaplist.OnBottomClickListener;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.IreaderViewPager;
import com.torbedor.iReader.View.box.ZYTabView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.freebook.bean.FreeBookDbBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import util.StringUtil;
import ee.DeviceUtil;

import tracker.ReadEventTracker;
import fd.ViewStyleHelper;

import ic.BookBrowserController;

import java.util.List;

import bulkdownload.BulkDownloadManager;
import bulkdownload.BulkProgressInfo;
import bulkdownload.BulkProgressListener;

/**
 * 目录Window
 */
public class WindowUIChapList extends AbsGestureWindow {


    /**
     * Receives the last argument of updateChapDownloadProgress, and is called only while the
     * chapter page is selected.
     */
    public interface InvalidateChapCacheProgress {
        void onProgress(int chapCount);
    }

    /**
     * Static, so the last selected page survives between instances: build restores it and
     * onPageSelected overwrites it.
     */
    public static int gTabIndex = 0;
    public static int gMarkLastIndex = 0;
    public static int gMarkLastOffset = 0;
    public static int gNotesLastIndex = 0;
    public static int gNotesLastOffset = 0;
    /**
     * Page index 0 and also a bottom-bar tag; with MODE_EXPORT and MODE_HIDDEN it gives the
     * meaning of pages 0, 1 and 2, since mMode is the page index.
     */
    public static final int CHAP_INDEX = 0;

    /**
     * Fraction of the page width the panel takes, chosen in build: landscape when width exceeds
     * height. For example, a 1080 px portrait width gives (int) 958.5 = 958 px.
     */
    public static final float PORTRAIT_RATIO = 0.8875f;
    public static final float LANDSCAPE_RATIO = 0.618f;

    public IreaderViewPager mViewPager;
    public PagerAdapter mPagerAdapter;

    public ViewGroup mContentGroup;
    public TextView mTitleView;

    public List<View> mPagers;
    public static final int MODE_EXPORT = 1;
    public static final int MODE_HIDDEN = 2;
    /**
     * Kept equal to the current pager position by build and onPageSelected.
     */
    public int mMode = CHAP_INDEX;
    public String mBookName;
    public int mBGColor;
    public String mBGPath;
    public int mFontColor;
    public OnBottomClickListener mBottomClickListener;
    public LinearLayout mBottomLayout;
    public ZYTabView mTabView;
    public BookBrowserController mChapterSource;
    public InvalidateChapCacheProgress mProgressListener;
    public boolean mIsFreeBook;
    public boolean mIsNotAsset;
    public int mWindowWidth;
    public int mWindowHeight;
    /**
     * Passed to ZYTabView.buildTab, so intTab must be called before build.
     */
    public int[] mTabs;

    /**
     * A width or height of zero or less falls back to the display metrics in build.
     */
    public WindowUIChapList(Context context, BookBrowserController controller, int
            windowWidth, int windowHeight) {
        super(context);
        mChapterSource = controller;
        mWindowWidth = windowWidth;
        mWindowHeight = windowHeight;
    }

    public WindowUIChapList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowUIChapList(Context context, AttributeSet attrs) {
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
     * With a non-empty path, loads the image through the VolleyLoader cache and sets it as a
     * drawable bounded to the screen size; a null image leaves the background unchanged. Any
     * Throwable is logged and the current background stays.
     */
    private void applyBackground() {
        try {
            if (!TextUtils.isEmpty(mBGPath)) {
                Bitmap map = VolleyLoader.getInstance().get(APP.getAppContext(), mBGPath);
                if (map != null) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Drawable drawable = new BitmapDrawable(map);
                    // Images narrower than 400 px repeat in both directions; wider ones are
                    // stretched to the bounds.
                    if (map.getWidth() < 400) {
                        ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    }
                    drawable.setBounds(new Rect(0, 0, dm.widthPixels, dm.heightPixels));
                    drawable.draw(canvas);
                    mContentGroup.setBackgroundDrawable(drawable);
                }
            } else {
                // A null or empty path uses the solid colour from initShowInfor.
                mContentGroup.setBackgroundColor(mBGColor);
            }
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * Re-reads the free and asset flags from the free-book database, then sets the bar visibility,
     * tag, text and icon from mMode. It expects child 0 of the bar to be the divider and child 1
     * the label TextView.
     */
    private void updateBottomLayout() {
        FreeBookDbBean bookDbBean = freebookdb.FreeBookDbManager.getInstance().queryBook(mChapterSource.getBookItem().mBookID);
        // With no database row, both flags keep their previous values.
        if (bookDbBean != null) {
            mIsFreeBook = (bookDbBean.isFreeBook == 0);
            mIsNotAsset = (bookDbBean.isAsset == 0);
        }
        // Before build there is no bar, so only the flags are refreshed.
        if (mBottomLayout == null) return;
        TextView name = (TextView) mBottomLayout.getChildAt(1);
        View view = mBottomLayout.getChildAt(0);
        // The divider uses the font RGB with its alpha scaled to 10%: 0xFF333333 gives
        // (int)(0.1f*255)=25, that is 0x19, so 0x19333333. >>> keeps the alpha unsigned.
        final int alpha = (int) (0.1f * (mFontColor >>> 24)) << 24;
        final int color = (mFontColor & 0xffffff);
        final int mixColor = alpha + color;
        view.setBackgroundColor(mixColor);
        name.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
        BookItem mBook = mChapterSource.getBookItem();
        switch (mMode) {
            case MODE_EXPORT:// 划线笔记导出
                // Tag 2 is turned into onBottomClick(2) by the listener set in
                // setOnBottomClickListener.
                mBottomLayout.setTag(CHAP_INDEX + 2);
                if (mChapterSource != null) {
                    // Book types 3 and 4 hide the export bar, and any other type shows it.
                    if (mBook.mType == 3 || mBook.mType == 4) {
                        mBottomLayout.setVisibility(View.GONE);
                    } else {
                        mBottomLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                name.setText(R.string.cloud_my_notebook_edit_daochu);
                Drawable drawableNotes = getContext().getResources().getDrawable(R.drawable.export_note);
                final int fontColorDrawable = Util.getNightColor(getResources().getColor(R.color.theme_color_font));
                drawableNotes.setColorFilter(fontColorDrawable, PorterDuff.Mode.SRC_ATOP);
                name.setTextColor(fontColorDrawable);
                drawableNotes.setBounds(0, 0, drawableNotes.getMinimumWidth(), drawableNotes.getMinimumHeight());
                name.setCompoundDrawables(drawableNotes, null, null, null);
                break;
            case MODE_HIDDEN:
                mBottomLayout.setVisibility(View.GONE);
                break;
            case CHAP_INDEX:// 下载
                // The download bar appears only when the FreeControl mode is not 5 and the book is
                // not free or is not an asset. It starts INVISIBLE, so it keeps its space, and
                // becomes VISIBLE only for purchased books of type 9, 10 or 24.
                if (FreeControl.getInstance().getCurrentMode() != 5 && (!(mIsFreeBook) || mIsNotAsset)) {
                    mBottomLayout.setVisibility(View.INVISIBLE);
                    mBottomLayout.setTag(CHAP_INDEX);
                    if (mChapterSource != null) {
                        if (mBook.mType == 9
                                || mBook.mType == 10
                                || mBook.mType == 24) {
                            // Non-null purchase info counts as purchased; the progress listener is
                            // then registered again so updates reach this bar.
                            boolean isPurchsed = mChapterSource.getPurchaseInfo(true) != null;
                            if (isPurchsed) {
                                mBottomLayout.setVisibility(View.VISIBLE);
                                name.setText(R.string.chap_download_ordered);
                                Drawable drawable = getContext().getResources().getDrawable(
                                        R.drawable.chap_download_ordered);
                                final int fontColor = Util.getNightColor(getResources().getColor(R.color.theme_color_font));
                                drawable.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
                                name.setTextColor(fontColor);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                name.setCompoundDrawables(drawable, null, null, null);
                                invalidateChapDownloadProgress();
                            }
                        }
                    }
                } else {
                    // GONE, unlike the INVISIBLE above, also frees the bar's layout space.
                    mBottomLayout.setVisibility(View.GONE);
                }

                break;
            default:
                break;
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
        ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.pop_read_chap_list2, null);
        root.setPadding(DeviceUtil.getSafeInsets()[0], 0, 0, 0);
        mContentGroup = (ViewGroup) root.findViewById(R.id.chap_list_group);
        mTitleView = (TextView) root.findViewById(R.id.chap_list_title);
        if (DeviceUtil.needsTopOffset()) {
            ((LinearLayout.LayoutParams) mTitleView.getLayoutParams()).topMargin += DeviceUtil.topOffset;
        }
        // The read config's mLanguage flag runs the name through core.convertStrFanJian with mode
        // 1 before it is shown.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            mBookName = core.convertStrFanJian(mBookName, 1);
        }
        mTitleView.setText(mBookName);
        mTitleView.setTextColor(mFontColor);
        mViewPager = (IreaderViewPager) root.findViewById(R.id.chapViewPager);
        // These two themes get a black overlay at alpha 0x26 (38/255, about 15%), and all others
        // get 0x05 (about 2%).
        if ("theme_bg_yejian7".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme) || "theme_bg1".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme)) {
            mViewPager.setBackgroundColor(0x26000000);
        } else {
            mViewPager.setBackgroundColor(0x05000000);
        }
        mBottomLayout = (LinearLayout) root.findViewById(R.id.exportNotes);
        mPagerAdapter = new CPPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        // ViewPager clamps the requested item to the page range, so mMode is read back from the
        // pager rather than copied from gTabIndex.
        mViewPager.setCurrentItem(gTabIndex);
        mMode = mViewPager.getCurrentItem();
        // Only books with a positive ID get the arrow and a clickable title. The click reports 3
        // and needs setOnBottomClickListener to have been called first.
        if (mChapterSource.getBookItem().mBookID > 0) {
            Drawable arrow = getResources().getDrawable(R.drawable.ic_read_menu_arrow);
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            arrow.setColorFilter(ViewStyleHelper.getColorWithAlpha(0.35f), PorterDuff.Mode.SRC_IN);
            mTitleView.setCompoundDrawables(null, null, arrow, null);
            mTitleView.setCompoundDrawablePadding(Util.dipToPixel2(2));
            mTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomClickListener.onBottomClick(3);
                }
            });
        }
        mTabView = (ZYTabView) root.findViewById(R.id.aliquot_ex);
        mTabView.setTabTextSize(16);
        mTabView.setUnSelectedTabColor(mFontColor);
        mTabView.buildTab(mTabs);
        final int alpha = (int) (0.1f * (mFontColor >>> 24)) << 24;
        final int color = (mFontColor & 0xffffff);
        final int mixColor = alpha + color;
        mTabView.setDivColor(mixColor);
        root.findViewById(R.id.chap_list_div).setBackgroundColor(mixColor);
        mTabView.setIndexSelected(gTabIndex);
        // Tab clicks move the pager, and pager changes update the tab strip through
        // mPageChangeListener.
        mTabView.setOnTabClickedListener(new ZYTabView.OnHeadTabClickedListener() {
            @Override
            public void onTabClicked(int index, View v) {
                mViewPager.setCurrentItem(index);
            }
        });
        applyBackground();
        // Set after setCurrentItem, so restoring gTabIndex does not run onPageSelected; mMode is
        // taken from the restored page above.
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        // A 2340 x 1080 window is landscape, so the panel is (int)(2340*0.618) = 1446 px wide and
        // full height.
        int w = mWindowWidth;
        int pageW = w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
        int h = mWindowHeight;
        int pageH = h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
        float ratio = pageW > pageH ? LANDSCAPE_RATIO : PORTRAIT_RATIO;
        addRoot(root, new LinearLayout.LayoutParams((int) (pageW * ratio), ViewGroup.LayoutParams.MATCH_PARENT));
        // Registers the progress listener for types 9, 10 and 24 before the bar is set up;
        // updateBottomLayout may register it again for purchased books.
        invalidateChapDownloadProgress();
        updateBottomLayout();
    }

    /**
     * Must be called before build, which reads these values for the title, tabs, dividers and
     * background.
     */
    public void initShowInfor(int bgColor, int fontColor, String bgPath) {
        mBGColor = bgColor;
        mFontColor = fontColor;
        mBGPath = bgPath;
    }

    public void intTab(int[] tabs) {
        mTabs = tabs;

    }

    /**
     * 更新批量下载进度条
     */
    public void invalidateChapDownloadProgress() {
        // Types 9 and 10 use the bulk manager's listener. Type 24 registers a listener keyed by
        // the book ID string and passes endChap - 1 as the end, so both report an inclusive last
        // chapter.
        if (mChapterSource != null) {
            BookItem book = mChapterSource.getBookItem();
            if (book.mType == 9 || book.mType == 10) {
                BEvent.event("bulk_download");
                BulkDownloadManager.getInstance().setProgressListener(new BulkProgressListener() {

                    @Override
                    public void onEventProgress(BulkProgressInfo downloadInfo, boolean isCompleted) {
                        updateChapDownloadProgress(isCompleted, downloadInfo.currentChap,
                                downloadInfo.startChap, downloadInfo.endChap);
                    }
                });
            } else if (book.mType == 24) {
                ChapDownloadManager.getInstance().setProgressListener(book.mBookID + "",
                        new ChapDownloadTask.ProgressListener() {
                            @Override
                            public void onEventProgress(ChapDownloadTask.ProgressInfo downloadInfo, boolean
                                    isCompleted) {
                                updateChapDownloadProgress(isCompleted, downloadInfo.currentChap,
                                        downloadInfo.startChap, downloadInfo.endChap - 1);
                            }
                        });
            }
        }
    }

    /**
     * The parameters receive the current, start and end chapter in that order. Nothing happens
     * without a current activity; otherwise the work is posted to its UI thread.
     */
    public void updateChapDownloadProgress(final boolean success, final int chapCount, final
    int totalChapCount, final int surplusChapCount) {
        if (APP.getCurrActivity() != null) {
            APP.getCurrActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Updates that arrive while another page is selected are dropped, including
                    // the completion toast.
                    if (mMode == CHAP_INDEX) {
                        if (success) {
                            APP.showToast(R.string.chap_download_success);
                            // On completion the bar is rebuilt, which may switch it back to the
                            // purchased-download label.
                            updateBottomLayout();
                        } else {
                            // Progress text is written only when the FreeControl mode is not 5.
                            if (FreeControl.getInstance().getCurrentMode() != 5) {
                                mBottomLayout.setVisibility(View.VISIBLE);
                                TextView name = (TextView) mBottomLayout.getChildAt(1);
                                name.setText(String.format(APP.getString(R.string.chap_download_progress),
                                        formatProgress(chapCount, totalChapCount, surplusChapCount)));
                            }
                        }
                        if (mProgressListener != null) mProgressListener.onProgress
                                (surplusChapCount);
                    }
                }
            });
        }
    }

    /**
     * Gives the fraction done between start and end: current 15, start 10, end 30 passes 5 and 20
     * to StringUtil.formatPercent, and a percent sign is appended.
     */
    private String formatProgress(int chapCount, int totalChapCount, int
            surplusChapCount) {
        return StringUtil.formatPercent(chapCount - totalChapCount, surplusChapCount -
                totalChapCount) + "%";
    }

    /**
     * Must run after build, because it attaches the click handler to mBottomLayout directly.
     */
    public void setOnBottomClickListener(OnBottomClickListener listener, InvalidateChapCacheProgress
                                         progressListener) {
        mBottomClickListener = listener;
        mProgressListener = progressListener;
        mBottomLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBottomClickListener != null) {
                    // Tag 0 (download) is reported as 1, and tag 2 (export) as 2; any other tag is
                    // passed through unchanged.
                    int tag = (Integer) v.getTag();
                    switch (tag) {
                        case CHAP_INDEX:
                            tag = 1;
                            break;
                        case CHAP_INDEX + 2:
                            tag = 2;
                            break;
                        default:
                            break;
                    }
                    mBottomClickListener.onBottomClick(tag);
                }
            }
        });
    }

    /**
     * Besides refreshing the pages, this re-queries the database flags and rebuilds the bottom
     * bar.
     */
    public void notifyDataSetChanged() {
        if (mPagerAdapter != null) mPagerAdapter.notifyDataSetChanged();
        updateBottomLayout();
    }

    public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager
            .OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {

            // Moves the tab indicator continuously while the pager is dragged, not only when a
            // page settles.
            mTabView.updateSelectDive(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the index, updates the tab strip and mode, rebuilds the bar and records a
            // tab-selection event for the book.
            gTabIndex = position;
            mTabView.setIndexSelected(position);
            mMode = position;
            updateBottomLayout();
            ReadEventTracker.trackTabSelected(String.valueOf
                    (mChapterSource.getBookItem().mBookID), position);
        }
    };

    /**
     * List order is page order and must match the tab order; call before build, since the adapter
     * reads it.
     */
    public void setPagers(List<View> pagers) {
        mPagers = pagers;
    }

    /**
     * Serves the prebuilt views from mPagers instead of creating pages, so each page object is its
     * own view.
     */
    public class CPPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return (mPagers == null) ? 0 : mPagers.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached; it stays in mPagers and is added again by
            // instantiateItem.
            container.removeView((View) mPagers.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = (View) mPagers.get(position);
            if (v == null) return null;
            // A view can have only one parent, so it is detached from any earlier container before
            // addView, which would otherwise throw.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result is POSITION_UNCHANGED, so notifyDataSetChanged keeps the existing
            // page views instead of re-creating them.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the labels come from ZYTabView.
            return "";
        }
    }
}
