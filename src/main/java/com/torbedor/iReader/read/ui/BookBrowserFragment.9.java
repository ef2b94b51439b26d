/*
 * Runs the book reading screen: it syncs the DRM clock, opens the in-book search and custom
 * background windows, fetches and caches recommended books, and reports ad shows. DRM flow goes
 * syncDrmTimeStamp, then DRMHelper callbacks hopping to the UI thread, then checkTimeStamp pushing
 * a server or device time into the native core and posting handler messages 406 or 410. Windows
 * are shown through mControl by numeric id and coordinate with the searcher, layoutCore and
 * bookController, which they share with the rest of the fragment. Static bridge methods let
 * outside code read and write the public fields directly.
 */
package com.torbedor.iReader.read.ui;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import c7.PrefHelper;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.report.report.ReportField;

import ee.StringUtil;

import ic.BookBrowserController;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import l9.BottomBarHelper;
import lc.ReadStyleItem;
import lc.StyleInfo;
import lc.UserStoreConfig;
import lg.ReportHelperLegacy;
import m9.SerialBookManager;
import mg.ReportSender;
import ne.StyleItemListener;
import org.json.JSONObject;

import re.BookBrowserPresenter;

import v9.DrmResultCallback;

import zc.FragmentListener;
import zc.ReadLayoutHelper;
import zc.ReadStateHelper;

