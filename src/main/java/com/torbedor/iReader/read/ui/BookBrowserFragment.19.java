/*
 * Drives a book reader screen: it holds the layout engine, page controller, windows and reader
 * flags, and handles turning to the next chapter of a serialized epub. When that chapter's file is
 * on disk it opens the book or jumps to the chapter directly; otherwise it downloads it through
 * the cloud manager and finishes the open or jump in the download callback. mDownloadingChapter
 * marks an in-flight download and is reset to -1 on completion or cancel. Static forwarders at the
 * top let the anonymous callbacks and other classes reach instance members and protected
 * behaviour.
 */
package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.window.AbsWindow;

import controller.BookBrowserController;

import presenter.BookBrowserPresenter;

import progress.ProgressHelper;

import listener.FragmentListener;

import cloud.BookCloudManager;

import task.TaskCallback;
import task.TaskResult;

import jump.ChapterJumpParam;

import report.ReportSender;

import app.feature.StringResources;

import page.PageController;

import graph.ChapterGraphHelper;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {
    public LayoutCore mLayoutCore;
    public ProgressHelper mProgressHelper;
    public SystemBarTintManager mSystemBarTintManager;
    public String mOpenChapterSource;
    public PageController mPageController;
    public ChapterGraphHelper mChapterGraphHelper;
    public CommonWindow mCommonWindow;
    public JNINavigationCallback mNavigationCallback;
    public BroadcastReceiver mReceiver;
    public boolean mRestRemindSuspended;
    public boolean mIsNightMode;
    public boolean mIsFullScreen;
    public float mBrightness;
    public boolean mIsLoading;
    public boolean mIsAutoScroll;
    public String mFilePath;
    public boolean mIsPendingFlag;
    public BookBrowserController mBookController;
    public IReadWidget mReadWidget;
    public AbsWindow mCurrentWindow;
    public boolean mBookOpened;
    public ArrayMap<String, String> mParams = new ArrayMap<>();
    // Chapter currently being downloaded, -1 when none
    public int mDownloadingChapter = -1;

    /**
     * Forwards to the instance's refreshReaderState so callers holding only a fragment reference
     * can trigger it.
     */
    public static void callRefreshReaderState(BookBrowserFragment fragment) {
        fragment.refreshReaderState();
    }

    /**
     * Stores the window as the fragment's current window and returns that same window, so a call
     * can be chained or used inline.
     */
    public static AbsWindow setCurrentWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.mCurrentWindow = window;
        return window;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callRunWhenReady(BookBrowserFragment fragment, Runnable runnable) {
        fragment.runWhenReady(runnable);
    }

    public static ChapterGraphHelper getChapterGraphHelper(BookBrowserFragment fragment) {
        return fragment.mChapterGraphHelper;
    }

    // Decodes a "JsonParam:" prefixed BASE64 payload into a JSON object
    private com.alibaba.fastjson.JSONObject parseJsonParam(String param) {
        String encoded = param.replace("JsonParam:", "").trim();
        if (!TextUtils.isEmpty(encoded)) {
            byte[] bytes = BASE64.decode(encoded);
            if (bytes != null) {
                return JSON.parseObject(new String(bytes));
            }
        }
        return null;
    }

    // Reschedules the rest reminder message using the configured interval in minutes
    private void scheduleRestRemind() {
        // While suspended, nothing is rescheduled and any already pending message 451 is left as
        // it is.
        if (mRestRemindSuspended) {
            return;
        }
        // Removing first keeps at most one pending reminder, so repeated calls restart the
        // countdown instead of stacking messages.
        getHandler().removeMessages(451);
        long restMindTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        // A zero or negative interval, or a page controller that disables reminders, leaves no
        // reminder scheduled. For example, 30 minutes gives a delay of 30 * 60000 = 1,800,000 ms.
        if (restMindTime > 0L && !mPageController.isRestRemindDisabled()) {
            getHandler().sendEmptyMessageDelayed(451, restMindTime * 60000L);
        }
    }

    // Opens the next serialized epub chapter, downloading it first when it is not on disk
    private void turnSerializedEpubChapter(int bookId, int chapter, boolean silent, ChapterJumpParam jumpParam) {
        // The target is always the chapter after the given one. For chapter 4, the file for
        // chapter 5 is checked.
        int nextChapter = chapter + 1;
        if (FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, nextChapter))) {
            // An unopened book is opened as a whole instead of being jumped within. The jump path
            // also records its source tag for later use.
            if (!mBookOpened) {
                openBook();
            } else {
                mOpenChapterSource = "onSerializedEpubJNITurnChap.isExist";
                jumpToChapter(bookId, nextChapter, false);
                onChapterJumped(nextChapter);
            }
        } else {
            // Clears the report log before recording this chapter's download context, so a later
            // error report carries only this attempt.
            ReportSender.getInstance().clear();
            ReportSender.getInstance().record("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + nextChapter);
            // Set before the request starts, so the rest of the fragment can see which chapter is
            // in flight until the callback or cancel resets it.
            mDownloadingChapter = nextChapter;
            BookCloudManager.getInstance().downloadChapter(bookId, nextChapter, new TaskCallback() {
                @Override
                public void onTaskFinished(TaskResult result, boolean success, Object data) {
                    // Runs for success and failure alike. It clears the in-flight marker and
                    // dismisses any progress dialog before deciding what to do.
                    BookBrowserFragment.setDownloadingChapter(BookBrowserFragment.this, -1);
                    APP.hideProgressDialog();
                    boolean exist;
                    if (success) {
                        // Even on success the file is checked again, and only an existing file
                        // leads to an open or jump.
                        exist = FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapter + 1));
                        if (exist) {
                            if (!BookBrowserFragment.isBookOpened(BookBrowserFragment.this)) {
                                BookBrowserFragment.callOpenBook(BookBrowserFragment.this);
                            } else {
                                BookBrowserFragment.setOpenChapterSource(BookBrowserFragment.this, "onSerializedEpubJNITurnChap.chapFee");
                                BookBrowserFragment.callJumpToChapter(BookBrowserFragment.this, bookId, chapter + 1, false);
                                BookBrowserFragment.this.onChapterJumped(chapter + 1);
                            }
                        }
                    } else {
                        exist = success;
                    }
                    // Reached when the download failed or the file is still missing. Without an
                    // opened book the reader cannot continue, so it reports code 9 (unless
                    // skipped) and closes. With an opened book it keeps the current page and shows
                    // a toast.
                    if (!exist) {
                        if (!BookBrowserFragment.isBookOpened(BookBrowserFragment.this)) {
                            if (!BookBrowserFragment.shouldSkipOpenErrorReport(BookBrowserFragment.this)) {
                                String message = "on onSerializedEpubJNITurnChap -- taskFinish=" + success;
                                // The data object is added to the report text only for a failed
                                // task, written as "null" when absent.
                                String detail = !success
                                        ? new StringBuilder().append(message).append(", data=")
                                        .append(data == null ? "null" : data.toString()).toString() : message;
                                BookBrowserFragment.reportOpenError(BookBrowserFragment.this, 9, null, detail + "::");
                            }
                            BookBrowserFragment.this.finish();
                        } else {
                            APP.showToast(BookBrowserFragment.this.getResources()
                                    .getString(com.syhzx.txtFree.R.string.chapter_accept_fail));
                            // Stopping auto-scroll and telling the engine the download failed
                            // stops the layout core from waiting on the chapter.
                            BookBrowserFragment.this.mLayoutCore.onStopAutoScroll();
                            BookBrowserFragment.this.mLayoutCore.notifyDownLoadChapFinish(false);
                        }
                        // Refreshes the chapter UI only while the menu bar exists and is shown, so
                        // it reflects that the chapter did not arrive.
                        if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null
                                && BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).isShown()) {
                            BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).refreshChapUI();
                        }
                    }
                }
            }, silent, jumpParam);
            // A silent request shows no progress dialog and so offers no user cancel; only the
            // callback ends it.
            if (silent) {
                return;
            }
            showProgressDialog(StringResources.loadingText, new BookCloudManager.OrderCancelListener() {
                @Override
                public void onCancel(Object data) {
                    // Cancelling marks the download as cancelled, then undoes the reader state as
                    // a failed download would: it stops auto-scroll, notifies the engine of
                    // failure and clears the in-flight chapter.
                    BookBrowserFragment.setDownloadCanceled(BookBrowserFragment.this, true);
                    super.onCancel(data);
                    BookBrowserFragment.this.mLayoutCore.onStopAutoScroll();
                    BookBrowserFragment.this.mLayoutCore.notifyDownLoadChapFinish(false);
                    BookBrowserFragment.setDownloadingChapter(BookBrowserFragment.this, -1);
                }
            }, null);
        }
    }
}
