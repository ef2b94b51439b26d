/*
 * Reader fragment that links the native layout engine (LayoutCore), the book controller and the
 * text-to-speech manager to the windows shown over the page. The native side calls back into it
 * through the interfaces it implements, and static helpers let anonymous inner classes and other
 * code read or change its private state. Auto-read runs in a fixed order: showAutoScrollWindow
 * suspends scrolling and shows a speed window, closing that window resumes scrolling, and
 * quitAutoRead turns the mode off and restores screen-on, analytics and header state. The TWS
 * listener turns speech events into page jumps, TTS-window updates, read-duration tracking and
 * permission state. A reflective setFrame call lets animateViewsLayout move views on every
 * animation frame.
 */
package com.torbedor.iReader.read.ui;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowReadTTS;

import ee.BitmapUtil;
import ee.StringUtil;

import ic.BookBrowserController;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import re.BookBrowserPresenter;

import s9.ProgressHelper;
import ue.WindowStateManager;

import uc.TWSListener;

import xc.ChapterGraphHelper;

import zc.FragmentListener;

import i7.ReadStatsTracker;
import rc.ReadPermissionHelper;

/**
 * Implements the font-switch observer plus the JNI event, token-loader, chapter-graph keyword and
 * fragment listener interfaces, so the native engine and the app call into this fragment directly.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {

    // ==========================================
    // 1. 视图与核心控制器
    // ==========================================

    public View rootView;
    /**
     * clearCommonWindow detaches this view from its parent and then nulls it together with
     * webWindow.
     */
    public CommonWindow commonWindow;
    public WindowWebView webWindow;

    /**
     * Passed into the read-duration record when speech exits. It stays empty unless something
     * assigns it.
     */
    public String bookType = "";

    public Activity_BookBrowser_TXT activity;

    /**
     * isPageTurnAllowed, quitAutoRead and showAutoScrollWindow read this without a null check, so
     * it must be set before they run.
     */
    public LayoutCore layoutCore;
    /**
     * getChapterPageCount falls back to 0 while this is null. initPageInfo calls it without a
     * check whenever layoutCore is set.
     */
    public BookBrowserController bookController;
    public KnowledgeFloatView knowledgeFloatView;

    // ==========================================
    // 2. 状态标志位
    // ==========================================

    public boolean isFullScreen;
    /**
     * Returned by isTtsModeActive and passed as the second argument to openPosition when speech
     * jumps to another chapter.
     */
    public boolean chapterFeeFlag;
    public boolean isLoading;
    public int stateCode;
    public float offsetRatio;
    public boolean fromShelf;
    public boolean isPaused;
    public boolean autoScrollEnabled = true;
    public boolean isPageReady = false;

    // ==========================================
    // 3. 业务功能组件
    // ==========================================

    public String chapterErrorInfo;
    public ConfigChanger configChanger;
    public SystemBarTintManager systemBarTint;
    public Searcher searcher;
    public TWSManager twsManager;
    public HighLighter highLighter;
    public JNINavigationCallback navigationCallback;
    /**
     * Read and written only through the static isScrollingFlag and setScrollingFlag helpers.
     */
    public boolean isAdLoading;
    /**
     * Keeps postCheckShowAudio to one queued delayed check at a time. The queued runnable clears
     * it through setPendingFlag.
     */
    public boolean audioCheckPending;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * Built lazily and only once by initPageInfo.
     */
    public ChapterGraphHelper chapterGraphHelper;
    public ProgressHelper adCallback;
    /**
     * Holds the auto-scroll window while it is open. The window's onClosed handler passes null to
     * setCurrentWindow2.
     */
    public AbsWindow currentWindow4;
    public Dialog dialog;
    public int[] frameMargins = {0, 0, 0, 0};
    /**
     * Converted from 6 dip to pixels once, when the fragment is constructed.
     */
    public int smallSpacingPx = Util.dipToPixel2(6);

    /**
     * Despite its name, this only calls toggleScreenDirection on the given fragment.
     */
    public static void resetReadState(BookBrowserFragment fragment) {
        fragment.toggleScreenDirection();
    }

    /**
     * Dispatches message 4 when z5 is true and 1 otherwise, before finish runs, so the message is
     * sent while the fragment is still active.
     */
    private final void exitReader(boolean z5) {
        this.dispatchMessage(z5 ? 4 : 1);
        finish();
    }

    /**
     * An assignment expression yields the assigned value, so this always returns param1.
     */
    public static boolean setScrollingFlag(BookBrowserFragment param0, boolean param1) {
        return (param0.isAdLoading = param1);
    }

    /**
     * Only forwards to initKeyListener.
     */
    public static void refreshTwsState(BookBrowserFragment param0) {
        param0.initKeyListener();
    }

    /**
     * All five conditions must hold: speech is not running (a null twsManager counts as not
     * running), auto-scroll is off, book effect mode is not 3, screen direction is 0 and lite mode
     * is off.
     */
    private boolean isPageTurnAllowed() {
        return (this.twsManager == null || !this.twsManager.isRunning) && !this.layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0 && !FreeControl.getInstance().isCurrentLiteMode();
    }

    /**
     * The entity's left corner becomes the RectF's left/top and its right corner becomes
     * right/bottom.
     */
    private RectF toRectF(VideoDrawingCacheEntity param0) {
        return new RectF(param0.getLeftX(), param0.getLeftY(), param0.getRightX(), param0.getRightY());
    }

    /**
     * Returns the same mPresenter as getPresenter.
     */
    public static FragmentPresenter getFragmentPresenter2(BookBrowserFragment param0) {
        return param0.mPresenter;
    }

    /**
     * Forwards visible to updateHeaderVisibility.
     */
    public static void updateAudioVisibility(BookBrowserFragment fragment, boolean visible) {
        fragment.updateHeaderVisibility(visible);
    }

    private int getChapterPageCount() {
        return bookController != null ? bookController.getPageCount() : 0;
    }

    /**
     * Runs only while no helper exists and layoutCore is set. The layout-core chapter index is
     * mapped through bookController.toChapterIndex, and the current page's minimum and maximum
     * percent within that chapter are passed to the helper.
     */
    private void initPageInfo() {
        if (this.chapterGraphHelper == null && layoutCore != null) {
            int chapterIndex = layoutCore.getChapIndexCur();
            chapterIndex = bookController.toChapterIndex(chapterIndex);
            chapterGraphHelper = new ChapterGraphHelper(9999, this.getBookId2(), chapterIndex, 0, layoutCore.getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
        }
    }

    /**
     * The four int arrays are indexed in step with views. A zero in both the from and to entries
     * of a property leaves that property unchanged. A null views array returns at once, and
     * setFrame is looked up only once per call.
     */
    private void animateViewsLayout(final View[] views, final int[] fromHeight, final int[] toHeight, final int[] fromTop, final int[] toTop, final int duration) {
        if (views == null) {
            return;
        }
        Method setFrame = Util.getMethod(View.class, "setFrame", new Class[]{int.class, int.class, int.class, int.class});
        ValueAnimator anim = ValueAnimator.ofFloat(0.0F, 1.0F);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            @TargetApi(11)
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animValue = (Float) valueAnimator.getAnimatedValue();
                for (int i = 0; i < views.length; i++) {
                    View view = views[i];
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    if (fromTop[i] != 0 || toTop[i] != 0) {
                        // A positive delta with a fraction is rounded up before truncation. For
                        // example, top 0 to 10 at progress 0.25 gives 2.5, which becomes 3.5 and
                        // then 3. A negative delta just truncates: 10 to 0 at 0.25 gives 7.5,
                        // which becomes 7.
                        float value = (toTop[i] - fromTop[i]) * animValue;
                        if (value > 0 && (value % 1) != 0) value += 1;
                        lp.topMargin = (int) (fromTop[i] + value);
                    }
                    if (fromHeight[i] != 0 || toHeight[i] != 0) {
                        float value = (toHeight[i] - fromHeight[i]) * animValue;
                        if (value > 0 && (value % 1) != 0) value += 1;
                        lp.height = (int) (fromHeight[i] + value);
                    }
                    try {
                        if (setFrame != null) {
                            // Places the view at once with its left and right edges unchanged, its
                            // top at the new margin and its bottom at margin plus height. When the
                            // lookup returned null, only the layout params change.
                            setFrame.invoke(view, view.getLeft(), lp.topMargin, view.getRight(), lp.topMargin + lp.height);
                        }
                    } catch (IllegalAccessException e) {
                        LOG.e(e);
                    } catch (InvocationTargetException e) {
                        LOG.e(e);
                    }
                }
            }
        });
        // duration is in milliseconds and applies to the whole pass of progress from 0 to 1.
        anim.setDuration(duration).start();
    }

    /**
     * The default avatar is shown first and the view is tagged with the cache path. The image is
     * fetched only when the account has a non-empty user name.
     */
    private void loadUserHeadImage(final ImageView imageView, String url) {
        imageView.setImageResource(com.syhzx.txtFree.R.drawable.idea_default_avatar);
        String path = PATH.getUsrHeadPicPath(url);
        imageView.setTag(com.syhzx.txtFree.R.id.bitmap_str_key, path);
        if (!StringUtil.isEmpty(Account.getInstance().getUserName())) {
            VolleyLoader.getInstance().get(url, path, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley e) {
                }

                @Override
                public void onResponse(ImageContainer imageContainer, boolean arg1) {
                    // The bitmap is applied only when it is valid and its cache key still equals
                    // the view's tag, so a view that has since been tagged with another path keeps
                    // its current image.
                    if (!BitmapUtil.isInvalid(imageContainer.mBitmap) && imageContainer.mCacheKey.equals(imageView.getTag(com.syhzx.txtFree.R.id.bitmap_str_key))) {
                        imageView.setImageBitmap(imageContainer.mBitmap);
                    }

                }
            });
        }

    }

    private void postCheckShowAudio() {
        LOG.D("READING_postCheckShowAudio", "postCheckShowAudio");
        // Runs only when no check is pending, rootView exists, and either isPageEffectAllowed or
        // isReadyForInteraction is true. The check then runs 200 ms later.
        if (!this.audioCheckPending && rootView != null && (this.isPageEffectAllowed() || this.isReadyForInteraction())) {
            this.audioCheckPending = true;
            this.rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The header is shown only when isAdShown is true. updateAudioState always
                    // runs, and the pending flag is then cleared so a later call can queue a new
                    // check.
                    if (isAdShown(BookBrowserFragment.this)) {
                        updateAudioVisibility(BookBrowserFragment.this, true);
                    }

                    updateAudioState(BookBrowserFragment.this, false, false);
                    setPendingFlag(BookBrowserFragment.this, false);
                }
            }, 200L);
        }

    }


    /**
     * Forwards flag to updateReadFlag.
     */
    public static void setReadFlagState(BookBrowserFragment fragment, boolean flag) {
        fragment.updateReadFlag(flag);
    }

    /**
     * Reverses auto-read: it re-enables the floating view, clears the auto-scroll flag, resets
     * screen-on, dismisses window id 900000001 (the id showAutoScrollWindow uses), logs the event,
     * closes the navigation bar after 300 ms and shows the header.
     */
    private final void quitAutoRead() {
        if (knowledgeFloatView != null) {
            knowledgeFloatView.setEnabled(true);
            knowledgeFloatView.floatView.setEnabled(true);
        }
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(com.syhzx.txtFree.R.string.auto_read_quit);
        mControl.dissmiss(900000001);
        activity.offScreenOn();
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(0));
            // Logs the speed in inverted slider form. Because 101 - (101 - s) = s, the same
            // formula converts both ways; for example, a stored speed of 1 is logged as 100.
            map.put("val", String.valueOf(101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
            BEvent.event("bkmu08", map);
        } catch (Exception e) {

        }

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300L);
        updateHeaderVisibility(true);
    }

    public static boolean isScrollingFlag(BookBrowserFragment param0) {
        return param0.isAdLoading;
    }

    private void showAutoScrollWindow() {
        // Scrolling is only suspended while the window is open. onClosed resumes it when the
        // closed id matches this window.
        layoutCore.onSuspendAutoScroll();
        WindowAutoScroll w = new WindowAutoScroll(getActivity().getApplicationContext());
        currentWindow4 = w;
        // Passes the stored speed in inverted slider form, together with 100 and 1.
        w.init(100, 1, 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        w.setListenerAutoScroll(new ListenerAutoScroll() {
            @Override
            public void changeScrollStatus(boolean arg0) {
                // Stops auto-scroll completely, closes the window, logs the stored (not inverted)
                // speed, and has the presenter save the scroll state for this book id.
                layoutCore.onStopAutoScroll();
                w.close();
                try {
                    BEvent.event("bkmu0802");
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", String.valueOf(0));
                    map.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                    BEvent.event("bkmu08", map);
                } catch (Exception e) {

                }
                ((BookBrowserPresenter) getPresenterOf(BookBrowserFragment.this)).saveScrollState(getBookIdString());

            }

            @Override
            public void changeSpeed(int arg0, int arg1) {
                // Converts the slider value back into a stored speed; for example, a slider value
                // of 80 is stored as 21 in both the config and layoutCore.
                arg0 = 101 - arg0;
                configChanger.autoScrollSpeedTo(arg0);
                layoutCore.setConfigScrollSpeed(arg0);
                // arg1 of 1 is logged as "add" and -1 as "reduce". Any other value only applies
                // the new speed.
                if (arg1 == 1 || arg1 == -1) {
                    if (bookController != null && bookController.getBook() != null) {
                        ReadStatsTracker.track("reading", bookController.getBook().mName, "" + bookController.getBook().mBookID, arg1 == 1 ? "add" : "reduce", arg1 == 1 ? "加速" : "减速", "window", "自动翻页弹窗", null);
                    }
                }
            }
        });


        w.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int arg0) {
                // Resumes scrolling only when the closing window's id matches this window. The
                // current-window reference is cleared either way.
                if (w.getId() == arg0) {
                    layoutCore.onResumeAutoScroll();
                }

                setCurrentWindow2(BookBrowserFragment.this, null);
            }

            @Override
            public void onOpened(int arg0) {
            }
        });
        // The preference is read again on each click and once more after the window is shown, so
        // the label always matches the stored mode.
        final SharedPreferences prefs = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
        w.setAutoScrollListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value;
                // Toggles the mode: a stored 0 becomes 1, and any other value becomes 0. The
                // event's "set" value is "1" for new mode 1 and "2" for new mode 0.
                if ((prefs.getInt("AutoScrollMode", 0)) == 0) {
                    value = 1;
                } else {
                    value = 0;
                }

                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("set", value == 0 ? "2" : "1");
                BEvent.event("autoflipMode", map);


                // The new mode is first saved to config, then pushed to layoutCore and its effect
                // reloaded, and only then is the label updated and the window dismissed.
                configChanger.autoScrollEffectTo(value);
                layoutCore.setConfigScrollMode(value);
                layoutCore.reloadScrollEffect();
                w.setAotoScrollText(value);
                mControl.dissmiss(w.getId());
            }
        });
        mControl.show(900000001, w);
        w.setAotoScrollText(prefs.getInt("AutoScrollMode", 0));


    }

    /**
     * The force flag is set before the pending off-screen runnable is removed and the screen is
     * turned on. The removal is skipped when there is no handler.
     */
    private final void forceScreenOnNow() {
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }

        activity.setScreenOn();
    }

    private void setTwsListener() {
        // Does nothing while twsManager is null.
        if (twsManager != null) {
            twsManager.setListener(new TWSListener() {
                @Override
                public String onJumpChapter(int arg0, int arg1, long arg2) {
                    LOG.E("TWS", "jump chapter");
                    if (layoutCore != null) {
                        // The chapter argument is reduced by one before the lookup, and arg2 and
                        // arg1 are passed in the opposite order to how they were received.
                        String position = layoutCore.getTwsParaPosition(arg0 - 1, arg2, arg1);
                        if (!StringUtil.isEmpty(position)) {
                            layoutCore.openPosition(position, isTtsModeActive(BookBrowserFragment.this));
                        } else {
                            if (getHandler() != null) {
                                Message message = new Message();
                                message.what = 920039;
                                message.arg1 = arg0;
                                BookBrowserFragment.this.getHandler().sendMessage(message);
                            }

                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateAudioVisibility(BookBrowserFragment.this, false);
                                }
                            });
                        }

                        return position;
                    } else {
                        return null;
                    }
                }

                @Override
                public void onDiscountUpdate(final String desc, final boolean showBuy) {
                    // Applied on the UI thread, and only while window 900000004 is showing and is
                    // a WindowReadTTS.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mControl.isShowing(900000004)) {
                                AbsWindow paramView = mControl.getWindow(900000004);
                                if (paramView != null && paramView instanceof WindowReadTTS) {
                                    WindowReadTTS ttsWindow = (WindowReadTTS) paramView;
                                    ttsWindow.setDiscountDesc(desc);
                                    ttsWindow.isShowBuyButton(showBuy);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onComplete() {
                    // Calls setPageIndex2 with 1 only when window 900000004 is not showing. The
                    // progress dialog is hidden in every case.
                    if (!mControl.isShowing(900000004)) {
                        setPageIndex2(BookBrowserFragment.this, 1);
                    }

                    APP.hideProgressDialog();
                }

                @Override
                public void onDismiss() {
                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }
                }

                @Override
                public void onError() {
                    APP.hideProgressDialog();
                }

                @Override
                public void onExited(TWSManager.ExitCode arg0) {
                    // Restarts read-duration tracking with the book id, book type and current
                    // chapter, so bookController and its book must be set. Permission state is
                    // reset to -1, and permission status is also reset unless the exit code is
                    // CHANGE_MODE.
                    String bookId = String.valueOf(bookController.getBook().mBookID);
                    String chapterId = String.valueOf(bookController.getChapterId());

                    getReadDuration2(BookBrowserFragment.this).setBookId(bookId).setBookType(bookType).appendChapter(chapterId);
                    getReadDuration2(BookBrowserFragment.this).start();
                    ReadPermissionHelper.setPermissionState(-1);
                    if (arg0 != TWSManager.ExitCode.CHANGE_MODE) {
                        ReadPermissionHelper.setPermissionStatus(-1);
                    }
                }

                @Override
                public void onPaused() {
                    // Sets permission state to 1 and pauses read-duration tracking.
                    ReadPermissionHelper.setPermissionState(1);
                    getReadDuration2(BookBrowserFragment.this).pause();
                }

                @Override
                public void onProgress(int arg0) {

                }

                @Override
                public void onResumed() {
                }

                @Override
                public void onStarted() {
                }
            });
        }
    }

    /**
     * Also works when commonWindow is already null or has no parent. Both references and the
     * WindowStateManager window are cleared in every case.
     */
    private void clearCommonWindow() {
        if (commonWindow != null) {
            ViewGroup parent = (ViewGroup) commonWindow.getParent();
            if (parent != null) {
                parent.removeView(commonWindow);
            }
        }
        commonWindow = null;
        webWindow = null;

        WindowStateManager.getInstance().setWindow(null);
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    /**
     * Returns chapterFeeFlag; nothing else is checked.
     */
    public static boolean isTtsModeActive(BookBrowserFragment fragment) {
        return fragment.chapterFeeFlag;
    }

    /**
     * Despite its name, this only calls showQuickSearch.
     */
    public static void refreshReadState(BookBrowserFragment fragment) {
        fragment.showQuickSearch();
    }

}
