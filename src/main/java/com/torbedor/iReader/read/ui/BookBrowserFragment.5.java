/*
 * Sets up and drives a reading screen once a book has been opened: onBookOpenSuccess either stops
 * early to retry or fail, or goes on to set page layout constants, build helpers, start
 * reading-duration and tracking, and request a screen orientation. setupReadMenu wires the menu
 * bar's slider, step buttons and chapter buttons to bookController. It also builds the
 * page-division and navigation callbacks that report progress back to that same bar.
 * showReadFontWindow builds the font and style window from ConfigMgr data and clears the current
 * window when it closes. State is shared through public fields, which static helpers that take the
 * fragment read and change.
 */
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.voice.entity.Relation;

import banner.BannerController;
import app.pay.BehaviorLogger;
import bookcontrol.BookBrowserController;
import bookcontrol.CatalogReadController;
import bookcontrol.OnlineReadPresenter;
import bookshelf.BookShelfManager;
import ideamark.IdeaMarkController;
import ideamark.PageLayoutConstants;
import ideamark.PageMarginConstants;
import java.util.Map;
import magazine.MagazineSubscriptionManager;
import pagecontrol.PageController;
import permission.ReadPermissionHelper;
import presenter.BookBrowserPresenter;
import readhelper.ChapterHelper;
import readhelper.FlipHelper;
import readhelper.FragmentListener;
import readhelper.ReadLayoutHelper;
import readhelper.ReadProgressHelper;
import relation.RelationManager;
import seekbar.ChangeSeekListener;
import serialbook.SerialBookManager;
import tracker.ReadEventTracker;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback,
        JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {

    /**
     * Zero means no jump after opening; any other value n is passed to core.createPosition as n -
     * 1 and opened there, so 3 becomes 2.
     */
    public int bookDetailMode;
    /**
     * When non-empty, the opening progress dialog and the first-run guide are skipped, and the
     * start position may be reset through shouldShowNotice.
     */
    public String bookDetailData;
    public boolean isAwaitingFee = false;
    public boolean canFinishAfterResult;
    public String bookType = "";
    public String bookPath;
    public String adInsertPageKey = "ad_insert_page_new";

    public BroadcastReceiver dateChangeReceiver;

    public Activity_BookBrowser_TXT activity;
    public BookBrowserController bookController;
    public Rect visibleRect;
    public BookView bookView;
    public LayoutCore layoutCore;
    public boolean isNightMode;
    public float brightness;
    public int currentPageIndex = 1;
    public int pageIndex;
    /**
     * Stays -1 until onBookOpenSuccess sets it to the current chapter index plus one (chapter
     * index 0 gives 1) and passes it to commentLoader.applyConfig.
     */
    public int configId = -1;
    public int lastChapterIndex = -1;
    public LayoutInflater layoutInflater;
    public View rootView;
    public boolean autoStartFlag;
    public AbsWindow currentWindow2;
    public boolean isPaused;
    public boolean isPaused2;
    public boolean isChapterBuying;
    /**
     * Re-read from the "readFeePageSwitch" preference on every successful open, defaulting to true
     * when the key is absent.
     */
    public boolean feeEnabled = true;
    /**
     * When true, onBookOpenSuccess skips the bookDetailData position handling entirely.
     */
    public boolean isBookEncrypted = false;
    /**
     * Set only by the seek buttons on type-10 books, and only when neither b3 nor b4 ended the
     * handler early.
     */
    public boolean groupPageSeeked = false;
    public IdeaMarkController commentLoader;
    public Searcher searcher;
    public boolean isAdVideoPlaying = false;
    public boolean chapterEndTipShown;
    public WindowBase currentWindow3;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public View.OnKeyListener keyListener;
    public GestureDetector gestureDetector;
    public ReadDuration readDuration;
    public ReadDuration adReadDuration;
    public String bookId;
    public SystemBarTintManager systemBarTint;
    public IReadWidget readWidget;
    public boolean guideShown;
    public boolean fromShelf;
    public FrameLayout container;
    public BannerController bookInfoView;
    public GuideUI guideUI;
    public ReadProgressHelper annotationView;
    public ReadLayoutHelper readLayoutHelper;
    /**
     * Cleared when bookDetailData is present but shouldShowNotice is false, so the position is
     * left as it was.
     */
    public boolean firstPage = true;
    public ConfigChanger configChanger;
    public LayoutConfig configListener;
    /**
     * Magazine subscription flag; once true it stays true, because both lookups in
     * onBookOpenSuccess run only while it is false.
     */
    public boolean isPaused3;
    public GalleryManager galleryManager;
    public ChapterHelper chapterListener;
    public TWSManager twsManager;
    public PageController ttsController;
    public FlipHelper autoScrollHelper;
    public boolean autoBuy;
    public boolean isAutoFlipEnabled = true;
    public boolean isAutoScrollPending;
    public boolean isAdDrawn;
    public boolean isAutoBrightness;
    public boolean chapterCommentLoadFinished = false;
    public String oauth;
    public boolean isFontSwitching = false;
    public boolean chapterIndexNotified;
    public CountDownTimer countDownTimer;
    public boolean touchEnabled;
    public boolean isAdShowing;
    public HighLighter highLighter;
    public float downX;
    public int lastIndex = -1;
    /**
     * Counts only open errors 601 and 603; the other retryable codes leave it unchanged.
     */
    public int chapRetryCount;
    /**
     * Created lazily once, then rebound to the book and layout core on every successful open of an
     * online book.
     */
    public SerialBookManager adController2;

    public MotionEvent lastMotionEvent = null;
    public JNINavigationCallback navigationCallback;
    /**
     * Non-null only when the menu uses page numbers; otherwise setupReadMenu sets it back to null.
     */
    public JNIDividePageCallback dividePageCallback;

    /**
     * Applies the relation to this fragment and then records that one has arrived; loadRelation in
     * onBookOpenSuccess registers it only for books with a non-zero id.
     */
    public RelationManager.RelationListener relationListener = new RelationManager.RelationListener() {
        @Override
        public void onRelation(Relation relation) {
            applyRelation(BookBrowserFragment.this, relation);
            BookBrowserFragment.this.hasReaderRelation = true;
        }
    };

    /**
     * Binds the slider, step buttons and previous/next/reset buttons to bookController, and builds
     * the callbacks that report division and navigation progress to the same bar.
     */
    private void setupReadMenu(ReadMenu_Bar bar) {

        // 是否使用页码显示
        boolean usePageMode = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;

        // 设置进度条
        bar.initWindowReadProgress(layoutCore, usePageMode, 0, layoutCore.isTwoPage() ? 2 : 1);

        // Read once when the menu is built; the slider, step and chapter handlers all pass it to
        // restorePosition before they move.
        final String position = layoutCore.getPosition();

        // 进度拖动监听
        bar.setListenerChangeSeek(new ChangeSeekListener() {

            @Override
            public void onSeekChanged(View v, float progress) {
                // The floating view is hidden before every slider jump.
                setKnowledgeFloatViewVisible(false);
                bookController.restorePosition(position);
                if (usePageMode)
                    bookController.jumpToPage((int) progress);
                else {
                    // In progress mode the slider value is scaled by 10000, so a value of 5000
                    // reaches seekToProgress as 0.5.
                    bookController.seekToProgress(progress / 10000.0f);
                }
                relayRefreshBar(BookBrowserFragment.this);
                BEvent.event("bkmu1002");
            }
        });

        bar.setListenerSeekBtnClick(new ListenerSeekBtnClick() {

            // b4 and b3 win over the offset b2. In page mode b1 + b2 is the target page, so b1 =
            // 10 and b2 = -1 jumps to page 9. Otherwise only the sign of b2 chooses next or
            // previous, and 0 does nothing.
            @Override
            public void onClick(int b1, int b2, boolean b3, boolean b4) {
                bookController.restorePosition(position);
                // Type-10 books differ: b3 moves a whole chapter rather than a page, b3 and b4
                // return at once, and every other path ends by setting groupPageSeeked.
                if (bookController.getBookItem().mType != 10) {
                    if (b4) {
                        bookController.prevPage(0, 0);
                    } else if (b3) {
                        bookController.nextPage(0, 0);
                    } else if (usePageMode) {
                        bookController.jumpToPage(b1 + b2);
                    } else if (b2 > 0) {
                        bookController.nextPage(0, 0);
                    } else if (b2 < 0) {
                        bookController.prevPage(0, 0);
                    }
                } else {
                    if (b3) {
                        bookController.nextChapter();
                        return;
                    }
                    if (b4) {
                        bookController.prevPage(0, 0);
                        return;
                    }
                    if (usePageMode) {
                        bookController.jumpToPage(b1 + b2);
                    } else if (b2 > 0) {
                        bookController.nextPage(0, 0);
                    } else if (b2 < 0) {
                        bookController.prevPage(0, 0);
                    }
                    groupPageSeeked = true;
                }
            }
        });

        bar.setPreNextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag must be a non-null String; a null tag throws on the compare, and a tag
                // of another type throws on the cast.
                String tag = (String) v.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    // This local position shadows the captured one; the jump happens only when a
                    // saved position exists, but the menu is shown again in every case.
                    String position = bookController.getSavedPosition();
                    if (position != null) {
                        bookController.jumpToPosition(position);
                        relayRefreshBar(BookBrowserFragment.this);
                    }
                    relayShowMenuBar(BookBrowserFragment.this, bar);
                } else if (tag.equalsIgnoreCase("Pre")) {
                    setKnowledgeFloatViewVisible(false);
                    // The tracked chapter number is one-based, so chapter index 4 is reported as
                    // "5".
                    ReadEventTracker.trackPrevChapter(getBookIdString(), getBookName(),
                            "" + (getChapterIndex(BookBrowserFragment.this) + 1));
                    bookController.restorePosition(position);
                    // At the first chapter only a toast is shown and the position stays where
                    // restorePosition left it.
                    if (!bookController.hasPrevChapter()) {
                        APP.showToast(com.syhzx.txtFree.R.string.read_pre_Chap_frist);
                    } else {
                        bookController.prevChapter();
                        relayRefreshBar(BookBrowserFragment.this);
                    }
                    relayShowMenuBar(BookBrowserFragment.this, bar);
                } else if (tag.equalsIgnoreCase("Next")) {
                    setKnowledgeFloatViewVisible(false);
                    ReadEventTracker.trackNextChapter(getBookIdString(), getBookName(),
                            "" + (getChapterIndex(BookBrowserFragment.this) + 1));
                    bookController.restorePosition(position);
                    BehaviorLogger.getInstance().logClick("CLI_bkmu1001", "ReadMenu");
                    // At the last chapter only a toast is shown. Unlike Pre, a successful Next
                    // does not refresh the bar here, and the chapter load follows 200 ms later.
                    if (!bookController.hasNextChapter()) {
                        APP.showToast(com.syhzx.txtFree.R.string.read_next_Chap_last);
                    } else {
                        bookController.nextChapter();
                        getRootView(BookBrowserFragment.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadChapter(BookBrowserFragment.this, false, false);
                            }
                        }, 200);
                    }
                    relayShowMenuBar(BookBrowserFragment.this, bar);
                }
            }
        });
        // The division callback is needed only when positions are shown as page numbers. onChange
        // forwards the engine's ratio to the bar, and onEnd reports 99 and schedules a refresh.
        if (usePageMode) {
            dividePageCallback = new JNIDividePageCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    bar.onChangeDivideStatus(99);
                    scheduleRefresh(BookBrowserFragment.this);
                }

                @Override
                public void onChange(int pRatio) {
                    bar.onChangeDivideStatus(pRatio);
                }
            };
        } else {
            dividePageCallback = null;
        }

        // Built in both modes; a successful navigation reports 99 to the bar, the same value the
        // division callback sends on its end.
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                bar.onChangeDivideStatus(99);
            }
        };
    }

    /**
     * Post-open setup. If the book failed to open, it shows a progress dialog for retryable errors
     * or reports failure and finishes, then returns. Otherwise it configures layout, helpers,
     * tracking and orientation. eventType is only forwarded to dispatchPageEvent.
     */
    private final void onBookOpenSuccess(int eventType) {
        activity.onBookOpened();
        // Both pause flags are cleared first; error 613 sets isPaused again further down.
        isPaused = false;
        isPaused2 = false;
        // Serialized-EPUB branch. The casts need bookController to be a CatalogReadController
        // here, or they throw ClassCastException.
        if (isSerializedEpub()) {
            if (bookController.isChapterLoaded()) {
                if (isAdLoading()) {
                    insertChapterPageAd();
                    layoutCore.setCatalogStatus(((CatalogReadController) bookController).isCatalogCompleted());
                    if (bookController.getBookItem() != null) {
                        // The book's end status becomes 1 when the catalog is complete and 0
                        // otherwise, so it matches what was just passed to setCatalogStatus.
                        bookController.getBookItem().mBookOverStatus = ((CatalogReadController) bookController).isCatalogCompleted() ? 1 : 0;
                    }
                }
            }
        } else {
            // For other books the engine is told the catalog is complete only when the stored end
            // status is already 1.
            if (bookController.getBookItem() != null && bookController.getBookItem().mBookOverStatus == 1) {
                layoutCore.setCatalogStatus(true);
            }
        }

        if (!isSerializedEpub()) {
            if (bookController.isChapterLoaded()) {
                insertChapterPageAd();
            }
        }

        // Online presenters are attached here and attached again further down, after initOnline.
        if (bookController instanceof OnlineReadPresenter) {
            ((OnlineReadPresenter) bookController).attachFragment(this);
        }
        if (!isBookEncrypted) {
            if (!TextUtils.isEmpty(bookDetailData)) {
                if (shouldShowNotice()) {
                    // The position is reset only when createPosition returns non-null; otherwise
                    // the earlier position stands.
                    String tempPosition = core.createPosition(0, 1, false);
                    if (tempPosition != null) {
                        bookController.setPositionLocal(tempPosition);
                    }
                } else {
                    firstPage = false;
                }

            }
        }
        boolean chapterLoaded = bookController.isOpened();

        feeEnabled = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        if (!chapterLoaded) {
            boolean retry = false;
            if (isSerializedEpub()) {
                ZLError error = layoutCore.getOpenError();
                // Only these error codes on a serialized EPUB count as retryable. Any other code,
                // a null error, or a non-serialized book takes the failure path below.
                if (error != null && (error.code == 601
                        || error.code == 603
                        || error.code == 607
                        || error.code == 608
                        || error.code == 609
                        || error.code == 610
                        || error.code == 613)) {
                    retry = true;
                    if (error.code == 601 || error.code == 603) {
                        chapRetryCount++;
                    }
                    // The cancellable dialog appears only without bookDetailData. Cancelling
                    // closes the screen unless a download is still pending for this fragment.
                    if (TextUtils.isEmpty(bookDetailData)) {
                        String cancel = getResources().getString(com.syhzx.txtFree.R.string.opening_tip);
                        showProgressDialog(cancel, new APP.DownloadCancelCallback() {
                            @Override
                            public void onCancel(Object obj) {
                                if (!isDownloadPendingOf(BookBrowserFragment.this)) {
                                    setScrollingFlag(BookBrowserFragment.this, true);
                                    BookShelfManager.getInstance().cancelOpen();
                                    finish();
                                }
                            }

                        }, null);
                    }
                    if (error.code == 613) {
                        isPaused = true;
                    }
                }
            }
            if (!retry) {
                // Stays -1 when the layout core is null or reports no error, so the failure
                // message still carries a number.
                int errorCode = -1;
                if (layoutCore != null && layoutCore.getOpenError() != null)
                    errorCode = layoutCore.getOpenError().code;
                finishOpenFailure(9, null,
                        "on onJNIEventBookOpenSuccess" + " -- getOpenError=" + errorCode
                                + "::");
                finish();
            }
            // Both the retry and the failure paths end here, so none of the setup below runs for a
            // book that did not open.
            return;
        } else {
            // Covers a serialized EPUB whose chapters are not loaded yet; the loaded case was
            // already handled near the start of the method.
            if (isSerializedEpub() && !bookController.isChapterLoaded()) {
                if (isAdLoading()) {
                    insertChapterPageAd();
                    layoutCore.setCatalogStatus(((CatalogReadController) bookController).isCatalogCompleted());
                    if (bookController.getBookItem() != null) {
                        bookController.getBookItem().mBookOverStatus = ((CatalogReadController) bookController).isCatalogCompleted() ? 1 : 0;
                    }
                }
            }
        }
        updateAdExtras();

        // The ad side is told the chapter index only once per fragment, and a negative index from
        // getPositionChapIndex is raised to 0.
        if (!chapterIndexNotified) {
            chapterIndexNotified = true;
            int index = core.getPositionChapIndex(bookController.getChapterStartPosition());
            if (index < 0) {
                index = 0;
            }
            notifyChapterIndexToAd(index);
        }


        loadBetweenPageAds();

        // These are static fields, so the values chosen here apply to every reader that uses them:
        // 8/8/8/8/20 for an unloaded serialized EPUB, and 1/1/1/1/4 otherwise.
        if (isSerializedEpub() && !bookController.isChapterLoaded()) {
            PageLayoutConstants.headerHeight = 8;
            PageLayoutConstants.footerHeight = 8;
            PageMarginConstants.topMargin = 8;
            PageMarginConstants.bottomMargin = 8;
            PageMarginConstants.lineSpacing = 20;
        } else {
            PageLayoutConstants.headerHeight = 1;
            PageLayoutConstants.footerHeight = 1;
            PageMarginConstants.topMargin = 1;
            PageMarginConstants.bottomMargin = 1;
            PageMarginConstants.lineSpacing = 4;
        }
        configId = 1 + layoutCore.getChapIndexCur();
        commentLoader.applyConfig(configId, configListener);
        setChapterIndex(bookController.getChapterId());
        onPageTurnEnd();
        initTouchListener();
        initKeyListener();
        // A new FlipHelper is built on every successful open, replacing the one from a previous
        // open.
        autoScrollHelper = new FlipHelper(activity, bookView, highLighter, layoutCore, bookController);
        if (bookController instanceof OnlineReadPresenter) {
            OnlineReadPresenter presenter = (OnlineReadPresenter) bookController;
            presenter.initOnline();
            presenter.loadContent(false, null);
            presenter.startTracking();
            presenter.attachFragment(this);
        }

        // The widget is created only once. If the proxy returns null, setup is skipped here and
        // tried again on the next open.
        if (readWidget == null) {
            BusinessProxy businessProxy = ProxyFactory.createProxy(BusinessProxy.class);
            readWidget = businessProxy.getReadWidget(getActivity(), container);
            if (readWidget != null) {
                readWidget.initDataManager(String.valueOf(bookController.getBookItem().mBookID),
                        getChapterPageCount());
                readWidget.setBookName(bookController.getBookItem().mName);
                readWidget.setFileName(bookPath);
            }
        }
        BookItem bookItem = bookController.getBookItem();
        // A missing book item gives the id "0". The lines below call getBookItem() directly, so
        // the item is expected to be present from here on.
        this.bookId = bookItem == null ? "0" : String.valueOf(bookItem.mBookID);
        if (bookItem != null) {
            // A cover is downloaded only for books with a non-zero id whose cover file is not on
            // disk yet.
            if (bookItem.mBookID != 0 && !FILE.isExist(bookItem.mCoverPath)) {
                String url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
                String path = PATH.getCoverPathName(bookItem.mFile);
                VolleyLoader.getInstance().get(url, path, null);
            }
        }
        if (bookController.getBookItem().mResourceType == 1) {

            // 上报杂志埋点
            Map<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(bookController.getBookItem().mBookID));
            map.put("magazingID", String.valueOf(bookController.getBookItem().mResourceId));
            map.put("src", String.valueOf(bookController.getBookItem().mBookSrc));
            map.put("bookname", bookController.getBookItem().mName);
            BEvent.event("bk_magazine", map);

            chapterListener = new ChapterHelper(activity, layoutCore, bookController);
            // A non-zero stored int under the resource id counts as subscribed. If it is absent or
            // zero, a subscription count above 0 is used instead.
            if (!isPaused3)
                isPaused3 = SPHelper.getInstance().getInt(
                        String.valueOf(bookController.getBookItem().mResourceId), 0) == 0 ? false
                        : true;
            if (isPaused3 == false)
                isPaused3 = MagazineSubscriptionManager.getInstance().getSubscribeCount(
                        bookController.getBookItem().mResourceId) > 0;
            if (isPaused3 == true) {
                chapterListener.onSubscribed();
            }
        }

        // The first-run guide needs no bookDetailData, an unset "guideNew12" flag and a non-free
        // user, and it stays hidden while TWS is enabled. The free-user check is made again on
        // dismissal, which may then go to page index 1 instead of the menu.
        if (TextUtils.isEmpty(bookDetailData) && !SPHelperTemp.getInstance().getBoolean("guideNew12", false) && !ReadPermissionHelper.isFreeUser()) {
            if (twsManager != null && twsManager.enabled) {
            } else {
                if (guideUI == null) {
                    guideUI = new GuideUI();
                }
                guideUI.showGuideReaderCenter(getActivity(), "guideNew12");
                guideShown = true;
                guideUI.setmIDismissListener(new GuideUI.DismissListener() {
                    @Override
                    public void onDismiss(String name) {
                        if ("guideNew12".equals(name)) {
                            if (ReadPermissionHelper.isFreeUser()) {
                                setPageIndex2(BookBrowserFragment.this, 1);
                            } else {
                                showMenu();
                            }
                        }
                    }
                });
            }
        }
        galleryManager = new GalleryManager(activity, layoutCore);

        readDuration();
        if (bookDetailMode != 0) {
            layoutCore.onGotoPosition(core.createPosition(bookDetailMode - 1, 0, false));
        }
        // Relations are requested only for books with a non-zero id; the result arrives later
        // through relationListener.
        if (bookController.getBookItem().mBookID != 0) {
            RelationManager.getInstance().loadRelation(bookController.getBookItem().mBookID, 3, 1, relationListener);
        }

        canFinishAfterResult = true;
        if (bookView != null) {
            bookView.setCallOnJNIEventBookOpenSuccess(true);
        }
        adReadDuration.setBookId(bookId);

        readDuration.setBookId(bookId);
        String chapterId = String.valueOf(getCurrentChapterId());
        // While TTS runs, the chapter id is added to adReadDuration; otherwise the chapter index,
        // not the id, is added to readDuration.
        if (ttsController != null && ttsController.isRunning()) {
            adReadDuration.appendChapter(chapterId);
        } else {
            String index = String.valueOf(bookController.getCurrentChapter());
            readDuration.appendChapter(index);
        }
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = bookId;
        data.page_name = bookController.getBookItem().mName;
        data.cli_res_type = "show";
        Map<String, String> ext = new ArrayMap<String, String>();
        ext.put("cid", String.valueOf(bookController.getChapterId()));
        ext.put("tg", String.valueOf(bookController.getBookItem().mType));
        data.ext = ext;
        Util.showEvent(data);
        // The engine's network chapter limit is raised only when the book reports new chapters, so
        // a count of 0 leaves it unchanged.
        if (bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mNewChapCount > 0) {
            layoutCore.setNetMaxChapterIndex(bookController.getBookItem().mNewChapCount);
        }
        if (bookController != null && bookController.getBookItem() != null) {
            // The update-notify state is fetched only for unfinished online books (end status 0,
            // non-zero id) whose chapters are not loaded.
            if (!bookController.isChapterLoaded() && bookController.getBookItem().mBookID != 0 && bookController.getBookItem().mBookOverStatus == 0) {
                fetchUpdateNotifyState();
            }
        }
        showDeleteContentDialog();

        loadBookRecommend();

        removeBookCache();

        onAdStateChanged(false, true);
        updateHeaderVisibility(false);
        showVipToastFor(getBookIdString());
        loadBookConfig(getBookIdString());
        // SerialBookManager is skipped in lite mode and for books with id 0. An existing manager
        // is reused, with its render config and book binding refreshed.
        if (!FreeControl.getInstance().isCurrentLiteMode()) {
            if (bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID != 0) {
                if (adController2 == null)
                    adController2 = new SerialBookManager();
                adController2.setRenderConfig(configChanger.getRenderConfig());
                adController2.bindBook(this, bookController, layoutCore, bookController.getBookItem().mBookID);
                adController2.setBookId(bookController.getBookItem().mBookID);
            }
        }
        // When TWS is enabled, it starts from the position twsManager supplies.
        if (twsManager.enabled) {
            startTws(twsManager.getStartPosition(), 0);
        }
        dispatchPageEvent(eventType, 1, false, null);

        mPresenter.loadBookInfo(getBookIdString());

        updateCircleInfo();
        isAdDrawn = true;
        // When the direction is not 1, or a free-mode ad is showing, the screen goes portrait, the
        // dialog view is requested and isAdVideoPlaying is set; otherwise it goes landscape. Both
        // changes run 200 ms later.
        if (getScreenDirection() != 1 || isFreeModeShowingAd()) {
            isAdVideoPlaying = true;
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity(BookBrowserFragment.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getActivity(BookBrowserFragment.this).getAlertDialogController().requestView();
                }
            }, 200);
        } else {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity(BookBrowserFragment.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }, 200);
        }

        createChapterRecord();
        // The presenter may be null, so the book-loaded notice and the chapter request are guarded
        // separately from the loadBookInfo call above.
        if (mPresenter!=null){
            mPresenter.onBookLoaded(getBookKey(),getBookName());
            mPresenter.requestChapter(getBookIdString(),false);
        }
    }

    /**
     * The window needs layouts, themes and styles; if any of those lists is empty, nothing is
     * shown.
     */
    private void showReadFontWindow() {
        if (ConfigMgr.getInstance().getLayouts().size() == 0 || ConfigMgr.getInstance().getThemes().size() == 0 || ConfigMgr.getInstance().getStyles().size() == 0) {
            return;
        }

        // 0 means the book is not in page mode, 1 means single-page and 2 means two-page; the
        // value goes to the WindowReadFont constructor.
        int pageType = 0;
        if (bookController.isPageMode()) {
            if (bookController.isTwoPageMode()) {
                pageType = 2;
            } else {
                pageType = 1;
            }
        }

        WindowReadFont window = new WindowReadFont(getActivity(), bookController, layoutCore.getLanguageMode(), pageType, isFreeAdShown());
        window.setSerialBookManager(adController2);
        // Kept as the current window so later code can reach it; the close listener sets the
        // current window back to null.
        currentWindow3 = window;
        String familyName = configChanger.getRenderConfig().getFontFamily();
        if (familyName != null) {
            familyName.equals("");
        }

        window.isImmersive = isImmersive2();
        int fontSize = configChanger.getRenderConfig().getFontSize();
        window.setListener(fontSize, fontListener);

        window.setUserSet(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.getInstance().getReadConfig().mUseLayout, ConfigMgr.getInstance().getReadConfig().mUseStyle);

        window.setSummaryMap(ConfigMgr.getInstance().getThemes(), ConfigMgr.getInstance().getStyles(),
                ConfigMgr.getInstance().getLayouts());

        window.setListenerStyleItem(fontChangeListener);
        setupReadTypeWindow(window);
        // On close, a pending selection is cleared and logged as a brightness click tagged with
        // the day or night mode. Then the navigation bar is closed, guide 19 is dismissed if it is
        // showing, and the current window is cleared.
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int eventType) {
                if (isSelecting(BookBrowserFragment.this)) {
                    setSelecting(BookBrowserFragment.this, false);

                    Map<String, String> map = new ArrayMap<String, String>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    map.put("book_type", bookType);
                    BEvent.clickEvent(map, true, null);
                }
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
                if (guideOf(BookBrowserFragment.this) != null && guideOf(BookBrowserFragment.this).getGuideSN() == 19) {
                    guideOf(BookBrowserFragment.this).dismiss();
                }
                setCurrentWindow(BookBrowserFragment.this, null);

            }

            @Override
            public void onOpened(int eventType) {
            }
        });
        // The orientation menu and the "guideOld19" guide are set up only after the window has
        // been handed to mControl.
        mControl.show(900000001, window);
        setupScreenOrientationMenu(window.getWindowReadType());
        showGuide("guideOld19");
    }

    /**
     * Static accessor for code that has only the fragment instance.
     */
    public static boolean getTouchEnabled(BookBrowserFragment fragment) {
        return fragment.touchEnabled;
    }

    /**
     * Static accessor reporting whether onBookOpenSuccess showed the first-run guide.
     */
    public static boolean getGuideShown(BookBrowserFragment fragment) {
        return fragment.guideShown;
    }
}
