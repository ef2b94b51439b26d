/*
 * Hosts the reading screen: it builds a native LayoutCore page engine inside a BookView surface
 * and hands it to the book controller, searcher, TTS controller and TWS manager, and it also
 * drives ad position managers and circle info requests. Control enters through initBookView, which
 * creates the LayoutCore once and registers this fragment for engine events and token loading;
 * openBook then gives that core to the controller. Shared state lives in public fields, and the
 * many static one-line accessors let outside code read or set those fields or call instance
 * methods. exitReader runs the shutdown order: report, save progress, close the engine, set the
 * activity result and finish.
 */
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.HttpChannel;

import bookbrowser.BookBrowserPresenter;

import bookcontroller.BookBrowserController;
import bookcontroller.CircleBookController;
import bookcontroller.OnlineReadPresenter;

import bookdata.BookDetailCache;
import bookdata.DictPlugin;

import bookshelf.BookShelfInfo;

import bookstatus.BookStatus;

import chaptergraph.ChapterGraphHelper;

import download.BookDownloadManager;

import httpevent.HttpEvent;
import httpevent.HttpEventListener;

import idea.BookStateSaver;
import idea.IdeaMarkController;

import memcache.DeviceCache;

import org.json.JSONArray;
import org.json.JSONObject;

import prefacead.PrefaceAdChecker;

import readcache.BookPathHelper;

import readlistener.ChapterHelper;
import readlistener.FragmentListener;

import readmode.ReadMode;

import readprogress.ReadProgressManager;

import readstat.BookStatistics;

import relation.RelationManager;

import textutil.StringUtil;

import tts.TTSController;

