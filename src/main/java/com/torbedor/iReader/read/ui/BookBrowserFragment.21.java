/*
 * Drives the reader screen for one open book, tying the native layout engine, the book controller
 * and the pop-up windows shown over the page. The public static helpers let other classes read or
 * change the fragment's state or call its private steps. Other methods act on that shared state:
 * sending the reader to the end-of-book page, opening settings, showing a once-a-day missing-font
 * tip, copying the book's catalog into the layout engine, routing search events to the search bar,
 * and opening the selection and gift screens. Most of them read the current book through
 * bookController and the current position through layoutCore.
 */
package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowGravity;
import com.torbedor.iReader.ui.window.WindowReadSearch;

import ad.AdModel;

import book.BookBrowserController;

import gift.SendGiftTracker;

import progress.ReadProgressManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import plugin.PluginNavigator;

import presenter.BookBrowserPresenter;

import reading.ChapterHelper;
import reading.FragmentListener;
import reading.ReadLayoutHelper;
import reading.ReadPanel;
import reading.ReadProgressHelper;

import track.ReadEventTracker;

import web.WebPageOpener;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {

    public AbsWindow currentWindow;
    public LayoutCore layoutCore;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public Searcher searcher;
    public ChapterHelper chapterListener;
    public String bookPath;
    public JNINavigationCallback navigationCallback;
    public AdModel adLoader;
    public ReadLayoutHelper layoutHelper;
    public ReadPanel readPanel;
    /**
     * Set by showSelectionPopup and cleared when that popup closes; while it is non-null,
     * showLostFontsTip shows nothing.
     */
    public ReadProgressHelper annotationView;
    public FrameLayout container;
    /**
     * Read once by openBookOverPage and then reset to false, so it affects only the next
     * end-of-book navigation.
     */
    public boolean chapterFeeFlag;
    /**
     * Created on the first setClipRect call and reused by later calls.
     */
    public Rect visibleRect;
    public boolean readFlag;
    public String extraInfo;
    public Activity_BookBrowser_TXT activity;
    public BookBrowserController bookController;
    public boolean layoutFlag;
    public GuideUI guideUI;
    public AbsWindow popupWindow;
    public String chapterTitle;
    public AbsWindow menuWindow;
    public boolean resumeFlag;
    public String adReadStartKey = "ad_read_start";
    public int lastChapterIndex = -1;
    public boolean isAutoReading = false;
    public boolean isAutoFlipEnabled = true;
    /**
     * Marks the book as finished in the progress update, even when the position checks in
     * openBookOverPage do not.
     */
    public boolean chapterEnd = false;

    /**
     * Each helper forwards to one member, whatever its name says: isVisible returns
     * isAutoFlipEnabled and refreshLayout2 calls downloadRemainingChapters.
     */
    public static void invokeShowBrightnessNew(BookBrowserFragment f) { f.showBrightnessNew(); }
    public static AbsWindow setBookWindow(BookBrowserFragment f, AbsWindow w) { f.currentWindow = w; return w; }
    public static boolean isVisible(BookBrowserFragment f) { return f.isAutoFlipEnabled; }
    public static void refreshLayout2(BookBrowserFragment f) { f.downloadRemainingChapters(); }
    public static ReadDuration getReadDuration2(BookBrowserFragment f) { return f.readDuration; }

    /**
     * Logs an analytics event and builds a recommendation URL. A book with a non-zero ID opens the
     * chapter-tail page after its reading progress is saved; a book with ID 0 opens the URL as a
     * web page.
     */
    private void openBookOverPage(boolean isAnimator) {
        // The analytics call is in its own try block, so a failure there (for example a null book)
        // is ignored and navigation still runs.
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", bookController.getBook().mBookID + "");
            map.put("cid", core.getPositionChapIndex(layoutCore.getPosition()) + "");
            BEvent.event("bkov01", map);
        } catch (Exception e) {
        }
        try {
            // Encoding the book name as UTF-8 is what makes the UnsupportedEncodingException catch
            // below necessary.
            String url = URL.appendURLParam(URL.URL_MORE_BOOK_NEW + "&recType=local&bookName=" + URLEncoder.encode(bookController.getBook().mName, "UTF-8"));
            if (adLoader != null && adLoader.recommendBean != null && adLoader.recommendBean.getBooks() != null && adLoader.recommendBean.getBooks().size() > 0) {
                List<ChapterRec.LocalBookRecommendBean.BooksBean> data = adLoader.recommendBean.getBooks();
                int length = data.size();
                int remChap = adLoader.recommendBean.getChapterInterval();
                int chapterIndex = bookController.getChapterCount() - 1;
                // A book ID is added only when the last chapter index falls on the final slot of
                // an interval. With an interval of 5 and 10 chapters, index 9 gives 9 % 5 = 4,
                // which matches 4; with 3 recommended books the pick is (9 / 5) % 3 = 1.
                if (chapterIndex % remChap == remChap - 1) {
                    int index = (chapterIndex / remChap) % length;
                    ChapterRec.LocalBookRecommendBean.BooksBean booksBean = data.get(index);
                    url = url + "&bookId=" + booksBean.getId();
                }
            }
            // The shared URL field is cleared first and set only when chapterFeeFlag is true. The
            // flag is then reset, so the URL is published for one navigation only.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (chapterFeeFlag) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = url;
            }
            chapterFeeFlag = false;
            if (bookController != null && bookController.getBook() != null && bookController.getBook().mBookID != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(bookController.getBook().mBookID));
                bundle.putInt("chapterId", bookController.getChapterIndex());
                bundle.putInt("fromType", 2);
                bundle.putString("name", bookController.getBook().mName);
                // overStatus is 0 only when the controller is not at the book's end and the book's
                // own status is 0; any other case sends 1.
                if (!bookController.isBookEnd() && bookController.getBook().mBookOverStatus == 0) {
                    bundle.putInt("overStatus", 0);
                } else {
                    bundle.putInt("overStatus", 1);
                }
                if (getActivity() != null) {
                    // The shared URL is cleared again here, so the value set above remains only on
                    // the web-page path or when no activity is attached.
                    URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
                    // Progress is saved only for books the progress manager already tracks and
                    // whose type it supports.
                    if (null != bookController.getBook() && ReadProgressManager.getInstance().hasBook(bookController.getBook().mFile) && ReadProgressManager.getInstance().isSupportedType(bookController.getBook().mType)) {
                        if (ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode != 0)
                            layoutCore.setEnableSerialFullProgress(true);
                        ReadProgressManager.getInstance().updateProgress(bookController.getBook().mBookID, bookController.getBook().mFile,
                                bookController.getChapterCount(), bookController.getChapterNumber(layoutCore.getChapIndexCur()),
                                layoutCore.getPositionPercent(), (layoutCore.isChapTailPageCur() && isAtLastCatalog() && layoutCore.getPositionPercent() > 0) || chapterEnd, isLoadingBook(), bookController.getBook().isEnd());
                        // With no chapter name, a formatted string with the 1-based chapter index
                        // is used, so chapter index 4 appears as 5.
                        String bookmarkDesc = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(APP.getString(com.syhzx.txtFree.R.string.idea_from_chapter), bookController.getChapterIndex() + 1) : layoutCore.getChapterNameCur();
                        ReadProgressManager.getInstance().updateChapterName(bookController.getBook().mBookID, bookmarkDesc, bookPath);
                    }
                    PluginNavigator.startFragment(true, getActivity(), PluginNavigator.getPluginPath("pluginwebdiff_bookstore2") + "/ChapterTailFragment", bundle, -1, true);
                }
            } else {
                WebPageOpener.open(url, "");
            }
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
        }
    }

    /**
     * 已恢复系统的休眠时间
     */
    private void restoreScreenTimeout() {
        // The rest reminder is scheduled before the try block, so it runs even if reading the
        // system setting fails.
        scheduleRestReminder();
        try {
            // Catching Throwable also covers a missing timeout setting and a detached fragment,
            // where getActivity() returns null; in both cases only a log entry is written.
            activity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            activity.restScreenOn();
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Overwrites all four edges of the one shared Rect instead of allocating a new one on each
     * call.
     */
    private final void setClipRect(int left, int top, int right, int bottom) {
        if (visibleRect == null)
            visibleRect = new Rect();
        visibleRect.left = left;
        visibleRect.top = top;
        visibleRect.right = right;
        visibleRect.bottom = bottom;
    }

    private void openSettings() {
        // The settings screen starts after a 300 ms delay; its result comes back under request
        // code 17.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreSystemStatusBar();
                Intent intent = new Intent(getActivity(), ActivityReaderSetting.class);
                intent.putExtra("free_type", isFreeAdShown());
                intent.putExtra("is_fine_book", isLoadingBook());
                intent.putExtra("title", "更多设置");
                intent.putExtra("setting_type", "default");

                // A book with ID 0 is reported to the settings screen as a local book, the same
                // test openBookOverPage uses.
                boolean isLocalBook = bookController != null && bookController.getBook() != null && bookController.getBook().mBookID == 0;
                intent.putExtra("setting_local_book", isLocalBook);
                startActivityForResult(intent, 17);
                Util.overridePendingTransition(getActivity(), com.syhzx.txtFree.R.anim.push_left_in, com.syhzx.txtFree.R.anim.push_left_out);
                ReadEventTracker.onOpenSetting(getBookIdString(), getBookName());
            }
        }, 300L);
    }

    /**
     * Shows the font-download tip at most once per calendar day. It is shown only when no reading
     * panel, layout helper or selection popup is open, no other window is showing, and at least
     * one name in the array is non-empty.
     */
    private void showLostFontsTip(String[] lostFontNames) {
        if (lostFontNames == null)
            return;
        boolean findFont = false;
        if (readPanel != null || layoutHelper != null || annotationView != null)
            return;
        int prevShowTime = SPHelperTemp.getInstance().getInt("showLostFonts", 0);
        if (Util.isToday(prevShowTime))//是否为今天
            return;
        for (int i = 0; i < lostFontNames.length; i++) {
            if (!TextUtils.isEmpty(lostFontNames[i])) {
                findFont = true;
                break;
            }
        }
        if (findFont && !mControl.hasShowWindow()) {
            // The date is stored before the window is shown, so the tip is suppressed for the rest
            // of the day even if the user ignores it.
            SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
            WindowGravity window = new WindowGravity(getActivity().getApplicationContext());
            View v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(com.syhzx.txtFree.R.layout.read_fonts_download, null);
            window.setBodyView(v);
            window.setBodyGravity(80);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip is dismissed using the same ID it was shown with, and the font
                    // plugin opens 300 ms later.
                    mControl.dissmiss(900000004);
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Plugin.startFont(getActivity(), null, 18);
                        }
                    }, 300);
                }
            });
            window.setButtomBackground(com.syhzx.txtFree.R.drawable.bg_bar_buttom);
            mControl.show(900000004, window);
        }
    }

    /**
     * More forwarders: dispatchWindow starts auto-reading with the given window, and
     * refreshCatalog cancels a pending message.
     */
    public static void dispatchWindow(BookBrowserFragment f, WindowBase w) { f.startAutoRead(w); }
    public static Runnable getPendingTask(BookBrowserFragment f) { return f.pendingTask; }
    public static ListDialogHelper getListDialogHelper(BookBrowserFragment f) { return f.mListDialogHelper; }
    public static FragmentPresenter getPresenter4(BookBrowserFragment f) { return f.mPresenter; }
    public static void refreshCatalog(BookBrowserFragment f) { f.cancelPendingMessage(); }

    /**
     * Returns false when there is no layout engine or the catalog is null or empty. Otherwise it
     * clears the engine's catalog and rebuilds it between addCatalogStart and addCatalogOver.
     */
    private boolean buildCatalog() {
        if (layoutCore == null) return false;
        List<ChapterItem> catalog = bookController.getCatalog(false);
        if (catalog != null) {
            int count = catalog.size();
            if (count <= 0) return false;

            ChapterItem item;
            layoutCore.clearCatalogList();
            layoutCore.addCatalogStart(bookController.getCatalogStartId(), bookController.getCatalogStartCount());

            for (int index = 0; index < count; index++) {
                item = catalog.get(index);
                // Only EBK3ChapterItem entries carry the word count, edit version and deleted flag
                // the engine needs; other entries are skipped, and true is still returned even if
                // none were copied.
                if (item != null && item instanceof EBK3ChapterItem) {
                    EBK3ChapterItem c = (EBK3ChapterItem) item;
                    layoutCore.addCatalogItem(c.mName, c.mWordCount, c.getChapIndex(), c.getEditVersion(), c.isDeleted());
                }
            }
            layoutCore.addCatalogOver();

            return true;
        }
        return false;
    }

    private void bindSearchListener() {
        searcher.setListener(new Searcher.OnSearchListener() {

            // The search window is looked up on every callback, so events arriving while it is
            // closed or replaced by another window type are dropped.
            private WindowReadSearch getView() {
                AbsWindow view = mControl.getWindow(800000000);
                if (view instanceof WindowReadSearch)
                    return (WindowReadSearch) view;
                return null;
            }

            @Override
            public void onSearchChange() {
                WindowReadSearch searchBar = this.getView();
                if (searchBar != null) {
                    searchBar.onSearchChange();
                }
            }

            @Override
            public void onSearchComplete(boolean bool, boolean hasResult) {
                WindowReadSearch searchBar = this.getView();
                if (searchBar != null) {
                    // When bool is true the search ended and hasResult is passed on; when it is
                    // false the bar is told the search succeeded.
                    if (bool) {
                        searchBar.onSearchEnd(hasResult);
                    } else {
                        searchBar.onSearchOK();
                    }
                }
            }

            @Override
            public void onSearchStart() {
                WindowReadSearch searchBar = this.getView();
                if (searchBar != null) {
                    searchBar.onSearchStart();
                }
            }
        });
    }

    /**
     * Each call replaces any existing popup with a new one, built on the container and controller,
     * that shows msg.str1.
     */
    private final void showSelectionPopup(JNIMessageStrs msg, Rect location) {
        annotationView = new ReadProgressHelper(getActivity(), container, bookController);
        annotationView.setCallback(new ReadProgressHelper.ProgressCallback() {
            @Override
            public void onClosed() {
                // Clearing the field when the popup closes lets showLostFontsTip run again.
                BookBrowserFragment.setReadProgressHelper(BookBrowserFragment.this, null);
            }

            @Override
            public void onOpened() {
                // do nth
            }
        });
        annotationView.show(msg.str1);
    }

    /**
     * With no book loaded, the bundle stays empty but the gift page still opens if an activity is
     * attached, under request code 8457.
     */
    private void openSendGift() {
        Bundle bundle = new Bundle();
        if (null != bookController && null != bookController.getBook() && null != bookController.getBook()) {
            bundle.putString("id", String.valueOf(bookController.getBook().mBookID));
            bundle.putInt("chapterId", bookController.getChapterIndex());
            bundle.putInt("fromType", 2);
            bundle.putString("name", bookController.getBook().mName);
            SendGiftTracker.onOpen(String.valueOf(bookController.getBook().mBookID), bookController.getBook().mName);
        }
        if (getActivity() != null)
            PluginNavigator.startFragment(true, getActivity(), PluginNavigator.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
    }

    private void dismissWindow(int windowType) {
        mControl.dissmiss(windowType);
        // The listener is copied to a local variable so the null check and the call act on the
        // same object.
        ChapterHelper listener = chapterListener;
        if (listener != null) {
            listener.onWindowDismiss();
        }
    }

    public String getCurrentChapterName() {
        Object catalogItemCur = layoutCore.getCatalogItemCur();
        // The instanceof test already rejects null; a missing item or an item of another type
        // gives an empty string.
        return catalogItemCur != null && catalogItemCur instanceof ChapterItem
                ? ((ChapterItem) catalogItemCur).getName() : "";
    }

}
