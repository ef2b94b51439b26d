/*
 * Runs the reading screen for a book: it routes key and touch input, starts read-aloud, opens a
 * web pop-up window and decides how leaving the reader ends. Touch handling keeps state across one
 * gesture: the down event stores mStartX and mStartY and resets isFlip and mIsTouchConsumed, and
 * the move and up events read them back. Key handling is layered: first a pending back-to-finish
 * window, then the guide overlay, then the window controller, and last the base class. finish() is
 * the exit path, but it can stop early and show a prompt or dialog, so calling it does not always
 * close the screen.
 */
package com.torbedor.iReader.read.ui;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.entity.Relation;

import adfree.AdFreeManager;

import banner.BannerController;

import bookpath.BookPathHelper;

import browser.BookBrowserController;

import download.BookDownloadManager;
import download.BookDownloadQueue;

import listener.FragmentListener;

import presenter.BookBrowserPresenter;

import relationship.RelationManager;

import session.ReadSessionManager;

import shelf.BookShelfManager;

import tracker.ReadEventTracker;

import tts.PageController;

import webwindow.CloseIconListener;
import webwindow.WindowStateManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener,
        JNIChapterGraphKeywordCallback {
    public LayoutCore mLayoutCore;
    public PageController mTTSController;
    public TWSManager twsManager;
    public CommonWindow mCommonWindow;
    public WindowWebView mWindowWebView;
    public boolean mIsRestored;
    public Relation relation;
    public boolean isAIReadType;
    public BannerController mBannerController;
    /**
     * Compared with the current time in finish(); the exit prompts need less than 90 000 ms to
     * have passed since this value.
     */
    public long lastActionTime;
    public boolean mIsFirstLayout;
    public boolean mChapFeeFlag;
    public boolean isFullScreen;
    public int mOrientation;
    public boolean isLoading;
    public boolean isLoadingRelation;
    public BookHighLight mHighLight;
    public float mStartY;
    public float mStartX;
    public int touchSlop;
    /**
     * Reset on every down event and set once movement passes touchSlop; on release a flip counts
     * the same as a tap outside the middle third.
     */
    public boolean isFlip;
    /**
     * Reset on every down event; while it is true, a release never hides the system UI here.
     */
    public boolean mIsTouchConsumed;
    public boolean mIsTouching;
    /**
     * Lets finish() go on even when the layout core reports that the book is not yet opened.
     */
    public boolean mForceFinish;
    public Activity_BookBrowser_TXT mActivity;
    public boolean mIsPaused;
    /**
     * When true, finish() skips the prompt and add-to-shelf branch for temporary books.
     */
    public boolean mKeepBookOnExit;
    public BookBrowserController bookController;
    public GuideUI mGuideUI;
    public String mAdReadStartKey = "ad_read_start";
    public String mAdInsertPageKey = "ad_insert_page_new";
    public int mCurrChapIndex = -1;

    /**
     * Starts read-aloud at the given chapter and page, unless the layout language mode is 1; then
     * it only stops relation-driven or AI reading, shows a toast and returns.
     */
    public void mStartTWS(int chapterIndex, int pageIndex) {
        // TWS does not support the traditional Chinese layout
        if (mLayoutCore.getLanguageMode() == 1) {
            TWSManager manager = twsManager;
            if (manager != null) {
                // A one-shot flag: when it is set, it is cleared and the stop step is skipped
                // once, but the toast below still shows.
                if (manager.mSkipLanguageTip) {
                    manager.mSkipLanguageTip = false;
                } else if (isAIReadType || RelationManager.getInstance().hasRelation(relation, 1, mLayoutCore.getPageMaxChapterIndex() + 1)) {
                    clearRelationCache(3);
                    mTTSController.stop(BID.TTSStopBy.notRecord, true);
                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }
                }
            }
            APP.showToast(getString(isAIReadType ? com.syhzx.txtFree.R.string.tws_not_support_fanti_AI
                    : com.syhzx.txtFree.R.string.tws_not_support_fanti));
            return;
        }
        // twsManager is used here with no null check, so it must be set whenever the language mode
        // is not 1.
        String mTWSSpeaker = twsManager.getSpeaker();
        // An empty speaker or "0" means none has been chosen, so the speaker is tied to this
        // book's id.
        if (TextUtils.isEmpty(mTWSSpeaker) || TextUtils.equals("0", mTWSSpeaker)) {
            twsManager.setSpeakerBookId(getBookIdString());
        }
        twsManager.setMode(1);
        twsManager.start(chapterIndex, pageIndex);
    }

    public void closeNavigationBar() {
        // The navigation bar is left alone while any overlay is showing.
        if (isNoOverlayShowing()) {
            SystemBarUtil.closeNavigationBar(getActivity());
        }
    }

    public void resetControllerOffset() {
        BookBrowserController controller = bookController;
        if (controller != null) {
            controller.setOffset(0.0F, 0.0F);
        }
    }

    public boolean isFreeModeAdEnabled() {
        // Both must hold: free mode with ads must be on, and a free-ad status of "0" turns ads off
        // even in free mode.
        return FreeControl.getInstance().isFreeModeAndShowAd() && !"0".equals(getFreeAdStatus());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Action 0 is ACTION_DOWN, so any key press keeps the screen awake.
        if (event.getAction() == 0) {
            mActivity.restScreenOn();
        }
        // Only the down event of Back (key code 4) is taken here. The window is dismissed at once
        // and finish() runs 100 ms later from the handler, so the dismissal is processed first.
        if (event.getAction() == 0 && mControl.isShowing(900000000) && canFinishOnBack() && event.getKeyCode() == 4) {
            mControl.dissmiss(900000000);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookBrowserFragment.this.finish();
                }
            }, 100L);
            return true;
        }
        GuideUI guide = mGuideUI;
        if (guide != null && guide.isShowing()) {
            // Back closes the guide and is consumed, so it does not also exit the reader.
            if (event.getKeyCode() == 4) {
                mGuideUI.dismiss();
                return true;
            }
            // Volume keys are swallowed while the guide is shown
            if (mTTSController.isTTSMode() && (event.getKeyCode() == 25 || event.getKeyCode() == 24)) {
                return true;
            }
            // While the guide stays up, every other key is consumed, so neither the window
            // controller nor the base class sees it.
            GuideUI currentGuide = mGuideUI;
            if (currentGuide != null && currentGuide.isShowing()) {
                return true;
            }
        }
        if (mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Codes 0 to 3 are DOWN, UP, MOVE and CANCEL; pointer-down and pointer-up events carry
        // other values and fall through every branch.
        int action = event.getAction();
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action == 3) {
                        mIsTouching = false;
                        onTouchFinished();
                        cancelLongPressCheck();
                    }
                } else {
                    float dx = event.getX() - mStartX;
                    float dy = event.getY() - mStartY;
                    // Straight-line distance from the down point: dx 6 and dy 8 give 10, which
                    // with a touchSlop of 8 marks a flip and cancels the long press.
                    if (Math.sqrt(dx * dx + dy * dy) > touchSlop) {
                        cancelLongPressCheck();
                        isFlip = true;
                    }
                }
            } else {
                mIsTouching = false;
                onTouchFinished();
                cancelLongPressCheck();
                float x = event.getX();
                // With a display 1080 wide, a third is 360, so a release at x below 360 or above
                // 720 qualifies.
                float third = PluginRely.getDisplayWidth() * 1.0F / 3.0F;
                // Tap outside the middle third of the screen, or after a move
                if (!mIsTouchConsumed && (x < third || x > third * 2.0F || isFlip)) {
                    WindowControl mControl = this.mControl;
                    if (mControl == null || !mControl.hasShowMenu()) {
                        hideSystemUiIfNeeded();
                    }
                }
                WindowControl mControl = this.mControl;
                // This check is separate from the one above, so a release with no window showing
                // always reaches onTouchUpWithoutWindow.
                if (mControl == null || !mControl.hasShowWindow()) {
                    onTouchUpWithoutWindow();
                }
            }
        } else {
            mIsTouching = true;
            mStartY = event.getY();
            mStartX = event.getX();
            mActivity.restScreenOn();
            isFlip = false;
            mIsTouchConsumed = false;
            onTouchStart();
        }
        // On release, a queued message 8000 is removed and its task is run at once instead of
        // waiting for its delay.
        if (event.getAction() == 1 && getHandler() != null && getHandler().hasMessages(8000)) {
            getHandler().removeMessages(8000);
            runPendingTouchTask();
        }
        // The event always goes on to the base class, so nothing above consumes it.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Each call builds a new window and web view and replaces the fields, so only the latest
     * window is reachable from this fragment.
     */
    public void showCommonWindow(String url) {
        (mCommonWindow = new CommonWindow(getActivity())).setSize(3);
        mCommonWindow.setAnimationListener(mWindowAnimationListener);
        mCommonWindow.setIClickCloseIconListener(new CloseIconListener() {
            @Override
            public void onCloseClick() {
                // Closes whatever window the static accessor returns for this fragment, under the
                // same slot 4 it was registered with below.
                WindowStateManager.getInstance().closeWindow(4, BookBrowserFragment.getCommonWindow(BookBrowserFragment.this));
            }
        });
        (mWindowWebView = mCommonWindow.getWebView()).setmIWbViewProgListener(mWebProgressListener);
        mWindowWebView.loadUrl(url);
        WindowStateManager.getInstance().setStateCallback(mWindowStateCallback);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // The window is added full size (-1 is MATCH_PARENT) but starts GONE.
        mCommonWindow.setVisibility(8);
        getActivity().addContentView(mCommonWindow, params);
        WindowStateManager.getInstance().addWindow(4, mCommonWindow);
    }

    public boolean isTTSStartShowing() {
        WindowControl mControl = this.mControl;
        if (mControl != null) {
            return mControl.isShowing(900000004);
        }
        // With no window controller, the read-aloud start window counts as not showing.
        return false;
    }

    public boolean isTTSPlaying() {
        PageController controller = mTTSController;
        return controller != null && controller.isPlaying();
    }

    @Override
    public void finish() {
        try {
            // The read-aloud controller is released first, even on the paths below that return
            // without leaving.
            if (mTTSController != null) {
                mTTSController.release();
            }
            // A book that has not finished opening blocks the exit unless mForceFinish is set.
            if (mLayoutCore != null && !mLayoutCore.isBookOpened() && !mForceFinish) {
                return;
            }
            if (confirmExitDownload()) {
                return;
            }
            ReadSessionManager.getInstance().finishSession();
            // Only a temporary book opened with the chapter-fee flag takes the cleanup and prompt
            // branch.
            boolean needDel = mChapFeeFlag && bookController != null && bookController.isTemporary();
            BookItem item = bookController == null ? null : bookController.getBookItem();
            // With no book item, the fragment's hash code is used as the download key.
            String bookPath = item == null ? String.valueOf(hashCode()) : item.mFile;
            boolean isDownloading = BookDownloadManager.getInstance().isDownloading(bookPath);
            if (needDel && !isFullScreen) {
                // If the download queue was stopped, the stop flag is cleared and the exit
                // continues below.
                if (BookDownloadQueue.getInstance().isStopped()) {
                    BookDownloadQueue.getInstance().setStopped(false);
                } else if (!isDownloading) {
                    BookItem bItem = null;
                    if (item != null) {
                        bItem = DBAdapter.getInstance().queryBookIDWithoutPath(item.mBookID, item.mFile);
                    }
                    // A database record found by id, ignoring path, is deleted, and the exit then
                    // continues below.
                    if (bItem != null) {
                        DBAdapter.getInstance().deleteBook(bItem.mID);
                    } else if (!ConfigMgr.getInstance().mBakDBBookOpening && !mKeepBookOnExit && !hasAdOnCurrentPage()) {
                        // Example: 60 000 ms since lastActionTime allows the prompt; 120 000 ms
                        // falls through to the portrait-ad check and then to the add-to-shelf
                        // dialog.
                        if (isQuitBannerDue() && System.currentTimeMillis() - lastActionTime < 90000L) {
                            if (PluginRely.isDebug()) {
                                LOG.E("退出阅读banner", "满足策略要求" + isQuitBannerDue());
                                LOG.E("退出阅读banner", "当前开书时间" + (System.currentTimeMillis() - lastActionTime));
                            }
                            showExitPrompt(true, true);
                        } else if (isPortraitAdDue() && System.currentTimeMillis() - lastActionTime < 90000L) {
                            showExitPrompt(true, false);
                        } else {
                            showAddToShelfDialog();
                        }
                        // The reader stays open; the prompt or dialog decides what happens next.
                        return;
                    }
                }
            }
            // The shared static text cache is cleared on every exit that gets this far.
            if (BookBrowserPresenter.sTxtCacheMapList != null) {
                BookBrowserPresenter.sTxtCacheMapList.clear();
            }
            // An ad on the current page outranks the exit prompts below; the book cache is cleared
            // only when the ad window can be shown.
            if (hasAdOnCurrentPage()) {
                if (canShowAdWindow()) {
                    clearBookCache();
                }
                exitReader();
                return;
            }
            if (isQuitBannerDue()) {
                LOG.E("退出阅读banner", "书架有这本书直接弹");
                showExitPrompt(false, true);
            } else if (isPortraitAdDue()) {
                showExitPrompt(false, false);
            } else {
                exitReader();
            }
        } catch (Exception e) {
            // Any failure above falls back to clearing the book status and finishing the activity
            // directly.
            APP.clearBookStatus();
            getActivity().finish();
        }
    }

    public void downloadBook() {
        // bookController and its book item must be non-null here.
        BookItem item = bookController.getBookItem();
        int bookId = item.mBookID;
        ReadEventTracker.trackDownload(getBookIdString(), getBookName());
        boolean isDownloading;
        // Type 24 books are checked under both the normal and the temporary path built from the
        // book id.
        if (item.mType == 24) {
            isDownloading = BookShelfManager.getInstance().isDownloading(BookPathHelper.getBookPath("" + bookId));
            if (!isDownloading) {
                isDownloading = BookShelfManager.getInstance().isDownloading(BookPathHelper.getBookTempPath("" + bookId));
            }
        } else {
            isDownloading = BookDownloadManager.getInstance().isFileDownloading(item.mFile);
        }
        if (isDownloading) {
            APP.showToast("正在下载");
            return;
        }
        // When already unlocked, the remaining chapters download now; otherwise an unlock is
        // requested, and on success only the layout is refreshed.
        if (AdFreeManager.getInstance().isUnlocked("type_download")) {
            downloadRemainingChapters();
        } else {
            AdFreeManager.getInstance().unlock("type_download", new Callback() {
                @Override
                public void onReply(Bundle mBundle, Object... obj) {
                    // A null bundle or a missing result flag leaves everything as it is.
                    if (mBundle != null && mBundle.getBoolean("param_result", false)) {
                        BookBrowserFragment.refreshLayout2(BookBrowserFragment.this);
                    }
                }
            });
        }
    }
}
