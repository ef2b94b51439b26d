/*
 * Reading screen that ties the native layout core (layoutCore), the book controller and the
 * presenter to menus, highlights, paid chapter downloads, the knowledge feed and auto scrolling.
 * Native events such as highlight clicks come in through the JNI callback interfaces and are
 * turned into menus anchored on visibleRect. The paid pack flow has two steps: checkChapterPackFee
 * starts a download from the first chapter that still needs one, and handleFeePackResult reads the
 * returned ChapPackFeeInfo to open the fee page or keep downloading. Much of the work is posted to
 * the fragment handler with short delays, and the public static accessors expose fields and
 * private methods to code outside the class.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.knowledge.ui.ActivityKnowledge;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.voice.entity.Relation;

import adfree.AdFreeManager;
import bookcore.BookBrowserController;
import bookcore.CatalogReadController;
import bookpath.BookPathHelper;
import bookpresenter.BookBrowserPresenter;
import chappack.BookCloudManager;
import chappack.BookShelfManager;
import idea.IdeaDialog;
import idea.IdeaMarkController;
import readui.ChapterHelper;
import readui.FragmentListener;
import readui.LinkHandler;
import readui.PageDivider;
import relation.RelationManager;
import serial.SerialBookManager;
import storage.SharedStore;
import tracker.ReadEventTracker;
import utils.StringUtil;
import vipbook.VipBookInfoLoader;
import vipbookbean.VipBookInfo;
import webjump.PageJumper;

/**
 * Receives native layout events, token loading, chapter keyword callbacks and EPUB font switch
 * notices, and acts as the FragmentListener for the reading UI, with a BookBrowserPresenter as its
 * presenter.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {

    /**
     * Native layout engine, queried for the current chapter, sub page, catalog size, two-page mode
     * and fee page state, and driven to jump to positions and start auto scrolling.
     */
    public LayoutCore layoutCore;
    public boolean isPendingAction;
    /**
     * Set by updatePageIndexes together with chapSubPageIndex; it holds the core chapter index
     * after mapping through bookController.toChapterIndex.
     */
    public int lastChapIndex;
    public int chapSubPageIndex;
    public ChapterHelper chapterHelper;
    public boolean isBookOpened;
    /**
     * checkChapterPackFee does nothing unless this flag is true.
     */
    public boolean feeOrderPending;
    public CommonWindow commonWindow;
    public WindowWebView webWindow;
    public JNINavigationCallback navigationCallback;
    public GestureDetector gestureDetector;
    public IdeaDialog bookTipsCache;
    public VIPBookToastView vipToastView;
    public BookView bookView;
    public boolean isLayoutReady;
    public SerialBookManager adController2;
    public LinkHandler linkHandler;
    public IdeaMarkController commentLoader;
    public boolean isToastShown;
    public PageDivider bookInfo;
    public Relation currentRelation;
    /**
     * When its tag is set, it holds a position string that openKnowledgeFeed hands to
     * layoutCore.onGotoPosition in recover mode.
     */
    public KnowledgeFloatView knowledgeFloatView;
    public FrameLayout container;
    public boolean isFirstLayout;
    public boolean isPageChanged;
    /**
     * Bounds of the clicked highlight's menu anchor; while it is null a highlight click still
     * loads the highlight but shows no menu.
     */
    public Rect visibleRect;
    /**
     * Replaced on every highlight click, including with null when the database has no record for
     * the key.
     */
    public BookHighLight highLight;
    public WindowBase currentWindow3;
    /**
     * One-shot flag: restoreScrollAfterLayout clears it before posting the mode change, so each
     * refresh triggers at most one change.
     */
    public boolean isRefreshing;
    public String bookId;
    public Activity_BookBrowser_TXT activity;
    public View rootView;
    public BookBrowserController bookController;
    public boolean isLoadFinished;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * Both indexes start at -1 until a value is stored, for example through setPageIndex2.
     */
    public int pageIndex2 = -1;
    public int lastChapterIndex3 = -1;
    public boolean isAutoScrollPending = false;
    public boolean isFontSwitching = false;
    public String bookType = "";
    /**
     * Stores a loaded relation on the fragment through setRelation and marks hasReaderRelation as
     * true.
     */
    public RelationManager.RelationListener relationListener = new RelationManager.RelationListener() {
        @Override
        public void onRelationLoaded(Relation relation) {
            BookBrowserFragment.setRelation(BookBrowserFragment.this, relation);
            hasReaderRelation = true;
        }
    };

    /**
     * Runs 250 ms later so the menu can settle; it first reports a menu event and then opens the
     * book forum page for the current chapter.
     */
    private void openBookBbs() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> map = new ArrayMap<>();
                // pos is the ordinal of bookview_top_menu, sent as a decimal string.
                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                map.put("bid", String.valueOf(bookController.getBookItem().mBookID));
                // The event sends a 1-based chapter number taken from the core index (index 4
                // gives "5"), while the URL below uses getCurrentChapterId instead.
                map.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", map);
                int chapterId = getCurrentChapterId();
                String url = URL.URL_BOOK_BBS + bookController.getBookItem().mBookID + "&cid=" + chapterId
                        + "&pk=client_readMenu";
                PageJumper.openUrl(getActivity(), url, false, false);
            }
        }, 250L);
    }

    /**
     * The event value is used directly as the highlight key ID for the database lookup.
     */
    private final void onHighLightClick(int iEventType) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        highLight = DBAdapter.getInstance().queryHighLightByKeyID(iEventType);
        if (highLight == null)
            return;

        if (visibleRect != null) {
            // The menu range runs from the top-left to the bottom-right corner of visibleRect.
            TwoPointF range = new TwoPointF();
            range.mPoint1 = new PointF(
                    visibleRect.left, visibleRect.top);
            range.mPoint2 = new PointF(
                    visibleRect.right, visibleRect.bottom);
            showHighlightMenu(range, true, true);
        }
    }

    /**
     * Both indexes are read from the core at the same moment so that they describe the same page.
     */
    private void updatePageIndexes() {
        lastChapIndex = bookController.toChapterIndex(layoutCore.getChapIndexCur());
        chapSubPageIndex = layoutCore.getChapSubPageIndexCur();
    }

    /**
     * The static helpers below read or write fields or call private methods of the given fragment;
     * each setter returns the value it stored so it can be used inside an expression.
     */
    public static View getRootView(BookBrowserFragment fragment) {
        return fragment.rootView;
    }

    public static void callShowIdeaDialog(BookBrowserFragment fragment) {
        fragment.showIdeaDialog();
    }

    public static boolean setPendingAction(BookBrowserFragment fragment, boolean pendingAction) {
        fragment.isPendingAction = pendingAction;
        return pendingAction;
    }

    public static void callCloseHighlightMenu(BookBrowserFragment fragment, boolean z5) {
        fragment.closeHighlightMenu(z5);
    }

    public static boolean getAutoScrollPending(BookBrowserFragment fragment) {
        return fragment.isAutoScrollPending;
    }

    /**
     * Does nothing unless a refresh is pending. The mode change is posted at the front of the
     * queue so it runs before messages already waiting; if there is no handler, the flag is still
     * cleared and nothing runs.
     */
    private void restoreScrollAfterLayout() {
        if (isRefreshing) {
            isRefreshing = false;
            Handler handler = getHandler();
            if (handler != null)
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        BookBrowserFragment.applyModeChange(BookBrowserFragment.this, true);
                    }
                });
        }
    }

    private final void showScrollLongPressTip() {
        // The counter counts the times the tip has been shown. From a stored 0 the count becomes 1
        // and is saved; once 3 is stored, the count of 4 fails the check and is not saved, so the
        // tip appears at most three times.
        int count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0) + 1;
        if (count <= 3) {
            APP.showToast(com.syhzx.txtFree.R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count);
        }
    }

    private void sendDelayedMessage() {
        // Message 200203 is sent after 250 ms; the handler's message code decides what it does.
        getHandler().sendEmptyMessageDelayed(200203, 250L);
    }

    /**
     * Needs both a presenter and a handler. On success it waits 500 ms, skips the tip if the guide
     * is showing, then shows it on the UI thread, and only when the tip has a non-empty title and
     * content. Load failures are ignored.
     */
    private void showVipToast(String id) {
        if (mPresenter != null && getHandler() != null) {
            mPresenter.requestVipBookInfo(id, new VipBookInfoLoader.Callback() {
                @Override
                public void onLoadSuccess(final VipBookInfo info) {
                    BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!BookBrowserFragment.getGuideShown(BookBrowserFragment.this)) {
                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (info != null && info.tip != null && !TextUtils.isEmpty(info.tip.title)
                                                && !TextUtils.isEmpty(info.tip.content)) {
                                            VIPBookToastView view = BookBrowserFragment.getVipToastView(BookBrowserFragment.this);
                                            view.showTip(info.tip.title, info.tip.content);
                                        }
                                    }
                                });
                            }
                        }
                    }, 500L);
                }

                @Override
                public void onLoadFail() {}
            });
        }
    }

    public static void callSendDelayedMessage(BookBrowserFragment fragment) {
        fragment.sendDelayedMessage();
    }

    public static void callClearHighLight(BookBrowserFragment fragment) {
        fragment.clearHighLight();
    }

    public static FragmentPresenter getPresenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static int getPageIndex2(BookBrowserFragment fragment) {
        return fragment.pageIndex2;
    }

    public static boolean setAutoScrollPending(BookBrowserFragment fragment, boolean pending) {
        fragment.isAutoScrollPending = pending;
        return pending;
    }

    /**
     * Acts only when no menu is showing or there is no menu control. With auto scroll enabled the
     * top bar stays hidden; otherwise the presenter is marked as paused by the user, and the bar
     * shows the book key and name only when the config allows it and read mode is on.
     */
    private void resumeAutoScrollOrTopBar() {
        if (mControl == null || !mControl.hasShowMenu()) {
            //恢复状态自动滚动
            boolean scrollEnable = ConfigMgr.getInstance().getReadConfig().mEnableAutoScroll;
            if (scrollEnable) {
                mPresenter.hideTopInfoBar();
            } else {
                mPresenter.pausedByUser = true;
                //恢复状态打开状态栏   & 是阅读模式
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar && isReadModeEnabled()) {
                    mPresenter.showTopInfoBar();
                    mPresenter.setTopInfoBarText(getBookKey(), getBookName());
                } else {
                    mPresenter.hideTopInfoBar();
                }
            }
        }
    }

    /**
     * Runs only for serialized EPUBs with a fee order pending; it returns early if a chapter pack
     * or whole-book pack task for this book is already queued, so no download is started twice.
     */
    private void checkChapterPackFee() {
        if (isSerializedEpub() && feeOrderPending && bookController != null) {
            String localBook = BookPathHelper.getChapPackKey(getBookIdString());
            if (BookShelfManager.getInstance().findTask(localBook) != null) {
                return;
            }
            localBook = BookPathHelper.getBookPackKey(getBookIdString());
            if (BookShelfManager.getInstance().findTask(localBook) != null) {
                return;
            }

            // first chapter from the start index that needs downloading, turned into a 1-based index
            int startIndex;
            // Scans forward from the first chapter. With chapters 0 and 1 ready and chapter 2
            // needing a download, the loop stops at 2 and the increment gives 3. If no chapter
            // needs one, the result is chapterCount + 1.
            for (startIndex = bookController.getFirstChapIndex(); startIndex < bookController.getChapterCount()
                    && !((CatalogReadController) bookController).needsDownload(startIndex); startIndex++) {}
            startIndex++;

            ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
            feeInfo.bookId = getBookId2();
            feeInfo.bookName = getBookName();
            feeInfo.startIndex = startIndex;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + getBookIdString());
            // Starts a download of type 1 using the book key URL, the fee info and the current
            // layout and chapter style.
            BookCloudManager.getInstance().startDownload(1, url, feeInfo, getLayoutInfo(), getChapterStyle());
        }
    }

    /**
     * Passes the arguments in a different order: the anchor, then true, index1, the mode and
     * index2.
     */
    private final void showSelectionAt(int index1, int index2, int mode, Rect anchor) {
        showIdeaDialogAt(anchor, true, index1, mode, index2);
    }

    /**
     * Hides the float view first and, in recover mode, returns the reader to the position stored
     * in its tag before leaving. Portrait is assumed when no host activity is attached, and the
     * result comes back under request code 12289.
     */
    private void openKnowledgeFeed(boolean isRecover, String bookId, String pk, String bfrom) {
        // To Knowledge Activity
        if (getActivity() != null) {
            setKnowledgeFloatViewVisible(false);
            if (isRecover && layoutCore != null && knowledgeFloatView != null && knowledgeFloatView.getTag() != null) {
                layoutCore.onGotoPosition((String) knowledgeFloatView.getTag());
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_key_knowledge_is_portrait",
                    activity != null ? activity.isScreenPortrait() : true);
            bundle.putString("intent_key_knowledge_from", "intent_value_knowledge_feed");
            bundle.putString("intent_key_knowledge_bookid", bookId);
            bundle.putString("intent_key_knowledge_chap", pk);
            bundle.putString("intent_key_knowledge_query", bfrom);
            bundle.putBoolean("intent_key_knowledge_is_recover", isRecover);
            Intent i = new Intent(getActivity(), ActivityKnowledge.class);
            i.putExtras(bundle);
            startActivityForResult(i, 12289);
            Util.overridePendingTransition(APP.getCurrActivity(), com.syhzx.txtFree.R.anim.push_bottom_in,
                    com.syhzx.txtFree.R.anim.push_bottom_out);
        }
    }

    public static WindowBase setCurrentWindow3(BookBrowserFragment fragment, WindowBase window) {
        fragment.currentWindow3 = window;
        return window;
    }

    public static void callCopyHighlightText(BookBrowserFragment fragment) {
        fragment.copyHighlightText();
    }

    public static CommonWindow getCommonWindow(BookBrowserFragment fragment) {
        return fragment.commonWindow;
    }

    public static int setPageIndex2(BookBrowserFragment fragment, int index) {
        fragment.pageIndex2 = index;
        return index;
    }

    public static boolean getLoadFinished(BookBrowserFragment fragment) {
        return fragment.isLoadFinished;
    }

    /**
     * Handles only serialized EPUBs and only a ChapPackFeeInfo payload. A start index past the end
     * index counts as a failed purchase: a toast is shown and, when the start lies within a
     * non-empty catalog, window 900000008 is closed and the fee page is opened.
     */
    private void handleFeePackResult(Message message) {
        if (isSerializedEpub() && message.obj != null && message.obj instanceof ChapPackFeeInfo) {
            ChapPackFeeInfo feeInfo = (ChapPackFeeInfo) message.obj;
            if (feeInfo.startIndex > feeInfo.endIndex) {
                APP.showToast(APP.getResources().getString(com.syhzx.txtFree.R.string.chap_download_buy_fail));
                int totalCount = layoutCore.getCatalogCount();
                if (totalCount > 0 && feeInfo.startIndex <= totalCount) {
                    if (mControl != null && mControl.isShowing(900000008)) {
                        mControl.dissmiss(900000008);
                    }
                    openFeePage(0, true);
                }
            } else {
                // true when no chapter of the listed ranges still needs downloading
                boolean allReady;
                // assetInfo is read as comma-separated "start-end" ranges of 1-based chapters, so
                // j - 1 is checked. With "1-10,20-30" and startIndex 15, the first range ends
                // before 15 and is skipped; the second is scanned from 20 to 30 through
                // needsDownload(19..29).
                if (!StringUtil.isEmpty(feeInfo.assetInfo)) {
                    try {
                        boolean found = false;
                        String[] chapterRang = feeInfo.assetInfo.split(",");
                        int len = chapterRang.length;
                        String[] chaptRangeItems;
                        int tempIndex;
                        for (int i = 0; i < len; i++) {
                            chaptRangeItems = chapterRang[i].split("-");
                            // Entries without exactly two parts are skipped, and so are ranges
                            // whose start is greater than their end.
                            if (chaptRangeItems.length == 2) {
                                int endId = Integer.parseInt(chaptRangeItems[1].trim());
                                if (endId >= feeInfo.startIndex) {
                                    int startId = Integer.parseInt(chaptRangeItems[0].trim());
                                    if (startId <= endId) {
                                        tempIndex = startId > feeInfo.startIndex ? startId : feeInfo.startIndex;
                                        for (int j = tempIndex; j <= endId; j++) {
                                            if (((CatalogReadController) bookController).needsDownload(j - 1)) {
                                                found = true;
                                                break;
                                            }
                                        }
                                    }

                                    // The first chapter that still needs a download ends both
                                    // loops.
                                    if (found) {
                                        break;
                                    }
                                }
                            }
                        }
                        allReady = !found;
                    } catch (Exception e) {
                        // A parse failure counts as not ready, so the download simply continues.
                        allReady = false;
                    }
                } else {
                    // An empty asset list also keeps the download going.
                    allReady = false;
                }
                // When every listed chapter from the start index on is present, the fee page is
                // opened; otherwise the download restarts with the same fee info and an empty URL.
                if (allReady) {
                    if (mControl != null && mControl.isShowing(900000008)) {
                        mControl.dissmiss(900000008);
                    }
                    openFeePage(0, true);
                } else {
                    BookCloudManager.getInstance().startDownload(1, "", feeInfo, getLayoutInfo(), getChapterStyle());
                }
            }
        }
    }

    private final void logVisibility(boolean visible) {
        LOG.E("LOG", "setVisibility:" + visible);
    }

    /**
     * Resets cached relation flags for this book: type 3 clears the player and AI flags, 2 clears
     * player and tts, 1 clears AI and tts, and 0 clears all four including the base key. Any other
     * type changes nothing.
     */
    private void clearRelationCache(int type) {
        if (type == 3) {
            SharedStore.getInstance().putInt("bookRelation_player" + bookId, 0);
            SharedStore.getInstance().putInt("bookRelation_AI" + bookId, 0);
        } else if (type == 2) {
            SharedStore.getInstance().putInt("bookRelation_player" + bookId, 0);
            SharedStore.getInstance().putInt("bookRelation_tts" + bookId, 0);
        } else if (type == 1) {
            SharedStore.getInstance().putInt("bookRelation_AI" + bookId, 0);
            SharedStore.getInstance().putInt("bookRelation_tts" + bookId, 0);
        } else if (type == 0) {
            SharedStore.getInstance().putInt("bookRelation" + bookId, 0);
            SharedStore.getInstance().putInt("bookRelation_player" + bookId, 0);
            SharedStore.getInstance().putInt("bookRelation_AI" + bookId, 0);
            SharedStore.getInstance().putInt("bookRelation_tts" + bookId, 0);
        }
    }

    /**
     * Auto reading first needs the "type_all" right (without it the order screen opens) and a
     * current page that is not an HTML fee page. The remaining steps run through
     * runWithCacheCheck.
     */
    private void startAutoRead(WindowBase current) {

        if (!AdFreeManager.getInstance().hasRight("type_all")) {
            FreeControl.getInstance().jump2OrderFullScreen();
            return;
        }
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(com.syhzx.txtFree.R.string.book_pre_read_auto_scroll);
            return;
        }
        runWithCacheCheck(() -> {
            if (current != null) {
                current.closeWithoutAnimation();
            }

            // Two-page and vertical layouts are refused with a toast and the scroll is not
            // started.
            if (layoutCore.isTwoPage()) {
                APP.showToast(APP.getString(com.syhzx.txtFree.R.string.double_flip_not_import_autoreading));
            } else if (bookController.isVerticalLayout()) {
                APP.showToast(APP.getString(com.syhzx.txtFree.R.string.vertical_layout_not_import_autoreading));
            } else {
                // A tracking failure is swallowed so that it cannot stop auto reading from
                // starting.
                try {
                    ReadEventTracker.onAutoReadStart(getBookIdString(), getBookName());
                } catch (Exception e) {

                }
                TaskMgr.getInstance().addFeatureTask(11);
                showAutoScrollTip();
                // Disables the knowledge float view and its action view before the scroll starts.
                if (BookBrowserFragment.getKnowledgeFloatView(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getKnowledgeFloatView(BookBrowserFragment.this).setEnabled(false);
                    BookBrowserFragment.getKnowledgeFloatView(BookBrowserFragment.this).actionView.setEnabled(false);
                }
                // Starts the scroll in the core and then hides the top info bar through the
                // presenter.
                layoutCore.onTryStartAutoScroll();
                ((BookBrowserPresenter) BookBrowserFragment.getPresenter2(BookBrowserFragment.this)).hideTopInfoBar();
            }
        });
    }

    public static void callShowBackgroundThemeWindow(BookBrowserFragment fragment) {
        fragment.showBackgroundThemeWindow();
    }

    public static void callShowChapterErrorDialog(BookBrowserFragment fragment) {
        fragment.showChapterErrorDialog();
    }

    public static WindowWebView getWebWindow(BookBrowserFragment fragment) {
        return fragment.webWindow;
    }

    public static int getLastChapterIndex3(BookBrowserFragment fragment) {
        return fragment.lastChapterIndex3;
    }

    public static void callSetupReadMenu(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.setupReadMenu(bar);
    }
}
