/*
 * Runs the reading screen: it holds the layout core, highlighter, page and TTS controllers, ad
 * managers and book controller as public fields, and public static helpers let other classes read
 * or write those fields and call its private methods. The highLight field is shared state. When it
 * is non-null, copy, delete and idea actions work on that saved highlight; when it is null, they
 * fall back to the current text selection. Each such action ends with clearHighLight(). Other
 * methods start or stop auto scrolling, turn pages, report ads and feedback, push bookmark and
 * highlight keys to CloudSyncManager, and keep per-book reading-mode counters in KeyValueStore.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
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
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.net.HttpChannel;

import adchapter.AdChapterBuilder;

import adreport.AdReporter;

import bookdetail.BookDetailCache;

import cache.ChapterFeeCache;
import cache.ChapterInfoCache;

import cloud.CloudSyncManager;
import cloud.IdeaKeyHelper;

import executor.TaskRunner;

import graph.ChapterGraphHelper;

import httpevent.HttpEvent;
import httpevent.HttpEventListener;

import idea.IdeaDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import pagecontrol.PageController;

import presenter.BookBrowserPresenter;

import reader.BookBrowserController;

import readhelper.ChapterHelper;
import readhelper.FragmentListener;
import readhelper.LinkHandler;
import readhelper.PageDivider;
import readhelper.ReadLayoutHelper;

import readmode.ReadPermissionHelper;

import storage.KeyValueStore;

import textutil.StringUtil;

import tracker.ReadEventTracker;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {

    /**
     * Static, so every instance shares it. It holds the time auto scrolling was last started; the
     * initial -1 makes the elapsed time in toggleAutoScroll far larger than one second, so the
     * first start is never treated as too fast.
     */
    public static long lastAutoScrollTime = -1L;
    public LayoutCore layoutCore;
    public HighLighter highLighter;
    public Searcher searcher;
    public PageController pageController;
    public TWSManager twsManager;
    public IAdView adView;
    public ChapterHelper chapterListener;
    public IAdPosManager adPosManager;
    public LinkHandler linkHandler;
    public IAdPosManager pageAdPosManager;
    public ChapterGraphHelper bookRecommendHelper;
    public boolean feeOrderPending;
    public String bookPath;
    public JNINavigationCallback navigationCallback;
    /**
     * View displaying the content page.
     */
    public BookView bookView;
    public ReadLayoutHelper bookPresenter;
    public IdeaDialog bookTipsCache;
    public PageDivider pageDivider;
    public boolean isListenRead;
    public boolean isAiMode;
    public boolean isAutoPlaying;
    public boolean adShowing;
    public boolean isCatalogLoaded;
    public int brightnessLevel;
    public long lastActionTime;
    public boolean isBookLoaded;
    public boolean hasNoteChanged;
    public boolean isDrawing;
    public boolean hasReaderRelation;
    public RectF highlightRect;
    public boolean isAdDrawn;
    public VideoDrawingCacheEntity adCacheEntity;
    public BookDetailCache bookDetailCache;
    public Rect visibleRect;
    /**
     * The highlight the current action works on; null means actions use the live selection
     * instead.
     */
    public BookHighLight highLight;
    /**
     * Despite its name, showIdeaDialog stores a highlight id returned by addHighlight here.
     */
    public long startTime;
    public boolean deleteDialogShown;
    /**
     * Written through setLoadingChapter.
     */
    public boolean bookLoaded;
    public String adId;
    public String adPosId;
    public String bookId;
    public WindowReadFontList fontListWindow;
    /**
     * Read and written through isFullScreen and setFullScreen.
     */
    public boolean isPaused;
    public boolean menuShowing;
    public BookBrowserController bookController;
    public IReadWidget readWidget;
    public GuideUI guideUI;
    public AbsWindow currentWindow;
    /**
     * A single android.text.format.Time instance reused by this fragment.
     */
    public Time currentTime = new Time();
    public MotionEvent lastMotionEvent = null;
    public boolean isAdShown = false;
    public boolean chapterEnd = false;
    public boolean chapterFeeFlag = false;
    /**
     * When set on a canvas, this filter clears no paint flags and adds anti-aliasing and bitmap
     * filtering to every draw.
     */
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public boolean isAdVideoPlaying = false;
    public ArrayMap<String, String> extraParams = new ArrayMap<>();
    public ArrayMap<String, RectF> highlightRects = new ArrayMap<>();

    /**
     * Assigns the field and returns the stored value, so a caller can use the assignment as an
     * expression; the other static set helpers below follow the same pattern.
     */
    public static BookHighLight setCurrentHighLight(BookBrowserFragment bookBrowserFragment, BookHighLight currentHighlight2) {
        bookBrowserFragment.highLight = currentHighlight2;
        return bookBrowserFragment.highLight;
    }

    public static IAdView getAdView(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.adView;
    }

    public static boolean setLoadingChapter(BookBrowserFragment bookBrowserFragment, boolean a) {
        bookBrowserFragment.bookLoaded = a;
        return bookBrowserFragment.bookLoaded;
    }

    public static IdeaDialog setIdeaDialog(BookBrowserFragment bookBrowserFragment, IdeaDialog a) {
        bookBrowserFragment.bookTipsCache = a;
        return bookBrowserFragment.bookTipsCache;
    }

    /**
     * copy highlighted content
     */
    private void copyHighlightText() {
        // The text comes from the saved highlight's summary when there is one; otherwise it comes
        // from the layout core's current selection.
        String content = null;
        if (highLight != null) {
            content = highLight.summary;
        } else {
            int selectType = -1;
            content = layoutCore.getHighlightContent(selectType, 0);
        }

        // When the read config's mLanguage flag is set, the text is converted through
        // core.convertStrFanJian before it is copied.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            content = core.convertStrFanJian(content, 1);
        }

        // Any failure, including a missing activity, is only logged. The clearHighLight call below
        // still runs, so the selection is always cleared.
        try {
            ClipboardManager copy = (ClipboardManager) getActivity().getApplicationContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            copy.setText(content);
            APP.showToast(getResources().getString(R.string.content_copy));
        } catch (Throwable e) {
            LOG.e(e);
        }
        clearHighLight();
    }

    private boolean isSerializedEpub() {
        // Null-safe: this returns false when the controller or its book item is missing, and true
        // only when the book type code is 24.
        return bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mType == 24;
    }

    /**
     * Store a new book id, if given, and refresh the book controller.
     *
     * @param a_id
     */
    private final void updateBookId(final int a_id) {
        // An id of 0 keeps the current book id; only a non-zero id overwrites it.
        if (a_id != 0) {
            bookController.getBookItem().mBookID = a_id;
        }
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                // The refresh goes through TaskRunner, so the controller and the fragment state
                // are checked again when it runs rather than when it is queued.
                if (bookController != null && !isFinishing()) {
                    bookController.refresh(false);
                }
            }
        });
    }

    private void releaseTtsPlayer() {
        // The helper is dismissed only while it is showing, but the reference is dropped in every
        // case.
        if (bookPresenter != null && bookPresenter.isShowing()) {
            bookPresenter.dismiss();
        }
        bookPresenter = null;
    }

    public static WindowReadFontList setFontListWindow(BookBrowserFragment bookBrowserFragment, WindowReadFontList a) {
        bookBrowserFragment.fontListWindow = a;
        return bookBrowserFragment.fontListWindow;
    }

    public static void saveNote(BookBrowserFragment bookBrowserFragment, String remark, String summary, int communityNoteType) {
        bookBrowserFragment.shareNote(remark, summary, communityNoteType);
    }

    public static boolean canProcessPage(BookBrowserFragment bookBrowserFragment, int a) {
        return bookBrowserFragment.isChapterLocked(a);
    }

    public static IReadWidget getReadWidget2(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.readWidget;
    }

    public static void saveIdea(BookBrowserFragment bookBrowserFragment, String remark, String summary, boolean a) {
        bookBrowserFragment.createNoteIdea(remark, summary, a);
    }

    private void showAddToShelfDialog() {
        ReadEventTracker.trackShelfDialogShow(getBookIdString(), getBookName());
        APP.showDialogWithNoDismiesListener(APP.getString(R.string.add_to_bookshelf), APP.getString(R.string.wether_add_shelf), new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object obj) {

                // For choice 1 the dialog stops early, with no font reload and no view refresh,
                // when the book cannot be added to the shelf or a download is still pending.
                if (which == 1) {
                    if (!canAddToShelf(BookBrowserFragment.this) || isDownloadPendingOf(BookBrowserFragment.this)) {
                        return;
                    }
                }

                // Choices 1, 12 and 13 reload fonts, and choice 11 logs the click and the shelf
                // add. Every choice that gets past the early return then refreshes the read view.
                switch (which) {
                    case 1:
                    case 12:
                    case 13:
                        relayReloadFonts(BookBrowserFragment.this);
                        break;
                    case 11:
                        BEvent.clickEvent(new ArrayMap<String, String>(), true, null);
                        ReadEventTracker.trackShelfAdd(getBookIdString(), getBookName());
                        break;
                    default:
                        break;
                }
                BookBrowserFragment.refreshReadView(BookBrowserFragment.this);

            }
        }, null);

        // Independent of the dialog choice, the fee helper is refreshed 200 ms after the dialog is
        // shown, if one exists.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getFeeHelper(BookBrowserFragment.this) != null) {
                    getFeeHelper(BookBrowserFragment.this).refresh();
                }
            }
        }, 200);
    }

    private void deleteHighLight() {
        if (highLight != null) {
            // A saved highlight is deleted locally first; then a delete sync (type 2) is sent for
            // the key built from the book key and the highlight's start and end positions.
            bookController.deleteHighlight(highLight);
            if (highLight != null) {
                String bookIdStr = IdeaKeyHelper.getBookKey(bookController.getBookItem());
                // Books with no book key are deleted locally but not synced.
                if (!StringUtil.isEmpty(bookIdStr)) {
                    String negativeBookmarkKey = IdeaKeyHelper.getHighlightKey(bookIdStr, highLight.positionS, highLight.positionE);
                    ArrayList<String> negativeSyncRequestArrayList = new ArrayList<>();
                    negativeSyncRequestArrayList.add(negativeBookmarkKey);
                    CloudSyncManager.getInstance().sync(2, bookIdStr, negativeSyncRequestArrayList);
                }
                // Dropping the reference keeps later actions from using the deleted highlight.
                highLight = null;
            }
        } else {
            bookController.deleteSelection();
        }

        clearHighLight();
    }

    /**
     * Handle the ad information of a page.
     *
     * @param msgs
     * @param param
     */
    private final void handleAdMessage(JNIMessageStrs msgs, int param, int flag) {
        // The ad id comes from str1 of the engine message; param and flag are not read.
        adId = msgs.str1;
        if (!TextUtils.isEmpty(adId)) {
            // Chapter-end ads
            if (msgs.str1.startsWith("insertTailPageAD:")) {
                adPosId = msgs.str1.substring(17);
                if (linkHandler != null) {
                    linkHandler.onTailAdPos(adPosId);
                }
                reportChapAdShow(adPosId);
                return;
            }
            // Every other non-empty ad id is reported with the base device parameters, the user,
            // type 1, the ad id, and a position id in the form bookId_pos_currentPosition.
            ArrayMap<String, String> drawParams = DeviceInfor.getBaseParams(getActivity());
            drawParams.put("p1", Account.getInstance().getUserId());
            drawParams.put("user", Account.getInstance().getUserName());
            drawParams.put("type", String.valueOf(1));
            drawParams.put("adid", msgs.str1);
            drawParams.put("posid", bookController.getBookItem().mBookID + "_pos_" + bookController.getCurrentPosition());
            AdReporter.getInstance().report(getActivity(), 0, drawParams);
        }
        if (bookController != null && bookController.getBookItem() != null) {
            String bookTitle = bookController.getBookItem().mName;
            String.valueOf(bookController.getBookItem().mBookID);
        }
    }

    private void turnToNextPage() {
        // A view that is missing or not yet measured has width or height 0, so a fixed point (100,
        // 100) is passed instead.
        if (bookView == null || bookView.getWidth() == 0 || bookView.getHeight() == 0) {
            layoutCore.onNextPage(100, 100);
        } else {
            int with = bookView.getWidth();
            int height = bookView.getHeight();
            // The page turn is sent as a point 100 px inside the bottom-right corner; for example,
            // a 1080x1920 view sends (980, 1820).
            layoutCore.onNextPage(with - 100, height - 100);
            // The next-page event is tracked only when the page being left shows an ad.
            if (hasAdOnCurrentPage()) {
                ReadEventTracker.trackNextPage(getBookIdString(), getBookName());
            }
        }
    }

    public static Searcher getSearcher(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.searcher;
    }

    public static void notifyPageChanged(BookBrowserFragment bookBrowserFragment, int a) {
        bookBrowserFragment.applyChapterStateOn(a);
    }

    public static VideoDrawingCacheEntity getVideoCacheEntity(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.adCacheEntity;
    }

    public static void resetVideoState(BookBrowserFragment bookBrowserFragment) {
        bookBrowserFragment.resetVideo();
    }

    public static void updateNote(BookBrowserFragment bookBrowserFragment, String selectedNoteId, String remark, final boolean isCommunityNote) {
        bookBrowserFragment.updateNoteIdea(selectedNoteId, remark, isCommunityNote);
    }

    /**
     * Parse each string to an int; -1 where it can't be parsed.
     *
     * @param paramString
     * @return int[], or null for a null or empty array
     */
    public static int[] parseIntArray(String[] paramString) {
        if ((paramString == null) || (paramString.length == 0)) {
            return null;
        }
        int[] arrayOfInt = new int[paramString.length];
        for (int i = 0; i < paramString.length; i++) {
            try {
                // Each entry is trimmed before parsing, so for example {"3", " 7", "x"} gives {3,
                // 7, -1}.
                arrayOfInt[i] = Integer.parseInt(paramString[i].trim());
            } catch (NumberFormatException e) {
                arrayOfInt[i] = -1;
            }
        }
        return arrayOfInt;
    }

    /**
     * Show the idea dialog for the current highlight, adding a highlight first if there is none.
     */
    private void showIdeaDialog() {
        long bookId;
        // With no saved highlight, the current selection is saved first, using the stored
        // highlight color or the default when none is stored. The returned id is kept in both
        // bookId and startTime.
        if (highLight == null) {
            int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
            bookId = bookController.addHighlight(null, color);
            startTime = bookId;
        } else {
            bookId = highLight.id;
        }

        TaskMgr.getInstance().addFeatureTask(16);
        // The highlight is always reloaded from the database by id, so the dialog shows the stored
        // remark and summary.
        highLight = DBAdapter.getInstance().queryHighLightByKeyID(bookId);
        closeHighlightMenu(true);
        if (highLight != null || startTime > 0) {
            final String remark = highLight.remark;
            String summary = highLight.summary;
            if (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(summary)) {
                summary = core.convertStrFanJian(summary, 1);
            }
            final boolean remarkEmpty = TextUtils.isEmpty(remark);
            // A highlight that already has a remark keeps its own privacy setting; a new remark
            // starts from the config's only-for-self setting.
            final boolean privateFlag = (!remarkEmpty && highLight != null) ? highLight.isPrivate() : ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

            Bundle b = null;
            // The last argument tells the dialog whether the book has a positive book id.
            b = IdeaDialog.createArguments(summary, remark, privateFlag, bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID > 0);

            saveBookState(b);
            bookTipsCache = new IdeaDialog(getActivity(), new IdeaDialog.IdeaEditCallback() {
                @Override
                public void onSubmit(String remarkNote, String summaryNote, boolean isPrivate) {
                    // On submit, the note update is applied with both the old and the new remark
                    // and privacy values; then the idea is saved and a cpl_xiangfa event is sent.
                    // That event records the book, the chapter, whether the note is an excerpt or
                    // an idea, and its scope.
                    applyNoteUpdate(BookBrowserFragment.this, remarkNote, isPrivate, remark, privateFlag, remarkEmpty);
                    saveIdea(BookBrowserFragment.this, remarkNote, summaryNote, isPrivate);
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("bid", getBookIdString());
                    params.put("cid", String.valueOf(getCurrentChapterId()));
                    params.put("type", isExcerpt(BookBrowserFragment.this) ? "shuzhai" : "xiangfa");
                    params.put("scope", isPrivate ? "private" : "all");

                    BEvent.event("cpl_xiangfa", params);
                }
            }, b);
            bookTipsCache.show();
        } else {
            APP.showToast(R.string.add_bookNote_isExist);
        }
    }

    private boolean isGuideShowing() {
        return guideUI != null && guideUI.isShowing();
    }

    private final void showFirstPageToast() {
        // Whichever reader is active, TWS or TTS, is stopped before the first-page toast is shown.
        if (ReadPermissionHelper.isTwsActive() == true) {
            twsManager.stopTws();
        } else {
            pageController.stopTts(BID.TTSStopBy.reachEnd, true);
        }
        APP.showToast(R.string.tip_already_first_page);
    }

    /**
     * Record how many times the currently read book used the AI reader and the TTS reader.
     *
     * @param type type of the current reading mode (AI, TTS)
     */
    private void recordBookRelation(int type) {
        // Type 3 adds one to this book's TTS count and resets its AI and player counts. The plain
        // bookRelation count also goes up, but only when neither AI mode nor listen mode is on.
        if (type == 3) {
            int ttsCount = KeyValueStore.getInstance().getInt("bookRelation_tts" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_tts" + bookId, ttsCount + 1);
            KeyValueStore.getInstance().putInt("bookRelation_AI" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_player" + bookId, 0);
            if (!isAiMode && !isListenRead) {
                int listenReaderCount = KeyValueStore.getInstance().getInt("bookRelation" + bookId, 0);
                KeyValueStore.getInstance().putInt("bookRelation" + bookId, listenReaderCount + 1);
            }

        } else if (type == 2) {
            int aiReaderCount = KeyValueStore.getInstance().getInt("bookRelation_AI" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_AI" + bookId, aiReaderCount + 1);
            KeyValueStore.getInstance().putInt("bookRelation_tts" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_player" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation" + bookId, 0);
        } else if (type == 1) {
            // Type 1 adds one to the player count only in listen mode, but it always resets the
            // other three counts; any other type changes nothing.
            if (isListenRead) {
                int listenReaderCount = KeyValueStore.getInstance().getInt("bookRelation_player" + bookId, 0);
                KeyValueStore.getInstance().putInt("bookRelation_player" + bookId, listenReaderCount + 1);
            }
            KeyValueStore.getInstance().putInt("bookRelation_AI" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_tts" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation" + bookId, 0);
        }
    }

    /**
     * Pass the keys of the given bookmarks on for syncing.
     *
     * @param marks
     */
    private void saveBookMarks(ArrayList<BookMark> marks) {
        // Books of type 3 or 4 are never synced.
        if ((bookController.getBookItem().mType == 3) || (bookController.getBookItem().mType == 4)) {
            return;
        }
        String bookIdStr = IdeaKeyHelper.getBookKey(bookController.getBookItem());
        if (StringUtil.isEmpty(bookIdStr)) {
            return;
        }
        ArrayList<String> positiveSyncRequestArrayList = new ArrayList<>();
        // A null list counts as empty, so sync (type 1) is still called, with no keys.
        int sizeArr = marks == null ? 0 : marks.size();
        BookMark bookMark;
        String positiveBookmarkKey;
        for (int index = 0; index < sizeArr; index++) {
            bookMark = marks.get(index);
            positiveBookmarkKey = IdeaKeyHelper.getBookmarkKey(bookIdStr, bookMark.mPositon);
            positiveSyncRequestArrayList.add(positiveBookmarkKey);
        }
        CloudSyncManager.getInstance().sync(1, bookIdStr, positiveSyncRequestArrayList);
    }

    public static boolean isFullScreen(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.isPaused;
    }

    public static void reloadBook(BookBrowserFragment bookBrowserFragment) {
        bookBrowserFragment.reloadCurrentBook();
    }

    public static VideoDrawingCacheEntity setVideoCacheEntity(BookBrowserFragment bookBrowserFragment, VideoDrawingCacheEntity a) {
        bookBrowserFragment.adCacheEntity = a;
        return bookBrowserFragment.adCacheEntity;
    }

    public static PageDivider getBookProgressView(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.pageDivider;
    }

    public static HighLighter getHighLighter(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.highLighter;
    }

    /**
     * Send an error report for the current book.
     */
    private void sendFeedback(int type, String s) {

        String bookTitle = bookController.getBookItem().mName;
        // The body is built as form-style key=value pairs joined with "&"; the chapter is always
        // sent as 0.
        StringBuffer sb = new StringBuffer();
        sb.append("time=" + System.currentTimeMillis());
        sb.append("&user=" + Account.getInstance().getUserName());
        sb.append("&book=" + bookTitle);
        sb.append("&bookid=" + bookController.getBookItem().mBookID);
        sb.append("&chap=0");
        sb.append("&type=" + type);
        sb.append("&message=" + s);

        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object evt) {
                switch (eventType) {
                    // Event 0 shows the failure toast. For event 5 the response text is cast to a
                    // String and checked, ignoring case, for "ok" anywhere in it; "OK" and "ok"
                    // both count as success.
                    case 0:
                        APP.showToast(R.string.feedback_false);
                        break;
                    case 5:
                        String findErrorReportResult = (String) evt;

                        String strOK = "ok";
                        if (findErrorReportResult.toLowerCase().indexOf(strOK) >= 0) {
                            APP.showToast(R.string.feedback_ok);
                        } else {
                            APP.showToast(R.string.feedback_false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        byte[] params = null;
        try {
            String findErrUrl = URL.appendURLParam(URL.URL_FIND_ERROR);
            // UTF-8 is always supported, so the catch branch only logs.
            params = (String.valueOf(sb)).getBytes("UTF-8");
            ch.postData(findErrUrl, params);
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "findErrHttpChannel getBytes error");
        }

        // The highlight is cleared right after the post is made, without waiting for the result.
        clearHighLight();
    }

    private final void toggleAutoScroll(boolean isClickPlay) {
        // Prevent fast click
        if (Util.inQuickClick()) {
            return;
        }
        // chapterEnd is set even when the guards below return early.
        chapterEnd = true;
        // This is read before TTS is stopped: if TTS was playing, the click only stops it and auto
        // scrolling does not start.
        boolean isAutoScrollPlaying = !pageController.isTtsStatus(TTSStatus.Play);

        if (ReadPermissionHelper.isTwsActive() == true) {

            twsManager.stopTws();
        } else {

            pageController.stopTts(BID.TTSStopBy.reachEnd, true);
        }

        // While the controller is busy, the method stops here, after TTS or TWS has already been
        // stopped.
        if (bookController.isBusy()) {
            return;
        }
        releaseTtsPlayer();
        releaseAdvertiser();
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        // Less than one second since auto scrolling was last started counts as too fast.
        boolean tooFast = System.currentTimeMillis() - lastAutoScrollTime > 0 && System.currentTimeMillis() - lastAutoScrollTime < 1000L;
        // Auto scrolling starts only when it is not already running, TTS was not playing, the last
        // start was at least a second ago, and auto reading is permitted. The start time is
        // recorded only when it actually starts.
        if (!layoutCore.mIsAutoScrolling && isAutoScrollPlaying && !tooFast && ReadPermissionHelper.canAutoRead()) {
            openBookOverPage(!isClickPlay);
            lastAutoScrollTime = System.currentTimeMillis();
        }
    }

    /**
     * Pass the current book's extras on to the ad managers and the ad view.
     */
    private void updateAdExtras() {
        // Each ad target that exists gets the same four values: book id, name, loading state and
        // free-book mode.
        if (pageAdPosManager != null) {
            AdUtil.setExtras(pageAdPosManager, getBookIdString(), getBookName(), isLoadingBook(), isFreeBookMode());
        }
        if (adView != null) {
            AdUtil.setExtras(adView, getBookIdString(), getBookName(), isLoadingBook(), isFreeBookMode());
        }
        if (adPosManager != null) {
            AdUtil.setExtras(adPosManager, getBookIdString(), getBookName(), isLoadingBook(), isFreeBookMode());
        }
    }

    /**
     * Notify the advertising part of the chapter index and status.
     *
     * @param chapterIndex
     */
    private void notifyChapterIndexToAd(int chapterIndex) {
        // The chapter data sent with the index is built from the page controller, the layout core
        // and the downloading-or-fee state.
        AdUtil.notifyChapIndex2Ad(adView, chapterIndex, isFreeChapterLocked(), AdChapterBuilder.getInstance()
                .build(pageController, layoutCore, isDownloadingOrFee()));
    }

    public static boolean setFullScreen(BookBrowserFragment bookBrowserFragment, boolean a) {
        bookBrowserFragment.isPaused = a;
        return bookBrowserFragment.isPaused;
    }

    public static BookDetailCache getBookEngine(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.bookDetailCache;
    }

    public static boolean drawVideoCache(BookBrowserFragment bookBrowserFragment, Canvas canvas, VideoDrawingCacheEntity videoEntity) {
        return bookBrowserFragment.drawVideoEntity(canvas, videoEntity);
    }

    public static PageDivider setBookProgressView(BookBrowserFragment bookBrowserFragment, PageDivider a) {
        bookBrowserFragment.pageDivider = a;
        return bookBrowserFragment.pageDivider;
    }

    public static void requestSaveBookMarks(BookBrowserFragment bookBrowserFragment, ArrayList bookMarks) {
        bookBrowserFragment.saveBookMarks(bookMarks);
    }

    /**
     * clear the cache of relevant books
     */
    private void clearBookCache() {
        BookItem book = bookController == null ? null : bookController.getBookItem();
        // The controller cache is cleared even when the book is null; the chapter info and fee
        // caches are keyed by book id, so they are cleared only when a book is known.
        BookBrowserController.clearCache(book);

        if (book != null) {
            ChapterInfoCache.getInstance().clear(book.mBookID);
            ChapterFeeCache.getInstance().clear(book.mBookID);
        }
    }

    /**
     * highlight selection
     */
    private void highlightSelection() {
        // Only the live selection is highlighted; with a saved highlight already set, nothing
        // happens and the highlight is not cleared.
        if (highLight == null) {
            int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
            long start = bookController.addHighlight(null, color);
            TaskMgr.getInstance().addFeatureTask(16);
            // A negative id from addHighlight means the highlight already exists; otherwise a
            // ps_color event is sent with the color used.
            if (start < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            } else {
                ArrayMap<String, String> params2 = new ArrayMap<String, String>();
                params2.put("color", String.valueOf(color));
                params2.put("tg", "pan");
                BEvent.event("ps_color", params2);
            }
            clearHighLight();
        }

    }

}
