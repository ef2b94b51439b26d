/*
 * Runs the book reading screen. On every resume it reconciles the one-shot results left by the
 * session, chapter-fee, magazine and cloud managers, then re-enables the view, restarts
 * read-duration tracking, reloads chapter patch items and tells three ad position managers which
 * between-page ads sit on the current page. Most state lives in public fields that other classes
 * also read and write, chiefly bookController, layoutCore, the window references and flags such as
 * needsReload and isLoginRetryPending. openFeePage builds an order URL and launches ActivityFee
 * for a result, and both activity-start overrides tag the intent with the current orientation.
 * showDeleteContentDialog shows a per-book prompt at most once per fragment and can delete the
 * downloaded chapter files.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFontList;

import banner.BannerController;
import book.BookBrowserController;
import book.CatalogReadController;
import chaptergraph.ChapterGraphHelper;
import cloud.BookCloudManager;
import cloud.CloudBookHelper;
import fee.ChapterFeeManager;
import graph.ChapterGraphManager;
import idea.IdeaDialog;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Map;
import magazine.MagazineSubscriptionManager;
import page.PageController;
import prefs.PrefsStore;
import presenter.BookBrowserPresenter;
import progress.ProgressHelper;
import reader.ChapterHelper;
import reader.FlipHelper;
import reader.FragmentListener;
import reader.LinkHandler;
import reader.PageDivider;
import report.ReportSender;
import serial.SerialBookManager;
import session.ReadSessionManager;
import style.ViewStyleHelper;
import task.TaskCallback;
import windowstate.WindowStateManager;

/**
 * Implements the native layout-core event, token-loader and chapter-graph keyword callbacks
 * together with the fragment listener and the EPUB font-switch observer, so the native reader
 * calls back into this fragment.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback,
        JNITokenLoader,
        FragmentListener,
        JNIChapterGraphKeywordCallback {

    public boolean isChapterBuying;
    public AbsWindow currentWindow;
    public LayoutCore layoutCore;
    public ProgressHelper progressHelper;
    public ConfigChanger configChanger;
    public SystemBarTintManager systemBarTint;
    public ReadDuration readDuration;
    public Searcher searcher;
    public PageController pageController;
    public ChapterHelper chapterListener;
    public IAdPosManager adPosManager;
    public ChapterGraphHelper chapterGraphHelper;
    public PageDivider pageDivider;
    public IAdPosManager pageAdPosManager;
    public IAdPosManager adPosManager2;
    /**
     * Set to true only by openFeePage when it orders chapters of a serialized EPUB.
     */
    public boolean feeOrderPending;
    public ReadMenu_Bar readMenuBar;
    public AbsWindow currentWindow2;
    public JNINavigationCallback navigationCallback;
    /**
     * When true, adjustBottomView realigns currentWindow2's bottom view; bottomWindowOffset caches
     * the gap it must keep.
     */
    public boolean bottomWindowShifted;
    public int bottomWindowOffset;
    public BookView bookView;
    /**
     * Cleared on every resume.
     */
    public boolean isAwaitingFee;
    public SerialBookManager serialBookManager;
    public IdeaDialog ideaDialog;
    public LinkHandler linkHandler;
    public BannerController bannerController;
    public boolean isNightMode;
    public boolean chapterFeeFlag;
    /**
     * One-shot flag: the next onResume runs checkSerialNotify, clears it and resets
     * pendingChapterIndex to -1.
     */
    public boolean isBookLoaded;
    /**
     * Holds a private copy of the rectangle given to activeAdImageRect, or null.
     */
    public RectF adImageRect;
    /**
     * Set to true when a chapter-fee result or a cloud change is found during onResume.
     */
    public boolean needsReload;
    public int pageIndex;
    public float brightness;
    public boolean isLoading;
    public String moreJson;
    public Rect visibleRect;
    public BookHighLight highLight;
    public long startTime;
    public WindowBase currentWindow3;
    public String adId;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public AbsWindow activeWindow;
    /**
     * String id used by readDuration, by the click event in openFeePage and by getBookIdOrKey in
     * place of the numeric id.
     */
    public String bookId;
    public WindowReadFontList fontListWindow;
    public Activity_BookBrowser_TXT activity;
    public boolean isSystemBarShown;
    public WindowBase baseWindow;
    public FlipHelper autoScrollHelper;
    public boolean isPageTurning;
    public BookBrowserController bookController;
    public boolean isMenuShowing;
    public AbsWindow currentWindow4;
    public AbsWindow currentWindow5;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int lastChapterIndex = -1;
    public Time currentTime = new Time();
    public MotionEvent lastMotionEvent = null;
    public MotionEvent lastTouchEvent = null;
    public String bookType = "";
    /**
     * Read during the chapter-fee branch of onResume and always cleared at the end of that branch.
     */
    public boolean isLoginRetryPending = false;
    public int pendingChapterIndex = -1;
    public boolean autoBuy = false;
    /**
     * Keeps showDeleteContentDialog from opening the dialog twice in the life of this fragment.
     */
    public boolean deleteDialogShown = false;

    @Override
    public void onResume() {
        super.onResume();
        // Stops here when the activity is finishing, before any view or manager is touched.
        if (isFinishing()) {
            return;
        }

        isAwaitingFee = false;
        syncAutoOrder();

        initDictPlugins();

        // When the SD card check finishes the activity, the rest of the resume work is skipped.
        if (checkSdcardAndFinish()) {
            return;
        }

        if (ReadSessionManager.getInstance().isActive()) {
            chapterFeeFlag = false;

            // An invalid session releases the book and finishes the activity. The session is then
            // reset so a later resume does not repeat this exit.
            if (!ReadSessionManager.getInstance().isValid()) {
                BookBrowserController.releaseBook(bookController.getBookItem());
                finish();
                ReadSessionManager.getInstance().reset();
                return;
            }
        }

        // The manager holds a fee result until it is cleared or reset below, so this branch runs
        // once per result.
        if (ChapterFeeManager.getInstance().hasResult()) {
            needsReload = true;
            if (ChapterFeeManager.getInstance().isAutoOrder()) {
                if (bookController.getBookItem() != null) {
                    bookController.getBookItem().mAutoOrder = 1;
                }
            }
            // Both flags are read before either branch below clears or resets the manager, because
            // the download check after the branch still needs them.
            boolean isDownLod = ChapterFeeManager.getInstance().isDownloaded();
            String chapFile = ChapterFeeManager.getInstance().getFilePath();
            // On a pending login retry the result is cleared and the same chapter value is sent
            // both in the report string and to setPosition.
            if (isLoginRetryPending) {

                ChapterFeeManager.getInstance().clearResult();
                ReportSender.getInstance().reset();

                ReportSender.getInstance().report("chapFee,onResume,bookId=" + bookController.getBookItem().mBookID + ",chapter=-9527");

                setPosition(bookController.getBookItem().mBookID, -9527);

            } else {
                // The download status 3 and URL are recorded unless the book is resource type 1
                // and its file differs from the downloaded path. For example, type 1 with a
                // different path skips this, while any other type always records them.
                if (isDownLod) {
                    if (bookController.getBookItem().mResourceType != 1 ||
                            bookController.getBookItem().mFile.equals(chapFile)) {
                        bookController.getBookItem().mDownStatus = 3;
                        bookController.getBookItem().mDownUrl = ChapterFeeManager.getInstance().getDownloadUrl();
                    }
                }
                ChapterFeeManager.getInstance().reset();
            }

            // A type-1 book whose file differs from the downloaded path only refreshes the chapter
            // listener. Any other downloaded book closes the reader, unless a login retry is
            // pending.
            if (isDownLod) {
                if (bookController.getBookItem().mResourceType == 1 &&
                        !bookController.getBookItem().mFile.equals(chapFile)) {
                    if (chapterListener != null) {
                        chapterListener.refresh();
                    }
                } else if (!isLoginRetryPending) {
                    finish();
                    return;
                }
            }

            // Cleared only after the download check above, because that check still reads it.
            isLoginRetryPending = false;

        } else if (MagazineSubscriptionManager.getInstance().isChanged()) {
            chapterFeeFlag = false;
            MagazineSubscriptionManager.getInstance().setChanged(false);
            finish();
            return;
        }
        // Checked on its own, so a cloud change marks a reload even after a fee result was
        // handled.
        if (BookCloudManager.getInstance().isChanged()) {
            needsReload = true;
            BookCloudManager.getInstance().setChanged(false);
        }

        refreshEyeProtect();

        updateSystemBarFlags();
        registerTimeReceiver();

        restoreScreenTimeout();
        bookView.setEnabled(true);

        closeNavigationBar();

        activity.setBrightnessToConfig();

        if (chapterListener != null) {
            chapterListener.refresh();
        }

        if (chapterListener != null && chapterListener.titleView != null) {
            chapterListener.titleView.setEnabled(true);
        }

        // Auto-scroll resumes only when mControl does not report the window with id 900000001 as
        // showing.
        if (layoutCore != null && mControl != null && !mControl.isShowing(900000001)) {
            layoutCore.onResumeAutoScroll();
        }

        if (Build.VERSION.SDK_INT >= 14) {
            // When the book view is still shifted vertically and message 910038 is not queued,
            // autoScrollHelper.move(1) is called.
            if (autoScrollHelper != null && !getHandler().hasMessages(910038)
                    && bookView != null) {
                if (bookView.getTranslationY() != 0)
                    autoScrollHelper.move(1);
            }
        }

        // Duration tracking starts only when no pageController is running. The id is the bookId
        // string when set, otherwise the numeric book id.
        if (pageController == null || !pageController.isRunning()) {
            String id = TextUtils.isEmpty(bookId) ? String.valueOf(bookController.getBookItem().mBookID) : bookId;
            readDuration.setBookId(id).setBookType(bookType).setBookSrc(bookController.getBookItem().mBookSrc).setMoreJson(moreJson);
            readDuration.start();
        }

        if (isBookLoaded) {
            checkSerialNotify();
            isBookLoaded = false;
            pendingChapterIndex = -1;
        }

        refreshReadingState();

        if (ideaDialog != null && ideaDialog.isShowing()) {
            ideaDialog.refresh();
        }

        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }

        // This static flag is consumed once. The post runs one second later and reads the chapter
        // index at that moment, not now.
        if (BookBrowserPresenter.pendingRefresh) {
            BookBrowserPresenter.pendingRefresh = false;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setChapterIndex(bookController.getCurChapterIndex());
                }
            }, 1000L);
        }

        ChapterGraphManager.getInstance().refresh();

        // Patch items are reloaded only when neither a free-ad page nor a chargeable book applies.
        // Any exception is swallowed so the rest of onResume still runs.
        if (!isDownloadingOrFee()) {
            try {
                layoutCore.reloadChapterPatchItem(false);
                refreshBookView();
                resetAdView();
            } catch (Exception e) {
            }
        }

        if (serialBookManager != null && layoutCore != null) {
            boolean isPending = serialBookManager.isPending();
            boolean isTempChapter = layoutCore.isTempChapterCur();
            // The serial manager is refreshed only when it is pending and the current chapter is
            // temporary; its pending flag is cleared first.
            if (isPending && isTempChapter) {
                serialBookManager.setPending(false);
                serialBookManager.refresh();
            }
        }

        // Uses the same pageController gate as duration tracking above.
        if (pageController == null || !pageController.isRunning()) {
            if (chapterGraphHelper != null) chapterGraphHelper.resume();
        }

        // Between-page ad ids on the current page, split by ad type
        int adIdOpen = 0;
        int adIdBiu = 0;
        int adIdTimer = 0;
        // Each id stays 0 when no matching ad is found, and the last matching item of each type
        // wins. Ads whose type equals neither compared value go to adIdTimer.
        if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0) {
            JNIAdItem[] list = layoutCore.getCurtPageAdList();
            for (JNIAdItem item : list) {
                if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                    if (AdIdSpec.getAdType(item.adId) == 50331648) {
                        adIdOpen = item.adId;
                    } else if (AdIdSpec.getAdType(item.adId) == 67108864) {
                        adIdBiu = item.adId;
                    } else {
                        adIdTimer = item.adId;
                    }
                }
            }
        }
        LOG.E("JTY", "onResume");
        // Every manager is notified even when its id is 0, and all replies go through onAdReply.
        AdUtil.notifyAdResume(pageAdPosManager, adIdOpen, new Callback() {
            @Override
            public void onReply(Bundle dataBundle, Object... resultObj) {
                BookBrowserFragment.onAdReply(BookBrowserFragment.this, dataBundle, resultObj);
            }
        });
        AdUtil.notifyAdResume(adPosManager, adIdTimer, new Callback() {
            @Override
            public void onReply(Bundle dataBundle, Object... resultObj) {
                BookBrowserFragment.onAdReply(BookBrowserFragment.this, dataBundle, resultObj);
            }
        });

        AdUtil.notifyAdResume(adPosManager2, adIdBiu, new Callback() {
            @Override
            public void onReply(Bundle dataBundle, Object... resultObj) {
                BookBrowserFragment.onAdReply(BookBrowserFragment.this, dataBundle, resultObj);
            }
        });

        setKeyTouchEventEnabled(true);

        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any Throwable from view setup or the highlighter closes the host activity instead of
        // leaving a half-built reader.
        try {
            setupBookView();
            initHighLighter();
        } catch (Throwable e) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Book id, or 0 when no book is loaded
    public int getCurrentBookId() {
        if (bookController != null && bookController.getBookItem() != null) {
            return bookController.getBookItem().mBookID;
        }
        return 0;
    }

    /**
     * Passes cloud=false, so a serialized EPUB order uses the client_bkOrder page key.
     */
    public void orderChapter(int a) {
        openFeePage(a, false);
    }

    /**
     * The status bar is tinted first. When the read config has mEnableShowSysBar off, the system
     * bar is enabled and the status bar shown.
     */
    public void applySystemBarState() {
        if (systemBarTint != null) {
            systemBarTint.setStatusBarTintColor(ViewStyleHelper.getStatusBarColor());
        }

        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(systemBarTint, true);
            activity.showSystemStatusBar();
        }

    }

    // Book id as a string, or "0" when no book is loaded
    public String getBookIdString() {
        String id = "0";
        if (bookController != null && bookController.getBookItem() != null) {
            id = String.valueOf(bookController.getBookItem().mBookID);
        }
        return id;
    }

    /**
     * True when either check holds; onResume skips the patch reload and view refresh in that case.
     */
    public boolean isDownloadingOrFee() {
        return isFreeAdShown() || isChargeableBook();
    }

    public void openFeePage(int vBuy, boolean cloud) {
        // When Device.d() returns -1, only the network-error toast is shown and no activity
        // starts.
        if (Device.d() == -1) {
            APP.showToast(com.syhzx.txtFree.R.string.tip_net_error);
        } else {
            Intent intent2 = new Intent(getActivity(), ActivityFee.class);
            intent2.putExtra("start_from", 1);
            int bid = layoutCore.getBookProperty().getBookId();
            String url;
            if (!isSerializedEpub()) {
                // Scanning begins at the chapter after the one holding the current position.
                int cid = core.getPositionChapIndex(layoutCore.getPosition()) + 1;

                String path = PATH.getChapDir();
                File file = new File(path);
                boolean isExisted = file.exists();
                // Without the chapter directory nothing is ordered: a toast is shown and the
                // method returns.
                if (!isExisted) {
                    APP.showToast(APP.getString(com.syhzx.txtFree.R.string.pack_accept_fail));
                    return;
                }

                // Find the first missing chapter from the current one on
                for (; cid < bookController.getChapterCount(); cid++) {
                    path = PATH.getChapPathName(bid, cid);
                    LOG.I("LOG", "bookID:" + bid + " chapID:" + cid);
                    if (layoutCore.isMissingChap(cid) && !new File(path).exists()) {
                        break;
                    }
                }
                // If no chapter is both missing and without a local file, the loop ends with cid
                // equal to the chapter count. For example, from position chapter 4 the scan starts
                // at 5; if chapter 7 is the first missing one, the URL carries cid=8.
                url = URL.URL_PACKORDER + "&bid=" + bid + "&cid=" + (cid + 1) + "&pk=client_bkOrder&pca=ReadMenu" + "&vBuy=" + vBuy;
            } else {
                // Serialized EPUBs skip the file scan and order the chapter after the current one,
                // with the page key chosen by the cloud flag.
                int cid = bookController.getCurChapterIndex() + 1;
                feeOrderPending = true;
                url = URL.URL_PACKORDER + "&bid=" + bid + "&cid=" + cid + "&pk=" + (cloud ? "client_downchapter" : "client_bkOrder") + "&pca=ReadMenu&vBuy=" + vBuy;
            }
            // The web callback state is saved before ActivityFee opens, and the result returns
            // under request code 4096.
            WindowStateManager.getInstance().save(webUrlCallback);
            intent2.putExtra("feeUrl", url);
            startActivityForResult(intent2, 4096);
            Util.overridePendingTransition(getActivity(), com.syhzx.txtFree.R.anim.slide_in_bottom_500, 0);

            // Logs a buy click for the reading page, keyed by the bookId string.
            Map<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", "reading");
            map.put("page_key", bookId);
            map.put("cli_res_type", "buy");
            BEvent.clickEvent(map, true, null);
        }
    }

    @Override
    public void activeAdImageRect(RectF rectF) {
        LOG.E("activeAdImageRect: ", "activeAdImageRect");
        if (rectF != null) {
            // Copies the rectangle, so later changes by the caller do not move the stored region;
            // null clears it.
            adImageRect = new RectF(rectF);
        } else {
            adImageRect = null;
        }

    }

    /**
     * Returns an empty string when no book item is loaded.
     */
    public String getBookName() {
        if (bookController != null && bookController.getBookItem() != null) {
            return bookController.getBookItem().mName;
        }
        return "";
    }

    @Override
    public void startActivity(Intent intent) {
        // Orientation value 2 is landscape, so the started activity is told to disable its exit
        // animation only in landscape.
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == 2);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == 2);
        super.startActivityForResult(intent, requestCode);
        // Starting any activity for a result also reports an event to readDuration with false.
        readDuration.event(false);
    }

    // Bottom views of all windows that have one, or null when there are none
    public ArrayList<View> getBottomViews() {
        ArrayList<View> list = new ArrayList<View>();
        if (readMenuBar != null && readMenuBar.getBottomView() != null) {
            list.add(readMenuBar.getBottomView());
        }
        if (currentWindow3 != null && currentWindow3.getBottomView() != null) {
            list.add(currentWindow3.getBottomView());
        }
        if (currentWindow4 != null && currentWindow4.getBottomView() != null) {
            list.add(currentWindow4.getBottomView());
        }
        if (currentWindow5 != null && currentWindow5.getBottomView() != null) {
            list.add(currentWindow5.getBottomView());
        }
        if (backgroundThemeWindow != null && backgroundThemeWindow.getBottomView() != null) {
            list.add(backgroundThemeWindow.getBottomView());
        }
        if (activeWindow != null && activeWindow.getBottomView() != null) {
            list.add(activeWindow.getBottomView());
        }
        if (currentWindow != null && currentWindow.getBottomView() != null) {
            list.add(currentWindow.getBottomView());
        }
        if (baseWindow != null && baseWindow.getBottomView() != null) {
            list.add(baseWindow.getBottomView());
        }
        if (fontListWindow != null && fontListWindow.getBottomView() != null) {
            list.add(fontListWindow.getBottomView());
        }

        // Collects views in a fixed window order and returns null rather than an empty list, so
        // callers must check for null.
        return list.size() <= 0 ? null : list;
    }

    public CloudBookHelper.ChapterStyle getChapterStyle() {
        // Null when no bannerController exists.
        return bannerController != null ? bannerController.getChapterStyle() : null;
    }

    public void showDeleteContentDialog() {
        if (deleteDialogShown) {
            return;
        }
        // The flag is stored per book id and defaults to false, so the dialog appears only after
        // something has set it to true.
        boolean shouldShow = PrefsStore.getInstance().getBoolean("chapter_content_delete_dialog" + getCurrentBookId(), false);
        if (!shouldShow) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (!(getActivity() instanceof ActivityBase)) {
            return;
        }
        // Only catalog-read controllers on an unfinished book get the prompt.
        if (!(bookController instanceof CatalogReadController)) {
            return;
        }
        if (bookController.isFinished()) {
            return;
        }

        // Marked before the dialog is built, so repeated calls cannot stack dialogs even if
        // building fails.
        deleteDialogShown = true;

        AlertDialogController controller = ((ActivityBase) getActivity()).getAlertDialogController();
        final ViewGroup viewGroup = (ViewGroup) View.inflate(getActivity(), com.syhzx.txtFree.R.layout.delete_content_check, null);
        Util.applyAlertDialogCenterMargin(viewGroup);
        TextView contentView = (TextView) viewGroup.findViewById(com.syhzx.txtFree.R.id.delete_content_show);
        contentView.setText(com.syhzx.txtFree.R.string.read_chap_error_delete_content);
        final CheckBox cb_tips = (CheckBox) viewGroup.findViewById(com.syhzx.txtFree.R.id.delete_source_checkbox);

        cb_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs "unshow" when a click leaves the box checked.
                if (cb_tips.isChecked()) {
                    BookBrowserFragment.onDeleteDialogEvent(BookBrowserFragment.this, "unshow");
                }
            }
        });
        viewGroup.findViewById(com.syhzx.txtFree.R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs "unshow" when the box is about to become checked, then toggles it, so a
                // click on the container acts like a click on the box.
                if (!cb_tips.isChecked()) {
                    BookBrowserFragment.onDeleteDialogEvent(BookBrowserFragment.this, "unshow");
                }
                cb_tips.setChecked(!cb_tips.isChecked());
            }
        });

        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object msg) {
                // Button 1 does nothing. Button 11 finishes the reader, deletes the .zycp chapter
                // files in the book's serialized EPUB folder, clears the per-book flag and logs
                // "confirm". Any other event clears the flag only when the box is checked and logs
                // "cancel".
                switch (what) {
                    case 1:
                        break;
                    case 11: {
                        finish();
                        File file = new File(PATH.getSerializedEpubBookDir(getCurrentBookId()));
                        if (file.isDirectory()) {
                            File[] chapterFileNames = file.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return !TextUtils.isEmpty(filename) && filename.endsWith(".zycp");
                                }
                            });
                            for (File temp : chapterFileNames) {
                                temp.delete();
                                if (file.isFile() && file.exists()) {
                                    file.delete();
                                }
                            }

                        }
                        PrefsStore.getInstance().remove("chapter_content_delete_dialog" + getCurrentBookId());

                        BookBrowserFragment.onDeleteDialogEvent(BookBrowserFragment.this, "confirm");
                    }
                    break;
                    default:
                        if (cb_tips.isChecked()) {
                            PrefsStore.getInstance().remove("chapter_content_delete_dialog" + getCurrentBookId());
                        }
                        BookBrowserFragment.onDeleteDialogEvent(BookBrowserFragment.this, "cancel");
                        break;
                }
            }
        });

        controller.showDialogSingle(getActivity(), viewGroup, APP.getString(com.syhzx.txtFree.R.string.ask_tital), APP.getString(com.syhzx.txtFree.R.string.btn_cancel), "", APP.getString(com.syhzx.txtFree.R.string.btn_ok), false, true);

    }

    /**
     * Null when no bannerController exists.
     */
    public TaskCallback getTaskCallback() {
        return bannerController != null ? bannerController.getTaskCallback() : null;
    }

    /**
     * Does nothing when no presenter is attached.
     */
    public void setPresenterState(boolean state) {
        if (mPresenter != null) {
            ((BookBrowserPresenter) mPresenter).setState(state);
        }
    }

    /**
     * Returns an empty string when the position is out of range, when no catalog item exists
     * there, or when the item is not a ChapterItem.
     */
    public String getChapterName(int position) {
        String name = "";
        if (position >= 0 && position <= layoutCore.getCatalogCount()) {
            Object item = layoutCore.getCatalogItemByPositon(position);
            if (item != null) {
                if (item instanceof ChapterItem) {
                    name = ((ChapterItem) item).getName();
                }
            }
        }
        return name;
    }

    public void showDictUpdateDialog() {
        // Button 11 opens the dictionary plugin and button 1 just closes the dialog.
        APP.showDialog_custom(getString(com.syhzx.txtFree.R.string.ask_tital), getString(com.syhzx.txtFree.R.string.dict_dlg_has_update_message), com.syhzx.txtFree.R.array.alert_btn_tip_update_tts, new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object msg) {
                switch (which) {
                    case 1:
                        break;
                    case 11:
                        Plugin.startPluginDICT(getActivity());
                        break;
                }
            }
        }, true, null);
    }

    /**
     * Acts only when the view has a content child, currentWindow2 has a bottom view and
     * bottomWindowShifted is set.
     */
    public void adjustBottomView(View view) {
        if (view != null && view.findViewById(android.R.id.content) != null) {
            if (currentWindow2 != null) {
                if (currentWindow2.getBottomView() != null) {
                    if (bottomWindowShifted) {
                        int delta = 0;
                        // The first call caches the gap between the window bottom and the bottom
                        // view's bottom. A gap of exactly 0 is measured again on each call.
                        if (bottomWindowOffset == 0) {
                            delta = currentWindow2.getBottom() - currentWindow2.getBottomView().getBottom();
                            bottomWindowOffset = delta;
                        }
                        int curUpHigh = currentWindow2.getBottomView().getBottom();
                        int newHeight = currentWindow2.getBottom() - bottomWindowOffset;
                        // Moves the bottom view so the cached gap holds again. For example, with a
                        // cached gap of 100, window bottom 1200 and view bottom 900, newHeight is
                        // 1100 and the view shifts down by 200.
                        int adjust = newHeight - curUpHigh;
                        currentWindow2.getBottomView().offsetTopAndBottom(adjust);
                    }
                }
            }
        }
    }

    /**
     * Falls back to the bookId field when no numeric book id is loaded, so the result may be null
     * if that field was never set.
     */
    public String getBookIdOrKey() {
        String id = getBookIdString();
        if ("0".equals(id)) {
            id = bookId;
        }
        return id;
    }

    /**
     * Returns the current chapter's zero-based id plus one, or -1 when the current catalog item is
     * not a ChapterItem.
     */
    public int getCurrentChapterId() {
        Object object = layoutCore.getCatalogItemCur();
        if (object != null && object instanceof ChapterItem) {
            return ((ChapterItem) object).getId() + 1;
        }
        return -1;
    }

    private void dispatchPageEvent(int chapId, int curChapIndex, boolean isNightMode, Bundle rect) {

    }

    private void updateHeaderVisibility(boolean bRefresh) {

    }

    private boolean isReadModeEnabled() {
        return true;
    }

    private void releaseResources() {

    }

    @Deprecated
    private void onAdStateChanged(boolean front, boolean back) {

    }

    private void updateLoadingState(boolean state) {

    }

    private final void onChapterMessage(JNIMessageStrs strs, Rect rect) {

    }

    private void showToastMessage(String currentBookId, boolean bAddBook, boolean isPay) {

    }

    private void onPageTurnEnd() {

    }

    @Deprecated
    private void resetAdView() {

    }

    @Deprecated
    private void clearOldReadState() {

    }

    @Deprecated
    public String getLegacyTitle() {
        return null;
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

}
