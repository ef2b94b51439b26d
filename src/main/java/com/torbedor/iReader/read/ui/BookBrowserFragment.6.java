/*
 * Builds the reading screen's fragment and connects the native layout core, the book controller,
 * the presenter and the speech managers. Most helpers here first check the shared `layoutCore` and
 * `bookController`, then drive them. Menu windows (reading progress, speech) install listeners
 * that seek, record the position or resume playback when they close. `fadeOutSnapshot` covers the
 * book view with bitmap snapshots so a change can happen underneath and then fade in.
 * `requestChapterToken` handles opening a chapter: it can stop early on no network or a known open
 * failure, reporting and signalling the handler, and otherwise sends a chapter fee request. The ad
 * helpers gather the current page and reading state into a bundle, or insert chapter page ads once
 * per fragment.
 */
package com.torbedor.iReader.read.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.report.report.ReportField;

import ic.BookBrowserController;
import java.util.Map;

import re.BookBrowserPresenter;

import zc.FragmentListener;
import zc.ChapterHelper;
import zc.LinkHandler;
import zc.PageDivider;
import zc.FlipHelper;

import qc.PageController;
import va.IdeaMarkController;
import bd.BannerController;
import mg.ReportHelper;
import mg.ReportSender;
import lg.ReportHelperLegacy;
import rc.ReadPermissionHelper;
import rc.TtsStateCallback;
import aa.ChapterFeeManager;
import aa.ChapterFeeRequest;
import aa.DialogHelper;
import k9.ChapPageAdInserter;
import ne.ListenerChangeSeek;

