/*
 * Runs the reading screen by tying the layout engine (LayoutCore and the static core calls) to the
 * book controller, the TTS controller, the ad helpers and the HTTP plug-in. Loading a chapter
 * either appends a chapter file already on disk to the engine or starts a download behind a
 * progress dialog that can be cancelled. Ad notices and page refreshes are posted to the main
 * handler after the chapter index changes. Public flags such as noticeSuppressed, isLoading,
 * fromShelf and isListenRead are set from outside and read here to decide whether to prompt,
 * report, or show ads. Update-notify state is fetched and toggled over HTTP, and a JSON reply
 * counts as a success only when its code is 0. bookController and layoutCore must be assigned
 * before most methods run, because many of them use those fields without a null check.
 */
package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.report.report.ReportField;

import a9.UpdateNotifyStore;

import ee.StringUtil;

import gd.AdChapterBuilder;

import ic.BookBrowserController;
import java.util.ArrayList;

import lg.ReportHelperLegacy;

import mg.ReportHelper;

import oe.TtsStateInfo;
import org.json.JSONException;
import org.json.JSONObject;

import rc.ReadPermissionHelper;
import rc.TwsTipListener;

import re.BookBrowserPresenter;

import uc.ChapterJumpParam;

import w9.BakDbTask;
import w9.BookOpenTracker;
import w9.ChapDownloadManager;

