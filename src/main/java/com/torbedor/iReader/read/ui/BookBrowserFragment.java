/*
 * Holds the state of the book reading screen and wires user and system events into the native
 * layout core and the reading configuration. Most fields are public and are read or written
 * through static accessors on this class, which the listeners also use. A connectivity receiver
 * and an ad-free receiver react to broadcasts by reloading the bottom ad or the chapter patch
 * pages. The style listener and the font listener turn menu picks into ConfigChanger calls, then
 * resync the menu bar, highlighter, searcher and progress view. Several listeners call layoutCore
 * directly, so it must be set before they fire.
 */
package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.iReader.voice.entity.Relation;

import ic.BookBrowserController;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mc.EventStatistics;

import re.BookBrowserPresenter;

import s9.ProgressHelper;

import zc.ChapterHelper;
import zc.FragmentListener;
import zc.ReadLayoutHelper;

/**
 * Extends BaseFragment with BookBrowserPresenter as its presenter type, and implements the epub
 * font-switch observer and the JNI event, token loader, fragment and chapter keyword callback
 * interfaces, so one object is both the screen and the receiver of those callbacks.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {
    public ArrayMap<String, String> extraParams2 = new ArrayMap<>();

    /**
     * Re-applies the layout configuration when the changed config ids include this fragment's one.
     */
    public static class ConfigChangeListener implements va.IdeaMarkController.IdeaMarkListener {
        /**
         * Held weakly, so this listener never keeps a closed fragment from being garbage
         * collected; every use must first check that get() is not null.
         */
        public WeakReference<BookBrowserFragment> fragmentRef;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onConfigChanged(boolean remove, ArrayList<Integer> configIds) {
            WeakReference<BookBrowserFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().layoutCore != null
                    && configIds.contains(BookBrowserFragment.getConfigId(fragmentRef.get()))) {
                fragmentRef.get().layoutCore.applyConfigChange();
            }
        }
    }

    /**
     * A non-static inner class, so each instance is bound to the fragment that created it; running
     * it sets that fragment's pending-refresh flag to true through the static setter.
     */
    public class EnableRunnable implements Runnable {
        @Override
        public void run() {
            BookBrowserFragment.setPendingRefresh(BookBrowserFragment.this, true);
        }
    }
    /**
     * Static, so one value is shared by every fragment instance in the process.
     */
    public static boolean dictLoaded;
    public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    public static final long AUTO_FLIP_DELAY = 90000L;
    /**
     * Static and starting at -1, so like dictLoaded it is shared across all instances.
     */
    public static long lastAutoScrollTime = -1L;
    public boolean isAutoScrolling;
    public AbsWindow autoScrollWindow;
    public boolean isReadStarted;
    /**
     * Native layout engine for the open book; several listeners below call it without a null check
     * (refreshPageRunnable, the theme branch, effect mode 3), so it must be assigned before they
     * can run.
     */
    public LayoutCore layoutCore;
    public ProgressHelper progressHelper;
    public boolean isAdRequested;
    /**
     * Every style, theme, font, size, language and orientation change in the listeners below goes
     * through this object.
     */
    public ConfigChanger configChanger;
    public SystemBarTintManager systemBarTintManager;
    public String extraInfo;
    public HighLighter highLighter;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public Searcher searcher;
    public boolean isFirstOpen;
    public ReadDuration listenDuration;
    public boolean isFeeShowing;
    public boolean isChapterLoaded;
    public int feeChapterIndex;
    /**
     * While this controller reports isPlaying(), a font size change skips the progress view
     * update.
     */
    public qc.PageController ttsController;
    public BookBrowserAudioLayout audioLayout;
    public int audioState;
    public TWSManager twsManager;
    public AdProxy adProxy;
    public boolean isTwsEnabled;
    public boolean isTtsMode;
    public IAdView bottomAdView;
    public boolean isBottomAdLoaded;
    public ChapterHelper chapterListener;
    public IAdPosManager readStartAdManager;
    public xc.ReadProgressView progressView;
    public zc.PageTurnHelper pageTurnHelper;
    public IAdPosManager insertPageAdManager;
    public xc.ReadProgressView chapterProgressView;
    public boolean isOpened;
    public int chapterCount;
    public IAdPosManager bottomAdManager;
    public boolean isBottomAdShowing;
    public CountDownTimer countDownTimer;
    public String chapterName;
    public InsertPageAdContainerFrameLayout insertPageAdContainer;
    public View.OnKeyListener keyListener;
    /**
     * Read through getReadMenuBar and null-checked at each use, so theme and font changes still
     * apply when no menu bar exists.
     */
    public ReadMenu_Bar readMenuBar;
    public AdFrameLayout adFrameLayout;
    public CommonWindow commonWindow;
    public JNIDividePageCallback dividePageCallback;
    public AbsWindow menuWindow;
    public LinearLayout bottomAdLayout;
    public WindowWebView webViewWindow;
    public JNINavigationCallback navigationCallback;
    public boolean isNavigationLoaded;
    public boolean isAdClosed;
    public BroadcastReceiver receiver;
    public int screenOrientation;
    public l9.ReadAdTracker adTracker;
    public GestureDetector gestureDetector;
    public va.IdeaMarkController ideaMarkController;
    public VIPBookToastView vipToastView;
    public BookView bookView;
    public boolean isIdeaEnabled;
    public m9.ReadAdLoader readAdLoader;
    public ReadLayoutHelper readLayoutHelper;
    public va.IdeaManager ideaManager;
    public boolean isKnowledgeShown;
    public zc.ReadGestureHelper gestureHelper;
    public Relation relation;
    public KnowledgeFloatView knowledgeFloatView;
    public zc.ReadAdHelper adHelper;
    public ConfigChangeListener configChangeListener;
    public boolean isVipToastShown;
    public FrameLayout rootLayout;
    public boolean isInsertAdShowing;
    public bd.BottomBarHelper adLoader;
    public int insertAdCount;
    public boolean isStyleChanged;
    public boolean isBookOpenFailed;
    public boolean isGuideShown;
    public int pageCount;
    public long lastAdTime;
    public boolean isStarted;
    public boolean isChapterFee;
    public boolean isVideoAdPlaying;
    public boolean isInitialized;
    public boolean isScreenOn;
    public RectF highlightRect;
    public boolean fromShelf;
    public boolean isSearching;
    public int touchSlop;
    public boolean isSelecting;
    public Paint paint;
    public boolean isBackPressed;
    public float brightness;
    public boolean isHighlighting;
    public VideoDrawingCacheEntity videoDrawingCache;
    public boolean isExiting;
    public boolean isPageTurning;
    public String adSource;
    public boolean isClosing;
    public bc.BookDetailCache bookDetailCache;
    public String adBookId;
    public Rect visibleRect;
    public bc.BookDetailLoader bookDetailLoader;
    public IAdView insertAdView;
    public BookHighLight bookHighLight;
    public boolean isTouchDown;
    public long lastActionTime;
    public LayoutInflater layoutInflater;
    public float downX;
    public float downY;
    public int touchMode;
    public String bookPath;
    public boolean isLongPress;
    public boolean isReadStartAdShown;
    public boolean isBookmarked;
    public String filePath;
    public boolean isMultiSelecting;
    public boolean isReadStartAdClosed;
    public boolean isBookmarkChanged;
    public WindowBase settingWindow;
    public EnableRunnable enableRunnable;
    public boolean isInsertAdLoaded;
    public String bookId;
    public WindowCustomBackgroundTheme customThemeWindow;
    public boolean isTtsPaused;
    public String bookName;
    public AbsWindow brightnessWindow;
    public int ttsState;
    public String chapterTitle;
    public WindowReadFontList fontListWindow;
    public Activity_BookBrowser_TXT activity;
    public boolean isLoadingBook;
    public WindowBase searchWindow;
    public View rootView;
    public Dialog dialog;
    public boolean isBookLoaded;
    public zc.ReadNoteHelper noteHelper;
    public boolean isIdeaShowing;
    public boolean isPageReady;
    /**
     * When null, changeHVLayout and changeLanguage skip their lock and language checks.
     */
    public BookBrowserController bookController;
    public IReadWidget readWidget;
    public boolean isDrawing;
    public GuideUI guideUI;
    public AbsWindow ttsWindow;
    public String bookType;
    public AbsWindow autoReadWindow;
    public boolean isCatalogShowing;
    /**
     * Position key for the read-start ad slot; fixed at construction.
     */
    public String readStartAdPos = "ad_read_start";
    /**
     * Position key for the insert-page ad slot.
     */
    public String insertPageAdPos = "ad_insert_page_new";
    /**
     * Both indices start at -1 rather than 0, so no real chapter or page index equals the starting
     * value.
     */
    public int lastChapterIndex = -1;
    public int lastPageIndex = -1;
    /**
     * A fresh Time object per fragment, created when the fragment is constructed.
     */
    public Time currentTime = new Time();
    public boolean isAutoFlipping = false;
    /**
     * The down, move and up events start as null and stay null until touch handling stores them.
     */
    public MotionEvent downEvent = null;
    public MotionEvent moveEvent = null;
    public MotionEvent upEvent = null;
    public boolean firstPage = true;
    public boolean isPaused = false;
    /**
     * Created empty with the fragment, so it is never null even if opening the book never fails.
     */
    public EventStatistics openErrorInfo = new EventStatistics();
    public boolean isAutoFlipEnabled = true;
    public boolean isChapterFeeFlag = false;
    public String feeText = "";
    public ArrayMap<String, String> extraParams = new ArrayMap<>();
    public boolean autoBuy = false;
    /**
     * Starts at 1 rather than 0.
     */
    public int unlockCount = 1;
    public int pendingChapterIndex = -1;
    public int pendingPageIndex = -1;
    public boolean isCatalogLoaded = false;
    public boolean isFontSwitching = false;
    public int pendingPage = -1;
    /**
     * Four ints, all zero until insets are recorded.
     */
    public int[] windowInsets = {0, 0, 0, 0};
    /**
     * Converted from 6 dp when the fragment is constructed, so it reflects the display density at
     * that moment.
     */
    public int smallPadding = Util.dipToPixel2(6);
    public boolean bottomWindowShifted = false;
    public boolean canShowAd = true;
    public int lastAdPageIndex = -1;
    public boolean adLoading = false;
    public boolean isChapAdShownFlag = false;
    /**
     * Clears no flags and sets flags 3, which in android.graphics.Paint is ANTI_ALIAS_FLAG plus
     * FILTER_BITMAP_FLAG, so a canvas using this filter draws smooth and filtered bitmaps.
     */
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    /**
     * True until the first resume has been handled.
     */
    public boolean isFirstResume = true;
    public boolean isInMultiWindow = false;
    /**
     * Reloads the bottom ad once the network becomes available again.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the CONNECTIVITY_CHANGE broadcast; any other action, or a null intent
            // or action, is ignored.
            if (intent != null && intent.getAction() != null
                    && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // "connectivity" is the Context.CONNECTIVITY_SERVICE name. getActivity() is
                // dereferenced directly, so the receiver relies on being registered only while the
                // fragment is attached.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) BookBrowserFragment.this.getActivity()
                        .getSystemService("connectivity")).getActiveNetworkInfo();
                // getActiveNetworkInfo() returns null when there is no active network, so a lost
                // connection falls through without any work.
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    // The ad check and the load are posted through the application's runOnUiThread
                    // rather than run inside onReceive.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Loads only when a bottom ad is still pending, so repeated
                            // connectivity broadcasts while the ad is already in place trigger no
                            // reload.
                            if (BookBrowserFragment.isBottomAdPending(BookBrowserFragment.this)) {
                                LOG.D("zy_bottom_ad", "\u7f51\u7edc\u5df2\u8fde\u63a5\uff01");
                                BookBrowserFragment.loadBottomAd(BookBrowserFragment.this);
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Drops the current patch page and reloads chapter patches when ads are switched off.
     */
    public BroadcastReceiver freeAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action is ignored; only the two actions below do anything.
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if ("com.torbedor.iReader.free.FreeAdBroadCast".equals(action)) {
                    // Only a broadcast whose "from" extra is FROM_AD_WORD_LINK schedules the
                    // reload. The patch page removal below runs for every FreeAdBroadCast,
                    // whatever the extra.
                    if ("FROM_AD_WORD_LINK".equals(intent.getStringExtra("com.torbedor.iReader.free.AdBroadCast.from"))) {
                        // Delayed 200 ms on the application handler, so the current patch page
                        // removed at the end of this branch is already gone when the reload runs.
                        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked inside the delayed task because the fragment may have
                                // left its activity during the 200 ms. Any exception from the
                                // three calls is caught and dropped, so a failure skips the
                                // remaining calls in the block.
                                if (BookBrowserFragment.this.getActivity() != null) {
                                    try {
                                        BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                                        BookBrowserFragment.this.refreshChapterPatch();
                                        // Only this word-link path also refreshes the chapter ad;
                                        // the no-ad-gift path reloads patches without it.
                                        BookBrowserFragment.refreshChapterAd(BookBrowserFragment.this);
                                    } catch (Exception e) {}
                                }
                            }
                        }, 200L);
                    }
                    // Runs synchronously, before the delayed reload above.
                    core readCore = BookBrowserFragment.this.layoutCore;
                    if (readCore != null) {
                        readCore.removeCurtPatchPage();
                    }
                } else if ("action_no_ad_gift".equals(action)) {
                    // For the no-ad-gift action the same removal runs first, and the same 200 ms
                    // reload follows without the chapter ad refresh.
                    core readCore = BookBrowserFragment.this.layoutCore;
                    if (readCore != null) {
                        readCore.removeCurtPatchPage();
                    }
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (BookBrowserFragment.this.getActivity() != null) {
                                try {
                                    BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                                    BookBrowserFragment.this.refreshChapterPatch();
                                } catch (Exception e) {}
                            }
                        }
                    }, 200L);
                }
            }
        }
    };
    /**
     * Forces a page refresh, then clears isRefreshPosted, so the flag reads false again once the
     * refresh has run.
     */
    public Runnable refreshPageRunnable = new Runnable() {
        @Override
        public void run() {
            BookBrowserFragment.this.layoutCore.onRefreshPage(true);
            BookBrowserFragment.this.isRefreshPosted = false;
        }
    };
    public boolean isRefreshPosted = false;
    public boolean isVideoPaused = false;
    /**
     * Type 1 selects a background theme, type 2 selects a layout style.
     */
    public ne.StyleSelectListener styleSelectListener = new ne.StyleSelectListener() {
        @Override
        public void onStyleSelected(lc.ReadStyleItem style, int type) {
            // A null style is ignored. Type 1 goes through runDeferred, type 2 runs at once, and
            // any other type does nothing.
            if (style == null) {
                return;
            }
            if (type != 1) {
                if (type == 2) {
                    // The name comparison ignores case, so "Theme_User" also opens the custom
                    // layout screen and logs a click with cli_res_type "distance" instead of
                    // applying a style.
                    if (style.name.equalsIgnoreCase("theme_user")) {
                        BookBrowserFragment.openCustomLayout(BookBrowserFragment.this, style);
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                        data.page_key = BookBrowserFragment.this.getBookIdString();
                        data.cli_res_type = "distance";
                        Util.clickEvent(data);
                    } else {
                        // The style is applied first. If a layout style with the same name exists,
                        // it is then applied with 0 as the second argument, the current layout
                        // lock and the current orientation, before applyStyleChange and the
                        // statistics call.
                        BookBrowserFragment.this.configChanger.styleTo(style.name);
                        lc.ReadStyleItem layoutStyle = BookBrowserFragment.findLayoutStyle(BookBrowserFragment.this, style.name);
                        if (layoutStyle != null) {
                            BookBrowserFragment fragment = BookBrowserFragment.this;
                            fragment.configChanger.layoutTo(layoutStyle.name, 0, BookBrowserFragment.isLayoutLocked(fragment),
                                    BookBrowserFragment.this.isLandscape());
                        }
                        BookBrowserFragment.this.applyStyleChange(-2);
                        fd.ReadStatistics.onLayoutStyleChanged(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                    }
                }
            } else {
                BookBrowserFragment.runDeferred(BookBrowserFragment.this, new Runnable() {
                    @Override
                    public void run() {
                        // As in the layout branch, "theme_user" in any case opens the custom
                        // background screen and logs a "background" click instead of changing the
                        // theme.
                        if (style.name.equalsIgnoreCase("theme_user")) {
                            BookBrowserFragment.openCustomBackground(BookBrowserFragment.this);
                            EventMapData backgroundData = new EventMapData();
                            backgroundData.page_type = "reading";
                            backgroundData.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                            backgroundData.page_key = BookBrowserFragment.this.getBookIdString();
                            backgroundData.cli_res_type = "background";
                            Util.clickEvent(backgroundData);
                        } else {
                            BookBrowserFragment.this.configChanger.themeTo(style.name);
                            // A theme name starting with theme_bg_yejian turns night mode on and
                            // records the name as the read-night theme. Any other theme turns
                            // night mode off and stores the current mUseTheme in the general
                            // config.
                            if (style.name.startsWith("theme_bg_yejian")) {
                                ConfigMgr.getInstance().getReadConfig().changeReadNight(style.name);
                                ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                            } else {
                                ConfigMgr.getInstance().getGeneralConfig()
                                        .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                            }
                            // Night mode is pushed into the menu bar only after the general config
                            // has been updated above, so the bar reads the new mEnableNight value.
                            if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null) {
                                BookBrowserFragment.setNightMode(BookBrowserFragment.this,
                                        ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                                BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this)
                                        .setNightCheck(BookBrowserFragment.isNightMode(BookBrowserFragment.this));
                                BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).refreshWhenNightChanged();
                                BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).setReadTheme();
                            }
                            // Runs after the config and the menu bar are updated: the status bar,
                            // theme views, style and chapter patches are refreshed, and the
                            // statistics event is sent last.
                            BookBrowserFragment.this.applyStatusBarTheme();
                            BookBrowserFragment.refreshReadThemeViews(BookBrowserFragment.this);
                            BookBrowserFragment.this.applyStyleChange(-2);
                            BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                            BookBrowserFragment.onThemeApplied(BookBrowserFragment.this);
                            fd.ReadStatistics.onThemeChanged(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName());
                        }
                    }
                });
            }
        }
    };
    public ListenerFont fontListener = new ListenerFont() {
        @Override
        public boolean changeHVLayout(boolean vertical) {
            BookBrowserController controller = BookBrowserFragment.this.bookController;
            // A non-zero layout lock blocks the switch: a toast is shown, false is returned and
            // nothing changes.
            if (controller != null && controller.getLayoutLock() != 0) {
                APP.showToast(com.syhzx.txtFree.R.string.book_forbiden_layout_type_change);
                return false;
            }
            ArrayMap<String, String> map = new ArrayMap<>();
            // "tg" is 1 for a horizontal layout and 0 for a vertical one; for example vertical =
            // true sends "0".
            map.put("tg", String.valueOf(!vertical ? 1 : 0));
            BEvent.event("verTyp", map);
            BookBrowserFragment.this.configChanger.changeHVLayout(vertical);
            BookBrowserFragment.setVerticalLayout(BookBrowserFragment.this, vertical);
            if (vertical) {
                // The chapter ad is refreshed only when switching to vertical, not when returning
                // to horizontal.
                BookBrowserFragment.refreshChapterAd(BookBrowserFragment.this);
            }
            if (BookBrowserFragment.getHighLighter(BookBrowserFragment.this) != null) {
                // Passes the orientation read back through isVerticalLayoutOf, after
                // setVerticalLayout has stored it, rather than the vertical argument.
                BookBrowserFragment.getHighLighter(BookBrowserFragment.this)
                        .setIsVertical(BookBrowserFragment.isVerticalLayoutOf(BookBrowserFragment.this));
            }
            // Only for effect mode 3 is the effect mode pushed back into layoutCore and the turn
            // effect reloaded after the orientation change.
            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                BookBrowserFragment.this.layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
                BookBrowserFragment.this.layoutCore.reloadTurnEffect();
            }
            if (BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                BookBrowserFragment.getSearcher(BookBrowserFragment.this).reset();
            }
            return true;
        }

        @Override
        public boolean changeLanguage(boolean traditional) {
            BookBrowserController controller = BookBrowserFragment.this.bookController;
            // When the controller refuses the switch, a toast is shown and false is returned
            // without touching the config.
            if (controller != null && !controller.canSwitchLanguage()) {
                APP.showToast(com.syhzx.txtFree.R.string.book_forbiden_fjc);
                return false;
            }
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(BookBrowserFragment.this.bookController.getBookItem().mBookID));
            // "tg" is 1 for simplified and 0 for traditional; for example traditional = true sends
            // "0".
            map.put("tg", String.valueOf(!traditional ? 1 : 0));
            BEvent.event("bkmu060302", map);
            BookBrowserFragment.this.configChanger.changeLauguage(traditional);
            if (BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                BookBrowserFragment.getSearcher(BookBrowserFragment.this).reset();
            }
            return true;
        }

        @Override
        public void gotoSettings() {
            // Dismisses window id 900000001, the same id tryLoadFont dismisses and later shows the
            // font list under, before opening read settings.
            BookBrowserFragment.this.mControl.dissmiss(900000001);
            BookBrowserFragment.openReadSettings(BookBrowserFragment.this);
        }

        @Override
        public void onChangeFont(String fontFamily) {
            BookBrowserFragment.this.configChanger.fontFamilyTo(fontFamily, 0);
            BEvent.event("bkmu0502", fontFamily);
        }

        @Override
        public void onChangeFontSize(int size) {
            // The size is applied before the event is logged and the progress view is refreshed,
            // so the page percentages read below come from the new layout.
            BookBrowserFragment.this.configChanger.sizeTo(size);
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("val", String.valueOf(size));
            BEvent.event("bkmu0501", map);
            qc.PageController pageController = BookBrowserFragment.this.ttsController;
            if (!(pageController != null && pageController.isPlaying())
                    && BookBrowserFragment.getProgressView(BookBrowserFragment.this) != null) {
                BookBrowserFragment fragment = BookBrowserFragment.this;
                // Maps layoutCore's current chapter index through bookController and passes page
                // 0. The third argument is true when there is no next chapter, followed by the
                // page's min and max percent within the chapter.
                int chapterIndex = fragment.bookController.getChapterIndex(fragment.layoutCore.getChapIndexCur());
                BookBrowserFragment.getProgressView(BookBrowserFragment.this)
                        .updateProgress(chapterIndex, 0, !BookBrowserFragment.this.layoutCore.hasNextChap(),
                        BookBrowserFragment.this.layoutCore.getPageMinPercentInChapter(),
                        BookBrowserFragment.this.layoutCore.getPageMaxPercentInChapter());
            }
        }

        @Override
        public void tryLoadFont() {
            // The menu window is dismissed at once, and the font list window is built 300 ms later
            // on the fragment handler.
            BookBrowserFragment.this.mControl.dissmiss(900000001);
            BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BEvent.event("more_fonts", 2);
                    // A new WindowReadFontList is created on every call, replacing any earlier one
                    // held through the setter.
                    BookBrowserFragment.setFontListWindow(BookBrowserFragment.this,
                            new WindowReadFontList(BookBrowserFragment.this.getContext()));
                    BookBrowserFragment.getFontListWindow(BookBrowserFragment.this)
                            .setOnFontFamilyChangedListener(new WindowReadFontList.OnFontFamilyChangedListener() {
                        @Override
                        public void onFontFamilyChanged(String fontFamily, int type) {
                            // The type given by the font list is passed through, unlike
                            // onChangeFontSize's font path, which always passes 0.
                            BookBrowserFragment.this.configChanger.fontFamilyTo(fontFamily, type);
                            if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null) {
                                BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).onFontFamilyChanged();
                            }
                        }
                    });
                    BookBrowserFragment.getFontListWindow(BookBrowserFragment.this)
                            .setListenerWindowStatus(new ListenerWindowStatus() {
                        @Override
                        public void onClosed(int state) {
                            if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null) {
                                // Restores the menu bar's bottom layout with 0 when the font list
                                // closes; it is hidden with 8 when the list opens below. 0 and 8
                                // are the values of View.VISIBLE and View.GONE.
                                BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).showBottomLayout(0);
                            }
                        }

                        @Override
                        public void onOpened(int state) {}
                    });
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    fragment.mControl.show(900000001, BookBrowserFragment.getFontListWindow(fragment));
                    if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null) {
                        BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).showBottomLayout(8);
                    }
                }
            }, 300L);
        }
    };
    public Runnable openLocalImageRunnable = new Runnable() {
        @Override
        public void run() {
            // Open menu windows are closed before the image picker starts.
            BookBrowserFragment.this.closeMenuWindows();
            Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivityLocalImage.class);
            intent.putExtra("BookPath", "");
            // Request code 9 identifies this launch, so the picked image comes back through
            // onActivityResult with requestCode 9. BookPath is passed as an empty string.
            BookBrowserFragment.this.startActivityForResult(intent, 9);
            Util.overridePendingTransition(BookBrowserFragment.this.getActivity(),
                    com.syhzx.txtFree.R.anim.push_left_in, com.syhzx.txtFree.R.anim.push_left_out);
        }
    };
    /**
     * Both ad flags start false for each new fragment.
     */
    public boolean isAdClicked = false;
    public boolean isAdExposed = false;
}
