/*
 * Handles the messages posted to the reading screen's handler, mapping each code in one large
 * switch to an action on the native layout engine (layoutCore), the book controller, TTS and TWS
 * playback, the fee and download managers, and the floating windows. Chapter downloads arrive as
 * progress, finish and failure messages, and each one ends in layoutCore.notifyDownLoadChapFinish
 * with true or false. On failure the reader closes, unless keepOpenOnFailure is set for a
 * serialized EPUB, in which case it stops auto-scroll and stays open. Fields such as
 * downloadingChapId, tokenChapterIndex, pendingChapterIndex, silentFeeTask and the static
 * BookBrowserPresenter.readOrders map carry state from one message to a later one. Codes the
 * switch does not match go to the base fragment's handler.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.serializedEpub.bean.ChargingInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.report.report.ReportField;
import aa.BookCloudManager;
import aa.DownloadTaskManager;
import aa.EpubResDownloadTask;
import bd.BannerController;
import ee.StringUtil;
import ic.BookBrowserController;
import ic.CatalogReadController;
import l9.BottomBarHelper;
import lg.ReportHelperLegacy;
import m9.SerialBookManager;
import mg.ReportHelper;
import mg.ReportSender;
import od.TaskCallback;
import od.TaskResult;
import qc.PageController;
import rc.ReadPermissionHelper;
import re.BookBrowserPresenter;
import uc.ChapterJumpParam;
import ue.WindowStateManager;
import va.IdeaMarkController;
import w9.ChapDownloadManager;
import app.feature.ChapFeeHelper;
import app.pay.FeeTaskManager;
import xc.ChapterGraphHelper;
import z9.BookPathHelper;
import zc.ChapterHelper;
import zc.ChapterListener;
import zc.FlipHelper;
import zc.FragmentListener;

/**
 * Reader fragment that registers as an EPUB font-switch observer and as a JNI event, token-loader,
 * fragment and chapter-graph keyword callback. Most of the work shown here runs on the fragment
 * handler, which turns native, download, fee and playback messages into UI and engine calls.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,
        FragmentListener, JNIChapterGraphKeywordCallback {

    // ======================== Fields ========================

    public boolean openAfterCatalogRefresh;
    /**
     * Native layout engine for the open book. Most cases call it directly without a null check, so
     * they assume it exists while messages are flowing; only a few codes (2006, 10110, 200204,
     * 200301, 200302, 920039) check it first.
     */
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    /**
     * Image gallery overlay. Cases 90052 to 90054 show it inside visibleRect with a mode of 1 or 2
     * and the message's arg2 and arg1, and case 90059 hides it before a manual page flip starts.
     */
    public GalleryManager galleryManager;
    public Searcher searcher;
    public boolean isBrightnessSet;
    public boolean isLoading;
    public int lastChapIndex;
    /**
     * TTS playback controller. Several cases call it without a null check, so it must be set
     * before TTS messages arrive.
     */
    public PageController ttsController;
    /**
     * TWS playback manager, which may be null. Chapter numbers passed to it are the engine's
     * zero-based index plus one.
     */
    public TWSManager twsManager;
    public boolean isPaused;
    /**
     * One-shot flag read by case 90041: when it is set, one TTS stop request is skipped and the
     * flag is cleared, so only a single stop is absorbed.
     */
    public boolean skipNextTtsStop;
    /**
     * Receives download progress paths and the download-finished signal. Its actionView is
     * disabled while the fee screen is open.
     */
    public ChapterListener chapterListener;
    public ChapterGraphHelper chapterGraphHelper;
    public ChapterHelper chapterHelper;
    public boolean isNightMode;
    /**
     * Set by other code when a fee task should run without visible progress. Case 920003 then
     * shows no dialog, case 920001 then does not report the chapter as finished, and case 920001
     * clears the flag after one use.
     */
    public boolean silentFeeTask;
    public CountDownTimer countDownTimer;
    /**
     * Path of the open book, used to decide whether chapter append failures are reported.
     */
    public String bookPath;
    public ReadMenu_Bar readMenuBar;
    public CommonWindow commonWindow;
    public WindowWebView webWindow;
    public JNINavigationCallback navigationCallback;
    public boolean isFullScreen;
    public BottomBarHelper bottomBarHelper;
    public IdeaMarkController ideaMarkController;
    public BookView bookView;
    public boolean hasReaderRelation;
    public SerialBookManager serialBookManager;
    public boolean isAwaitingFee;
    public boolean isAiMode;
    public BannerController bannerController;
    public boolean feeOrderPending;
    /**
     * Switched off by code 200005 and back on by code 200006.
     */
    public boolean adEnabled;
    public boolean fromShelf;
    public boolean chapterEndHandled;
    /**
     * Set by case 607 so that the book is reloaded later; nothing in this handler clears it.
     */
    public boolean needReloadBook;
    public boolean isDrawing;
    /**
     * Id of the chapter a blocking foreground download is waiting for, or -1 when none is pending.
     * Case 362 sets it, and the finish and failure cases 111, 112 and 250 compare against it and
     * reset it.
     */
    public int downloadingChapId;
    public boolean bottomWindowShifted;
    public float brightness;
    public boolean isDownloadCancelled;
    public boolean isLoadingCatalog;
    /**
     * Visible page area passed to every popup, gallery and message view opened from native
     * messages.
     */
    public Rect visibleRect;
    public BookHighLight bookHighLight;
    /**
     * Vertical position of the last touch-down, used as the starting point when case 90059 starts
     * a manual flip.
     */
    public float downY;
    public boolean isListenRead;
    public String bookId;
    public String bookUrl;
    /**
     * Compared in case 90009: once it is above 2 and keepOpenOnFailure is false, the reader closes
     * instead of loading the chapter again.
     */
    public int chapRetryCount;
    /**
     * Folder whose "/c-<index>.zycp" file names are matched in case 121 to find the pending
     * chapter's download.
     */
    public String chapFolder;
    public WindowReadFontList fontListWindow;
    public Activity_BookBrowser_TXT activity;
    public View rootView;
    public boolean isTtsActive;
    public FlipHelper autoScrollHelper;
    /**
     * Set once the book has been added to the bookshelf, so that closing through case 1694005 does
     * not add it a second time.
     */
    public boolean addedToBookshelf;
    public boolean isScreenOn;
    public BookBrowserController bookController;
    public IReadWidget readWidget;
    public boolean isFirstOpen;
    public GuideUI guideUI;
    /**
     * Address loaded by the re-fee screen in case 627. When it is empty, that case does nothing.
     */
    public String reFeeUrl;
    /**
     * When true, a serialized EPUB stays open after a chapter download or fee failure, and the
     * handler stops auto-scroll and reports the chapter as not loaded instead of closing.
     */
    public boolean keepOpenOnFailure;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * Measured view width; -1 until it is known. Case 90066 falls back to the display width while
     * this is 0 or less.
     */
    public int viewWidth = -1;
    /**
     * Measured view height; -1 until it is known. Case 90066 falls back to the display height
     * minus the status bar while this is 0 or less.
     */
    public int viewHeight = -1;
    public Time currentTime = new Time();
    public MotionEvent downEvent = null;
    public MotionEvent lastTouchEvent = null;
    /**
     * Key/value pairs sent by the native layer in case 90062. A later pair with the same key
     * replaces the earlier value.
     */
    public ArrayMap<String, String> extraParams = new ArrayMap<>();
    /**
     * Records that a token login was started by case 413. Unlike awaitingTokenLogin, this handler
     * never clears it.
     */
    public boolean tokenLoginRequested = false;
    /**
     * True while a token login started by case 413 is outstanding. Case -119 clears it and, in
     * that state, may close the reader.
     */
    public boolean awaitingTokenLogin = false;
    /**
     * One-based chapter number the serialized-EPUB token request in case 413 is for. Values below
     * 1 stop that request, and case -119 resets it to -1.
     */
    public int tokenChapterIndex = -1;
    /**
     * Index of the chapter whose download progress case 121 shows in a dialog. Only values above 0
     * are used.
     */
    public int pendingChapterIndex = -1;

    /** Cancels the chapter download whose tag is passed on cancel of the progress dialog. */
    public class CancelDownloadListener implements APP.ProgressCancelListener {
        @Override
        public void onCancel(Object tag) {
            // The tag is the string returned by ChapDownloadManager.download in case 362. After
            // the task is cancelled, auto-scroll is stopped and the engine is told with false that
            // the chapter did not arrive, so it stops waiting for it.
            ChapDownloadManager.getInstance().cancel((String) tag);
            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    // ======================== BaseFragment overrides ========================

    @Override
    public boolean handleMessage(Message msg) {
        // Each matched case leaves this true, and the message is then consumed. Only the default
        // branch sets it false, which lets the base class handle the message. Cases that return
        // true early also consume the message.
        boolean handled = true;
        switch (msg.what) {
            // Page-load error: always hides the dialog and shows a toast. The extra handling below
            // runs only while a token login is pending.
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
                // When a token login was pending, its state is reset. The reader closes unless
                // this is a serialized EPUB kept open on failure. Returning here skips nothing
                // else, because the case has no further steps.
                if (this.awaitingTokenLogin) {
                    this.awaitingTokenLogin = false;
                    this.tokenChapterIndex = -1;
                    if (!isSerializedEpub() || !this.keepOpenOnFailure) {
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                // msg.obj is an Integer completion status. It is stored on the book item, and the
                // value 1 is passed to the engine as true, any other value as false.
                this.bookController.getBookItem().mBookOverStatus = (Integer) msg.obj;
                this.layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
                break;
            // Chapter download finished. Serialized EPUBs receive the chapter path and check that
            // the file exists. Other books match the chapter id against downloadingChapId and
            // append the file to the engine. Both routes then reload the fee page and hide the
            // dialog.
            case 111:
                try {
                    if (isSerializedEpub()) {
                        String chapPath = (String) msg.obj;
                        // A null, empty or missing path counts as a failed download. The reader
                        // then either closes with an error report or stays open and reports false.
                        if (!StringUtil.isEmptyNull(chapPath) && FILE.isExist(chapPath)) {
                            this.layoutCore.notifyDownLoadChapFinish(true);
                        } else if (!this.keepOpenOnFailure) {
                            finishOpenFailure(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                            finish();
                        } else {
                            this.layoutCore.onStopAutoScroll();
                            this.layoutCore.notifyDownLoadChapFinish(false);
                        }
                    } else {
                        int chapId = PATH.getChapIDByChapPathName((String) msg.obj);
                        // A finish message for a chapter nobody is waiting on leaves the switch at
                        // once. That also skips the fee page reload and the hideProgressDialog
                        // below, so the waiting dialog for the real chapter stays up.
                        if (chapId != this.downloadingChapId) {
                            break;
                        }
                        // Cleared before the append, so a second finish message for the same
                        // chapter no longer matches and does not append it twice.
                        this.downloadingChapId = -1;
                        String chapPathName = PATH.getChapPathName(this.bookController.getBookItem().mBookID, chapId);
                        LOG.E("LOG", "append chap:" + chapPathName);
                        ZLError error = new ZLError();
                        // appendChap fills error on failure, and the result tells the engine
                        // whether the chapter arrived.
                        boolean appendChap = this.layoutCore.appendChap(chapPathName,
                                this.bookController.getBookItem().mType, error);
                        this.layoutCore.notifyDownLoadChapFinish(appendChap);
                        // A failed append is reported only when reporting is enabled for this book
                        // path and the error code is not 205.
                        if (ReportHelper.shouldReport(this.bookPath) && !appendChap && error.code != 205) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("book_id", getBookIdString());
                            map.put("bookPath", this.bookPath);
                            map.put("chapPath",
                                    FILE.isExist(chapPathName + ".error") ? chapPathName + ".error" : chapPathName);
                            map.put("scene_reason_code", String.valueOf(error.code));
                            map.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                            map.put("scene_reason", String.valueOf(4));
                            ReportHelperLegacy.report(ReportField.OPEN_BOOK, map);
                        }
                    }
                    // Runs for both book types once the download outcome has been handled. -1 is
                    // the value this handler uses when no single chapter id applies.
                    reloadFeeChapterHtml(-1);
                } catch (Exception e) {
                    // Any exception in the branch is logged, and execution still falls to
                    // hideProgressDialog, so the dialog does not stay up.
                    LOG.e(e);
                }
                hideProgressDialog();
                break;
            case 112:
                // Chapter download failed. When it is the chapter the dialog is waiting for, the
                // user is told and the wait ends. Failures of other chapters post message 118
                // through APP instead. In both cases the engine is told the chapter did not
                // arrive.
                if (PATH.getChapIDByChapPathName((String) msg.obj) == this.downloadingChapId) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                    this.downloadingChapId = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                this.layoutCore.notifyDownLoadChapFinish(false);
                break;
            case 113:
                // Catalog refresh succeeded; the result is handled with true before the dialog is
                // hidden.
                onRefreshResult(true);
                hideProgressDialog();
                break;
            case 114:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.refresh_tip_error));
                break;
            // These codes are consumed with no action, so they never reach the base class handler.
            case 117:
            case 118:
            case 363:
            case 450:
            case 1000:
            case 8000:
            case 8001:
            case 90039:
            case 90040:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                break;
            case 121: {
                // Progress for a file download arrives as a serialized DOWNLOAD_INFO in the
                // message data bundle.
                DOWNLOAD_INFO downloadInfo = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                // A progress dialog is shown only for the pending chapter's own file, and only
                // when it is larger than 150000. That limit also keeps the divisor fileTotalSize /
                // 100 above zero.
                if (this.pendingChapterIndex > 0) {
                    String chapFile = this.chapFolder + "/c-" + this.pendingChapterIndex + ".zycp";
                    // The path must end with chapFolder + "/c-" + index + ".zycp". For example,
                    // index 7 in folder F matches "F/c-7.zycp".
                    if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.filePathName)
                            && downloadInfo.filePathName.endsWith(chapFile) && downloadInfo.fileTotalSize > 150000) {
                        int downloadStatus = downloadInfo.downloadStatus;
                        if (downloadStatus == 1 || downloadStatus == 4) {
                            // Shown only while the status is 1 or 4. The percentage uses integer
                            // division: with total 200000 the divisor is 2000, so 50000 downloaded
                            // shows 25%.
                            APP.showProgressDialog("\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66 "
                                    + downloadInfo.fileCurrSize / (downloadInfo.fileTotalSize / 100) + "% ");
                        }
                    }
                }
                // The chapter listener receives every progress path, not just the pending
                // chapter's, but only when download info is present.
                if (this.chapterListener != null && downloadInfo != null) {
                    this.chapterListener.onDownloadProgress(downloadInfo.filePathName);
                }
                break;
            }
            case 122:
                if (this.chapterListener != null) {
                    this.chapterListener.onDownloadFinish();
                }
                break;
            case 123:
                APP.showToast(FILE.getNameNoPostfix((String) msg.obj)
                        + getResources().getString(R.string.download_complete));
                break;
            case 124:
                if (this.chapterListener != null) {
                    this.chapterListener.onDownloadProgress((String) msg.obj);
                }
                break;
            case 141:
                // Catalog changed. The work is done only when the catalog is ready, and a Boolean
                // true payload also marks the catalog as updated in the engine.
                if (isCatalogReady()) {
                    refreshCatalog();
                    Object obj = msg.obj;
                    if (obj instanceof Boolean && (Boolean) obj) {
                        this.layoutCore.setCatalogUpdated();
                    }
                    if (this.twsManager != null) {
                        this.twsManager.onCatalogRefreshed(true);
                    }
                    // Keeps the stored chapter count in step with the refreshed catalog.
                    this.bookController.getBookItem().mChapterCount = this.bookController.getChapterCount();
                }
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                this.downloadingChapId = -1;
                break;
            case 300:
                this.layoutCore.onRefreshPage(true);
                break;
            case 309:
                if (this.highLighter != null && this.bookController != null) {
                    // Pushes the controller's current bookmark list to the highlighter; skipped if
                    // either object is missing.
                    this.highLighter.setBookMarks(this.bookController.getBookMarks());
                }
                break;
            case 361:
                // Background chapter download: arg1 is the book id and arg2 the chapter id. It
                // shows no dialog and does not touch downloadingChapId.
                ChapDownloadManager.getInstance().download(msg.arg1, msg.arg2, 1);
                break;
            case 362: {
                // Network type -1 is treated as offline: a failure toast is shown and no download
                // starts.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    return true;
                }
                int bookId4 = this.bookController.getBookItem().mBookID;
                int downLoadChapID = (Integer) msg.obj;
                PATH.getChapPathName(bookId4, downLoadChapID);
                // Recorded first, so that the finish and failure cases can tell this chapter's
                // messages apart from other downloads.
                this.downloadingChapId = downLoadChapID;
                // The book's tasks queued with mode 1 (as in case 361) are cancelled, along with
                // any earlier task for this chapter path, before the new download starts.
                ChapDownloadManager.getInstance().cancelBookTasks(bookId4, 1);
                ChapDownloadManager.getInstance().cancel(PATH.getChapPathName(bookId4, downLoadChapID));
                String tag = ChapDownloadManager.getInstance().download(bookId4, downLoadChapID, 0);
                // The returned tag is handed to the dialog, so cancelling it calls
                // CancelDownloadListener with that tag.
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new CancelDownloadListener(), tag);
                break;
            }
            case 405:
                hideProgressDialog();
                // Open or download failure closes the reader unless this is a serialized EPUB kept
                // open on failure. TWS is still told about the failed chapter when arg1 is above
                // 0.
                if (!isSerializedEpub() || !this.keepOpenOnFailure) {
                    finish();
                }
                if (this.twsManager != null && msg.arg1 > 0) {
                    this.twsManager.setChapterLoading(msg.arg1, false);
                    this.twsManager.onChapterDownloadFailed(msg.arg1);
                }
                break;
            case 406:
                hideProgressDialog();
                if (!isSerializedEpub() || !this.keepOpenOnFailure) {
                    finish();
                }
                break;
            case 410:
                // Saves the current reading position through the controller.
                this.bookController.syncReadPosition();
                break;
            case 411:
                // The chapter patch item is reloaded only when getLashAdTypeCur returns -1.
                if (this.layoutCore.getLashAdTypeCur() == -1) {
                    this.layoutCore.reloadChapterPatchItem(false);
                }
                break;
            case 413: {
                // Token login request. It is dropped if the fragment is finishing or the book is
                // not loaded. Otherwise both login flags are set before any work begins.
                if (isFinishing()) {
                    return true;
                }
                if (this.bookController == null || this.bookController.getBookItem() == null) {
                    return true;
                }
                this.awaitingTokenLogin = true;
                this.tokenLoginRequested = true;
                final int bookID = this.bookController.getBookItem().mBookID;
                if (isSerializedEpub()) {
                    // Serialized EPUBs need a one-based chapter number from tokenChapterIndex;
                    // without one the request ends here, with the flags left set.
                    if (this.tokenChapterIndex < 1) {
                        return true;
                    }
                    // Cancelling this dialog closes the reader unless a download is pending, so
                    // the user does not stay on a page with no token.
                    APP.showProgressDialog(APP.getString(R.string.loading_order),
                            new BookCloudManager.OrderCancelListener() {
                                @Override
                                public void onCancel(Object obj) {
                                    super.onCancel(obj);
                                    if (!BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)) {
                                        BookBrowserFragment.this.finish();
                                    }
                                }
                            }, null);
                    ReportSender.getInstance().log("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + bookID
                            + ",chapter=" + this.tokenChapterIndex);
                    // When the token request finishes, with or without success, the dialog is
                    // hidden. The fee dialog is then shown, unless a download is pending, which
                    // continues instead.
                    BookCloudManager.getInstance().requestChapterToken(bookID, this.tokenChapterIndex,
                            new TaskCallback() {
                                @Override
                                public void onFinish(TaskResult taskResult, boolean success, Object data) {
                                    APP.hideProgressDialog();
                                    if (!BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)) {
                                        BookBrowserFragment.showFeeDialog(BookBrowserFragment.this);
                                    }
                                }
                            }, false);
                    break;
                }
                // Other books are reopened by chapterHelper using a book URL built from the
                // numeric id.
                String bookUrl2 = "iReaderEpub://book?bookid=" + bookID;
                this.chapterHelper.openBook(getActivity(), this.bookController, bookUrl2);
                break;
            }
            case 451: {
                // Opens the rest-reminder screen, passing the book name and id when a book is
                // loaded.
                Intent intent = new Intent();
                intent.setClass(getActivity(), Activity_RestMinder.class);
                if (this.bookController != null && this.bookController.getBookItem() != null) {
                    intent.putExtra("bname", this.bookController.getBookItem().mName);
                    intent.putExtra("bid", this.bookController.getBookItem().mBookID);
                }
                startActivity(intent);
                // Any queued reminder is removed first, so at most one stays scheduled.
                getHandler().removeMessages(451);
                // The interval is in minutes. For example, 30 reschedules after 30 × 60000 =
                // 1,800,000 ms, and 0 or less stops the cycle.
                long time = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (time > 0L) {
                    getHandler().sendEmptyMessageDelayed(451, time * 60000L);
                }
                break;
            }
            case 600:
                // Fee screen request. The fee window listener is removed first. When nothing is
                // playing and the reader is stopped or its book view is disabled, the queued fee
                // tasks are cleared instead of opening the screen.
                WindowStateManager.getInstance().remove(feeWindowListener);
                if (!this.ttsController.isPlaying() && (isStoped() || !this.bookView.isEnabled())) {
                    FeeTaskManager.getInstance().clear();
                } else {
                    if (this.ttsController.isPlaying()) {
                        // Listening is switched off around pause and back on right after, so
                        // playback stays paused while the fee screen is open.
                        this.ttsController.setListenEnabled(false);
                        this.ttsController.pause();
                        this.ttsController.setListenEnabled(true);
                    }
                    Intent intent2 = new Intent(getActivity(), ActivityFee.class);
                    intent2.putExtra("start_from", 1);
                    // Request code 4096 identifies the fee screen's result. Disabling the book
                    // view also makes later 600 and 627 messages clear tasks rather than open a
                    // second screen.
                    startActivityForResult(intent2, 4096);
                    this.bookView.setEnabled(false);
                    if (this.chapterListener != null && this.chapterListener.actionView != null) {
                        this.chapterListener.actionView.setEnabled(false);
                    }
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                }
                // The progress dialog is hidden on both paths.
                APP.hideProgressDialog();
                break;
            case 607: {
                Object obj = msg.obj;
                // An Integer payload marks the book for reload only when it equals the current
                // book id. Any other payload, including null, always marks it.
                if (obj instanceof Integer) {
                    if (((Integer) obj).intValue() == getCurrentBookId()) {
                        this.needReloadBook = true;
                    }
                    break;
                }
                this.needReloadBook = true;
                break;
            }
            case 627:
                // Re-fee screen request. It needs a URL and a network. Without either the message
                // is consumed silently, with no dialog hiding and no task clearing.
                if (TextUtils.isEmpty(this.reFeeUrl)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                // Same rule as case 600: the screen opens only when the reader is running with its
                // book view enabled, and request code 4097 identifies the result.
                if (!isStoped() && this.bookView.isEnabled()) {
                    Intent intent4 = new Intent(getActivity(), ActivityReFee.class);
                    intent4.putExtra("url", this.reFeeUrl);
                    startActivityForResult(intent4, 4097);
                    this.bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    FeeTaskManager.getInstance().clear();
                }
                APP.hideProgressDialog();
                break;
            case 1141: {
                // Catalog load finished. The dialog is hidden before the finishing check when the
                // reader is kept open, so it is not left on screen.
                if (this.keepOpenOnFailure) {
                    hideProgressDialog();
                }
                if (isFinishing()) {
                    return true;
                }
                // When the open was waiting on this refresh, opening completes now. Otherwise a
                // reader kept open on failure refreshes its catalog and chapter UI in place.
                if (this.openAfterCatalogRefresh) {
                    hideProgressDialog();
                    onOpenBookFinished();
                } else if (this.keepOpenOnFailure) {
                    if (isChapterCatalogReady()) {
                        refreshCatalog();
                        // The controller is cast to CatalogReadController here, and the book-over
                        // result is stored as 1 or 0 and passed to the engine as a boolean.
                        int bookOverStatus = ((CatalogReadController) this.bookController).isBookOver() ? 1 : 0;
                        if (this.bookController.getBookItem() != null) {
                            this.bookController.getBookItem().mBookOverStatus = bookOverStatus;
                        }
                        this.layoutCore.setCatalogStatus(bookOverStatus != 0);
                        this.layoutCore.setCatalogUpdated();
                    }
                    updateChapterUI();
                }
                if (this.bannerController != null) {
                    RenderConfig renderConfig = this.configChanger.getRenderConfig();
                    // A missing root view gives a 0 by 0 size to the banner update.
                    int width = this.rootView != null ? this.rootView.getWidth() : 0;
                    int height = this.rootView != null ? this.rootView.getHeight() : 0;
                    this.bannerController.update(this.mControl, this.bookController, this.layoutCore, renderConfig,
                            width, height);
                }
                if (this.twsManager != null) {
                    this.twsManager.onCatalogRefreshed(true);
                }
                // Runs for every path that reaches it, including after a waiting open completes.
                this.bookController.getBookItem().mChapterCount = this.bookController.getChapterCount();
                break;
            }
            case 2000:
                // The highlight menu needs the selection points in msg.obj; a null payload is
                // consumed without showing anything.
                if (msg.obj == null) {
                    return true;
                }
                showHighlightMenu((TwoPointF) msg.obj, false, false);
                break;
            case 2001:
                // Only line-select mode adds a highlight, using the saved color or -36352 when
                // none is saved. The menu is hidden in every mode.
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    try {
                        // A failure to add the highlight is only logged, so the event, the task
                        // and the menu hiding still run.
                        this.bookController.addHighlight(null, color);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                hideHighlightMenu();
                break;
            case 2003:
                this.mControl.dissmiss(900000003);
                break;
            case 2006:
                // Highlights changed. The message is dropped while finishing or before the engine
                // exists.
                if (isFinishing()) {
                    return true;
                }
                if (this.layoutCore == null) {
                    return true;
                }
                // Existing items are cleared before the controller reloads them, and keyword
                // highlights are redrawn last.
                this.layoutCore.clearHighlightItems();
                this.bookController.reloadHighlights();
                this.layoutCore.refreshGraphKeywordHighLight();
                // The menu state is refreshed only once the book is open in the engine.
                if (this.mControl != null && this.layoutCore.isBookOpened()) {
                    refreshMenuState(true);
                }
                if (this.ideaMarkController != null) {
                    this.ideaMarkController.refresh();
                }
                updateChapterUI();
                break;
            case 7009:
                // arg1 equal to 1 means on; any other value means off.
                onSwitchChanged(msg.arg1 == 1);
                break;
            case 10101:
                showToastMessage((String) msg.obj, false, true);
                break;
            case 10102:
                showToastMessage((String) msg.obj, true, false);
                break;
            case 10110:
                // Reloads the chapter patch item and runs the follow-up; skipped when there is no
                // engine.
                if (this.layoutCore != null) {
                    this.layoutCore.reloadChapterPatchItem(false);
                    onChapterPatchReloaded();
                }
                break;
            case 90001:
                // Codes 90001 to 90008 forward directly to one method each. A throw from
                // onOpenBookFinished is logged rather than propagated.
                initPageLayout();
                break;
            case 90002:
                finishReading();
                break;
            case 90003:
                exitReader(false);
                break;
            case 90004:
                try {
                    onOpenBookFinished();
                } catch (Throwable th) {
                    LOG.e(th);
                }
                break;
            case 90005:
                exitReader(true);
                break;
            case 90006:
                onJniPageReady();
                break;
            case 90007:
                toggleAutoScroll(false);
                break;
            case 90008:
                toggleAutoScroll(true);
                break;
            case 90009:
                // Native request for a chapter. If more than 2 retries are already counted and the
                // reader is not kept open, it reports an open failure and closes. This handler
                // does not change chapRetryCount.
                if (!this.keepOpenOnFailure && this.chapRetryCount > 2) {
                    finishOpenFailure(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    finish();
                    break;
                } else {
                    // Passes whether TWS reading is active, so the chapter load can follow it.
                    loadChapterByTurn(msg.arg1, msg.arg2, ReadPermissionHelper.isTwsReading());
                    break;
                }
            case 90010:
                loadChapter(msg.arg1, msg.arg2);
                break;
            case 90012:
            case 90013:
                // Both codes go to the same bookmark handler with arg1.
                handleBookmarkAction(msg.arg1);
                break;
            case 90014:
                showAutoScrollWindow();
                break;
            case 90016:
                if (!isSerializedEpub()) {
                    updateBookId(msg.arg1);
                }
                break;
            case 90017:
                forceScreenOnNow();
                break;
            case 90018:
                quitAutoRead();
                break;
            case 90019:
                adjustScrollSpeed(-1);
                break;
            case 90020:
                adjustScrollSpeed(1);
                break;
            case 90022:
                stopAutoScroll();
                break;
            case 90023:
                // arg2 equal to -5 means a chapter-graph keyword was tapped; any other value means
                // a highlight. arg1 is the id in both cases.
                if (msg.arg2 == -5) {
                    onGraphKeywordClick(msg.arg1);
                } else {
                    onHighLightClick(msg.arg1);
                }
                break;
            case 90024: {
                // The chapter comes from the payload's x when one is sent, and otherwise from the
                // engine's current chapter. It is shifted by +1 before being passed on, the same
                // shift used for TWS chapter numbers.
                int chapterIndex = layoutCore.getChapIndexCur();
                if (msg.obj != null) {
                    chapterIndex = ((JNIMessageInts) msg.obj).x;
                }
                showSelectionAt(msg.arg1, msg.arg2, chapterIndex + 1, visibleRect);
                break;
            }
            case 90025:
                showAdMessage((JNIMessageStrs) msg.obj, visibleRect);
                break;
            case 90026:
                handleJniStrings((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                showSelectionPopup((JNIMessageStrs) msg.obj, visibleRect);
                break;
            case 90029:
                showReadingPendant((JNIMessageStrs) msg.obj, visibleRect);
                break;
            case 90030:
                showImagePreview((JNIMessageStrs) msg.obj, msg.arg1, visibleRect, false);
                break;
            case 90031:
                showImagePreview((JNIMessageStrs) msg.obj, msg.arg1, visibleRect, true);
                break;
            case 90032:
                onChapterMessage((JNIMessageStrs) msg.obj, visibleRect);
                break;
            case 90034:
                notifyDividePageChange(msg.arg1);
                break;
            case 90035:
                onPageFontsReady();
                break;
            case 90036: {
                JNIMessageInts ints = (JNIMessageInts) msg.obj;
                // The clip rectangle is built from arg1 and arg2 and the payload's x and y.
                setClipRect(msg.arg1, msg.arg2, ints.x, ints.y);
                break;
            }
            case 90037:
                try {
                    // Page turned. The TTS player is released before the chapter is handled, and
                    // the menu's reset button is enabled only when the current position differs
                    // from the start position.
                    releaseTtsPlayer();
                    onChapterReached(msg.arg1 == 1);
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        readMenuBar.setResetButtonStatus(
                                !bookController.getCurrentPosition().equals(bookController.getStartPosition()));
                    }
                    if (readWidget != null) {
                        readWidget.onPaging();
                    }
                } catch (Throwable th) {
                    // Any failure in page-turn handling is logged, so the handler keeps running.
                    LOG.e(th);
                }
                break;
            case 90038:
                showLongPressScrollTip();
                break;
            case 90041:
                // When the flag is set, this stop request is absorbed and the flag is cleared, so
                // the next request goes through.
                if (this.skipNextTtsStop) {
                    this.skipNextTtsStop = false;
                    break;
                }
                // Stops TTS without recording a reason. If the window with id 900000004 is showing
                // and is a WindowReadTTS, its timeout is set to 0 before it is dismissed.
                this.ttsController.stop(BID.TTSStopBy.notRecord, false);
                if (this.mControl.isShowing(900000004)) {
                    AbsWindow window = this.mControl.getWindow(900000004);
                    if (window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTimeout(0L, true);
                    }
                    this.mControl.dissmiss(900000004);
                }
                break;
            case 90042:
                // Stop request. TWS reading exits with a toast in AI mode and otherwise stops.
                // Plain TTS stops with the back reason.
                if (ReadPermissionHelper.isTwsReading()) {
                    if (this.isAiMode) {
                        this.twsManager.exitWithToast(
                                PluginRely.getAppContext().getString(R.string.tws_AI_has_exit), true, true);
                    } else {
                        this.twsManager.stop();
                    }
                } else {
                    this.ttsController.stop(BID.TTSStopBy.back, true);
                }
                break;
            case 90043:
                this.ttsController.playNext();
                break;
            case 90044:
                this.ttsController.playPrev();
                break;
            case 90045:
                // During TWS reading, playback restarts from the current chapter id. Otherwise TTS
                // is paused with listening switched off around the pause.
                if (ReadPermissionHelper.isTwsReading()) {
                    this.twsManager.setChapterId(getCurrentChapterId());
                    this.twsManager.restart(false, 1);
                } else {
                    this.ttsController.setListenEnabled(false);
                    this.ttsController.pause();
                    this.ttsController.setListenEnabled(true);
                }
                break;
            case 90046:
                this.ttsController.toggle();
                break;
            case 90047:
                this.ttsController.exit(true);
                break;
            case 90048:
                dispatchJniMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90049:
                // TTS window toggle. Any showing guide is dismissed first.
                if (this.guideUI != null && this.guideUI.isShowing()) {
                    this.guideUI.dismiss();
                }
                // The toggle is skipped only when TWS reading is on while the activity's progress
                // dialog is shown. Otherwise the window id 900000004 closes if showing, or opens
                // with 0.
                if (!ReadPermissionHelper.isTwsReading() || this.activity == null
                        || !this.activity.isDialogProgressShown()) {
                    if (this.mControl.isShowing(900000004)) {
                        this.mControl.dissmiss(900000004);
                        break;
                    } else {
                        showTtsWindow(0);
                        break;
                    }
                }
                break;
            case 90050:
                // TWS gets the one-based number arg2 + 1 before the jump. The jump itself passes
                // true for TWS only outside AI mode.
                if (this.twsManager != null && ReadPermissionHelper.isTwsReading()) {
                    this.twsManager.onChapterChanged(msg.arg2 + 1, true);
                }
                jumpToChapter(msg.arg1, msg.arg2, ReadPermissionHelper.isTwsReading() && !this.isAiMode,
                        new ChapterJumpParam() {
                            @Override
                            public void onComplete() {
                                if (BookBrowserFragment.this.getHandler() != null) {
                                    // Once the jump completes, TWS exits with a toast after 500
                                    // ms. It is skipped if the handler or twsManager is gone by
                                    // then.
                                    BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (BookBrowserFragment.this.twsManager != null) {
                                                PluginRely.showToast(PluginRely.getAppContext()
                                                        .getString(R.string.tws_AI_has_exit));
                                                BookBrowserFragment.this.twsManager.exit(null, true, true,
                                                        TWSManager.ExitCode.NORMAL, false);
                                            }
                                        }
                                    }, 500L);
                                }
                            }
                        });
                break;
            case 90052:
                // Cases 90052 to 90054 differ only in the mode (2 or 1) and the final flag passed
                // to the gallery.
                if (this.galleryManager != null) {
                    this.galleryManager.show(this.visibleRect, 2, msg.arg2, msg.arg1, true);
                }
                break;
            case 90053:
                if (this.galleryManager != null) {
                    this.galleryManager.show(this.visibleRect, 1, msg.arg2, msg.arg1, false);
                }
                break;
            case 90054:
                if (this.galleryManager != null) {
                    this.galleryManager.show(this.visibleRect, 2, msg.arg2, msg.arg1, false);
                }
                break;
            case 90055:
                handleAdMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90056:
                ReportSender.getInstance().reset();
                // Serialized EPUBs send the zero-based chapter in arg2, which becomes arg2 + 1.
                // Other books use -9527. The report log is reset before this request is written.
                ReportSender.getInstance().log("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=" + msg.arg1
                        + ",chapter=" + (isSerializedEpub() ? msg.arg2 + 1 : -9527));
                requestDrmToken(msg.arg1, isSerializedEpub() ? msg.arg2 + 1 : -9527);
                break;
            case 90057:
                // Token ready: the waiting dialog is hidden before the ready handling runs.
                hideProgressDialog();
                onDrmTokenReady();
                break;
            case 90058:
                ReportSender.getInstance().reset();
                // Same chapter rule as case 90056, but for a token that has run out and must be
                // refreshed.
                ReportSender.getInstance().log("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=" + msg.arg1
                        + ",chapter=" + (isSerializedEpub() ? msg.arg2 + 1 : -9527));
                refreshDrmToken(msg.arg1, isSerializedEpub() ? msg.arg2 + 1 : -9527);
                break;
            case 90059:
                releaseTtsPlayer();
                // A manual flip starts only when the helper exists, the page is neither a fee HTML
                // page nor a temporary chapter, effect mode is not 3 and auto-scroll is off. The
                // TTS player is released first in every case.
                if (this.autoScrollHelper != null && !this.layoutCore.isHtmlFeePageCur()
                        && !this.layoutCore.isTempChapterCur()
                        && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                        && !this.layoutCore.mIsAutoScrolling) {
                    if (this.galleryManager != null) {
                        this.galleryManager.hide();
                    }
                    // arg1 and arg2 are the start point passed by the engine, and downY is the
                    // last recorded touch-down.
                    this.autoScrollHelper.startFlip(msg.arg1, msg.arg2, this.downY);
                }
                break;
            case 90060:
                // Flip updates use the same effect-mode and auto-scroll checks as the start, but
                // not the page-type checks.
                if (this.autoScrollHelper != null && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                        && !this.layoutCore.mIsAutoScrolling) {
                    this.autoScrollHelper.onFlip(msg.arg1);
                }
                break;
            case 90062: {
                JNIMessageStrs jniMsg = (JNIMessageStrs) msg.obj;
                if (jniMsg != null) {
                    // The pair is stored only when a payload is present.
                    this.extraParams.put(jniMsg.str1, jniMsg.str2);
                }
                break;
            }
            case 90064:
                showMessageAt((JNIMessageStrs) msg.obj, visibleRect);
                break;
            case 90065:
                handleAdClick((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90066: {
                ConfigMgr configMgr = ConfigMgr.getInstance();
                // Reloads the read configuration by name, so the info bar height matches the
                // current settings.
                configMgr.load(getReadConfigName());
                RenderConfig config = configMgr.getReadConfig().buildRenderConfig();
                int bottomWidth = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width);
                // Centers the idea button. For example, width 1080 with a bottom width of 200
                // gives left (1080 − 200) / 2 = 440 and right 640. With no measured width, half
                // the display width is used with no subtraction.
                float left = (this.viewWidth <= 0 ? DeviceInfor.DisplayWidth(getActivity())
                        : this.viewWidth - bottomWidth) / 2;
                float right = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + left;
                // Without a measured height, the display height is used, minus the status bar when
                // the system bar is shown.
                float bottom = this.viewHeight <= 0
                        ? DeviceInfor.DisplayHeight(getActivity())
                        - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0)
                        : this.viewHeight;
                // The rectangle covers the info bar at the bottom. For example, height 1920 with
                // an info bar of 60 gives top 1860.
                float top = bottom - config.getInfoBarHeight();
                showIdeaDialog(new Rect((int) left, (int) top, (int) right, (int) bottom), false,
                        this.layoutCore.getChapIndexCur() + 1, 0, 0);
                break;
            }
            case 90067: {
                final int resBookId = msg.arg1;
                // Public resource download for arg1. The file is first saved under the version-0
                // path and later renamed to the path for the version read from the file.
                String url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + resBookId;
                final String resPath = PATH.getSerializedEpubResPathName(resBookId, 0);
                try {
                    EpubResDownloadTask task = new EpubResDownloadTask(resBookId, url, resPath);
                    DownloadTaskManager.getInstance().execute(task, new TaskCallback() {
                        @Override
                        public void onFinish(TaskResult taskResult, boolean success, Object data) {
                            APP.hideProgressDialog();
                            String renameLog = "";
                            boolean renamed;
                            String serializedEpubResPathName;
                            if (success) {
                                // If the file did not appear and the book exists locally, with no
                                // download pending, the fee dialog is shown and no rename is
                                // tried.
                                if (!BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)
                                        && !FILE.isExist(resPath) && BookPathHelper.hasLocalBook(resBookId)) {
                                    BookBrowserFragment.showFeeDialog(BookBrowserFragment.this);
                                    return;
                                }
                                // The version is read from the downloaded file itself, and the log
                                // entry is built before the rename.
                                int resVersion = core.getSerialEpubPubResVersion(resPath);
                                serializedEpubResPathName = PATH.getSerializedEpubResPathName(resBookId, resVersion);
                                renameLog = BookBrowserFragment.relayBuildRenameLog(BookBrowserFragment.this, resPath,
                                        serializedEpubResPathName, true);
                                renamed = FILE.rename(resPath, serializedEpubResPathName);
                                // A failed rename still counts as success when the versioned file
                                // already exists.
                                if (!renamed) {
                                    renamed = FILE.isExist(serializedEpubResPathName);
                                }
                                // After the file is in place, a pending download is told the
                                // chapter arrived; otherwise the fee dialog is shown.
                                if (renamed) {
                                    if (!BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)) {
                                        BookBrowserFragment.showFeeDialog(BookBrowserFragment.this);
                                    } else {
                                        BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(true);
                                    }
                                }
                            } else {
                                serializedEpubResPathName = "";
                                renamed = false;
                            }
                            // Failure path, reached both when the download fails and when the
                            // rename fails. With no pending download it builds an error detail and
                            // closes the reader. Otherwise it stops auto-scroll and reports the
                            // chapter as not loaded.
                            if (!renamed) {
                                if (!BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=");
                                    builder.append(success);
                                    // A failed task adds its data. A successful task whose rename
                                    // failed adds a write test result and the rename logs from
                                    // before and after the rename.
                                    if (!success) {
                                        builder.append(" ; data=");
                                        builder.append(data == null ? "null" : data.toString());
                                    } else {
                                        builder.append(" \uff1b ");
                                        builder.append(Util.testWriteFile());
                                        builder.append(" \uff1b ");
                                        builder.append(renameLog);
                                        builder.append(" \uff1b ");
                                        builder.append(BookBrowserFragment.relayBuildRenameLog(BookBrowserFragment.this,
                                                resPath, serializedEpubResPathName, false));
                                    }
                                    builder.append("::");
                                    BookBrowserFragment.relayShowErrorDetail(BookBrowserFragment.this, 9, null,
                                            builder.toString());
                                    BookBrowserFragment.this.finish();
                                } else {
                                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // the download is skipped when the task cannot be created
                }
                break;
            }
            case 90069:
                if (this.bookController != null && this.layoutCore != null) {
                    // Moves the engine only when the controller is on a different chapter than
                    // arg1.
                    if (this.bookController.getChapterIndex() != msg.arg1) {
                        this.layoutCore.onGotoChap(msg.arg1);
                    }
                }
                // TWS receives arg1 + 1 and the case ends there. Otherwise a non-null TTS
                // controller is stopped without recording a reason.
                if (this.twsManager != null && ReadPermissionHelper.isTwsReading()) {
                    this.twsManager.onChapterChanged(msg.arg1 + 1, false);
                    break;
                }
                if (this.ttsController != null) {
                    this.ttsController.stop(BID.TTSStopBy.notRecord, true);
                }
                break;
            case 90070:
                // Auto-scroll is stopped. If the controller's chapter differs from arg1, the
                // engine moves one page forward.
                stopAutoScroll();
                if (this.bookController.getChapterIndex() != msg.arg1) {
                    this.layoutCore.onNextPage(0, 0);
                }
                break;
            case 90071:
                // Read order received. Online books merge it into the shared readOrders map and
                // decide whether the fee page must be rebuilt. Local books skip that part and go
                // straight to the TWS update.
                if (msg.obj != null) {
                    if (this.bookController == null) {
                        break;
                    }
                    boolean updateTws;
                    if (!this.bookController.isLocalBook()) {
                        ReadOrder readOrderInfo = (ReadOrder) msg.obj;
                        if (readOrderInfo == null) {
                            break;
                        }
                        DownloadInfo downloadInfo = readOrderInfo.downloadInfo;
                        // Orders without download info, or for another book, are dropped.
                        if (downloadInfo == null || downloadInfo.bookId != this.bookController.getBookItem().mBookID) {
                            break;
                        }
                        // The map key joins the book id and chapter id as text, for example 123
                        // and 45 give "12345". The same key format is used in case 90072.
                        String tag = String.valueOf(readOrderInfo.downloadInfo.bookId)
                                + readOrderInfo.downloadInfo.chapterId;
                        ReadOrder oldReadOeder = BookBrowserPresenter.readOrders.get(tag);
                        // Values from the previous order for the same key are carried over: its
                        // preview text, unless it was the error marker, and its auto-buy switch.
                        if (oldReadOeder != null) {
                            BookBrowserPresenter.readOrders.remove(oldReadOeder);
                            if (!TextUtils.isEmpty(oldReadOeder.mPreReadValue)
                                    && !"fee_preview_load_error".equals(oldReadOeder.mPreReadValue)) {
                                readOrderInfo.mPreReadValue = oldReadOeder.mPreReadValue;
                            }
                            FeePreInfo feePreInfo = readOrderInfo.mFeePreInfo;
                            if (feePreInfo != null && oldReadOeder.mFeePreInfo != null) {
                                feePreInfo.mAutoBuySwitch = oldReadOeder.mFeePreInfo.mAutoBuySwitch;
                            }
                        }
                        // The new order replaces the stored one under the same key.
                        BookBrowserPresenter.readOrders.put(String.valueOf(readOrderInfo.downloadInfo.bookId)
                                + readOrderInfo.downloadInfo.chapterId, readOrderInfo);
                        ChargingInfo chargingInfo = readOrderInfo.chargingInfo;
                        // Only priced chapters affect the fee page; free or chargeless orders skip
                        // the TWS update.
                        if (readOrderInfo.downloadInfo != null && chargingInfo != null && chargingInfo.price > 0.0f) {
                            // A fee unit still at 0 means none was recorded yet, so the fee page
                            // is reloaded with -2 before the new unit is stored.
                            if (((BookBrowserPresenter) this.mPresenter).feeUnit == 0) {
                                reloadFeeChapterHtml(-2);
                            }
                            ((BookBrowserPresenter) this.mPresenter).feeUnit = readOrderInfo.downloadInfo.feeUnit;
                            // With preview text present, the page is rebuilt only when the fee
                            // details visible on it have changed.
                            if (!TextUtils.isEmpty(readOrderInfo.mPreReadValue)) {
                                boolean isNeedReload;
                                try {
                                    // Without old fee buttons, the page is always rebuilt. If the
                                    // new order has no buttons, it is not rebuilt. Otherwise
                                    // amount, price, the first two button names, the ad and the
                                    // recharge description are compared.
                                    if (oldReadOeder == null || oldReadOeder.mFeePreInfo == null
                                            || oldReadOeder.mFeePreInfo.mFeeButtons == null) {
                                        isNeedReload = true;
                                    } else if (readOrderInfo.mFeePreInfo == null
                                            || readOrderInfo.mFeePreInfo.mFeeButtons == null) {
                                        isNeedReload = false;
                                    } else {
                                        FeePreInfo newInfo = readOrderInfo.mFeePreInfo;
                                        FeePreInfo oldInfo = oldReadOeder.mFeePreInfo;
                                        isNeedReload = !TextUtils.isEmpty(newInfo.mAmount)
                                                && !newInfo.mAmount.equals(oldInfo.mAmount);
                                        if (!TextUtils.isEmpty(newInfo.mPrice) && !newInfo.mPrice.equals(oldInfo.mPrice)) {
                                            isNeedReload = true;
                                        }
                                        // A change in the number of buttons forces a rebuild. With
                                        // equal counts, only the names of the first two buttons
                                        // are compared.
                                        if (newInfo.mFeeButtons.length == oldInfo.mFeeButtons.length) {
                                            if (newInfo.mFeeButtons.length >= 1
                                                    && !newInfo.mFeeButtons[0].mName.equals(oldInfo.mFeeButtons[0].mName)) {
                                                isNeedReload = true;
                                            }
                                            if (newInfo.mFeeButtons.length >= 2
                                                    && !newInfo.mFeeButtons[1].mName.equals(oldInfo.mFeeButtons[1].mName)) {
                                                isNeedReload = true;
                                            }
                                        } else {
                                            isNeedReload = true;
                                        }
                                        // A rebuild is also forced when an ad or recharge entry
                                        // appears or disappears, or when its name or description
                                        // differs and is not empty on one side.
                                        if (newInfo.mAdInfo != null && oldInfo.mAdInfo == null
                                                || newInfo.mAdInfo == null && oldInfo.mAdInfo != null) {
                                            isNeedReload = true;
                                        }
                                        if (newInfo.mAdInfo != null && oldInfo.mAdInfo != null
                                                && (!TextUtils.isEmpty(newInfo.mAdInfo.mName)
                                                && !newInfo.mAdInfo.mName.equals(oldInfo.mAdInfo.mName)
                                                || !TextUtils.isEmpty(oldInfo.mAdInfo.mName)
                                                && !oldInfo.mAdInfo.mName.equals(newInfo.mAdInfo.mName))) {
                                            isNeedReload = true;
                                        }
                                        if (newInfo.mRechargeInfo != null && oldInfo.mRechargeInfo == null
                                                || newInfo.mRechargeInfo == null && oldInfo.mRechargeInfo != null) {
                                            isNeedReload = true;
                                        }
                                        if (newInfo.mRechargeInfo != null && oldInfo.mRechargeInfo != null) {
                                            if (!TextUtils.isEmpty(newInfo.mRechargeInfo.mDesc)
                                                    && !newInfo.mRechargeInfo.mDesc.equals(oldInfo.mRechargeInfo.mDesc)) {
                                                isNeedReload = true;
                                            } else if (!TextUtils.isEmpty(oldInfo.mRechargeInfo.mDesc)
                                                    && !oldInfo.mRechargeInfo.mDesc.equals(newInfo.mRechargeInfo.mDesc)) {
                                                isNeedReload = true;
                                            }
                                        }
                                    }
                                } catch (Throwable th) {
                                    // If any comparison throws, the page is rebuilt anyway, so
                                    // stale fee details are not kept.
                                    isNeedReload = true;
                                }
                                if (isNeedReload) {
                                    reloadFeeChapterHtml(readOrderInfo.downloadInfo.chapterId);
                                }
                                // TWS is updated only when the page was not rebuilt.
                                updateTws = !isNeedReload;
                            } else {
                                // With no preview text: when no preview URL is given the page is
                                // rebuilt at once; otherwise the preview is fetched with
                                // preReadLoading set. TWS is not updated on either path.
                                if (TextUtils.isEmpty(readOrderInfo.downloadInfo.chapterPreReadUrl)) {
                                    ((BookBrowserPresenter) this.mPresenter).preReadLoading = false;
                                    reloadFeeChapterHtml(readOrderInfo.downloadInfo.chapterId);
                                } else {
                                    ((BookBrowserPresenter) this.mPresenter).preReadLoading = true;
                                    ((BookBrowserPresenter) this.mPresenter).loadPreRead(
                                            String.valueOf(readOrderInfo.downloadInfo.bookId), readOrderInfo);
                                }
                                updateTws = false;
                            }
                        } else {
                            updateTws = false;
                        }
                    } else {
                        // Local books skip the fee merge and always go on to the TWS update.
                        updateTws = true;
                    }
                    if (updateTws && this.twsManager != null
                            && (ReadPermissionHelper.isTwsReading() || this.twsManager.isPlaying())) {
                        ReadOrder order = (ReadOrder) msg.obj;
                        if (order != null) {
                            // TWS receives the order only while reading or playing, and only when
                            // it belongs to the current book.
                            if (order.downloadInfo == null || order.downloadInfo.bookId != getCurrentBookId()) {
                                break;
                            }
                            this.twsManager.onReadOrder(order);
                        }
                    }
                }
                break;
            case 90072: {
                // Preview load failed for online books of the current book. An order for the key
                // is marked with the error marker and the page is rebuilt, but only if no preview
                // text was stored yet.
                if (this.bookController != null && !this.bookController.isLocalBook()) {
                    int orderBookId = msg.arg1;
                    if (orderBookId != this.bookController.getBookItem().mBookID) {
                        break;
                    }
                    int chapterId = msg.arg2;
                    String tag = String.valueOf(orderBookId) + chapterId;
                    ReadOrder order = BookBrowserPresenter.readOrders.get(tag);
                    // When no order is stored, a placeholder holding only the error marker is
                    // saved, so later read orders do not carry a preview over (case 90071 skips
                    // the marker).
                    if (order == null) {
                        ReadOrder errorOrder = new ReadOrder();
                        errorOrder.mPreReadValue = "fee_preview_load_error";
                        BookBrowserPresenter.readOrders.put(tag, errorOrder);
                        reloadFeeChapterHtml(chapterId);
                    } else if (TextUtils.isEmpty(order.mPreReadValue)) {
                        order.mPreReadValue = "fee_preview_load_error";
                        reloadFeeChapterHtml(chapterId);
                    }
                }
                if (this.twsManager != null && this.bookController != null) {
                    // TWS is told only about failures for the current book; a different book id
                    // ends the case before the menu refresh.
                    if (msg.arg1 != this.bookController.getBookItem().mBookID) {
                        break;
                    }
                    this.twsManager.onChapterPreviewFailed(msg.arg2);
                }
                if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                    // Refreshes the chapter list of the menu bar when it is showing.
                    this.readMenuBar.refreshChapUI();
                }
                break;
            }
            case 90073:
                if (this.serialBookManager != null) {
                    this.serialBookManager.update();
                }
                break;
            case 90100:
                // Resets the reading state, shows the system bars and redraws the read view, in
                // that order.
                resetReadState();
                updateSystemBars(true);
                refreshReadView();
                break;
            case 91073:
                try {
                    // Fee failure for a chapter id in msg.obj. Online books rebuild that fee page;
                    // otherwise TWS is told.
                    if (msg.obj != null && this.bookController != null && !this.bookController.isLocalBook()) {
                        reloadFeeChapterHtml((Integer) msg.obj);
                        break;
                    }
                    if (this.twsManager != null) {
                        this.twsManager.onChapterFeeFailed((Integer) msg.obj);
                    }
                } catch (Exception e) {
                    // a missing chapter id is ignored
                }
                break;
            case 99999:
                // Font download status is forwarded only when the font list window exists and the
                // payload is a FileDownloadInfor.
                if (this.fontListWindow != null && msg.obj instanceof FileDownloadInfor) {
                    this.fontListWindow.onDownloadStatus((FileDownloadInfor) msg.obj);
                }
                break;
            case 200004:
                clearOldReadState();
                break;
            case 200005:
                this.adEnabled = false;
                break;
            case 200006:
                this.adEnabled = true;
                break;
            case 200203:
                updatePageIndexes();
                break;
            case 200204:
                if (this.layoutCore != null) {
                    // Removes the current patch page and turns key and touch input back on.
                    this.layoutCore.removeCurtPatchPage();
                    setKeyTouchEventEnabled(true);
                }
                break;
            case 200301:
                if (this.layoutCore != null) {
                    this.layoutCore.onNextPage(0, 0);
                }
                break;
            case 200302:
                if (this.layoutCore != null) {
                    this.layoutCore.onPrevPage(0, 0);
                }
                break;
            case 910034:
                // Saves the guide flag, and dismisses the guide only when guide 19 is the one
                // showing.
                SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                if (this.guideUI != null && this.guideUI.getGuideSN() == 19) {
                    this.guideUI.dismiss();
                }
                break;
            case 920001:
                APP.hideProgressDialog();
                // Fee task finished. The chapter is reported as loaded only for a visible task
                // with arg1 equal to 1. The fee page is reloaded either way.
                if (!this.silentFeeTask && msg.arg1 == 1) {
                    this.layoutCore.notifyDownLoadChapFinish(true);
                }
                reloadFeeChapterHtml(-1);
                // The silent flag lasts for one task and is reset here.
                this.silentFeeTask = false;
                break;
            case 920002:
                // Catalog refresh failed. A reader waiting on it to open shows an error and
                // closes, and TWS is told the refresh did not succeed.
                if (this.openAfterCatalogRefresh) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    finish();
                }
                if (this.twsManager != null) {
                    this.twsManager.onCatalogRefreshed(false);
                }
                break;
            case 920003:
                if (!this.silentFeeTask) {
                    // Unless silent, this shows the order dialog and then falls through, so it
                    // also closes the reader or refreshes the menu like case 920004.
                    APP.showProgressDialog(ChapFeeHelper.loadingTip, new BookCloudManager.OrderCancelListener());
                }
                // falls through
            case 920004:
                // A reader not kept open on failure closes. Otherwise the menu's chapter list is
                // refreshed if the menu is showing.
                if (!this.keepOpenOnFailure) {
                    finish();
                } else if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                    this.readMenuBar.refreshChapUI();
                }
                break;
            case 920005: {
                if (!this.keepOpenOnFailure) {
                    // The failure detail is cut to 3000 characters. For example, 5000 characters
                    // keep the first 3000, and a null payload gives an empty detail.
                    String detail = msg.obj == null ? "" : String.valueOf(msg.obj);
                    finishOpenFailure(9, null, "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::"
                            + (detail.length() > 3000 ? detail.substring(0, 3000) : detail));
                    finish();
                } else {
                    // A reader kept open on failure stops auto-scroll and reports the chapter as
                    // not loaded instead of closing.
                    this.layoutCore.onStopAutoScroll();
                    this.layoutCore.notifyDownLoadChapFinish(false);
                }
                if (this.readMenuBar != null && this.readMenuBar.isShown()) {
                    this.readMenuBar.refreshChapUI();
                }
                break;
            }
            case 920006:
                // When both helpers exist, the serial book manager refreshes. With no manager but
                // a bottom bar and an engine, the patch item is reloaded instead.
                if (this.serialBookManager != null && this.bottomBarHelper != null) {
                    this.serialBookManager.refresh();
                    break;
                }
                if (this.serialBookManager == null && this.bottomBarHelper != null && this.layoutCore != null) {
                    this.layoutCore.reloadChapterPatchItem(false);
                    onChapterPatchReloaded();
                }
                break;
            case 920008:
                onAdConfigChanged();
                break;
            case 920017:
                refreshFeePage();
                break;
            case 920018:
                handleFeePackResult(msg);
                break;
            case 920034:
                if (this.twsManager != null) {
                    this.twsManager.onCatalogRefreshed(true);
                }
                // Catalog updated: TWS is told, and the stored chapter count is synced.
                this.bookController.getBookItem().mChapterCount = this.bookController.getChapterCount();
                break;
            case 920035:
                // Chapter download failed: TWS clears the loading state for chapter arg1 and
                // records the failure. Values of 0 or less are ignored.
                if (this.twsManager != null && msg.arg1 > 0) {
                    this.twsManager.setChapterLoading(msg.arg1, false);
                    LOG.D("tws", "onBookDownloadFailed  4 ");
                    this.twsManager.onChapterDownloadFailed(msg.arg1);
                }
                break;
            case 920036:
                // Only Integer payloads are passed to TWS as the failed chapter.
                if (this.twsManager != null && msg.obj instanceof Integer) {
                    this.twsManager.onChapterFeeFailed((Integer) msg.obj);
                }
                break;
            case 920037:
                // Fee failure: TWS clears the loading state for chapter arg1 and records the
                // failure. Values of 0 or less are ignored.
                if (this.twsManager != null && msg.arg1 > 0) {
                    this.twsManager.setChapterLoading(msg.arg1, false);
                    this.twsManager.onChapterFeeFailed(msg.arg1);
                }
                break;
            case 920038:
                if (this.twsManager != null) {
                    this.twsManager.onChapterDownloadProgress(msg.arg1);
                }
                break;
            case 920039:
                // arg1 is one-based here. For example, 5 opens engine chapter 4, and 0 or less
                // does nothing.
                if (msg.arg1 > 0 && this.layoutCore != null) {
                    this.layoutCore.onGotoChap(msg.arg1 - 1);
                }
                break;
            case 920041:
                // Asks the presenter to refresh fee information when a presenter exists.
                if (this.mPresenter != null) {
                    ((BookBrowserPresenter) this.mPresenter).refreshFeeInfo();
                }
                break;
            case 1694002:
                // Catalog refresh result reported as failure.
                onRefreshResult(false);
                break;
            case 1694003:
                // Added to the bookshelf: the flag is set first so the book is not added again on
                // exit. The serial manager then refreshes and the add is uploaded.
                this.addedToBookshelf = true;
                APP.showToast(String.format(APP.getString(R.string.add_bookshelf_succ_with_book_name), getBookName()));
                if (this.serialBookManager != null) {
                    this.serialBookManager.refresh();
                }
                DBAdapter.getInstance().uploadAddBookshelfTask();
                break;
            case 1694005:
                // Closing: the book is added to the shelf first when it was not added yet and the
                // check allows it.
                if (!this.addedToBookshelf && shouldAskAddToShelf()) {
                    addToBookshelf();
                }
                finish();
                break;
            default:
                // Unmatched codes are not consumed here, so the base class sees them.
                handled = false;
                break;
        }
        // super.handleMessage runs only for unmatched codes. Matched codes return true whether or
        // not the case did anything.
        return handled || super.handleMessage(msg);
    }
}