/**
 * Registers as the native engine's event, token-loading and chapter-keyword callback, so calls
 * from the layout core arrive on this object alongside the font-switch observer and fragment
 * listener calls.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {
    /**
     * Shared by every instance because it is static; -1 is its starting value.
     */
    public static long lastAutoScrollTime = -1L;
    /**
     * Every helper below reads the current book state through this core; `getReadPageAdBundle` and
     * `showTtsWindow` check it for null and an opened book before use.
     */
    public LayoutCore layoutCore;
    /**
     * Reset to false each time the opening dialog is shown, and set to true through
     * `setOpenCanceled` when that dialog is cancelled.
     */
    public boolean isOpenCanceled;
    public ConfigChanger configChanger;
    public SystemBarTintManager systemBarTintManager;
    public String chapterErrorInfo;
    public boolean isRestoring;
    public int restoreIndex;
    public PageController mTtsController;
    public TWSManager twsManager;
    public boolean isModeChanging;
    public ChapterHelper mChapterListener;
    public LinkHandler mLinkHandler;
    public boolean isInBackground;
    public CountDownTimer countDownTimer;
    public String bookPath;
    public View.OnKeyListener mKeyListener;
    /**
     * Set by `showReadProgressWindow` only when position is shown by page; otherwise set to null,
     * so there are no page-division progress updates in percent mode.
     */
    public JNIDividePageCallback dividePageCallback;
    public JNINavigationCallback navigationCallback;
    public BroadcastReceiver receiver;
    public int pageIndex;
    public IdeaMarkController mCommentLoader;
    public VIPBookToastView vipToastView;
    public BookView bookView;
    public PageDivider pageDivider;
    public boolean isListenRead;
    public FrameLayout container;
    public boolean isAIRead;
    public BannerController mBookInfoView;
    /**
     * Used by `requestChapterToken` as the failure flag for books that are not serialized EPUBs.
     */
    public boolean isOpenFailed;
    public boolean isChapterFeeShowing;
    /**
     * For serialized EPUBs, a token request counts as failed only when its chapter id equals this
     * value.
     */
    public int failedChapterIndex;
    public boolean isViewCreated;
    public boolean isStarted;
    public boolean isPaused;
    public int orientation;
    public float touchDownY;
    public boolean isTouchMoved;
    public boolean isLongPressed;
    public boolean isPopShowing;
    public LayoutInflater layoutInflater;
    public String bookName;
    public String pageKey;
    public Activity_BookBrowser_TXT activity;
    public WindowBase baseWindow;
    public View rootView;
    public boolean isNightMode;
    public FlipHelper autoScrollHelper;
    public boolean isBookFinished;
    public boolean hasReaderRelation;
    public BookBrowserController bookController;
    /**
     * Holds the speech window while it is open; the window's close listener passes null to
     * `setTtsWindow` for this fragment.
     */
    public AbsWindow currentWindow5;
    /**
     * Decides whether a token request shows the opening dialog, and which report path an open
     * failure takes.
     */
    public boolean hasOpenedBook;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public MotionEvent mCurrentMotionEvent = null;
    public boolean isAutoFlipEnabled = true;
    public boolean isAutoScrollPending = false;
    public String bookType = "";
    /**
     * Makes `insertChapPageAdv` one-shot; it is set only once a book item with an id exists.
     */
    public boolean isChapPageAdInserted = false;
    public boolean feeEnabled = true;
    public int lastChapterId = -1;
    public int lastPageOffset = Integer.MIN_VALUE;

    /**
     * Returns the protected presenter to code that only holds a fragment reference; the accessors
     * after it give the same value or forward to instance methods.
     */
    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter getPresenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static float accessViewOffset(BookBrowserFragment fragment, View view, boolean flag) {
        return fragment.getViewOffset(view, flag);
    }

    /**
     * Lays snapshots of the current page background and text over the book view,
     * runs the given action and then fades the snapshots out.
     */
    private void fadeOutSnapshot(Runnable onShown) {
        Bitmap bgBitmap = layoutCore.getBgBitmap();
        Bitmap fontBitmap = layoutCore.getFontBitmap();
        // Both snapshots are needed; if either is null, no overlay is made and the action runs
        // right away at the end of the method.
        if (bgBitmap != null && fontBitmap != null) {
            ImageView bgView = new ImageView(getActivity());
            ImageView fontView = new ImageView(getActivity());
            bgView.setScaleType(ImageView.ScaleType.FIT_XY);
            fontView.setScaleType(ImageView.ScaleType.FIT_XY);
            bgView.setImageBitmap(bgBitmap);
            fontView.setImageBitmap(fontBitmap);
            // The snapshots go directly above the book view, so they cover the page but stay below
            // any later children such as menus. The text layer is as tall as its bitmap, and the
            // background fills the container.
            int indexOfChild = container.indexOfChild(bookView);
            container.addView(bgView, indexOfChild + 1, new FrameLayout.LayoutParams(-1, -1));
            container.addView(fontView, indexOfChild + 2, new FrameLayout.LayoutParams(-1, fontBitmap.getHeight()));
            // The 100 ms delay lets the snapshots draw first, so the action can change the page
            // while it is hidden under them.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Runnable runnable = onShown;
                    if (runnable != null) {
                        runnable.run();
                    }
                    // Alpha is 1 minus the animated value, so both layers fade from opaque to
                    // clear over 250 ms. For example, halfway through, a value of 0.5 gives alpha
                    // 0.5.
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator2) {
                            bgView.setAlpha(1.0F - ((Float) animator2.getAnimatedValue()).floatValue());
                            fontView.setAlpha(1.0F - ((Float) animator2.getAnimatedValue()).floatValue());
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator2) {
                            // Removal is posted to the handler, so the views leave the hierarchy
                            // after the animator's end callback has returned rather than during
                            // it.
                            BookBrowserFragment.this.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    BookSHUtil.removeFromParent(bgView);
                                    BookSHUtil.removeFromParent(fontView);
                                }
                            });
                        }
                    });
                    animator.setDuration(250L);
                    animator.start();
                }
            }, 100L);
            return;
        }
        if (onShown != null) {
            onShown.run();
        }
    }

    private Bundle getReadPageAdBundle() {
        core readCore = layoutCore;
        // Returns null when there is no core, no opened book, or the activity is gone or
        // finishing, so callers must handle a null bundle.
        if (readCore != null && readCore.isBookOpened() && getActivity() != null && !getActivity().isFinishing()) {
            boolean adEnabled = isAdEnabled();
            String bookIdStr = getBookIdString();
            String chapterIdStr = getChapterIdString();
            // The engine's current chapter index is turned into a chapter id through the
            // controller before it goes into the bundle.
            int chapterId = bookController.toChapterId(layoutCore.getChapIndexCur());
            float pageMinPercentInChapter = layoutCore.getPageMinPercentInChapter();
            boolean hasPrevChap = layoutCore.hasPrevChap();
            LayoutCore current = layoutCore;
            boolean mIsAutoScrolling = current.mIsAutoScrolling;
            boolean chapTailPageCur = current.isChapTailPageCur();
            int mBookEffectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
            int mScreenDirection = ConfigMgr.getInstance().getReadConfig().mScreenDirection;
            boolean freeMode = this.mPresenter.isFreeMode();
            FragmentPresenter mPresenter;
            FragmentPresenter presenter = mPresenter = this.mPresenter;
            boolean asset;
            boolean timeFree;
            // When the presenter has no book property, both the asset flag and the time-free flag
            // fall back to false.
            if (((BookBrowserPresenter) mPresenter).bookProperty != null) {
                asset = ((BookBrowserPresenter) presenter).bookProperty.isAsset();
                timeFree = ((BookBrowserPresenter) this.mPresenter).bookProperty.isTimeFree();
            } else {
                timeFree = false;
                asset = false;
            }
            boolean mEnableVolumeKey = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
            boolean nightTheme = isNightTheme();
            PageController ttsController = mTtsController;
            // Speech counts as running only if the speech controller exists and reports that it is
            // running.
            return AdUtil.getReadPageAdBundle(adEnabled, bookIdStr, chapterIdStr, chapterId, "", pageMinPercentInChapter, hasPrevChap,
                    mIsAutoScrolling, mEnableVolumeKey, chapTailPageCur, mBookEffectMode, nightTheme, mScreenDirection,
                    ttsController != null && ttsController.isTtsRunning(), isLandscape(), timeFree, true, freeMode, asset, isLocalBook(), isSerialBook(), isVipUser());
        }
        return null;
    }

    private void insertChapPageAdv() {
        LOG.D("chapad2", "insertChapPageAdv mIsChapPageAdvInserted: " + isChapPageAdInserted);
        // The flag is set before the insert, so a second call only logs and returns. If the
        // controller or book item is missing, the flag stays false and a later call can try again.
        if (!isChapPageAdInserted) {
            BookBrowserController controller = bookController;
            if (controller != null && controller.getBookItem() != null) {
                isChapPageAdInserted = true;
                new ChapPageAdInserter(layoutCore, bookController.getBookItem().mBookID).insert();
                return;
            }
        }
        LOG.D("chapad2", "insertChapPageAdv not valid, so return");
    }

    private final void loadChapterToken(int bookId, int chapterId) {
        // Always asks for a fee check; `requestChapterToken` can also be called with the check
        // turned off.
        requestChapterToken(bookId, chapterId, true);
    }

    private void showReadProgressWindow() {
        // Chooses whether the progress slider seeks by page number or by percentage.
        boolean showByPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        WindowReadProgress progress = new WindowReadProgress(getActivity().getApplicationContext());
        core readCore = layoutCore;
        // Passes 2 when the core lays out two pages at once and 1 otherwise.
        progress.init(readCore, showByPage, 0, readCore.isTwoPage() ? 2 : 1);
        // Captured once when the window is built, so every `recordPosition` in the listeners below
        // stores the position from when the window opened, not from the moment of the seek.
        String position = layoutCore.getPosition();
        progress.setListenerChangeSeek(new ListenerChangeSeek() {
            @Override
            public void onSeekChanged(View view, float value) {
                BookBrowserFragment.this.closeMenu(false);
                BookBrowserFragment.this.bookController.recordPosition(position);
                if (showByPage) {
                    BookBrowserFragment.this.bookController.jumpToPage((int) value);
                } else {
                    // Percent mode scales the slider value down by 10000; for example, 2500 jumps
                    // to 0.25 of the book.
                    BookBrowserFragment.this.bookController.jumpToPercent(value / 10000.0F);
                }
                BEvent.event("bkmu1002", (int) value);
            }
        });
        progress.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int current, int step, boolean isNext, boolean isPrev) {
                BookBrowserFragment.this.closeMenu(false);
                BookBrowserFragment.this.bookController.recordPosition(position);
                // The prev and next buttons seek for most book types. For type 10, next moves to
                // the next chapter while prev still seeks back.
                if (BookBrowserFragment.this.bookController.getBookItem().mType != 10) {
                    if (isPrev) {
                        BookBrowserFragment.this.bookController.seekPrev(0, 0);
                    } else if (isNext) {
                        BookBrowserFragment.this.bookController.seekNext(0, 0);
                    } else if (showByPage) {
                        BookBrowserFragment.this.bookController.jumpToPage(current + step);
                    } else if (step > 0) {
                        BookBrowserFragment.this.bookController.seekNext(0, 0);
                    } else if (step < 0) {
                        BookBrowserFragment.this.bookController.seekPrev(0, 0);
                    }
                } else {
                    if (isNext) {
                        BookBrowserFragment.this.bookController.nextChapter();
                        return;
                    }
                    if (isPrev) {
                        BookBrowserFragment.this.bookController.seekPrev(0, 0);
                        return;
                    }
                    if (showByPage) {
                        BookBrowserFragment.this.bookController.jumpToPage(current + step);
                    } else if (step > 0) {
                        BookBrowserFragment.this.bookController.seekNext(0, 0);
                    } else if (step < 0) {
                        BookBrowserFragment.this.bookController.seekPrev(0, 0);
                    }
                }
            }
        });
        progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookBrowserFragment.this.closeMenu(false);
                // The tag is cast to a String and matched without regard to case; a tag that is
                // not a String would fail the cast.
                String tag = (String) view.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    String resetPosition = BookBrowserFragment.this.bookController.getResetPosition();
                    // Jumps only when the controller has a reset position to return to.
                    if (resetPosition != null) {
                        BookBrowserFragment.this.bookController.jumpToPosition(resetPosition);
                    }
                } else if (tag.equalsIgnoreCase("Pre")) {
                    BEvent.event("bkmu1001", String.valueOf(0));
                    BookBrowserFragment.this.bookController.recordPosition(position);
                    // At the first chapter a toast is shown instead of moving; the Next branch
                    // does the same at the last chapter.
                    if (!BookBrowserFragment.this.bookController.hasPrevChapter()) {
                        APP.showToast(com.syhzx.txtFree.R.string.read_pre_Chap_frist);
                    } else {
                        BookBrowserFragment.this.bookController.prevChapter();
                    }
                } else if (tag.equalsIgnoreCase("Next")) {
                    BookBrowserFragment.this.bookController.recordPosition(position);
                    BEvent.event("bkmu1001", String.valueOf(1));
                    if (!BookBrowserFragment.this.bookController.hasNextChapter()) {
                        APP.showToast(com.syhzx.txtFree.R.string.read_next_Chap_last);
                    } else {
                        BookBrowserFragment.this.bookController.nextChapter();
                    }
                }
            }
        });
        if (showByPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onChange(int status) {
                    progress.onChangeDivideStatus(status);
                }

                @Override
                public void onEnd() {
                    // Page-division end and navigation success both send 99 to the progress
                    // window.
                    progress.onChangeDivideStatus(99);
                }

                @Override
                public void onStart() {}
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                progress.onChangeDivideStatus(99);
            }
        };
        mControl.show(900000001, progress);
    }

    public static boolean setPopShowing(BookBrowserFragment fragment, boolean showing) {
        fragment.isPopShowing = showing;
        return showing;
    }

    public static VIPBookToastView getVipToastView(BookBrowserFragment fragment) {
        return fragment.vipToastView;
    }

    public static void callShowMessage(BookBrowserFragment fragment, String first, String second) {
        fragment.showMessage(first, second);
    }

    public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean isChapterFeeShowing(BookBrowserFragment fragment) {
        return fragment.isChapterFeeShowing;
    }

    private void enterTtsMode(WindowReadTTS tts, Config_Read read) {
        // Any active TWS session is exited with the change-mode code, and `isModeChanging` is set
        // first so the exit can be recognised as a mode switch.
        if (!twsManager.isExited()) {
            isModeChanging = true;
            twsManager.exit(null, true, TWSManager.ExitCode.CHANGE_MODE);
        }
        // Hides the status bar when the reader settings turn the system bar off.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false);
            activity.hideSystemStatusBar();
        }
        // Mode 3 is used both for the switch and for the presenter notification, which also gets
        // the current voice name.
        switchReadMode(3);
        twsManager.backButtonVisible = false;
        mPresenter.onReadModeChanged(3, mTtsController.getVoiceName());
        mTtsController.setTwsMode(true);
        updateTtsUi();
        // The window and config are optional; only when both are present is the window updated to
        // the config's speech mode, voices and speed, with back button and title bar hidden.
        if (tts != null && read != null) {
            tts.setCheckText(read.mTTSMode, read.mTTSVoiceL, read.mTTSVoiceO, 3);
            tts.setBackButtonVisible(false);
            tts.setTitleBarVisible(false);
            tts.setSpeed(read.mTTSSpeed);
        }
    }

    private final void requestChapterToken(int mBookID, int chapterId, boolean checkFee) {
        TWSManager manager = twsManager;
        if (manager != null) {
            // Marks the chapter as loading in the TWS manager, if one exists, before any other
            // check.
            manager.markChapterLoading(chapterId, true);
        }
        boolean opened = hasOpenedBook;
        boolean openFailed = false;
        // The cancellable opening dialog appears only once a book has been opened; cancelling it
        // sets `isOpenCanceled` through `setOpenCanceled`.
        if (opened) {
            isOpenCanceled = false;
            showProgressDialog(getResources().getString(com.syhzx.txtFree.R.string.opening_tip), new DialogHelper.CancelListener() {
                @Override
                public void onCancel(Object o6) {
                    BookBrowserFragment.setOpenCanceled(BookBrowserFragment.this, true);
                    super.onCancel(o6);
                }
            }, null);
        }
        // The book item takes this book id even if the request then stops early.
        bookController.getBookItem().mBookID = mBookID;
        // A network type of -1 means no connection. Error 6 is shown, message 405 carrying the
        // chapter id goes to the handler, the presenter marks the chapter as not loaded, and no
        // fee request is sent.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            showOpenError(6);
            Message message = new Message();
            message.what = 405;
            message.arg1 = chapterId;
            getHandler().sendMessage(message);
            FragmentPresenter mPresenter = this.mPresenter;
            if (mPresenter != null) {
                ((BookBrowserPresenter) mPresenter).setChapterLoaded(false);
            }
            return;
        }
        // Serialized EPUBs fail per chapter, matching against `failedChapterIndex`; other books
        // use the single `isOpenFailed` flag.
        if (isSerializedEpub()) {
            if (failedChapterIndex == chapterId) {
                openFailed = true;
            }
        } else {
            openFailed = isOpenFailed;
        }
        // A known failure shows error 8 and sends the same 405 message, then reports only if
        // `ReportHelper` allows it for this book path.
        if (openFailed) {
            hideProgressDialog();
            showOpenError(8);
            Message message = new Message();
            message.what = 405;
            message.arg1 = chapterId;
            getHandler().sendMessage(message);
            if (ReportHelper.shouldReport(bookPath)) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("book_id", String.valueOf(mBookID));
                map.put("bookPath", bookPath);
                ZLError lastError;
                // Serialized EPUBs report the core's last error plus a serialized mark and the
                // chapter id; other books report the open error.
                if (isSerializedEpub()) {
                    lastError = layoutCore.getLastError();
                    map.put("serialized_epub_mark", String.valueOf(1));
                    map.put("chapter_id", String.valueOf(chapterId));
                } else {
                    lastError = layoutCore.getOpenError();
                }
                if (lastError != null) {
                    map.put("scene_reason_code", String.valueOf(lastError.code));
                    String errorText = lastError.toString();
                    // For serialized EPUBs the message joins both errors and `chapterErrorInfo`;
                    // for example, it reads "getLastError=A ; getOpenError= ; info" when there is
                    // no open error.
                    map.put("error_msg",
                            isSerializedEpub()
                            ? new StringBuilder().append("getLastError=").append(errorText).append(" ; getOpenError=")
                            .append(layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString()).append(" ; ")
                            .append(chapterErrorInfo).toString() : errorText);
                }
                map.put("scene_reason", String.valueOf(3));
                // "1" marks a failure during the first open. Already-opened books go to the
                // chapter error report, and first opens go to the open-book report.
                map.put("isOpenBook", hasOpenedBook ? "0" : "1");
                if (hasOpenedBook) {
                    ReportSender.getInstance().reportChapterError(map);
                } else {
                    ReportHelperLegacy.report(ReportField.OPEN_BOOK, map);
                }
            }
            return;
        }
        // The normal path logs the request and hands it to the fee manager, with a callback that
        // keeps the chapter and book ids.
        ReportSender.getInstance().log("chapFee,onJNIEventDRMTokenInner,bookId=" + mBookID + ",chapter=" + chapterId);
        ChapterFeeRequest request = new ChapterFeeRequest(mBookID, chapterId, checkFee);
        ChapterFeeManager.getInstance().request(request, new ChapterTokenCallback(this, chapterId, mBookID));
    }

    private void refreshEyeProtectImage() {
        AbsWindow menuWindows = mControl.getMenuWindows();
        // The instanceof test already excludes null; only the menu bar window has its eye-protect
        // image refreshed.
        if (menuWindows != null && menuWindows instanceof WindowMenu_Bar) {
            ((WindowMenu_Bar) menuWindows).refreshEyeProtectImage();
        }
    }

    private void showTtsWindow(int from) {
        core readCore = layoutCore;
        // Does nothing until a book is open in the core.
        if (readCore != null && readCore.isBookOpened()) {
            activity.setProgressDialogNeedHideNavBar(true);
            SystemBarUtil.closeNavigationBar(getActivity());
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(from));
            BEvent.event("bkmu1302", map);
            boolean ttsMode = ReadPermissionHelper.isTtsMode();
            int localTtsType = 3;
            boolean titleBarDefault = false;
            // In TTS mode, playback is paused only if it is playing. Notifications are off during
            // the pause, the presenter is told state 3 directly, and notifications are then turned
            // back on.
            if (ttsMode) {
                if (mTtsController.isStatus(TTSStatus.Play)) {
                    mTtsController.setNotifyEnabled(false);
                    mTtsController.pause();
                    FragmentPresenter mPresenter = this.mPresenter;
                    if (mPresenter != null) {
                        ((BookBrowserPresenter) mPresenter).onTtsStateChanged(3, null);
                    }
                    mTtsController.setNotifyEnabled(true);
                }
            } else if (ReadPermissionHelper.isTwsMode()) {
                twsManager.pausePlay(false);
            }
            Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
            // Any non-zero `mTTSMode` becomes 1; for example, 2 becomes 1.
            int ttsModeIndex = readConfig.mTTSMode == 0 ? 0 : 1;
            WindowReadTTS ttsWindow = new WindowReadTTS(getActivity().getApplicationContext());
            currentWindow5 = ttsWindow;
            ttsWindow.isImmersive = isImmersive();
            // When the system bar is turned off in settings but TWS mode is on, the status bar is
            // shown. The window is padded by the menu header height, or by the real status bar
            // height in multi-window mode.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && ReadPermissionHelper.isTwsMode()) {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
                activity.showSystemStatusBar();
                if (!APP.isInMultiWindowMode) {
                    ttsWindow.setBarPadding(IMenu.MENU_HEAD_HEI);
                } else {
                    ttsWindow.setBarPadding(getStatusBarHeight(getActivity()));
                }
            }
            ttsWindow.setTwsListener(new TtsWindowTwsListener(this, readConfig, ttsWindow));
            ttsWindow.setListenerWindowStatus(new ListenerWindowStatus() {
                @Override
                public void onClosed(int windowId) {
                    // Playback resumes only when the window that closed is this one. The
                    // navigation bar, the stored window and the status bar are reset on every
                    // close.
                    if (ttsWindow.getId() == windowId) {
                        if (ReadPermissionHelper.isTtsMode()) {
                            BookBrowserFragment.this.mTtsController.resume();
                        } else if (ReadPermissionHelper.isTwsMode()) {
                            BookBrowserFragment.this.twsManager.resumePlay();
                        }
                        // During auto reading, the presenter is also told state 2 once playback
                        // resumes.
                        if (BookBrowserFragment.this.isAutoReading() && BookBrowserFragment.peekPresenter(BookBrowserFragment.this) != null) {
                            ((BookBrowserPresenter) BookBrowserFragment.obtainPresenter(BookBrowserFragment.this)).onTtsStateChanged(2, null);
                        }
                    }
                    BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).setProgressDialogNeedHideNavBar(false);
                    SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
                    BookBrowserFragment.setTtsWindow(BookBrowserFragment.this, null);
                    if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                        SystemBarUtil.setSystemBarEnabled(BookBrowserFragment.getSystemBarTintManager(BookBrowserFragment.this), false);
                        BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).hideSystemStatusBar();
                    }
                }

                @Override
                public void onOpened(int windowId) {}
            });
            ttsWindow.setIsListenRead(isListenRead);
            ttsWindow.setIsAIRead(isAIRead);
            ttsWindow.setIsRelation(hasReaderRelation);
            // TWS mode takes its speed from the TWS manager; TTS mode takes it from the read
            // config.
            ttsWindow.init(ReadPermissionHelper.isTwsMode() ? twsManager.getSpeed() : readConfig.mTTSSpeed, mTtsController.getVoiceNames(),
                    mTtsController.getLocalVoices(), mTtsController.getOnlineVoices(), mTtsController.getLocalVoiceNames(),
                    mTtsController.getOnlineVoiceNames(), mTtsController.getVoiceTypes());
            ttsWindow.setButtomBackground(com.syhzx.txtFree.R.color.color_FA1A1C20);
            ttsWindow.noPaddingBottom = true;
            mControl.show(900000004, ttsWindow);
            // The title bar shows only in TWS mode for audio books or listen-read; otherwise it
            // uses the false default.
            ttsWindow.setTitleBarVisible(ReadPermissionHelper.isTwsMode() && (twsManager.isAudioBook || isListenRead) ? true : titleBarDefault);
            // The selected mode is 3 in TTS mode; otherwise it is 2 for AI reading and 1 for other
            // TWS reading.
            ttsWindow.setCheckText(ttsModeIndex, readConfig.mTTSVoiceL, readConfig.mTTSVoiceO, !ReadPermissionHelper.isTtsMode() ? isAIRead ? 2 : 1 : localTtsType);
            ttsWindow.setDiscountDesc(twsManager.getDiscountDesc());
            ttsWindow.isShowBuyButton(twsManager.isShowBuyButton());
            // The timeout is refreshed before it is read, so the window gets the current value.
            ReadPermissionHelper.refreshTimeout();
            ttsWindow.setTimeout(ReadPermissionHelper.timeout, true);
            ttsWindow.setBackButtonVisible(twsManager.backButtonVisible);
            if (ReadPermissionHelper.isTwsMode()) {
                ttsWindow.showTipPopWindow();
            }
            ReadPermissionHelper.setStateCallback(new TtsStateCallback(this));
            // Builds an exposure event for the window; any Throwable is swallowed, so the event
            // cannot stop the window from showing.
            try {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookController.getBookItem().mName;
                data.page_key = pageKey;
                data.cli_res_type = "expose";
                data.block_type = "window";
                data.block_name = "tts\u5f39\u7a97";
                Map map1 = new ArrayMap<>();
                // "2" means AI reading in TWS mode, "1" means other TWS reading, and "0" means
                // TTS. The voice name is sent only outside TWS mode.
                map1.put("read_listen", ReadPermissionHelper.isTwsMode() ? isAIRead ? "2" : "1" : "0");
                map1.put("live_read", !isListenRead && !hasReaderRelation ? "0" : "1");
                map1.put("down_voice", !mTtsController.isVoiceDownloaded() ? "1" : "0");
                map1.put("voice", !ReadPermissionHelper.isTwsMode() ? mTtsController.getVoiceName() : "1");
                data.ext = map1;
                Util.showEvent(data);
            } catch (Throwable e) {}
        }
    }
}