import zc.ChapterHelper;
import zc.FragmentListener;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {

    public BookBrowserController bookController;
    public ReadMenu_Bar readMenuBar;

    public LayoutCore layoutCore;
    /**
     * When true, shouldShowNotice returns false whatever needsBakDbSync finds.
     */
    public boolean noticeSuppressed;
    /**
     * Read by toggleUpdateNotify: false sends set=1 and true sends set=0.
     */
    public boolean autoStartFlag;

    /**
     * Must be true for needsBakDbSync to report that a sync is needed.
     */
    public boolean fromShelf;

    public String bookId;

    public String bookPath;

    public qc.PageController ttsController;

    public Activity_BookBrowser_TXT activity;
    public xc.ChapterGraphHelper adController;
    public View.OnKeyListener keyListener;
    public TWSManager twsManager;
    public JNINavigationCallback navigationCallback;
    public BookView bookView;
    public GestureDetector gestureDetector;
    public Rect visibleRect;

    /**
     * Holds state.playMode, copied in by applyTtsState and passed on to twsManager.
     */
    public int pendingPage;
    public boolean adLoading;
    public boolean adShowing;

    public boolean isListenRead;
    public boolean isAiMode;

    public BookHighLight highLight;
    /**
     * While this is true, needsBakDbSync returns false.
     */
    public boolean isLoading;
    public BroadcastReceiver receiver;

    public boolean isFullScreen;

    public String adPosId;
    public String adReadStartKey = "ad_read_start";
    /**
     * loadChapter stores the requested chapter id here just before it starts a download.
     */
    public int pageIndex;
    public boolean adFlag;
    public ChapterHelper chapterListener;
    public boolean autoFlipPage;

    /**
     * Given to the progress dialog in loadChapter. On cancel it casts extra to a String, cancels
     * the download under that key, stops auto-scroll and tells the engine that the chapter did not
     * arrive.
     */
    public class CancelDownloadListener implements APP.DownloadCancelCallback {

        @Override
        public void onCancel(Object extra) {
            ChapDownloadManager.getInstance().cancel((String) extra);
            layoutCore.onStopAutoScroll();
            // Passing false gives the engine the same notice that loadChapter sends after a failed
            // appendChap.
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    public void refreshBookView() {
        bookView.requestLayout();
    }

    /**
     * True only when notices are not suppressed and needsBakDbSync finds a shelf book opened for
     * the first time that the database does not hold.
     */
    public boolean shouldShowNotice() {
        return !noticeSuppressed && needsBakDbSync();
    }

    /**
     * Stores the controller's chapter index, then posts two tasks to the main handler. The
     * immediate task tells the ad layer which chapter the current position falls in, refreshes the
     * view and runs callback. The task delayed by 300 ms reloads the chapter patch item. Both
     * tasks do nothing once getActivity() returns null.
     */
    public void reloadChapterAndNotifyAd(Runnable callback) {
        setChapterIndex(bookController.getChapIndex());
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    layoutCore.reloadChapterPatchItem(false);
                }
            }
        }, 300);
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    try {
                        // A negative chapter index from the position is clamped to 0, so a result
                        // of -1 is passed to the ad layer as 0.
                        int chapterIndex = core.getPositionChapIndex(bookController.getPosition());
                        if (chapterIndex < 0) {
                            chapterIndex = 0;
                        }
                        // Any exception from the ad notice, the refresh or the callback is caught
                        // here, so a throw in an earlier step means callback does not run.
                        AdUtil.notifyChapIndex2Ad(getAdView(BookBrowserFragment.this), chapterIndex,
                                isNavigating2(BookBrowserFragment.this),
                                AdChapterBuilder.getInstance().build(ttsController, layoutCore, isDownloadingOrFee()));
                        refreshBookView();
                        postRunnable2(BookBrowserFragment.this, callback);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * With net type -1 it calls checkSerialNotify and sends no request. Otherwise it asks the
     * update-notify URL for this bookId and stores the body's state flag through setNavigating.
     */
    public void fetchUpdateNotifyState() {
        if (Device.getNetType() == -1) {
            checkSerialNotify();
            return;
        }
        String url = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + bookId;
        PluginRely.IPluginHttpListener mPluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int flag, Object url, Object... obj) {
                String json = String.valueOf(url);
                // Only event flag 5 is handled here, and the reply text arrives in the url
                // parameter.
                if (flag == 5 && json != null) {
                    try {
                        JSONObject jsonobj = new JSONObject(json);
                        // State changes only for code 0 with a body object. A JSON parse error is
                        // logged and leaves the state as it was.
                        if (jsonobj.optInt("code") == 0) {
                            JSONObject jb = jsonobj.optJSONObject("body");
                            if (jb != null) {
                                setNavigating(BookBrowserFragment.this, jb.optBoolean("state"));
                            }
                        }
                    } catch (JSONException e) {
                        LOG.e(e);
                    }
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), mPluginHttpListener, null);
    }

    /**
     * Returns at once in vertical mode. chapterIndex has two sentinel values. -1 reloads the fee
     * html for the current chapter and reports current + 1. -2 reloads with a null array and
     * reports current + 1. Any other value n reloads chapter n - 1 and reports n. For example,
     * with current chapter 4, passing -1 reloads [4] and reports 5, and passing 7 reloads [6] and
     * reports 7.
     */
    public void reloadFeeChapterHtml(final int chapterIndex) {
        if (bookController.isVertical()) {
            return;
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int[] paramsArray = null;
                int bakIndex = chapterIndex;
                if (bakIndex == -1) {
                    paramsArray = new int[]{bookController.getChapIndex()};
                    bakIndex = bookController.getChapIndex();
                    bakIndex++;
                } else if (bakIndex == -2) {
                    bakIndex = bookController.getChapIndex();
                    bakIndex++;
                } else {
                    paramsArray = new int[]{bakIndex - 1};
                }
                layoutCore.reloadFeeHtml(paramsArray);
                if (getHandler() != null) {
                    // The reported index goes to the fragment handler as arg1 of a message with
                    // what 920038. refreshPage then runs with both flags false, even when the
                    // handler is missing.
                    Message msg = new Message();
                    msg.what = 920038;
                    msg.arg1 = bakIndex;
                    getHandler().sendMessage(msg);
                }
                refreshPage(BookBrowserFragment.this, false, false);
            }
        });
    }

    public xc.ChapterGraphHelper getReaderPresenter() {
        return adController;
    }

    /**
     * Walks the engine's ad list for the current page. Returns true at the first non-null item
     * whose AdIdSpec type equals 67108864. Returns false when the engine or the list is null or no
     * item matches.
     */
    public boolean hasAdOnCurrentPage() {
        if (layoutCore == null) {
            return false;
        }
        JNIAdItem[] adItem = layoutCore.getCurtPageAdList();
        if (adItem == null) {
            return false;
        }
        for (int i = 0; i < adItem.length; i++) {
            if (adItem[i] != null && AdIdSpec.getAdType(adItem[i].adId) == 67108864) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for an empty bookId. Otherwise it asks the server for the opposite of
     * autoStartFlag, then applies and announces whatever state the server returns.
     */
    public void toggleUpdateNotify() {
        if (StringUtil.isEmpty(bookId)) {
            return;
        }
        int set = !autoStartFlag ? 1 : 0;
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + set;
        PluginRely.IPluginHttpListener mPluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int flag, Object url, Object... obj) {
                String json = String.valueOf(url);
                // Flag 0 shows the no-network toast and flag 5 parses the reply. Every toast is
                // posted through the application handler rather than shown straight from the
                // listener.
                switch (flag) {
                    case 0:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                    case 5:
                        if (json != null) {
                            try {
                                JSONObject jsonobj = new JSONObject(json);
                                if (jsonobj.optInt("code") == 0) {
                                    JSONObject jb = jsonobj.optJSONObject("body");
                                    if (jb != null) {
                                        // The state from the server becomes the new flag. It is
                                        // saved per book URL in UpdateNotifyStore and, when a book
                                        // item exists, sent as an update-notice event with the
                                        // book name. The toast that follows shows this stored
                                        // state.
                                        setNavigating(BookBrowserFragment.this, jb.optBoolean("state"));
                                        UpdateNotifyStore.save(getBookUrl(BookBrowserFragment.this),
                                                isNavigating(BookBrowserFragment.this));
                                        if (bookController != null && bookController.getBookItem() != null) {
                                            sendUpdateNoticeEvent(
                                                    getBookUrl(BookBrowserFragment.this),
                                                    bookController.getBookItem().mName,
                                                    isNavigating(BookBrowserFragment.this));
                                        }
                                    }
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(isNavigating(BookBrowserFragment.this) ?
                                                    R.string.toast_update_notify_on : R.string.toast_update_notify_off);
                                        }
                                    });
                                } else {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(R.string.toast_update_notify_failed);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                LOG.e(e);
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), mPluginHttpListener, null);
    }

    /**
     * 获得章末广告的key
     */
    public String getChapterEndKey() {
        String mChapterEndKey = "VIDEO_CHAPTEREND";
        // Free mode takes precedence over everything else. Otherwise, when isChargeableBook() is
        // false, a book key of "0" picks the local-book key, an empty book key gives an empty
        // result, and any other key keeps the default. When isChargeableBook() is true, the
        // default key is kept.
        if (FreeControl.getInstance().isCurrentFreeMode()) {
            // 免费期间
            mChapterEndKey = "VIDEO_CHAPTEREND_FREE";
        } else {
            if (!isChargeableBook()) {
                if (!StringUtil.isEmpty(getBookKey())) {
                    if ("0".equals(getBookKey())) {
                        // 本地书
                        mChapterEndKey = "LOCALBOOK_CHAPTEREND";
                    }
                } else {
                    mChapterEndKey = "";
                }
            }
        }
        return mChapterEndKey;
    }

    /**
     * Joins the two indexes with '#', so chapter 3, page 7 gives "3#7".
     */
    public String formatChapterPageKey(int chapterIndex, int pageIndex) {
        return chapterIndex + "#" + pageIndex;
    }

    public boolean isNoticeSuppressed() {
        return noticeSuppressed;
    }

    /**
     * Uses the summary of the current highlight when one is set, and otherwise asks the engine for
     * highlight content with arguments -1 and 0. When the read config's mLanguage flag is set, the
     * text goes through core.convertStrFanJian with mode 1.
     */
    public String getHighlightSummary() {
        LocalIdeaBean ideaBean = highLight;
        String summary;
        if (ideaBean != null) {
            summary = ideaBean.summary;
        } else {
            summary = layoutCore.getHighlightContent(-1, 0);
        }
        return ConfigMgr.getInstance().getReadConfig().mLanguage ? core.convertStrFanJian(summary, 1) : summary;
    }

    public final void setChapterIndex(int chapterIndex) {
        bookController.setChapIndex(chapterIndex);
    }

    /**
     * Shows a dialog with a No button and a go-to-settings button, then reports an expose event.
     * Result code 12 reports a cancel click. Code 11 opens ActivityMySetting for result 36866 and
     * reports a set click. The three reports share the same page and block fields, differ only in
     * cli_res_type, and are sent only when a book item exists.
     */
    public void showPushPermissionDialog() {
        AlertDialogController dialogController = new AlertDialogController();
        String message = getString(R.string.warn_push_permission);
        dialogController.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int code, Object obj) {
                if (code == 12) {
                    if (bookController != null && bookController.getBookItem() != null) {
                        // 点击不设置按钮
                        ArrayMap<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_name", bookController.getBookItem().mName);
                        eventMap.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                        eventMap.put("cli_res_type", "cancel");
                        eventMap.put("block_type", "window");
                        eventMap.put("block_name", "禁用提示弹窗");
                        eventMap.put("block_id", "");
                        eventMap.put("block_pos", "");
                        PluginRely.clickEvent(eventMap, true, null);
                    }
                } else {
                    // Once the fragment is detached, neither the settings screen nor the set
                    // report is produced.
                    if (getActivity() == null) {
                        return;
                    }
                    //点击设置按钮
                    boolean goTo = code == 11;
                    //去设置界面
                    if (goTo) {
                        Intent i = new Intent(getActivity(), ActivityMySetting.class);
                        getActivity().startActivityForResult(i, 36866);
                        PluginRely.overridePendingTransition();
                        if (bookController != null && bookController.getBookItem() != null) {
                            // 点击设置按钮
                            ArrayMap<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("page_type", "reading");
                            eventMap.put("page_name", bookController.getBookItem().mName);
                            eventMap.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                            eventMap.put("cli_res_type", "set");
                            eventMap.put("block_type", "window");
                            eventMap.put("block_name", "禁用提示弹窗");
                            eventMap.put("block_id", "");
                            eventMap.put("block_pos", "");
                            PluginRely.clickEvent(eventMap, true, null);
                        }
                    }
                }
            }
        });
        dialogController.showDialog(getActivity(), message, "",
                getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true);
        if (bookController != null && bookController.getBookItem() != null) {
            // 弹窗曝光
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_name", bookController.getBookItem().mName);
            eventMap.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            eventMap.put("cli_res_type", "expose");
            eventMap.put("block_type", "window");
            eventMap.put("block_name", "禁用提示弹窗");
            eventMap.put("block_id", "");
            eventMap.put("block_pos", "");
            PluginRely.showEvent(eventMap, true, null);
        }
    }

    /**
     * Returns true only when all of these hold: the book was opened from the shelf for the first
     * time, the fragment is not loading, the database lookup by book id and file finds nothing, no
     * backup task is running, the open tracker does not hold the book's key, and the config's
     * mBakDBBookOpening flag is off.
     */
    public boolean needsBakDbSync() {
        BookItem book = null;
        BookItem savedBook = bookController != null && bookController.getBookItem() != null
                ? DBAdapter.getInstance().queryBookIDWithoutPath(bookController.getBookItem().mBookID,
                bookController.getBookItem().mFile) : null;
        boolean firstOpen = fromShelf && bookController != null && bookController.isFirstOpen();
        if (firstOpen && !isLoading && savedBook == null) {
            if (bookController != null) {
                book = bookController.getBookItem();
            }
            // The tracker key is the book's file path, or this fragment's hashCode when there is
            // no book item.
            String key = book == null ? String.valueOf(hashCode()) : book.mFile;
            boolean opening = BookOpenTracker.getInstance().contains(key);
            if (BakDbTask.getInstance().isRunning()) {
                return false;
            }
            if (!opening && !ConfigMgr.getInstance().mBakDBBookOpening) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. Returns 0 when the id lookup
     * gives 0, and the pixel size otherwise.
     */
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 加载章节
     */
    public final void loadChapter(int inBlocktype, int inChapterId, boolean autoTurn, ChapterJumpParam jumpParams) {
        LOG.E("LOG", "CHapID:" + inChapterId);
        // Serialized EPUBs are handed to turnToSerializedChapter. For other books, an existing
        // chapter file is appended to the engine and the engine is told the result. A missing file
        // either stops with a message when offline or starts a download behind a progress dialog
        // that can be cancelled.
        if (isSerializedEpub()) {
            turnToSerializedChapter(inBlocktype, inChapterId, autoTurn, jumpParams);
        } else {
            String url = PATH.getChapPathName(inBlocktype, inChapterId);
            boolean ret = FILE.isExist(url);
            if (ret) {
                ZLError error = new ZLError();
                boolean readSuccess = layoutCore.appendChap(url, bookController.getBookItem().mType, error);
                layoutCore.notifyDownLoadChapFinish(readSuccess);
                boolean txtBook = ReportHelper.isTxtBook(bookPath);
                // A failure is reported only for TXT books and only when the error code is not
                // 205. If a chapter file with an .error suffix exists, that path is reported
                // instead.
                if (txtBook && !readSuccess && error.code != 205) {
                    ArrayMap map = new ArrayMap();
                    map.put("book_id", getBookIdString());
                    map.put("bookPath", bookPath);
                    if (FILE.isExist(url + ".error")) {
                        url += ".error";
                    }
                    map.put("chapPath", url);
                    map.put("scene_reason_code", String.valueOf(error.code));
                    map.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                    map.put("scene_reason", String.valueOf(4));
                    ReportHelperLegacy.report(ReportField.OPEN_BOOK, map);
                }
            } else {
                // Offline, TTS is stopped. The failure is shown in the TWS tip view when TWS is
                // enabled and twsManager exists, and as a toast otherwise. No download is
                // attempted.
                if (Device.getNetType() == -1) {
                    ttsController.stop();
                    if (ReadPermissionHelper.isTwsEnabled() && twsManager != null) {
                        String msg = "章节获取失败，请检查网络连接";
                        twsManager.showTip(1, msg, new TwsTipListener(mPresenter));
                        twsManager.showTipView();
                    } else {
                        APP.showToast(R.string.chapter_accept_fail);
                    }
                    return;
                }
                pageIndex = inChapterId;
                // 正在获取章节内容...
                ChapDownloadManager.getInstance().prepare(inBlocktype, 1);
                ChapDownloadManager.getInstance().cancel(url);
                String title = ChapDownloadManager.getInstance().getTaskKey(inBlocktype, inChapterId, 0);
                String msg = APP.getString(R.string.tip_book_chap_loading);
                showProgressDialog(msg, new CancelDownloadListener(), title);
            }
        }
    }

    /**
     * Preference key for a counter whose default is the current numeric app update version.
     */
    private static final String AUTO_SCROLL_TIP_NUM = "AutoScrollNum";

    /**
     * Shows the auto-scroll toast at most three times per version. For version 100 the counter
     * starts at 100, the toast shows while it is 100, 101 and 102, and the counter ends at 103. A
     * counter saved under an older version is below num, so no toast shows. parseInt throws if the
     * version text is not numeric.
     */
    public void showAutoScrollTip() {
        int num = Integer.parseInt(Device.APP_UPDATE_VERSION);
        int mAutoScrollNum = SPHelperTemp.getInstance().getInt(AUTO_SCROLL_TIP_NUM, num);
        if (mAutoScrollNum >= num && mAutoScrollNum < num + 3) {
            SPHelperTemp.getInstance().setInt(AUTO_SCROLL_TIP_NUM, mAutoScrollNum + 1);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }

    /**
     * Returns a new list that holds the menu bar's top view when there is one, and is empty
     * otherwise.
     */
    public ArrayList<View> getTopViews() {
        ArrayList<View> topViews = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getTopView() != null) {
            topViews.add(readMenuBar.getTopView());
        }

        return topViews;
    }

    public boolean isVerticalMode() {
        return bookController != null && bookController.isVertical();
    }

    public qc.PageController getTtsController() {
        return ttsController;
    }

    /**
     * True only when the engine's chapter and page indexes are both 0 or below and there is no
     * previous page.
     */
    public boolean isAtBookStart() {
        return (layoutCore.getChapIndexCur() <= 0 && layoutCore.getPageIndexCur() <= 0
                && !layoutCore.hasPrevPage());
    }

    /**
     * Needs both the presenter and its bookInfo. Either a free book or a time-limited free book
     * counts.
     */
    public boolean isFreeBook() {
        return mPresenter != null && mPresenter.bookInfo != null
                && (mPresenter.bookInfo.isFreeBook() || mPresenter.bookInfo.isTimeFree());
    }

    /**
     * True when isFreeBook holds, free-ad mode is off and the book is not an asset. mPresenter is
     * read without a null check.
     */
    public boolean isChargeableBook() {
        return mPresenter.bookInfo != null && isFreeBook()
                && !FreeControl.getInstance().isFreeAd()
                && !mPresenter.bookInfo.isAsset();
    }

    /**
     * Passes the begin and end offsets and the animation flag to a page-change runnable that runs
     * on the UI thread.
     */
    public void notifyPageChanged(final boolean doPageAnim, int beginY, int endY) {
        IreaderApplication.getInstance().runOnUiThread(new BookBrowserFragment$PageChangeRunnable(this, beginY, endY, doPageAnim));
    }

    public boolean isFreeModeShowingAd() {
        return FreeControl.getInstance().isFreeModeAndShowAd();
    }

    public boolean isSwitchingChapter() {
        return adLoading;
    }

    public void restoreSystemStatusBar() {
        // The activity is asked to show the system status bar only on API level 18, and only when
        // the read config has the system bar turned off.
        if (Build.VERSION.SDK_INT == 18 && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            activity.showSystemStatusBar();
        }
    }

    public boolean isPatchPageShowing() {
        if (layoutCore != null) {
            return layoutCore.isPatchPageCur();
        }
        return false;
    }

    /**
     * @param state 当前播放状态
     */
    public void applyTtsState(TtsStateInfo state) {
        // A null state clears both listen flags and changes nothing else.
        if (state == null) {
            isListenRead = false;
            isAiMode = false;
            return;
        }

        // voiceId is parsed only to decide whether to copy voice settings. A non-numeric id is
        // logged and leaves chapIndex at -1, and an id of "0" also fails the check below, so in
        // both cases no voice id, name or type is copied.
        int chapIndex = -1;
        try {
            chapIndex = Integer.parseInt(state.voiceId);
        } catch (NumberFormatException e) {
            LOG.e(e);
        }
        isListenRead = state.isListenRead();
        isAiMode = state.isAiMode();
        // The play mode goes to pendingPage and twsManager. AI mode then sets voice type 26, and a
        // listen-read state with a positive id overwrites that with its own voice type.
        pendingPage = state.playMode;
        if (twsManager != null) {
            twsManager.setPlayMode(pendingPage);
        }
        if (isAiMode && twsManager != null) {
            twsManager.setVoiceType(26);
        }

        if (isListenRead) {
            if (twsManager != null && chapIndex > 0) {
                twsManager.setVoiceId(state.voiceId);
                twsManager.setVoiceName(state.voiceName);
                twsManager.setVoiceType(state.voiceType);
            }
        }
        // When the window with id 900000004 is showing and is a WindowReadTTS, its real-person
        // voice view is refreshed on the UI thread.
        if (mControl != null && mControl.isShowing(900000004) && (isListenRead || isAiMode)) {
            AbsWindow window = mControl.getWindow(900000004);
            if (window instanceof WindowReadTTS) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((WindowReadTTS) window).showRealPersonVoice();
                    }
                });

            }
        }
    }

    /**
     * 是否是本地书籍
     *
     * @return bookKey == 0
     */
    public boolean isLocalBook() {
        return "0".equals(getBookKey());
    }

    /**
     * Acts only when bookView exists. It installs a touch listener and builds a key listener, and
     * both return false, so they consume no events. The key listener is kept only in keyListener.
     */
    public void setupTouchListeners() {
        if (bookView != null) {
            bookView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            };
        }
    }

    /**
     * True only when a TTS controller exists and reports the Play status.
     */
    public boolean isTtsPlaying() {
        return ttsController != null && ttsController.getStatus() == TTSStatus.Play;
    }
}