/**
 * Implements the native engine callbacks (events, token loading, chapter keyword graph) and the
 * EPUB font switch observer, so the engine and global observer call back into this instance; most
 * state is public so the static bridges below and helper classes can change it without accessors.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {

    public LayoutCore layoutCore;

    public ConfigChanger configChanger;

    public Searcher searcher;

    public String bookPath;

    public ReadMenu_Bar readMenuBar;

    public JNIDividePageCallback dividePageCallback;

    public AbsWindow currentWindow;

    public LinearLayout adLayout;

    public WindowWebView webWindow;

    public JNINavigationCallback navigationCallback;

    public boolean cannotPreTurn;

    public boolean cannotNextTurn;

    public BroadcastReceiver receiver;

    public int currentWindowType;

    public BottomBarHelper adLoader;

    public GestureDetector gestureDetector;

    public SerialBookManager adController2;

    public ReadLayoutHelper bookPresenter;

    public ReadStateHelper readStateHelper;

    public boolean hasReceiverRegistered;

    public boolean isAutoPlaying;

    public boolean isAdDrawn;

    public boolean isSerializationEpub;

    public boolean fromShelf;

    public int currentPageIndex;

    public float brightness;

    public boolean isFullScreen;

    public String bookDetailData;

    public boolean isBottomBarShow;

    public Rect visibleRect;

    public BookHighLight highLight;

    public String bookPath2;

    public boolean chapterFeeFlag;

    public String bookUrl;

    /**
     * Posted on the fragment handler; cancelPageTurnTask removes it by identity, so the instance
     * stored here must be the one that was posted.
     */
    public EnableRunnable enableRunnable;

    public WindowCustomBackgroundTheme backgroundThemeWindow;

    public Activity_BookBrowser_TXT activity;

    public BookBrowserController bookController;

    public String chapterTitle;

    /**
     * Read by checkTimeStamp: when true a serialized EPUB keeps its page after a successful time
     * set, a failure goes to ReportSender, and isOpenBook is reported as "0"; when false the
     * default page is restored, ReportHelperLegacy is used and isOpenBook is "1".
     */
    public boolean canFinishAfterResult;

    public String adPosReadStart = "ad_read_start";
    public String adPosInsertPage = "ad_insert_page_new";
    /**
     * Both start at -1 and are handed unchanged to the background theme window through
     * setWindowInfo.
     */
    public int pageIndex2 = -1;
    public int lastChapterIndex3 = -1;
    public Time currentTime = new Time();
    public boolean isAutoReading = false;
    public boolean isAutoFlipEnabled = true;
    public boolean isLoading = true;
    public int[] margins = {0, 0, 0, 0};
    /**
     * Counter for recordPosition, starting at -1; recording stops once it reaches 3, so at most
     * four distinct positions are accepted.
     */
    public int lastChapterIndex2 = -1;
    /**
     * Integer.MIN_VALUE sentinels make the first recordPosition call count as a change unless both
     * arguments are exactly that value.
     */
    public int lastOffsetY = Integer.MIN_VALUE;
    public int lastEndIndex = Integer.MIN_VALUE;

    /**
     * Gets a trusted timestamp for DRM checks; when offline or already flagged it answers at once,
     * otherwise DRMHelper fetches one asynchronously and the result is handed to relayCheckFiles
     * on the UI thread.
     */
    private final void syncDrmTimeStamp() {
        LOG.E("LOG", "down DRM TimeStamp");

        // A network type of -1 means no connection; checkTimeStamp gets a null stamp so it falls
        // back to the device clock, and the marker string ends up in any failure report.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            // 当前无网络，加个特殊字段
            checkTimeStamp(null, "NET_TYPE_INVALID=true");
            return;
        }

        // When this flag is already set the fetch is skipped and the same error 7 and message 406
        // as a failed time set are issued.
        if (isAutoPlaying) {
            showDrmError(7);
            getHandler().sendEmptyMessage(406);
            return;
        }

        DRMHelper drmHelper = new DRMHelper();
        drmHelper.setCallback(new DrmResultCallback() {
            @Override
            public void onComplete(final String timestamp) {
                // The callback can arrive off the main thread, so work that touches fragment state
                // is posted to the UI thread; the flag is overwritten with whatever
                // relayCheckFiles returns.
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isAutoPlaying = relayCheckFiles(BookBrowserFragment.this, timestamp, "onComplete");
                    }
                });
            }

            @Override
            public void onError(final String error) {

                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null error is dropped without calling relayCheckFiles,
                        // leaving the fragment unchanged.
                        if (TextUtils.isEmpty(error)) {
                            return;
                        }
                        // Long errors are cut to their first 500 characters; an 800-character
                        // message is passed as "onError=" plus characters 0 to 499. Unlike
                        // onComplete, the return value is not stored.
                        relayCheckFiles(BookBrowserFragment.this, null, "onError=" + (error.length() > 500 ? error.substring(0, 500) : error));
                    }
                });
            }
        });
        drmHelper.start();
    }

    /**
     * Guards against a null handler, which can happen before the fragment is attached or after it
     * is torn down.
     */
    private void cancelPageTurnTask() {
        if (getHandler() == null) {
            return;
        }
        getHandler().removeCallbacks(enableRunnable);
    }

    /**
     * Opens the search window over the page; it does nothing when no searcher exists. While open,
     * the ad controller and reading duration timer are paused and both resume on close.
     */
    private void showSearchWindow() {
        if (searcher == null) {
            return;
        }
        final WindowReadSearch search = new WindowReadSearch(getActivity(), searcher);
        search.isImmersive = isImmersive2();
        // With no host activity the window is treated as landscape regardless of
        // APP.isScreenPortrait.
        search.mIsScreenPortrait = activity != null ? APP.isScreenPortrait : false;

        search.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int windowIndex) {
                if (null != getReadAdController(BookBrowserFragment.this)) {
                    getReadAdController(BookBrowserFragment.this).pause();
                }
                getReadDuration2(BookBrowserFragment.this).pause();
            }

            @Override
            public void onClosed(int windowIndex) {
                // The listener can fire for other window indices; the searcher is exited and the
                // keyboard hidden only when this search window itself closes, and exceptions there
                // are logged, not thrown.
                if (windowIndex == search.getId()) {

                    try {
                        if (getSearcher(BookBrowserFragment.this) != null) {
                            getSearcher(BookBrowserFragment.this).exit();
                        }
                        search.hideInput();
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
                // The navigation bar is closed and timers resumed on every close, whichever window
                // closed.
                SystemBarUtil.closeNavigationBar(getActivity());
                if (null != getReadAdController(BookBrowserFragment.this))
                    getReadAdController(BookBrowserFragment.this).resume();
                getReadDuration2(BookBrowserFragment.this).start();
            }

        });
        mControl.show(800000000, search);
        // Padding is applied after show, equal to the navigation bar height in immersive mode and
        // 0 otherwise.
        search.setContentPadding(search.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);

        search.loadSearchRecord();
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search.hideInput();
                SystemBarUtil.closeNavigationBar(getActivity());
                if (getSearcher(BookBrowserFragment.this) != null) {
                    getSearcher(BookBrowserFragment.this).exit();
                }

                // The window is dismissed before the jump so the page beneath is visible when the
                // jump and highlight happen.
                mControl.dissmiss(search.getId());
                SearchItem searchItem = (SearchItem) search.mSearchBaseAdapter.getItem(position);
                // A null item at the clicked position skips the highlight and jump but the window
                // is still closed.
                if (searchItem != null) {
                    setKnowledgeFloatViewVisible(false);
                    getSearcher(BookBrowserFragment.this).setSelectPosition(position);
                    layoutCore.enterSearchHighlight(getSearcher(BookBrowserFragment.this).getSearchKeywords());
                    bookController.jumpToPosition(searchItem.mSearchPositionS);
                    refreshReadState(BookBrowserFragment.this);
                }
            }

        });
    }

    /**
     * Static bridges for outside callers: this one returns getChapterPageCount(), and the ones
     * below each read or write exactly one field.
     */
    public static int getPageIndex(BookBrowserFragment readFragment) {
        return readFragment.getChapterPageCount();
    }

    /**
     * Writes isAutoPlaying and returns the same value so a caller can assign and test in one
     * expression.
     */
    public static boolean setDrmInvalid(BookBrowserFragment readFragment, boolean z) {
        readFragment.isAutoPlaying = z;
        return z;
    }

    /**
     * Returns the chapterTitle field, the same field setTimeStamp writes.
     */
    public static String getTimeStamp(BookBrowserFragment readFragment) {
        return readFragment.chapterTitle;
    }

    public static boolean isChapAdShownFlag(BookBrowserFragment readFragment) {
        return readFragment.isAdDrawn;
    }

    public static StyleItemListener getDataSource(BookBrowserFragment readFragment) {
        return readFragment.fontChangeListener;
    }

    /**
     * Counts distinct (i, i2) pairs only while bookDetailData is non-empty; a repeat of the last
     * pair is ignored. Example: calls (5,9), (5,9), (6,9) move the counter from -1 to 1.
     */
    private void recordPosition(int i, int i2) {

        if ((!TextUtils.isEmpty(bookDetailData)) && (lastChapterIndex2 < 3)) {
            if (i != lastOffsetY || lastEndIndex != i2) {
                lastOffsetY = i;
                lastEndIndex = i2;
                lastChapterIndex2++;

            }
        }
    }

    /**
     * 对时间戳进行校正
     *
     * @param timeStamp 时间戳
     * @param from      调用来源
     * @return 若返回true 说明时间戳有效
     */
    private boolean checkTimeStamp(String timeStamp, String from) {
        // -1 means "not attempted"; the later success test needs at least one of the two native
        // calls to have returned 0.
        int setMemTime = -1;
        int setPhoneCurtTime = -1;
        String error = "";
        // A null or empty stamp skips the server time entirely, leaving setMemTime at -1 so the
        // device clock is tried.
        if (!StringUtil.isEmpty(timeStamp)) {
            setMemTime = core.setMemTime(timeStamp);
            if (setMemTime != 0) {
                error += "setMemTime=" + setMemTime + ",timeStamp=" + timeStamp;
            }
        }
        if (setMemTime != 0) {
            // 没有设置成功服务器时间时,使用本机时间
            long curTime = System.currentTimeMillis() / 1000;
            setPhoneCurtTime = core.setPhoneCurtTime(curTime);
            if (setPhoneCurtTime != 0) {
                error += " ; setPhoneCurtTime=" + setPhoneCurtTime + ",curTime=" + curTime;
            }
        }

        // Success with either clock: a serialized EPUB restores the default page unless
        // canFinishAfterResult is set, any other book posts message 410.
        if (setMemTime == 0 || setPhoneCurtTime == 0) {
            if (isSerializedEpub()) {
                if (!canFinishAfterResult) {
                    restoreDefaultPage();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            // Both native calls failed: the stored service time is added to the error text along
            // with the caller's from string, error 7 and message 406 are issued, and the failure
            // is reported.
            String spTime = SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "");

            showDrmError(7);
            getHandler().sendEmptyMessage(406);

            error += " ; SPtime=" + spTime + " ; " + from;

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("book_id", getBookIdString());
            map.put("bookPath", bookPath);
            map.put("error_msg", error);
            // The scene reason is sent as the string "8".
            map.put("scene_reason", String.valueOf(8));
            map.put("isOpenBook", canFinishAfterResult ? "0" : "1");
            if (canFinishAfterResult) {
                ReportSender.getInstance().report(map);
            } else {
                ReportHelperLegacy.report(ReportField.OPEN_BOOK, map);
            }
            return false;
        }
        return true;
    }

    /**
     * Sends a show event for an ad block on the reading page; without a loaded book nothing is
     * sent beyond the first log line.
     */
    private void reportChapAdShow(String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + bookController + " adId: " + adId);
        if (bookController != null && bookController.getBook() != null) {
            // Prefixing with "" turns the book id into a string for the event map.
            String bookId = "" + bookController.getBook().mBookID;
            String bookName = bookController.getBook().mName;
            Map<String, String> pageParaMap = new ArrayMap<>();
            pageParaMap.put("page_type", "reading");
            pageParaMap.put("page_name", bookName);
            pageParaMap.put("page_key", bookId);
            pageParaMap.put("cli_res_type", "show");
            pageParaMap.put("block_type", "ad");
            pageParaMap.put("block_id", adId);
            BEvent.showEvent(pageParaMap, true, null);
            LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookId + " bookName: " + bookName + " adId: " + adId);
        }
    }

    /**
     * Stores the URL and path; auto flip stays enabled only when the URL is null or empty.
     */
    private void setBookUrl(String str, String str2, boolean z2) {
        bookPath2 = str2;
        bookUrl = str;
        isAutoFlipEnabled = TextUtils.isEmpty(str);
    }

    public static void notifyAdState(BookBrowserFragment bookBrowserFragment, boolean z, boolean z2) {
        bookBrowserFragment.onAdStateChanged(z, z2);
    }

    public static void jumpToPositionWithBundle(BookBrowserFragment bookBrowserFragment, int i, int i2, boolean z, Bundle bundle) {
        bookBrowserFragment.dispatchPageEvent(i, i2, z, bundle);
    }

    public static String setTimeStamp(BookBrowserFragment bookBrowserFragment, String str) {
        bookBrowserFragment.chapterTitle = str;
        return str;
    }

    public static Activity_BookBrowser_TXT getActivity2(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.activity;
    }

    public static boolean isSelecting(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.isAutoReading;
    }

    /**
     * Drops the cached entry for this book's key from the shared AdChapterBuilder.
     */
    private void removeBookCache() {
        gd.AdChapterBuilder.getInstance().remove(getBookKey());
    }

    /**
     * View translation properties exist only from API level 11, hence the annotation.
     */
    @TargetApi(11)
    private float getViewTranslation(View view, boolean horizontal) {
        return horizontal ? view.getTranslationX() : view.getTranslationY();
    }

    /**
     * Loads the chapter at (i, i2) with the third flag always false.
     */
    private final void setPosition(int i, int i2) {

        loadChapter(i, i2, false);
    }

    /**
     * Posts a recommendation request for this book and, on success, caches the response, downloads
     * covers and refreshes the bottom bar helper with the result.
     */
    private void reportRecommendBooks(String str, String str2) {
        try {
            // The MD5 of str + str2 keys both the stored fetch time and the cache file, so each
            // book title or id gets its own entry.
            final String strAppendURLParam = MD5.md5(str + str2);
            String recBookUrl = URL.URL_REC_BOOK;
            Map<String, String> params = new ArrayMap<String, String>();
            params.put("usr", Account.getInstance().getUserName());
            params.put("p2", Device.getP2());
            // The literal "book_name_" marks a local book: it selects type "local" and sends str2
            // as bookTitle; any other str sends type "store" and str2 as bookId.
            if ("book_name_".equals(str)) {
                params.put("type", "local");
            } else {
                params.put("type", "store");
            }
            r7.NoteContentChecker.appendParams(params);
            if ("book_name_".equals(str)) {
                params.put("bookTitle", str2);
            } else {
                params.put("bookId", str2);
            }

            PluginRely.postUrlString(false, PluginRely.appendURLParam(recBookUrl), new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int event, T t, Object... objArr) {
                    // 5: 请求成功
                    if (event == 5) {
                        try {

                            if (t != null) {
                                JSONObject json = null;
                                String str;
                                json = new JSONObject((String) t);
                                str = json.getString("code");
                                // Only response code "0" is handled; other codes and non-success
                                // events are ignored.
                                if ("0".equals(str)) {
                                    JSONObject bodyObj = json.optJSONObject("body");

                                    // A missing body or localBookRecommend object ends processing
                                    // before anything is stored or downloaded.
                                    if (bodyObj == null) {
                                        return;
                                    }
                                    JSONObject book = bodyObj.optJSONObject("localBookRecommend");

                                    if (book == null) {
                                        return;
                                    }
                                    String strJson = bodyObj.toString();
                                    ChapterRec rec = JSON.parseObject(strJson, ChapterRec.class);

                                    // The current book id is written into both the raw JSON later
                                    // saved to disk and the parsed bean, so the cache and memory
                                    // copies agree.
                                    book.put("bookId", bookController.getBook().mBookID);

                                    rec.getLocalBookRecommend().setBookId(bookController.getBook().mBookID);

                                    // Floors now to a multiple of 86,400,000 ms and subtracts the
                                    // zone's raw offset. Example: 1,000,000,000,000 ms floors to
                                    // 999,993,600,000; with a +8 h offset (28,800,000) the stored
                                    // value is 999,964,800,000.
                                    long todayInMillis = (System.currentTimeMillis() / 86400000) * 86400000;
                                    long todayInMillisUTC = todayInMillis - TimeZone.getDefault().getRawOffset();
                                    PrefHelper.getInstance().putLong(strAppendURLParam, todayInMillisUTC);
                                    // The stored plugin API version only ever rises: it is
                                    // replaced only when the current one is greater.
                                    if (PluginRely.getAPIVersion() > PrefHelper.getInstance().getInt("iReader_version", 0)) {
                                        PrefHelper.getInstance().putInt("iReader_version", PluginRely.getAPIVersion());
                                    }
                                    List<ChapterRec.LocalBookRecommendBean.BooksBean> recBooks = rec.getLocalBookRecommend().getBooks();
                                    if (recBooks != null) {
                                        for (int i = 0; i < recBooks.size(); i++) {
                                            String url = recBooks.get(i).getUrlCover();

                                            // Each cover is downloaded to a path derived from its
                                            // own URL.
                                            BottomBarHelper.downloadCover(url, BottomBarHelper.getCoverPath(url));
                                        }
                                    }
                                    // Only the localBookRecommend object is written to disk, not
                                    // the whole body.
                                    BottomBarHelper.writeFile(book.toString().getBytes(), BottomBarHelper.getCachePath(strAppendURLParam));

                                    // The helper is updated for the chapter shown now, read from
                                    // layoutCore at callback time.
                                    adLoader.localBookRecommend = rec.getLocalBookRecommend();
                                    adLoader.update(layoutCore.getChapIndexCur());
                                }
                            }
                        } catch (Exception e) {
                            // Any JSON, cast or null failure in the handler is logged and
                            // swallowed.
                            LOG.E("rec_book", e.toString());
                        }
                    }
                }
            }, null, Util.getUrledParamStr(params, ""), "");
        } catch (UnsupportedEncodingException e) {
            LOG.e(e.toString());
        }
    }

    /**
     * Opens the custom background window; clicks change the theme, colors or background image
     * through configChanger and then refresh the pages. If the guide with this key still needs
     * showing, message 910034 is sent first.
     */
    private void showBackgroundThemeWindow() {
        if (GuideUtil.needShowGuide("guideOld19")) {
            Message message = Message.obtain();
            message.what = 910034;
            APP.sendMessage(message);
        }
        backgroundThemeWindow = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        backgroundThemeWindow.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {

            @Override
            public void onViewClick(View v, int Type, ReadStyleItem item) {
                switch (Type) {
                    case 3:
                        BEvent.event("bkmu_bkg");
                        // Removing before posting means repeated taps within 200 ms run the
                        // pending task once.
                        getHandler().removeCallbacks(getPendingTask(BookBrowserFragment.this));
                        getHandler().postDelayed(getPendingTask(BookBrowserFragment.this), 200);
                        EventMapData mapData = new EventMapData();
                        mapData.page_type = "reading";
                        mapData.page_name = "书籍阅读页";
                        mapData.page_key = getBookIdString();
                        mapData.cli_res_type = "image";
                        mapData.block_type = "background";
                        mapData.block_name = "自定义背景";
                        Util.clickEvent(mapData);
                        break;
                    case 4:
                        configChanger.themeTo(item.themeName);
                        // Themes whose names start with theme_bg_yejian turn the night flag on;
                        // any other theme records the current read theme and turns it off.
                        if (item.themeName.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(item.themeName);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        // After resetting to the theme, the user store settings are re-applied: a
                        // background image when useBgImg is set, else the saved color, then the
                        // saved font color.
                        reloadFeeChapterHtml(-2);
                        UserStoreConfig userStoreConfig = ConfigMgr.getInstance().getConfig_UserStore();
                        if (userStoreConfig.useBgImg) {
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(userStoreConfig.bgImgPath);
                        } else {
                            configChanger.bgColorTo(userStoreConfig.bgColor);
                        }
                        configChanger.fontColorTo(userStoreConfig.fontColor);
                        // The font window, if open, is told the new theme so its selection
                        // matches.
                        WindowReadFont windowReadFont = (WindowReadFont) mControl.getWindow(900000001);
                        if (windowReadFont != null) {
                            windowReadFont.changeThemeSelected(item);
                        }
                        APP.showToast("设置成功");
                        EventMapData mapData2 = new EventMapData();
                        mapData2.page_type = "reading";
                        mapData2.page_name = "书籍阅读页";
                        mapData2.page_key = getBookIdString();
                        mapData2.cli_res_type = "recovery";
                        mapData2.block_type = "background";
                        mapData2.block_name = "自定义背景";
                        Util.clickEvent(mapData2);
                        break;
                }

            }

            @Override
            public void onItemClick(View v, int Type, ReadStyleItem item) {
                // The font window and theme are updated before the type-specific change, so the
                // color or image below is applied on top of the chosen theme.
                WindowReadFont windowReadFont = (WindowReadFont) mControl.getWindow(900000001);
                if (windowReadFont != null) {
                    windowReadFont.changeThemeSelected(item);
                }
                configChanger.themeTo(item.themeName);
                switch (Type) {
                    case 1:
                        // For type 1 the view's tag must be an Integer font color; unboxing any
                        // other tag throws.
                        int fontColor = (int) v.getTag();
                        configChanger.fontColorTo(fontColor);
                        ArrayMap<String, String> zdy = new ArrayMap<>();
                        zdy.put("ztys", String.valueOf(fontColor));
                        BEvent.event("bkmu060301", zdy);
                        reloadFeeChapterHtml(-2);
                        layoutCore.reloadChapterPatchItem(false);
                        refreshBookPages(BookBrowserFragment.this);
                        break;
                    case 2:
                        if (item.themeName.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(item.themeName);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        // tag 为颜色值时设置背景色，否则为背景图
                        Object tag = v.getTag();
                        // An Integer tag is a background color; any other tag is treated as
                        // StyleInfo and its imagePath becomes the background image.
                        if (tag instanceof Integer) {
                            configChanger.bgColorTo((Integer) tag);
                        } else {
                            StyleInfo styleInfo = (StyleInfo) v.getTag();
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(styleInfo.imagePath);
                        }
                        // Fee chapter HTML and chapter patch items are rebuilt before the pages
                        // refresh so they pick up the new colors.
                        reloadFeeChapterHtml(-2);
                        layoutCore.reloadChapterPatchItem(false);
                        refreshBookPages(BookBrowserFragment.this);
                        break;
                }
            }
        });
        // Passes screen orientation, immersive mode and the two -1-initialized fields before the
        // window is shown.
        backgroundThemeWindow.setWindowInfo(APP.isScreenPortrait, isImmersive2(), pageIndex2, lastChapterIndex3);
        mControl.show(900000002, backgroundThemeWindow);
    }

    public static void updatePageState(BookBrowserFragment bookBrowserFragment, int i, int i2, boolean z) {
        bookBrowserFragment.notifyChapterDownloaded(i, i2, z);
    }

    public static void resetLayout(BookBrowserFragment bookBrowserFragment) {
        bookBrowserFragment.highlightSelection();
    }

    public static boolean setReadFirstFlag(BookBrowserFragment bookBrowserFragment, boolean z) {
        bookBrowserFragment.isLoading = z;
        return z;
    }

    public static SerialBookManager getAdPresenter(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.adController2;
    }

    public static boolean setSelecting(BookBrowserFragment bookBrowserFragment, boolean z) {
        bookBrowserFragment.isAutoReading = z;
        return z;
    }

    /**
     * Runs the task directly when the current chapter is not in the offline cache, otherwise hands
     * it to reloadChapterAndNotifyAd.
     */
    private void runWithCacheCheck(final Runnable runnable) {
        boolean isOfflineCached = gd.AdChapterBuilder.getInstance().isCached(
                getBookKey(), bookController.getChapterKey(layoutCore.getChapIndexCur()));
        if (!isOfflineCached) {
            runnable.run();
        } else {
            reloadChapterAndNotifyAd(runnable);
        }
        // In both branches the shared AdChapterBuilder is released one second later, so the cache
        // check must finish within that delay.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                gd.AdChapterBuilder.getInstance().release();
            }
        }, 1000);
    }
}