/**
 * Because it implements the JNI event, token-loader and keyword callbacks, one instance serves as
 * the engine's listener; initBookView registers it for events and tokens.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {

    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    /**
     * 90000 milliseconds, that is 90 seconds.
     */
    public static final long DELAY_MILLIS = 90000L;
    /**
     * Static, so the value is shared by every instance of this fragment and outlives any one of
     * them; it starts at -1.
     */
    public static long lastAutoScrollTime = -1L;
    /**
     * Created only once, in initBookView, then passed to the TTS controller, TWS manager, searcher
     * and book controller; exitReader closes it after saving progress, because the progress save
     * reads positions from it.
     */
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    public Searcher searcher;
    public TTSController ttsController;
    public BookBrowserAudioLayout audioLayout;
    public TWSManager twsManager;
    public AdProxy adProxy;
    public boolean adFlag;
    public IAdView adView;
    public ChapterHelper chapterListener;
    public IAdPosManager adPosManager;
    /**
     * exitReader releases this helper with (true, false) after its try block, so it is released
     * even when saving fails.
     */
    public ChapterGraphHelper adController;
    /**
     * Filled in with adPosManager and adPosManager2 by initAdPosManagers; each call replaces all
     * three.
     */
    public IAdPosManager pageAdPosManager;
    public IAdPosManager adPosManager2;
    public String bookDetailMode;
    public AbsWindow currentWindow2;
    public JNINavigationCallback navigationCallback;
    public boolean isLoginRetryPending;
    /**
     * unregisterBookReceiver always sets this back to null, even when unregistering throws.
     */
    public BroadcastReceiver bookReceiver;
    public GestureDetector gestureDetector;
    public IdeaMarkController ideaMarkController;
    public BookView bookView;
    public boolean bookLoaded;
    /**
     * Read together with fromShelf in exitReader to choose which activity result is set; that
     * method clears it only in the non-shelf branch.
     */
    public boolean isLoading;
    public boolean chapterFeeFlag;
    public boolean isFullScreen;
    public String bookDetailData;
    public DictPlugin dictPlugin;
    public String extraData;
    public BookDetailCache bookDetailCache;
    public IAdView bottomAdView;
    public BookHighLight highLight;
    public boolean pendingFlag;
    public LayoutInflater layoutInflater;
    public float downY;
    public boolean chapterEndTipShown;
    public boolean fromShelf;
    public String bookId;
    public View rootView;
    public BookBrowserController bookController;
    public IReadWidget readWidget;
    /**
     * Only when true does exitReader ask the controller isReadEnough; otherwise readReport stays
     * true and no similar-book float is requested.
     */
    public boolean canFinishAfterResult;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public MotionEvent lastTouchEvent = null;
    public boolean isFontSwitching = false;
    /**
     * Used as a running counter by showIdeaPopup, which passes the current value and then adds
     * one. Trace from 1: the first popup passes 1 and leaves 2, and 2 > 2 fails, so no click
     * event; the second passes 2 and leaves 3, so the event is sent. decrementRequestSeq moves it
     * back by one.
     */
    public int currentPageIndex = 1;
    public boolean bottomWindowShifted = false;
    public boolean isAdShown = false;
    public boolean chapterEnd = false;
    public boolean adEnabled = true;
    public boolean adRequested = false;
    /**
     * On each callback the relation is stored through setRelation and the hasReaderRelation flag
     * is raised; the listener is created with the fragment, so it exists before any registration.
     */
    public RelationManager.OnRelationListener relationListener = new RelationManager.OnRelationListener() {
        @Override
        public void onRelation(Relation relation) {
            BookBrowserFragment.setRelation(BookBrowserFragment.this, relation);
            BookBrowserFragment.this.hasReaderRelation = true;
        }
    };
    public int lastIndex = -1;
    /**
     * Starts at Integer.MIN_VALUE, a value no real surface width or height can take.
     */
    public int lastSurfaceWidth = Integer.MIN_VALUE;
    public int lastSurfaceHeight = Integer.MIN_VALUE;

    /**
     * When the engine reports the current page as a patch page, the gesture turns the page instead
     * of opening the menu; only the menu path logs the "bkmu" event. isPageTurning is read through
     * the core type that LayoutCore is assigned to.
     */
    private final void handleBookmarkAction(int currentPageIndex2) {
        core currentCore = layoutCore;
        if (currentCore != null && currentCore.isPatchPageCur()) {
            turnToNextPage();
        } else {
            showMenu();
            BEvent.event("bkmu");
        }
    }

    /**
     * Catches Throwable because Android's unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, and getActivity() may be null after detach. The finally
     * block clears the field either way, so a repeat call just fails quietly inside the try.
     */
    private void unregisterBookReceiver() {
        try {
            getActivity().unregisterReceiver(bookReceiver);
        } catch (Throwable e) {
            LOG.e(e);
        } finally {
            bookReceiver = null;
        }
    }

    public static void applyTtsConfig(BookBrowserFragment fragment, WindowReadTTS wtts, Config_Read readConfig) {
        fragment.enterTtsMode(wtts, readConfig);
    }

    /**
     * Post-decrement: it returns the value before the change, so with currentPageIndex at 3 it
     * returns 3 and leaves 2.
     */
    public static int decrementRequestSeq(BookBrowserFragment fragment) {
        return fragment.currentPageIndex--;
    }

    public static boolean isBookLoaded(BookBrowserFragment fragment) {
        return fragment.bookLoaded;
    }

    public static GestureDetector getGestureDetector(BookBrowserFragment fragment) {
        return fragment.gestureDetector;
    }

    public static void reloadPageData(BookBrowserFragment fragment) {
        fragment.showSearchWindow();
    }

    /**
     * The stored highlight is dropped before the menu is closed, so the close path no longer sees
     * it.
     */
    private void clearHighLight() {
        highLight = null;
        closeHighlightMenu(true);
    }

    /**
     * The AdProxy is built only if absent and then reused, while all three managers are rebuilt on
     * every call and bound to this fragment's handler. The book-detail manager also gets
     * bookDetailData, so that field must be set before this runs.
     */
    private void initAdPosManagers() {
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
        }
        pageAdPosManager = AdUtil.getAdPosManager(adProxy, getActivity(), "AD_POS_READ_PREFACE", getHandler());

        adPosManager = AdUtil.getAdPosManager(adProxy, getActivity(), "AD_POS_PAGE_PATCH", getHandler());

        adPosManager2 = AdUtil.getBookDetailPosManager(adProxy, getActivity(), "AD_POS_BOOK_DETAIL_PREFACE", getHandler(), bookDetailData);
        LOG.E("JTY", "initAdPosManager");
    }

    /**
     * Throttles the circle request per book through a preference key made of "circle_update_time"
     * plus the book id. 12 * 60 * 60 * 1000 is 43,200,000 ms, or 12 hours: a last request at 08:00
     * blocks calls until just after 20:00. A missing key reads as 0, so the first call for a book
     * always requests.
     */
    private void updateCircleInfo() {
        final long lastRequestTime = SPHelper.getInstance().getLong("circle_update_time" + bookController.getBook().mBookID, 0L);
        // Captured before the request is sent, so the stored time is the request start, not the
        // time the reply arrived.
        final long now = System.currentTimeMillis();
        if (now - lastRequestTime > 12 * 60 * 60 * 1000
                ) {
            HttpChannel c = new HttpChannel();
            c.setListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int msgType, Object param) {
                    // The timestamp is written only for this message type with a non-null body, so
                    // a failed request does not start the 12-hour wait.
                    if (msgType == 5) {
                        if (param != null) {
                            // Saved before the body is parsed, so a reply that fails to parse
                            // still counts toward the throttle.
                            SPHelper.getInstance().setLong("circle_update_time" + bookController.getBook().mBookID, now);
                            String result = (String) param;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optInt yields 0 when "recentCount" is absent, so a reply without
                                // it resets the stored count to 0.
                                int resultCount = jsonObject.optInt("recentCount");
                                SPHelper.getInstance().setInt("circle_recent_count" + bookController.getBook().mBookID, resultCount);
                                // Chapter-end text is only touched for circle books; for them it
                                // becomes the "text" of the first "chapterDiscussion" entry, or
                                // null when the array is missing, empty or its first entry is
                                // null.
                                if (bookController != null && bookController instanceof CircleBookController) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("chapterDiscussion");
                                    if (
                                            jsonArray != null && jsonArray.length() > 0) {
                                        JSONObject jsonChapterObject = null;
                                        jsonChapterObject = (JSONObject) jsonArray.get(0);
                                        if (jsonChapterObject != null) {
                                            String tips = jsonChapterObject.optString("text");
                                            SPHelper.getInstance().setString("circle_read_chap_end_text", tips);
                                        } else {
                                            SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                        }
                                    } else {
                                        SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                }
            });
            // The book id is appended before appendURLParam adds the shared query parameters.
            String url = URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + bookController.getBook().mBookID;
            url = URL.appendURLParam(url);
            c.getUrlString(url);

        }
    }

    /**
     * Reads layoutCore without a null check, so it may only run after initBookView has created the
     * engine.
     */
    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    private void cancelPendingMessage() {
        // Drops every queued message with what 451 from the fragment's handler; messages already
        // being handled are not affected.
        getHandler().removeMessages(451);
    }

    public static void refreshPageIndex(BookBrowserFragment fragment, int i) {
        fragment.clearRelationCache(i);
    }

    public static AbsWindow setCurrentWindow3(BookBrowserFragment fragment, AbsWindow absWindow) {
        fragment.currentWindow2 = absWindow;
        return absWindow;
    }

    public static boolean setVoiceShowing(BookBrowserFragment fragment, boolean z) {
        fragment.isAdShown = z;
        return z;
    }

    public static boolean isPageTurning(BookBrowserFragment fragment) {
        return fragment.isFontSwitching;
    }

    public static FragmentPresenter getPresenter3(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    /**
     * 退出阅读页
     */
    private void exitReader() {
        if (mPresenter != null) {
            mPresenter.notifyState(4, null);
        }
        APP.clearBookStatus();
        ArrayMap<String, String> map = null;
        // Stays true unless canFinishAfterResult asks the controller; the result intent below uses
        // its inverse to decide on the similar-book float.
        boolean readReport = true;
        try {
            map = new ArrayMap<>();
            String bid = String.valueOf(bookController.getBook().mBookID);
            // For resource type 1 the event's bid is the resource id and its cid is the book id;
            // for other books bid is the book id and cid is the chapter index decoded from the
            // engine's current position.
            if (bookController.getBook().mResourceType == 1) {
                map.put("bid", String.valueOf(bookController.getBook().mResourceId));
                map.put("cid", bid);
            } else {
                map.put("bid", bid);
                map.put("cid", String.valueOf(core.getPositionChapIndex(layoutCore
                        .getPosition())));
            }
            BEvent.event("bk01", map);
            isFullScreen = false;
            chapterFeeFlag = false;
            // Clears a static URL field, so any later reader screen starts without this navigation
            // target.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";

            if (bookController != null) {
                if (canFinishAfterResult) {
                    readReport = bookController.isReadEnough();
                }
                // When the engine has no current chapter name, a label is built from the string
                // resource with a one-based number: controller index 4 gives 5.
                String name = TextUtils.isEmpty(layoutCore
                        .getChapterNameCur()) ? String.format(APP
                        .getString(com.syhzx.txtFree.R.string.idea_from_chapter),
                        bookController.getCurrentChapterIndex() + 1)
                        : layoutCore.getChapterNameCur();
                // The read position is saved before cancelOpen stops any pending open on the
                // engine.
                bookController.saveReadPosition(0.0F, 0.0F);
                layoutCore.cancelOpen();

                if (bookController instanceof OnlineReadPresenter) {
                    ((OnlineReadPresenter) bookController).cancelRequests();
                    ((OnlineReadPresenter) bookController).release();
                }
                // 关闭在线书籍
                if (bookController.getBook() != null
                        && ReadProgressManager.getInstance().containsBook(
                        bookController.getBook().mFile)
                        && ReadProgressManager.getInstance().isSupportedType(bookController.getBook().mType)) {

                    // A non-zero custom progress mode turns on the engine's serial full progress
                    // before the values below are read from it.
                    if (ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode != 0) {
                        layoutCore.setEnableSerialFullProgress(true);
                    }
                    // The finished flag is true either when the current page is a chapter tail
                    // page of the last catalog entry with a position above 0, or when chapterEnd
                    // was already set.
                    ReadProgressManager.getInstance().saveProgress(
                            bookController.getBook().mBookID,
                            bookController.getBook().mFile,
                            bookController.getChapterCount(),
                            bookController.getChapterId(layoutCore.getChapIndexCur()),
                            layoutCore.getPositionPercent(),
                            (layoutCore.isChapTailPageCur() && isAtLastCatalog()
                                    && layoutCore.getPositionPercent() > 0.0F)
                                    || chapterEnd,
                            isLoadingBook(),
                            bookController.getBook().isEnd());
                    ReadProgressManager.getInstance().saveChapterName(
                            bookController.getBook().mBookID, name,
                            bookDetailMode);

                }

            }
            // Both the highlighter and the engine are released only after the progress save, which
            // still reads chapter index, percent and tail-page state from layoutCore.
            if (highLighter != null) {
                highLighter.recycle();
            }
            if (layoutCore != null) {
                layoutCore.close();
            }


            // Shelf or loading entries set result 20 only when the book id is positive, the read
            // was not enough and the book is unavailable; otherwise no result is set. All other
            // entries always set result 4 with isOverStatus, adding the float extras only for an
            // unavailable book with a positive id.
            if (isLoading || fromShelf) {
                if (getBookId2() > 0 && !readReport && isBookUnavailable()) {
                    Intent intent = new Intent();
                    intent.putExtra("isShowSimilarityFloat", true);
                    intent.putExtra("bookId", getBookId2());
                    intent.putExtra("bookName", getBookName());
                    // The result is set on both the fragment and its activity, so a caller that
                    // listens through either one receives it.
                    setResult(20, intent);
                    getActivity().setResult(20, intent);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("isOverStatus", isBookUnavailable());

                if (getBookId2() > 0 && isBookUnavailable()) {
                    intent.putExtra("isShowSimilarityFloat", !readReport);
                    intent.putExtra("bookId", getBookId2());
                    intent.putExtra("bookName", getBookName());
                }

                setResult(4, intent);
                getActivity().setResult(4, intent);
                isLoading = false;
            }
            BookItem b = bookController.getBook();
            // The statistics key joins the device brand and model with no separator.
            BookStatistics.getInstance().onBookClosed(b.mID,
                    DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            BookDownloadManager.getInstance().cancel(b.mFile);

            if (chapterListener != null) {
                chapterListener.release();
            }


            //记录最近阅读
            if (APP.mBookShelfHandler != null) {
                BookShelfInfo shelfItem = new BookShelfInfo();
                shelfItem.resourceType = b.mResourceType;
                shelfItem.bookPath = b.mFile;
                shelfItem.coverPath = b.mCoverPath;
                shelfItem.bookType = b.mType;
                shelfItem.bookName = b.mName;
                shelfItem.bookId = b.mBookID;
                shelfItem.isFolder = DBAdapter
                        .isFolderTypeBookShelf(b.mClass);
                // Message.obtain takes a pooled message; the shelf handler receives a snapshot of
                // the closed book's fields, not the BookItem itself.
                Message message = Message.obtain();
                message.what = 1111115;
                message.obj = shelfItem;
                APP.mBookShelfHandler.sendMessage(message);
            }

            if (readWidget != null) {
                readWidget.finish();
            }

        } catch (Exception ex) {
            LOG.I("LOG",
                    "===iReader Browser exitReader sava book===");
        }

        // 书籍状态清理
        BookStatus.clear();
        ChapterGraphHelper helper = adController;
        if (helper != null) {
            helper.release(true, false);
        }

        BookPathHelper.clearCache(getBookId2());
        DeviceCache.release();

        // The activity finishes before the transition call, so the exit animation set next applies
        // to this finish.
        getActivity().finish();


        Util.overridePendingTransition(getActivity(), 0,
                com.syhzx.txtFree.R.anim.anim_book_read_out);
    }

    private void initAudioLayout() {
        audioLayout = new BookBrowserAudioLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal margins are 20 dp converted to pixels; the view is built and sized here but
        // not attached to a parent.
        lp.leftMargin = Util.dipToPixel2(20);
        lp.rightMargin = Util.dipToPixel2(20);
        lp.gravity = Gravity.BOTTOM;
        // Bottom margin is a share of display height: 800 px gives 0.22 * 800 = 176, and 1920 px
        // gives 0.25 * 1920 = 480.
        if (PluginRely.getDisplayHeight() < 900) {
            lp.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.22f);
        } else {
            lp.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.25f);
        }
        audioLayout.setLayoutParams(lp);
        // INVISIBLE rather than GONE, so the view keeps its layout size while hidden.
        audioLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The id comes from the book item; when that is 0, the bookId string is parsed instead. That
     * string must be numeric text, because Integer.parseInt throws NumberFormatException
     * otherwise. With both missing, no request is made and only a debug line is logged.
     */
    private void loadBottomAd() {
        if (bookController == null || bookController.getBook() == null) return;
        int resourceId = bookController.getBook().mBookID;
        if (resourceId == 0 && !TextUtils.isEmpty(bookId)) {
            resourceId = Integer.parseInt(bookId);
        }
        if (resourceId != 0) {
            mPresenter.requestBottomAd(resourceId);
        } else {
            LOG.D("zy_bottom_ad", "resourceId 为0");
        }

    }

    /**
     * The controller always receives the current layoutCore first, so initBookView must already
     * have created it. A book not yet opened is opened; an opened book only gets its touch and key
     * listeners installed again.
     */
    private final void openBook() {
        BookBrowserController controller = bookController;
        if (controller != null) {
            controller.setLayoutCore(layoutCore);
            if (!bookController.isBookOpened()) {
                bookController.openBook();
            } else {
                initTouchListener();
                initKeyListener();
            }
        }
    }

    private void removePendingMessages() {
        cancelPendingMessage();
    }

    public static FragmentPresenter getPresenterRef(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setPatchOpen(BookBrowserFragment fragment, boolean z) {
        fragment.isLoginRetryPending = z;
        return z;
    }

    public static boolean setReadyToDraw(BookBrowserFragment fragment, boolean z) {
        fragment.bottomWindowShifted = z;
        return z;
    }

    public static boolean setPageTurning(BookBrowserFragment fragment, boolean z) {
        fragment.isFontSwitching = z;
        return z;
    }

    public static void resumeReading(BookBrowserFragment fragment) {
        fragment.openBbsPage();
    }

    /**
     * Writes the book id and name only when a controller and its book exist; otherwise outState is
     * left as it is.
     */
    private void saveBookState(Bundle outState) {
        BookBrowserController controller = bookController;
        if (controller != null && controller.getBook() != null) {
            BookStateSaver.save(outState, String.valueOf(bookController.getBook().mBookID), bookController.getBook().mName);
        }
    }

    private void initBookView() {
        bookView = (BookView) rootView.findViewById(com.syhzx.txtFree.R.id.bookview);
        // The engine and its main view are created only on the first call, and the event callback
        // and token loader are set before the main view exists. Later calls reuse the same engine
        // and only refresh the per-book settings below.
        if (layoutCore == null) {
            (layoutCore = new LayoutCore()).setEventCallback(this);
            layoutCore.setTokenLoader(this);
            MainView mainView = layoutCore.createMainView(getContext());
            bookView.addView(mainView);
            applyReadConfig();
            setupGraphKeywordMode();
            loadPrefaceAdIfNeed();
        }
        layoutCore.setFineBook(bookController.isFineBook());
        ttsController.setLayoutCore(layoutCore);
        twsManager.setLayoutCore(layoutCore);
        // The searcher is also built once, because it is bound to the one engine instance.
        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            bindSearchListener();
        }
        // Fine books use the system font only when mEnableEpubChangeFont allows it; all other
        // books always use it.
        if (bookController.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }
        bookView.setSurfaceListener(new BookView.SurfaceListener() {
            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Runs on every surface change, even when the size is unchanged.
                BookBrowserFragment.setTopBarVisible(BookBrowserFragment.this, false);
                // Work happens only when width or height differs from the values saved by the
                // setters below, so repeat callbacks with the same size are ignored.
                if (BookBrowserFragment.getPendingChapIndex(BookBrowserFragment.this) != width
                        || BookBrowserFragment.getPendingSubPageIndex(BookBrowserFragment.this) != height) {
                    // The insert ad manager gets the measured view size and the system bar
                    // setting, plus the book edge width when real-book mode is on and
                    // configChanger exists; it is skipped without a manager or without a book
                    // position.
                    if (BookBrowserFragment.getInsertAdPosManager(BookBrowserFragment.this) != null
                            && !TextUtils.isEmpty(BookBrowserFragment.getBookPosition(BookBrowserFragment.this))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("transact_command", "command_measure_view");
                        bundle.putInt("book_measure_width", BookBrowserFragment.this.bookView.getMeasuredWidth());
                        bundle.putInt("book_measure_height", BookBrowserFragment.this.bookView.getMeasuredHeight());
                        bundle.putBoolean("book_enable_show_system_bar",
                                ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                        if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook) {
                            ConfigChanger changer = BookBrowserFragment.this.configChanger;
                            if (changer != null) {
                                bundle.putInt("book_edge_width", changer.getBookSideWidth());
                            }
                        }
                        BookBrowserFragment.getInsertAdPosManager(BookBrowserFragment.this).transact(bundle, null);
                    }
                    // The new size is saved before the relayout below, so a callback with the same
                    // size that arrives during it is ignored by the check above.
                    BookBrowserFragment.setPendingChapIndex(BookBrowserFragment.this, width);
                    BookBrowserFragment.setPendingIndex(BookBrowserFragment.this, height);
                    BookBrowserFragment.this.applyReadConfig();
                    BookBrowserFragment.reloadPage(BookBrowserFragment.this);
                    BookBrowserFragment.this.layoutCore.onSurfaceChange(width, height);
                    LOG.E("JTY", "onSurfaceChange");
                    BookBrowserFragment.setLoadingChapter(BookBrowserFragment.this, true);
                }
            }

            @Override
            public void onSurfaceCreated() {}

            @Override
            public void onSurfaceDestroyed() {}
        });
    }

    /**
     * clientY picks the highlight case: 1 loads the highlight from the database by keyId and uses
     * its group id, -3 uses keyId directly, and any other value keeps -1 with no highlight.
     */
    private void showIdeaPopup(boolean isHighLight, int keyId, int left,
                              int clientY, String text, IdeaDialogCallback ideaHander) {
        if (isHighLight) {
            BookHighLight hightLight = null;
            double chapderEnd = -1;
            if (clientY == 1) {
                hightLight = DBAdapter.getInstance().queryHighLightByKeyID(
                        keyId);
                chapderEnd = hightLight.getGroupId();
            } else if (clientY == -3) {
                chapderEnd = keyId;
            }
            ideaMarkController.showHighlightIdea(left, chapderEnd, hightLight, currentPageIndex++, 15, text, ideaHander);
        } else {
            // Chapter indices become one-based here: a page from index 4 at 0.9 to index 5 at 0.1
            // gives firstC 5 and lastC 6, so lastP is raised to 1.0 and the whole range of the
            // first chapter from 0.9 is used.
            int firstC = layoutCore.getPageMinChapterIndex() + 1;
            int lastC = layoutCore.getPageMaxChapterIndex() + 1;
            float firstP = layoutCore.getPageMinPercentInChapter();
            float lastP = layoutCore.getPageMaxPercentInChapter();
            if (lastC != firstC) {
                lastP = 1.0f;// 如果最后一章不是页面第一章
            }
            ideaMarkController.showPageIdea(firstC, firstP, lastP, currentPageIndex++, 3, text, ideaHander);

        }
        if (currentPageIndex > 2) {
            ArrayMap<String, String> info = new ArrayMap<String, String>();
            info.put("page_type", "reading");
            info.put("page_name", "书籍阅读页");
            info.put("page_key", String.valueOf(bookController.getBook().mBookID));
            info.put("cli_res_type", "load");
            info.put("cli_res_name", "加载");
            info.put("block_type", "window");
            info.put("block_name", "想法弹窗");
            BEvent.clickEvent(info, true, null);
        }
    }

    // Hands a JNI message to the TTS or TWS reader, whichever mode is on.
    private final void dispatchVoiceMessage(JNIMessageStrs strs, int arg1, int arg2) {
        // TTS is tested first, so it is chosen if both modes report on; with neither on, the
        // message is ignored.
        if (ReadMode.isTTS()) {
            ttsController.onJNIMessage(strs, arg1, arg2);
        } else if (ReadMode.isTWS()) {
            twsManager.onJNIMessage(strs, arg1, arg2);
        }
    }

    private void finishWithError(int errorCode) {
        // Passes null as the second argument of the two-argument overload.
        finishWithError(errorCode, null);
    }

    private void unregisterLocalReceiver() {
        // Uses the local broadcast unregister, matching a receiver registered for local
        // broadcasts.
        PluginRely.unregisterReceiverLocalBroadCast(adBroadcastReceiver);
    }

    public static boolean setAdFlag(BookBrowserFragment fragment, boolean z) {
        fragment.adFlag = z;
        return z;
    }

    public static FragmentPresenter getPresenterHolder(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void applyBookText(BookBrowserFragment fragment, String evtType) {
        fragment.clickEventByType(evtType);
    }

    public static MotionEvent getLastMotionEvent(BookBrowserFragment fragment) {
        return fragment.lastTouchEvent;
    }

    public static void refreshSurface(BookBrowserFragment fragment) {
        fragment.onBookLoadedDeferred();
    }

    private void loadPrefaceAdIfNeed() {
        // Drawing needs isDownloadingOrFee to be true and then either free mode or the preface
        // checker's approval; the checker runs only when free mode is off.
        boolean isDrawOk = (isDownloadingOrFee() && (FreeControl.getInstance().isCurrentFreeMode()
                || PrefaceAdChecker.getInstance().canShow(ttsController, layoutCore, isDownloadingOrFee())));
        // Stays 0 when the controller has no read position, so the ad is told about the first
        // chapter.
        int chapterIndex = 0;
        if (adView != null && mPresenter != null && isDrawOk) {

            String bookName = getBookKey();
            String chapterId = bookController.getReadPosition();
            if (!StringUtil.isEmpty(chapterId)) {
                chapterIndex = core.getPositionChapIndex(chapterId);
            }
            // A missing book key or the key "0" skips the notice, and chapterEndTipShown is then
            // left unchanged.
            if (!TextUtils.isEmpty(bookName) && !"0".equals(bookName)) {
                chapterEndTipShown = true;
                notifyChapterIndexToAd(chapterIndex);
            }
        }
    }
}
