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

import presenter.BookBrowserPresenter;


import zc.ChapterHelper;
import zc.FragmentListener;
import zc.ReadLayoutHelper;

import a9.UpdateNotifyStore;
import aa.BookShelfManager;
import aa.ChapterFeeManager;
import aa.ChapterFeeRequest;
import aa.DialogHelper;
import aa.DownloadTaskManager;
import aa.EpubResDownloadTask;
import adfree.AdFreeManager;
import adreport.AdReporter;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SimpleArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.feature.ChapFeeHelper;
import app.feature.StringResources;
import app.pay.BehaviorLogger;
import app.pay.FeeTaskManager;
import banner.BannerController;
import bc.BookDetailCache;
import bc.PluginInstaller;
import bc.PluginUpdateCheck;
import bc.ReadTipController;
import be.VipStateChecker;
import book.CatalogReadController;
import book.ChapterFeeController;
import book.OnlineReadPresenter;
import bookbrowser.ChapterFeeHelper;
import bookcontroller.CircleBookController;
import bookpath.BookPathHelper;
import bookshelf.BookShelfInfo;
import bookstatus.BookStatus;
import cache.ChapterFeeCache;
import cache.ChapterInfoCache;
import catalog.BookMarkTab;
import catalog.CatalogListener;
import catalog.ChapterTab;
import catalog.NoteTab;
import cc.PluginNavigator;
import cloud.BookCloudManager;
import cloud.ChapterDownload;
import cloud.CloudBookHelper;
import cloud.CloudSyncManager;
import cloud.IdeaKeyHelper;
import com.alibaba.fastjson.JSON;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ChargingInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.knowledge.ui.ActivityKnowledge;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.IdeaListView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowBackConfirm;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowGravity;
import com.torbedor.iReader.ui.window.WindowIdea;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowReadFlipMode;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowReadType;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.iReader.ui.window.WindowTTSVoice;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import com.torbedor.net.HttpChannel;
import com.torbedor.report.report.ReportField;
import controller.HighlightController;
import database.IdeaDbManager;
import dict.DictPlugin;
import dict.NewDictPlugin;
import dictplugin.DictPluginHelper;
import divide.DividePageLoader;
import download.BookDownloadManager;
import download.BookDownloadQueue;
import ee.BitmapUtil;
import ee.DeviceUtil;
import ee.ListHeightCalculator;
import util.StringUtil;
import executor.TaskExecutor;
import fd.BookTypeHelper;
import fd.ViewStyleHelper;
import feature.FeatureToggle;
import gd.AdChapterBuilder;
import gift.SendGiftTracker;
import http.HttpEvent;
import http.HttpEventListener;
import i7.ReadStatsTracker;
import idea.BookStateSaver;
import idea.IdeaDialog;
import idea.IdeaMarkController;
import ideamark.PageLayoutConstants;
import ideamark.PageMarginConstants;
import j9.GiftManager;
import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import k9.ChapPageAdInserter;
import l9.BottomBarHelper;
import lc.ReadLayout;
import lc.ReadStyle;
import lc.ReadStyleItem;
import lc.StyleInfo;
import lc.UserStoreConfig;
import lg.ReportHelperLegacy;
import m9.SerialBookManager;
import magazine.MagazineSubscriptionManager;
import mc.EventTracker;
import memcache.DeviceCache;
import mg.ReportHelper;
import mg.ReportSender;
import seek.ChangeSeekListener;
import ne.StyleItemListener;
import note.IdeaGroupItem;
import oe.TtsStateInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import plugins.PluginBase;
import prefacead.PrefaceAdChecker;
import profile.UserProfileManager;
import progress.ReadProgressManager;
import qc.PageController;
import qc.TtsCallback;
import qf.ReadConfigManager;
import r6.EventReporter;
import rc.ReadPermissionHelper;
import rc.TtsStateCallback;
import rc.TwsTipListener;
import reader.ImageViewerWindow;
import reader.LinkHandler;
import reader.ReadPopupHelper;
import reading.AutoOrderManager;
import reading.ReadPanel;
import reading.ReadProgressHelper;
import readstat.BookStatistics;
import readview.ReadLayoutListener;
import relation.RelationManager;
import seek.ChangeSeekListener;
import session.ReadSessionManager;
import stats.ChapRecEvent;
import stats.UPlusHandler;
import storage.KeyValueStore;
import task.TaskCallback;
import task.TaskResult;
import tracker.ReadEventTracker;
import uc.ChapterJumpParam;
import uc.TWSListener;
import ue.JsInvokeCallback;
import ue.WebTitleCallback;
import ue.WebUrlCallback;
import ue.WindowStateCallback;
import ue.WindowStateManager;
import utils.VipIconUtil;
import v9.DrmResultCallback;
import vip.VipUrls;
import vipbook.VipBookInfoLoader;
import vipbookbean.VipBookInfo;
import w9.BakDbTask;
import w9.BookOpenTracker;
import w9.ChapDownloadManager;
import wa.IdeaBean;
import web.WebPageOpener;
import webwindow.CloseIconListener;
import xc.ChapterGraphHelper;
import ya.ChapterGraphManager;
import zc.BookMenuPresenter;
import zc.FlipHelper;
import zc.PageDivider;
import zc.ReadMenuPopup;
import zc.ReadStateHelper;

/**
 * Extends BaseFragment with BookBrowserPresenter as its presenter type, and implements the epub
 * font-switch observer and the JNI event, token loader, fragment and chapter keyword callback
 * interfaces, so one object is both the screen and the receiver of those callbacks.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {
    public ArrayMap<String, String> extraParams2 = new ArrayMap<>();

    /**
     * Forwards read-config changes to the fragment without holding a strong reference, so a
     * listener kept by the idea mark controller does not keep a closed page alive.
     */
    public static class ConfigChangeListener implements IdeaMarkController.IdeaMarkListener {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReadConfigChanged(boolean hl, ArrayList<Integer> configIds) {
            // Checks the reference, its referent and layoutCore, because the fragment may already
            // be collected or not yet laid out when the change arrives.
            if (fragmentRef != null && fragmentRef.get() != null
                && fragmentRef.get().layoutCore != null) {
                int curConfigId = getConfigId(fragmentRef.get());
                // Re-layout happens only when the current config is among the changed ones: with
                // configIds [3, 5], a current id of 5 triggers applyConfigChange and 4 does
                // nothing. The hl flag is not consulted here.
                if (configIds.contains(curConfigId)) {
                    fragmentRef.get().layoutCore.applyConfigChange();
                }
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
     *
     * Shared by every instance because it is static; -1 is its starting value.
     *
     * Static, so every instance shares it. It holds the time auto scrolling was last started; the
     * initial -1 makes the elapsed time in toggleAutoScroll far larger than one second, so the
     * first start is never treated as too fast.
     *
     * Static, so the value is shared by every instance of this fragment and outlives any one of
     * them; it starts at -1.
     */
    public static long lastAutoScrollTime = -1L;
    public boolean isAutoScrolling;
    public AbsWindow autoScrollWindow;
    public boolean isReadStarted;
    /**
     * Native layout engine for the open book; several listeners below call it without a null check
     * (refreshPageRunnable, the theme branch, effect mode 3), so it must be assigned before they
     * can run.
     *
     * isPageTurnAllowed, quitAutoRead and showAutoScrollWindow read this without a null check, so
     * it must be set before they run.
     *
     * Every helper below reads the current book state through this core; `getReadPageAdBundle` and
     * `showTtsWindow` check it for null and an opened book before use.
     *
     * 文本解析中用的句柄
     *
     * Native layout engine, queried for the current chapter, sub page, catalog size, two-page mode
     * and fee page state, and driven to jump to positions and start auto scrolling.
     *
     * Created only once, in initBookView, then passed to the TTS controller, TWS manager, searcher
     * and book controller; exitReader closes it after saving progress, because the progress save
     * reads positions from it.
     *
     * Native layout engine for the open book. It receives translated key events, sets the chapter
     * keyword mode and callback, and supplies the page percent range used when building
     * adController.
     *
     * Layout engine that supplies the selected or highlighted text, the current chapter index and
     * highlight positions to every pop-up in this class.
     *
     * Layout engine for the open book; showMenu returns early while this is null or reports no
     * opened book, and the posted menu code queries it for page properties.
     *
     * Native layout engine for the open book. Most cases call it directly without a null check, so
     * they assume it exists while messages are flowing; only a few codes (2006, 10110, 200204,
     * 200301, 200302, 920039) check it first.
     *
     * Native layout engine; its applyConfigChange is called after matching config changes and
     * after a private idea is edited.
     */
    public LayoutCore layoutCore;
    public boolean isAdRequested;
    /**
     * Every style, theme, font, size, language and orientation change in the listeners below goes
     * through this object.
     *
     * Applies every style, layout, spacing, padding and screen direction change made from the
     * spacing window and the rotation path.
     *
     * Source of the render config (font family and size) and the target of brightness and
     * night-mode changes made from the menu.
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
     *
     * TTS playback controller. Several cases call it without a null check, so it must be set
     * before TTS messages arrive.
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
    public IAdPosManager insertPageAdManager;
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
    /**
     * Non-null only when the menu uses page numbers; otherwise setupReadMenu sets it back to null.
     *
     * Set by `showReadProgressWindow` only when position is shown by page; otherwise set to null,
     * so there are no page-division progress updates in percent mode.
     *
     * Optional listener for page-division progress; when it is null, onPageFontsReady calls
     * finishDividePage itself instead of onEnd.
     */
    public JNIDividePageCallback dividePageCallback;
    public AbsWindow menuWindow;
    public LinearLayout bottomAdLayout;
    public WindowWebView webViewWindow;
    public JNINavigationCallback navigationCallback;
    public boolean isNavigationLoaded;
    public boolean isAdClosed;
    public BroadcastReceiver receiver;
    public int screenOrientation;
    public GestureDetector gestureDetector;
    public idea.IdeaMarkController ideaMarkController;
    public VIPBookToastView vipToastView;
    public BookView bookView;
    public boolean isIdeaEnabled;
    public ReadLayoutHelper readLayoutHelper;
    public boolean isKnowledgeShown;
    public Relation relation;
    public KnowledgeFloatView knowledgeFloatView;
    public ConfigChangeListener configChangeListener;
    public boolean isVipToastShown;
    public FrameLayout rootLayout;
    public boolean isInsertAdShowing;
    public l9.BottomBarHelper adLoader;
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
    /**
     * Holds the plugin created from "plugin_dict2"; initDictPlugins falls back to dictPlugin only
     * when this one is not ready.
     *
     * Queried by the highlight menu for the dictionary plugin's info, version and segmenter; the
     * dictionary link for tag 5 changes depending on whether the segmenter is present.
     */
    public bc.BookDetailCache bookDetailCache;
    public String adBookId;
    /**
     * Bounds of the clicked highlight's menu anchor; while it is null a highlight click still
     * loads the highlight but shows no menu.
     *
     * Created on the first setClipRect call and reused by later calls.
     *
     * Visible page area passed to every popup, gallery and message view opened from native
     * messages.
     */
    public Rect visibleRect;
    public IAdView insertAdView;
    /**
     * Replaced on every highlight click, including with null when the database has no record for
     * the key.
     *
     * The highlight currently selected; when non-null, setHighlightColor recolors it instead of
     * adding a new highlight.
     *
     * The highlight the current action works on; null means actions use the live selection
     * instead.
     *
     * Loaded lazily by applyNoteChange when it is still null, and used as the target of every idea
     * call made there.
     *
     * Highlight that the selection menu works on; it stays null when the menu opens for a fresh
     * selection, and the menu then reads its text and colour from layoutCore instead.
     */
    public BookHighLight bookHighLight;
    public boolean isTouchDown;
    public long lastActionTime;
    public LayoutInflater layoutInflater;
    public float downX;
    public float downY;
    public int touchMode;
    /**
     * 文件路径
     *
     * Path of the open book, used to decide whether chapter append failures are reported.
     */
    public String bookPath;
    public boolean isLongPress;
    public boolean isReadStartAdShown;
    public boolean isBookmarked;
    public String filePath;
    public boolean isMultiSelecting;
    public boolean isReadStartAdClosed;
    public boolean isBookmarkChanged;
    public WindowBase settingWindow;
    /**
     * Created lazily by postReloadTask and reused, so every delayed post queues the same
     * EnableRunnable instance.
     *
     * Posted on the fragment handler; cancelPageTurnTask removes it by identity, so the instance
     * stored here must be the one that was posted.
     */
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
    /**
     * The VIP toast is added to this view through a ViewGroup cast, so it must be a ViewGroup once
     * addVipToast runs.
     */
    // ==========================================
    // 1. 视图与核心控制器
    // ==========================================
    public View rootView;
    public Dialog dialog;
    public boolean isBookLoaded;
    public boolean isIdeaShowing;
    public boolean isPageReady;
    /**
     * When null, changeHVLayout and changeLanguage skip their lock and language checks.
     *
     * getChapterPageCount falls back to 0 while this is null. initPageInfo calls it without a
     * check whenever layoutCore is set.
     *
     * Supplies the book item, bookmarks and local/online status; the posted menu code dereferences
     * it without a null check when building the bar.
     *
     * Source of the book item whose mBookID goes into detail URLs and analytics events.
     */
    public BookBrowserController bookController;
    public IReadWidget readWidget;
    public boolean isDrawing;
    public GuideUI guideUI;
    public AbsWindow ttsWindow;
    /**
     * Passed into the read-duration record when speech exits. It stays empty unless something
     * assigns it.
     *
     * Empty until assigned; showBrightnessNew sends its current value as book_type in the close
     * event.
     */
    public String bookType;
    public AbsWindow autoReadWindow;
    public boolean isCatalogShowing;
    /**
     * Position key for the read-start ad slot; fixed at construction.
     *
     * Fixed key strings stored as mutable public fields.
     *
     * Ad position names used as keys when ads are requested; these two are the defaults.
     *
     * Both ad keys are public and not final, so any holder of the fragment can replace them at
     * runtime.
     *
     * Default ad position keys, kept as fields so one instance can use other keys.
     *
     * String keys held with default values; insertPageAdPos is kept next to it.
     */
    public String readStartAdPos = "ad_read_start";
    /**
     * Position key for the insert-page ad slot.
     *
     * Ad position key, initialised here and kept as a plain mutable field.
     *
     * Key string kept with the insert-ad state; it is only initialised here.
     */
    public String insertPageAdPos = "ad_insert_page_new";
    /**
     * Both indices start at -1 rather than 0, so no real chapter or page index equals the starting
     * value.
     *
     * -1 means no chapter or page has been recorded yet.
     */
    public int lastChapterIndex = -1;
    public int lastPageIndex = -1;
    /**
     * A fresh Time object per fragment, created when the fragment is constructed.
     *
     * A single android.text.format.Time instance reused by this fragment.
     *
     * One Time instance reused on every clock tick: the receiver sets it to now and formats it, so
     * no new object is made each minute.
     *
     * One Time instance is created with the fragment and can be reused, instead of allocating a
     * new one at each use.
     */
    public Time currentTime = new Time();
    public boolean isAutoFlipping = false;
    /**
     * The down, move and up events start as null and stay null until touch handling stores them.
     *
     * Starts as null until a touch is recorded.
     */
    public MotionEvent downEvent = null;
    public MotionEvent moveEvent = null;
    public MotionEvent upEvent = null;
    /**
     * Cleared when bookDetailData is present but shouldShowNotice is false, so the position is
     * left as it was.
     *
     * Sent in the preface bundle as is_show_detail_read_preface.
     */
    public boolean firstPage = true;
    public boolean isPaused = false;
    /**
     * Created empty with the fragment, so it is never null even if opening the book never fails.
     *
     * Carries the open-result code and message that handleOpenError reads; a code of 0, or a null
     * object, makes that method return without any toast, event or report.
     *
     * finishOpenFailure writes the final error id and name here before handing off to
     * handleOpenError.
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
    /**
     * Starts at -1 and is assigned only through the static setPageIndex helper shown here.
     *
     * Index of the chapter whose download progress case 121 shows in a dialog. Only values above 0
     * are used.
     */
    public int pendingChapterIndex = -1;
    public int pendingPageIndex = -1;
    public boolean isCatalogLoaded = false;
    public boolean isFontSwitching = false;
    public int pendingPage = -1;
    /**
     * Four ints, all zero until insets are recorded.
     *
     * Four entries, all starting at zero.
     */
    public int[] windowInsets = {0, 0, 0, 0};
    /**
     * Converted from 6 dp when the fragment is constructed, so it reflects the display density at
     * that moment.
     *
     * Converted from 6 dip to pixels once, when the fragment is constructed.
     *
     * Computed once in the field initializer, so the value stays fixed for the life of this
     * instance.
     *
     * Six density-independent pixels turned into device pixels once, when the instance is built.
     */
    public int smallPadding = Util.dipToPixel2(6);
    /**
     * Set by showIdeaDialog to true for a page-span dialog (bShowAllIdea false) and to false for a
     * dialog opened on one anchor.
     *
     * When true, adjustBottomView realigns currentWindow2's bottom view; bottomWindowOffset caches
     * the gap it must keep.
     */
    public boolean bottomWindowShifted = false;
    public boolean canShowAd = true;
    public int lastAdPageIndex = -1;
    public boolean adLoading = false;
    public boolean isChapAdShownFlag = false;
    /**
     * Clears no flags and sets flags 3, which in android.graphics.Paint is ANTI_ALIAS_FLAG plus
     * FILTER_BITMAP_FLAG, so a canvas using this filter draws smooth and filtered bitmaps.
     *
     * When set on a canvas, this filter clears no paint flags and adds anti-aliasing and bitmap
     * filtering to every draw.
     */
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    /**
     * True until the first resume has been handled.
     *
     * Starts true and is the only flag here that begins set.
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
                                BookBrowserFragment.this.loadBottomAd();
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
     *
     * Does the deferred full page refresh and clears isRefreshPosted afterwards, which lets the
     * next sendDelayedRefresh call post again.
     *
     * isRefreshPosted is cleared only after onRefreshPage(true) returns. While the flag is still
     * true, a refresh queued through this runnable has not finished.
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
    public ne.StyleItemListener styleSelectListener = new ne.StyleItemListener() {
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
                        lc.ReadStyleItem layoutStyle = BookBrowserFragment.getChapterData(BookBrowserFragment.this, style.name);
                        if (layoutStyle != null) {
                            BookBrowserFragment fragment = BookBrowserFragment.this;
                            fragment.configChanger.layoutTo(layoutStyle.name, 0, BookBrowserFragment.isInFullScreen(fragment),
                                    BookBrowserFragment.this.isLandscape());
                        }
                        BookBrowserFragment.this.reloadFeeChapterHtml(-2);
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
                            BookBrowserFragment.callShowBackgroundThemeWindow(BookBrowserFragment.this);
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
                            BookBrowserFragment.this.reloadFeeChapterHtml(-2);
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
            BookBrowserFragment.resetState(BookBrowserFragment.this);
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
                    && BookBrowserFragment.getBookProgressView(BookBrowserFragment.this) != null) {
                BookBrowserFragment fragment = BookBrowserFragment.this;
                // Maps layoutCore's current chapter index through bookController and passes page
                // 0. The third argument is true when there is no next chapter, followed by the
                // page's min and max percent within the chapter.
                int chapterIndex = fragment.bookController.toChapterIndex(fragment.layoutCore.getChapIndexCur());
                BookBrowserFragment.getBookProgressView(BookBrowserFragment.this)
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
            intent.putExtra("openPath", "");
            // Request code 9 identifies this launch, so the picked image comes back through
            // onActivityResult with requestCode 9. openPath is passed as an empty string.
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
    public boolean isBookEncrypted;
    /**
     * Set to the brightness window when showBrightnessNew opens it.
     */
    public AbsWindow currentWindow;
    /**
     * 分部内容
     */
    public PageDivider bookInfo;

    // ==========================================
    // 2. 状态标志位
    // ==========================================

    public boolean isFullScreen;
    /**
     * Read together with fromShelf in exitReader to choose which activity result is set; that
     * method clears it only in the non-shelf branch.
     *
     * While this is true, needsBakDbSync returns false.
     */
    public boolean isLoading;
    public boolean isLoadingRelation;
    /**
     * Returned by isTtsModeActive and passed as the second argument to openPosition when speech
     * jumps to another chapter.
     *
     * Read once by openBookOverPage and then reset to false, so it affects only the next
     * end-of-book navigation.
     */
    public boolean chapterFeeFlag;
    public boolean hasReaderRelation;
    /**
     * Public state shared with the other reading components; the comments below cover only the
     * fields whose use in this code carries a rule.
     *
     * Set by checkSerialNotify to whether this book and user pair appears in the stored
     * "serialNotify" list.
     *
     * Read by toggleUpdateNotify: false sends set=1 and true sends set=0.
     */
    public boolean autoStartFlag;
    public boolean isImmersive;
    /**
     * Counter for recordPosition, starting at -1; recording stops once it reaches 3, so at most
     * four distinct positions are accepted.
     */
    public int lastChapterIndex2 = -1;
    /**
     * Integer.MIN_VALUE sentinels make the first recordPosition call count as a change unless both
     * arguments are exactly that value.
     *
     * Starts at Integer.MIN_VALUE so that any real offset recorded later differs from the initial
     * value.
     */
    public int lastOffsetY = Integer.MIN_VALUE;
    /**
     * Same sentinel start as lastOffsetY.
     */
    public int lastEndIndex = Integer.MIN_VALUE;
    public final PageView.AdPageVideoBitmapCallback adVideoCallback = new PageView.AdPageVideoBitmapCallback() {
        @Override
        public boolean drawVideoBitmap(Canvas canvas, int nCurPageIndex) {
            if (getVideoCacheEntity(BookBrowserFragment.this) != null
                    && (getVideoCacheEntity(BookBrowserFragment.this).isDrawDefaultRect()
                    || (getVideoCacheEntity(BookBrowserFragment.this).getVideoBitmap() != null))) {
                return drawVideoCache(BookBrowserFragment.this, canvas, getVideoCacheEntity(BookBrowserFragment.this));
            }

            return false;
        }

        @Override
        public boolean isNeedDrawVideoBitmap(int nPageIndex) {
            int effectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;

            if (effectMode == 1) {
                if (layoutCore != null && layoutCore.getPageAdList(nPageIndex) != null
                        && layoutCore.getPageAdList(nPageIndex).length > 0) {
                    JNIAdItem[] adItems = layoutCore.getPageAdList(nPageIndex);
                    for (JNIAdItem item : adItems) {
                        if (item == null) {
                            continue;
                        }

                        if (item.adType != JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                            continue;
                        }

                        if (AdIdSpec.getAdType(item.adId) == 50331648) {
                            setVideoCacheEntity(BookBrowserFragment.this, AdUtil.getAdVideoDrawingCache(
                                    getAdPosManager(BookBrowserFragment.this), getActivity(), item.adId));
                        } else {
                            setVideoCacheEntity(BookBrowserFragment.this, AdUtil.getAdVideoDrawingCache(
                                    getAdPosManager2(BookBrowserFragment.this), getActivity(), item.adId));
                        }

                        if (getVideoCacheEntity(BookBrowserFragment.this) == null) {
                            return false;
                        }

                        if (getVideoCacheEntity(BookBrowserFragment.this).isDrawDefaultRect()
                                || (getVideoCacheEntity(BookBrowserFragment.this).getVideoBitmap() != null)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }

            return false;
        }
    };
	/**
	 * Copied into each newly built menu bar and into the menu-open exposure event as "1" or "0".
	 */
	public boolean isListenRead;
	/**
	 * Copied into the menu bar through setIsAIRead each time the bar is rebuilt.
	 */
	public boolean isAiMode;
    /**
     * Marks the book as finished in the progress update, even when the position checks in
     * openBookOverPage do not.
     */
    public boolean chapterEnd = false;
    public String adPosId;
    /**
     * Besides its name, applyNoteChange uses this value as the key when it reloads the current
     * highlight from the database.
     *
     * Despite its name, showIdeaDialog stores a highlight id returned by addHighlight here.
     */
    public long startTime;
    public boolean isAutoScrollPending = false;
    /**
     * Starts at -1 before any page index is assigned.
     */
    public int pageIndex;
    /**
     * Keeps showDeleteContentDialog from opening the dialog twice in the life of this fragment.
     */
    public boolean deleteDialogShown = false;
    public boolean isAdVideoPlaying = false;
    /**
     * Maps string keys to highlight rectangles in float coordinates.
     */
    public ArrayMap<String, RectF> highlightRects = new ArrayMap<>();
	/**
	 * Points at the open spacing window. Its onClosed listener resets this back to null.
	 */
	public AbsWindow activeWindow;

    public WebUrlCallback webUrlCallback = new WebUrlCallback() {
        @Override
        public void onUrlResult(String url) {
            try {
                JSONObject jb = new JSONObject(url);
                setTimeStamp(BookBrowserFragment.this, jb.optString("url", ""));
                if (TextUtils.isEmpty(getTimeStamp(BookBrowserFragment.this))) {
                    setReadFirstFlag(BookBrowserFragment.this, false);
                    setPageTurnLocked(BookBrowserFragment.this, false);
                } else {
                    setPageTurnLocked(BookBrowserFragment.this, true);
                }
            } catch (Exception e) {
                LOG.e(e);
            }

        }
    };
    public WindowStateCallback windowStateCallback = new WindowStateCallback() {

        @Override
        public void onStateChanged(int windowState) {
            if (getCommonWindow(BookBrowserFragment.this) == null) {
                return;
            }
            switch (windowState) {
                case 1:
                    getCommonWindow(BookBrowserFragment.this).setVisibility(View.VISIBLE);
                    getCommonWindow(BookBrowserFragment.this).setShowTitleBar(true);
                    getCommonWindow(BookBrowserFragment.this).setMaskArea(getWebWindow(BookBrowserFragment.this).getTop());
                    break;
                case 2:
                    if (getCommonWindow(BookBrowserFragment.this).isContentLoaded()) {
                        getCommonWindow(BookBrowserFragment.this).setBackgroundColor(
                                APP.getResources().getColor(com.syhzx.txtFree.R.color.search_harf_transparent_bg));
                    }
                    break;
                case 3:
                    if (getCommonWindow(BookBrowserFragment.this) != null
                            && getCommonWindow(BookBrowserFragment.this).isContentLoaded()) {
                        getCommonWindow(BookBrowserFragment.this).setBackgroundColor(
                                APP.getResources().getColor(com.syhzx.txtFree.R.color.transparent));
                    }
                    break;
                case 4:
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshState(BookBrowserFragment.this);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };
    public JsInvokeCallback jsInvokeCallback = new JsInvokeCallback() {
        @Override
        public void onInvoke(final String json) {
            if (APP.getCurrActivity() == null) {
                return;
            }

            APP.getCurrActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCommonWindow(BookBrowserFragment.this) == null || getWebWindow(BookBrowserFragment.this) == null) {
                        return;
                    }
                    try {
                        JSONObject jb = new JSONObject(json);
                        String callback = jb.optString("callback", null);
                        String data = jb.optString("data", "");
                        String beforeClose = jb.optString("before_close", "");
                        String location = jb.optString("location", "");
                        if (!(StringUtil.isEmpty(beforeClose) || StringUtil.isEmpty(data))) {
                            getWebWindow(BookBrowserFragment.this).loadUrl(
                                    "javascript:" + beforeClose + "(" + data
                                            + ")");
                        } else if (!StringUtil.isEmpty(beforeClose)) {
                            getWebWindow(BookBrowserFragment.this).loadUrl(
                                    "javascript:" + beforeClose + "()");
                        }
                        WindowStateManager.getInstance()
                                .changeState(4, getCommonWindow(BookBrowserFragment.this));
                        if (!StringUtil.isEmpty(location)) {
                            getWebWindow(BookBrowserFragment.this).loadUrl(location);
                        } else if (!(StringUtil.isEmpty(callback) || StringUtil
                                .isEmpty(data))) {
                            getWebWindow(BookBrowserFragment.this).loadUrl(
                                    "javascript:" + callback + "(" + data + ")");
                        } else if (!StringUtil.isEmpty(callback)) {
                            getWebWindow(BookBrowserFragment.this).loadUrl(
                                    "javascript:" + callback + "()");
                        }
                    } catch (JSONException e) {
                        LOG.e(e);
                    }
                }
            });
        }
    };

    public WebTitleCallback webTitleCallback = new WebTitleCallback() {

        @Override
        public void onWebEvent(WindowWebView webView, int type, final Object data) {
            if (type == 2) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (getCommonWindow(BookBrowserFragment.this) != null) {
                            // 设置webView标题
                            getCommonWindow(BookBrowserFragment.this).setShowTitle(true, (String) data);
                        }
                    }
                });
            }
        }
    };
    /**
     * Applies the relation to this fragment and then records that one has arrived; loadRelation in
     * onBookOpenSuccess registers it only for books with a non-zero id.
     *
     * Stores a loaded relation on the fragment through setRelation and marks hasReaderRelation as
     * true.
     *
     * On each callback the relation is stored through setRelation and the hasReaderRelation flag
     * is raised; the listener is created with the fragment, so it exists before any registration.
     */
    public RelationManager.RelationListener relationListener = new RelationManager.RelationListener() {

        @Override
        public void onRelation(Relation relation) {
            setRelation(BookBrowserFragment.this, relation);
            hasReaderRelation = true;
        }
    };

    public ActionObservable.ActionReceiver ideaActionReceiver = new ActionObservable.ActionReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle == null) {
                return;
            }

            final int bookId = bundle.getInt("bookid");
            if (bookId == bookController.getBookItem().mBookID) {
                getActionReceiver(BookBrowserFragment.this).abortBroadcastImp();
                final String uniqueKey = bundle.getString("uniquechek");
                final boolean isHighlight = bundle.getBoolean("type");
                BookBrowserFragment.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LocalIdeaBean bean;
                        if (isHighlight) {
                            bean = DBAdapter.getInstance().queryHighLightByUnique(bookId, uniqueKey);
                        } else {
                            bean = IdeaDbManager.getInstance().queryByUnique(uniqueKey);
                        }
                        bookController.updateIdea(bean);
                        refreshBookPages(BookBrowserFragment.this);
                    }
                });
            }

        }
    };

    public LifecycleAdItem.LifecycleListener adLifecycleListener = new LifecycleAdItem.LifecycleListener() {
        @Override
        public void onShow(JNIAdItem adItem) {

            if (adItem.adType != JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                return;
            }
            if (AdIdSpec.getAdType(adItem.adId) == 50331648) {
                AdUtil.notifyAdShow(getAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId);
                LOG.E("JTY", "onShow");
            } else if (AdIdSpec.getAdType(adItem.adId) == 67108864) {
                AdUtil.notifyAdShow(getInsertAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId);
                LOG.E("JTY", "onShow");
            } else {
                AdUtil.notifyAdShow(getAdPosManager2(BookBrowserFragment.this), getActivity(), adItem.adId);
                if (AdIdSpec.getAdType(adItem.adId) == 33554432) {
                    int nextIndex = bookController.getChapterIndex() + 1;
                    String nexrChapName = getChapterName(nextIndex);
                    LOG.E("JTY", "章节名称：" + nexrChapName);
                    AdUtil.notifyNextChapName2Ad(getAdPosManager2(BookBrowserFragment.this), adItem.adId, nexrChapName);
                }

            }

        }

        @Override
        public void onDestroy(final JNIAdItem adItem) {

            getHandler().post(new Runnable() {
                @Override
                public void run() {

                    if (adItem.adType != JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                        return;
                    }

                    if (AdIdSpec.getAdType(adItem.adId) == 50331648) {
                        AdUtil.notifyAdDestroy(getAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId);

                    } else if (AdIdSpec.getAdType(adItem.adId) == 67108864) {
                        AdUtil.notifyAdDestroy(getInsertAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId);

                    } else {
                        AdUtil.notifyAdDestroy(getAdPosManager2(BookBrowserFragment.this), getActivity(), adItem.adId);
                    }
                }
            });

        }
    };
    public int stateCode;
    public float offsetRatio;
	/**
	 * Turned back on after every handled 4096 result, because that branch can suspend vertical
	 * auto-scroll.
	 */
	public boolean autoScrollEnabled = true;

    // ==========================================
    // 3. 业务功能组件
    // ==========================================

    public String chapterErrorInfo;
    /**
     * While true, handleOpenError still shows the toast and logs the event for codes 1 and 9 but
     * sends no error report.
     *
     * Read and written only through the static isScrollingFlag and setScrollingFlag helpers.
     */
    public boolean isAdLoading;
    /**
     * Keeps postCheckShowAudio to one queued delayed check at a time. The queued runnable clears
     * it through setPendingFlag.
     */
    public boolean audioCheckPending;
    /**
     * Built lazily and only once by initPageInfo.
     */
    public ChapterGraphHelper chapterGraphHelper;
    /**
     * Holds the auto-scroll window while it is open. The window's onClosed handler passes null to
     * setCurrentWindow2.
     */
    public AbsWindow currentWindow4;
    /**
     * Holds the most recent flip-mode window set by showFlipModeWindow.
     */
    public WindowBase baseWindow;
    /**
     * Set by showSelectionPopup and cleared when that popup closes; while it is non-null,
     * showLostFontsTip shows nothing.
     */
    public ReadProgressHelper annotationView;

    public ReadDuration adReadDuration;

    public boolean isFeeRetryDone;

    public boolean adFlag;
    public boolean isAutoBrightness;
    public boolean hasNoteChanged;

    public boolean isBookOpened;
    public boolean isAdShowing;
    public boolean hasPendingJump = false;
    public boolean hasReportedRead = false;

    /**
     * Zero means no jump after opening; any other value n is passed to core.createPosition as n -
     * 1 and opened there, so 3 becomes 2.
     */
    public int bookDetailMode;
    /**
     * When non-empty, the opening progress dialog and the first-run guide are skipped, and the
     * start position may be reset through shouldShowNotice.
     *
     * When null, buildPatchBundle and buildPrefaceBundle both return null, so no patch or preface
     * data is built.
     */
    public String bookDetailData;
    /**
     * While true, onTransactCommand ignores every command, so turn-page switching stays frozen
     * during a fee wait.
     *
     * Set to true on every onPause; nothing in this class reads it back.
     *
     * Cleared on every resume.
     */
    public boolean isAwaitingFee;
    /**
     * Read by checkTimeStamp: when true a serialized EPUB keeps its page after a successful time
     * set, a failure goes to ReportSender, and isOpenBook is reported as "0"; when false the
     * default page is restored, ReportHelperLegacy is used and isOpenBook is "1".
     *
     * Read by handleOpenError: it chooses ReportSender over the legacy report path, sets
     * "isOpenBook" to "0", and for serialized EPUBs switches the default toast to the chapter
     * failure text.
     *
     * Only when true does exitReader ask the controller isReadEnough; otherwise readReport stays
     * true and no similar-book float is requested.
     */
    public boolean canFinishAfterResult;

    public BroadcastReceiver dateChangeReceiver;
    public boolean isNightMode;
    /**
     * Used as a running counter by showIdeaPopup, which passes the current value and then adds
     * one. Trace from 1: the first popup passes 1 and leaves 2, and 2 > 2 fails, so no click
     * event; the second passes 2 and leaves 3, so the event is sent. decrementRequestSeq moves it
     * back by one.
     *
     * Starts at 1 and is reset to 1 whenever a dialog opens; the count tip's click handler also
     * resets it through setCurrentPageIndex before it loads again.
     */
    public int currentPageIndex = 1;
    /**
     * Stays -1 until onBookOpenSuccess sets it to the current chapter index plus one (chapter
     * index 0 gives 1) and passes it to ideaMarkController.applyConfig.
     *
     * ConfigChangeListener compares this id against the list of changed config ids, so -1 matches
     * only if -1 is in that list.
     */
    public int configId = -1;

    /**
     * Holds the most recent idea window created by showIdeaDialog; it is assigned just before the
     * window is shown.
     */
    public AbsWindow currentWindow2;
    public boolean isPaused2;
    public boolean isChapterBuying;
   /**
    * When false, onLoadFeeHtml goes on only for the chapter equal to bookController.L() and
    * returns null for every other chapter.
    *
    * Re-read from the "readFeePageSwitch" preference on every successful open, defaulting to true
    * when the key is absent.
    */
   public boolean feeEnabled = true;
    /**
     * Set only by the seek buttons on type-10 books, and only when neither b3 nor b4 ended the
     * handler early.
     */
    public boolean groupPageSeeked = false;
    public boolean chapterEndTipShown;
    public WindowBase currentWindow3;
    public boolean guideShown;
    public BannerController bookInfoView;
    /**
     * Magazine subscription flag; once true it stays true, because both lookups in
     * onBookOpenSuccess run only while it is false.
     */
    public boolean isPaused3;
    public FlipHelper autoScrollHelper;
    public boolean isAdDrawn;
    public boolean chapterCommentLoadFinished = false;
    public String oauth;
    public boolean chapterIndexNotified;
    public boolean touchEnabled;
    public int lastIndex = -1;
    /**
     * Compared in case 90009: once it is above 2 and keepOpenOnFailure is false, the reader closes
     * instead of loading the chapter again.
     *
     * Counts only open errors 601 and 603; the other retryable codes leave it unchanged.
     *
     * Reset to zero on every onCreateView.
     */
    public int chapRetryCount;
    /**
     * Created lazily once, then rebound to the book and layout core on every successful open of an
     * online book.
     *
     * Passed into handleSerialBookLink; after any serial-book link it is told to refresh.
     *
     * When this manager reports free mode, switchScreenOrientation refuses to turn the screen and
     * only shows a toast.
     */
    public SerialBookManager adController2;
    /**
     * Copy of the event saved on a two-finger press, replayed into the gallery scale detector on
     * the next multi-touch event and then recycled and cleared.
     */
    public MotionEvent lastMotionEvent = null;
    /**
     * Reset to false each time the opening dialog is shown, and set to true through
     * `setOpenCanceled` when that dialog is cancelled.
     */
    public boolean isOpenCanceled;
    public boolean isRestoring;
    public int restoreIndex;
    public boolean isModeChanging;
    /**
     * Its presence doubles as the online flag in handleMessage2: when it is null, no link message
     * is handled at all.
     */
    public LinkHandler linkHandler;
    public boolean isInBackground;
    public boolean isAIRead;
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
    public int orientation;
    public float touchDownY;
    public boolean isTouchMoved;
    public boolean isLongPressed;
    public boolean isPopShowing;
    public String pageKey;
    public boolean isBookFinished;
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
    public MotionEvent mCurrentMotionEvent = null;
    /**
     * Makes `insertChapPageAdv` one-shot; it is set only once a book item with an id exists.
     */
    public boolean isChapPageAdInserted = false;
    public int lastChapterId = -1;
    public int lastPageOffset = Integer.MIN_VALUE;

    public ChapterHelper chapterHelper;

    public ChapterFeeHelper chapterFeeHelper;

    public boolean isKeywordMode;

    public int brightnessLevel;
    public boolean hasOpened = false;
    // 词典插件
    public DictPlugin dictPlugin;
    public IAdView adView;
    public boolean isMenuLocked;
    public boolean isLoadFinished;
    /**
     * exitReader releases this helper with (true, false) after its try block, so it is released
     * even when saving fails.
     *
     * Built only once, by initAdController, and only when layoutCore is already present.
     */
    public ChapterGraphHelper adController;
    public IAdPosManager adPosManager;
    /**
     * Filled in with adPosManager and adPosManager2 by initAdPosManagers; each call replaces all
     * three.
     */
    public IAdPosManager pageAdPosManager;

    public ChapterGraphHelper bookRecommendHelper;

    public boolean isTtsActive;
    public boolean hasStarted;
    public int savedPageIndex;
    public int openMode = 1;
    public int lastOrientation = -1;
    public boolean isMenuShowing;
    public boolean isAdInserted;
    public boolean isFirstLoad;
    /**
     * Read and written from outside only through getPendingRefresh and setPendingRefresh.
     */
    public boolean hasPendingRefresh;
    /**
     * Written in the shown code only through setChapterDownloading.
     */
    public boolean isChapterDownloading;
    public AbsWindow previousWindow;
    public int pendingIndex = -1;

    public boolean cannotPreTurn;

    public boolean cannotNextTurn;

    public int currentWindowType;

    public ReadStateHelper readStateHelper;

    public boolean hasReceiverRegistered;

    public boolean isAutoPlaying;

    public boolean isSerializationEpub;

    public boolean isBottomBarShow;

    public String bookPath2;

    public String bookUrl;
    /**
     * Both start at -1 and are handed unchanged to the background theme window through
     * setWindowInfo.
     *
     * Both indexes start at -1 until a value is stored, for example through setPageIndex2.
     *
     * Both start at -1 and are changed only by other parts of the class.
     */
    public int pageIndex2 = -1;
    /**
     * Starts at -1; setPendingIndex is the helper that writes it.
     */
    public int lastChapterIndex3 = -1;
    public boolean isAutoReading = false;
    public boolean isPendingAction;
    /**
     * Together with chapSubPageIndex, the last position dispatchPageChange reported; both are
     * compared with the core's current position to detect a new page and are overwritten after
     * each report.
     *
     * Set by updatePageIndexes together with chapSubPageIndex; it holds the core chapter index
     * after mapping through bookController.toChapterIndex.
     */
    public int lastChapIndex;
    public int chapSubPageIndex;
    /**
     * Set by the purchase flow; handleMessage2 clears it right after a batch order is started.
     *
     * checkChapterPackFee does nothing unless this flag is true.
     *
     * Set to true only by openFeePage when it orders chapters of a serialized EPUB.
     */
    public boolean feeOrderPending;
    /**
     * Holds the IdeaDialog most recently built by showIdeaEditor, so it outlives the method that
     * shows it.
     */
    public IdeaDialog bookTipsCache;
    public boolean isLayoutReady;
    public boolean isToastShown;
    public boolean isFirstLayout;
    public boolean isPageChanged;
    /**
     * One-shot flag: restoreScrollAfterLayout clears it before posting the mode change, so each
     * refresh triggers at most one change.
     */
    public boolean isRefreshing;
    public IAdPosManager insertAdPosManager;
    public String bookSource;
    public ReadPopupHelper popupHelper;
    public ImageViewerWindow imageViewerWindow;
    /**
     * Written through setLoadingChapter.
     */
    public boolean bookLoaded;
    public boolean isStopped;
    public boolean isTtsRunning;
    public boolean openTimingDisabled;
    /**
     * Read during the chapter-fee branch of onResume and always cleared at the end of that branch.
     */
    public boolean isLoginRetryPending = false;
    public boolean isAdShown = false;
	/**
	 * Chapter passed to startSerializedEpubOrderTask after an order result; -1 means none, and it
	 * is cleared with isAdShown each time a result is consumed.
	 *
	 * Chapter index that resumeDrmCheck passes on. It starts at -1 and stays there unless a caller
	 * sets it.
	 */
	public int pendingChapterIndex2 = -1;
    public int layoutState;
    public boolean isReadyToShow;
    /**
     * When true, an enable_turn_page command only raises isRefreshing instead of turning key and
     * touch input back on.
     */
    public boolean isNoteEmpty;
    /**
     * Sent as "adid" in the chapter-ad and ad-video reports built in handleMessage2.
     */
    public String adId;
    /**
     * Holds the value handleSerialBookLink returns and is fed back into the next call, so state
     * carries across serial-book clicks.
     */
    public boolean serialBookHandled;
    public boolean adShowing;
    public boolean menuShowing;
    public IAdPosManager adPosManager2;
    /**
     * unregisterBookReceiver always sets this back to null, even when unregistering throws.
     */
    public BroadcastReceiver bookReceiver;
    public String extraData;
    public boolean pendingFlag;
    /**
     * Copy of a single-finger ACTION_DOWN stored via setLastTouchEvent, so a gallery manager that
     * takes over later in the gesture can still receive the down.
     */
    public MotionEvent lastTouchEvent = null;
    /**
     * Switched off by code 200005 and back on by code 200006.
     */
    public boolean adEnabled;
    public boolean adRequested = false;
    /**
     * Starts at Integer.MIN_VALUE, a value no real surface width or height can take.
     */
    public int lastSurfaceWidth = Integer.MIN_VALUE;
    public int lastSurfaceHeight = Integer.MIN_VALUE;

    public static boolean sBrowserFlag;
    public boolean flag;
    public RectF selectRect;
    public long lastTimestamp;
    public float offsetY;
    public String openFrom;
    public boolean isPendingRefresh;
    public boolean isVisibleToUser;
    public boolean isLoadingChapter = false;
    public boolean isFirstShow = true;
    public boolean ttsRelationShown = false;
    public boolean hasShownPreface = false;
    /**
     * -1 means the size is not known yet. updateForceFullscreen divides height by width, so with
     * both at -1 the ratio is 1.0 and never triggers the tall-screen rule.
     */
    public int screenWidth = -1;
    public int screenHeight = -1;
    public boolean isVertical;
    public BroadcastReceiver broadcastReceiver;
	public boolean isFullScreen2;
	/**
	 * Holds the banner from the latest quit request. Each call overwrites it, and it may be null.
	 */
	public IAdView adView2;
	public boolean isSuspended;
	public String curBookName;
   /**
    * Set to true when a volume key turns the page through keyListener, and cleared again in
    * onPause.
    */
   public boolean chapterEndHandled;
    public int controlBarHeight;
    public boolean isToolbarVisible;
    public boolean noteEnabled;
    public boolean noteDialogEnabled;
    public boolean isPlaying;
    public boolean isSlidePaging;
    public boolean pendingRefresh;
    public int pageTurnMode;
    public float lastTouchY;
    public boolean isPageLoaded;
    public boolean hasShownGuide;
    public String fileName;
    public boolean isRestored;
    public boolean isFirstPage;
    public int lastHighlightId = -1;
    public String mOpenChapterSource;
    public boolean mRestRemindSuspended;
    public boolean mIsAutoScroll;
	public boolean bookOpened;
    public ArrayMap<String, String> mParams = new ArrayMap<>();
    // Chapter currently being downloaded, -1 when none
    public int mDownloadingChapter = -1;
    public boolean readyToDraw;
    public boolean ideaLoading;
    public ReadPanel readPanel;
    public boolean readFlag;
    public boolean layoutFlag;
    public AbsWindow popupWindow;
    public boolean resumeFlag;
	public boolean isBookOpening;
	public int currentChapter;
	public long openTime;
	public boolean isTimeStarted;
	public boolean isLocked;
	public boolean isJumping;
	public boolean isFromShelf;
	public String extraText = "";
    /**
     * When true, shouldShowNotice returns false whatever needsBakDbSync finds.
     */
    public boolean noticeSuppressed;
    public boolean autoFlipPage;

    /**
     * Preference key for a counter whose default is the current numeric app update version.
     */
    private static final String AUTO_SCROLL_TIP_NUM = "AutoScrollNum";
    public boolean isAIReadType;
    public boolean mChapFeeFlag;
    public float mStartY;
    public float mStartX;
    /**
     * Reset on every down event and set once movement passes touchSlop; on release a flip counts
     * the same as a tap outside the middle third.
     */
    public boolean isFlip;
    /**
     * Reset on every down event; while it is true, a release never hides the system UI here.
     */
    public boolean mIsTouchConsumed;
	public boolean isTouching;
    /**
     * Lets finish() go on even when the layout core reports that the book is not yet opened.
     */
    public boolean mForceFinish;
    /**
     * When true, finish() skips the prompt and add-to-shelf branch for temporary books.
     */
    public boolean mKeepBookOnExit;
    public int mCurrChapIndex = -1;

    // ======================== Fields ========================

    public boolean openAfterCatalogRefresh;
    public boolean isBrightnessSet;
    /**
     * One-shot flag read by case 90041: when it is set, one TTS stop request is skipped and the
     * flag is cleared, so only a single stop is absorbed.
     */
    public boolean skipNextTtsStop;
    /**
     * Set by other code when a fee task should run without visible progress. Case 920003 then
     * shows no dialog, case 920001 then does not report the chapter as finished, and case 920001
     * clears the flag after one use.
     */
    public boolean silentFeeTask;
    /**
     * Set by case 607 so that the book is reloaded later; nothing in this handler clears it.
     */
    public boolean needReloadBook;
    /**
     * Id of the chapter a blocking foreground download is waiting for, or -1 when none is pending.
     * Case 362, loadChapter and loadChapterByTurn set it, and the finish and failure cases 111,
     * 112 and 250 compare against it and reset it.
     */
    public int downloadingChapId;
    public boolean isDownloadCancelled;
    public boolean isLoadingCatalog;
    /**
     * Folder whose "/c-<index>.zycp" file names are matched in case 121 to find the pending
     * chapter's download.
     */
    public String chapFolder;
    /**
     * Set once the book has been added to the bookshelf, so that closing through case 1694005 does
     * not add it a second time.
     */
    public boolean addedToBookshelf;
    /**
     * Address loaded by the re-fee screen in case 627. When it is empty, that case does nothing.
     */
    public String reFeeUrl;
    /**
     * When true, a serialized EPUB stays open after a chapter download or fee failure, and the
     * handler stops auto-scroll and reports the chapter as not loaded instead of closing.
     */
    public boolean keepOpenOnFailure;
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

    /*
     * A reading fragment, typed to BookBrowserPresenter, that keeps the reader's shared state: the
     * native layout core, page size, ad position keys, the menu bar, display flags and margins. It
     * also serves as the callback for native events, token loading, fragment events, chapter graph
     * keywords and EPUB font switches.
     */
    /*
     * Because one object implements every one of these callbacks, each registration for native events,
     * token loading and keyword lookups reaches these same fields.
     */
    /**
     * Width and height start at -1, which no measured page size can equal, so comparing against -1
     * shows whether a size has been set yet.
     */
    public int pageWidth = -1;
    public int pageHeight = -1;
    /**
     * Both flags start false for each new fragment instance.
     */
    public boolean isIdeaListRequested = false;
	public boolean isVerticalLayout;
	public boolean needRefresh;
	public l9.BottomBarHelper chapterRecommendHelper;
	public va.AdventureDialog huoshanAdventureDialog;
	public boolean knowledgeShown;
	public int gestureMode;
	public boolean isScrolling;
	public boolean pageReady;
	public long lastTouchTime;
	public boolean isRestarting;
	public boolean isReloading;
	/**
	 * Null until an auto-flip touch event is stored.
	 */
	public MotionEvent autoFlipDownEvent = null;
	public boolean firstLoad = true;
	public boolean hasReported = false;
   public BookMenuPresenter bookPresenter;
   public IdeaMarkController.IdeaMarkListener ideaMarkListener;
   public long lastTimeMillis;
   public ReadTipController readTipController;
   public IAdView secondaryAdView;
   /**
    * Passed to ideaMarkController.h during onDestroy; it stays -1 unless assigned elsewhere.
    */
   public int ideaMarkId = -1;
    public int bottomWindowOffset;
    /**
     * Holds a private copy of the rectangle given to activeAdImageRect, or null.
     */
    public RectF adImageRect;
    /**
     * Set to true when a chapter-fee result or a cloud change is found during onResume.
     */
    public boolean needsReload;
    public String moreJson;
    public boolean isSystemBarShown;
    public boolean isFlipping;
    public boolean bookEnded;

    /*
     * 阅读器fragment
     */

    public BookBrowserFragment() {
        setPresenter(new BookBrowserPresenter(this));
    }

    public static void callShowReadProgress(BookBrowserFragment fragment) {
        fragment.showReadProgressWindow();
    }

    public static AbsWindow setCurrentWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.currentWindow = window;
        return window;
    }

    public static void callSendFeedback(BookBrowserFragment fragment, int errorCode, String message) {
        fragment.sendFeedback(errorCode, message);
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callUpdateTtsStartUi(BookBrowserFragment fragment) {
        fragment.updateTtsStartUi();
    }

    /**
     * Pushes the serial EPUB chapter list into the layout core as its catalog.
     */
    private boolean loadCatalogFromChapters() {
        if (layoutCore == null) {
            return false;
        }
        if (!isSerializedEpub()) {
            return false;
        }
        List<ChapterItem> items = bookController.getCatalog(false);
        if (items == null) {
            return false;
        }
        int size = items.size();
        if (size <= 0) {
            return false;
        }
        layoutCore.clearCatalogList();
        layoutCore.addCatalogStart(bookController.getCatalogStartId(), bookController.getCatalogVersion());
        for (int i = 0; i < size; i++) {
            ChapterItem item = items.get(i);
            if (item == null || !(item instanceof SerialEpubChapterItem)) {
                continue;
            }
            SerialEpubChapterItem serialItem = (SerialEpubChapterItem) item;
            layoutCore.addCatalogItem(serialItem.mName, serialItem.mWordCount, serialItem.getChapIndex(), serialItem.getEditVersion(), serialItem.isDeleted());
            if (serialItem.mChapFiles == null) {
                serialItem.mChapFiles = "";
            }
            layoutCore.addCatalogData(serialItem.getChapIndex(), serialItem.mLevel, serialItem.mChapFiles.split(";"),
                    TextUtils.isEmpty(serialItem.mChapWords) ? null : parseIntArray(serialItem.mChapWords.split(";")),
                    TextUtils.isEmpty(serialItem.mChapSizes) ? null : parseIntArray(serialItem.mChapSizes.split(";")));

        }
        layoutCore.addCatalogOver();
        isCatalogLoaded = true;
        return true;
    }

    private void setupTwsCallback() {
        ttsController.setTtsCallback(new TtsCallback() {
            @Override
            public void onTtsModeChange(final int readType) {
                configChanger.ttsModeTo(readType);
                if (mControl.isShowing(900000004)) {
                    AbsWindow w = mControl.getWindow(900000004);
                    if (w != null && w instanceof WindowReadTTS) {
                        ((WindowReadTTS) w).setCheckText(readType,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceO,
                                3);
                    }
                }
                if (mControl.isShowing(900000012)) {
                    AbsWindow w = mControl.getWindow(900000012);
                    if (w instanceof WindowTTSVoice) {
                        WindowTTSVoice ww = (WindowTTSVoice) w;
                        ww.setCheckedTTS(readType,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                                ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
                        ww.refresh();
                    }
                }
            }

            @Override
            public void onTtsIndexChanged(int readType) {
            }

            @Override
            public void onTtsExit(TWSManager.ExitCode code) {
                resetReadState2(BookBrowserFragment.this);

                String bookId = String.valueOf(bookController.getBookItem().mBookID);
                String chapterId = String.valueOf(bookController.getChapterIndex());

                if (getReadDuration(BookBrowserFragment.this) != null) {
                    getReadDuration(BookBrowserFragment.this).pause();
                }

                if (getReadDuration2(BookBrowserFragment.this) != null) {
                    getReadDuration2(BookBrowserFragment.this).start();
                }

                getReadDuration(BookBrowserFragment.this).event(false);
                getReadDuration2(BookBrowserFragment.this).setBookId(bookId)
                        .setBookType(bookType)
                        .appendChapter(chapterId);

                getReadDuration2(BookBrowserFragment.this).start();

                ReadPermissionHelper.setTtsState(-1);

                if (code != TWSManager.ExitCode.CHANGE_MODE) {
                    ReadPermissionHelper.setTtsMode(-1);
                }
            }

            @Override
            public void onTtsPrepared() {
                if (!mControl.isShowing(900000004)) {
                    setPageIndex2(BookBrowserFragment.this, 1);
                }
            }

            @Override
            public void onTtsResumed() {
                if (mControl.isShowing(900000004)) {
                    mControl.dissmiss(900000002);
                }
            }

            @Override
            public void onTtsStart() {
                refreshCatalog(BookBrowserFragment.this);

                if (getReadDuration2(BookBrowserFragment.this) != null) {
                    getReadDuration2(BookBrowserFragment.this).pause();
                }

                callUpdateTtsStartUi(BookBrowserFragment.this);

                if (getReadDuration(BookBrowserFragment.this) != null) {
                    getReadDuration(BookBrowserFragment.this).start();
                }

                String bookId = String.valueOf(bookController.getBookItem().mBookID);
                String chapterId = String.valueOf(bookController.getCurrentPosition());
                getReadDuration2(BookBrowserFragment.this).pause();

                getReadDuration(BookBrowserFragment.this).setBookId(bookId)
                        .setBookType(bookType); // 开始阅读计时

                getReadDuration(BookBrowserFragment.this).start();

                ReadPermissionHelper.setTtsState(0);
            }

            @Override
            public void onTtsStatusChange(TTSStatus status) {
                switch (status) {
                    case Play: {
                        String bookId = TextUtils.isEmpty(getBookUrl(BookBrowserFragment.this)) ? String.valueOf(bookController.getBookItem().mBookID) : getBookUrl(BookBrowserFragment.this);
                        String chapterId = String.valueOf(getCurrentChapterId());

                        if (getReadDuration(BookBrowserFragment.this) != null) {
                            getReadDuration(BookBrowserFragment.this).start();
                        }
                        getReadDuration(BookBrowserFragment.this).setBookId(bookId)
                                .appendChapter(chapterId);

                        getReadDuration(BookBrowserFragment.this).start();
                        ttsController.setTtsPaused(false);
                    }
                    break;
                    case Pause:
                    case Stop:
                        if (getReadDuration(BookBrowserFragment.this) != null) {
                            getReadDuration(BookBrowserFragment.this).pause();
                        }
                        getReadDuration(BookBrowserFragment.this).pause();
                        break;
                    default:
                        break;
                }
            }
        });

    }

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
    /*
     * Implements the font-switch observer plus the JNI event, token-loader, chapter-graph keyword and
     * fragment listener interfaces, so the native engine and the app call into this fragment directly.
     */

    /**
     * Despite its name, this only calls toggleScreenDirection on the given fragment.
     */
    public static void resetReadState(BookBrowserFragment fragment) {
        fragment.switchScreenOrientation();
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
            chapterGraphHelper = new ChapterGraphHelper(9999, this.getCurrentBookId(), chapterIndex, 0, layoutCore.getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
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
                    if (!BitmapUtil.isEmpty(imageContainer.mBitmap) && imageContainer.mCacheKey.equals(imageView.getTag(com.syhzx.txtFree.R.id.bitmap_str_key))) {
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
                ((BookBrowserPresenter) presenterOf(BookBrowserFragment.this)).saveScrollState(getBookIdString());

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
                    if (bookController != null && bookController.getBookItem() != null) {
                        ReadStatsTracker.track("reading", bookController.getBookItem().mName, "" + bookController.getBookItem().mBookID, arg1 == 1 ? "add" : "reduce", arg1 == 1 ? "加速" : "减速", "window", "自动翻页弹窗", null);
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
                    String bookId = String.valueOf(bookController.getBookItem().mBookID);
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
        webViewWindow = null;

        WindowStateManager.getInstance().setWindow(null);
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

    /*
     * Hosts the reading screen: it holds the shared reading state and opens the pop-up windows for
     * brightness and page-flip mode, wiring their callbacks to ConfigChanger, the activity's
     * brightness methods and BEvent logging. Each callback reads night mode from ConfigMgr when it
     * fires, so day and night brightness settings stay separate. Windows are shown and dismissed
     * through mControl by numeric id. Static helpers let other classes read or replace the fragment's
     * fields and run its private actions. Auto-scroll speed changes are clamped, saved to the config,
     * pushed to LayoutCore and reported in a toast.
     */
    /*
     * Besides being a fragment, the class receives native engine callbacks and font-switch
     * notifications, so the fields below are shared by UI code and engine callbacks.
     */

    /**
     * Sets up an existing WindowReadBright: the brightness value, night mode and auto-brightness
     * switch are taken from the day or night set of settings, and the listeners write changes back
     * to that same set.
     */
    private void initBrightWindow(final WindowReadBright window) {
        window.isImmersive = isImmersive2();
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                // Closing the window hides the navigation bar again.
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });

        boolean autoBright;
        float brightness;
        // Night mode keeps its own auto-brightness flag and level, so both values come from the
        // set that matches the current mode.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Brightness is stored as a fraction and the window works in whole percent: 0.45 becomes
        // 45. The cast truncates, so 0.456 also becomes 45.
        window.init(100, 10, (int) (brightness * 100), 1, autoBright);

        String style = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        // A theme whose name starts with this prefix switches the general config to night;
        // otherwise the theme is also recorded as the day reading style.
        boolean chenged = style.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(chenged);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode())
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        window.setListenerBright(new ListenerBright() {

            @Override
            public void onSwitchSys(boolean flag) {
                // Turns the auto-brightness flag for the current mode on or off, then applies
                // either the system brightness or the stored level and logs the new state as tg 1
                // or 0.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(flag);
                } else {
                    configChanger.enableAutoBrightness(flag);
                }

                if (flag) {
                    getActivity2(BookBrowserFragment.this).setBrightnessToSystem();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "1");
                    BEvent.event("bkmu0703", map);
                } else {
                    getActivity2(BookBrowserFragment.this).setBrightnessToConfig();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "0");
                    BEvent.event("bkmu0703", map);
                }
            }

            @Override
            public void onSwitchNight(boolean flag) {
                // Night mode is switched through ConfigChanger, which is also told whether the
                // book has a fixed layout.
                configChanger.enableNightMode(flag, bookController.isFixedLayoutBook());
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("tg", flag ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onChangeBright(float bright) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    // The slider value is divided back into a fraction, so 45 is saved as 0.45.
                    // Moving the slider always turns auto-brightness off for the current mode, and
                    // the switch is then redrawn from the saved flag so it shows off.
                    configChanger.neightBrightnessTo(bright / 100);
                    configChanger.enableNeightAutoBrightness(false);
                    window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);
                } else {
                    configChanger.brightnessTo(bright / 100);
                    configChanger.enableAutoBrightness(false);
                    window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
                }

                window.setEnableSysBright(false);
                // Marks that the user changed brightness.
                setSelecting(BookBrowserFragment.this,true);
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("val", bright + "");
                BEvent.event("bkmu0702", map);
                // The stored level is applied last, after auto-brightness has been turned off.
                getActivity2(BookBrowserFragment.this).setBrightnessToConfig();
            }
        });

        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                // Logs the state being switched to: tg is 1 when eye protection is currently off
                // and is about to turn on.
                map.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
                map.put("pos", "2");//护眼模式在亮度窗口
                BEvent.event("mu05080101", map);

                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                // The icon is chosen from mProtectEyes as read after the toggle, so it shows the
                // new state.
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
                }
            }
        });

        window.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press closes this window and opens the eye-protection settings screen
                // with a slide-in animation.
                mControl.dissmiss(window.getId());
                Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                APP.startActivity(intent);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });
    }

    public static void  resetState(BookBrowserFragment fragment){
        fragment.openSettings();
    }
    /**
     * Replaces the fragment's ReadProgressHelper and returns the value it was given.
     */
    public static ReadProgressHelper setReadProgressHelper(BookBrowserFragment fragment,ReadProgressHelper readProgressHelper){
        return fragment.annotationView=readProgressHelper;
    }

    public static void  resetView(BookBrowserFragment fragment){
        fragment.initTouchListener();
    }
    public static GuideUI guideOf(BookBrowserFragment fragment){
        return fragment.guideUI;
    }
    /**
     * Leaves highlight mode: dismisses the window with this id, clears the highlighter picture and
     * exits highlighting in the layout engine. A redraw is scheduled only when the flag is true.
     */
    private void closeHighlightMenu(boolean paramBoolean) {
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();
        if (paramBoolean)
            postRefreshMessage();
    }

    /**
     * Finds the IdeaListAdapter behind a ListView, unwrapping it when header or footer views have
     * wrapped it. If the ListView has any other adapter or none, a new empty adapter built with
     * isNote is returned instead.
     */
    private IdeaListAdapter adapterOf(ListView listView, boolean isNote) {
        IdeaListAdapter adapter;
        adapter = new IdeaListAdapter(null, false, isNote);
        if (listView.getAdapter() instanceof IdeaListAdapter) {
            adapter = (IdeaListAdapter) listView.getAdapter();
        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter readerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            ListAdapter wrapAadapter = readerAdapter.getWrappedAdapter();
            // This cast expects the wrapped adapter to be an IdeaListAdapter.
            adapter = ((IdeaListAdapter) wrapAadapter);
        }
        return adapter;
    }

    /**
     * Builds the VIP toast at 226 by 40 dp, centred horizontally and hidden. Added last to
     * rootView, it is drawn above the children added before it.
     */
    private void addVipToast()
    {
        vipToastView=new VIPBookToastView(getActivity());
        FrameLayout.LayoutParams uiopt_lp = new FrameLayout.LayoutParams(Util.dipToPixel(getActivity(),226),Util.dipToPixel(getActivity(), 40));
        uiopt_lp.gravity = Gravity.CENTER_HORIZONTAL;
        vipToastView.setLayoutParams(uiopt_lp);
        vipToastView.setVisibility(View.GONE);
        ((ViewGroup) rootView).addView(vipToastView);
    }

    private final void finishReading() {
        activity.finishReading();
    }

    private final void restoreDefaultPage() {
        // Forwards to onBookOpenSuccess with the fixed argument -9527.
        onBookOpenSuccess(-9527);
    }

    /**
     * Builds and shows the newer brightness window. It works like initBrightWindow but creates the
     * window itself, records it in currentWindow, has no eye-protection handlers and does not
     * redraw the auto switch after a slider change.
     */
    private void showBrightnessNew() {
        final WindowReadBrightNew wb = new WindowReadBrightNew(getActivity());
        currentWindow = wb;
        wb.isImmersive = isImmersive2();
        wb.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(getActivity());
                // The click event is sent only if the slider moved while the window was open; the
                // flag is cleared here so the next opening starts fresh.
                if (isSelecting(BookBrowserFragment.this)) {
                    setSelecting(BookBrowserFragment.this,false);

                    Map<String, String> btnActionMap = new ArrayMap<>();
                    btnActionMap.put("bar", "mutil");
                    btnActionMap.put("page_type", "reading");
                    btnActionMap.put("cli_res_type", "change_brightness");
                    btnActionMap.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode()?"night_mode":"day_mode");
                    btnActionMap.put("book_type", bookType);
                    BEvent.clickEvent(btnActionMap,true,null);
                }
                // Clears the book window reference once this window has closed.
                setBookWindow(BookBrowserFragment.this,null);
            }
        });

        boolean autoBright;
        float brightness;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Same scaling as initBrightWindow: a stored 0.3 opens the slider at 30. The extra true
        // argument selects this window's init variant.
        wb.init(100, 10, (int) (brightness * 100), 1, autoBright, true);

        String style = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        boolean chenged = style.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(chenged);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode())
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        wb.setListenerBright(new ListenerBright() {

            @Override
            public void onSwitchSys(boolean flag) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(flag);
                } else {
                    configChanger.enableAutoBrightness(flag);
                }

                if (flag) {
                    getActivity2(BookBrowserFragment.this).setBrightnessToSystem();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "1");
                    BEvent.event("bkmu0703", map);
                } else {
                    getActivity2(BookBrowserFragment.this).setBrightnessToConfig();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "0");
                    BEvent.event("bkmu0703", map);
                }
            }

            @Override
            public void onSwitchNight(boolean flag) {
                configChanger.enableNightMode(flag, bookController.isFixedLayoutBook());
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("tg", flag ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onChangeBright(float bright) {
                // Moving the slider saves the level for the current mode as value / 100 and turns
                // that mode's auto-brightness off.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.neightBrightnessTo(bright / 100);
                    configChanger.enableNeightAutoBrightness(false);
                }else{
                    configChanger.brightnessTo(bright / 100);
                    configChanger.enableAutoBrightness(false);
                }

                setSelecting(BookBrowserFragment.this,true);
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("val", bright + "");
                BEvent.event("bkmu0702", map);
                getActivity2(BookBrowserFragment.this).setBrightnessToConfig();
            }
        });
        // Shown under the same id that showFlipModeWindow uses.
        mControl.show(900000001, wb);
    }

    public static void  refreshMenu(BookBrowserFragment fragment){
        fragment.applyNightModeChange();
    }

    /*
     * Reading screen for an open book that feeds chapter files into the native LayoutCore engine. When
     * the engine needs a chapter that is not yet on disk, the fragment starts a download through
     * ChapDownloadManager behind a cancellable progress dialog, and it reports failed appends through
     * ReportHelperLegacy. It also wires the page-turn and reading-settings panel, the quick-search
     * window and the error-feedback dialog, and each of these sends changes to configChanger or
     * layoutCore. Public fields such as pageIndex, isChapterDownloading and hasPendingRefresh are
     * shared state. Other classes read and set them, or call private methods, through static helpers
     * that take the fragment as an argument.
     */
    /*
     * Implements the native-engine callback interfaces, so layoutCore and the JNI layer call back into
     * this fragment, and the chapter loaders below answer those requests.
     */

    public static boolean setPendingRefresh(BookBrowserFragment fragment, boolean pending)
    {
        fragment.hasPendingRefresh = pending;
        return pending;
    }

    public static GuideUI setGuideUI(BookBrowserFragment fragment, GuideUI guide){
        fragment.guideUI = guide;
        return guide;
    }

    /**
     * Makes the BookItem's auto-order flag match AutoOrderManager, stored as 1 or 0. The page is
     * reloaded only when the value actually changes, and nothing happens for books the manager
     * does not track.
     */
    private void syncAutoOrder() {
        if (bookController != null) {
            BookItem bookItem = bookController.getBookItem();
            if (bookItem != null && AutoOrderManager.getInstance().containsBook(bookItem.mBookID)) {
                boolean support = AutoOrderManager.getInstance().isAutoOrderEnabled(bookItem.mBookID);
                int myOrder = support ? 1 : 0;
                if (myOrder != bookItem.mAutoOrder) {
                    bookItem.mAutoOrder = myOrder;
                    bookController.reloadPage(0, 0);

                }
            }
        }
    }

    private void initPaint() {
        // Built only once; later calls keep the same black anti-aliased Paint.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.parseColor("#000000"));
            paint.setAntiAlias(true);
        }
    }

    /**
     * Opens the page-flip window and hides the menu bar's bottom layout while it is showing;
     * closing the window shows that layout again.
     */
    private void showFlipModeWindow() {
        boolean free = isFreeModeShowingAd();
        final WindowReadFlipMode wfm = new WindowReadFlipMode(
                getActivity(), bookController,free);
        wfm.isImmersive = isImmersive2();
        wfm.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                if(getReadMenuBar(BookBrowserFragment.this)!=null)
                    getReadMenuBar(BookBrowserFragment.this).showBottomLayout(View.VISIBLE);
            }
        });
        baseWindow = wfm;
        wfm.setOnReadTypeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The tapped item's tag holds the flip type as an Integer; type 3 is the one that
                // switches to scroll reading.
                final int type = (Integer) v.getTag();
                //两页    滚屏 横竖屏  屏蔽提示
                boolean mEnableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                boolean showreturn = false;
                Configuration configuration = BookBrowserFragment.this.getResources().getConfiguration();
                if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    showreturn = true;
                // In landscape with two-page reading on, every type except 1 is refused with a
                // toast.
                if (type != 1 && showreturn && mEnableTwoPage) {
                    APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                    return;
                }
                // Type 3 is refused for vertical layouts, paid HTML chapters and fixed-layout
                // books. In free mode while an ad is showing, it opens the full-screen order page
                // instead.
                if (type == 3 && bookController.isVerticalLayout()) {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    return;
                }

                if (type == 3 && layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));//付费的html章节 向上滚屏 给出提示
                    return;
                }

                if (type == 3 && bookController.isFixedLayoutBook()) {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    return;
                }
                if(type==3&&isFreeModeShowingAd()){
                    FreeControl.getInstance().jump2OrderFullScreen();
                    return;
                }

                // The change is posted to run later rather than applied inside the click. It marks
                // the tapped item, stores the effect, picks Scroll mode for 3 and Read mode
                // otherwise, updates the menu bar and logs the change.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        wfm.setPageItemSelector(v);
                        configChanger.turnBookEffectTo(type);
                        if (type == 3) {
                            configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                        } else {
                            configChanger.readModeTo(Config_Read.ReadMode.Read);
                        }
                        updateAudioVisibility(BookBrowserFragment.this, false);
                        if(getReadMenuBar(BookBrowserFragment.this)!=null)
                            getReadMenuBar(BookBrowserFragment.this).setFlipChanged();
                        ReadEventTracker.onFlipModeChanged(getBookIdString(), getBookName());
                    }
                };
                callPostRunnable(BookBrowserFragment.this,runnable);
            }
        });
        mControl.show(900000001, wfm);
        // Chooses the item to mark as selected. Unless type_all is ad-free, a saved effect of 3 is
        // shown as 1, so scroll mode is never marked; 2 is still shown as 2.
        int effect = 0;
        if (AdFreeManager.getInstance().hasRight("type_all"))
            effect = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        else
            effect = ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3 ? 1 : ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        wfm.setPageItemSelector(effect);
        if (readMenuBar != null)
            readMenuBar.showBottomLayout(View.GONE);
    }

    public static void  showFlipMode(BookBrowserFragment fragment){
        fragment.showFlipModeWindow();
    }

    public static ReadLayoutHelper setLayoutManager(BookBrowserFragment fragment,ReadLayoutHelper readLayoutHelper){
        fragment.readLayoutHelper=readLayoutHelper;
        return readLayoutHelper;
    }

    public static void handleLocalRecommend(BookBrowserFragment fragment, ChapterRec.LocalBookRecommendBean bean){
        fragment.preloadRecommendCovers(bean);
    }

    public static void handleBundle(BookBrowserFragment fragment, Bundle bundle, Object[] array){
        fragment.onTransactCommand(bundle,array);
    }

    /**
     * Adds direction to the saved speed and clamps the result to 1..100; for example 99 + 5 gives
     * 100 and 1 - 3 gives 1.
     */
    private void adjustScrollSpeed(int direction) {
        int newSpeed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed + direction;
        // 确保速度在有效范围内
        int maxSpeed = 100;
        newSpeed = Math.min(newSpeed, maxSpeed);
        newSpeed = Math.max(newSpeed, 1);

        // The clamped speed is saved in the config and sent to LayoutCore so both hold the same
        // value.
        configChanger.autoScrollSpeedTo(newSpeed); // 更新配置中的速度

        layoutCore.setConfigScrollSpeed(newSpeed); // 应用新的速度设置
        // 显示当前速度到用户界面
        APP.showToast(APP.getString(R.string.tip_scroll_speed) +(101 - newSpeed));
    }

    /*
     * Sets up and drives a reading screen once a book has been opened: onBookOpenSuccess either stops
     * early to retry or fail, or goes on to set page layout constants, build helpers, start
     * reading-duration and tracking, and request a screen orientation. setupReadMenu wires the menu
     * bar's slider, step buttons and chapter buttons to bookController. It also builds the
     * page-division and navigation callbacks that report progress back to that same bar.
     * showReadFontWindow builds the font and style window from ConfigMgr data and clears the current
     * window when it closes. State is shared through public fields, which static helpers that take the
     * fragment read and change.
     */

    /**
     * Binds the slider, step buttons and previous/next/reset buttons to bookController, and builds
     * the callbacks that report division and navigation progress to the same bar.
     */
    private void setupReadMenu(ReadMenu_Bar bar) {

        // 是否使用页码显示
        boolean usePageMode = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;

        // 设置进度条
        bar.initWindowReadProgress(layoutCore, usePageMode, 0, layoutCore.isTwoPage() ? 2 : 1);

        // Read once when the menu is built; the slider, step and chapter handlers all pass it to
        // recordPosition before they move.
        final String position = layoutCore.getPosition();

        // 进度拖动监听
        bar.setListenerChangeSeek(new ChangeSeekListener() {

            @Override
            public void onSeekChanged(View v, float progress) {
                // The floating view is hidden before every slider jump.
                setKnowledgeFloatViewVisible(false);
                bookController.recordPosition(position);
                if (usePageMode)
                    bookController.jumpToPage((int) progress);
                else {
                    // In progress mode the slider value is scaled by 10000, so a value of 5000
                    // reaches seekToProgress as 0.5.
                    bookController.jumpToPercent(progress / 10000.0f);
                }
                relayRefreshBar(BookBrowserFragment.this);
                BEvent.event("bkmu1002");
            }
        });

        bar.setListenerSeekBtnClick(new ListenerSeekBtnClick() {

            // b4 and b3 win over the offset b2. In page mode b1 + b2 is the target page, so b1 =
            // 10 and b2 = -1 jumps to page 9. Otherwise only the sign of b2 chooses next or
            // previous, and 0 does nothing.
            @Override
            public void onClick(int b1, int b2, boolean b3, boolean b4) {
                bookController.recordPosition(position);
                // Type-10 books differ: b3 moves a whole chapter rather than a page, b3 and b4
                // return at once, and every other path ends by setting groupPageSeeked.
                if (bookController.getBookItem().mType != 10) {
                    if (b4) {
                        bookController.prevPage(0, 0);
                    } else if (b3) {
                        bookController.nextPage(0, 0);
                    } else if (usePageMode) {
                        bookController.jumpToPage(b1 + b2);
                    } else if (b2 > 0) {
                        bookController.nextPage(0, 0);
                    } else if (b2 < 0) {
                        bookController.prevPage(0, 0);
                    }
                } else {
                    if (b3) {
                        bookController.nextChapter();
                        return;
                    }
                    if (b4) {
                        bookController.prevPage(0, 0);
                        return;
                    }
                    if (usePageMode) {
                        bookController.jumpToPage(b1 + b2);
                    } else if (b2 > 0) {
                        bookController.nextPage(0, 0);
                    } else if (b2 < 0) {
                        bookController.prevPage(0, 0);
                    }
                    groupPageSeeked = true;
                }
            }
        });

        bar.setPreNextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag must be a non-null String; a null tag throws on the compare, and a tag
                // of another type throws on the cast.
                String tag = (String) v.getTag();
                if (tag.equalsIgnoreCase("Reset")) {
                    // This local position shadows the captured one; the jump happens only when a
                    // saved position exists, but the menu is shown again in every case.
                    String position = bookController.getSavedPosition();
                    if (position != null) {
                        bookController.jumpToPosition(position);
                        relayRefreshBar(BookBrowserFragment.this);
                    }
                    relayShowMenuBar(BookBrowserFragment.this, bar);
                } else if (tag.equalsIgnoreCase("Pre")) {
                    setKnowledgeFloatViewVisible(false);
                    // The tracked chapter number is one-based, so chapter index 4 is reported as
                    // "5".
                    ReadEventTracker.trackPrevChapter(getBookIdString(), getBookName(),
                            "" + (getCurrentChapterIndex() + 1));
                    bookController.recordPosition(position);
                    // At the first chapter only a toast is shown and the position stays where
                    // recordPosition left it.
                    if (!bookController.hasPrevChapter()) {
                        APP.showToast(com.syhzx.txtFree.R.string.read_pre_Chap_frist);
                    } else {
                        bookController.prevChapter();
                        relayRefreshBar(BookBrowserFragment.this);
                    }
                    relayShowMenuBar(BookBrowserFragment.this, bar);
                } else if (tag.equalsIgnoreCase("Next")) {
                    setKnowledgeFloatViewVisible(false);
                    ReadEventTracker.trackNextChapter(getBookIdString(), getBookName(),
                            "" + (getCurrentChapterIndex() + 1));
                    bookController.recordPosition(position);
                    BehaviorLogger.getInstance().log("CLI_bkmu1001", "ReadMenu");
                    // At the last chapter only a toast is shown. Unlike Pre, a successful Next
                    // does not refresh the bar here, and the chapter load follows 200 ms later.
                    if (!bookController.hasNextChapter()) {
                        APP.showToast(com.syhzx.txtFree.R.string.read_next_Chap_last);
                    } else {
                        bookController.nextChapter();
                        getRootView(BookBrowserFragment.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadChapter(BookBrowserFragment.this, false, false);
                            }
                        }, 200);
                    }
                    relayShowMenuBar(BookBrowserFragment.this, bar);
                }
            }
        });
        // The division callback is needed only when positions are shown as page numbers. onChange
        // forwards the engine's ratio to the bar, and onEnd reports 99 and schedules a refresh.
        if (usePageMode) {
            dividePageCallback = new JNIDividePageCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    bar.onChangeDivideStatus(99);
                    scheduleRefresh(BookBrowserFragment.this);
                }

                @Override
                public void onChange(int pRatio) {
                    bar.onChangeDivideStatus(pRatio);
                }
            };
        } else {
            dividePageCallback = null;
        }

        // Built in both modes; a successful navigation reports 99 to the bar, the same value the
        // division callback sends on its end.
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                bar.onChangeDivideStatus(99);
            }
        };
    }

    /**
     * Post-open setup. If the book failed to open, it shows a progress dialog for retryable errors
     * or reports failure and finishes, then returns. Otherwise it configures layout, helpers,
     * tracking and orientation. eventType is only forwarded to dispatchPageEvent.
     */
    private final void onBookOpenSuccess(int eventType) {
        activity.restScreenOn();
        // Both pause flags are cleared first; error 613 sets isPaused again further down.
        isPaused = false;
        isPaused2 = false;
        // Serialized-EPUB branch. The casts need bookController to be a CatalogReadController
        // here, or they throw ClassCastException.
        if (isSerializedEpub()) {
            if (bookController.isChapterLoaded()) {
                if (isScrollingFlag(BookBrowserFragment.this)) {
                    insertChapterPageAd();
                    layoutCore.setCatalogStatus(((CatalogReadController) bookController).isCatalogCompleted());
                    if (bookController.getBookItem() != null) {
                        // The book's end status becomes 1 when the catalog is complete and 0
                        // otherwise, so it matches what was just passed to setCatalogStatus.
                        bookController.getBookItem().mBookOverStatus = ((CatalogReadController) bookController).isCatalogCompleted() ? 1 : 0;
                    }
                }
            }
        } else {
            // For other books the engine is told the catalog is complete only when the stored end
            // status is already 1.
            if (bookController.getBookItem() != null && bookController.getBookItem().mBookOverStatus == 1) {
                layoutCore.setCatalogStatus(true);
            }
        }

        if (!isSerializedEpub()) {
            if (bookController.isChapterLoaded()) {
                insertChapterPageAd();
            }
        }

        // Online presenters are attached here and attached again further down, after initOnline.
        if (bookController instanceof OnlineReadPresenter) {
            ((OnlineReadPresenter) bookController).attachFragment(this);
        }
        if (!isBookEncrypted) {
            if (!TextUtils.isEmpty(bookDetailData)) {
                if (shouldShowNotice()) {
                    // The position is reset only when createPosition returns non-null; otherwise
                    // the earlier position stands.
                    String tempPosition = core.createPosition(0, 1, false);
                    if (tempPosition != null) {
                        bookController.setPositionLocal(tempPosition);
                    }
                } else {
                    firstPage = false;
                }

            }
        }
        boolean chapterLoaded = bookController.isBookOpened();

        feeEnabled = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        if (!chapterLoaded) {
            boolean retry = false;
            if (isSerializedEpub()) {
                ZLError error = layoutCore.getOpenError();
                // Only these error codes on a serialized EPUB count as retryable. Any other code,
                // a null error, or a non-serialized book takes the failure path below.
                if (error != null && (error.code == 601
                        || error.code == 603
                        || error.code == 607
                        || error.code == 608
                        || error.code == 609
                        || error.code == 610
                        || error.code == 613)) {
                    retry = true;
                    if (error.code == 601 || error.code == 603) {
                        chapRetryCount++;
                    }
                    // The cancellable dialog appears only without bookDetailData. Cancelling
                    // closes the screen unless a download is still pending for this fragment.
                    if (TextUtils.isEmpty(bookDetailData)) {
                        String cancel = getResources().getString(com.syhzx.txtFree.R.string.opening_tip);
                        showProgressDialog(cancel, new APP.DownloadCancelCallback() {
                            @Override
                            public void onCancel(Object obj) {
                                if (!isDownloadPendingOf(BookBrowserFragment.this)) {
                                    setScrollingFlag(BookBrowserFragment.this, true);
                                    BookShelfManager.getInstance().cancelOpen();
                                    finish();
                                }
                            }

                        }, null);
                    }
                    if (error.code == 613) {
                        isPaused = true;
                    }
                }
            }
            if (!retry) {
                // Stays -1 when the layout core is null or reports no error, so the failure
                // message still carries a number.
                int errorCode = -1;
                if (layoutCore != null && layoutCore.getOpenError() != null)
                    errorCode = layoutCore.getOpenError().code;
                finishOpenFailure(9, null,
                        "on onJNIEventBookOpenSuccess" + " -- getOpenError=" + errorCode
                                + "::");
                finish();
            }
            // Both the retry and the failure paths end here, so none of the setup below runs for a
            // book that did not open.
            return;
        } else {
            // Covers a serialized EPUB whose chapters are not loaded yet; the loaded case was
            // already handled near the start of the method.
            if (isSerializedEpub() && !bookController.isChapterLoaded()) {
                if (isScrollingFlag(BookBrowserFragment.this)) {
                    insertChapterPageAd();
                    layoutCore.setCatalogStatus(((CatalogReadController) bookController).isCatalogCompleted());
                    if (bookController.getBookItem() != null) {
                        bookController.getBookItem().mBookOverStatus = ((CatalogReadController) bookController).isCatalogCompleted() ? 1 : 0;
                    }
                }
            }
        }
        updateAdExtras();

        // The ad side is told the chapter index only once per fragment, and a negative index from
        // getPositionChapIndex is raised to 0.
        if (!chapterIndexNotified) {
            chapterIndexNotified = true;
            int index = core.getPositionChapIndex(bookController.getChapterStartPosition());
            if (index < 0) {
                index = 0;
            }
            notifyChapterIndexToAd(index);
        }


        updateAdExtras();

        // These are static fields, so the values chosen here apply to every reader that uses them:
        // 8/8/8/8/20 for an unloaded serialized EPUB, and 1/1/1/1/4 otherwise.
        if (isSerializedEpub() && !bookController.isChapterLoaded()) {
            PageLayoutConstants.headerHeight = 8;
            PageLayoutConstants.footerHeight = 8;
            PageMarginConstants.topMargin = 8;
            PageMarginConstants.bottomMargin = 8;
            PageMarginConstants.lineSpacing = 20;
        } else {
            PageLayoutConstants.headerHeight = 1;
            PageLayoutConstants.footerHeight = 1;
            PageMarginConstants.topMargin = 1;
            PageMarginConstants.bottomMargin = 1;
            PageMarginConstants.lineSpacing = 4;
        }
        configId = 1 + layoutCore.getChapIndexCur();
        ideaMarkController.applyConfig(configId, configChangeListener);
        setChapterIndex(bookController.getChapterId());
        onPageTurnEnd();
        initTouchListener();
        initKeyListener();
        // A new FlipHelper is built on every successful open, replacing the one from a previous
        // open.
        autoScrollHelper = new FlipHelper(activity, bookView, highLighter, layoutCore, bookController);
        if (bookController instanceof OnlineReadPresenter) {
            OnlineReadPresenter presenter = (OnlineReadPresenter) bookController;
            presenter.initOnline();
            presenter.loadContent(false, null);
            presenter.startTracking();
            presenter.attachFragment(this);
        }

        // The widget is created only once. If the proxy returns null, setup is skipped here and
        // tried again on the next open.
        if (readWidget == null) {
            BusinessProxy businessProxy = ProxyFactory.createProxy(BusinessProxy.class);
            readWidget = businessProxy.getReadWidget(getActivity(), rootLayout);
            if (readWidget != null) {
                readWidget.initDataManager(String.valueOf(bookController.getBookItem().mBookID),
                        getChapterPageCount());
                readWidget.setBookName(bookController.getBookItem().mName);
                readWidget.setFileName(bookPath);
            }
        }
        BookItem bookItem = bookController.getBookItem();
        // A missing book item gives the id "0". The lines below call getBookItem() directly, so
        // the item is expected to be present from here on.
        this.bookId = bookItem == null ? "0" : String.valueOf(bookItem.mBookID);
        if (bookItem != null) {
            // A cover is downloaded only for books with a non-zero id whose cover file is not on
            // disk yet.
            if (bookItem.mBookID != 0 && !FILE.isExist(bookItem.mCoverPath)) {
                String url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
                String path = PATH.getCoverPathName(bookItem.mFile);
                VolleyLoader.getInstance().get(url, path, null);
            }
        }
        if (bookController.getBookItem().mResourceType == 1) {

            // 上报杂志埋点
            Map<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(bookController.getBookItem().mBookID));
            map.put("magazingID", String.valueOf(bookController.getBookItem().mResourceId));
            map.put("src", String.valueOf(bookController.getBookItem().mBookSrc));
            map.put("bookname", bookController.getBookItem().mName);
            BEvent.event("bk_magazine", map);

            chapterListener = new ChapterHelper(activity, layoutCore, bookController);
            // A non-zero stored int under the resource id counts as subscribed. If it is absent or
            // zero, a subscription count above 0 is used instead.
            if (!isPaused3)
                isPaused3 = SPHelper.getInstance().getInt(
                        String.valueOf(bookController.getBookItem().mResourceId), 0) == 0 ? false
                        : true;
            if (isPaused3 == false)
                isPaused3 = MagazineSubscriptionManager.getInstance().getSubscribeCount(
                        bookController.getBookItem().mResourceId) > 0;
            if (isPaused3 == true) {
                chapterListener.onSubscribed();
            }
        }

        // The first-run guide needs no bookDetailData, an unset "guideNew12" flag and a non-free
        // user, and it stays hidden while TWS is enabled. The free-user check is made again on
        // dismissal, which may then go to page index 1 instead of the menu.
        if (TextUtils.isEmpty(bookDetailData) && !SPHelperTemp.getInstance().getBoolean("guideNew12", false) && !ReadPermissionHelper.isFreeUser()) {
            if (twsManager != null && twsManager.enabled) {
            } else {
                if (guideUI == null) {
                    guideUI = new GuideUI();
                }
                guideUI.showGuideReaderCenter(getActivity(), "guideNew12");
                guideShown = true;
                guideUI.setmIDismissListener(new GuideUI.DismissListener() {
                    @Override
                    public void onDismiss(String name) {
                        if ("guideNew12".equals(name)) {
                            if (ReadPermissionHelper.isFreeUser()) {
                                setPageIndex2(BookBrowserFragment.this, 1);
                            } else {
                                showMenu();
                            }
                        }
                    }
                });
            }
        }
        galleryManager = new GalleryManager(activity, layoutCore);

        readDuration();
        if (bookDetailMode != 0) {
            layoutCore.onGotoPosition(core.createPosition(bookDetailMode - 1, 0, false));
        }
        // Relations are requested only for books with a non-zero id; the result arrives later
        // through relationListener.
        if (bookController.getBookItem().mBookID != 0) {
            RelationManager.getInstance().loadRelation(bookController.getBookItem().mBookID, 3, 1, relationListener);
        }

        canFinishAfterResult = true;
        if (bookView != null) {
            bookView.setCallOnJNIEventBookOpenSuccess(true);
        }
        adReadDuration.setBookId(bookId);

        readDuration.setBookId(bookId);
        String chapterId = String.valueOf(getCurrentChapterId());
        // While TTS runs, the chapter id is added to adReadDuration; otherwise the chapter index,
        // not the id, is added to readDuration.
        if (ttsController != null && ttsController.isRunning()) {
            adReadDuration.appendChapter(chapterId);
        } else {
            String index = String.valueOf(bookController.getChapterIndex());
            readDuration.appendChapter(index);
        }
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = bookId;
        data.page_name = bookController.getBookItem().mName;
        data.cli_res_type = "show";
        Map<String, String> ext = new ArrayMap<String, String>();
        ext.put("cid", String.valueOf(bookController.getChapterId()));
        ext.put("tg", String.valueOf(bookController.getBookItem().mType));
        data.ext = ext;
        Util.showEvent(data);
        // The engine's network chapter limit is raised only when the book reports new chapters, so
        // a count of 0 leaves it unchanged.
        if (bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mNewChapCount > 0) {
            layoutCore.setNetMaxChapterIndex(bookController.getBookItem().mNewChapCount);
        }
        if (bookController != null && bookController.getBookItem() != null) {
            // The update-notify state is fetched only for unfinished online books (end status 0,
            // non-zero id) whose chapters are not loaded.
            if (!bookController.isChapterLoaded() && bookController.getBookItem().mBookID != 0 && bookController.getBookItem().mBookOverStatus == 0) {
                fetchUpdateNotifyState();
            }
        }
        showDeleteContentDialog();

        loadBookRecommend();

        removeBookCache();

        onAdStateChanged(false, true);
        updateHeaderVisibility(false);
        showVipToast(getBookIdString());
        loadBookConfig(getBookIdString());
        // SerialBookManager is skipped in lite mode and for books with id 0. An existing manager
        // is reused, with its render config and book binding refreshed.
        if (!FreeControl.getInstance().isCurrentLiteMode()) {
            if (bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID != 0) {
                if (adController2 == null)
                    adController2 = new SerialBookManager();
                adController2.setRenderConfig(configChanger.getRenderConfig());
                adController2.bindBook(this, bookController, layoutCore, bookController.getBookItem().mBookID);
                adController2.setBookId(bookController.getBookItem().mBookID);
            }
        }
        // When TWS is enabled, it starts from the position twsManager supplies.
        if (twsManager.enabled) {
            mStartTWS(twsManager.getStartPosition(), 0);
        }
        dispatchPageEvent(eventType, 1, false, null);

        mPresenter.loadBookInfo(getBookIdString());

        updateCircleInfo();
        isAdDrawn = true;
        // When the direction is not 1, or a free-mode ad is showing, the screen goes portrait, the
        // dialog view is requested and isAdVideoPlaying is set; otherwise it goes landscape. Both
        // changes run 200 ms later.
        if (getScreenDirection() != 1 || isFreeModeShowingAd()) {
            isAdVideoPlaying = true;
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity2(BookBrowserFragment.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getActivity2(BookBrowserFragment.this).getAlertDialogController().requestView();
                }
            }, 200);
        } else {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity2(BookBrowserFragment.this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }, 200);
        }

        createChapterRecord();
        // The presenter may be null, so the book-loaded notice and the chapter request are guarded
        // separately from the loadBookInfo call above.
        if (mPresenter!=null){
            mPresenter.onBookLoaded(getBookIdString(),getBookName());
            mPresenter.requestChapter(getBookIdString(),false);
        }
    }

    /**
     * The window needs layouts, themes and styles; if any of those lists is empty, nothing is
     * shown.
     */
    private void showReadFontWindow() {
        if (ConfigMgr.getInstance().getLayouts().size() == 0 || ConfigMgr.getInstance().getThemes().size() == 0 || ConfigMgr.getInstance().getStyles().size() == 0) {
            return;
        }

        // The WindowReadFont constructor's layout: 0 when the book's text direction can't change,
        // 1 horizontal, 2 vertical.
        int pageType = 0;
        if (bookController.canChangeLayout()) {
            if (ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
                pageType = 2;
            } else {
                pageType = 1;
            }
        }

        WindowReadFont window = new WindowReadFont(getActivity(), bookController, layoutCore.getLanguageMode(), pageType, isFreeModeShowingAd());
        window.setSerialBookManager(adController2);
        // Kept as the current window so later code can reach it; the close listener sets the
        // current window back to null.
        currentWindow3 = window;
        String familyName = configChanger.getRenderConfig().getFontFamily();
        if (familyName != null) {
            familyName.equals("");
        }

        window.isImmersive = isImmersive2();
        int fontSize = configChanger.getRenderConfig().getFontSize();
        window.setListener(fontSize, fontListener);

        window.setUserSet(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.getInstance().getReadConfig().mUseLayout, ConfigMgr.getInstance().getReadConfig().mUseStyle);

        window.setSummaryMap(ConfigMgr.getInstance().getThemes(), ConfigMgr.getInstance().getStyles(),
                ConfigMgr.getInstance().getLayouts());

        window.setListenerStyleItem(styleSelectListener);
        setupReadTypeWindow(window);
        // On close, a pending selection is cleared and logged as a brightness click tagged with
        // the day or night mode. Then the navigation bar is closed, guide 19 is dismissed if it is
        // showing, and the current window is cleared.
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int eventType) {
                if (isSelecting(BookBrowserFragment.this)) {
                    setSelecting(BookBrowserFragment.this, false);

                    Map<String, String> map = new ArrayMap<String, String>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    map.put("book_type", bookType);
                    BEvent.clickEvent(map, true, null);
                }
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
                if (guideOf(BookBrowserFragment.this) != null && guideOf(BookBrowserFragment.this).getGuideSN() == 19) {
                    guideOf(BookBrowserFragment.this).dismiss();
                }
                setCurrentWindow(BookBrowserFragment.this, null);

            }

            @Override
            public void onOpened(int eventType) {
            }
        });
        // The orientation menu and the "guideOld19" guide are set up only after the window has
        // been handed to mControl.
        mControl.show(900000001, window);
        setupScreenOrientationMenu(window.getWindowReadType());
        showGuide("guideOld19");
    }

    /**
     * Static accessor for code that has only the fragment instance.
     */
    public static boolean getTouchEnabled(BookBrowserFragment fragment) {
        return fragment.touchEnabled;
    }

    /**
     * Static accessor reporting whether onBookOpenSuccess showed the first-run guide.
     */
    public static boolean getGuideShown(BookBrowserFragment fragment) {
        return fragment.guideShown;
    }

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
    /*
     * Registers as the native engine's event, token-loading and chapter-keyword callback, so calls
     * from the layout core arrive on this object alongside the font-switch observer and fragment
     * listener calls.
     */

    public static float accessViewOffset(BookBrowserFragment fragment, View view, boolean flag) {
        return fragment.getViewTranslation(view, flag);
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
            int indexOfChild = rootLayout.indexOfChild(bookView);
            rootLayout.addView(bgView, indexOfChild + 1, new FrameLayout.LayoutParams(-1, -1));
            rootLayout.addView(fontView, indexOfChild + 2, new FrameLayout.LayoutParams(-1, fontBitmap.getHeight()));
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
            PageController ttsController = this.ttsController;
            // Speech counts as running only if the speech controller exists and reports that it is
            // running.
            return AdUtil.getReadPageAdBundle(adEnabled, bookIdStr, chapterIdStr, chapterId, "", pageMinPercentInChapter, hasPrevChap,
                    mIsAutoScrolling, mEnableVolumeKey, chapTailPageCur, mBookEffectMode, nightTheme, mScreenDirection,
                    ttsController != null && ttsController.isRunning(), isLandscape(), timeFree, true, freeMode, asset, isLocalBook(), isSerializedEpub(), isVipUser());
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
        progress.setListenerChangeSeek(new ChangeSeekListener() {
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
                        BookBrowserFragment.this.bookController.prevPage(0, 0);
                    } else if (isNext) {
                        BookBrowserFragment.this.bookController.nextPage(0, 0);
                    } else if (showByPage) {
                        BookBrowserFragment.this.bookController.jumpToPage(current + step);
                    } else if (step > 0) {
                        BookBrowserFragment.this.bookController.nextPage(0, 0);
                    } else if (step < 0) {
                        BookBrowserFragment.this.bookController.prevPage(0, 0);
                    }
                } else {
                    if (isNext) {
                        BookBrowserFragment.this.bookController.nextChapter();
                        return;
                    }
                    if (isPrev) {
                        BookBrowserFragment.this.bookController.prevPage(0, 0);
                        return;
                    }
                    if (showByPage) {
                        BookBrowserFragment.this.bookController.jumpToPage(current + step);
                    } else if (step > 0) {
                        BookBrowserFragment.this.bookController.nextPage(0, 0);
                    } else if (step < 0) {
                        BookBrowserFragment.this.bookController.prevPage(0, 0);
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
                    String resetPosition = BookBrowserFragment.this.bookController.getSavedPosition();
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
        mPresenter.onReadModeChanged(3, ttsController.getVoiceName());
        ttsController.setTwsMode(true);
        updateTtsStartUi();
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
            manager.setChapterLoading(chapterId, true);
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
                if (ttsController.isStatus(TTSStatus.Play)) {
                    ttsController.setNotifyEnabled(false);
                    ttsController.pause();
                    FragmentPresenter mPresenter = this.mPresenter;
                    if (mPresenter != null) {
                        ((BookBrowserPresenter) mPresenter).onTtsStateChanged(3, null);
                    }
                    ttsController.setNotifyEnabled(true);
                }
            } else if (ReadPermissionHelper.isTwsMode()) {
                twsManager.pausePlay(false);
            }
            Config_Read readConfig = ConfigMgr.getInstance().getReadConfig();
            // Any non-zero `mTTSMode` becomes 1; for example, 2 becomes 1.
            int ttsModeIndex = readConfig.mTTSMode == 0 ? 0 : 1;
            WindowReadTTS ttsWindow = new WindowReadTTS(getActivity().getApplicationContext());
            currentWindow5 = ttsWindow;
            ttsWindow.isImmersive = isImmersive2();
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
                            BookBrowserFragment.this.ttsController.resume();
                        } else if (ReadPermissionHelper.isTwsMode()) {
                            BookBrowserFragment.this.twsManager.resumePlay();
                        }
                        // During auto reading, the presenter is also told state 2 once playback
                        // resumes.
                        if (isSelecting(BookBrowserFragment.this) && BookBrowserFragment.presenterOf(BookBrowserFragment.this) != null) {
                            ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).onTtsStateChanged(2, null);
                        }
                    }
                    BookBrowserFragment.getActivity2(BookBrowserFragment.this).setProgressDialogNeedHideNavBar(false);
                    SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
                    BookBrowserFragment.setTtsWindow(BookBrowserFragment.this, null);
                    if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                        SystemBarUtil.setSystemBarEnabled(BookBrowserFragment.getSystemBarTintManager(BookBrowserFragment.this), false);
                        BookBrowserFragment.getActivity2(BookBrowserFragment.this).hideSystemStatusBar();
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
            ttsWindow.init(ReadPermissionHelper.isTwsMode() ? twsManager.getSpeed() : readConfig.mTTSSpeed, (int) ReadPermissionHelper.timeout,
                    ttsController.getLocalVoices(), ttsController.getLocalVoiceNames(), ttsController.getOnlineVoices(),
                    ttsController.getOnlineVoiceNames(), ttsController.getVoiceTypes());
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
                map1.put("down_voice", !ttsController.isVoiceDownloaded() ? "1" : "0");
                map1.put("voice", !ReadPermissionHelper.isTwsMode() ? ttsController.getVoiceName() : "1");
                data.ext = map1;
                Util.showEvent(data);
            } catch (Throwable e) {}
        }
    }

    /*
     * Runs the book reading screen: a fragment that holds the native layout handle (layoutCore), the
     * book controller and helper objects, and takes engine events through the JNI callback interfaces
     * it implements. When page division ends, onPageFontsReady refreshes the info bar, checks for
     * unsupported fonts and then passes control to dividePageCallback or, without one, to
     * finishDividePage. Page refreshes and reload enabling are deferred on the fragment's handler so
     * that bursts of requests collapse into one run. Open failures become a toast, an "open_error"
     * event and, for some codes, an error report in handleOpenError. Tagging popups are placed next to
     * a text rect and shown through mControl, and a long run of static accessors lets other classes
     * read and set fields and call private methods.
     */
    /*
     * 书页面
     */

    /**
     * Called once division is done: the info bar is refreshed first, then unsupported fonts are
     * checked and reported, and only then is the end of division signalled, so listeners see the
     * fonts tip already shown.
     */
    private final void onPageFontsReady() {
        layoutCore.onRefreshInfobar();

        if (bookController.needCheckFonts()) {
            // Names of fonts the engine can't render; the array goes through
            // TypefaceManager.fixZYFontName before it is logged and passed to showLostFontsTip.
            String[] hasUnFontsName = layoutCore.getUnSupportFonts();

            //对字体表进行修正
            TypefaceManager.getInstance().fixZYFontName(hasUnFontsName);

            if (hasUnFontsName != null) {
                for (int i = 0; i < hasUnFontsName.length; i++) {
                    LOG.E("LOG", "unsp font:" + hasUnFontsName[i]);
                }
            }
            showLostFontsTip(hasUnFontsName);
        }

        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        } else {
            finishDividePage();
        }
    }

    /**
     * 延迟进行刷新
     */
    private void sendDelayedRefresh() {
        // Any request made while one is already pending is dropped, so ten calls within 200 ms
        // give a single onRefreshPage(true).
        if (isRefreshPosted) {
            return;
        }
        isRefreshPosted = true;
        // Removing before posting keeps at most one copy of refreshPageRunnable in the handler queue.
        getHandler().removeCallbacks(refreshPageRunnable);
        getHandler().postDelayed(refreshPageRunnable, 200L);
    }

    /**
     * Decides autoStartFlag by checking whether a hash of this book and the current user appears
     * in the comma-separated "serialNotify" preference.
     */
    private void checkSerialNotify() {

        String serialNotify = SPHelperTemp.getInstance().getString("serialNotify", "");
        if (StringUtil.isEmpty(serialNotify)) {
            autoStartFlag = false;
            return;
        }
        String[] sArr = serialNotify.split(",");
        if (sArr.length == 0) {
            autoStartFlag = false;
            return;
        }
        String userName = Account.getInstance().getUserName();
        // With no user name or bookId the method returns and leaves autoStartFlag as it was,
        // unlike the two earlier exits that clear it.
        if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(bookId)) {
            return;
        }
        boolean contain = false;
        // The key is the String hashCode of bookId followed by userName, written in decimal, so a
        // negative hash keeps its minus sign; a stored list "12,-7" matches only when that hash is
        // exactly 12 or -7.
        int bookHashCode = (bookId + userName).hashCode();
        for (String s : sArr) {
            if (s.equals(String.valueOf(bookHashCode))) {
                contain = true;
                break;
            }
        }
        autoStartFlag = contain;
    }

    private boolean isDivideRunning() {
        return bookInfo != null && bookInfo.isDividing();
    }

    private final void notifyDividePageChange(int pageIndex) {
        // The field is read once into a local so the null check and the call use the same
        // reference even if the field is reset in between.
        JNIDividePageCallback callback = dividePageCallback;
        if (callback != null) {
            callback.onChange(pageIndex);
        }
    }

    private final void notifyDividePageStart() {
        JNIDividePageCallback callback = dividePageCallback;
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Unlike sendDelayedRefresh there is no pending flag, so each call cancels the earlier post
     * and restarts the 200 ms delay; steady calls keep pushing the run later.
     */
    private void repostDelayed(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
        getHandler().postDelayed(runnable, 200L);
    }

    /**
     * Maps openErrorInfo.code to a toast text, may send an error report for codes 1 and 9, and
     * always records an "open_error" event carrying the code, bookId and bookPath.
     */
    private void handleOpenError(String msg) {
        if (openErrorInfo == null || openErrorInfo.code == 0) {
            return;
        }
        // Starts from the stored message, so cases that don't replace it, such as 20706, show that
        // message as-is.
        String toastTxt = openErrorInfo.message;
        switch (openErrorInfo.code) {
            case 2:
            case 3:
                toastTxt = getString(R.string.tip_openbook_fail);
                break;
            case 4:
                toastTxt = getString(R.string.tip_openbook_fail_nosupport);
                break;
            case 20704:
                // Code 20704 keeps a non-empty stored message and uses the DRM-expired text only
                // when the message is empty.
                if (TextUtils.isEmpty(toastTxt)) {
                    toastTxt = getString(R.string.tip_openbook_fail_drm_expired);
                }
                break;
            case 20706:
                break;
            case 20707:
                toastTxt = getString(R.string.tip_openbook_fail_drm_usr_invalid);
                break;
            case 6:
                toastTxt = getString(R.string.tip_openbook_fail_drm_net_invalid);
                break;
            case 7:
                toastTxt = getString(R.string.tip_openbook_fail_drm_no_timestamp);
                break;
            case 8:
                toastTxt = getString(R.string.tip_openbook_fail_drm_invalid);
                break;
            case 10:
                toastTxt = getString(R.string.tip_net_error);
                break;
            case 1:
            case 9:
                // A network type of -1 selects the refresh/network tip; any other type gives the
                // generic open failure text.
                if (Device.getNetType() == -1) {
                    toastTxt = getString(R.string.refresh_tip_error);
                } else {
                    toastTxt = getString(R.string.tip_openbook_fail);
                }

                if (!isAdLoading && ReportHelper.shouldReport(bookPath)) {
                    // Serialized EPUBs take the engine's last error, other books take the open
                    // error; that error's code and text fill the report.
                    ZLError outError = isSerializedEpub() ? layoutCore.getLastError() : layoutCore.getOpenError();
                    ArrayMap<String, String> parames = new ArrayMap<>();
                    parames.put("book_id", getBookIdString());
                    parames.put("bookPath", bookPath);
                    if (isSerializedEpub()) {
                        parames.put("serialized_epub_mark", String.valueOf(1));
                        // The chapter index from the engine position is zero-based, so the report
                        // gets index + 1; a position in the first chapter reports "1".
                        parames.put("chapter_id", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition()) + 1));
                    }
                    // A missing error or a code of 0 or less sends no report at all.
                    if (outError != null && outError.code > 0) {
                        // Error code 408 hands the book item to APP.setReDownloadBookItem instead
                        // of sending a report.
                        if (outError.code == 408) {
                            APP.setReDownloadBookItem(bookController.getBookItem());
                        } else {
                            parames.put("scene_reason_code", String.valueOf(outError.code));
                            String errorMsg = outError.toString();
                            if (isSerializedEpub()) {
                                // For serialized EPUBs the message holds both engine errors, the
                                // last error and then the open error, with an empty string when
                                // the latter is null.
                                String serialErrorMsg = "getLastError=" + errorMsg + " ; getOpenError=" + (layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
                                errorMsg = serialErrorMsg;
                            }
                            parames.put("error_msg", (msg == null ? "" : msg) + errorMsg);
                            // Only codes 1 and 9 reach this line, so code 1 reports "6" and code 9
                            // reports "7".
                            parames.put("scene_reason", openErrorInfo.code == 1 ? "6" : "7");
                            parames.put("isOpenBook", canFinishAfterResult ? "0" : "1");
                            if (canFinishAfterResult) {
                                ReportSender.getInstance().report(parames);
                            } else {
                                ReportHelperLegacy.report(ReportField.OPEN_BOOK, parames);
                            }
                        }
                    }
                }
                break;
            default:
                // For codes with no case, a serialized EPUB with canFinishAfterResult set shows
                // the chapter failure text; all other books get the generic open failure text.
                if (isSerializedEpub() && canFinishAfterResult) {
                    toastTxt = getString(R.string.chapter_accept_fail);
                } else {
                    toastTxt = getString(R.string.tip_openbook_fail);
                }
        }
        // The event is sent for every non-zero code, whether or not a report went out.
        ArrayMap<String, String> tj = new ArrayMap<>();

        tj.put("reason", String.valueOf(openErrorInfo.code));
        tj.put("bookid", bookId);
        tj.put("bookname", bookPath);

        BEvent.event("open_error", tj);

        // No toast is shown when the chosen text is empty, for example code 20706 with no stored
        // message.
        if (!TextUtils.isEmpty(toastTxt)) {
            APP.showToast(toastTxt);
        }
    }

    /**
     * Builds a TaggingView for key and shows it as a popup above or below rect, keeping it inside
     * bookView's measured width and pointing its triangle at the middle of rect.
     */
    private final void showTaggingTip(String key, final Rect rect, View.OnClickListener clickListener) {
        final int screenWidth = bookView.getMeasuredWidth();
        final int screenHeight = bookView.getMeasuredHeight();
        final int margin_l = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
        final int margin_r = margin_l;
        final int margin_t = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        final int margin_b = margin_t;
        // Shifting left by 2 makes four times margin_l; with a 30 px margin on a 1080 px display
        // the tagging content gets 960 px.
        int wm = margin_l << 2;
        int width = DeviceInfor.DisplayWidth(getActivity()) - wm;

        TaggingLayout container = new TaggingLayout(getActivity());
        TaggingView taggingView = new TaggingView(getActivity().getApplicationContext(), key, width);

        // The popup size is the content size plus margins on both sides, and in height also the
        // triangle's height.
        int w = taggingView.mWidth + margin_l + margin_r;
        int h = taggingView.mHeight + margin_t + margin_b
                + container.getTriangleHeight();
        // Centres the popup horizontally on rect; for rect 100..200 and w 300, x = 150 - 150 = 0,
        // and the first try is 5 px above rect.top.
        int x = rect.left + (rect.right - rect.left) / 2 - w / 2;
        int y = rect.top - h - 5;

        int triangleWidth = container.getTriangleWidth();
        float pivotY = 1;
        // A negative x is moved to the left margin and a right overflow is pulled back to leave
        // margin_r; for rect 20..60 and w 300, x = 40 - 150 = -110, which becomes margin_l.
        if (x < 0) {
            x = margin_l;
        } else {
            if (x + w > screenWidth) {
                x = screenWidth - w - margin_r;
            }
        }

        // Keeps the triangle over rect's centre after x was clamped: with centre 40, x 30 and
        // triangle width 20, the margin is 40 - (10 + 30) = 0.
        int triangleLeftMargin = (rect.left + (rect.right - rect.left) / 2)
                - (triangleWidth / 2 + x);

        container.setTriangle(triangleLeftMargin, true);

        // When there is no room above, the side with more space wins: below flips the triangle
        // downward and grows from the top, above keeps it pointing down; in both cases the height
        // is cut to the available space.
        if (y < 0) {
            int mt = rect.top - 5;
            int mb = screenHeight - rect.bottom - 5;
            if (mt < mb) {
                pivotY = 0;
                y = rect.bottom;

                container.setTriangle(triangleLeftMargin, false);
                h = mb < h ? mb : h;
            } else {
                pivotY = 1;
                h = mt < h ? mt : h;
                y = rect.top - h;
            }
        }
        ScrollView scrollView = new ScrollView(getActivity());
        // The ScrollView fixes the content width and lets tall tagging text scroll when the height
        // was cut above.
        scrollView.setLayoutParams(new WindowManager.LayoutParams(width,
                WindowManager.LayoutParams.WRAP_CONTENT));
        scrollView.addView(taggingView);
        scrollView.setVerticalScrollBarEnabled(false);

        container.addView(scrollView);
        container.setBackgroundColor(0);
        container
                .setPadding(margin_l, margin_t, margin_r, margin_b);

        if (clickListener != null) {
            taggingView.setOnClickListener(clickListener);
        }

        WindowSite mSite = new WindowSite(getActivity().getApplicationContext(), x, y, w, h);
        // Scaling is anchored at rect's centre as a fraction of the popup width: centre 150, x 0
        // and w 300 give 0.5, with the vertical pivot 1 above rect or 0 below it.
        mSite.setWindowPivotY(pivotY,
                (rect.left + (rect.right - rect.left) / 2 - x) / 1.0f / w);
        mSite.setBodyView(container);
        // Uses the same window id as the extended popup and its link handler, so showing or
        // dismissing that id affects both popups.
        mControl.show(900000002, mSite);
    }

    /**
     * Shows rich tagging content whose size is only known once it loads: the view is first added
     * invisibly to the activity, then moved into a positioned popup when its size arrives.
     */
    private final void showTaggingViewExtended(String info, final Rect rect) {
        final int margin_l = getResources().getDimensionPixelSize(
                R.dimen.padding_margin_15);
        final int margin_r = margin_l;
        final int margin_t = getResources().getDimensionPixelSize(
                R.dimen.padding_margin_10);
        final int margin_b = margin_t;

        final int wm = margin_l << 2;
        // 周边距
        final int width = DeviceInfor.DisplayWidth(getActivity()) - wm;
        final TaggingViewExtended container = new TaggingViewExtended(getActivity(), info, width, margin_l, margin_t);

        container
                .setOnClickLinkListener(new TaggingViewExtended.OnClickLinkListener() {

                    @Override
                    public void onLinkClick(String url) {
                        // The popup is dismissed before the link is handled, so the link's action
                        // happens without the popup on screen.
                        mControl.dissmiss(900000002);
                        getChapterFeeHelper(BookBrowserFragment.this).handleLink(getActivity(), bookController, url);
                    }
                });

        container
                .setOnLoadListener(new TaggingViewExtended.OnLoadListener() {

                    // Runs once the loaded content is measured; the view must leave its temporary
                    // parent before it can be added to the ScrollView below.
                    @Override
                    public void onContentSizeChanged(int w, int h) {
                        ((ViewGroup) (container.getParent())).removeView(container);
                        container.setVisibility(View.VISIBLE);
                        // Width is capped at the precomputed width (display width minus four left
                        // margins), and the placement below follows the same rules as
                        // showTaggingTip.
                        w = w > width ? width : w;

                        int screenWidth = bookView.getMeasuredWidth();
                        int screenHeight = bookView.getMeasuredHeight();
                        TaggingLayout mc = new TaggingLayout(getActivity());
                        int layoutWidth = margin_l * 2 + w;
                        h = h + margin_t * 2 + mc.getTriangleHeight();
                        int x = rect.left + (rect.right - rect.left) / 2 - layoutWidth / 2;
                        int y = rect.top - h - 5;

                        int triangleWidth = mc.getTriangleWidth();
                        float pivotY = 1;
                        if (x < 0) {
                            x = margin_l;
                        } else {
                            if (x + layoutWidth > screenWidth) {
                                x = screenWidth - layoutWidth - margin_r;
                            }
                        }

                        int triangleLeftMargin = (rect.left + (rect.right - rect.left) / 2)
                                - (triangleWidth / 2 + x);
                        mc.setTriangle(triangleLeftMargin, true);

                        if (y < 0) {
                            int mt = rect.top - 5;
                            int mb = screenHeight - rect.bottom - 5;
                            if (mt < mb) {
                                pivotY = 0;
                                y = rect.bottom;

                                mc.setTriangle(triangleLeftMargin, false);
                                h = mb < h ? mb : h;
                            } else {
                                pivotY = 1;
                                h = mt < h ? mt : h;
                                y = rect.top - h;
                            }
                        }
                        ScrollView backgroud = new ScrollView(getActivity());
                        backgroud.setLayoutParams(new WindowManager.LayoutParams(w,
                                WindowManager.LayoutParams.WRAP_CONTENT));
                        backgroud.addView(container);
                        backgroud.setVerticalScrollBarEnabled(false);
                        mc.addView(backgroud);
                        mc.setBackgroundColor(0);
                        mc.setPadding(margin_l, margin_t, margin_r, margin_b);
                        WindowSite mSite = new WindowSite(getActivity().getApplicationContext(), x, y, layoutWidth, h);
                        float hCeter = (rect.left + (rect.right - rect.left) / 2 - x) / 1.0f
                                / layoutWidth;
                        mSite.setWindowPivotY(pivotY, hCeter);
                        mSite.setBodyView(mc);
                        mControl.show(900000002, mSite);
                    }
                });

        // The view is added to the content only when the activity has a window, and is kept
        // invisible so the loading pass is not seen.
        if (getActivity().getWindow() != null)
            getActivity().addContentView(container, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        container.setVisibility(View.INVISIBLE);
        container.loadHtml();
    }

    private int getScreenDirection() {
        // Returns 0 whenever shouldIgnoreScreenDirection is true; otherwise the configured reading
        // direction.
        return shouldIgnoreScreenDirection() ? 0 :
                ConfigMgr.getInstance().getReadConfig().mScreenDirection;
    }

    /**
     * Static helpers from here on let other classes call private methods and read or assign fields
     * of a given fragment; the setters return the value they assigned.
     */
    public static void callShowDrmErrorDialog(BookBrowserFragment fragment, DrmResultInfo drmResultInfo) {
        fragment.showDrmErrorDialog(drmResultInfo);
    }

    public static int setPageIndex(BookBrowserFragment fragment, int pageIndex) {
        return fragment.pendingChapterIndex = pageIndex;
    }

    public static FrameLayout getContentLayout(BookBrowserFragment controllerFragment) {
        return controllerFragment.rootLayout;
    }

    public static String setSerialKey(BookBrowserFragment fragment, String key) {
        return fragment.chapterErrorInfo = key;
    }

    public static void callPostRunnable(BookBrowserFragment f, Runnable r) {
        f.postRunnable(r);
    }

    public static int setChapterIndex(BookBrowserFragment bookBrowserFragment, int pos) {
        // Assigns pos to brightnessLevel and returns it.
        return bookBrowserFragment.brightnessLevel = pos;
    }

    public static void dispatchDividePage(BookBrowserFragment fragment, int position) {
        fragment.notifyDividePageChange(position);
    }

    /**
     * 是否已安装词典插件
     */
    private boolean isDictInstalled() {
        // Short-circuits in order: plugin object, then the presence of "plugin.meta" in the
        // dictionary plugin folder, then the plugin's own install check.
        return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && dictPlugin.isInstall(0.0, false);
    }

    public static void callStartTts(BookBrowserFragment fragment) {
        fragment.startTts();
    }

    public static boolean setDrawing(BookBrowserFragment bookBrowserFragment, boolean drawing) {
        return bookBrowserFragment.isDrawing = drawing;
    }

    public static ReadMenu_Bar getReadMenuBar(BookBrowserFragment controllerFragment) {
        return controllerFragment.readMenuBar;
    }

    public static boolean getMenuLocked(BookBrowserFragment controllerFragment) {
        return controllerFragment.isMenuLocked;
    }

    public static void applyLayoutMode(BookBrowserFragment bookBrowserFragment, int postCode) {
        bookBrowserFragment.changeLayoutMode(postCode);
    }

    public static void callUpdateStatusLightMode(BookBrowserFragment f) {
        f.updateStatusLightMode();
    }

    public static ReadMenu_Bar setReadMenuBar(BookBrowserFragment fragment, ReadMenu_Bar readMenuBar) {
        return fragment.readMenuBar = readMenuBar;
    }

    /**
     * Shows the idea entrance only when the current page supports writing ideas; INVISIBLE instead
     * of GONE keeps the bar's layout space.
     */
    private void updateIdeaEntrance(ReadMenu_Bar menuBar) {
        boolean bSupport = layoutCore.isCurtPageSupportWriteIdea();
        int visible = bSupport ? View.VISIBLE : View.INVISIBLE;
        menuBar.setIdeaEntranceVisibility(visible);
        if (bSupport && bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID > 0) {
            // Posting to container defers the guide until after the current layout pass; support
            // is checked again inside because the page may have changed by then.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    //判断页面是否支持写想法
                    if (!layoutCore.isCurtPageSupportWriteIdea()) {
                        return;
                    }

                    if (!GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)) {
                        return;
                    }

                    // The GuideUI is created on first use and then reused for later guide
                    // requests.
                    if (guideOf(BookBrowserFragment.this) == null) {
                        setGuideUI(BookBrowserFragment.this, new GuideUI());
                    }
                    guideOf(BookBrowserFragment.this).postShow(getActivity(), getContentLayout(BookBrowserFragment.this), "guide_idea_menu_bottom");
                }
            });

        }
    }

    private boolean isJsonParam(String p) {
        // True only for a non-empty string starting with the exact, case-sensitive prefix
        // "JsonParam:".
        if (TextUtils.isEmpty(p) || !p.startsWith("JsonParam:")) {
            return false;
        }
        return true;
    }

    public static KnowledgeFloatView getKnowledgeFloatView(BookBrowserFragment readBaseFragment) {
        return readBaseFragment.knowledgeFloatView;
    }

    public static boolean callIsSerializedEpub(BookBrowserFragment fragment) {
        return fragment.isSerializedEpub();
    }

    /**
     * Schedules EnableRunnable after the system long-press timeout, and does nothing when the
     * fragment has no handler.
     */
    private void postReloadTask() {
        if (getHandler() == null)
            return;

        if (enableRunnable == null) {
            enableRunnable = new EnableRunnable();
        }

        // No earlier post is removed first, so calls made close together queue more than one run
        // of the same task.
        getHandler().postDelayed(enableRunnable, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Registers adBroadcastReceiver through the plugin local-broadcast helper for three actions:
     * the free-ad broadcast, the connectivity change and "action_no_ad_gift".
     */
    private void registerAdReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.torbedor.iReader.free.FreeAdBroadCast");
        f.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        f.addAction("action_no_ad_gift");
        PluginRely.registerReceiverLocalBroadCast(freeAdReceiver, f);
    }

    /**
     * bindListFooter calls onDataStart when the user taps the footer's failure text.
     */
    public interface FooterRetryCallback
    {
        public void onDataStart();

        public void onDataLoaded(ListView listView, ArrayList<IdeaBean> result);
    }

    /**
     * Cancels the chapter download and stops auto scrolling when the progress dialog is cancelled.
     */
    public class CancelDownloadListener implements APP.DownloadCancelCallback
    {
        /**
         * obj is cast straight to String, so the caller must pass the download key as a String,
         * and any other type throws ClassCastException. After cancelling that download, auto
         * scrolling is stopped and the engine is told the chapter load failed, the same outcome as
         * the offline branch in loadChapter.
         */
        @Override
        public void onCancel(Object obj)
        {
            ChapDownloadManager.getInstance().cancel((String) obj);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /**
     * Builds a one-line diagnostic of two files' on-disk state, checked at the moment of the call.
     * With isRenaming true the prefix is "Rename Before, " and both paths are written out. With
     * false the prefix is "Rename After, " and the paths are left out, for example "Rename After,
     * fileZero=, isHidden=false, exists=true, ...". The two halves are separated by a full-width
     * semicolon.
     */
    private String buildRenameLog(String sourcePath, String destPath, boolean isRenaming)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(isRenaming ? "Rename Before, " : "Rename After, ");

        File source = new File(sourcePath);
        sb.append("fileZero=");
        if (isRenaming)
            sb.append(sourcePath);
        sb.append(", isHidden=").append(source.isHidden());
        sb.append(", exists=").append(source.exists());
        sb.append(", canRead=").append(source.canRead());
        sb.append(", canWrite=").append(source.canWrite());

        File dest = new File(destPath);
        sb.append(" ； fileNew=");
        if (isRenaming)
            sb.append(destPath);
        sb.append(", isHidden=").append(dest.isHidden());
        sb.append(", exists=").append(dest.exists());
        sb.append(", canRead=").append(dest.canRead());
        sb.append(", canWrite=").append(dest.canWrite());

        return sb.toString();
    }

    /**
     * Answers a scroll-driven request for a chapter. Serialized EPUBs go to showHighlightAt. A
     * chapter file already on disk is appended to the engine at once. A missing file triggers a
     * download when a network type is available, or an immediate failure notice when it is not.
     */
    private final void loadChapter(int bookId, int chapIndex)
    {
        LOG.E("LOG", "CHapID:" + chapIndex);

        if (isSerializedEpub())
        {
	        showHighlightAt(bookId, chapIndex);
        }
        else
        {
            String chapPath = PATH.getChapPathName(bookId, chapIndex);
            if (FILE.isExist(chapPath))
            {
                // 加载章节数据
                ZLError error = new ZLError();
                // The engine always gets notifyDownLoadChapFinish with the append result, success
                // or not, before any reporting happens.
                boolean isSuccess = layoutCore.appendChap(chapPath, bookController.getBookItem().mType, error);
                layoutCore.notifyDownLoadChapFinish(isSuccess);

                // Failures are reported only for reportable books, and error code 205 is never
                // reported.
                if (ReportHelper.shouldReport(bookPath) && !isSuccess && error.code != 205)
                {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("book_id", getBookIdString());
                    map.put("bookPath", bookPath);
                    // For a chapter path P, the report carries P + ".error" instead of P whenever
                    // that file exists.
                    String path = chapPath + ".error";
                    chapPath = FILE.isExist(path) ? path : chapPath;
                    map.put("chapPath", chapPath);
                    map.put("scene_reason_code", String.valueOf(error.code));
                    map.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                    map.put("scene_reason", String.valueOf(4));
                    ReportHelperLegacy.report(ReportField.OPEN_BOOK, map);
                }
            }
            else
            {
                // When Device.getNetType() returns -1, no download is attempted. The user sees
                // chapter_accept_fail, auto scroll stops and the engine is told the load failed,
                // and the method returns before downloadingChapId changes.
                if (Device.getNetType() == -1)
                {
                    APP.showToast(R.string.chapter_accept_fail);
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                    return;
                }

                downloadingChapId = chapIndex;
                ChapDownloadManager.getInstance().prepare(bookId, 1);
                // Any download already registered under chapPath is cancelled before the new one
                // starts. The URL returned by download, not chapPath, is what the progress dialog
                // receives.
                ChapDownloadManager.getInstance().cancel(chapPath);
                String url = ChapDownloadManager.getInstance().download(bookId, chapIndex, 0);

                showProgressDialog(com.torbedor.iReader.app.APP.getString(R.string.tip_book_chap_loading), new CancelDownloadListener(), url);
            }
        }
    }

    /**
     * Listens for connectivity changes through connectivityReceiver. Any exception, including one
     * from a null getActivity(), is printed and swallowed, so a failure here leaves the fragment
     * without the receiver instead of crashing.
     */
    private void registerNetworkReceiver()
    {
        try
        {
            /*
             * 设置接收广播的类型
             */
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(networkReceiver, intentFilter);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wires the page-turn and settings window that belongs to the given font menu. The immersive
     * flag is copied once, at setup time, so a later config change does not reach this window
     * until setup runs again.
     */
    private void setupReadTypeWindow(final WindowReadFont menu)
    {
        final WindowReadType w = menu.getWindowReadType();
        w.isImmersive = isImmersive2();
        w.setListenerWindowStatus(new ListenerWindowStatus()
        {
            @Override
            public void onOpened(int id)
            {

            }

            @Override
            public void onClosed(int id)
            {
                // Each time this window closes, the navigation bar is hidden again.
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        w.setOnReadTypeClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final View view = v;
                // The view tag holds the page-turn mode id. Id 3 is the one that switches to
                // Scroll read mode, as the runnable below shows. The checks run in order and stop
                // at the first toast. For example, id 3 in landscape with two-page on is refused
                // by the first check, before the vertical-layout check is reached.
                final int id = (Integer) v.getTag();
                boolean isTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;

                Configuration mConfiguration = BookBrowserFragment.this.getResources().getConfiguration(); //获取设置的配置信息
                boolean isHorizontal = mConfiguration != null && mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;

                // In landscape with two-page reading enabled, only id 1 is accepted, and every
                // other id is refused.
                if (id != 1 && isHorizontal && isTwoPage)
                {

                    APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                    return;
                }

                if (id == 3 && bookController.isVerticalLayout())
                {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    return;
                }

                if (id == 3 && layoutCore.isHtmlFeePageCur())
                {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                    return;
                }

                if (id == 3 && bookController.isFixedLayoutBook())
                {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    return;
                }

                if (id == 3 && isFreeModeShowingAd())
                {
                    APP.showToast(getResources().getString(R.string.free_mode_not_support, "滑动翻页"));
                    return;
                }

                // Changes are applied in a posted runnable, not inline. The turn effect is set
                // first and the read mode second: id 3 gives Scroll, and any other id gives Read.
                Runnable runnable = new Runnable()
                {

                    @Override
                    public void run()
                    {
                        w.setPageItemSelector(view);
                        ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("set", String.valueOf(id));
                        BEvent.event("mu050804", params);
                        // 翻页效果生效
                        configChanger.turnBookEffectTo(id);
                        if (id == 3)
                        {
                            configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                        }
                        else
                        {
                            configChanger.readModeTo(Config_Read.ReadMode.Read);
                        }
                        BookBrowserFragment.updateAudioVisibility(BookBrowserFragment.this, false);
                    }
                };
                BookBrowserFragment.callPostRunnable(BookBrowserFragment.this, runnable);
            }
        });
        w.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tool button is told apart by its string tag, and an unknown tag does
                // nothing.
                final String tag = (String) v.getTag();
                if ("TTS".equals(tag))
                {
                    // 语音朗读
                    BookBrowserFragment.callStartTts(BookBrowserFragment.this);
                }
                else if ("AUTO".equals(tag))
                {
                    BookBrowserFragment.dispatchWindow(BookBrowserFragment.this, menu);
                }
                else if ("SCREEN".equals(tag))
                {
                    menu.closeWithoutAnimation();
                    BookBrowserFragment.resetReadState(BookBrowserFragment.this);
                }
                else if ("PROTECT_EYES".equals(tag))
                {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    // The "tg" value logs the new state. If mProtectEyes is currently true, "0" is
                    // sent because the toggle turns it off.
                    params.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                    BEvent.event("ep_cartoon", params);

                    Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                    // The icon and content description come from the config read after the toggle
                    // call, so they show whatever value that call left.
                    if (ConfigMgr.getInstance().getReadConfig().mProtectEyes)
                    {
                        w.setEyeProctectBg(R.drawable.menu_eyes_icon2);
                        Util.setContentDesc(v, "eye_protect/on");
                    }
                    else
                    {
                        w.setEyeProctectBg(R.drawable.menu_eyes_icon1);
                        Util.setContentDesc(v, "eye_protect/off");

                    }
                }
                else if ("FULL_SCREEN_FLIP".equals(tag))
                {
                    // should is the new state, the inverse of the current one. The icon,
                    // description and event are set from it before configChanger applies the
                    // change.
                    boolean should = !ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
                    if (should)
                    {
                        w.setFullScreenNextPage(R.drawable.menu_fullscreen_flip_y);
                        Util.setContentDesc(v, "full_screen_paging/on");
                    }
                    else
                    {
                        w.setFullScreenNextPage(R.drawable.menu_fullscreen_flip);
                        Util.setContentDesc(v, "full_screen_paging/off");
                    }

                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("tg", should ? "1" : "0");
                    BEvent.event("mu050813", params);

                    configChanger.enableFullScreenNextPage(should);
                }
                else if ("SETTING".equals(tag))
                {
                    BEvent.event("moreSetup");
                    // The menu is closed before resetState runs.
                    menu.close();
                    BookBrowserFragment.resetState(BookBrowserFragment.this);
                }
                else if ("VOLUME_FLIP".equals(tag))
                {
                    // Same toggle pattern as full-screen flip. setVolumeFlip receives the view and
                    // the new state, and the config change is applied last.
                    boolean should = !ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
                    w.setVolumeFlip(v, should);
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("tg", should ? "1" : "0");
                    BEvent.event("volPageTurn", params);

                    Util.setContentDesc(v, should ? "volume_key_turn_page/on" : "volume_key_turn_page/off");
                    configChanger.enableVolumeKey(should);
                }
            }
        });

        w.setOnViewLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                final String tag = (String) v.getTag();
                // Only PROTECT_EYES handles a long press: it dismisses the menu window and opens
                // the eye-protection settings screen with a slide transition. Returning true
                // consumes the press. Every other tag returns false so the normal click can still
                // fire.
                if ("PROTECT_EYES".equals(tag))
                {
                    mControl.dissmiss(menu.getId());

                    BEvent.event("mu050801");
                    Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                    getActivity().startActivity(intent);
                    Util.overridePendingTransition(getActivity(),
                            R.anim.push_left_in, R.anim.push_left_out);
                    return true;

                }
                return false;
            }

        });
    }

    /**
     * Static forwarder to a private method, like the other access* helpers, so code outside the
     * fragment can reach it by passing the fragment instance.
     */
    public static void accessReportBookError(BookBrowserFragment fragment, int position, String content)
    {
        fragment.sendFeedback(position, content);
    }

    public static FlipHelper getFlipHelper(BookBrowserFragment fragment)
    {
        return fragment.autoScrollHelper;
    }

    /**
     * Returns the value it stores, so a caller can set the flag and test it in one expression.
     * setPendingRefresh works the same way.
     */
    public static boolean setChapterDownloading(BookBrowserFragment fragment, boolean downloading)
    {
        fragment.isChapterDownloading = downloading;
        return downloading;
    }

    /**
     * A null bean or a null book list does nothing. Each cover URL is downloaded to a cache path
     * derived from that same URL, so repeated calls target the same files.
     */
    private void preloadRecommendCovers(ChapterRec.LocalBookRecommendBean recommendBean)
    {
        if (recommendBean == null)
            return;
        final List<ChapterRec.LocalBookRecommendBean.BooksBean> books = recommendBean.getBooks();
        if (books != null)
        {
            for (int i = 0; i < books.size(); i++)
            {
                BottomBarHelper.downloadCover(books.get(i).getUrlCover(), BottomBarHelper.getCachePath(books.get(i).getUrlCover()));
            }
        }
    }

    private boolean isImmersive2()
    {
        // Reads the global read config on every call, so it always reflects the current immersive
        // setting.
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    /**
     * 点击反馈纠错弹出框
     */
    private void showChapterErrorDialog()
    {
        // Each key is the list position that onItemClick receives and passes on as the error type.
        Map<Integer, String> items = new ArrayMap<>();
        items.put(0, APP.getString(R.string.book_error_font));// 字体错误
        items.put(1, APP.getString(R.string.book_error_content));// 内容错误
        items.put(2, APP.getString(R.string.book_error_chapSort));// 章节排序错误
        items.put(3, APP.getString(R.string.book_error_ad));// 广告和无效内容
        items.put(4, APP.getString(R.string.book_error_contentTitle));// 目录标题问题
        items.put(5, APP.getString(R.string.book_error_other));// 其他问题

        // Stored in a field because the item listener reads it back through getListDialogHelper to
        // update the selection.
        mListDialogHelper = new ListDialogHelper(getActivity(), items);

        OnZYItemClickListener listener = new OnZYItemClickListener()
        {
            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> adapterView, View view, int position, long id)
            {
                BookBrowserFragment.getListDialogHelper(BookBrowserFragment.this).updateView(position);
                // The reported text is the selected highlight's summary when one exists. Otherwise
                // it falls back to the content layoutCore returns for arguments -1 and 0.
                if (BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this) != null)
                {
                    BookBrowserFragment.callSendFeedback(BookBrowserFragment.this, position,
                            BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).summary);
                }
                else
                {
                    BookBrowserFragment.callSendFeedback(BookBrowserFragment.this, position,
                            layoutCore.getHighlightContent(-1, 0));
                }
            }
        };
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // On any dismissal, selected or not, triggerOnLoadFinished runs and the navigation
                // bar is hidden again.
                BookBrowserFragment.triggerOnLoadFinished(BookBrowserFragment.this);
                closeNavigationBar();
            }
        };

        mListDialogHelper
                .buildDialogSys(getActivity(), listener, dismissListener)
                .show();
    }

    public static void accessResetReadView(BookBrowserFragment fragment)
    {
        fragment.clearHighLight();
    }

    public static void accessUpdateReadProgress(BookBrowserFragment fragment)
    {
        fragment.createChapterRecord();
    }

    public static String accessBuildRenameLog(BookBrowserFragment fragment, String sourcePath, String destPath, boolean isRenaming)
    {
        return fragment.buildRenameLog(sourcePath, destPath, isRenaming);
    }

    public static boolean getPendingRefresh(BookBrowserFragment fragment)
    {
        return fragment.hasPendingRefresh;
    }

    private boolean isPortraitAdDue()
    {
        // All four conditions must hold. expireTime is compared in whole seconds: with expireTime
        // 1000, a clock of 999500 ms gives 999, which is due, while 1000000 ms gives 1000, which
        // is no longer due.
        return FeatureToggle.isEnabled() && mPresenter.isAdEnabled() && APP.isScreenPortrait && System.currentTimeMillis() / 1000 < mPresenter.getAdConfig().expireTime;
    }

    /**
     * Linear scan of the configured layouts that returns the first item whose name matches, or
     * null when none does. A null name throws NullPointerException, while an item with a null name
     * never matches.
     */
    private ReadStyleItem findLayoutByName(String name)
    {
        for (Map.Entry<String, ReadStyleItem> config : ConfigMgr.getInstance().getLayouts().entrySet())
        {
            ReadStyleItem item = config.getValue();
            if (name.equals(item.name))
            {
                return item;
            }
        }
        return null;
    }

    private boolean isVerticalReading()
    {
        // A layout setting on the book itself overrides the global mIsVLayout. With no controller,
        // the global value is used.
        if (bookController != null && bookController.hasLayoutSetting())
        {
            return bookController.isVerticalLayout();
        }
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    /**
     * Answers a page-turn request for a chapter. Only the serialized-EPUB branch uses upWard.
     * Unlike loadChapter, there is no network check and no prepare call, the download's return
     * value is discarded, and the progress dialog receives chapPath instead of a URL.
     */
    private final void loadChapterByTurn(int bookId, final int chapIndex, boolean upWard)
    {
        if (isSerializedEpub())
        {
            turnSerializedEpubChapter(bookId, chapIndex, upWard, null);
        }
        else
        {
            String chapPath = PATH.getChapPathName(bookId, chapIndex);
            if (FILE.isExist(chapPath))
            {
                // 加载章节数据
                ZLError error = new ZLError();
                boolean isSuccess = layoutCore.appendChap(chapPath, bookController.getBookItem().mType, error);
                layoutCore.notifyDownLoadChapFinish(isSuccess);
                // Same reporting rules as loadChapter: reportable books only, code 205 skipped,
                // the ".error" path preferred when that file exists. Only the error_msg prefix
                // differs.
                if (ReportHelper.shouldReport(bookPath) && !isSuccess && error.code != 205)
                {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("book_id", getBookIdString());
                    map.put("bookPath", bookPath);
                    String path = chapPath + ".error";
                    chapPath = FILE.isExist(path) ? path : chapPath;
                    map.put("chapPath", chapPath);
                    map.put("scene_reason_code", String.valueOf(error.code));
                    map.put("error_msg", "on onJNIEventDownChapByTurn::" + error.toString());
                    map.put("scene_reason", String.valueOf(4));
                    ReportHelperLegacy.report(ReportField.OPEN_BOOK, map);
                }
            }
            else
            {
                downloadingChapId = chapIndex;
                ChapDownloadManager.getInstance().cancel(chapPath);
                ChapDownloadManager.getInstance().download(bookId, chapIndex, 0);
                showProgressDialog(com.torbedor.iReader.app.APP.getString(R.string.tip_book_chap_loading), new CancelDownloadListener(), chapPath);
            }
        }
    }

    private void bindListFooter(final ListView listView, final View footerView, final FooterRetryCallback callback)
    {
        // Does nothing unless the list already has a footer. Then it swaps the loading image for
        // the tappable failure text, and footerView must contain both ids or the lookups return
        // null.
        if (listView.getFooterViewsCount() > 0)
        {
            View imgLoading = footerView.findViewById(R.id.idea_list_view_foot_loading_img);
            imgLoading.setVisibility(View.INVISIBLE);

            TextView txtFail = (TextView) footerView.findViewById(R.id.idea_list_view_foot_fail_txt);
            txtFail.setVisibility(View.VISIBLE);
            txtFail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With a callback, the tap asks it to start loading again. Without one, the
                    // footer is simply hidden.
                    if (callback != null)
                        callback.onDataStart();
                    else
                        footerView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showQuickSearch()
    {
        // Built on the application context, not the activity.
        final WindowReadQuick quickWindow = new WindowReadQuick(getActivity().getApplicationContext());
        quickWindow.setListenerWindowStatus(new ListenerWindowStatus()
        {
            @Override
            public void onOpened(int id)
            {

            }

            @Override
            public void onClosed(int id)
            {
                // The listener may be told about other windows closing, so search highlighting is
                // cleared and the page redrawn only when this window's id matches.
                if (quickWindow.getId() == id)
                {
                    layoutCore.exitSearchHighlight();
                    layoutCore.onRefreshPage(false);
                }
            }
        });

        quickWindow.setSearchRectListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null view closes the window without any other action.
                if (v == null)
                {
                    quickWindow.close();
                    return;
                }
                int resId = v.getId();
                if (R.id.search_quick == resId)
                {
                    quickWindow.close();
                    BookBrowserFragment.reloadPageData(BookBrowserFragment.this);
                }
                else if (R.id.search_next == resId && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null)
                {
                    BookBrowserFragment.callClearHighLight(BookBrowserFragment.this);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoNextPage();

                }
                else if (R.id.search_prev == resId && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null)
                {
                    BookBrowserFragment.callClearHighLight(BookBrowserFragment.this);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoPrevPage();
                }
            }
        });

        // Shown under a fixed window id, so dismissing by that id reaches this window.
        mControl.show(900000002, quickWindow);

        // Posted so the navigation bar is hidden on a later handler pass, after show has returned.
        getHandler().post(new Runnable()
        {

            @Override
            public void run()
            {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
    }

    public static void accessInitReadMenuBar(BookBrowserFragment fragment, ReadMenu_Bar bar)
    {
        fragment.setupReadMenu(bar);
    }

    public static boolean accessRenameBookFile(BookBrowserFragment fragment, String sourcePath, String destPath)
    {
        return fragment.renameBookFile(sourcePath, destPath);
    }

    public static void accessDispatchAction(BookBrowserFragment fragment, int action, String first, String second)
    {
        fragment.dispatchAction(action, first, second);
    }

    private boolean isQuitBannerDue()
    {
        // The quit banner is due only when that ad is enabled, no book is loading, the book is not
        // local, canFinishAfterResult is set, the feature toggle is on and the screen is in
        // portrait.
        return AdUtil.isShowAd("QUIT_READING_BANNER") && !isLoadingBook() && !isLocalBook() &&
                canFinishAfterResult && FeatureToggle.isEnabled() && APP.isScreenPortrait;
    }

    /*
     * Runs the book reading screen: it syncs the DRM clock, opens the in-book search and custom
     * background windows, fetches and caches recommended books, and reports ad shows. DRM flow goes
     * syncDrmTimeStamp, then DRMHelper callbacks hopping to the UI thread, then checkTimeStamp pushing
     * a server or device time into the native core and posting handler messages 406 or 410. Windows
     * are shown through mControl by numeric id and coordinate with the searcher, layoutCore and
     * bookController, which they share with the rest of the fragment. Static bridge methods let
     * outside code read and write the public fields directly.
     */
    /*
     * Implements the native engine callbacks (events, token loading, chapter keyword graph) and the
     * EPUB font switch observer, so the engine and global observer call back into this instance; most
     * state is public so the static bridges below and helper classes can change it without accessors.
     */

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
            showOpenError(7);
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
                if (null != getReadDuration2(BookBrowserFragment.this)) {
                    getReadDuration2(BookBrowserFragment.this).pause();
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
                if (null != getReadDuration2(BookBrowserFragment.this))
                    getReadDuration2(BookBrowserFragment.this).start();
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
        return readFragment.styleSelectListener;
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

            showOpenError(7);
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
        if (bookController != null && bookController.getBookItem() != null) {
            // Prefixing with "" turns the book id into a string for the event map.
            String bookId = "" + bookController.getBookItem().mBookID;
            String bookName = bookController.getBookItem().mName;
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
        gd.AdChapterBuilder.getInstance().remove(getBookIdString());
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

        loadChapter(i, i2, false, null);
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
            note.NoteContentChecker.addSignature(params);
            if ("book_name_".equals(str)) {
                params.put("bookTitle", str2);
            } else {
                params.put("bookId", str2);
            }

            PluginRely.postUrlString(false, PluginRely.appendURLParam(recBookUrl), new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int event, Object t, Object... objArr) {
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
                                    book.put("bookId", bookController.getBookItem().mBookID);

                                    rec.getLocalBookRecommend().setBookId(bookController.getBookItem().mBookID);

                                    // Floors now to a multiple of 86,400,000 ms and subtracts the
                                    // zone's raw offset. Example: 1,000,000,000,000 ms floors to
                                    // 999,993,600,000; with a +8 h offset (28,800,000) the stored
                                    // value is 999,964,800,000.
                                    long todayInMillis = (System.currentTimeMillis() / 86400000) * 86400000;
                                    long todayInMillisUTC = todayInMillis - TimeZone.getDefault().getRawOffset();
                                    KeyValueStore.getInstance().putLong(strAppendURLParam, todayInMillisUTC);
                                    // The stored plugin API version only ever rises: it is
                                    // replaced only when the current one is greater.
                                    if (PluginRely.getAPIVersion() > KeyValueStore.getInstance().getInt("iReader_version", 0)) {
                                        KeyValueStore.getInstance().putInt("iReader_version", PluginRely.getAPIVersion());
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
                                    adLoader.recommendBean = rec.getLocalBookRecommend();
                                    adLoader.onChapterChanged(layoutCore.getChapIndexCur());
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
        customThemeWindow = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        customThemeWindow.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {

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
                        configChanger.themeTo(item.name);
                        // Themes whose names start with theme_bg_yejian turn the night flag on;
                        // any other theme records the current read theme and turns it off.
                        if (item.name.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(item.name);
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
                configChanger.themeTo(item.name);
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
                        if (item.name.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(item.name);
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
        customThemeWindow.setWindowInfo(APP.isScreenPortrait, isImmersive2(), pageIndex2, lastChapterIndex3);
        mControl.show(900000002, customThemeWindow);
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
                getBookIdString(), bookController.getChapterKey(layoutCore.getChapIndexCur()));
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

    /*
     * Reading screen that ties the native layout core (layoutCore), the book controller and the
     * presenter to menus, highlights, paid chapter downloads, the knowledge feed and auto scrolling.
     * Native events such as highlight clicks come in through the JNI callback interfaces and are
     * turned into menus anchored on visibleRect. The paid pack flow has two steps: checkChapterPackFee
     * starts a download from the first chapter that still needs one, and handleFeePackResult reads the
     * returned ChapPackFeeInfo to open the fee page or keep downloading. Much of the work is posted to
     * the fragment handler with short delays, and the public static accessors expose fields and
     * private methods to code outside the class.
     */
    /*
     * Receives native layout events, token loading, chapter keyword callbacks and EPUB font switch
     * notices, and acts as the FragmentListener for the reading UI, with a BookBrowserPresenter as its
     * presenter.
     */

    /**
     * Runs 250 ms later so the menu can settle; it first reports a menu event and then opens the
     * book forum page for the current chapter.
     */
    private void openBookBbs() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> map = new ArrayMap<>();
                // pos is the ordinal of bookview_top_menu, sent as a decimal string.
                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                map.put("bid", String.valueOf(bookController.getBookItem().mBookID));
                // The event sends a 1-based chapter number taken from the core index (index 4
                // gives "5"), while the URL below uses getCurrentChapterId instead.
                map.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", map);
                int chapterId = getCurrentChapterId();
                String url = URL.URL_BOOK_BBS + bookController.getBookItem().mBookID + "&cid=" + chapterId
                        + "&pk=client_readMenu";
                WebPageOpener.open(getActivity(), url, false, false);
            }
        }, 250L);
    }

    /**
     * The event value is used directly as the highlight key ID for the database lookup.
     */
    private final void onHighLightClick(int iEventType) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(iEventType);
        if (bookHighLight == null)
            return;

        if (visibleRect != null) {
            // The menu range runs from the top-left to the bottom-right corner of visibleRect.
            TwoPointF range = new TwoPointF();
            range.mPoint1 = new PointF(
                    visibleRect.left, visibleRect.top);
            range.mPoint2 = new PointF(
                    visibleRect.right, visibleRect.bottom);
            showHighlightMenu(range, true, true);
        }
    }

    /**
     * Both indexes are read from the core at the same moment so that they describe the same page.
     */
    private void updatePageIndexes() {
        lastChapIndex = bookController.toChapterIndex(layoutCore.getChapIndexCur());
        chapSubPageIndex = layoutCore.getChapSubPageIndexCur();
    }

    /**
     * The static helpers below read or write fields or call private methods of the given fragment;
     * each setter returns the value it stored so it can be used inside an expression.
     */
    public static View getRootView(BookBrowserFragment fragment) {
        return fragment.rootView;
    }

    public static void callShowIdeaDialog(BookBrowserFragment fragment) {
        fragment.showIdeaDialog();
    }

    public static boolean setPendingAction(BookBrowserFragment fragment, boolean pendingAction) {
        fragment.isPendingAction = pendingAction;
        return pendingAction;
    }

    public static void callCloseHighlightMenu(BookBrowserFragment fragment, boolean z5) {
        fragment.closeHighlightMenu(z5);
    }

    public static boolean getAutoScrollPending(BookBrowserFragment fragment) {
        return fragment.isAutoScrollPending;
    }

    /**
     * Does nothing unless a refresh is pending. The mode change is posted at the front of the
     * queue so it runs before messages already waiting; if there is no handler, the flag is still
     * cleared and nothing runs.
     */
    private void restoreScrollAfterLayout() {
        if (isRefreshing) {
            isRefreshing = false;
            Handler handler = getHandler();
            if (handler != null)
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        BookBrowserFragment.callSetKeyTouchEventEnabled(BookBrowserFragment.this, true);
                    }
                });
        }
    }

    private final void showScrollLongPressTip() {
        // The counter counts the times the tip has been shown. From a stored 0 the count becomes 1
        // and is saved; once 3 is stored, the count of 4 fails the check and is not saved, so the
        // tip appears at most three times.
        int count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0) + 1;
        if (count <= 3) {
            APP.showToast(com.syhzx.txtFree.R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count);
        }
    }

    private void sendDelayedMessage() {
        // Message 200203 is sent after 250 ms; the handler's message code decides what it does.
        getHandler().sendEmptyMessageDelayed(200203, 250L);
    }

    /**
     * Needs both a presenter and a handler. On success it waits 500 ms, skips the tip if the guide
     * is showing, then shows it on the UI thread, and only when the tip has a non-empty title and
     * content. Load failures are ignored.
     */
    private void showVipToast(String id) {
        if (mPresenter != null && getHandler() != null) {
            mPresenter.requestVipBookInfo(id, new VipBookInfoLoader.Callback() {
                @Override
                public void onLoadSuccess(final VipBookInfo info) {
                    BookBrowserFragment.this.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!BookBrowserFragment.getGuideShown(BookBrowserFragment.this)) {
                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (info != null && info.tip != null && !TextUtils.isEmpty(info.tip.title)
                                                && !TextUtils.isEmpty(info.tip.content)) {
                                            VIPBookToastView view = BookBrowserFragment.getVipToastView(BookBrowserFragment.this);
                                            view.showTip(info.tip.title, info.tip.content);
                                        }
                                    }
                                });
                            }
                        }
                    }, 500L);
                }

                @Override
                public void onLoadFail() {}
            });
        }
    }

    public static void callSendDelayedMessage(BookBrowserFragment fragment) {
        fragment.sendDelayedMessage();
    }

    public static void callClearHighLight(BookBrowserFragment fragment) {
        fragment.clearHighLight();
    }

    public static int getPageIndex2(BookBrowserFragment fragment) {
        return fragment.pageIndex2;
    }

    public static boolean setAutoScrollPending(BookBrowserFragment fragment, boolean pending) {
        fragment.isAutoScrollPending = pending;
        return pending;
    }

    /**
     * Acts only when no menu is showing or there is no menu control. With auto scroll enabled the
     * top bar stays hidden; otherwise the presenter is marked as paused by the user, and the bar
     * shows the book key and name only when the config allows it and read mode is on.
     */
    private void resumeAutoScrollOrTopBar() {
        if (mControl == null || !mControl.hasShowMenu()) {
            //恢复状态自动滚动
            boolean scrollEnable = ConfigMgr.getInstance().getReadConfig().mEnableAutoScroll;
            if (scrollEnable) {
                mPresenter.hideTopInfoBar();
            } else {
                mPresenter.pausedByUser = true;
                //恢复状态打开状态栏   & 是阅读模式
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar && isReadModeEnabled()) {
                    mPresenter.showTopInfoBar();
                    mPresenter.setTopInfoBarText(getBookIdString(), getBookName());
                } else {
                    mPresenter.hideTopInfoBar();
                }
            }
        }
    }

    /**
     * Runs only for serialized EPUBs with a fee order pending; it returns early if a chapter pack
     * or whole-book pack task for this book is already queued, so no download is started twice.
     */
    private void checkChapterPackFee() {
        if (isSerializedEpub() && feeOrderPending && bookController != null) {
            String localBook = BookPathHelper.getChapPackKey(getBookIdString());
            if (BookShelfManager.getInstance().findTask(localBook) != null) {
                return;
            }
            localBook = BookPathHelper.getBookPackKey(getBookIdString());
            if (BookShelfManager.getInstance().findTask(localBook) != null) {
                return;
            }

            // first chapter from the start index that needs downloading, turned into a 1-based index
            int startIndex;
            // Scans forward from the first chapter. With chapters 0 and 1 ready and chapter 2
            // needing a download, the loop stops at 2 and the increment gives 3. If no chapter
            // needs one, the result is chapterCount + 1.
            for (startIndex = bookController.getFirstChapIndex(); startIndex < bookController.getChapterCount()
                    && !((CatalogReadController) bookController).needsDownload(startIndex); startIndex++) {}
            startIndex++;

            ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
            feeInfo.bookId = getCurrentBookId();
            feeInfo.bookName = getBookName();
            feeInfo.startIndex = startIndex;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + getBookIdString());
            // Starts a download of type 1 using the book key URL, the fee info and the current
            // layout and chapter style.
            BookCloudManager.getInstance().startDownload(1, url, feeInfo, getLayoutInfo(), getChapterStyle());
        }
    }

    /**
     * Passes the arguments in a different order: the anchor, then true, index1, the mode and
     * index2.
     */
    private final void showSelectionAt(int index1, int index2, int mode, Rect anchor) {
        showIdeaDialog(anchor, true, index1, mode, index2);
    }

    /**
     * Hides the float view first and, in recover mode, returns the reader to the position stored
     * in its tag before leaving. Portrait is assumed when no host activity is attached, and the
     * result comes back under request code 12289.
     */
    private void openKnowledgeFeed(boolean isRecover, String bookId, String pk, String bfrom) {
        // To Knowledge Activity
        if (getActivity() != null) {
            setKnowledgeFloatViewVisible(false);
            if (isRecover && layoutCore != null && knowledgeFloatView != null && knowledgeFloatView.getTag() != null) {
                layoutCore.onGotoPosition((String) knowledgeFloatView.getTag());
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_key_knowledge_is_portrait",
                    activity != null ? activity.isScreenPortrait() : true);
            bundle.putString("intent_key_knowledge_from", "intent_value_knowledge_feed");
            bundle.putString("intent_key_knowledge_bookid", bookId);
            bundle.putString("intent_key_knowledge_chap", pk);
            bundle.putString("intent_key_knowledge_query", bfrom);
            bundle.putBoolean("intent_key_knowledge_is_recover", isRecover);
            Intent i = new Intent(getActivity(), ActivityKnowledge.class);
            i.putExtras(bundle);
            startActivityForResult(i, 12289);
            Util.overridePendingTransition(APP.getCurrActivity(), com.syhzx.txtFree.R.anim.push_bottom_in,
                    com.syhzx.txtFree.R.anim.push_bottom_out);
        }
    }

    public static WindowBase setCurrentWindow3(BookBrowserFragment fragment, WindowBase window) {
        fragment.currentWindow3 = window;
        return window;
    }

    public static void callCopyHighlightText(BookBrowserFragment fragment) {
        fragment.copyHighlightText();
    }

    public static CommonWindow getCommonWindow(BookBrowserFragment fragment) {
        return fragment.commonWindow;
    }

    public static int setPageIndex2(BookBrowserFragment fragment, int index) {
        fragment.pageIndex2 = index;
        return index;
    }

    public static boolean getLoadFinished(BookBrowserFragment fragment) {
        return fragment.isLoadFinished;
    }

    /**
     * Handles only serialized EPUBs and only a ChapPackFeeInfo payload. A start index past the end
     * index counts as a failed purchase: a toast is shown and, when the start lies within a
     * non-empty catalog, window 900000008 is closed and the fee page is opened.
     */
    private void handleFeePackResult(Message message) {
        if (isSerializedEpub() && message.obj != null && message.obj instanceof ChapPackFeeInfo) {
            ChapPackFeeInfo feeInfo = (ChapPackFeeInfo) message.obj;
            if (feeInfo.startIndex > feeInfo.endIndex) {
                APP.showToast(APP.getResources().getString(com.syhzx.txtFree.R.string.chap_download_buy_fail));
                int totalCount = layoutCore.getCatalogCount();
                if (totalCount > 0 && feeInfo.startIndex <= totalCount) {
                    if (mControl != null && mControl.isShowing(900000008)) {
                        mControl.dissmiss(900000008);
                    }
                    openFeePage(0, true);
                }
            } else {
                // true when no chapter of the listed ranges still needs downloading
                boolean allReady;
                // assetInfo is read as comma-separated "start-end" ranges of 1-based chapters, so
                // j - 1 is checked. With "1-10,20-30" and startIndex 15, the first range ends
                // before 15 and is skipped; the second is scanned from 20 to 30 through
                // needsDownload(19..29).
                if (!StringUtil.isEmpty(feeInfo.assetInfo)) {
                    try {
                        boolean found = false;
                        String[] chapterRang = feeInfo.assetInfo.split(",");
                        int len = chapterRang.length;
                        String[] chaptRangeItems;
                        int tempIndex;
                        for (int i = 0; i < len; i++) {
                            chaptRangeItems = chapterRang[i].split("-");
                            // Entries without exactly two parts are skipped, and so are ranges
                            // whose start is greater than their end.
                            if (chaptRangeItems.length == 2) {
                                int endId = Integer.parseInt(chaptRangeItems[1].trim());
                                if (endId >= feeInfo.startIndex) {
                                    int startId = Integer.parseInt(chaptRangeItems[0].trim());
                                    if (startId <= endId) {
                                        tempIndex = startId > feeInfo.startIndex ? startId : feeInfo.startIndex;
                                        for (int j = tempIndex; j <= endId; j++) {
                                            if (((CatalogReadController) bookController).needsDownload(j - 1)) {
                                                found = true;
                                                break;
                                            }
                                        }
                                    }

                                    // The first chapter that still needs a download ends both
                                    // loops.
                                    if (found) {
                                        break;
                                    }
                                }
                            }
                        }
                        allReady = !found;
                    } catch (Exception e) {
                        // A parse failure counts as not ready, so the download simply continues.
                        allReady = false;
                    }
                } else {
                    // An empty asset list also keeps the download going.
                    allReady = false;
                }
                // When every listed chapter from the start index on is present, the fee page is
                // opened; otherwise the download restarts with the same fee info and an empty URL.
                if (allReady) {
                    if (mControl != null && mControl.isShowing(900000008)) {
                        mControl.dissmiss(900000008);
                    }
                    openFeePage(0, true);
                } else {
                    BookCloudManager.getInstance().startDownload(1, "", feeInfo, getLayoutInfo(), getChapterStyle());
                }
            }
        }
    }

    private final void logVisibility(boolean visible) {
        LOG.E("LOG", "setVisibility:" + visible);
    }

    /**
     * Resets cached relation flags for this book: type 3 clears the player and AI flags, 2 clears
     * player and tts, 1 clears AI and tts, and 0 clears all four including the base key. Any other
     * type changes nothing.
     */
    private void clearRelationCache(int type) {
        if (type == 3) {
            KeyValueStore.getInstance().putInt("bookRelation_player" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_AI" + bookId, 0);
        } else if (type == 2) {
            KeyValueStore.getInstance().putInt("bookRelation_player" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_tts" + bookId, 0);
        } else if (type == 1) {
            KeyValueStore.getInstance().putInt("bookRelation_AI" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_tts" + bookId, 0);
        } else if (type == 0) {
            KeyValueStore.getInstance().putInt("bookRelation" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_player" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_AI" + bookId, 0);
            KeyValueStore.getInstance().putInt("bookRelation_tts" + bookId, 0);
        }
    }

    /**
     * Auto reading first needs the "type_all" right (without it the order screen opens) and a
     * current page that is not an HTML fee page. The remaining steps run through
     * runWithCacheCheck.
     */
    private void startAutoRead(WindowBase current) {

        if (!AdFreeManager.getInstance().hasRight("type_all")) {
            FreeControl.getInstance().jump2OrderFullScreen();
            return;
        }
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(com.syhzx.txtFree.R.string.book_pre_read_auto_scroll);
            return;
        }
        runWithCacheCheck(() -> {
            if (current != null) {
                current.closeWithoutAnimation();
            }

            // Two-page and vertical layouts are refused with a toast and the scroll is not
            // started.
            if (layoutCore.isTwoPage()) {
                APP.showToast(APP.getString(com.syhzx.txtFree.R.string.double_flip_not_import_autoreading));
            } else if (bookController.isVerticalLayout()) {
                APP.showToast(APP.getString(com.syhzx.txtFree.R.string.vertical_layout_not_import_autoreading));
            } else {
                // A tracking failure is swallowed so that it cannot stop auto reading from
                // starting.
                try {
                    ReadEventTracker.onAutoReadStart(getBookIdString(), getBookName());
                } catch (Exception e) {

                }
                TaskMgr.getInstance().addFeatureTask(11);
                showAutoScrollTip();
                // Disables the knowledge float view and its action view before the scroll starts.
                if (BookBrowserFragment.getKnowledgeFloatView(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getKnowledgeFloatView(BookBrowserFragment.this).setEnabled(false);
                    BookBrowserFragment.getKnowledgeFloatView(BookBrowserFragment.this).actionView.setEnabled(false);
                }
                // Starts the scroll in the core and then hides the top info bar through the
                // presenter.
                layoutCore.onTryStartAutoScroll();
                ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).hideTopInfoBar();
            }
        });
    }

    public static void callShowBackgroundThemeWindow(BookBrowserFragment fragment) {
        fragment.showBackgroundThemeWindow();
    }

    public static void callShowChapterErrorDialog(BookBrowserFragment fragment) {
        fragment.showChapterErrorDialog();
    }

    public static WindowWebView getWebWindow(BookBrowserFragment fragment) {
        return fragment.webViewWindow;
    }

    public static int getLastChapterIndex3(BookBrowserFragment fragment) {
        return fragment.lastChapterIndex3;
    }

    public static void callSetupReadMenu(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.setupReadMenu(bar);
    }

    /*
     * Runs the book-reading screen. It handles DRM failures when a book opens, starts text-to-speech,
     * opens the image viewer, adapts to multi-window changes and queues downloads of the remaining
     * chapters. Most work goes to the presenter, the BookBrowserController in bookController and the
     * native LayoutCore. Static helpers that take the fragment as an argument give other classes
     * access to its fields and private methods. The public fields hold shared reading state, such as
     * pending chapter indexes, the loaded flag and TTS status. Both the methods and their anonymous
     * callbacks read and write these fields, so an assignment made before a dialog appears decides
     * which branch a later click takes.
     */

    /**
     * Reacts to a failed DRM check with one of two paths. Serialized fee EPUBs get a silent order
     * and no dialog. Every other book gets an alert whose click listener decides between ordering,
     * opening a VIP page, reopening the book or closing the reader.
     */
    private void showDrmErrorDialog(final DrmResultInfo drmResult) {
        // Hides any running progress dialog first, because both the order path and the alert path
        // replace it.
        APP.hideProgressDialog();
        // For serialized EPUBs that count as fee books, it places the order straight away and
        // returns before any alert is built.
        if (isSerializedEpub() && BehaviorLogger.isFeeBook(drmResult.bookId)) {
            TaskCallback listener = new TaskCallback() {
                @Override
                public void onResult(TaskResult result, boolean success, Object data) {
                    APP.hideProgressDialog();
                    // On success, the callback shows the fee dialog when no download is pending.
                    // When a download is pending, it updates the book or page state for the DRM
                    // chapter instead.
                    if (success) {
                        if (!BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)) {
                            BookBrowserFragment.showFeeDialog(BookBrowserFragment.this);
                        } else {
                            BookBrowserController controller = BookBrowserFragment.this.bookController;
                            if (controller != null && controller.getBookItem() != null) {
                                BookBrowserFragment fragment = BookBrowserFragment.this;
                                // Uses the controller's own book ID when a book is loaded; the
                                // branch below falls back to the ID from drmResult.
                                BookBrowserFragment.updateBookState(fragment, fragment.bookController.getBookItem().mBookID,
                                        drmResult.chapterId, true);
                            } else {
                                BookBrowserFragment.setSerialKey(BookBrowserFragment.this,
                                        "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder");
                                BookBrowserFragment.updatePageState(BookBrowserFragment.this, drmResult.bookId,
                                        drmResult.chapterId, false);
                                // Reloads the fee chapter's HTML so that the page reflects the
                                // completed order.
                                BookBrowserFragment.this.reloadFeeChapterHtml(drmResult.chapterId);
                            }
                        }
                    } else {
                        // A failed order stops auto-scroll and reports the chapter download as
                        // unsuccessful to the layout core.
                        BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                        BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            };
            ReportSender.getInstance().log("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + drmResult.bookId
                    + ",chapter=" + drmResult.chapterId);
            // The last argument is false, the same value as in the order placed from the alert
            // below.
            BookCloudManager.getInstance().order(drmResult.bookId, drmResult.chapterId, listener, false);
            return;
        }
        // Falls back to a resource message when the DRM result carries no text of its own.
        String message = StringUtil.isEmpty(drmResult.msg)
                ? getString(com.syhzx.txtFree.R.string.tip_openbook_fail_drm_usr_invalid) : drmResult.msg;
        final ActivityBase activityBase = (ActivityBase) getActivity();
        // The listener is registered before showDialog is called further down, so it is in place
        // for the first click.
        activityBase.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object data) {
                // This branch handles which == 13 only when the status is not 1, 4 or 3. For those
                // three statuses control falls through to the next which == 13 block, the VIP one.
                if (which == 13) {
                    int status = drmResult.mStatus;
                    if (1 != status && 4 != status && 3 != status) {
                        Map<String, String> map = new ArrayMap<>();
                        map.put("page_type", "reading");
                        map.put("page_key", BookBrowserFragment.this.getBookIdString());
                        map.put("page_name", BookBrowserFragment.this.getBookName());
                        map.put("cli_res_type", "read");
                        map.put("cli_res_id", String.valueOf(drmResult.msgType));
                        map.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(map, true, null);
                        if (BookBrowserFragment.callIsSerializedEpub(BookBrowserFragment.this)) {
                            // For serialized EPUBs it saves a position created at (0, 0) before
                            // showing the fee dialog, skipping the save when the core returns
                            // null.
                            String position = core.createPosition(0, 0, false);
                            if (position != null) {
                                BookBrowserFragment.this.bookController.savePosition(position);
                            }
                            BookBrowserFragment.showFeeDialog(BookBrowserFragment.this);
                        } else if (BookBrowserFragment.this.bookController.getBookType() == 5) {
                            BookBrowserFragment.getBookOpener(BookBrowserFragment.this).reopenBook(
                                    BookBrowserFragment.this.bookController.getBookItem().mBookID,
                                    BookBrowserFragment.this.bookSource);
                        }
                        return;
                    }
                }
                // Reached with which == 13 only when the status is 1, 4 or 3. It logs a "buy_vip"
                // click, marks the fee dialog and opens a VIP page.
                if (which == 13) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("page_type", "reading");
                    map.put("page_key", BookBrowserFragment.this.getBookIdString());
                    map.put("page_name", BookBrowserFragment.this.getBookName());
                    map.put("cli_res_type", "buy_vip");
                    map.put("cli_res_id", String.valueOf(drmResult.msgType));
                    map.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(map, true, null);
                    BookBrowserFragment.setFeeDialogFlag(BookBrowserFragment.this, true);
                    if (BookBrowserFragment.callIsSerializedEpub(BookBrowserFragment.this)) {
                        BookBrowserFragment.setPendingChapterIndex(BookBrowserFragment.this, drmResult.chapterId);
                    }
                    // Status 4 picks the SVIP page; statuses 1 and 3 pick the regular VIP page.
                    // Both URLs get their tracking parameters appended.
                    String url = 4 == drmResult.mStatus
                            ? Util.pinUrlParam(URL.appendURLParamNoSign(VipUrls.SVIP_URL), "pk=svip&pca=reading")
                            : Util.pinUrlParam(URL.appendURLParamNoSign(VipUrls.VIP_URL), "pk=CLI_my_vip&pca=reading");
                    WebPageOpener.open(BookBrowserFragment.this.getActivity(), url, false, false);
                    return;
                }
                // Any value of which other than 13 or 11 counts as a non-confirming click and
                // leads to the cancel branch below.
                Boolean isConfirm = which == 11;
                // The buy path runs only when the confirm click comes while isBookLoaded is false.
                // The bookLoaded field is assigned below, just before the dialog is shown.
                if (isConfirm && !BookBrowserFragment.isBookLoaded(BookBrowserFragment.this)) {
                    Map<String, String> map = new ArrayMap<>();
                    map.put("page_type", "reading");
                    map.put("page_key", BookBrowserFragment.this.getBookIdString());
                    map.put("page_name", BookBrowserFragment.this.getBookName());
                    map.put("cli_res_type", "buy");
                    map.put("cli_res_id", String.valueOf(drmResult.msgType));
                    map.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(map, true, null);
                    // No network available
                    if (Device.getNetType() == -1) {
                        // Without a network connection it applies layout mode 10. It then closes
                        // the reader unless this is a serialized EPUB with a download pending.
                        BookBrowserFragment.applyLayoutMode(BookBrowserFragment.this, 10);
                        if (!BookBrowserFragment.callIsSerializedEpub(BookBrowserFragment.this)
                                || !BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)) {
                            BookBrowserFragment.this.finish();
                        }
                        return;
                    }
                    // Network is available, so it proceeds to buy. Serialized EPUBs order the
                    // chapter behind a cancellable progress dialog; other books open the
                    // fee-chapter page.
                    BookBrowserFragment.setVoiceShowing(BookBrowserFragment.this, true);
                    if (BookBrowserFragment.callIsSerializedEpub(BookBrowserFragment.this)) {
                        // Remembers the chapter so that reading can resume there once the order
                        // completes.
                        BookBrowserFragment.setPendingChapterIndex(BookBrowserFragment.this, drmResult.chapterId);
                        APP.showProgressDialog(APP.getString(com.syhzx.txtFree.R.string.loading_order),
                                new BookCloudManager.OrderCancelListener() {
                            @Override
                            public void onCancel(Object cancelData) {
                                super.onCancel(cancelData);
                                // Cancelling the order closes the reader only when no download is
                                // pending.
                                if (!BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)) {
                                    BookBrowserFragment.this.finish();
                                }
                            }
                        }, null);
                        ReportSender.getInstance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId="
                                + drmResult.bookId + ",chapter=" + drmResult.chapterId);
                        // Unlike the silent path above, this order passes a null callback, so
                        // nothing here reacts to its result.
                        BookCloudManager.getInstance().order(drmResult.bookId, drmResult.chapterId, null, false);
                    } else {
                        BookBrowserFragment.setPatchOpen(BookBrowserFragment.this, true);
                        BookBrowserController controller = BookBrowserFragment.this.bookController;
                        if (controller != null && controller.getBookItem() != null) {
                            // Builds the fee-chapter link from the loaded book's ID and skips the
                            // call when no book is loaded.
                            String url = "iReaderEpub://book?bookid="
                                    + BookBrowserFragment.this.bookController.getBookItem().mBookID;
                            BookBrowserFragment.getChapterFeeHelper(BookBrowserFragment.this).openFeeChapter(
                                    BookBrowserFragment.this.getActivity(), BookBrowserFragment.this.bookController, url);
                        }
                    }
                } else {
                    // Logs "know" for a confirm click on a loaded book and "cancel" for everything
                    // else. Both cases then share the closing steps below.
                    if (isConfirm && BookBrowserFragment.isBookLoaded(BookBrowserFragment.this)) {
                        Map<String, String> map = new ArrayMap<>();
                        map.put("page_type", "reading");
                        map.put("page_key", BookBrowserFragment.this.getBookIdString());
                        map.put("page_name", BookBrowserFragment.this.getBookName());
                        map.put("cli_res_type", "know");
                        map.put("cli_res_id", String.valueOf(drmResult.msgType));
                        map.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(map, true, null);
                    } else {
                        Map<String, String> map = new ArrayMap<>();
                        map.put("page_type", "reading");
                        map.put("page_key", BookBrowserFragment.this.getBookIdString());
                        map.put("page_name", BookBrowserFragment.this.getBookName());
                        map.put("cli_res_type", "cancel");
                        map.put("cli_res_id", String.valueOf(drmResult.msgType));
                        map.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(map, true, null);
                    }
                    // The reader stays open only for a serialized EPUB that still has a download
                    // pending.
                    if (!BookBrowserFragment.callIsSerializedEpub(BookBrowserFragment.this)
                            || !BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)) {
                        BookBrowserFragment.this.finish();
                    }
                    PageController tts = BookBrowserFragment.this.ttsController;
                    if (tts != null) {
                        // Stops speech with the fee reason so that TTS does not keep reading a
                        // blocked chapter.
                        tts.stop(BID.TTSStopBy.fee, true);
                    }
                    // The chapter UI is refreshed only while the menu bar exists and is visible.
                    if (BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this) != null
                            && BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).isShown()) {
                        BookBrowserFragment.getReadMenuBar(BookBrowserFragment.this).refreshChapUI();
                    }
                }
            }
        });
        String cancelText = getString(com.syhzx.txtFree.R.string.btn_cancel);
        String positiveText = getString(com.syhzx.txtFree.R.string.drm_error_dialog_positive);
        // Reset before the status switch. Only status 3 sets it back to true, which sends a later
        // confirm click to the "know" branch when isBookLoaded reflects this field.
        bookLoaded = false;
        int status = drmResult.mStatus;
        String negativeText = "";
        String neutralText;
        // Statuses 1 and 4 each get their own neutral label plus a cancel button. Status 3 gets a
        // single-button label, no neutral text and an empty negative text.
        if (1 == status) {
            neutralText = getString(com.syhzx.txtFree.R.string.drm_error_dialog_neutral);
            negativeText = cancelText;
        } else if (4 == status) {
            neutralText = getString(com.syhzx.txtFree.R.string.drm_error_dialog_neutral1);
            negativeText = cancelText;
        } else if (3 == status) {
            positiveText = getString(com.syhzx.txtFree.R.string.drm_error_dialog_single_btn);
            bookLoaded = true;
            neutralText = "";
        } else if (canFinishAfterResult || bookController.getBookItem().isMagazine()) {
            neutralText = "";
            negativeText = cancelText;
        } else {
            neutralText = getString(com.syhzx.txtFree.R.string.drm_error_dialog_free_read);
            negativeText = cancelText;
        }
        // An exposure event is logged just before the alert is shown, with the same page fields as
        // the click events.
        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", "reading");
        map.put("page_key", getBookIdString());
        map.put("page_name", getBookName());
        map.put("cli_res_type", "expose");
        map.put("cli_res_id", String.valueOf(drmResult.msgType));
        map.put("cli_res_name", "drm弹窗");
        BEvent.showEvent(map, true, null);
        activityBase.getAlertDialogController().showDialog(activityBase, message,
                getString(com.syhzx.txtFree.R.string.ask_tital), negativeText, neutralText, positiveText, true, false);
    }

    /**
     * True once the current chapter ID reaches the catalog count. For example, with 20 catalog
     * entries, chapter 20 or higher returns true and chapter 19 returns false.
     */
    private boolean isAtLastCatalog() {
        return layoutCore.getCatalogCount() <= getCurrentChapterId();
    }

    /**
     * Only the first string of the message pair is shown; str2 is not used.
     */
    private final void showMessageAt(JNIMessageStrs strs, Rect rect) {
        showTaggingViewExtended(strs.str1, rect);
    }

    /**
     * Does nothing unless the window control exists and currently shows a window.
     */
    private void onMultiWindowChanged() {
        WindowControl windowControl = this.mControl;
        if (windowControl != null && windowControl.hasShowWindow()) {
            this.mControl.resetByMultiWindow(isImmersive2());
            this.mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
            // When the config hides the system bar and a menu bar exists, it forces the system bar
            // back on. The bar padding is then set to the fixed header height outside multi-window
            // mode and recomputed inside it.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && readMenuBar != null) {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
                activity.showSystemStatusBar();
                if (!APP.isInMultiWindowMode) {
                    readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
                } else {
                    updateMenuBarPadding(readMenuBar);
                }
            }
        }
    }

    /**
     * Starts a background download of chapters that follow the first paid or fee chapter. It
     * returns early unless the controller is a ChapterFeeController or a CatalogReadController.
     */
    private void downloadRemainingChapters() {
        BookItem item = bookController.getBookItem();
        int mBookID = item.mBookID;
        BookBrowserController controller = bookController;
        if (!(controller instanceof ChapterFeeController) && !(controller instanceof CatalogReadController)) {
            return;
        }
        int index;
        // Advance to the first chapter that passes the check of the book's type
        for (index = bookController.getChapterIndex(); index < bookController.getChapterCount()
                && (item.mType == 24 ? !((CatalogReadController) bookController).needsDownload(index)
                        : !((ChapterFeeController) bookController).isChapterLocked(index)); index++) {
        }
        // Moves one past the chapter the loop stopped on. For example, with a start of 0, an end
        // of 10 and the first fee chapter at 3, the download starts at 4.
        index++;
        // Type 24 downloads a chapter pack through BookCloudManager. Both its result callback and
        // its progress listener show the completion toast.
        if (item.mType == 24) {
            ChapPackFeeInfo chapPackFeeInfo = new ChapPackFeeInfo();
            chapPackFeeInfo.bookId = mBookID;
            chapPackFeeInfo.bookName = item.mName;
            chapPackFeeInfo.startIndex = index;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + mBookID);
            BookCloudManager.getInstance().download(1, url, chapPackFeeInfo, new TaskCallback() {
                @Override
                public void onResult(TaskResult result, boolean success, Object data) {
                    if (success) {
                        APP.showToast("下载完成");
                    }
                }
            }, new ChapterDownload.ProgressListener() {
                @Override
                public void onEventProgress(ChapterDownload.ProgressInfo progressInfo, boolean finished) {
                    if (finished) {
                        APP.showToast("下载完成");
                    }
                }
            });
        } else {
            // Other types hand the range from index to getChapterCount() to BookDownloadManager.
            BookDownloadManager.getInstance().downloadChapters(mBookID, index, item.mFile, bookController.getChapterCount());
        }
        // The start toast is shown right after the request, before any download result arrives.
        APP.showToast("开始下载");
    }

    /**
     * Hands the runnable to fadeOutBitmapOverlay on the given fragment.
     */
    public static void runDeferred(BookBrowserFragment fragment, Runnable runnable) {
        fragment.fadeOutSnapshot(runnable);
    }

    /**
     * Only deletes the highlight through deleteHighLight.
     */
    public static void refreshReadUi(BookBrowserFragment fragment) {
        fragment.deleteHighLight();
    }

    /**
     * Only clears the common window through clearCommonWindow.
     */
    public static void refreshState(BookBrowserFragment fragment) {
        fragment.clearCommonWindow();
    }

    /**
     * Stores the index in lastChapterIndex3 and returns it unchanged, so the call can be used
     * inside an expression.
     */
    public static int setPendingIndex(BookBrowserFragment fragment, int index) {
        fragment.lastChapterIndex3 = index;
        return index;
    }

    public static SystemBarTintManager getSystemBarTintManager(BookBrowserFragment fragment) {
        return fragment.systemBarTintManager;
    }

    /**
     * Hides the audio layout only when it exists and is currently visible.
     */
    private void hideAudioLayout() {
        RelativeLayout layout = audioLayout;
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            audioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the image viewer over the tapped image. Nothing opens on a fee HTML page or while the
     * image-viewer tag is non-empty.
     */
    private final void showImageViewer(JNIMessageStrs strs, int index, Rect rect, boolean fromClick) {
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        // The tag is cleared to null by the viewer's dismiss callback, which lets the next tap
        // open a new viewer.
        if (!TextUtils.isEmpty(getImageViewerTag())) {
            return;
        }
        // Works on a copy so that the caller's rectangle keeps its coordinates.
        Rect imageRect = new Rect(rect);
        // Below KitKat the visible status bar shifts the content down
        if (Build.VERSION.SDK_INT < 19 && ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // Shifts the rectangle down by the status bar height. For example, a top of 100 with a
            // 24-pixel bar becomes 124, and the bottom moves by the same amount.
            int statusBarHeight = Util.getStatusBarHeight();
            imageRect.top += statusBarHeight;
            imageRect.bottom += statusBarHeight;
        }
        (imageViewerWindow = new ImageViewerWindow(getActivity(), rootLayout, imageRect,
                new PinchImageView.onImageViewStateChangeListener() {
            @Override
            public void onImageViewDismiss() {
                BookBrowserFragment.setImageViewerTag(BookBrowserFragment.this, null);
            }

            @Override
            public void onImageViewShow() {}

            @Override
            public void onShareHide() {}

            @Override
            public void onShareShow() {}
        })).show(layoutCore, strs.str1, strs.str2, fromClick, false);
    }

    /**
     * Dismisses the popup only while it exists and is showing.
     */
    private void dismissPopup() {
        ReadPopupHelper popup = popupHelper;
        if (popup != null && popup.isShowing()) {
            popupHelper.dismiss();
        }
    }

    /**
     * Starts TTS after a series of checks, each of which can end the call: a fee page shows a
     * pre-read toast and a controller with TTS disabled shows a forbidden toast. An installed
     * plugin below version 2.0 prompts an upgrade, and a newer plugin version triggers an update.
     */
    private void startTts() {
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(com.syhzx.txtFree.R.string.book_pre_read_tts);
            return;
        }
        BookBrowserController controller = bookController;
        if (controller != null && !controller.isTtsEnabled()) {
            APP.showToast(com.syhzx.txtFree.R.string.book_forbiden_tts);
            return;
        }
        String downloadFullPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownload task = FileDownloadManager.getInstance().getTask(downloadFullPath);
        // Last plugin version recorded in preferences, defaulting to 0.0.
        float savedVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
        PluginBase ttsPlugin = new PluginInstaller("plugin_tts");
        if (ttsPlugin.isInstall(0.0, false) && ttsPlugin.getCurrVersion() < 2.0) {
            ttsController.showPluginUpgrade();
            return;
        }
        double pluginNewestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
        // Updates only when a download task exists, the saved version is below the newest and the
        // plugin reports an update. Saving the newest version first means the same version never
        // triggers an update twice: with saved 0.0 and newest 3.1, 3.1 is stored, and the next
        // call finds 3.1 < 3.1 false and starts TTS.
        if (task != null && savedVersion < pluginNewestVersion && ttsPlugin.hasUpdate(pluginNewestVersion)) {
            SPHelperTemp.getInstance().seFloat("tts_plug_version", (float) pluginNewestVersion);
            ttsController.updatePlugin();
        } else {
            ttsController.start();
            // The presenter is told only when TTS actually began running.
            if (ttsController.isRunning()) {
                mPresenter.onTtsStart();
            }
        }
    }

    public static void applyReadStyle(BookBrowserFragment fragment, ReadStyleItem styleItem) {
        fragment.onApplyReadStyle(styleItem);
    }

    public static void applyChapterStateOf(BookBrowserFragment fragment, int index, boolean enabled) {
        fragment.applyChapterState(index, enabled);
    }

    public static ActionObservable.ActionReceiver getActionReceiver(BookBrowserFragment fragment) {
        return fragment.ideaActionReceiver;
    }

    public static IAdPosManager getInsertAdPosManager(BookBrowserFragment fragment) {
        return fragment.insertAdPosManager;
    }

    public static void restoreMenuBarPadding(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.updateMenuBarPadding(bar);
    }

    /**
     * Does nothing without a presenter. Otherwise it asks the presenter to load the book at the
     * path.
     */
    private void openBook(String path) {
        if (mPresenter == null) {
            return;
        }
        // The open time is recorded only when the feature toggle is on and neither
        // mBakDBBookOpening nor openTimingDisabled is set.
        if (FeatureToggle.isEnabled() && !ConfigMgr.getInstance().mBakDBBookOpening && !openTimingDisabled) {
            lastActionTime = System.currentTimeMillis();
        }
        mPresenter.loadBook(path);
    }

    /**
     * Calls setHighlightColor with enabled always true.
     */
    private void applyChapterStateOn(int index) {
        setHighlightColor(index, true);
    }

    /**
     * True when there is no controller or no book, when the controller reports itself invalid,
     * when mBookOverStatus is 1 or when the book ID is 0.
     */
    private boolean isBookUnavailable() {
        BookBrowserController controller = bookController;
        return controller == null || controller.getBookItem() == null || bookController.isInvalid()
                || bookController.getBookItem().mBookOverStatus == 1 || bookController.getBookItem().mBookID == 0;
    }

    /**
     * Resumes after a DRM hold. A serialized EPUB either reports a successful open at
     * pendingChapterIndex2 or reloads that chapter. Any other book gets handler message 410
     * instead.
     */
    private void resumeDrmCheck() {
        if (isSerializedEpub()) {
            if (!canFinishAfterResult) {
                onBookOpenSuccess(pendingChapterIndex2);
            } else {
                // Flushes the report buffer before logging the resume, then reloads the pending
                // chapter with true as the last argument.
                ReportSender.getInstance().flush();
                ReportSender.getInstance().log("chapFee,resumeDrm,bookId=" + getCurrentBookId() + ",chapter="
                        + pendingChapterIndex2);
                loadChapter(getCurrentBookId(), pendingChapterIndex2, true, null);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }

    /**
     * Wraps runPendingAction in runWithCacheCheck so that it runs through that method instead of
     * being called directly.
     */
    private void onBookLoadedDeferred() {
        runWithCacheCheck(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.runPendingAction(BookBrowserFragment.this);
            }
        });
    }

    /**
     * Returns whatever findLayoutByName returns for the given name.
     */
    public static ReadStyleItem getChapterData(BookBrowserFragment fragment, String name) {
        return fragment.findLayoutByName(name);
    }

    /**
     * Only calls exitReader on the fragment.
     */
    public static void refreshReadView(BookBrowserFragment fragment) {
        fragment.exitReader();
    }

    public static IAdPosManager getAdPosManager(BookBrowserFragment fragment) {
        return fragment.pageAdPosManager;
    }

    /**
     * Returns bookDetailData as stored.
     */
    public static String getBookPosition(BookBrowserFragment fragment) {
        return fragment.bookDetailData;
    }

    /**
     * Forwards the bundle to saveBookState.
     */
    public static void restoreInstanceState(BookBrowserFragment fragment, Bundle bundle) {
        fragment.saveBookState(bundle);
    }

    /**
     * Passes the index and the enabled flag straight to setHighlightColor.
     */
    private void applyChapterState(int index, boolean enabled) {
        setHighlightColor(index, enabled);
    }

    /*
     * Implements the reading-screen fragment that sits between the native layout engine and the rest
     * of the app. It takes link messages, keyword taps and transact commands from the engine and sends
     * each one to the matching handler: fee purchase, reward-video ads, chapter recommendations,
     * gifts, serial books or plain link handling. Public fields hold the shared state these handlers
     * read and change: the engine objects (layoutCore, highLighter), the book controller and a set of
     * UI flags. Most handlers first check that bookController and its book exist, then act, then log a
     * click event tagged with page_type "reading". Ad and dialog callbacks end by posting to the
     * application handler, which reloads the chapter patch item and redraws the page.
     */
    /*
     * Receives engine callbacks through the implemented interfaces and keeps the reader's live state
     * in public fields, so that helpers and the static accessors below can reach it without getters.
     */

    /**
     * Runs when the engine reports a tap on a knowledge-graph keyword. It returns quietly when the
     * engine, the controller or bookId is missing. When the graph feature is off, it only leaves
     * highlight mode so the tapped word does not stay selected.
     */
    private final void onGraphKeywordClick(int keywordIndex) {
        if (layoutCore == null || bookController == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        if (!ChapterGraphManager.getInstance().isEnabled()) {
            if (layoutCore != null) {
                layoutCore.exitHighlight();
            }
            return;
        }
        // keywordIndex is resolved by the engine; an empty result means there is nothing to show,
        // so no feed is opened and no event is logged.
        String graphKeywordContent = layoutCore.getGraphKeywordContent(keywordIndex);
        if (TextUtils.isEmpty(graphKeywordContent)) {
            return;
        }
        // The chapter index is passed as a string made by concatenation, for example chapter index
        // 7 becomes "7".
        openKnowledgeFeed(false, bookId, "" + bookController.getChapterIndex(), graphKeywordContent);

        // The click event is logged only after the feed has been opened, so taps that hit a guard
        // are never counted.
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        // If the book is gone, page_name falls back to an empty string instead of failing.
        eventMapData.page_name = bookController.getBookItem() != null ? bookController.getBookItem().mName : "";
        eventMapData.page_key = bookId;
        eventMapData.cli_res_type = "bt";
        eventMapData.cli_res_name = graphKeywordContent;
        eventMapData.cli_res_pos = layoutCore.getChapterNameCur();
        eventMapData.block_type = "kws";
        eventMapData.block_name = "实体词区";
        eventMapData.station_uid = "S156522787854147";
        Util.clickEvent(eventMapData);
    }

    // Handles the turn-page switches sent through the transact bundle.
    private void onTransactCommand(Bundle bundle, Object... args) {
        // A null bundle or a pending fee wait drops the command. A bundle with no
        // "transact_command" entry would fail at hashCode below.
        if (bundle == null || isAwaitingFee) {
            return;
        }
        String command = bundle.getString("transact_command");
        int commandType = -1;
        // A string switch written out by hand: it picks a case by hash value, then compares with
        // equals so a hash collision cannot pick the wrong command. An unknown command leaves
        // commandType at -1 and nothing happens.
        switch (command.hashCode()) {
            case -453706630:
                if (command.equals("disable_turn_page")) {
                    commandType = 1;
                }
                break;
            case 453622101:
                if (command.equals("enable_turn_page")) {
                    commandType = 0;
                }
                break;
            default:
                break;
        }
        // 0 turns input on unless notes are empty, in which case only isRefreshing is raised; 1
        // always turns input off.
        if (commandType == 0) {
            if (isNoteEmpty) {
                isRefreshing = true;
            } else {
                setKeyTouchEventEnabled(true);
            }
        } else if (commandType == 1) {
            setKeyTouchEventEnabled(false);
        }
    }

    /**
     * The static accessors below let code outside the instance read fields or call members. This
     * one returns isPaused2 as it is.
     */
    public static boolean isPageOpen(BookBrowserFragment fragment) {
        return fragment.isPaused2;
    }

    public static BookHighLight getSelectedHighlight(BookBrowserFragment fragment) {
        return fragment.bookHighLight;
    }

    public static IAdPosManager getAdPosManager2(BookBrowserFragment fragment) {
        return fragment.adPosManager;
    }

    public static void callReloadPage(BookBrowserFragment fragment) {
        fragment.refreshPage();
    }

    public static IdeaDialog getBookTipsCache(BookBrowserFragment fragment) {
        return fragment.bookTipsCache;
    }

    /**
     * Sends a reading-page click event of the given resource type. Nothing is sent when the
     * controller or its book is missing.
     */
    private void clickEventByType(String resType) {
        if (bookController != null && bookController.getBookItem() != null) {
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("page_type", "reading");
            arrayMap.put("page_name", bookController.getBookItem().mName);
            arrayMap.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            arrayMap.put("cli_res_type", resType);
            BEvent.clickEvent(arrayMap, true, null);
        }
    }

    /**
     * Saves the color as the new default and applies it to the selection tool. It then either
     * recolors the selected highlight or adds a new one in that color. The selection is cleared in
     * both cases, so the next call sees no selected highlight. Statistics and a feature task are
     * recorded only when the user picked the color.
     */
    private void setHighlightColor(int color, boolean fromUser) {
        // The color is saved before anything else, so later highlights use it even if the steps
        // below return early.
        SPHelper.getInstance().setInt("HighlightColor", color);
        HighLighter highLighter = this.highLighter;
        if (highLighter != null) {
            highLighter.setSelectColor(color);
        }
        BookHighLight selected = bookHighLight;
        if (selected != null) {
            // Recoloring order: change the stored note, tell the engine the item changed, redraw
            // the page, then update the idea marks so they match the new color.
            bookController.changeHighlightColor(selected, color);
            layoutCore.editHighlightItem(bookHighLight.id, bookHighLight.getType(), bookHighLight.getType());
            layoutCore.onRefreshPage(true);
            ideaMarkController.updateHighlight(bookHighLight);
        } else if (bookController.addHighlight(null, color) < 0L) {
            APP.showToast(R.string.add_bookNote_isExist);
        }
        clearHighLight();
        if (fromUser) {
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("color", String.valueOf(color));
            BEvent.event("ps_color", arrayMap);
            TaskMgr.getInstance().addFeatureTask(16);
        }
    }

    /**
     * Ends the reader when storage is needed but not available. The check applies when there is no
     * controller or the book file is not internal. It finishes only if Util.toastSdcard() also
     * returns true, and the return value tells the caller whether it finished.
     */
    private boolean checkSdcardAndFinish() {
        BookBrowserController bookBrowserController = this.bookController;
        if ((bookBrowserController != null ? PATH.isInternalBook(bookBrowserController.getBookItem().mFile) ^ true : true) && Util.toastSdcard()) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Routes a link string (str1) that the engine sends when a page element is tapped. The checks
     * run in a fixed order: fee links, then the str1-specific purchase, ad and video actions, then
     * the app's custom schemes, then UPlus JSON, and last the generic link handler. Each branch
     * returns once it handles the link, so the order decides which branch wins for a string.
     */
    private final void handleMessage2(JNIMessageStrs jniMessageStrs) {
        boolean isOnline = linkHandler != null;

        if (isOnline && bookController != null && bookController.getBookItem() != null) {
            if (!TextUtils.isEmpty(jniMessageStrs.str1)) {
                // curChapIndex is the controller's index. Most lookups below use curChapIndex + 1;
                // for example, index 4 is sent as 5.
                int curChapIndex = bookController.getChapterIndex();
                if ("fee_reload".equals(jniMessageStrs.str1)) {
                    // A fee reload re-requests the current chapter and skips all other routing.
                    mPresenter.reloadFeeChapter(String.valueOf(bookController.getBookItem().mBookID), curChapIndex);
                    return;
                }
                // Lets the presenter claim any fee link first; when it returns true the message is
                // fully handled.
                if (mPresenter.handleFeeLink(jniMessageStrs.str1, curChapIndex + 1)) {
                    return;
                }
                if ("chapter_order".equals(jniMessageStrs.str1)) {
                    // Buys the current chapter, using automatic buying when ReadPermissionHelper
                    // says it is on, then logs the buy_chapter click on the inset page.
                    loadChapterByTurn(bookController.getBookItem().mBookID, curChapIndex, ReadPermissionHelper.isAutoBuy());

                    Map<String, String> map2 = new ArrayMap<>();
                    map2.put("page_type", "reading");
                    map2.put("page_name", String.valueOf(bookController.getBookItem().mName));
                    map2.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                    map2.put("cli_res_type", "buy_chapter");
                    map2.put("cli_res_name", "购买本章");
                    map2.put("block_type", "inset_page");
                    map2.put("block_name", "章节插页");
                    BEvent.clickEvent(map2, true, null);
                    return;
                } else if ("batch_order".equals(jniMessageStrs.str1)) {
                    // Starts a batch order and clears feeOrderPending before logging the buy_batch
                    // click.
                    orderChapter(0);
                    feeOrderPending = false;

                    Map<String, String> map2 = new ArrayMap<>();
                    map2.put("page_type", "reading");
                    map2.put("page_name", String.valueOf(bookController.getBookItem().mName));
                    map2.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                    map2.put("cli_res_type", "buy_batch");
                    map2.put("cli_res_name", "批量购买");
                    map2.put("block_type", "inset_page");
                    map2.put("block_name", "章节插页");
                    BEvent.clickEvent(map2, true, null);
                    return;
                }

                if ("ad_button_href".equals(jniMessageStrs.str1)) {
                    if (BookBrowserPresenter.readOrderMap != null && BookBrowserPresenter.readOrderMap.size() > 0) {
                        // The order map key joins the book id and the next chapter number as text;
                        // for example, book 1001 at index 9 gives "100110". A missing entry or
                        // empty URL does nothing, but the message still counts as handled.
                        ReadOrder readOrder = BookBrowserPresenter.readOrderMap.get(String.valueOf(bookController.getBookItem().mBookID) + String.valueOf(curChapIndex + 1));
                        if (readOrder != null) {
                            if (readOrder.mFeePreInfo != null && readOrder.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(readOrder.mFeePreInfo.mAdInfo.mUrl)) {
                                WebPageOpener.open(readOrder.mFeePreInfo.mAdInfo.mUrl, "");
                            }
                        }
                    }
                    return;
                } else if ("recharge_options_href".equals(jniMessageStrs.str1)) {
                    if (BookBrowserPresenter.readOrderMap != null && BookBrowserPresenter.readOrderMap.size() > 0) {
                        ReadOrder readOrder = BookBrowserPresenter.readOrderMap.get(String.valueOf(bookController.getBookItem().mBookID) + String.valueOf(curChapIndex + 1));
                        if (readOrder != null) {
                            if (readOrder.mFeePreInfo != null && readOrder.mFeePreInfo.mRechargeInfo != null && !TextUtils.isEmpty(readOrder.mFeePreInfo.mRechargeInfo.mUrl)) {
                                // Opens the recharge page for result with request code 4096 and
                                // the fee URL from the cached order, then slides it in from the
                                // bottom.
                                Intent intent = new Intent(getActivity(), ActivityFee.class);
                                intent.putExtra("start_from", 1);
                                intent.putExtra("feeUrl", readOrder.mFeePreInfo.mRechargeInfo.mUrl);
                                startActivityForResult(intent, 4096);
                                Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                            }
                        }
                    }
                    return;
                } else if ("chap_footer_video://".endsWith(jniMessageStrs.str1)) {
                    // Callback for the reward video. Its reply is ignored when the fragment is
                    // finishing or detached, the controller is gone, or the reply is null.
                    Callback callback = new Callback() {
                        @Override
                        public void onReply(Bundle replyBundle, Object... args) {
                            if (BookBrowserFragment.this.isFinishing() || BookBrowserFragment.this.getActivity() == null
                                || BookBrowserFragment.this.bookController == null || replyBundle == null) {
                                return;
                            }
                            boolean val = replyBundle.getBoolean("reward_video_success", false);
                            // After a successful reward, rewardChapter is reset to
                            // Integer.MIN_VALUE one second later, and only when the controller is
                            // the online presenter.
                            if (val && BookBrowserFragment.getRootView(BookBrowserFragment.this) != null) {
                                BookBrowserFragment.getRootView(BookBrowserFragment.this).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BookBrowserController bookController = BookBrowserFragment.this.bookController;
                                        if (bookController instanceof OnlineReadPresenter) {
                                            ((OnlineReadPresenter) bookController).rewardChapter = Integer.MIN_VALUE;
                                        }
                                    }
                                }, 1000L);
                            }
                            // Runs whether or not the reward succeeded: it sets the chapter index
                            // to the current one, then posts a reload of the patch item and a
                            // redraw. Exceptions in the redraw are swallowed so a torn-down engine
                            // cannot crash the handler.
                            BookBrowserFragment.this.setChapterIndex(BookBrowserFragment.this.bookController.getChapterIndex());
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (BookBrowserFragment.this.getActivity() != null) {
                                        try {
                                            BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                                            BookBrowserFragment.this.refreshBookView();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                        }
                    };

                    // The request names the chapter-end position from getChapterEndKey() and marks
                    // it as coming from the reading page. Without an AdProxy nothing is shown, but
                    // the message still counts as handled.
                    Proxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
                    if (adProxy != null) {
                        Bundle requestBundle = new Bundle();
                        requestBundle.putInt("reward_video_action", 100);
                        requestBundle.putString("reward_video_position", getChapterEndKey());
                        requestBundle.putString("reward_video_book_id", getBookIdString());
                        requestBundle.putString("reward_video_book_name", getBookName());
                        requestBundle.putString("reward_video_chapter_index", String.valueOf(curChapIndex));
                        requestBundle.putBoolean("reward_video_is_read_page", true);
                        adProxy.transact(requestBundle, callback);
                    }
                    return;
                }

                // Same reward request, but with the fixed position "VIDEO_CHAPTEREND_PAY". Here
                // the chapter is reloaded only when the reply reports success.
                if ("chap_footer_coin_video://".endsWith(jniMessageStrs.str1)) {
                    Proxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
                    if (adProxy != null) {
                        Bundle requestBundle = new Bundle();
                        requestBundle.putInt("reward_video_action", 100);
                        requestBundle.putString("reward_video_position", "VIDEO_CHAPTEREND_PAY");
                        requestBundle.putString("reward_video_book_id", getBookIdString());
                        requestBundle.putString("reward_video_book_name", getBookName());
                        requestBundle.putString("reward_video_chapter_index", String.valueOf(curChapIndex));
                        requestBundle.putBoolean("reward_video_is_read_page", true);
                        adProxy.transact(requestBundle, new Callback() {
                            @Override
                            public void onReply(Bundle replyBundle, Object... args) {
                                boolean val = replyBundle.getBoolean("reward_video_success", false);
                                if (val) {
                                    BookBrowserFragment.this.setChapterIndex(bookController.getChapterIndex());
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (BookBrowserFragment.this.getActivity() != null) {
                                                try {
                                                    BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                                                    BookBrowserFragment.this.refreshBookView();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    return;
                }

                // Asks the user to confirm turning off the in-book video feature.
                if ("close_coin_video://".endsWith(jniMessageStrs.str1)) {
                    PluginRely.showDialog("\u786e\u5b9a\u5173\u95ed\u89c6\u9891\u89c2\u770b\u529f\u80fd\u5417\uff1f",
                            "\u5173\u95ed\u540e\u5c06\u4e0d\u5728\u672c\u5730\u4e66\u9605\u8bfb\u9875\u51fa\u73b0\u89c6\u9891\u89c2\u770b\u529f\u80fd\uff0c\u53ef\u5728\u3010\u6211\u7684-\u91d1\u5e01\u63d0\u73b0\u3011\u9875\u9762\u91cd\u65b0\u5f00\u542f",
                            R.array.alert_btn_d, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int eventType, Object data) {
                            // Only event type 11 stores "localBookVideo" as "close". Every event
                            // still reloads the chapter patch so the page redraws.
                            if (11 == eventType) {
                                KeyValueStore.getInstance().putString("localBookVideo", "close");
                            }
                            BookBrowserFragment.this.setChapterIndex(bookController.getChapterIndex());
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (BookBrowserFragment.this.getActivity() != null) {
                                        try {
                                            BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                                            BookBrowserFragment.this.refreshBookView();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                        }
                    }, null);
                    return;
                }
            }
            // Custom app schemes follow. These checks run even when str1 is empty, because the
            // empty check above guards only the fee and ad actions.
            if (jniMessageStrs.str1.startsWith("iReaderChapAdv://")) {
                // Reports a chapter-ad click as type 2 with position
                // "<bookId>_pos_<chapterIndex>", for example "1001_pos_9", then lets the link
                // handler open the ad.
                ArrayMap arrayMap = DeviceInfor.getBaseParams(getActivity());
                arrayMap.put("p1", Account.getInstance().getP1());
                arrayMap.put("user", Account.getInstance().getUserName());
                arrayMap.put("type", String.valueOf(2));
                arrayMap.put("adid", adId);
                arrayMap.put("posid", bookController.getBookItem().mBookID + "_pos_" + bookController.getChapterIndex());
                AdReporter.getInstance().report(getActivity(), 1, arrayMap);
                linkHandler.openChapterAd(getActivity(), jniMessageStrs.str1);
                return;
            } else if (jniMessageStrs.str1.startsWith("iReaderGiftSend://1")
                    || jniMessageStrs.str1.startsWith("iReaderGiftSend://2")
                    || jniMessageStrs.str1.startsWith("iReaderGiftAudio://")
                    || jniMessageStrs.str1.startsWith("iReaderGiftAudioTip://")) {
                linkHandler.handleGiftLink(getActivity(),
                               jniMessageStrs.str1, bookController.getBookItem().mBookID,
                               bookController.getBookItem().mName, bookController.getChapterIndex());
                return;
            } else if (jniMessageStrs.str1.startsWith("iReaderSerialBook://")
                    || jniMessageStrs.str1.startsWith("iReaderSerialBookShelf://")
                    || jniMessageStrs.str1.startsWith("iReaderSerialBookMore://")) {
                // The handler's result is stored so the next serial-book click starts from it.
                serialBookHandled = linkHandler.handleSerialBookLink(getActivity(),
                               adController2, jniMessageStrs.str1, bookController.getBookItem().mBookID, serialBookHandled);
                if (adController2 != null) {
                    adController2.setNeedRefresh(true);
                }
                return;
            } else if (jniMessageStrs.str1.startsWith("iReaderDianZhan://")) {
                // Likes only apply to online books. The chapter is the next one, or the current
                // one when str2 says the tap came from rendering the previous page; for example,
                // index 4 likes 5, or 4 with RENDER_PAGE_PREV.
                if (!(bookController instanceof OnlineReadPresenter)) {
                    return;
                }
                int chapIndex = bookController.getChapterIndex() + 1;
                if (!TextUtils.isEmpty(jniMessageStrs.str2) && jniMessageStrs.str2.equals("RENDER_PAGE_PREV")) {
                    chapIndex = chapIndex - 1;
                }
                ((OnlineReadPresenter) bookController).likeChapter(chapIndex);
                layoutCore.reloadChapterPatchItem(false);
                return;
            } else if (jniMessageStrs.str1.startsWith("iReaderComment://")) {
                openBookBbs();
                return;
            } else if (jniMessageStrs.str1.startsWith("iReaderAddShelf://")) {
                // A net type of -1 is treated as offline and only shows a toast.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.online_net_error_add_shelf);
                } else {
                    if (adLoader != null && adLoader.recommendBean != null) {
                        ChapterRec.LocalBookRecommendBean.BooksBean booksBean = BottomBarHelper.findBookById(jniMessageStrs.str1.substring(18), adLoader.recommendBean);
                        if (booksBean != null) {
                            PluginRely.addToBookShelf(booksBean.getId());
                            ArrayMap<String, String> arrayMap = new ArrayMap<>();
                            arrayMap.put("policy", adLoader.recommendBean.getRecType());
                            ChapRecEvent.onAddShelfClick(bookController.getBookItem().mName, booksBean, arrayMap);
                            ChapRecEvent.onAddShelf(getBookIdString(), bookController.getBookItem().mName, booksBean);
                        }
                    }
                }
                return;
            } else if (jniMessageStrs.str1.startsWith("iReaderChapRec://")) {
                // Recommendation link: the scheme is stripped, the click type and book index are
                // parsed, and the matching event is logged. The URL opens whenever recommendation
                // data exists, even when the index is invalid and no event is logged.
                if (adLoader != null && adLoader.recommendBean != null) {
                    String link = jniMessageStrs.str1.replace("iReaderChapRec://", "");
                    // Stays -1 (no result expected) unless the detail page is opened below.
                    int requestCode = -1;
                    String recParameter = BottomBarHelper.parseParams(link);
                    String clickType = BottomBarHelper.getParam(recParameter, "type");
                    int bookIndex = BottomBarHelper.getBookIndex(recParameter);
                    ChapterRec.LocalBookRecommendBean.BooksBean booksBean = BottomBarHelper.getBookAt(bookIndex, adLoader.recommendBean);
                    if (bookIndex >= 0 && booksBean != null) {
                        String bookName = bookController.getBookItem().mName;
                        ArrayMap arrayMap = new ArrayMap<>();
                        arrayMap.put("policy", adLoader.recommendBean.getRecType());
                        if ("type_more".equals(clickType)) {
                            ChapRecEvent.onMoreClick(bookName, booksBean, arrayMap);
                        } else if ("type_tag".equals(clickType)) {
                            int tagPosition = BottomBarHelper.getTagIndex(recParameter);
                            // The tag position must fall within the book's tag list; the event
                            // reports it 1-based, so position 0 is logged as "1".
                            if (tagPosition >= 0 && booksBean.getTags() != null && tagPosition < booksBean.getTags().size()) {
                                ChapRecEvent.onTagClick(bookName, booksBean,
                                        (ChapterRec.LocalBookRecommendBean.BooksBean.TagsBean) booksBean.getTags().get(tagPosition),
                                        "" + (tagPosition + 1), arrayMap);
                            }
                        } else if ("type_detial".equals(clickType)) {
                            ChapRecEvent.onDetailClick(bookName, booksBean, arrayMap);
                            BottomBarHelper.clickedBookIndex = bookIndex;
                            // request code for the recommended book's detail page
                            requestCode = 37683;
                        } else if ("type_rec_reason".equals(clickType)) {
                            // Only the rec-reason click URL-decodes the link before the URL is
                            // taken from it.
                            link = Uri.decode(link);
                            ChapRecEvent.onReasonClick(bookName, booksBean, arrayMap);
                        }
                    }
                    String url = BottomBarHelper.getLinkUrl(link);
                    PluginNavigator.openUrl(true, getActivity(), url, null, requestCode, true);
                }
                return;
            } else if (isJsonParam(jniMessageStrs.str1)) {
                com.alibaba.fastjson.JSONObject jsonObj = parseJsonParam(jniMessageStrs.str1);
                if (jsonObj != null) {
                    String project = jsonObj.getString("project");
                    if (!TextUtils.isEmpty(project) && project.equals("UPlus")) {
                        UPlusHandler.handle(jsonObj.toString());
                        return;
                    }
                }
            }
            // Generic handling for every link not taken above. An ad-video link is then also
            // reported, as type 1 with the same position format as chapter ads.
            linkHandler.handleLink(getActivity(), bookController, jniMessageStrs.str1);
            if (jniMessageStrs.str1.startsWith("iReaderAdVideo://")) {
                ArrayMap arrayMap = DeviceInfor.getBaseParams(getActivity());
                arrayMap.put("p1", Account.getInstance().getP1());
                arrayMap.put("user", Account.getInstance().getUserName());
                arrayMap.put("type", String.valueOf(1));
                arrayMap.put("adid", adId);
                arrayMap.put("posid", bookController.getBookItem().mBookID + "_pos_" + bookController.getChapterIndex());
                AdReporter.getInstance().report(getActivity(), 1, arrayMap);
            }
        }
    }

    /**
     * Releases the progress helper and clears the field, so a second call does nothing.
     */
    private void releaseAdvertiser() {
        ReadProgressHelper helper = annotationView;
        if (helper != null) {
            helper.release();
        }
        annotationView = null;
    }

    public static WindowReadFontList getFontListWindow(BookBrowserFragment fragment) {
        return fragment.fontListWindow;
    }

    /*
     * Runs the reading screen: it holds the layout core, highlighter, page and TTS controllers, ad
     * managers and book controller as public fields, and public static helpers let other classes read
     * or write those fields and call its private methods. The bookHighLight field is shared state. When it
     * is non-null, copy, delete and idea actions work on that saved highlight; when it is null, they
     * fall back to the current text selection. Each such action ends with clearHighLight(). Other
     * methods start or stop auto scrolling, turn pages, report ads and feedback, push bookmark and
     * highlight keys to CloudSyncManager, and keep per-book reading-mode counters in KeyValueStore.
     */

    /**
     * Assigns the field and returns the stored value, so a caller can use the assignment as an
     * expression; the other static set helpers below follow the same pattern.
     */
    public static BookHighLight setCurrentHighLight(BookBrowserFragment bookBrowserFragment, BookHighLight currentHighlight2) {
        bookBrowserFragment.bookHighLight = currentHighlight2;
        return bookBrowserFragment.bookHighLight;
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
        if (bookHighLight != null) {
            content = bookHighLight.summary;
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
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The refresh goes through TaskExecutor, so the controller and the fragment state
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
        if (readLayoutHelper != null && readLayoutHelper.isShowing()) {
            readLayoutHelper.dismiss();
        }
        readLayoutHelper = null;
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
                        addToBookshelf();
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
                if (getAdPresenter(BookBrowserFragment.this) != null) {
                    getAdPresenter(BookBrowserFragment.this).refresh();
                }
            }
        }, 200);
    }

    private void deleteHighLight() {
        if (bookHighLight != null) {
            // A saved highlight is deleted locally first; then a delete sync (type 2) is sent for
            // the key built from the book key and the highlight's start and end positions.
            bookController.deleteHighlight(bookHighLight);
            if (bookHighLight != null) {
                String bookIdStr = IdeaKeyHelper.getBookKey(bookController.getBookItem());
                // Books with no book key are deleted locally but not synced.
                if (!StringUtil.isEmpty(bookIdStr)) {
                    String negativeBookmarkKey = IdeaKeyHelper.getUniqueKey(bookIdStr, bookHighLight.positionS, bookHighLight.positionE);
                    ArrayList<String> negativeSyncRequestArrayList = new ArrayList<>();
                    negativeSyncRequestArrayList.add(negativeBookmarkKey);
                    CloudSyncManager.getInstance().sync(2, bookIdStr, negativeSyncRequestArrayList);
                }
                // Dropping the reference keeps later actions from using the deleted highlight.
                bookHighLight = null;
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
        return bookBrowserFragment.videoDrawingCache;
    }

    public static void resetVideoState(BookBrowserFragment bookBrowserFragment) {
        bookBrowserFragment.resetVideo();
    }

    public static void updateNote(BookBrowserFragment bookBrowserFragment, String selectedNoteId, String remark, final boolean isCommunityNote) {
        bookBrowserFragment.addPercentIdea(selectedNoteId, remark, isCommunityNote);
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
        if (bookHighLight == null) {
            int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
            bookId = bookController.addHighlight(null, color);
            startTime = bookId;
        } else {
            bookId = bookHighLight.id;
        }

        TaskMgr.getInstance().addFeatureTask(16);
        // The highlight is always reloaded from the database by id, so the dialog shows the stored
        // remark and summary.
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(bookId);
        closeHighlightMenu(true);
        if (bookHighLight != null || startTime > 0) {
            final String remark = bookHighLight.remark;
            String summary = bookHighLight.summary;
            if (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(summary)) {
                summary = core.convertStrFanJian(summary, 1);
            }
            final boolean remarkEmpty = TextUtils.isEmpty(remark);
            // A highlight that already has a remark keeps its own privacy setting; a new remark
            // starts from the config's only-for-self setting.
            final boolean privateFlag = (!remarkEmpty && bookHighLight != null) ? bookHighLight.isPrivate() : ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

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
                    callApplyNoteChange(BookBrowserFragment.this, remarkNote, isPrivate, remark, privateFlag, remarkEmpty);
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
            twsManager.stop();
        } else {
            ttsController.stop(BID.TTSStopBy.reachEnd, true);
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
        bookBrowserFragment.videoDrawingCache = a;
        return bookBrowserFragment.videoDrawingCache;
    }

    public static PageDivider getBookProgressView(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.bookInfo;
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
        boolean isAutoScrollPlaying = !ttsController.isStatus(TTSStatus.Play);

        if (ReadPermissionHelper.isTwsActive() == true) {

            twsManager.stop();
        } else {

            ttsController.stop(BID.TTSStopBy.reachEnd, true);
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
            AdUtil.setExtras(pageAdPosManager, getBookIdString(), getBookName(), isLoadingBook(), isFreeBook());
        }
        if (adView != null) {
            AdUtil.setExtras(adView, getBookIdString(), getBookName(), isLoadingBook(), isFreeBook());
        }
        if (adPosManager != null) {
            AdUtil.setExtras(adPosManager, getBookIdString(), getBookName(), isLoadingBook(), isFreeBook());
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
                .isAdEnabled(ttsController, layoutCore, isDownloadingOrFee()));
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
        bookBrowserFragment.bookInfo = a;
        return bookBrowserFragment.bookInfo;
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
        if (bookHighLight == null) {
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

    /*
     * Hosts the reading screen: it builds a native LayoutCore page engine inside a BookView surface
     * and hands it to the book controller, searcher, TTS controller and TWS manager, and it also
     * drives ad position managers and circle info requests. Control enters through initBookView, which
     * creates the LayoutCore once and registers this fragment for engine events and token loading;
     * openBook then gives that core to the controller. Shared state lives in public fields, and the
     * many static one-line accessors let outside code read or set those fields or call instance
     * methods. exitReader runs the shutdown order: report, save progress, close the engine, set the
     * activity result and finish.
     */
    /*
     * Because it implements the JNI event, token-loader and keyword callbacks, one instance serves as
     * the engine's listener; initBookView registers it for events and tokens.
     */

    /**
     * When the engine reports the current page as a patch page, the gesture turns the page instead
     * of opening the menu; only the menu path logs the "bkmu" event. isPageTurning is read through
     * the core type that LayoutCore is assigned to.
     */
    private final void handleBookmarkAction(int currentPageIndex2) {
        core currentCore = layoutCore;
        if (currentCore != null && currentCore.isPatchPageCur()) {
            turnToNextPage();
        } else {
            showMenu();
            BEvent.event("bkmu");
        }
    }

    /**
     * Catches Throwable because Android's unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, and getActivity() may be null after detach. The finally
     * block clears the field either way, so a repeat call just fails quietly inside the try.
     */
    private void unregisterBookReceiver() {
        try {
            getActivity().unregisterReceiver(bookReceiver);
        } catch (Throwable e) {
            LOG.e(e);
        } finally {
            bookReceiver = null;
        }
    }

    public static void applyTtsConfig(BookBrowserFragment fragment, WindowReadTTS wtts, Config_Read readConfig) {
        fragment.enterTtsMode(wtts, readConfig);
    }

    /**
     * Post-decrement: it returns the value before the change, so with currentPageIndex at 3 it
     * returns 3 and leaves 2.
     */
    public static int decrementRequestSeq(BookBrowserFragment fragment) {
        return fragment.currentPageIndex--;
    }

    public static boolean isBookLoaded(BookBrowserFragment fragment) {
        return fragment.bookLoaded;
    }

    public static GestureDetector getGestureDetector(BookBrowserFragment fragment) {
        return fragment.gestureDetector;
    }

    public static void reloadPageData(BookBrowserFragment fragment) {
        fragment.showSearchWindow();
    }

    /**
     * The stored highlight is dropped before the menu is closed, so the close path no longer sees
     * it.
     */
    private void clearHighLight() {
        bookHighLight = null;
        closeHighlightMenu(true);
    }

    /**
     * The AdProxy is built only if absent and then reused, while all three managers are rebuilt on
     * every call and bound to this fragment's handler. The book-detail manager also gets
     * bookDetailData, so that field must be set before this runs.
     */
    private void initAdPosManagers() {
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
        }
        pageAdPosManager = AdUtil.getAdPosManager(adProxy, getActivity(), "AD_POS_READ_PREFACE", getHandler());

        adPosManager = AdUtil.getAdPosManager(adProxy, getActivity(), "AD_POS_PAGE_PATCH", getHandler());

        adPosManager2 = AdUtil.getBookDetailPosManager(adProxy, getActivity(), "AD_POS_BOOK_DETAIL_PREFACE", getHandler(), bookDetailData);
        LOG.E("JTY", "initAdPosManager");
    }

    /**
     * Throttles the circle request per book through a preference key made of "circle_update_time"
     * plus the book id. 12 * 60 * 60 * 1000 is 43,200,000 ms, or 12 hours: a last request at 08:00
     * blocks calls until just after 20:00. A missing key reads as 0, so the first call for a book
     * always requests.
     */
    private void updateCircleInfo() {
        final long lastRequestTime = SPHelper.getInstance().getLong("circle_update_time" + bookController.getBookItem().mBookID, 0L);
        // Captured before the request is sent, so the stored time is the request start, not the
        // time the reply arrived.
        final long now = System.currentTimeMillis();
        if (now - lastRequestTime > 12 * 60 * 60 * 1000
                ) {
            HttpChannel c = new HttpChannel();
            c.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int msgType, Object param) {
                    // The timestamp is written only for this message type with a non-null body, so
                    // a failed request does not start the 12-hour wait.
                    if (msgType == 5) {
                        if (param != null) {
                            // Saved before the body is parsed, so a reply that fails to parse
                            // still counts toward the throttle.
                            SPHelper.getInstance().setLong("circle_update_time" + bookController.getBookItem().mBookID, now);
                            String result = (String) param;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optInt yields 0 when "recentCount" is absent, so a reply without
                                // it resets the stored count to 0.
                                int resultCount = jsonObject.optInt("recentCount");
                                SPHelper.getInstance().setInt("circle_recent_count" + bookController.getBookItem().mBookID, resultCount);
                                // Chapter-end text is only touched for circle books; for them it
                                // becomes the "text" of the first "chapterDiscussion" entry, or
                                // null when the array is missing, empty or its first entry is
                                // null.
                                if (bookController != null && bookController instanceof CircleBookController) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("chapterDiscussion");
                                    if (
                                            jsonArray != null && jsonArray.length() > 0) {
                                        JSONObject jsonChapterObject = null;
                                        jsonChapterObject = (JSONObject) jsonArray.get(0);
                                        if (jsonChapterObject != null) {
                                            String tips = jsonChapterObject.optString("text");
                                            SPHelper.getInstance().setString("circle_read_chap_end_text", tips);
                                        } else {
                                            SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                        }
                                    } else {
                                        SPHelper.getInstance().setString("circle_read_chap_end_text", null);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                }
            });
            // The book id is appended before appendURLParam adds the shared query parameters.
            String url = URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + bookController.getBookItem().mBookID;
            url = URL.appendURLParam(url);
            c.getUrlString(url);

        }
    }

    /**
     * Reads layoutCore without a null check, so it may only run after initBookView has created the
     * engine.
     */
    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    private void cancelPendingMessage() {
        // Drops every queued message with what 451 from the fragment's handler; messages already
        // being handled are not affected.
        getHandler().removeMessages(451);
    }

    public static void refreshPageIndex(BookBrowserFragment fragment, int i) {
        fragment.clearRelationCache(i);
    }

    public static AbsWindow setCurrentWindow2(BookBrowserFragment fragment, AbsWindow absWindow) {
        fragment.currentWindow2 = absWindow;
        return absWindow;
    }

    public static boolean setVoiceShowing(BookBrowserFragment fragment, boolean z) {
        fragment.isAdShown = z;
        return z;
    }

    public static boolean isPageTurning(BookBrowserFragment fragment) {
        return fragment.isFontSwitching;
    }

    /**
     * 退出阅读页
     */
    private void exitReader() {
        if (mPresenter != null) {
            mPresenter.notifyState(4, null);
        }
        APP.clearBookStatus();
        ArrayMap<String, String> map = null;
        // Stays true unless canFinishAfterResult asks the controller; the result intent below uses
        // its inverse to decide on the similar-book float.
        boolean readReport = true;
        try {
            map = new ArrayMap<>();
            String bid = String.valueOf(bookController.getBookItem().mBookID);
            // For resource type 1 the event's bid is the resource id and its cid is the book id;
            // for other books bid is the book id and cid is the chapter index decoded from the
            // engine's current position.
            if (bookController.getBookItem().mResourceType == 1) {
                map.put("bid", String.valueOf(bookController.getBookItem().mResourceId));
                map.put("cid", bid);
            } else {
                map.put("bid", bid);
                map.put("cid", String.valueOf(core.getPositionChapIndex(layoutCore
                        .getPosition())));
            }
            BEvent.event("bk01", map);
            isFullScreen = false;
            chapterFeeFlag = false;
            // Clears a static URL field, so any later reader screen starts without this navigation
            // target.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";

            if (bookController != null) {
                if (canFinishAfterResult) {
                    readReport = bookController.isReadEnough();
                }
                // When the engine has no current chapter name, a label is built from the string
                // resource with a one-based number: controller index 4 gives 5.
                String name = TextUtils.isEmpty(layoutCore
                        .getChapterNameCur()) ? String.format(APP
                        .getString(com.syhzx.txtFree.R.string.idea_from_chapter),
                        bookController.getChapterIndex() + 1)
                        : layoutCore.getChapterNameCur();
                // The read position is saved before cancelOpen stops any pending open on the
                // engine.
                bookController.saveReadPosition(0.0F, 0.0F);
                layoutCore.cancelOpen();

                if (bookController instanceof OnlineReadPresenter) {
                    ((OnlineReadPresenter) bookController).cancelRequests();
                    ((OnlineReadPresenter) bookController).release();
                }
                // 关闭在线书籍
                if (bookController.getBookItem() != null
                        && ReadProgressManager.getInstance().containsBook(
                        bookController.getBookItem().mFile)
                        && ReadProgressManager.getInstance().isSupportedType(bookController.getBookItem().mType)) {

                    // A non-zero custom progress mode turns on the engine's serial full progress
                    // before the values below are read from it.
                    if (ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode != 0) {
                        layoutCore.setEnableSerialFullProgress(true);
                    }
                    // The finished flag is true either when the current page is a chapter tail
                    // page of the last catalog entry with a position above 0, or when chapterEnd
                    // was already set.
                    ReadProgressManager.getInstance().saveProgress(
                            bookController.getBookItem().mBookID,
                            bookController.getBookItem().mFile,
                            bookController.getChapterCount(),
                            bookController.toChapterId(layoutCore.getChapIndexCur()),
                            layoutCore.getPositionPercent(),
                            (layoutCore.isChapTailPageCur() && isAtLastCatalog()
                                    && layoutCore.getPositionPercent() > 0.0F)
                                    || chapterEnd,
                            isLoadingBook(),
                            bookController.getBookItem().isEnd());
                    ReadProgressManager.getInstance().saveChapterName(
                            bookController.getBookItem().mBookID, name,
                            bookDetailMode);

                }

            }
            // Both the highlighter and the engine are released only after the progress save, which
            // still reads chapter index, percent and tail-page state from layoutCore.
            if (highLighter != null) {
                highLighter.recycle();
            }
            if (layoutCore != null) {
                layoutCore.close();
            }


            // Shelf or loading entries set result 20 only when the book id is positive, the read
            // was not enough and the book is unavailable; otherwise no result is set. All other
            // entries always set result 4 with isOverStatus, adding the float extras only for an
            // unavailable book with a positive id.
            if (isLoading || fromShelf) {
                if (getCurrentBookId() > 0 && !readReport && isBookUnavailable()) {
                    Intent intent = new Intent();
                    intent.putExtra("isShowSimilarityFloat", true);
                    intent.putExtra("bookId", getCurrentBookId());
                    intent.putExtra("bookName", getBookName());
                    // The result is set on both the fragment and its activity, so a caller that
                    // listens through either one receives it.
                    setResult(20, intent);
                    getActivity().setResult(20, intent);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("isOverStatus", isBookUnavailable());

                if (getCurrentBookId() > 0 && isBookUnavailable()) {
                    intent.putExtra("isShowSimilarityFloat", !readReport);
                    intent.putExtra("bookId", getCurrentBookId());
                    intent.putExtra("bookName", getBookName());
                }

                setResult(4, intent);
                getActivity().setResult(4, intent);
                isLoading = false;
            }
            BookItem b = bookController.getBookItem();
            // The statistics key joins the device brand and model with no separator.
            BookStatistics.getInstance().onBookClosed(b.mID,
                    DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            BookDownloadManager.getInstance().cancel(b.mFile);

            if (chapterListener != null) {
                chapterListener.release();
            }


            //记录最近阅读
            if (APP.mBookShelfHandler != null) {
                BookShelfInfo shelfItem = new BookShelfInfo();
                shelfItem.resourceType = b.mResourceType;
                shelfItem.bookPath = b.mFile;
                shelfItem.coverPath = b.mCoverPath;
                shelfItem.bookType = b.mType;
                shelfItem.bookName = b.mName;
                shelfItem.bookId = b.mBookID;
                shelfItem.isFolder = DBAdapter
                        .isFolderTypeBookShelf(b.mClass);
                // Message.obtain takes a pooled message; the shelf handler receives a snapshot of
                // the closed book's fields, not the BookItem itself.
                Message message = Message.obtain();
                message.what = 1111115;
                message.obj = shelfItem;
                APP.mBookShelfHandler.sendMessage(message);
            }

            if (readWidget != null) {
                readWidget.finish();
            }

        } catch (Exception ex) {
            LOG.I("LOG",
                    "===iReader Browser exitReader sava book===");
        }

        // 书籍状态清理
        BookStatus.clear();
        ChapterGraphHelper helper = adController;
        if (helper != null) {
            helper.release(true, false);
        }

        BookPathHelper.clearCache(getCurrentBookId());
        DeviceCache.release();

        // The activity finishes before the transition call, so the exit animation set next applies
        // to this finish.
        getActivity().finish();


        Util.overridePendingTransition(getActivity(), 0,
                com.syhzx.txtFree.R.anim.anim_book_read_out);
    }

    private void initAudioLayout() {
        audioLayout = new BookBrowserAudioLayout(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal margins are 20 dp converted to pixels; the view is built and sized here but
        // not attached to a parent.
        lp.leftMargin = Util.dipToPixel2(20);
        lp.rightMargin = Util.dipToPixel2(20);
        lp.gravity = Gravity.BOTTOM;
        // Bottom margin is a share of display height: 800 px gives 0.22 * 800 = 176, and 1920 px
        // gives 0.25 * 1920 = 480.
        if (PluginRely.getDisplayHeight() < 900) {
            lp.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.22f);
        } else {
            lp.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.25f);
        }
        audioLayout.setLayoutParams(lp);
        // INVISIBLE rather than GONE, so the view keeps its layout size while hidden.
        audioLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The id comes from the book item; when that is 0, the bookId string is parsed instead. That
     * string must be numeric text, because Integer.parseInt throws NumberFormatException
     * otherwise. With both missing, no request is made and only a debug line is logged.
     */
    private void loadBottomAd() {
        if (bookController == null || bookController.getBookItem() == null) return;
        int resourceId = bookController.getBookItem().mBookID;
        if (resourceId == 0 && !TextUtils.isEmpty(bookId)) {
            resourceId = Integer.parseInt(bookId);
        }
        if (resourceId != 0) {
            mPresenter.requestBottomAd(resourceId);
        } else {
            LOG.D("zy_bottom_ad", "resourceId 为0");
        }

    }

    /**
     * The controller always receives the current layoutCore first, so initBookView must already
     * have created it. A book not yet opened is opened; an opened book only gets its touch and key
     * listeners installed again.
     */
    private final void openBook() {
        BookBrowserController controller = bookController;
        if (controller != null) {
            controller.setLayoutCore(layoutCore);
            if (!bookController.isBookOpened()) {
                bookController.openBook();
            } else {
                initTouchListener();
                initKeyListener();
            }
        }
    }

    private void removePendingMessages() {
        cancelPendingMessage();
    }

    public static boolean setPatchOpen(BookBrowserFragment fragment, boolean z) {
        fragment.isLoginRetryPending = z;
        return z;
    }

    public static boolean setReadyToDraw(BookBrowserFragment fragment, boolean z) {
        fragment.bottomWindowShifted = z;
        return z;
    }

    public static boolean setPageTurning(BookBrowserFragment fragment, boolean z) {
        fragment.isFontSwitching = z;
        return z;
    }

    public static void resumeReading(BookBrowserFragment fragment) {
        fragment.openBookBbs();
    }

    /**
     * Writes the book id and name only when a controller and its book exist; otherwise outState is
     * left as it is.
     */
    private void saveBookState(Bundle outState) {
        BookBrowserController controller = bookController;
        if (controller != null && controller.getBookItem() != null) {
            BookStateSaver.save(outState, String.valueOf(bookController.getBookItem().mBookID), bookController.getBookItem().mName);
        }
    }

    private void initBookView() {
        bookView = (BookView) rootView.findViewById(com.syhzx.txtFree.R.id.bookview);
        // The engine and its main view are created only on the first call, and the event callback
        // and token loader are set before the main view exists. Later calls reuse the same engine
        // and only refresh the per-book settings below.
        if (layoutCore == null) {
            (layoutCore = new LayoutCore()).setEventCallback(this);
            layoutCore.setTokenLoader(this);
            MainView mainView = layoutCore.createMainView(getContext());
            bookView.addView(mainView);
            applyReadConfig();
            initChapterGraphKeyword();
            loadPrefaceAdIfNeed();
        }
        layoutCore.setFineBook(bookController.isFineBook());
        ttsController.setLayoutCore(layoutCore);
        twsManager.setLayoutCore(layoutCore);
        // The searcher is also built once, because it is bound to the one engine instance.
        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            bindSearchListener();
        }
        // Fine books use the system font only when mEnableEpubChangeFont allows it; all other
        // books always use it.
        if (bookController.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }
        bookView.setSurfaceListener(new BookView.SurfaceListener() {
            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Runs on every surface change, even when the size is unchanged.
                BookBrowserFragment.setTopBarVisible(BookBrowserFragment.this, false);
                // Work happens only when width or height differs from the values saved by the
                // setters below, so repeat callbacks with the same size are ignored.
                if (BookBrowserFragment.getPendingChapIndex(BookBrowserFragment.this) != width
                        || BookBrowserFragment.getLastChapterIndex3(BookBrowserFragment.this) != height) {
                    // The insert ad manager gets the measured view size and the system bar
                    // setting, plus the book edge width when real-book mode is on and
                    // configChanger exists; it is skipped without a manager or without a book
                    // position.
                    if (BookBrowserFragment.getInsertAdPosManager(BookBrowserFragment.this) != null
                            && !TextUtils.isEmpty(BookBrowserFragment.getBookPosition(BookBrowserFragment.this))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("transact_command", "command_measure_view");
                        bundle.putInt("book_measure_width", BookBrowserFragment.this.bookView.getMeasuredWidth());
                        bundle.putInt("book_measure_height", BookBrowserFragment.this.bookView.getMeasuredHeight());
                        bundle.putBoolean("book_enable_show_system_bar",
                                ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                        if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook) {
                            ConfigChanger changer = BookBrowserFragment.this.configChanger;
                            if (changer != null) {
                                bundle.putInt("book_edge_width", changer.getBookSideWidth());
                            }
                        }
                        BookBrowserFragment.getInsertAdPosManager(BookBrowserFragment.this).transact(bundle, null);
                    }
                    // The new size is saved before the relayout below, so a callback with the same
                    // size that arrives during it is ignored by the check above.
                    BookBrowserFragment.setPendingChapIndex(BookBrowserFragment.this, width);
                    BookBrowserFragment.setPendingIndex(BookBrowserFragment.this, height);
                    BookBrowserFragment.this.applyReadConfig();
                    BookBrowserFragment.refreshBookPages(BookBrowserFragment.this);
                    BookBrowserFragment.this.layoutCore.onSurfaceChange(width, height);
                    LOG.E("JTY", "onSurfaceChange");
                    BookBrowserFragment.setLoadingChapter(BookBrowserFragment.this, true);
                }
            }

            @Override
            public void onSurfaceCreated() {}

            @Override
            public void onSurfaceDestroyed() {}
        });
    }

    /**
     * clientY picks the highlight case: 1 loads the highlight from the database by keyId and uses
     * its group id, -3 uses keyId directly, and any other value keeps -1 with no highlight.
     */
    private void showIdeaPopup(boolean isHighLight, int keyId, int left,
                              int clientY, String text, ListLoadHandler ideaHander) {
        if (isHighLight) {
            BookHighLight hightLight = null;
            double chapderEnd = -1;
            if (clientY == 1) {
                hightLight = DBAdapter.getInstance().queryHighLightByKeyID(
                        keyId);
                chapderEnd = hightLight.getGroupId();
            } else if (clientY == -3) {
                chapderEnd = keyId;
            }
            ideaMarkController.showHighlightIdea(left, chapderEnd, hightLight, currentPageIndex++, 15, text, ideaHander);
        } else {
            // Chapter indices become one-based here: a page from index 4 at 0.9 to index 5 at 0.1
            // gives firstC 5 and lastC 6, so lastP is raised to 1.0 and the whole range of the
            // first chapter from 0.9 is used.
            int firstC = layoutCore.getPageMinChapterIndex() + 1;
            int lastC = layoutCore.getPageMaxChapterIndex() + 1;
            float firstP = layoutCore.getPageMinPercentInChapter();
            float lastP = layoutCore.getPageMaxPercentInChapter();
            if (lastC != firstC) {
                lastP = 1.0f;// 如果最后一章不是页面第一章
            }
            ideaMarkController.showPageIdea(firstC, firstP, lastP, currentPageIndex++, 3, text, ideaHander);

        }
        if (currentPageIndex > 2) {
            ArrayMap<String, String> info = new ArrayMap<String, String>();
            info.put("page_type", "reading");
            info.put("page_name", "书籍阅读页");
            info.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            info.put("cli_res_type", "load");
            info.put("cli_res_name", "加载");
            info.put("block_type", "window");
            info.put("block_name", "想法弹窗");
            BEvent.clickEvent(info, true, null);
        }
    }

    // Hands a JNI message to the TTS or TWS reader, whichever mode is on.
    private final void dispatchVoiceMessage(JNIMessageStrs strs, int arg1, int arg2) {
        // TTS is tested first, so it is chosen if both modes report on; with neither on, the
        // message is ignored.
        if (ReadPermissionHelper.isTtsMode()) {
            ttsController.onJNIMessage(strs, arg1, arg2);
        } else if (ReadPermissionHelper.isTwsMode()) {
            twsManager.onJNIMessage(strs, arg1, arg2);
        }
    }

    private void finishWithError(int errorCode) {
        // Passes null as the second argument of the two-argument overload.
        finishWithError(errorCode, null);
    }

    private void unregisterLocalReceiver() {
        // Uses the local broadcast unregister, matching a receiver registered for local
        // broadcasts.
        PluginRely.unregisterReceiverLocalBroadCast(freeAdReceiver);
    }

    public static boolean setAdFlag(BookBrowserFragment fragment, boolean z) {
        fragment.adFlag = z;
        return z;
    }

    public static void applyBookText(BookBrowserFragment fragment, String evtType) {
        fragment.clickEventByType(evtType);
    }

    public static MotionEvent getLastMotionEvent(BookBrowserFragment fragment) {
        return fragment.lastTouchEvent;
    }

    public static void refreshSurface(BookBrowserFragment fragment) {
        fragment.onBookLoadedDeferred();
    }

    private void loadPrefaceAdIfNeed() {
        // Drawing needs isDownloadingOrFee to be true and then either free mode or the preface
        // checker's approval; the checker runs only when free mode is off.
        boolean isDrawOk = (isDownloadingOrFee() && (FreeControl.getInstance().isCurrentFreeMode()
                || PrefaceAdChecker.getInstance().canShow(ttsController, layoutCore, isDownloadingOrFee())));
        // Stays 0 when the controller has no read position, so the ad is told about the first
        // chapter.
        int chapterIndex = 0;
        if (adView != null && mPresenter != null && isDrawOk) {

            String bookName = getBookIdString();
            String chapterId = bookController.getPosition();
            if (!StringUtil.isEmpty(chapterId)) {
                chapterIndex = core.getPositionChapIndex(chapterId);
            }
            // A missing book key or the key "0" skips the notice, and chapterEndTipShown is then
            // left unchanged.
            if (!TextUtils.isEmpty(bookName) && !"0".equals(bookName)) {
                chapterEndTipShown = true;
                notifyChapterIndexToAd(chapterIndex);
            }
        }
    }

    /*
     * Runs the book reading screen: a fragment that ties together the layout core, reading
     * configuration, TTS controller, ad controller, dictionary plugins and the book view's touch
     * handling. Touch events on the book view go first to a progress view or gallery scale detector
     * when several fingers are down, then to a gallery manager for single-finger page turns, and last
     * to a gesture detector unless page division is running. Several methods share public state such
     * as layoutCore, bookController, bookDetailData and the last-seen chapter and sub page, so
     * layoutCore and bookController must be set before page-change, bundle or touch code runs. Static
     * accessors read and write these fields for the anonymous classes below.
     */
    /*
     * The fragment is the object passed wherever one of its implemented observer or callback
     * interfaces is needed, and its fields are public so static helpers and inner classes can reach
     * them directly.
     */

    // Keeps the clock and battery level shown on the reading page up to date.
    private void registerTimeReceiver() {
        // The receiver is built and registered only while the field is null, so repeated calls
        // register once.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The system sends TIME_TICK once a minute; the time is formatted as 24-hour
                    // "%H:%M", for example "09:05".
                    if ("android.intent.action.TIME_TICK".equals(action)) {
                        BookBrowserFragment.getTime(BookBrowserFragment.this).setToNow();
                        BookBrowserFragment fragment = BookBrowserFragment.this;
                        core coreInstance = fragment.layoutCore;
                        // Without a layout core the time goes to the static core setter; with one
                        // it goes to that instance.
                        if (coreInstance == null) {
                            core.setInformationTimeStatic(BookBrowserFragment.getTime(fragment).format("%H:%M"));
                        } else {
                            coreInstance.setInformationTimeParam(BookBrowserFragment.getTime(fragment).format("%H:%M"));
                        }
                        if (BookBrowserFragment.getBookProgressView(BookBrowserFragment.this) != null) {
                            BookBrowserFragment.getBookProgressView(BookBrowserFragment.this).refreshTime();
                        }
                    } else if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                        // Level and scale default to 0 and 100, and the charge is passed as a
                        // fraction, for example level 45 of scale 100 gives 0.45.
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        core coreInstance = BookBrowserFragment.this.layoutCore;
                        if (coreInstance == null) {
                            core.setInformationPowerStatic((float) level / scale);
                        } else {
                            coreInstance.setInformationPowerParam((float) level / scale);
                        }
                    }
                }
            };
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the
            // current battery state right away, not only on the next change.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // A failed registration is only logged; receiver stays non-null, so later calls do not
            // retry.
            try {
                getActivity().registerReceiver(receiver, intentFilter);
            } catch (Throwable throwable) {
                LOG.e(throwable);
            }
        }
    }

    /**
     * Shows a ReadLayoutHelper over the container at rect with the message's str1, hiding the
     * widget's reading pendant while it is up and showing the pendant again when the helper is
     * dismissed.
     */
    private final void showReadingPendant(JNIMessageStrs strs, Rect rect) {
        releaseTtsPlayer();

        (readLayoutHelper = new ReadLayoutHelper(
                getActivity(), bookController, rootLayout, rect)).setOnStateListener(new ReadLayoutListener() {
            @Override
            public void onDismiss() {
                // Clearing the field on dismiss leaves no stale helper referenced after it closes.
                BookBrowserFragment.setBookPresenter(BookBrowserFragment.this, null);
                if (BookBrowserFragment.getReadWidget2(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getReadWidget2(BookBrowserFragment.this).showReadingPendantView();
                }
            }

            @Override
            public void onShow() {}

            @Override
            public void onCancel() {}
        });

        // The pendant is hidden before show so the two never appear together.
        IReadWidget widget = readWidget;
        if (widget != null) {
            widget.hideReadingPendantView();
        }
        readLayoutHelper.show(strs.str1);
    }

    /**
     * Same as finishOpenFailure with an empty third string passed on to handleOpenError.
     */
    private void finishWithError(int propId, String propName) {
        finishOpenFailure(propId, propName, "");
    }

    /**
     * The static accessors below give the anonymous classes plain get and set access to fields;
     * the setters return the value they stored.
     */
    public static Relation getRelation(BookBrowserFragment fragment) {
        return fragment.relation;
    }

    public static boolean isTtsRelationShownOf(BookBrowserFragment fragment) {
        return fragment.ttsRelationShown;
    }

    public static MotionEvent setLastTouchEvent(BookBrowserFragment fragment,
            MotionEvent event) {
        fragment.lastTouchEvent = event;
        return event;
    }

    public static void updateBookViewOf(BookBrowserFragment fragment) {
        fragment.refreshBookView();
    }

    /**
     * Builds the audio layout on first use, then removes it from any current parent, since an
     * Android view can have only one parent and adding an attached view elsewhere throws. Returns
     * the field, which stays null if initAudioLayout left it unset.
     */
    private View detachAudioLayout() {
        if (audioLayout == null) {
            initAudioLayout();
        }
        RelativeLayout audioLayout = this.audioLayout;
        if (audioLayout != null) {
            ViewParent parent = audioLayout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.audioLayout);
            }
        }
        return this.audioLayout;
    }

    // Reports a page change when the current chapter or sub page differs from the last one seen.
    private boolean dispatchPageChange(Bundle bundle) {
        // The core's current chapter index is mapped through bookController before comparison,
        // while the sub page index is used as the core gives it.
        int chapterIndex = bookController.toChapterIndex(layoutCore.getChapIndexCur());
        int chapterPageIndex = layoutCore.getChapSubPageIndexCur();

        if (lastChapIndex != chapterIndex || chapSubPageIndex != chapterPageIndex) {
            // Same chapter compares sub pages, otherwise chapters: from chapter 3 page 5, moving
            // to 3/6 is forward, to 2/0 is backward and to 4/0 is forward.
            boolean isForward = lastChapIndex == chapterIndex ? (chapterPageIndex > chapSubPageIndex) : (chapterIndex > lastChapIndex);
            // checkNextPage receives the old position before the fields are overwritten; moving
            // the update above this call would pass the new position twice.
            checkNextPage(isForward, chapterIndex, chapterPageIndex, lastChapIndex, chapSubPageIndex, bundle);
            lastChapIndex = chapterIndex;
            chapSubPageIndex = chapterPageIndex;
            return true;
        }
        // No change returns false and reports nothing, so repeated calls on the same page report
        // it once.
        return false;
    }

    /**
     * When the ad controller does not belong to the currently logged-in user name it is released,
     * finished, dropped, and a chapter record is created; with no controller nothing happens.
     */
    private void closeRelationOnLogout() {
        ChapterGraphHelper controller = adController;
        if (controller != null && !controller.isOwnedBy(PluginRely.getUserName())) {
            adController.V();
            adController.finish(true, false);
            adController = null;
            createChapterRecord();
        }
    }

    /**
     * resultCode is 0 when flag is set and 4 otherwise; the intent carries the failure code and
     * message under OpenFailCode and OpenFailMessage.
     */
    private void finishOpenFailure(int propId, String propName, String str2) {
        int resultCode = flag ? 0 : 4;
        Intent intent = new Intent();
        intent.putExtra("OpenFailCode", propId);
        intent.putExtra("OpenFailMessage", propName);
        setResult(resultCode, intent);
        EventStatistics errorInfo = openErrorInfo;
        errorInfo.errorFinalId = propId;
        errorInfo.errorFinalName = propName;
        // fromShelf is set to true before handleOpenError runs on every open failure.
        this.fromShelf = true;
        // The reader closes on an open failure, though no book is open, and asks nothing.
        mForceFinish = true;
        mKeepBookOnExit = true;
        this.handleOpenError(str2);
    }

    /**
     * Only acts when the list has a footer attached: hides the loading image and shows the fail
     * text with str.
     */
    private void showFooterLoadFail(ListView listView, View footerView, String str) {
        if(listView.getFooterViewsCount() > 0) {
            footerView.findViewById(com.syhzx.txtFree.R.id.idea_list_view_foot_loading_img).setVisibility(View.GONE);
            TextView tv2 = (TextView) footerView.findViewById(com.syhzx.txtFree.R.id.idea_list_view_foot_fail_txt);
            tv2.setVisibility(View.VISIBLE);
            tv2.setText(str);
        }
    }

    public static Relation setRelation(BookBrowserFragment fragment,
            Relation relation) {
        fragment.relation = relation;
        return relation;
    }

    public static boolean setTtsRelationShown(BookBrowserFragment fragment,
            boolean flag) {
        fragment.ttsRelationShown = flag;
        return flag;
    }

    public static BookBrowserAudioLayout getAudioLayout(BookBrowserFragment fragment) {
        return fragment.audioLayout;
    }

    public static boolean shouldSkipTouch(BookBrowserFragment fragment) {
        return fragment.isDivideRunning();
    }

    /** The more list's 内容纠错 (menu id 10): the list closes and the page is reported. */
    public static void setChapterPosition(BookBrowserFragment fragment,
            int windowFlag) {
        fragment.dismissWindow(windowFlag);
        fragment.reportBook();
    }

    /**
     * Returns null unless detail data is present, the core has a book open and the activity is
     * alive and not finishing; otherwise packs the page position, layout size and reading settings
     * for a patch page.
     */
    private Bundle buildPatchBundle(int chapterIndex, int catalogIndex, int pageIndex, int pageCount,
            boolean isChapterLastPage, boolean isNextFlip) {
        if (bookDetailData != null) {
            core coreInstance = layoutCore;
            if (coreInstance != null && coreInstance.isBookOpened() && getActivity() != null && !getActivity().isFinishing()) {
                Bundle bundle = new Bundle();
                bundle.putInt("catalog_index", catalogIndex);
                bundle.putInt("chapter_index", chapterIndex);
                core openedCore = layoutCore;
                if (openedCore != null) {
                    // -1 is passed as the catalog index here, unlike the catalog-specific queries
                    // below it.
                    bundle.putInt("catalog_first_chapter_num", openedCore.getChapterCountByCatalogIndexThreadSafety(-1));
                    bundle.putBoolean("is_catalog_tail", layoutCore.isCatalogTailThreadSafety(catalogIndex, chapterIndex));
                    bundle.putBoolean("is_catalog_first", layoutCore.isCatalogFirstThreadSafety(catalogIndex, chapterIndex));
                    bundle.putInt("is_chapter_sub_index", layoutCore.getChapterSubIndexThreadSafety(catalogIndex, chapterIndex));
                }
                bundle.putInt("page_index", pageIndex);
                bundle.putBoolean("is_chapter_last_page", isChapterLastPage);
                bundle.putBoolean("is_next_flip", isNextFlip);
                bundle.putInt("page_count", pageCount);
                bundle.putString("book_detail_data", bookDetailData);
                FrameLayout layout = bookView;
                if (layout != null) {
                    // Measured sizes are 0 until the book view has gone through a measure pass.
                    bundle.putInt("book_measure_width", layout.getMeasuredWidth());
                    bundle.putInt("book_measure_height", bookView.getMeasuredHeight());
                    bundle.putBoolean("book_enable_show_system_bar",
                            ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                    // The edge width is only added in real-book mode and only when configChanger
                    // exists, so receivers must handle the key being absent.
                    if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook) {
                        ConfigChanger changer = configChanger;
                        if (changer != null) {
                            bundle.putInt("book_edge_width", changer.getBookSideWidth());
                        }
                    }
                }
                bundle.putBoolean("isPatch", true);
                int bookEffectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
                int screenDirection = ConfigMgr.getInstance().getReadConfig().mScreenDirection;
                bundle.putBoolean("is_auto_scrolling", layoutCore.mIsAutoScrolling);
                bundle.putInt("book_effect_mode", bookEffectMode);
                // The key screen_duration carries mScreenDirection; the preface bundle uses the
                // same key.
                bundle.putInt("screen_duration", screenDirection);
                PageController controller = ttsController;
                // False when there is no TTS controller.
                bundle.putBoolean("is_playing_tts", controller != null && controller.isPlaying());
                bundle.putBoolean("is_vlayout", isVerticalReading());
                return bundle;
            }
        }
        return null;
    }

    private void initTouchListener() {
        // The gesture detector is always created, but the touch listener is only attached when
        // both bookController and bookView exist.
        gestureDetector = new ReadGestureDetector(new ReadGestureListener());

        if (bookController != null && bookView != null) {
            bookView.setLongClickable(true);
            bookView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Runs on every event before any routing, so ttsController must be set once
                    // the listener is attached.
                    BookBrowserFragment.this.ttsController.onUserTouch();
                    // Masking drops the pointer index bits, so a second finger's down reads as
                    // ACTION_POINTER_DOWN.
                    int mTouchAction = event.getAction() & MotionEvent.ACTION_MASK;
                    if (mTouchAction == MotionEvent.ACTION_DOWN
                            && getReadWidget2(BookBrowserFragment.this) != null) {
                        getReadWidget2(BookBrowserFragment.this).closeMenu();
                    }
                    int pointerCount = event.getPointerCount();
                    // With several fingers down, an active or dragging progress view takes the
                    // events first, then the gallery scale detector, then a two-finger press on
                    // the core.
                    if (pointerCount > 1) {
                        if (getBookProgressView(BookBrowserFragment.this) != null
                                && (getBookProgressView(BookBrowserFragment.this).isActive()
                                || getBookProgressView(BookBrowserFragment.this).isDragging())) {
                            // A saved pointer-down is replayed first so the progress view sees the
                            // gesture from its start, then recycled because obtain copies must be
                            // returned.
                            if (getPendingMotionEvent(BookBrowserFragment.this) != null) {
                                getBookProgressView(BookBrowserFragment.this).handleTouch(view,
                                        getPendingMotionEvent(BookBrowserFragment.this));
                                getPendingMotionEvent(BookBrowserFragment.this).recycle();
                                setPendingMotionEvent(BookBrowserFragment.this, null);
                            }

                            boolean ret = getBookProgressView(BookBrowserFragment.this)
                                    .handleTouch(view, event);
                            // The progress view is deactivated on cancel, down, up or a finger
                            // lifting, which ends its hold on the gesture.
                            if (mTouchAction == MotionEvent.ACTION_CANCEL
                                    || mTouchAction == MotionEvent.ACTION_DOWN
                                    || mTouchAction == MotionEvent.ACTION_UP
                                    || mTouchAction == MotionEvent.ACTION_POINTER_UP) {
                                getBookProgressView(BookBrowserFragment.this).setActive(false);
                            }
                            return ret;
                        }
                        else if (getGalleryManager(BookBrowserFragment.this) != null
                                && getGalleryManager(BookBrowserFragment.this).getScaleDetector() != null) {
                            // Replays the saved two-finger down into the scale detector once, then
                            // recycles and clears it.
                            if (lastMotionEvent != null) {
                                getGalleryManager(BookBrowserFragment.this).getScaleDetector()
                                        .onTouchEvent(lastMotionEvent);
                                lastMotionEvent.recycle();
                                lastMotionEvent = null;
                            }

                            return getGalleryManager(BookBrowserFragment.this).getScaleDetector()
                                    .onTouchEvent(event);
                        }
                        // On the second finger's down, if the core accepts the two-finger press,
                        // the event is turned into a cancel for the gesture detector so it drops
                        // any single-finger gesture in progress.
                        if (mTouchAction == MotionEvent.ACTION_POINTER_DOWN
                                && pointerCount == 2
                                && layoutCore.onTwoFingerPress((int) event.getX(0),
                                (int) event.getY(0), (int) event.getX(1),
                                (int) event.getY(1))) {
                            if (mTouchAction == MotionEvent.ACTION_POINTER_DOWN) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                getGestureDetector(BookBrowserFragment.this).onTouchEvent(event);
                            }

                            // Two separate copies are kept with the action restored to
                            // ACTION_POINTER_DOWN, one replayed to the progress view and one to
                            // the scale detector, since each is recycled independently.
                            setPendingMotionEvent(BookBrowserFragment.this, MotionEvent.obtain(event));
                            getPendingMotionEvent(BookBrowserFragment.this).setAction(
                                    MotionEvent.ACTION_POINTER_DOWN);
                            lastMotionEvent = MotionEvent.obtain(event);
                            lastMotionEvent
                                    .setAction(MotionEvent.ACTION_POINTER_DOWN);

                            return true;
                        }
                    }
                    if (pointerCount == 1) {
                        // canUse is false on ACTION_DOWN, so an ongoing page turn only claims
                        // later events; a fresh down reaches the gallery only when shouldIntercept
                        // accepts it.
                        boolean canUse = event.getAction() != MotionEvent.ACTION_DOWN;
                        if (getGalleryManager(BookBrowserFragment.this) != null
                                && ((canUse && isPageTurning(BookBrowserFragment.this))
                                || getGalleryManager(BookBrowserFragment.this)
                                .shouldIntercept(event))) {
                            // The saved down is replayed before the current event, so a gallery
                            // that takes over mid-gesture sees the full sequence; the copy is then
                            // recycled and cleared.
                            if (getLastMotionEvent(BookBrowserFragment.this) != null) {
                                getGalleryManager(BookBrowserFragment.this)
                                        .dispatchTouch(getLastMotionEvent(BookBrowserFragment.this));
                                getLastMotionEvent(BookBrowserFragment.this).recycle();
                                setLastTouchEvent(BookBrowserFragment.this, null);
                            }

                            boolean ret = getGalleryManager(BookBrowserFragment.this)
                                    .dispatchTouch(event);
                            if (ret) {
                                // The page-turning flag stays true until the gallery consumes a
                                // cancel, up or outside event, which keeps later moves routed to
                                // it.
                                setPageTurning(BookBrowserFragment.this,
                                        event.getAction() != MotionEvent.ACTION_CANCEL
                                        && event.getAction() != MotionEvent.ACTION_UP
                                        && event.getAction() != MotionEvent.ACTION_OUTSIDE);
                                return ret;
                            }
                        } else {
                            // Any single-finger event the gallery does not want clears the
                            // page-turning flag.
                            setPageTurning(BookBrowserFragment.this, false);
                        }
                        // A copy of each single-finger down is kept in case the gallery claims a
                        // later event in the same gesture.
                        if (mTouchAction == MotionEvent.ACTION_DOWN
                                && pointerCount == 1) {
                            setLastTouchEvent(BookBrowserFragment.this, MotionEvent.obtain(event));
                            getLastMotionEvent(BookBrowserFragment.this).setAction(
                                    MotionEvent.ACTION_DOWN);
                        }
                    }
                    // Events not handled above go to the gesture detector, except while page
                    // division is running, when the listener returns false.
                    if (!shouldSkipTouch(BookBrowserFragment.this)) {
                        return getGestureDetector(BookBrowserFragment.this).onTouchEvent(event);
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * True only with a book open, no guide showing, no auto scroll, effect mode other than 3 and
     * screen direction 0.
     */
    private boolean isPageEffectAllowed() {
        return layoutCore != null && layoutCore.isBookOpened()
                && (null == guideUI || !guideUI.isShowing())
                && !layoutCore.mIsAutoScrolling
                && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0;
    }

    private void applyNightModeChange() {
        // All the steps run inside the runnable given to fadeOutBitmapOverlay, after it fires.
        fadeOutSnapshot(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment fragment = BookBrowserFragment.this;
                // Flips the night flag, and the new value is then passed as the night setting to
                // the highlighter, configChanger and the event tracker.
                setNightMode(fragment, !isNightMode(fragment));
                if (getHighLighter(BookBrowserFragment.this) != null) {
                    getHighLighter(BookBrowserFragment.this).setNightMode(isNightMode(BookBrowserFragment.this));
                }

                configChanger.enableNightMode(isNightMode(BookBrowserFragment.this),
                    bookController.isFixedLayoutBook());
                if (getReadMenuBar(BookBrowserFragment.this) != null) {
                    getReadMenuBar(BookBrowserFragment.this).setNightCheck(
                            ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                    getReadMenuBar(BookBrowserFragment.this).refreshWhenNightChanged();
                    getReadMenuBar(BookBrowserFragment.this).setReadTheme();
                }
                applySystemBarState();
                updateReadState(BookBrowserFragment.this);
                getActivity2(BookBrowserFragment.this).setBrightnessToConfig();

                ReadEventTracker.onNightModeChanged(getBookIdString(), getBookName(),
                        isNightMode(BookBrowserFragment.this));
                // Fee chapter HTML and chapter patch items are reloaded before the page refresh,
                // so the redraw uses them.
                reloadFeeChapterHtml(-2);
                layoutCore.reloadChapterPatchItem(false);
                refreshBookPages(BookBrowserFragment.this);
            }
        });
    }

    /**
     * Only an OnlineReadPresenter controller receives the listener; any other controller type
     * ignores it.
     */
    private void applyDividePageListener(DividePageLoader.Listener listener) {
        BookBrowserController controller = bookController;
        if (controller instanceof OnlineReadPresenter) {
            ((OnlineReadPresenter) controller).setDividePageListener(true, listener);
        }
    }

    public static long setLastTimestamp(BookBrowserFragment fragment, long timestamp) {
        fragment.lastTimestamp = timestamp;
        return timestamp;
    }

    public static Time getTime(BookBrowserFragment fragment) {
        return fragment.currentTime;
    }

    public static void refreshBookPages(BookBrowserFragment fragment) {
        fragment.refreshPage();
    }

    /**
     * Uses the same guards as buildPatchBundle and returns null when any fails, but carries only
     * the preface flag, detail data and reading settings.
     */
    private Bundle buildPrefaceBundle() {
        if(bookDetailData != null && layoutCore != null && layoutCore.isBookOpened() && getActivity() != null && !getActivity().isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_show_detail_read_preface", firstPage);
            bundle.putString("book_detail_data", bookDetailData);
            bundle.putBoolean("isPreface", true);
            int bookEffectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
            int screenDirection = ConfigMgr.getInstance().getReadConfig().mScreenDirection;
            bundle.putBoolean("is_auto_scrolling", layoutCore.mIsAutoScrolling);
            bundle.putInt("book_effect_mode", bookEffectMode);
            bundle.putInt("screen_duration", screenDirection);
            bundle.putBoolean("is_playing_tts", ttsController != null && ttsController.isPlaying());
            bundle.putBoolean("is_vlayout", isVerticalReading());
            return bundle;
        }
        return null;
    }

    /**
     * Prefers the "plugin_dict2" plugin when it is ready; otherwise creates "plugin_dict" and, if
     * installed, loads that dictionary and points the core at its data file.
     */
    private void initDictPlugins() {
        this.bookDetailCache = (NewDictPlugin)PluginFactory.createPlugin("plugin_dict2");
        if (this.isDictPluginReady()) {
            this.bookDetailCache.initDict();
        } else {
            this.dictPlugin = (DictPlugin)PluginFactory.createPlugin("plugin_dict");
            if (this.isDictInstalled()) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                // The plugin directory and file name are joined by plain concatenation, so any
                // separator must come from the directory string.
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb");
            }
        }
    }

    /**
     * Per-book counters in preferences decide the tip: it shows while every counter checked for
     * the current mode is below 2, and a missing key counts as 0.
     */
    private boolean shouldShowRelationTip() {
        // AI mode is checked first and wins over listen-read and reader relation, checking the TTS
        // and AI counters; for example bookRelation_tts plus the book id at 2 hides the tip.
        if (isAiMode) {
            //Ai听书
            int relationTts = KeyValueStore.getInstance().getInt("bookRelation_tts" + bookId, 0);
            int relationAi = KeyValueStore.getInstance().getInt("bookRelation_AI" + bookId, 0);
            if (relationTts >= 2 || relationAi >= 2) {
                return false;
            } else {
                return true;
            }
        } else if (isListenRead) {
            // Listen-read mode checks the TTS and player counters instead of the AI one.
            int relationTts = KeyValueStore.getInstance().getInt("bookRelation_tts" + bookId, 0);
            int relationPlayer = KeyValueStore.getInstance().getInt("bookRelation_player" + bookId, 0);
            if (relationTts >= 2 || relationPlayer >= 2) {
                return false;
            } else {
                return true;
            }
        } else if (hasReaderRelation) {
            int relation = KeyValueStore.getInstance().getInt("bookRelation" + bookId, 0);
            if (relation >= 2) {
                return false;
            } else {
                return true;
            }
        } else {
            // With none of the three modes set the tip never shows.
            return false;
        }
    }

    /**
     * Sends the book id and name, current chapter id and name, and the current page content as
     * sorted post data to the report page, opened in a new activity.
     */
    private void reportBook() {
        String bookName = getBookName();
        String chapterName = getCurrentChapterName();
        String str3 = layoutCore.getPageContent();

        Map<String, String> map = new HashMap<>();
        map.put("bid", getBookIdString());
        map.put("bname", bookName);
        map.put("btype", "1");
        map.put("cid", String.valueOf(getCurrentChapterId()));
        map.put("cname", chapterName);
        map.put("content", str3);

        Bundle bundle = new Bundle();
        bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT));
        bundle.putString("postData", Util.getSortedParamStr(map));
        bundle.putBoolean("newActivity", true);

        // The report event is logged before the page opens.
        ReadEventTracker.onReportBook(getBookIdString(), getBookName());
        PluginNavigator.openUrl(true, getActivity(), URL.URL_BOOK_REPORT, bundle, -1, true);
    }

    /*
     * Hosts the book reader and routes user actions between the native layout core, the book
     * controller, the highlighter, the idea (note) controller and the window control. When a note is
     * edited, applyNoteChange fills in the highlight's position and unique key, saves the remark, and
     * then syncs, removes or refreshes the idea before it clears the selection and closes the note
     * window. Page-level notes from addPercentIdea are keyed by the page's percent and a random UUID
     * rather than by a text range. The catalog window is built lazily and navigates the core when an
     * item is picked; closing it releases the window and drops its network callbacks. layoutCore,
     * bookController and ideaMarkController must be assigned before the highlighter, note and catalog
     * methods run, because they use those fields without null checks. Many static helpers expose
     * private members and methods to other classes.
     */
    /*
     * The fragment acts as the native core's event callback, token loader and chapter-graph keyword
     * callback, so the core calls back into it directly. initHighLighter also registers it as the
     * highlighter's insert-ad listener.
     */

    /**
     * Light status-bar mode is turned on for every reading theme except the two named here, which
     * get it turned off.
     */
    private void updateStatusLightMode() {
        if (!"theme_bg_yejian7".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme) && !"theme_bg1".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme)) {
            getCoverFragmentManager().setStatusLightMode(this, true);
        } else {
            getCoverFragmentManager().setStatusLightMode(this, false);
        }
    }

    /**
     * Builds a "reading" click event of resource type "update_notice". Its ext map carries type
     * "open" or "close" depending on the flag, and it is sent through Util.clickEvent.
     */
    public static void sendUpdateNoticeEvent(String page_key, String page_name, boolean open) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_name = page_name;
        eventMapData.page_key = page_key;
        eventMapData.cli_res_type = "update_notice";
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("type", open ? "open" : "close");
        eventMapData.ext = arrayMap;
        Util.clickEvent(eventMapData);
    }

    public static void callApplyNoteChange(BookBrowserFragment fragment, String note, boolean added, String previousNote, boolean previousAdded, boolean keepNote) {
        fragment.applyNoteChange(note, added, previousNote, previousAdded, keepNote);
    }

    public static BannerController getBookInfoView(BookBrowserFragment fragment) {
        return fragment.bookInfoView;
    }

    public static int getConfigId(BookBrowserFragment fragment) {
        return fragment.configId;
    }

    /**
     * Acts only when the list has exactly one footer. It shows the footer's root, hides the
     * failure text and starts the loading image. If the image's drawable is not an
     * AnimationDrawable, the footer is removed instead of animated.
     */
    private void showIdeaListFooterLoading(ListView listView, View view) {
        if (listView.getFooterViewsCount() == 1) {
            view.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.idea_list_view_foot_fail_txt)).setVisibility(View.INVISIBLE);
            ImageView imageView = (ImageView) view.findViewById(R.id.idea_list_view_foot_loading_img);
            imageView.setVisibility(View.VISIBLE);
            Drawable drawable = imageView.getDrawable();
            if (drawable == null || !(drawable instanceof AnimationDrawable)) {
                listView.removeFooterView(view);
            } else {
                ((AnimationDrawable) drawable).start();
            }
        }
    }

    /**
     * Two tiers must both pass. First, the book is open, the view is not auto-scrolling, the
     * current page is not the HTML fee page, and isDownloadingOrFee() holds. Second, either free
     * mode is on or the ad builder reports ads enabled for this state.
     */
    private boolean isReadyForInteraction() {
        if (this.layoutCore != null && this.layoutCore.isBookOpened() && !this.layoutCore.mIsAutoScrolling && !this.layoutCore.isHtmlFeePageCur() && isDownloadingOrFee()) {
            if (FreeControl.getInstance().isCurrentFreeMode() || AdChapterBuilder.getInstance().isAdEnabled(this.ttsController, this.layoutCore, isDownloadingOrFee())) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns without change when both note and previousNote are empty. It also returns when note
     * equals previousNote and the added flag is unchanged. For example, note "a", previous "a" and
     * the same added value do nothing, while flipping added alone goes through.
     */
    private void applyNoteChange(String note, boolean added, String previousNote, boolean previousAdded, boolean keepNote) {
        if (!TextUtils.isEmpty(note) || !TextUtils.isEmpty(previousNote)) {
            if (TextUtils.isEmpty(note) || !note.equals(previousNote) || previousAdded != added) {
                // Captured before any update, because the branches below use it to decide the sync
                // flag and whether to refresh.
                boolean noteWasEmpty = TextUtils.isEmpty(note);
                if (!TextUtils.isEmpty(note)) {
                    BEvent.event("ps_note01");
                }
                if (this.bookHighLight == null) {
                    this.bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(this.startTime);
                }
                if (this.bookHighLight != null && this.bookHighLight.mIdea != null) {
                    // noteType 1 marks an added note and 2 any other, the same mapping
                    // addPercentIdea uses.
                    this.bookHighLight.mIdea.noteType = added ? 1 : 2;
                    LocalIdeaBean localIdeaBean = this.bookHighLight;
                    String bookKey = IdeaKeyHelper.getBookKey(this.bookController.getBookItem());
                    // The unique key is built from the book key and the highlight's start and end
                    // positions, so the same range in the same book always yields the same key.
                    localIdeaBean.unique = IdeaKeyHelper.getUniqueKey(bookKey, this.bookHighLight.positionS, this.bookHighLight.positionE);
                    // A chapterId of 0 means the idea has no position yet. It is filled from the
                    // core's current highlight paragraph, with the chapter index stored 1-based,
                    // so core index 4 becomes chapterId 5.
                    if (this.bookHighLight.mIdea.chapterId == 0) {
                        this.bookHighLight.mIdea.chapterId = this.layoutCore.getHighlightParagraphChapterIndex() + 1;
                        this.bookHighLight.mIdea.paragraphId = this.layoutCore.getHighlightParagraphID();
                        this.bookHighLight.mIdea.paragraphOffset = this.layoutCore.getHighlightParagraphSrcOff();
                        this.bookHighLight.mIdea.notesId = this.bookHighLight.id;
                        this.bookHighLight.mIdea.chapterName = TextUtils.isEmpty(this.layoutCore.getChapterNameCur()) ?
                                String.format(APP.getString(R.string.idea_from_chapter), this.bookController.getChapterIndex() + 1) : this.layoutCore.getChapterNameCur();
                        this.ideaMarkController.updateIdea(this.bookHighLight);
                    }
                }
                this.bookController.updateRemark(this.bookHighLight, note);
                // By Java precedence this reads (not previousAdded and note non-empty and not
                // keepNote) or not added. An empty note can therefore reach the first branch only
                // when added is false.
                if (!previousAdded && !TextUtils.isEmpty(note) && !keepNote || !added) {
                    if (TextUtils.isEmpty(note)) {
                        if (!keepNote) {
                            // With an empty note and keepNote false, the idea is removed. It is
                            // also refreshed when it was not previously added.
                            this.ideaMarkController.removeIdea(this.bookHighLight);
                            if (!previousAdded) {
                                this.ideaMarkController.refreshIdea(this.bookHighLight, false);
                            }
                        }
                    } else if (!added) {
                        // In this branch note is non-empty, so noteWasEmpty is false and the flag
                        // reduces to "not keepNote and not previousAdded". For example, keepNote
                        // false and previousAdded false give true.
                        boolean noteRemainsNonEmpty = (!keepNote || noteWasEmpty) && !previousAdded;
                        this.ideaMarkController.syncIdea(this.bookHighLight, noteRemainsNonEmpty, null);
                    } else {
                        // Reaching here needs a non-empty note and keepNote false, so noteWasEmpty
                        // == keepNote is always true and the refresh below always runs.
                        boolean unchangedEmptyState = noteWasEmpty == keepNote;
                        this.ideaMarkController.syncIdea(this.bookHighLight, unchangedEmptyState, null);
                        if (!noteWasEmpty) {
                            this.ideaMarkController.refreshIdea(this.bookHighLight, false);
                        }
                    }
                } else {
                    // Covers every other combination, for example an added note that was already
                    // added, where only the stored idea is updated.
                    this.ideaMarkController.updateIdea(this.bookHighLight);
                }
                // Runs on every path that passed the change check, so the selection is cleared and
                // window 900000002 is closed even if no highlight was found.
                clearHighLight();
                this.mControl.dissmiss(900000002);
            }
        }
    }

    public static void callSetKeyTouchEventEnabled(BookBrowserFragment fragment, boolean enabled) {
        fragment.setKeyTouchEventEnabled(enabled);
    }

    public static void callResizeIdeaList(BookBrowserFragment fragment, ListView listView, boolean isUp) {
        fragment.resizeIdeaList(listView, isUp);
    }

    public static BannerController setBookInfoView(BookBrowserFragment fragment, BannerController view) {
        fragment.bookInfoView = view;
        return view;
    }

    public static ConfigChangeListener getConfigListener(BookBrowserFragment fragment) {
        return fragment.configChangeListener;
    }

    /**
     * Java precedence makes this (landscape and no free ad shown) or height/width at least 1.89. A
     * 1080×2160 screen gives 2.0 and forces it. A 1080×2040 screen gives about 1.889, so it
     * depends on the orientation rule.
     */
    private void updateForceFullscreen() {
        if (!this.activity.isScreenPortrait() && !isFreeModeShowingAd() || this.screenHeight * 1.0F / this.screenWidth >= 1.89F) {
            this.layoutCore.setForceFullscreenBgContainLayout(true);
        } else {
            this.layoutCore.setForceFullscreenBgContainLayout(false);
        }
    }

    /**
     * True only when none of the four window ids is showing and WindowStateManager reports nothing
     * open.
     */
    private boolean isNoOverlayShowing() {
        return !this.mControl.isShowing(900000001) && !this.mControl.isShowing(900000000) && !this.mControl.isShowing(800000000) && !this.mControl.isShowing(900000004) && !WindowStateManager.getInstance().isShowing();
    }

    /**
     * Resizes the idea popup so its list fits the adapter content. heightDelta is the list's
     * measured height minus the 54dp used for an empty list, and the popup, content, list and
     * (when growing upward) the list control all grow by that delta.
     */
    private synchronized void resizeIdeaList(ListView listView, boolean isUp) {
        int paddingMargin = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        int lrMargin = getResources().getDimensionPixelSize(R.dimen.dialog_idea_lr_margin);
        // A list with header or footer views wraps its adapter in HeaderViewListAdapter, so the
        // wrapped adapter is taken to reach the IdeaListAdapter.
        IdeaListAdapter ideaListAdapter = listView.getAdapter() instanceof IdeaListAdapter ? (IdeaListAdapter) listView.getAdapter() : listView.getAdapter() instanceof HeaderViewListAdapter ? (IdeaListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() : null;
        int dipToPixel = Util.dipToPixel(getActivity(), 54);
        // An empty or missing adapter keeps the 54dp base, which makes heightDelta 0.
        int listHeight = (ideaListAdapter == null || ideaListAdapter.getCount() == 0) ? dipToPixel : ListHeightCalculator.calculateHeight(listView, ideaListAdapter, 3, (this.bookView.getMeasuredWidth() - lrMargin) << 1);
        if (this.mControl.isShowing(900000002)) {
            AbsWindow window = this.mControl.getWindow(900000002);
            if (window != null && (window instanceof WindowIdea)) {
                WindowIdea windowIdea = (WindowIdea) window;
                View childAt = windowIdea.getChildAt(0);
                View contentView = childAt.findViewById(R.id.idea_dialog_bg_context_view);
                View listControlView = contentView.findViewById(R.id.idea_dialog_out_list_control);
                int heightDelta = listHeight - dipToPixel;
                // When isUp is set, the popup grows downward, so the delta is clipped to keep its
                // bottom inside bookView. For example, top 600, height 400, bookView 1200 and
                // delta 300 give 1300 ≥ 1200, so the delta becomes 200.
                if (isUp) {
                    int measuredHeight = this.bookView.getMeasuredHeight();
                    if (((RelativeLayout.LayoutParams) childAt.getLayoutParams()).topMargin + ((RelativeLayout.LayoutParams) childAt.getLayoutParams()).height + heightDelta >= measuredHeight) {
                        heightDelta = measuredHeight - (((RelativeLayout.LayoutParams) childAt.getLayoutParams()).topMargin + ((RelativeLayout.LayoutParams) childAt.getLayoutParams()).height);
                    }
                } else if (heightDelta > ((RelativeLayout.LayoutParams) childAt.getLayoutParams()).topMargin) {
                    heightDelta = ((RelativeLayout.LayoutParams) childAt.getLayoutParams()).topMargin;
                }
                int topMargin = !isUp ? (((RelativeLayout.LayoutParams) childAt.getLayoutParams()).topMargin - heightDelta) : ((RelativeLayout.LayoutParams) childAt.getLayoutParams()).topMargin;
                // New LayoutParams are built, so only width, height, leftMargin and topMargin
                // carry over from the old ones.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(childAt.getWidth(), childAt.getHeight() + heightDelta);
                layoutParams.leftMargin = ((RelativeLayout.LayoutParams) childAt.getLayoutParams()).leftMargin;
                layoutParams.topMargin = topMargin;
                childAt.setLayoutParams(layoutParams);
                contentView.setLayoutParams(new RelativeLayout.LayoutParams(contentView.getWidth(), contentView.getHeight() + heightDelta));
                if (!isUp && listControlView != null) {
                    listControlView.setLayoutParams(new RelativeLayout.LayoutParams(listControlView.getWidth(), listControlView.getHeight() + heightDelta));
                }
                ViewGroup.LayoutParams listLayoutParams = listView.getLayoutParams();
                listLayoutParams.height = listView.getHeight() + heightDelta;
                listView.setLayoutParams(listLayoutParams);
                if (isUp) {
                    View bottomClickLayout = contentView.findViewById(R.id.idea_dialog_bottom_click_layout_up);
                    if (contentView != null && bottomClickLayout != null) {
                        // Animates the content view and the bottom click area from their current
                        // values to the values shifted by heightDelta over 300.
                        animateViewsLayout(new View[]{contentView, bottomClickLayout}, new int[]{contentView.getHeight(), 0}, new int[]{contentView.getHeight() + heightDelta, 0}, new int[]{0, ((RelativeLayout.LayoutParams) bottomClickLayout.getLayoutParams()).topMargin}, new int[]{0, ((RelativeLayout.LayoutParams) bottomClickLayout.getLayoutParams()).topMargin + heightDelta}, 300);
                        return;
                    }
                    return;
                }
                // The downward-growing layout uses a different bottom click view and also animates
                // the list control, with the content view's margin values shifted by the delta
                // plus the 10 padding.
                View bottomClickLayout = contentView.findViewById(R.id.idea_dialog_bottom_click_layout_down);
                if (contentView != null && bottomClickLayout != null && listControlView != null) {
                    animateViewsLayout(new View[]{contentView, bottomClickLayout, listControlView}, new int[]{contentView.getHeight(), 0, listControlView.getHeight()}, new int[]{contentView.getHeight() + heightDelta, 0, listControlView.getHeight() + heightDelta}, new int[]{(((RelativeLayout.LayoutParams) contentView.getLayoutParams()).topMargin + heightDelta) + paddingMargin, ((RelativeLayout.LayoutParams) bottomClickLayout.getLayoutParams()).topMargin, 0}, new int[]{((RelativeLayout.LayoutParams) contentView.getLayoutParams()).topMargin + paddingMargin, (((RelativeLayout.LayoutParams) bottomClickLayout.getLayoutParams()).topMargin + heightDelta), 0}, 300);
                }
            }
        }
    }

    public static void callShowIdeaPopup(BookBrowserFragment fragment, boolean flag, int first, int second, int third, String text, ListLoadHandler handler) {
        fragment.showIdeaPopup(flag, first, second, third, text, handler);
    }

    public static ChapterGraphHelper getBookRecommendHelper(BookBrowserFragment fragment) {
        return fragment.bookRecommendHelper;
    }

    public static IdeaMarkController getIdeaMarkController(BookBrowserFragment fragment) {
        return fragment.ideaMarkController;
    }

    /**
     * The HighLighter is created once and then reconfigured on every call. It becomes the core's
     * draw callback and receives the current orientation, idea controller and bookmarks, so call
     * this again after any of those change.
     */
    private void initHighLighter() {
        if (this.highLighter == null) {
            this.highLighter = new HighLighter(getHandler());
        }
        this.highLighter.setIsVertical(this.isVertical);
        this.highLighter.setIdeaManager(this.ideaMarkController);
        this.highLighter.setCore(this.layoutCore);
        this.layoutCore.setCoreDrawCallback(this.highLighter);
        this.highLighter.setBookMarks(this.bookController.getBookMarks());
        this.highLighter.setInsertAdListener(this);
    }

    /**
     * Creates a note attached to the current page rather than to a text selection. It spans the
     * page's min to max positions, uses a 1-based chapter id, and stores the current time in
     * style.
     */
    private void addPercentIdea(String remark, String summary, boolean added) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.bookId = this.bookController.getBookItem().mID;
        bean.percent = this.layoutCore.getPageMaxPercentInChapter();
        bean.chapterId = this.layoutCore.getPageMaxChapterIndex() + 1;
        bean.positionS = this.layoutCore.getPageMinPosition();
        bean.positionE = this.layoutCore.getPageMaxPosition();
        bean.style = System.currentTimeMillis();
        bean.chapterName = TextUtils.isEmpty(this.layoutCore.getChapterNameCur()) ?
                String.format(APP.getString(R.string.idea_from_chapter), this.bookController.getChapterIndex() + 1) : this.layoutCore.getChapterNameCur();
        bean.remark = remark;
        bean.noteType = !added ? 2 : 1;
        // A random UUID follows the percent, so two notes at the same percent still get different
        // keys, for example percent value, then "_", then a UUID.
        bean.unique = bean.percent + "_" + UUID.randomUUID().toString();
        bean.summary = summary;
        // The idea is synced first, then inserted into the database, then added to the controller.
        // Finally the info bar is refreshed so the new note appears on the page.
        this.ideaMarkController.syncIdea(bean, false, null);
        IdeaDbManager.getInstance().insert(bean);
        this.ideaMarkController.addIdea(bean);
        this.layoutCore.onRefreshInfobar();
    }

    /**
     * Both listeners are set again on every call, replacing earlier ones. The width and height
     * passed to show fall back to 0 when rootView is null.
     */
    private void showCatalogWindow(boolean flag) {
        if (this.bookInfoView == null) {
            (this.bookInfoView = new BannerController(getActivity())).setIdeaManager(this.ideaMarkController);
        }
        this.bookInfoView.setWindowStatusListener(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                // The window is released and the field is cleared, so the next call builds a fresh
                // controller. The cloud callback is cleared under the book id, or "0" when no book
                // is loaded; otherwise the download callback is cleared.
                BookBrowserFragment.getBookInfoView(BookBrowserFragment.this).release();
                BookBrowserFragment.setBookInfoView(BookBrowserFragment.this, null);
                if (BookBrowserFragment.shouldNotifyCloud(BookBrowserFragment.this)) {
                    BookBrowserController controller = BookBrowserFragment.this.bookController;
                    String id = controller != null && controller.getBookItem() != null ? "" + BookBrowserFragment.this.bookController.getBookItem().mBookID : "0";
                    ChapDownloadManager.getInstance().setProgressListener(id, null);
                } else {
                    BookDownloadManager.getInstance().setProgressListener(null);
                }
            }

            @Override
            public void onOpened(int windowId) {
            }
        });
        this.bookInfoView.setCatalogListener(new CatalogListener() {
            @Override
            public void onItemClick(Object data, Object tab, int position) {
                BookBrowserFragment.this.mControl.dissmiss(900000001);
                BookBrowserFragment.this.setKnowledgeFloatViewVisible(false);
                if (tab instanceof ChapterTab) {
                    ChapterItem chapterItem = (ChapterItem) data;
                    BookBrowserFragment.this.layoutCore.onGotoChap(chapterItem.getId());
                    BehaviorLogger.getInstance().log("CLI_bkmu0901", "chapList");
                    ArrayMap<String, String> map = new ArrayMap<>();
                    // Chapter ids are 0-based in the core and sent 1-based in the event, so id 0
                    // is reported as cid "1".
                    map.put("cid", String.valueOf(chapterItem.getId() + 1));
                    BEvent.event("bkmu0901", map);
                } else if (tab instanceof BookMarkTab) {
                    BookMark mark = (BookMark) data;
                    BookBrowserFragment.this.layoutCore.onGotoPosition(mark.mPositon);
                    BEvent.event("bkmarkList");
                    BookBrowserFragment.updateAudioVisibility(BookBrowserFragment.this, false);
                } else if (tab instanceof NoteTab) {
                    if (data instanceof BookHighLight) {
                        BookBrowserFragment.this.layoutCore.onGotoPosition(((BookHighLight) data).positionS);
                    } else {
                        BookBrowserFragment.this.layoutCore.onGotoPosition(((PercentIdeaBean) data).positionE);
                    }
                    BEvent.event("notesList");
                }
                BookBrowserFragment fragment = BookBrowserFragment.this;
                // After any pick, the flag is set and a refresh is scheduled so the new position
                // is redrawn.
                fragment.isAutoBrightness = true;
                BookBrowserFragment.scheduleRefresh(fragment);
            }

            @Override
            public void onItemLongClick(Object data, Object tab, int position) {
                // Long presses on chapters are ignored. Bookmark and note long presses are passed
                // to the catalog controller with the item and its position.
                if (!(tab instanceof ChapterTab)) {
                    if (tab instanceof BookMarkTab) {
                        BookBrowserFragment.getBookInfoView(BookBrowserFragment.this).onBookMarkLongClick(BookBrowserFragment.this.getActivity(), data);
                    } else if (tab instanceof NoteTab) {
                        BookBrowserFragment.getBookInfoView(BookBrowserFragment.this)
                                .onNoteLongClick(BookBrowserFragment.this.getActivity(), data, position);
                    }
                }
            }
        });
        BannerController catalogWindow = this.bookInfoView;
        WindowControl mControl = this.mControl;
        BookBrowserController controller = this.bookController;
        LayoutCore core = this.layoutCore;
        RenderConfig renderConfig = this.configChanger.getRenderConfig();
        View root = this.rootView;
        int width = root != null ? root.getWidth() : 0;
        View rootForHeight = this.rootView;
        catalogWindow.show(mControl, controller, core, renderConfig, width, rootForHeight != null ? rootForHeight.getHeight() : 0);
    }

    public static String getBookPath(BookBrowserFragment fragment) {
        return fragment.bookPath;
    }

    public static IdeaListAdapter callAdapterOf(BookBrowserFragment fragment, ListView listView, boolean up) {
        return fragment.adapterOf(listView, up);
    }

    public static void callResetAdView(BookBrowserFragment fragment) {
        fragment.resetAdView();
    }

    /**
     * Does nothing for a null bar, or when the activity or its window is gone.
     */
    private void updateMenuBarPadding(ReadMenu_Bar bar) {
        if (bar == null) {
            return;
        }
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Only pad for the status bar when the window spans the full display width
            if (getActivity().getWindow().getDecorView().getWidth() >= DeviceInfor.DisplayWidth()) {
                bar.setBarPadding(getStatusBarHeight(getActivity()));
            } else {
                // In a narrower window the system bar tint is turned off and the bar gets no
                // status-bar padding.
                SystemBarUtil.setSystemBarEnabled(this.systemBarTintManager, false);
                bar.setBarPadding(0);
            }
        }
    }

    /*
     * Runs the reading screen that sits on top of the native layout core. It forwards key events to
     * the core and serves chapter keyword lookups through a weak callback. It decides how the reader
     * exits, either by an ad banner, by a back-confirm window with a recommended book, or by a prompt
     * while chapters are still caching. It also handles screen rotation requests and turns custom
     * spacing seek bars into ConfigChanger calls. Most of these paths share layoutCore, configChanger,
     * the window controller mControl and the presenter's quit recommendation. They all end in the
     * static exitReading or show windows under fixed ids.
     */
    /*
     * Reading fragment that the layout core calls back into for events, token loading and chapter
     * keywords. The static access methods near the end give nested and outer callers a way to reach
     * its members and presenter.
     */

	/**
	 * Holds the fragment weakly so the layout core does not keep it alive.
	 */
	public static class WeakChapterKeywordCallback implements JNIChapterGraphKeywordCallback {
		/**
		 * Weak so that a callback kept by the core does not keep a closed fragment reachable.
		 */
		public WeakReference<BookBrowserFragment> fragmentRef;

		public WeakChapterKeywordCallback(BookBrowserFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public List<String> loadChapterGraphKeyword(int chapIndex) {
			// Returns null once the fragment has been collected, so the caller must accept a null
			// list.
			BookBrowserFragment fragment = fragmentRef.get();
			if (fragment != null) {
				return fragment.loadChapterGraphKeyword(chapIndex);
			}
			return null;
		}
	}

	public class BookKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// volume keys are left to an open window
			if (mControl.hasShowWindow()) {
				if (keyCode == 25 || keyCode == 24) {
					// Returning false leaves the event unconsumed, so it can reach the window that
					// is showing.
					return false;
				}
			}
			int jniKeyCode = Util.getJNIKeyEventCode(event);
			int jniKeyAction = Util.getJNIKeyEventAction(event);
			return layoutCore.onKey(jniKeyCode, jniKeyAction);
		}

	}

	private void initKeyListener() {
		keyListener = new BookKeyListener();
	}

	private void notifyChapterDownloaded(int chapIndex, int subIndex, boolean isBlock) {
		// Tells the core that a chapter download has finished, always passing true.
		layoutCore.notifyDownLoadChapFinish(true);
	}

	private void postRefreshMessage() {
		// Sends message 200004 after a 200 ms delay. Handler does not merge messages, so repeated
		// calls queue one message each.
		getHandler().sendEmptyMessageDelayed(200004, 200L);
	}

	/**
	 * Shows either an ad banner (useAdBanner) or the back-confirm window. When beforeExit is set,
	 * every path that leaves calls prepareExit before exitReading. In both branches the navigation
	 * bar is closed afterwards.
	 */
	private void showQuitDialog(boolean beforeExit, boolean useAdBanner) {
		if (useAdBanner) {
			if (adProxy == null) {
				adProxy = ProxyFactory.createProxy(AdProxy.class);
			}
			AdProxy proxy = adProxy;
			if (proxy != null) {
				// The banner loads asynchronously. Nothing happens until its reply arrives, and no
				// exit follows if the proxy or the view is null.
				IAdView bannerView = proxy.getAdView("QUIT_READING_BANNER", PluginRely.getCurrActivity(), getHandler());
				adView2 = bannerView;
				if (bannerView != null) {
					AdUtil.loadAd(bannerView, new Callback() {
						@Override
						public void onReply(Bundle bundle, Object... args) {
							// A single reply can carry both flags. The shown mark is recorded
							// first, then the book is closed.
							if (bundle != null) {
								if (bundle.getBoolean("quit_banner_show")) {
									LOG.E("\u9000\u51fa\u9605\u8bfbbanner", "\u5524\u8d77\u5f39\u7a97");
									FeatureToggle.markQuitDialogShown();
								}
								if (bundle.getBoolean("close_book")) {
									LOG.E("\u9000\u51fa\u9605\u8bfbbanner", "\u5173\u4e66");
									if (beforeExit) {
										BookBrowserFragment.prepareExit(BookBrowserFragment.this);
									}
									BookBrowserFragment.refreshReadView(BookBrowserFragment.this);
								}
							}
						}
					});
				}
			}
		} else {
			// Marked as shown right away because this window opens synchronously below.
			FeatureToggle.markQuitDialogShown();
			WindowBackConfirm backConfirm = new WindowBackConfirm(getActivity());
			backConfirm.setOnBottomBtnClickListener(new WindowBackConfirm.OnBottomBtnClickListener() {
				@Override
				public void onExitClick() {
					if (beforeExit) {
						BookBrowserFragment.prepareExit(BookBrowserFragment.this);
					}
					// A click is reported only when both the presenter and its quit recommendation
					// exist. The boolean is true only for the exit button, and the last argument
					// tells the targets apart: empty for exit, "confirm" for go-look, "pic" for
					// the picture.
					if (BookBrowserFragment.presenterOf(BookBrowserFragment.this) != null
							&& ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend() != null) {
						FeatureToggle.reportQuitDialogClick(true, BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName(),
								String.valueOf(((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend().recommendId),
								((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend().recommendName, "");
					}
					// The window is closed before the reader exits.
					backConfirm.close();
					BookBrowserFragment.refreshReadView(BookBrowserFragment.this);
				}

				@Override
				public void onGoLookClick() {
					if (beforeExit) {
						BookBrowserFragment.prepareExit(BookBrowserFragment.this);
					}
					if (BookBrowserFragment.presenterOf(BookBrowserFragment.this) != null
							&& ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend() != null) {
						FeatureToggle.reportQuitDialogClick(false, BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName(),
								String.valueOf(((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend().recommendId),
								((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend().recommendName, "confirm");
					}
					// Shelf refresh is switched off before the recommended book is opened.
					BookShelfFragment.needRefreshShelf = false;
					if (BookBrowserFragment.presenterOf(BookBrowserFragment.this) != null
							&& ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend() != null) {
						// Opens the recommended book by its bookId. exitReading then closes this
						// reader behind it.
						PluginNavigator.openBook(true, BookBrowserFragment.this.getActivity(),
								((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend().bookId, null, -1, true);
					}
					BookBrowserFragment.refreshReadView(BookBrowserFragment.this);
				}

				@Override
				public void onPicClick() {
					if (beforeExit) {
						BookBrowserFragment.prepareExit(BookBrowserFragment.this);
					}
					if (BookBrowserFragment.presenterOf(BookBrowserFragment.this) != null
							&& ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend() != null) {
						FeatureToggle.reportQuitDialogClick(false, BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName(),
								String.valueOf(((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend().recommendId),
								((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend().recommendName, "pic");
					}
					BookShelfFragment.needRefreshShelf = false;
					if (BookBrowserFragment.presenterOf(BookBrowserFragment.this) != null
							&& ((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend() != null) {
						PluginNavigator.openBook(true, BookBrowserFragment.this.getActivity(),
								((BookBrowserPresenter) BookBrowserFragment.presenterOf(BookBrowserFragment.this)).getQuitRecommend().bookId, null, -1, true);
					}
					BookBrowserFragment.refreshReadView(BookBrowserFragment.this);
				}
			});
			// The window is shown first, then the display is reported and the title and cover are
			// filled in from the same recommendation.
			mControl.show(900000001, backConfirm);
			FeatureToggle.reportQuitDialogShow(getBookIdString(), getBookName(), String.valueOf(mPresenter.getQuitRecommend().recommendId), mPresenter.getQuitRecommend().recommendName);
			backConfirm.setTvTitle(mPresenter.getQuitRecommend().title);
			backConfirm.setImageResource(mPresenter.getQuitRecommend().coverRes);
			// the recommended book's cover, as preloadRecommendCovers keeps it (else fetched now)
			String coverUrl = mPresenter.getQuitRecommend().coverUrl;
			VolleyLoader.getInstance().get(coverUrl, BottomBarHelper.getCachePath(coverUrl), new ImageListener() {
				@Override
				public void onErrorResponse(ErrorVolley e) {
				}

				@Override
				public void onResponse(ImageContainer imageContainer, boolean isImmediate) {
					backConfirm.setCoverBitmap(imageContainer.mBitmap);
				}
			});
		}
		// Posted to the handler, so the navigation bar is closed after the current message has set
		// up the banner or the window.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
			}
		});
	}

	public static void accessHandleActionResult(BookBrowserFragment fragment, boolean success, String first, String second, String third) {
		fragment.handleActionResult(success, first, second, third);
	}

	public static void accessInitIdeaList(BookBrowserFragment fragment, ListView listView, View footer) {
		fragment.initIdeaList(listView, footer);
	}

	public static boolean accessShouldShowExitDialog(BookBrowserFragment fragment) {
		return fragment.shouldShowExitDialog();
	}

	public static ReadDuration getReadDuration(BookBrowserFragment fragment) {
		return fragment.adReadDuration;
	}

	/**
	 * Returns null when the ad switch for this position is off. Only a "READ_END" view gets the
	 * bottom id and is attached to parent. For other positions the view is returned unattached.
	 */
	private IAdView loadAdView(AdProxy proxy, String adPosition, ViewGroup parent) {
		if (!AdUtil.isSwitchAd(proxy, adPosition)) {
			return null;
		}
		IAdView adView = proxy.getAdView(adPosition, getActivity(), getHandler());
		if (adView != null && "READ_END".equals(adPosition)) {
			// For "READ_END" the IAdView is cast to View, so that implementation must be a View.
			View view = (View) adView;
			view.setId(com.syhzx.txtFree.R.id.id_ad_type_read_bottom);
			parent.addView(view);
		}
		return adView;
	}

	private void initChapterGraphKeyword() {
		// Needs layoutCore to be set. The mode comes from ChapterGraphManager, and the callback is
		// wrapped weakly so the core does not hold this fragment.
		layoutCore.setOpenGraphKeywordMode(ChapterGraphManager.getInstance().isGraphModeOpen());
		layoutCore.setChapterGraphKeywordCallback(new WeakChapterKeywordCallback(this));
	}

	private void switchScreenOrientation() {
		// Rotation is refused while the app runs in multi-window mode.
		if (APP.isInMultiWindowMode) {
			APP.showToast(com.syhzx.txtFree.R.string.tip_read_screendir_limit_m);
			return;
		}
		int orientation = activity.getRequestedOrientation();
		// portrait (1, 7) may only turn when the privilege is held
		if (orientation != 1 && orientation != 7 || AdFreeManager.getInstance().hasRight("type_all")) {
			SerialBookManager manager = adController2;
			if (manager != null && manager.isFreeMode()) {
				APP.showToast(getResources()
						.getString(com.syhzx.txtFree.R.string.free_mode_not_support, "\u6a2a\u5c4f\u9605\u8bfb"));
				return;
			}
			// The rotation runs only after the menu has closed. A locked screen direction gives a
			// toast instead. setScreenRotated(true) is called in both cases.
			closeMenuAndRun(new Runnable() {
				@Override
				public void run() {
					if (!BookBrowserFragment.this.bookController.isScreenDirectionLocked()) {
						BookBrowserFragment.this.configChanger.screenDirectionTo(orientation);
						// Requested orientation 0 is Android's landscape orientation.
						BookBrowserFragment.getActivity2(BookBrowserFragment.this).setRequestedOrientation(orientation == 1 || orientation == 7 ? 0 : 1);
						ArrayMap<String, String> map = new ArrayMap<>();
						// Logs the direction read from the read config after screenDirectionTo has
						// updated it.
						map.put("tg", String.valueOf(ConfigMgr.getInstance().getReadConfig().mScreenDirection));
						BEvent.event("bkmu_Screen_Rotation", map);
					} else {
						APP.showToast(com.syhzx.txtFree.R.string.tip_read_screendir_limit);
					}
					BookBrowserFragment.setScreenRotated(BookBrowserFragment.this, true);
				}
			});
			return;
		}
		FreeControl.getInstance().jump2OrderFullScreen();
	}

	private void checkNextPage(boolean isNext, int chapIndex, int subIndex, int pageIndex, int pageCount, Bundle extras) {
		layoutCore.hasNextPageThisChap();
	}

	/**
	 * Builds the custom spacing window, wires seek, close and reset listeners, shows it, and then
	 * loads each seek bar with its current value.
	 */
	private void showCustomDistanceWindow(ReadStyleItem summary) {
		// The guide message for "guideOld19" is sent before the window is created.
		if (GuideUtil.needShowGuide("guideOld19")) {
			Message message = Message.obtain();
			message.what = 910034;
			APP.sendMessage(message);
		}
		WindowReadCustomDistance distanceWindow = new WindowReadCustomDistance(getActivity().getApplicationContext());
		activeWindow = distanceWindow;
		distanceWindow.isImmersive = isImmersive2();
		distanceWindow.setCustomSummary(summary);
		distanceWindow.setListenerSeek(new ListenerSeek() {
			@Override
			public void adjust(View view, int progress, int max) {
				ReadStyleItem customSummary = distanceWindow.getCustomSummary();
				if (customSummary != null) {
					BookBrowserFragment.this.configChanger.styleTo(customSummary.name);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					fragment.configChanger.layoutTo(customSummary.name, 0, BookBrowserFragment.isInFullScreen(fragment),
							BookBrowserFragment.this.isLandscape());
				}
				WindowReadCustomDistance distance = distanceWindow;
				if (distance.mDuanLine_SeekBar == view) {
					BookBrowserFragment.this.configChanger.sectSpaceTo(progress / 10.0F);
				} else if (distance.mLineLine_SeekBar == view) {
					BookBrowserFragment.this.configChanger.lineSpaceTo(progress / 10.0F);
				} else if (distance.mUpLine_SeekBar == view) {
					int inToPixel = Util.inToPixel(BookBrowserFragment.this.getActivity().getApplicationContext(),
							progress / 100.0F);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					fragment.configChanger.paddingTopTo(inToPixel, fragment.isLandscape());
				} else if (distance.mBottomLine_SeekBar == view) {
					int inToPixel = Util.inToPixel(BookBrowserFragment.this.getActivity().getApplicationContext(),
							progress / 100.0F);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					fragment.configChanger.paddingBottomTo(inToPixel, fragment.isLandscape());
				} else if (distance.mLRLine_SeekBar == view) {
					int inToPixel = Util.inToPixel(BookBrowserFragment.this.getActivity().getApplicationContext(),
							progress / 100.0F);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					fragment.configChanger.paddingLRTo(inToPixel, fragment.isLandscape());
				}
				// If the font window is registered under 900000001, its selected style is synced.
				// reloadFeeChapterHtml(-2) then redraws the page.
				WindowReadFont window = (WindowReadFont) BookBrowserFragment.this.mControl.getWindow(900000001);
				if (window != null) {
					window.changeStyleSelected(customSummary);
				}
				BEvent.event("bkmu0605");
				BookBrowserFragment.this.reloadFeeChapterHtml(-2);
			}

			@Override
			public void onSeek(View view, int progress, int max) {}
		});
		distanceWindow.setListenerWindowStatus(new ListenerWindowStatus() {
			@Override
			public void onClosed(int status) {
				BookBrowserFragment.setActiveWindow(BookBrowserFragment.this, null);
			}

			@Override
			public void onOpened(int status) {}
		});
		distanceWindow.setOnResetListener(new Runnable() {
			@Override
			public void run() {
				// Reset applies the custom style again together with the layout that
				// getStyle2Layout pairs with it, then logs a "recovery" click.
				ReadStyleItem customSummary = distanceWindow.getCustomSummary();
				if (customSummary != null) {
					BookBrowserFragment.this.configChanger.styleTo(customSummary.name);
					ReadStyleItem style2Layout = ((WindowReadFont) BookBrowserFragment.this.mControl.getWindow(900000001))
							.getStyle2Layout(customSummary.name);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					fragment.configChanger.layoutTo(style2Layout.name, 0, BookBrowserFragment.isInFullScreen(fragment),
							BookBrowserFragment.this.isLandscape());
				}
				EventMapData data = new EventMapData();
				data.page_type = "reading";
				data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
				data.page_key = BookBrowserFragment.this.getBookIdString();
				data.cli_res_type = "recovery";
				data.block_type = "distance";
				data.block_name = "\u81ea\u5b9a\u4e49\u95f4\u8ddd";
				Util.clickEvent(data);
			}
		});
		// The window is shown under id 900000002 before its seek bars are set. setInited(true) is
		// called last.
		mControl.show(900000002, distanceWindow);
		ReadStyle readStyle = ReadStyle.fromName(ConfigMgr.getInstance().getReadConfig().mUseStyle);
		ReadLayout readLayout = ReadLayout.fromName(ConfigMgr.getInstance().getReadConfig().mUseLayout, 0);
		// These scalings invert the ones in adjust. A paddingTop of 0.05 gives progress 5, and a
		// lineSpace of 1.2 gives 12. Math.rint rounds to the nearest integer, and halves go to the
		// even neighbour.
		float topPercent = readLayout.paddingTop * 100.0F;
		float bottomPercent = readLayout.paddingBottom * 100.0F;
		float lrPercent = readLayout.paddingLR * 100.0F;
		int top = (int) Math.rint(topPercent);
		int bottom = (int) Math.rint(bottomPercent);
		int leftRight = (int) Math.rint(lrPercent);
		float lineTenths = readStyle.lineSpace * 10.0F;
		float sectTenths = readStyle.sectSpace * 10.0F;
		int line = (int) Math.rint(lineTenths);
		int sect = (int) Math.rint(sectTenths);
		// Each bar runs from 0 to its maximum scaled by the same factor (100 for padding, 10 for
		// spacing), in steps of 1.
		distanceWindow.setLRDistance((int) (ReadLayout.MAX_PADDING_LR * 100.0F), 0, 1, leftRight);
		distanceWindow.setUpDistance((int) (ReadLayout.MAX_PADDING_VERTICAL * 100.0F), 0, 1, top);
		distanceWindow.setBottomDistance((int) (ReadLayout.MAX_PADDING_VERTICAL * 100.0F), 0, 1, bottom);
		distanceWindow.setLineDistance((int) (ReadStyle.MAX_LINE_SPACE * 10.0F), 0, 1, line);
		distanceWindow.setDuanDistance((int) (ReadStyle.MAX_SECT_SPACE * 10.0F), 0, 1, sect);
		distanceWindow.setInited(true);
	}

	public static void accessOnChapterLoadFinished(BookBrowserFragment fragment, int bookId, int chapIndex, boolean success) {
		fragment.onChapterLoadFinished(bookId, chapIndex, success);
	}

	public static void accessSearchIdeaList(BookBrowserFragment fragment, ListView listView, View footer, String keyword) {
		fragment.searchIdeaList(listView, footer, keyword);
	}

	/**
	 * Returns the value it stored, so it can be used inside an expression.
	 */
	public static boolean setSuspended(BookBrowserFragment fragment, boolean suspended) {
		fragment.isSuspended = suspended;
		return suspended;
	}

	public static void accessJumpToChapter(BookBrowserFragment fragment, int chapIndex) {
		fragment.jumpToChapter(chapIndex);
	}

	private void initAdController() {
		// Built only once. It needs layoutCore, and it takes the chapter id of the current chapter
		// index together with the current page's percent range in that chapter.
		if (adController == null) {
			core layoutCoreRef = layoutCore;
			if (layoutCoreRef != null) {
				int chapterId = bookController.toChapterId(layoutCoreRef.getChapIndexCur());
				adController = new ChapterGraphHelper(1, getCurrentBookId(), chapterId, 0, layoutCore.getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
			}
		}
	}

	/**
	 * Asks before leaving while chapters of this book are still being cached.
	 *
	 * @return true if the confirm dialog was shown
	 */
	private boolean confirmExitWhileCaching() {
		BookBrowserController controller = bookController;
		BookItem item;
		if (controller == null) {
			item = null;
		} else {
			item = controller.getBookItem();
		}
		String filePath;
		if (item == null) {
			// Without a book item, this fragment's hash code string stands in for the file path
			// and "0" stands in for the book id.
			filePath = String.valueOf(hashCode());
		} else {
			filePath = item.mFile;
		}
		String downloadKey = BookPathHelper.getDownloadKey(item == null ? "0" : "" + item.mBookID);
		// Online books are looked up in BookShelfManager by download key. Other books are looked
		// up in BookDownloadManager by file path.
		if (isOnlineBook() ? BookShelfManager.getInstance().isDownloading(downloadKey) : BookDownloadManager.getInstance().isDownloading(filePath)) {
			// Copied because filePath is assigned in two branches, so it is not effectively final
			// and the anonymous class cannot capture it.
			String cachedFile = filePath;
			APP.showDialog(getString(com.syhzx.txtFree.R.string.exit_reading),
					APP.getString(com.syhzx.txtFree.R.string.chap_download_cache_tip),
					com.syhzx.txtFree.R.array.chap_cache_download, new IDefaultFooterListener() {
				@Override
				public void onEvent(int eventType, Object data) {
					// Event 1 does nothing, and events other than 12 are ignored. Event 12 cancels
					// the download in the manager that matches the book type and then exits.
					if (eventType == 1) {
						return;
					}
					if (eventType == 12) {
						// Whether the book is online is checked again at click time to pick which
						// manager to cancel.
						if (BookBrowserFragment.checkOnlineBook(BookBrowserFragment.this)) {
							BookShelfManager.getInstance().cancelDownload(downloadKey);
						} else {
							BookDownloadManager.getInstance().cancel(cachedFile);
						}
						BookBrowserFragment.refreshReadView(BookBrowserFragment.this);
					}
				}
			}, null);
			return true;
		}
		return false;
	}

	private void showCustomDistanceGuide(String tag) {
		// Shows nothing unless guide "guideOld19" is still due for 1001. The GuideUI is created
		// once and reused, and it posts the guide over container.
		if (!GuideUtil.needShowGuide("guideOld19", 1001)) {
			return;
		}
		if (guideUI == null) {
			guideUI = new GuideUI();
		}
		guideUI.postShow(getActivity(), rootLayout, "guideOld19");
	}

	public static void accessRefreshPage(BookBrowserFragment fragment) {
		fragment.refreshPage();
	}

	public static void accessLoadIdeaList(BookBrowserFragment fragment, ListView listView, View footer, FooterRetryCallback callback) {
		fragment.loadIdeaList(listView, footer, callback);
	}

	public static boolean accessIsGuideShowing(BookBrowserFragment fragment) {
		return fragment.isGuideShowing();
	}

	public static void accessInitReadWidget(BookBrowserFragment fragment) {
		fragment.initReadWidget();
	}

    /*
     * Builds the reading screen's pop-ups for text selection, notes and dictionary lookups, and loads
     * a per-book recommendation. A long-press selection opens showHighlightMenu, which builds a
     * WindowReadHighlight from the selected text in layoutCore, then routes each button action and
     * dictionary tap to the fragment's helpers. The note action leads to showIdeaEditor, which builds
     * an IdeaDialog; on submit it creates or reuses a highlight and then stores the note.
     * loadBookRecommend reads a cached recommendation on a background thread while it is fresh, and
     * otherwise requests a new one. These paths share layoutCore, bookController, bookHighLight, adLoader,
     * bookTipsCache and the window controller mControl.
     */

    /**
     * Opens the dictionary plugin right away when a download task already exists for its file;
     * otherwise asks the user whether to install it.
     */
    private void showDictInstallDialog() {
        String pluginPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        // A non-null task for the plugin's download path is the only check made here; the file's
        // state on disk is never examined.
        boolean isTaskInstalling = FileDownloadManager.getInstance().getTask(pluginPath) != null;
        if (isTaskInstalling) {
            Plugin.startPluginDICT(getActivity());
            return;
        }
        APP.showDialog_custom(getString(R.string.dict_dlg_restmind_title), getString(R.string.dict_dlg_notinstall_message),
                R.array.alert_btn_tip_install_dict, new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object m6) {
                // Button 1 closes the dialog without doing anything. Only button 11 starts the
                // plugin, and any other value is ignored.
                if (which == 1) {
                    return;
                }
                if (which == 11) {
                    BEvent.event("instal_dict");
                    Plugin.startPluginDICT(BookBrowserFragment.this.getActivity());
                }
            }
        }, true, null);
    }

    /**
     * Loads the bottom-bar recommendation for the open book, from a cache file while it is fresh
     * and from a new request otherwise.
     */
    private void loadBookRecommend() {
        // A book whose id is 0 only goes on when the free-control mode is 5; any book with an id
        // passes this check.
        if (FreeControl.getInstance().getCurrentMode() != 5 && bookController.getBookItem().mBookID == 0) {
            return;
        }
        // In lite mode, books with an id stop here. Together with the check above, a book with id
        // 0 in mode 5 is the only lite-mode case that goes on.
        if (FreeControl.getInstance().isCurrentLiteMode() && bookController.getBookItem().mBookID != 0) {
            return;
        }
        if (adLoader == null) {
            adLoader = new BottomBarHelper();
        }
        String bookInfo;
        String keyPrefix;
        // Books with no id are keyed by name and all others by id, so two books with id 0 and the
        // same name share one cache entry. For example, id 1234 gives the key md5("book_id_1234").
        if (bookController.getBookItem().mBookID == 0) {
            bookInfo = bookController.getBookItem().mName;
            keyPrefix = "book_name_";
        } else {
            bookInfo = String.valueOf(bookController.getBookItem().mBookID);
            keyPrefix = "book_id_";
        }
        final String cacheKey = MD5.md5(keyPrefix + bookInfo);
        // The hashed key maps to the time of the last update; 0 means nothing has been cached yet,
        // which always forces a new request.
        long updateTime = KeyValueStore.getInstance().getLong(cacheKey, 0L);
        int version = PluginRely.getAPIVersion();
        // The plugin API version is compared with the stored app version. A higher API version
        // means the cache came from an older install, so it is skipped.
        int currVersion = KeyValueStore.getInstance().getInt("iReader_version", 0);
        // the cached recommendation is used while it is less than a day old and the app was not upgraded
        if (updateTime != 0L && System.currentTimeMillis() - updateTime <= 86400000L && version <= currVersion) {
            final String finalKeyPrefix = keyPrefix;
            final String finalBookInfo = bookInfo;
            // The cache file is read and parsed off the UI thread on the task executor.
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String reslut = FILE.read(BottomBarHelper.getCachePath(cacheKey));
                    // An empty or missing cache file falls back to refreshPageKey with the same
                    // prefix and book info that built the key.
                    if (TextUtils.isEmpty(reslut)) {
                        BookBrowserFragment.refreshPageKey(BookBrowserFragment.this, finalKeyPrefix, finalBookInfo);
                    } else {
                        try {
                            adLoader.recommendBean = JSON.parseObject(reslut, ChapterRec.LocalBookRecommendBean.class);
                            BookBrowserFragment.handleLocalRecommend(BookBrowserFragment.this, adLoader.recommendBean);
                            // After a successful parse, the loader is told the current chapter so
                            // the recommendation matches the page being read.
                            adLoader.onChapterChanged(layoutCore.getChapIndexCur());
                        } catch (Exception e) {
                            // A parse failure only clears the bean; nothing is requested again on
                            // this path.
                            adLoader.recommendBean = null;
                        }
                    }
                }
            });
        } else {
            // A stale, missing or pre-upgrade cache leads to a new request via
            // reportRecommendBooks.
            reportRecommendBooks(keyPrefix, bookInfo);
        }
    }

    /** 书籍评论创建控制窗口 **/
    private void showIdeaEditor(ArrayList<IdeaGroupItem> listPic, boolean isMenuOpen, String content, int param4, int param5) {
        // isMenuOpen chooses between a note on a highlighted paragraph group and a note on the
        // whole visible page; param4 ends up as the group id passed to the highlight calls, or -1.
        String highlightContent;
        String chapterIdea;
        boolean isEmpty;
        boolean currentPattern;
        if (isMenuOpen) {
            // When param5 is 1, param4 is a highlight key id resolved to its group id. If no row
            // is found, the first group in listPic is used, and -1 is used when that list is null
            // or empty.
            if (param5 == 1) {
                BookHighLight tmpLi = DBAdapter.getInstance().queryHighLightByKeyID(param4);
                if (tmpLi != null) {
                    param4 = (int) tmpLi.getGroupId();
                } else if (listPic == null || listPic.size() <= 0) {
                    param4 = -1;
                } else {
                    param4 = (int) listPic.get(0).getGroupId();
                }
            } else if (param5 != -3) {
                param4 = -1;
            }
            // The paragraph must be highlighted first, because the content and chapter index read
            // next come from that highlighted paragraph.
            layoutCore.highlightParagraph(param4);
            highlightContent = layoutCore.getHighlightContent(-1, 0);
            // Looks up an existing idea using the highlighted paragraph's chapter index plus one
            // and the group id; an empty result marks the note as new.
            chapterIdea = ideaMarkController.getIdeaContent(layoutCore.getHighlightParagraphChapterIndex() + 1, param4);
            isEmpty = TextUtils.isEmpty(chapterIdea);
            currentPattern = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
            ArrayMap<String, String> stat = new ArrayMap<>();
            stat.put("way", "1");
            BEvent.event("ps_note", stat);
        } else {
            // Page mode always starts with no prior idea, group -1 and isEmpty true, so the submit
            // path ignores any paragraph group.
            highlightContent = layoutCore.getPageContent();
            currentPattern = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
            ArrayMap<String, String> stat = new ArrayMap<>();
            stat.put("way", "1");
            BEvent.event("bkmu_idea", stat);
            chapterIdea = "";
            param4 = -1;
            isEmpty = true;
        }
        // The last argument is true only when a book item exists with an id above 0.
        Bundle bundle = IdeaDialog.createArguments(highlightContent, content, chapterIdea, currentPattern,
                bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID > 0);
        // The bundle goes through saveBookState before the dialog is built from it, so whatever
        // that call adds reaches the dialog as well.
        saveBookState(bundle);

        // Final copies let the submit callback use the values that were worked out when the dialog
        // opened.
        final int finalGroupId = param4;
        final boolean finalOnlySelf = currentPattern;
        final boolean finalIsEmpty = isEmpty;
        bookTipsCache = new IdeaDialog(getActivity(), new IdeaDialog.IdeaEditCallback() {
            @Override
            public void onSubmit(String param1, String param2, boolean isComment) {
                BookBrowserFragment.saveIdea(BookBrowserFragment.this, param1, param2, isComment);
                // In paragraph mode, submitting always creates or updates a highlight before the
                // note is applied.
                if (isMenuOpen) {
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    BookBrowserController controller = fragment.bookController;
                    boolean withNote = false;
                    long dealResult;
                    // HighlightController re-highlights the saved group and builds a paragraph
                    // highlight in the stored colour. -36352 is the fallback when no
                    // HighlightColor preference is set.
                    if (controller instanceof HighlightController) {
                        fragment.layoutCore.highlightParagraph(finalGroupId);
                        BookBrowserFragment.setCurrentHighLight(BookBrowserFragment.this,
                                ((HighlightController) BookBrowserFragment.this.bookController).createParagraphHighlight(null, color, false));
                        // Records whether the new highlight already carries a remark, so the
                        // marker can be restored after the row is read back.
                        withNote = BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this) != null
                                && BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).hasRemark;
                        dealResult = BookBrowserFragment.setLastPageTime(BookBrowserFragment.this, BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).id);
                        // -1 from setLastPageTime leads to a lookup by the unique key bookID + "_"
                        // + start position + end position. For example, book 42 with positions "a"
                        // and "b" gives "42_ab".
                        if (dealResult == -1L) {
                            LocalIdeaBean localIdeaBean = DBAdapter.getInstance().queryHighLightByUnique(bookController.getBookItem().mBookID,
                                    bookController.getBookItem().mBookID + "_" + layoutCore.getHighlightPosition(true)
                                            + layoutCore.getHighlightPosition(false));
                            if (localIdeaBean != null) {
                                // An existing row found by that key supplies both the id and the
                                // remark, and the updated highlight is written back to the
                                // database.
                                dealResult = BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).id = localIdeaBean.id;
                                if (BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this) != null) {
                                    BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).remark = localIdeaBean.remark;
                                }
                                DBAdapter.getInstance().updateHighLight(BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this));
                            }
                        }
                    } else {
                        // Other controllers add a plain highlight for param1 in the same colour
                        // and pass its result through setLastPageTime.
                        dealResult = BookBrowserFragment.setLastPageTime(fragment, controller.addHighlight(param1, color));
                    }
                    setTopBarVisible(BookBrowserFragment.this, true);
                    TaskMgr.getInstance().addFeatureTask(16);
                    // Only a valid id (not -1) reloads the highlight from the database, sets the
                    // remark marker when the note existed before, and applies the note text.
                    if (dealResult != -1L) {
                        BookBrowserFragment.setCurrentHighLight(BookBrowserFragment.this, DBAdapter.getInstance().queryHighLightByKeyID(dealResult));
                        if (withNote && BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this) != null)
                            BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).remark = "remark";
                        callApplyNoteChange(BookBrowserFragment.this, param1, isComment, param2, finalOnlySelf, finalIsEmpty);
                    }
                } else {
                    // In page mode an empty param1 is ignored, and only a non-empty one is passed
                    // to updateNote.
                    if (TextUtils.isEmpty(param1)) {
                        return;
                    }
                    BookBrowserFragment.updateNote(BookBrowserFragment.this, param1, param2, isComment);
                }
            }
        }, bundle);
        // The dialog is shown first, and then the window with id 900000002 is dismissed through
        // mControl.
        bookTipsCache.show();
        mControl.dissmiss(900000002);

        // Click statistics for opening the note window, keyed by the book id; this line runs even
        // when bookController's book item has no id.
        ArrayMap<String,String> stat2 = new ArrayMap<>();
        stat2.put("page_type","reading");
        stat2.put("page_name","书籍阅读页");
        stat2.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
        stat2.put("cli_res_type", "take_note");
        stat2.put("cli_res_name" , "写想法");
        stat2.put("block_type", "window");
        stat2.put("block_name" , "想法弹窗");
        BEvent.clickEvent(stat2, true, null);
    }

    /**
     * Only forwards the coordinates to turnToSerializedChapter with false and no extra object.
     */
    private void showHighlightAt(int x1, int y1) {
        turnSerializedEpubChapter(x1, y1, false, null);
    }

    /**
     * Builds and shows the selection pop-up for the pressed point. focusable decides whether
     * closing the pop-up also clears the highlighter picture and leaves highlight mode.
     */
    private final void showHighlightMenu(final TwoPointF pressPoint, final boolean focusable, final boolean isMenuOpen) {
        // For a fresh selection the previous highlight is dropped, so the colour, rubber and text
        // below all come from the current layoutCore selection.
        if (!isMenuOpen) {
            bookHighLight = null;
        }
        int mScreenW = bookView.getMeasuredWidth();
        int mScreenH = bookView.getMeasuredHeight();
        int topPannelW = Util.dipToPixel(getActivity().getApplicationContext(), 10);
        int itemHeight = Util.dipToPixel(getActivity().getApplicationContext(), 60);
        int offsetY = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        int padding = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        // The pop-up's top edge sits half an item height below the press point.
        int topPannelTop = (int) (pressPoint.mPoint1.y + itemHeight / 2);
        // Width is 350dp, or 10dp less than the view when 350dp does not fit. For example, a
        // 1080px view at density 3.5 turns 1225px into 1080 - 35 = 1045px.
        int topPannelWidth = Util.dipToPixel(getActivity().getApplicationContext(), 350);
        if (topPannelWidth > mScreenW) {
            topPannelWidth = mScreenW - topPannelW;
        }
        // Subtracts the left window padding twice, once for each side, to get the inner item
        // width.
        int itemWidth = topPannelWidth - DeviceUtil.getSafeInsets()[0] * 2;
        {
            ArrayMap<String, String> stat = new ArrayMap<>();
            // tg is "1" when the menu was opened on an existing highlight and "0" otherwise.
            stat.put("tg", isMenuOpen ?  "1" : "0");
            BEvent.event("ps_menu", stat);
        }

        String bookID = "";
        String bookName = "";
        if (bookController != null && bookController.getBookItem() != null) {
            bookID = String.valueOf(bookController.getBookItem().mBookID);
            bookName = bookController.getBookItem().mName;
        }

        // The boolean argument is true only when the book has an id above 0; bookID and bookName
        // stay empty strings when there is no book item.
        final WindowReadHighlight highlightWindow = new WindowReadHighlight(getActivity().getApplicationContext(), pressPoint,
                bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID > 0, bookID, bookName,
                padding, topPannelTop, itemWidth, itemHeight, 0);
        highlightWindow.noPaddingTop = true;

        highlightWindow.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));
        int curHighLightColor;
        // An existing highlight always shows the rubber and keeps its own colour. A fresh
        // selection shows the rubber only when either end overlaps an existing highlight, and
        // takes the saved default colour.
        if (bookHighLight != null) {
            highlightWindow.setShowRubber(true);
            curHighLightColor = bookHighLight.color;
        } else {
            if (layoutCore.isHighlightOverlap(0) || layoutCore.isHighlightOverlap(1)) {
                highlightWindow.setShowRubber(true);
            }
            curHighLightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
        }
        // Captured so that action 11 uses the colour in effect when the window was built, not the
        // one at click time.
        final int local = curHighLightColor;
        highlightWindow.setPaintColor(curHighLightColor);
        if (focusable) {
            highlightWindow.enableFocus();
        } else {
            highlightWindow.disableFocus();
        }
        highlightWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                // Only the close event of this window's id is handled. The guide is dismissed only
                // when its serial number is 9527.
                if (id == highlightWindow.getId()) {
                    if (focusable) {
                        BookBrowserFragment.getHighLighter(BookBrowserFragment.this).clearPicture();
                        layoutCore.exitHighlight();
                    }
                    if (BookBrowserFragment.guideOf(BookBrowserFragment.this) != null && BookBrowserFragment.guideOf(BookBrowserFragment.this).getGuideSN() == 9527) {
                        BookBrowserFragment.guideOf(BookBrowserFragment.this).dismiss();
                    }
                }
            }

            @Override
            public void onOpened(int windowId) {
            }
        });
        highlightWindow.setListener(new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int action) {
                // Actions 1 to 4 pass a fixed colour constant to notifyPageChanged. Actions 5 to
                // 8, 11 and 12 also log tracking events or statistics.
                switch(action) {
                    case MENU_ID_PAN:
                        BookBrowserFragment.resetLayout(BookBrowserFragment.this);
                        break;
                    case MENU_ID_COLOR_ORGANGE:
                        BookBrowserFragment.notifyPageChanged(BookBrowserFragment.this, -36352);
                        break;
                    case MENU_ID_COLOR_GREEN:
                        BookBrowserFragment.notifyPageChanged(BookBrowserFragment.this, -11093194);
                        break;
                    case MENU_ID_COLOR_BLUE:
                        BookBrowserFragment.notifyPageChanged(BookBrowserFragment.this, -12408335);
                        break;
                    case MENU_ID_COLOR_PURPLE:
                        BookBrowserFragment.notifyPageChanged(BookBrowserFragment.this, -6004769);
                        break;
                    case MENU_ID_RUBBER:
                        BEvent.event("ps_delete");
                        BookBrowserFragment.refreshReadUi(BookBrowserFragment.this);
                        ReadEventTracker.trackHighlightChange(getBookIdString(), getBookName());
                        break;
                    case MENU_ID_NOTE:
                        BookBrowserFragment.callShowIdeaDialog(BookBrowserFragment.this);
                        ReadEventTracker.trackHighlightOption(getBookIdString(), getBookName());
                        break;
                    case MENU_ID_COPY:
                        // Copying is blocked only when a controller exists and reports canCopy
                        // false. In that case a toast is shown, triggerOnLoadFinished runs, and
                        // the method returns before the copy is tracked.
                        if (bookController != null && !bookController.canCopy()) {
                            APP.showToast(R.string.book_forbiden_copy);
                            BookBrowserFragment.triggerOnLoadFinished(BookBrowserFragment.this);
                            return;
                        }
                        BookBrowserFragment.callCopyHighlightText(BookBrowserFragment.this);
                        ReadEventTracker.trackCopy(getBookIdString(), getBookName());
                        break;
                    case MENU_ID_ERROR:
                        BookBrowserFragment.callShowChapterErrorDialog(BookBrowserFragment.this);
                        ReadEventTracker.onReportBook(getBookIdString(), getBookName());
                        break;
                    case MENU_ID_SHARE: {
                        int type = -1;
                        String summary;
                        String remark = "";
                        // A note from an existing highlight keeps its summary, note type and
                        // remark. A fresh selection uses the selected text, type -1 and an empty
                        // remark.
                        if (BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this) != null) {
                            summary = BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).summary;
                            type = BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).mIdea.noteType;
                            remark = BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).remark;
                        } else {
                            summary = layoutCore.getHighlightContent(-1, 0);
                        }
                        // When the mLanguage reading option is on, the summary goes through
                        // convertStrFanJian with mode 1 before it is saved.
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            summary = core.convertStrFanJian(summary, 1);
                        }
                        BookBrowserFragment.saveNote(BookBrowserFragment.this, summary, remark, type);
                        break;
                    }
                    case MENU_ID_DICT: {
                        int installStatus = WindowReadHighlight.mInstallDictStatus;
                        // Install status 3 or 2 opens showTtsUpdateDialog, and status 1 reloads
                        // the book. triggerOnLoadFinished and the version record run for every
                        // status.
                        if (installStatus == 3 || installStatus == 2) {
                            showDictUpdateDialog();
                        } else if (installStatus == 1) {
                            BookBrowserFragment.reloadBook(BookBrowserFragment.this);
                        }
                        BookBrowserFragment.triggerOnLoadFinished(BookBrowserFragment.this);
                        double version = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        // The newest plugin version is stored as a float, so any precision beyond
                        // a float is lost.
                        SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) version);
                        BEvent.event("dict");
                        break;
                    }
                    case MENU_ID_COLOR_LINE:
                        BookBrowserFragment.applyChapterStateOf(BookBrowserFragment.this, local, false);
                        ReadEventTracker.trackHighlightChange(getBookIdString(), getBookName());
                        break;
                    case MENU_ID_KNOWLEDGE: {
                        String word = BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this) != null ?
                                BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).summary
                                : layoutCore.getHighlightContent(-1, 0);
                        if (!TextUtils.isEmpty(word))  {
                            // The search word is cut to its first 100 characters; a 250-character
                            // selection sends only characters 0 to 99. An empty word sends nothing
                            // and logs nothing.
                            if (word.length() > 100) {
                                word = word.substring(0, 100);
                            }
                            // the chapter index, as a keyword's entry gives it (an online book's chapter id is one more)
                            BookBrowserFragment.updateReadRecord(BookBrowserFragment.this, false, BookBrowserFragment.getBookUrl(BookBrowserFragment.this),
                                    "" + bookController.getChapterIndex(), word);

                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_key = BookBrowserFragment.getBookUrl(BookBrowserFragment.this);
                            data.page_name = bookController.getBookItem() != null ?
                                    bookController.getBookItem().mName : "";
                            data.cli_res_type = "search";
                            data.cli_res_name = word;
                            data.block_type = "window";
                            data.block_name = "划线主题弹窗";
                            data.station_uid = "S156522805597359";
                            Util.clickEvent(data);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        String highLightStr;
        if (bookHighLight != null) {
            highLightStr = bookHighLight.summary;
        } else {
            highLightStr = layoutCore.getHighlightContent(-1, 0);
        }
        // Blank selected text clears the highlight and returns before the window is shown, so the
        // listeners set up above never run.
        if (StringUtil.isBlankText(highLightStr)) {
            clearHighLight();
            return;
        }

        // A final copy of the text for the dictionary click listener; the listener replaces null
        // with an empty string.
        final String s7 = highLightStr;
        highlightWindow.setDictListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                String str = "";
                if(null != s7)
                {
                    str = s7;
                }
                String url = null;
                // The tapped view's tag is parsed as an integer, and a view with no tag is
                // ignored. Tags 5, 4 and 3 build different lookup URLs.
                int type = Integer.parseInt(v.getTag().toString());
                if (type == 5) {
                    // Tag 5 uses a different search URL depending on whether the dictionary helper
                    // has a segmenter, and logs a matching event.
                    DictPluginHelper bookCtrl = getBookEngine(BookBrowserFragment.this);
                    if (bookCtrl != null && getBookEngine(BookBrowserFragment.this).getSegmenter() != null) {
                        BEvent.event("youdao_inquiry");
                        url = DictPluginHelper.generateYoudaoSearchUrl(str);
                    } else {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(str);
                    }
                } else if (type == 4) {
                    url = DictWrapper.generateIcibaSearchUrl(str);
                } else if (type == 3) {
                    BEvent.event("baike_inquiry");
                    url = DictWrapper.generateBaikeSearchUrl(str);
                }
                WebPageOpener.open(getActivity(), url, false);
                Util.overridePendingTransition(getActivity(), R.anim.options_panel_enter, 0);
            }
        });
        // The window is shown before the dictionary text and final layout parameters are set,
        // which happen below.
        mControl.show(900000003, highlightWindow);
        boolean isParticiple;
        // Segmentation is checked on the text in its original case, before it is lowered below.
        isParticiple = layoutCore.isStringParticiple(highLightStr);

        if(isDictInstalled() || isDictPluginReady()) {
            try {
                // Lowering is wrapped so that any error leaves the original text in place for the
                // dictionary.
                highLightStr = highLightStr.toLowerCase();
            } catch (Throwable e) {
                // the original text is kept when it cannot be lowered
            }
            boolean isDictOn = SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true);
            // The dictionary is treated as old when the dictionary switch is off, or when the
            // plugin reports a version below 4.0; with no plugin info, only the switch counts.
            boolean isOldVersion = !isDictOn;
            if (bookDetailCache != null && bookDetailCache.getPluginInfo() != null) {
                isOldVersion = isOldVersion || bookDetailCache.getPluginInfo().getVersion() < 4.0;
            }
            PluginRely.IDict segmenter = bookDetailCache != null ? bookDetailCache.getSegmenter() : null;
            highlightWindow.setDictText(highLightStr, segmenter, isParticiple, isOldVersion);
        }
        // The final placement uses the measured view size together with the padding, offsets and
        // press point worked out at the top.
        highlightWindow.setParams(padding, topPannelTop, itemWidth, itemHeight, pressPoint,
                mScreenW, mScreenH, 0, offsetY, topPannelW);
    }

    /*
     * Drives a book reader screen: it holds the layout engine, page controller, windows and reader
     * flags, and handles turning to the next chapter of a serialized epub. When that chapter's file is
     * on disk it opens the book or jumps to the chapter directly; otherwise it downloads it through
     * the cloud manager and finishes the open or jump in the download callback. mDownloadingChapter
     * marks an in-flight download and is reset to -1 on completion or cancel. Static forwarders at the
     * top let the anonymous callbacks and other classes reach instance members and protected
     * behaviour.
     */

    /**
     * Forwards to the instance's refreshReaderState so callers holding only a fragment reference
     * can trigger it.
     */
    public static void callRefreshReaderState(BookBrowserFragment fragment) {
        fragment.refreshReaderState();
    }

    public static void callRunWhenReady(BookBrowserFragment fragment, Runnable runnable) {
        fragment.runWhenReady(runnable);
    }

    public static ChapterGraphHelper getChapterGraphHelper(BookBrowserFragment fragment) {
        return fragment.chapterGraphHelper;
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
        if (restMindTime > 0L && !ttsController.isRestRemindDisabled()) {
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
            if (!bookOpened) {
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
                            BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                            BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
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
                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                    BookBrowserFragment.setDownloadingChapter(BookBrowserFragment.this, -1);
                }
            }, null);
        }
    }

    /*
     * Builds and shows a pop-up list of reader ideas anchored above or below a rectangle on the
     * reading page, using the fragment's public fields as shared state: layoutCore gives the page's
     * chapter span, ideaMarkController gives idea counts and lists, bookController gives the book id and
     * bottom-info flag, and bookView gives the measured size used for placement. showIdeaDialog picks
     * ideas either for the visible page span or for one anchor, and returns early when the count is
     * zero. It then assembles a RelativeLayout tree with an arrow, list, footer and bottom bar, sizes
     * it against the room beside the anchor, and hands it to a WindowIdea shown through mControl. List
     * loading always runs through showIdeaList, called once at once, again from the count tip and
     * again on scroll near the end. Closing the window notifies the idea manager and clears the
     * current window and ready-to-draw flag.
     */
    /*
     * Reading-screen fragment whose public fields are read directly by the idea dialog below, so they
     * must be set before a dialog is requested; bookView in particular must already be measured,
     * because its height and width drive placement.
     */

    /**
     * bShowAllIdea false queries the ideas of the visible page span; true queries one anchor,
     * where designID 1 treats xx as a highlight key id and designID -3 passes xx in the group-id
     * position, with y passed through to the queries and the all-ideas URL. Any other designID
     * leaves the count at zero, so nothing is shown. visibleRect is the anchor area in book-view
     * coordinates.
     */
    private final void showIdeaDialog(Rect visibleRect, final boolean bShowAllIdea, final int xx, final int y, final int designID) {

        // On a patch page no dialog is built; the tap only turns to the next page.
        if (layoutCore != null && layoutCore.isPatchPageCur()) {
            turnToNextPage();
            return;
        }
        // 每次都弹出来时初始化标志位
        currentPageIndex = 1;

        int ideaBeansSize = 0;
        ArrayList<IdeaBean> lstBeans = null;

        if (!bShowAllIdea) {
            if (ideaMarkController != null) {
                // Chapter indexes from the layout core are shifted by one before querying the
                // loader, e.g. a page whose minimum and maximum core chapter is 4 queries chapter
                // 5.
                int start = layoutCore.getPageMinChapterIndex() + 1;
                int end = layoutCore.getPageMaxChapterIndex() + 1;
                float startPercent = layoutCore.getPageMinPercentInChapter();
                float endPercent = layoutCore.getPageMaxPercentInChapter();

                // When the page crosses a chapter boundary only the start chapter is queried,
                // running from its start percent to the chapter end; e.g. a page from 0.9 of
                // chapter 5 into chapter 6 queries chapter 5 from 0.9 to 1.
                if (end != start)
                    endPercent = 1;

                // The count is taken only when the bottom info bar is enabled or present;
                // otherwise ideaBeansSize stays 0 and the method returns below even though a list
                // was fetched.
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar || bookController.hasBottomInfo()) {
                    ideaBeansSize = ideaMarkController.countChapterIdeas(start, startPercent, endPercent);
                }

                lstBeans = ideaMarkController.getChapterIdeas(start, startPercent, endPercent);
            }
        } else {

            if (designID == 1) {

                // When no highlight has key xx, groupId stays -1 and a null highlight goes to both
                // the count and the list queries.
                BookHighLight highLight = DBAdapter.getInstance().queryHighLightByKeyID(xx);

                double groupId = -1;
                if (highLight != null) {
                    groupId = highLight.getGroupId();
                }

                ideaBeansSize = ideaMarkController.countIdeas(y, groupId, highLight);
                lstBeans = ideaMarkController.getIdeas(y, groupId, highLight);

            } else if (designID == -3) {
                // A mark at this position suppresses the dialog: both values stay unset and the
                // count of 0 ends the method.
                if (!ideaMarkController.hasMark(y, xx)) {
                    ideaBeansSize = ideaMarkController.countIdeas(y, xx, null);
                    lstBeans = ideaMarkController.getIdeas(y, xx, null);
                }
            }
        }

        // Every path that produced no count ends here, including page mode with a null
        // ideaMarkController.
        if (ideaBeansSize == 0) {
            return;
        }

        // Number of ideas actually fetched, which can differ from ideaBeansSize, the total count
        // that later drives the all-ideas label.
        int ideaIds_size = lstBeans == null ? 0 : lstBeans.size();

        int bookViewHeight = bookView.getMeasuredHeight();
        int screenWidth = DeviceUtil.getScreenSize()[0];

        int bodyPadding = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);

        int listPadding = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);

        int left = screenWidth + bodyPadding;
        // innerWidth is both the pop-up width handed to WindowIdea and the range inside which the
        // arrow is clamped; left is the window's x position.
        int innerWidth = bookView.getMeasuredWidth() - left * 2;

        // Fixed dp sizes: 54 is the list height used when nothing is measured, 50 (distance) is
        // the bottom bar height, and 24 is the count tip height.
        int listItemHeight = Util.dipToPixel(getActivity(), 54);
        int distance = Util.dipToPixel(getActivity(), 50);
        int showAllIdeaHeight = Util.dipToPixel(getActivity(), 24);

        boolean nightTheme = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;

        final IdeaListView listView = new IdeaListView(getActivity());


        final View footerView = View.inflate(getActivity(), R.layout.dialog_idea_list_view_foot_layout, null);

        listView.setId(R.id.idea_dialog_listView);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The footer is added before setAdapter so it belongs to the list; its root_view
        // visibility later decides whether scrolling loads more.
        listView.addFooterView(footerView);

        IdeaListAdapter listAdapter = new IdeaListAdapter(lstBeans, nightTheme, bShowAllIdea);
        listView.setAdapter(listAdapter);

        if (ideaIds_size > 0) {
            showIdeaListFooterLoading(listView, footerView);
        }

        Bitmap iconOn = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_on);
        Bitmap iconOff = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_down);

        // paddingTop and, below, bottomHeight are integer fractions of the up-arrow bitmap height;
        // for a 46 px icon paddingTop is 46*10/23 = 20 and bottomHeight is 46*3/23 = 6.
        int paddingTop = iconOn.getHeight() * 10 / 23;

        final StringBuilder ideaIds = new StringBuilder();

        // Only ideas whose isOrthersIdea() is false are touched: private ones are subtracted from
        // ideaBeansSize and the rest contribute their unique to a comma-joined list. E.g. fetched
        // [public A, private B, other's C] with count 10 gives ideaIds "A" and count 9.
        for (int i = 0; i < ideaIds_size; i++) {
            IdeaBean b = lstBeans.get(i);
            if (!b.isOrthersIdea()) {

                if (b.isPrivate()) {
                    ideaBeansSize--;
                } else {
                    ideaIds.append(b.getUnique()).append(",");
                }
            }
        }

        // Drops the trailing comma; an empty builder stays empty and is passed on as an empty
        // string.
        if (ideaIds.length() > 0)
            ideaIds.deleteCharAt(ideaIds.length() - 1);

        boolean useViewList;

        if (ideaIds_size > 0)
            useViewList = true;
        else
            useViewList = false;

        // With no fetched ideas the list height is the fixed row height; otherwise
        // ListHeightCalculator measures it from the adapter, passing 3 and innerWidth.
        int listViewHeight = listItemHeight;
        if (useViewList) {
            listViewHeight = ListHeightCalculator.calculateHeight(listView, listAdapter, 3, innerWidth);
        }

        int bottomHeight = iconOn.getHeight() * 3 / 23;
        // Height wanted when the pop-up goes above: list, padding, down arrow, bottomHeight and
        // bar; e.g. 162 + 30 + 46 + 6 + 150 = 394.
        int bottomRelayoutHeight = listViewHeight + listPadding + iconOff.getHeight() + bottomHeight + distance;

        // Starts as the down-arrow width and is replaced by the up-arrow width in the below
        // branch; it centres the arrow and sets the window's pivot x.
        int arr_w_w = iconOff.getWidth();

        final TextView countTip = new TextView(getActivity());
        countTip.setGravity(Gravity.CENTER);
        countTip.setTextSize(13.5f);

        int textColor;
        if (nightTheme) {
            textColor = APP.getResources().getColor(R.color.color_dark_text_primary);
        } else {
            textColor = APP.getResources().getColor(R.color.color_common_text_primary);
        }

        countTip.setTextColor(textColor);

        RelativeLayout layout_parent = new RelativeLayout(getActivity());
        RelativeLayout layout_context = new RelativeLayout(getActivity());
        layout_context.setId(R.id.idea_dialog_bg_context_view);

        // 小三角
        ImageView arrowIcon = new ImageView(getActivity());
        arrowIcon.setId(R.id.idea_dialog_arrow_icon);

        RelativeLayout bottomLayout = new RelativeLayout(getActivity());
        View lineView = new View(getActivity());
        lineView.setBackgroundColor(getResources().getColor(R.color.color_common_text_tertiary));
        // A 1 px line across the top of the bottom bar.
        bottomLayout.addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        TextView showAllTips = new TextView(getActivity());
        showAllTips.setTextSize(14);
        showAllTips.setSingleLine();
        showAllTips.setGravity(Gravity.CENTER_VERTICAL);
        final String ideaListBottomTip = getResources().getString(R.string.idea_list_bottom_tip);
        showAllTips.setText(ideaListBottomTip);
        int clickTextColor = APP.getResources().getColor(nightTheme ? R.color.bookshelf_idea_night_click_color : R.color.color_common_text_tertiary);
        showAllTips.setTextColor(clickTextColor);
        LayoutParams bottomLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, distance);
        bottomLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomLayoutParams.leftMargin = Util.dipToPixel(getActivity(), 12);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int dimen = Util.dipToPixel(getContext(), 20);
        Drawable drawableLeftIcon = getResources().getDrawable(R.drawable.icon_idea_bottom_write);
        drawableLeftIcon.setBounds(0, 0, dimen, dimen);
        showAllTips.setCompoundDrawablePadding(Util.dipToPixel(getContext(), 5));
        showAllTips.setCompoundDrawables(drawableLeftIcon, null, null, null);
        bottomLayout.addView(showAllTips, bottomLayoutParams);
        // Final copy of lstBeans so both click listeners can capture it.
        final ArrayList<IdeaBean> ideaBeans = lstBeans;
        showAllTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChapterList(BookBrowserFragment.this, ideaBeans, bShowAllIdea, ideaListBottomTip, xx, designID);
            }
        });

        // The all-ideas button appears only in an anchored dialog whose remaining count, after
        // private ideas were subtracted, is above zero.
        if (ideaBeansSize > 0 && bShowAllIdea) {
            LinearLayout allIdea = new LinearLayout(getActivity());
            allIdea.setPadding(Util.dipToPixel2(getActivity(), 15), 0, Util.dipToPixel2(getActivity(), 15), 0);
            allIdea.setId(R.id.idea_dialog_bottom_all_idea);
            allIdea.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(getActivity());
            icon.setImageResource(R.drawable.icon_for_all_idea);
            icon.setPadding(0, Util.dipToPixel2(getActivity(), 1), 0, 0);

            allIdea.addView(icon);

            TextView textView = new TextView(getActivity());
            textView.setTextSize(14);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(Util.dipToPixel(getActivity(), 6), 0, 0, 0);
            textView.setTextColor(getResources().getColor(R.color.color_common_text_secondary));

            // Counts up to 15 get the plain label; larger counts are formatted into the label with
            // Util.getFormatNum.
            if (ideaBeansSize <= 15) {
                textView.setText(getResources().getString(R.string.idea_list_bottom_all_text));
            } else {
                textView.setText(String.format(getResources().getString(R.string.idea_list_bottom_text), Util.getFormatNum(ideaBeansSize)));
            }

            allIdea.addView(textView);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, distance);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomLayout.addView(allIdea, layoutParams);

            allIdea.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Repeated quick taps are ignored.
                    if (Util.inQuickClick()) {
                        return;
                    }

                    // The group id comes from the highlight with key xx, else from the first
                    // fetched idea, or from xx itself for designID -3. Going through BigDecimal
                    // prints the value without a fraction or exponent, e.g. a group id of 3.0
                    // becomes "3" rather than "3.0".
                    String groupIdString = "";

                    if (bShowAllIdea) {
                        if (designID == 1) {
                            BookHighLight highLightItem = DBAdapter.getInstance().queryHighLightByKeyID(xx);
                            if (highLightItem != null) {
                                groupIdString = String.valueOf(new BigDecimal(highLightItem.getGroupId()));
                            } else if (null != ideaBeans && ideaBeans.size() > 0) {
                                groupIdString = String.valueOf(new BigDecimal(ideaBeans.get(0).getGroupId()));
                            }
                        } else if (designID == -3) {
                            groupIdString = String.valueOf(new BigDecimal(xx));
                        }
                    }

                    // Without a group id the all-ideas page is not opened, but the dialog is still
                    // dismissed and the click still logged.
                    if (!TextUtils.isEmpty(groupIdString)) {
                        Intent intent = new Intent(getActivity(), ActivityOnline.class);//所有想法
                        String url = String.format(URL.URL_IDEA_NOTE_LIST, bookController.getBookItem().mBookID, y, groupIdString);
                        url = URL.appendURLParam(url);
                        intent.putExtra("url", url);
                        startActivityForResult(intent, 4099);
                        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    }
                    // Uses the same window id under which the dialog is shown further down.
                    mControl.dissmiss(900000002);

                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_name", "书籍阅读页");
                    params.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                    params.put("cli_res_type", "total_note");
                    params.put("cli_res_name", "全部想法");
                    params.put("block_name", "想法弹窗");
                    params.put("block_type", "window");
                    BEvent.clickEvent(params, true, null);
                }
            });

            View bottomDividerView = new View(getActivity());
            bottomDividerView.setBackgroundColor(ViewStyleHelper.withAlpha(getResources().getColor(R.color.colorPrimaryDark), 0.15f));
            // The divider is 1 dp wide, capped at 2 px, and sits left of the all-ideas button.
            LayoutParams bottomDividerParams = new LayoutParams(Math.min(2, Util.dipToPixel(getActivity(), 1)), LayoutParams.MATCH_PARENT);
            bottomDividerParams.topMargin = bottomDividerParams.bottomMargin = Util.dipToPixel(getActivity(), 8);
            bottomDividerParams.addRule(RelativeLayout.LEFT_OF, allIdea.getId());
            bottomLayout.addView(bottomDividerView, bottomDividerParams);
        }

        LayoutParams bodyParams;
        LayoutParams lp;

        int bodyY;
        int bodyHeight;
        float pivotY;
        boolean showBelow;

        // Room on each side of the anchor after padding; the pop-up goes below only when there is
        // strictly more room below, so equal room puts it above. E.g. view height 1800, anchor
        // 400..460, padding 30 gives 370 above and 1310 below, so below.
        int spaceAbove = visibleRect.top - listPadding;
        int spaceBelow = bookViewHeight - visibleRect.bottom - listPadding;

        if (spaceAbove < spaceBelow) {
            //显示在下方

            int downBottomHeight = listViewHeight + listPadding + iconOn.getHeight() + paddingTop + distance;

            // The below layout uses the up arrow, so its width replaces the down-arrow width for
            // centring.
            arr_w_w = iconOn.getWidth();

            bodyY = visibleRect.bottom;

            // Height is the room below, capped at list + padding + up arrow + paddingTop + bar.
            bodyHeight = spaceBelow;
            if (bodyHeight > downBottomHeight)
                bodyHeight = downBottomHeight;

            // 小三角
            if (nightTheme) {
                arrowIcon.setImageResource(R.drawable.idea_triangle_night_on);
            } else {
                arrowIcon.setImageResource(R.drawable.idea_triangle_on);
            }

            lp = new LayoutParams(iconOn.getWidth(), iconOn.getHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int laft = Util.dipToPixel(getActivity(), 4);
            // Arrow x is the anchor centre minus half the arrow minus left, kept at least 4 dp and
            // at most innerWidth minus the arrow minus 4 dp; min is applied last, so the upper
            // bound wins if the two conflict.
            lp.leftMargin = Math.min(Math.max(laft, visibleRect.left + (visibleRect.right - visibleRect.left) / 2 - arr_w_w / 2 - left), innerWidth - arr_w_w - Util.dipToPixel(getActivity(), 4));
            lp.topMargin = 0;

            layout_context.addView(arrowIcon, lp);

            // contextHeight removes the padding kept beside the body; listAreaHeight also removes
            // the bottom bar.
            int contextHeight = bodyHeight - listPadding;
            int listAreaHeight = contextHeight - distance;

            // 列表
            LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, listAreaHeight - paddingTop - iconOn.getHeight());
            // The list starts just under the arrow, and its height excludes both the arrow and
            // paddingTop from the list area.
            listViewParams.setMargins(0, 0 + iconOn.getHeight() + 0, 0, 0);
            layout_context.addView(listView, listViewParams);

            RelativeLayout listBottom = new RelativeLayout(getActivity());

            listBottom.setId(R.id.idea_dialog_bottom_click_layout_up);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, distance);
            layoutParams.leftMargin = Util.dipToPixel(getActivity(), 3);
            layoutParams.rightMargin = Util.dipToPixel(getActivity(), 3);
            // The bar is lifted by paddingTop off the bottom edge of its strip.
            layoutParams.bottomMargin = 0 + paddingTop;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            listBottom.addView(bottomLayout, layoutParams);

            int _height = getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + distance + 0;
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, _height);
            // The strip's top margin is body height minus bar, bottom margin and padding, and it
            // is also aligned to the parent's bottom.
            params.topMargin = bodyHeight - distance - getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) - listPadding + 0;

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout_context.addView(listBottom, params);

            View topView = new View(getActivity());
            topView.setBackgroundResource( nightTheme ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            LayoutParams topViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));

            topViewParams.topMargin = iconOn.getHeight() + 0 + 0;
            topViewParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            topViewParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);

            layout_context.addView(topView, topViewParams);

            LayoutParams countTipLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, showAllIdeaHeight);
            // The count tip is vertically centred in the list area, shifted down by half the arrow
            // height.
            countTipLayoutParams.topMargin = iconOn.getHeight() / 2 + (listAreaHeight - 0) / 2 - countTipLayoutParams.height / 2;

            countTipLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout_context.addView(countTip, countTipLayoutParams);

            layout_context.setBackgroundResource((nightTheme ? R.drawable.idea_content_night_on : R.drawable.idea_content_on) );

            bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, contextHeight);

            // The padding sits under the body, so the body starts right at the anchor's bottom
            // edge.
            bodyParams.bottomMargin = listPadding;

            layout_parent.addView(layout_context, bodyParams);

            // With no fetched ideas the bar gets its own background, since no list is drawn above
            // it; this applies only in the below layout.
            if (ideaIds_size == 0) {
                bottomLayout.setBackgroundResource(nightTheme ? R.drawable.shape_bookshelf_idealist_bottom_bg_night : R.drawable.shape_bookshelf_idealist_bottom_bg);
            }

            showBelow = true;
            // pivotY marks the arrow's edge, 0 at the top when below and 1 at the bottom when
            // above; it is passed to setWindowPivotY together with the arrow's x fraction.
            pivotY = 0f;

        } else {
            //显示在上方

            int windowHeight = spaceAbove;

            //限制最大高度为可显示的最大高度
            if (windowHeight > bottomRelayoutHeight) {
                windowHeight = bottomRelayoutHeight;
            }

            // The body ends at the anchor's top, so its y is anchor top minus the capped height;
            // e.g. top 900 and height 394 give 506.
            bodyY = visibleRect.top - windowHeight;

            bodyHeight = windowHeight;

            RelativeLayout listBg = new RelativeLayout(getActivity());
            listBg.setId(R.id.idea_dialog_out_list_control);

            int contextHeight = windowHeight - listPadding;
            int listAreaHeight = contextHeight - distance;

            // 列表
            LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, listAreaHeight - iconOff.getHeight() + 0);
            listViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The list starts bottomHeight below the top, and its height leaves out the down
            // arrow.
            listViewParams.topMargin = bottomHeight + 0;
            listBg.addView(listView, listViewParams);

            layout_context.addView(listBg, new LayoutParams(LayoutParams.MATCH_PARENT, listAreaHeight - iconOff.getHeight()));

            RelativeLayout listBottom = new RelativeLayout(getActivity());
            listBottom.setId(R.id.idea_dialog_bottom_click_layout_down);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, distance);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The bar sits above the down arrow, which is aligned to the bottom of the same strip.
            layoutParams.bottomMargin = iconOff.getHeight() - 0;
            layoutParams.leftMargin = Util.dipToPixel(getActivity(), 3);
            if (nightTheme) {
                layoutParams.rightMargin = Util.dipToPixel(getActivity(), 3) - 0;
            } else {
                layoutParams.rightMargin = Util.dipToPixel(getActivity(), 3);
            }
            listBottom.addView(bottomLayout, layoutParams);

            // 小三角
            if (nightTheme) {
                arrowIcon.setImageResource(R.drawable.idea_triangle_night_down);
            } else {
                arrowIcon.setImageResource(R.drawable.idea_triangle_down);
            }
            lp = new LayoutParams(iconOff.getWidth(), iconOff.getHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            int laft = Util.dipToPixel(getActivity(), 4);
            // Same clamp as in the below branch, here with the down-arrow width still in arr_w_w.
            lp.leftMargin = Math.min(Math.max(laft, visibleRect.left + (visibleRect.right - visibleRect.left) / 2 - arr_w_w / 2 - left), innerWidth - arr_w_w - Util.dipToPixel(getActivity(), 4));

            listBottom.addView(arrowIcon, lp);

            int _height = getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + distance + iconOff.getHeight() + 0;
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, _height);
            // The strip holds bar, arrow and bottom margin, and its top margin is body height
            // minus its own height minus padding.
            params.topMargin = bodyHeight - _height - listPadding;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout_context.addView(listBottom, params);

            View topView = new View(getActivity());
            topView.setBackgroundResource(nightTheme ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            LayoutParams topViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            // The top layer is aligned to the list's top through the list id set earlier.
            topViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.idea_dialog_listView);
            topViewParams.topMargin = bottomHeight + 0;
            topViewParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            topViewParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            layout_context.addView(topView, topViewParams);

            LayoutParams countTipLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, showAllIdeaHeight);
            // The count tip is centred in the list area without the down arrow.
            countTipLayoutParams.topMargin = (listAreaHeight - iconOff.getHeight()) / 2 - countTipLayoutParams.height / 2 + 0;
            countTipLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout_context.addView(countTip, countTipLayoutParams);

            layout_context.setBackgroundResource( (nightTheme ? R.drawable.idea_content_night_down : R.drawable.idea_content_down) );

            bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, contextHeight);

            // Padding is placed above the body, which fills the rest of the window down to the
            // anchor's top edge.
            bodyParams.topMargin = listPadding;

            layout_parent.addView(layout_context, bodyParams);

            showBelow = false;
            pivotY = 1.0f;
        }

        // A tap restarts paging at 1, disables the tip, shows the loading text only while the list
        // is empty, and loads again with the same arguments as the first load.
        countTip.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setCurrentPageIndex(BookBrowserFragment.this, 1);
                v.setEnabled(false);
                if (listView.getAdapter().getCount() > 0) {
                    countTip.setText("");
                } else {
                    countTip.setText(getResources().getString(R.string.idea_loading_tip));
                }
                showIdeaList(listView, countTip, bShowAllIdea, xx, y, designID, ideaIds.toString(), showBelow, footerView);
            }
        });
        // The tip starts disabled, and shows the loading text only when no ideas were fetched yet.
        countTip.setEnabled(false);
        if (ideaIds_size == 0) {
            countTip.setText(getResources().getString(R.string.idea_loading_tip));
        }
        // First load, run before the window is shown, passing ideaIds (the comma-joined uniques)
        // and the chosen side.
        showIdeaList(listView, countTip, bShowAllIdea, xx, y, designID, ideaIds.toString(), showBelow, footerView);

        WindowIdea window;
        // Without fetched ideas, false is passed as an extra sixth argument to the WindowIdea
        // constructor; otherwise the five-argument form is used.
        if (!useViewList) {
            window = new WindowIdea(getActivity().getApplicationContext(), left, bodyY, innerWidth, bodyHeight, false);
        } else {
            window = new WindowIdea(getActivity().getApplicationContext(), left, bodyY, innerWidth, bodyHeight);
        }
        currentWindow2 = window;

        bottomWindowShifted = !bShowAllIdea;

        window.noPaddingTop = true;
        // Pivot x is the arrow centre as a fraction of innerWidth; e.g. margin 280 and arrow width
        // 40 on a width of 1000 give 0.3.
        window.setWindowPivotY(pivotY, (lp.leftMargin + arr_w_w / 2) * 1.0f / innerWidth);
        window.setBodyView(layout_parent);

        window.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int type) {
            }

            @Override
            public void onClosed(int type) {
                // On close the idea manager learns whether this was a page-span dialog, then the
                // current window and ready-to-draw flag are cleared through helpers that take this
                // fragment.
                if (getIdeaMarkController(BookBrowserFragment.this) != null) {
                    getIdeaMarkController(BookBrowserFragment.this).onIdeaWindowClosed(!bShowAllIdea);
                }
                setCurrentWindow2(BookBrowserFragment.this, null);
                setReadyToDraw(BookBrowserFragment.this, false);
            }
        });
        // Shown under the id that the all-ideas button also dismisses.
        mControl.show(900000002, window);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            /** 最后一个item小于lastDivHeight时加载更多评论 */
            int lastDivHeight = 3;

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (isTtsRelationShownOf(BookBrowserFragment.this)) {
                    return;
                }

                // Loads more once the last visible item is within 3 of the total; e.g. 20 items
                // with 5 visible from index 12 gives 17 >= 17. It loads only while a footer exists
                // and its root_view is visible, and never while isTtsRelationShownOf reports true.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - lastDivHeight)
                    if (listView.getFooterViewsCount() > 0) {
                        if (footerView.findViewById(R.id.root_view).getVisibility() == View.VISIBLE) {
                            showIdeaList(listView, countTip, bShowAllIdea, xx, y, designID, ideaIds.toString(), showBelow, footerView);
                        }

                    }
            }
        });

        ArrayMap<String, String> map = null;

        // Logs the entry click with note_type number for an anchored dialog or bottom for a
        // page-span dialog, followed by a separate event for each case.
        if (bShowAllIdea) {
            map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            map.put("cli_res_type", "entre_note");
            map.put("cli_res_name", "想法入口");
            map.put("note_type", "number");
            BEvent.clickEvent(map, true, null);
            BEvent.event("visitCtt_d");
        } else {
            map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            map.put("cli_res_type", "entre_note");
            map.put("cli_res_name", "想法入口");
            map.put("note_type", "bottom");
            BEvent.clickEvent(map, true, null);
            BEvent.event("visitCtt_b");
        }
    }

    /*
     * Drives the reader screen for one open book, tying the native layout engine, the book controller
     * and the pop-up windows shown over the page. The public static helpers let other classes read or
     * change the fragment's state or call its private steps. Other methods act on that shared state:
     * sending the reader to the end-of-book page, opening settings, showing a once-a-day missing-font
     * tip, copying the book's catalog into the layout engine, routing search events to the search bar,
     * and opening the selection and gift screens. Most of them read the current book through
     * bookController and the current position through layoutCore.
     */

    /**
     * Each helper forwards to one member, whatever its name says: isVisible returns
     * isAutoFlipEnabled and refreshLayout2 calls downloadRemainingChapters.
     */
    public static void invokeShowBrightnessNew(BookBrowserFragment f) { f.showBrightnessNew(); }
    public static AbsWindow setBookWindow(BookBrowserFragment f, AbsWindow w) { f.currentWindow = w; return w; }
    public static boolean isVisible(BookBrowserFragment f) { return f.isAutoFlipEnabled; }
    public static void refreshLayout2(BookBrowserFragment f) { f.downloadRemainingChapters(); }
    public static ReadDuration getReadDuration2(BookBrowserFragment f) { return f.readDuration; }

    /**
     * Logs an analytics event and builds a recommendation URL. A book with a non-zero ID opens the
     * chapter-tail page after its reading progress is saved; a book with ID 0 opens the URL as a
     * web page.
     */
    private void openBookOverPage(boolean isAnimator) {
        // The analytics call is in its own try block, so a failure there (for example a null book)
        // is ignored and navigation still runs.
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", bookController.getBookItem().mBookID + "");
            map.put("cid", core.getPositionChapIndex(layoutCore.getPosition()) + "");
            BEvent.event("bkov01", map);
        } catch (Exception e) {
        }
        try {
            // Encoding the book name as UTF-8 is what makes the UnsupportedEncodingException catch
            // below necessary.
            String url = URL.appendURLParam(URL.URL_MORE_BOOK_NEW + "&recType=local&bookName=" + URLEncoder.encode(bookController.getBookItem().mName, "UTF-8"));
            if (adLoader != null && adLoader.recommendBean != null && adLoader.recommendBean.getBooks() != null && adLoader.recommendBean.getBooks().size() > 0) {
                List<ChapterRec.LocalBookRecommendBean.BooksBean> data = adLoader.recommendBean.getBooks();
                int length = data.size();
                int remChap = adLoader.recommendBean.getChapterInterval();
                int chapterIndex = bookController.getChapterCount() - 1;
                // A book ID is added only when the last chapter index falls on the final slot of
                // an interval, and never without one. With an interval of 5 and 10 chapters,
                // index 9 gives 9 % 5 = 4, which matches 4; with 3 recommended books the pick is
                // (9 / 5) % 3 = 1.
                if (remChap > 0 && chapterIndex % remChap == remChap - 1) {
                    int index = (chapterIndex / remChap) % length;
                    ChapterRec.LocalBookRecommendBean.BooksBean booksBean = data.get(index);
                    url = url + "&bookId=" + booksBean.getId();
                }
            }
            // The shared URL field is cleared first and set only when chapterFeeFlag is true. The
            // flag is then reset, so the URL is published for one navigation only.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (chapterFeeFlag) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = url;
            }
            chapterFeeFlag = false;
            if (bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(bookController.getBookItem().mBookID));
                bundle.putInt("chapterId", bookController.getChapterIndex());
                bundle.putInt("fromType", 2);
                bundle.putString("name", bookController.getBookItem().mName);
                // overStatus is 0 only when the controller is not at the book's end and the book's
                // own status is 0; any other case sends 1.
                if (!bookController.isBookEnd() && bookController.getBookItem().mBookOverStatus == 0) {
                    bundle.putInt("overStatus", 0);
                } else {
                    bundle.putInt("overStatus", 1);
                }
                if (getActivity() != null) {
                    // The shared URL is cleared again here, so the value set above remains only on
                    // the web-page path or when no activity is attached.
                    URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
                    // Progress is saved only for books the progress manager already tracks and
                    // whose type it supports.
                    if (null != bookController.getBookItem() && ReadProgressManager.getInstance().containsBook(bookController.getBookItem().mFile) && ReadProgressManager.getInstance().isSupportedType(bookController.getBookItem().mType)) {
                        if (ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode != 0)
                            layoutCore.setEnableSerialFullProgress(true);
                        ReadProgressManager.getInstance().saveProgress(bookController.getBookItem().mBookID, bookController.getBookItem().mFile,
                                bookController.getChapterCount(), bookController.getChapterNumber(layoutCore.getChapIndexCur()),
                                layoutCore.getPositionPercent(), (layoutCore.isChapTailPageCur() && isAtLastCatalog() && layoutCore.getPositionPercent() > 0) || chapterEnd, isLoadingBook(), bookController.getBookItem().isEnd());
                        // With no chapter name, a formatted string with the 1-based chapter index
                        // is used, so chapter index 4 appears as 5.
                        String bookmarkDesc = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(APP.getString(com.syhzx.txtFree.R.string.idea_from_chapter), bookController.getChapterIndex() + 1) : layoutCore.getChapterNameCur();
                        ReadProgressManager.getInstance().saveChapterName(bookController.getBookItem().mBookID, bookmarkDesc, bookDetailMode);
                    }
                    PluginNavigator.startPluginFragment(true, getActivity(), PluginNavigator.getFragmentPath("pluginwebdiff_bookstore2") + "/ChapterTailFragment", bundle, -1, true);
                }
            } else {
                WebPageOpener.open(url, "");
            }
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
        }
    }

    /**
     * 已恢复系统的休眠时间
     */
    private void restoreScreenTimeout() {
        // The rest reminder is scheduled before the try block, so it runs even if reading the
        // system setting fails.
        scheduleRestRemind();
        try {
            // Catching Throwable also covers a missing timeout setting and a detached fragment,
            // where getActivity() returns null; in both cases only a log entry is written.
            activity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            activity.restScreenOn();
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Overwrites all four edges of the one shared Rect instead of allocating a new one on each
     * call.
     */
    private final void setClipRect(int left, int top, int right, int bottom) {
        if (visibleRect == null)
            visibleRect = new Rect();
        visibleRect.left = left;
        visibleRect.top = top;
        visibleRect.right = right;
        visibleRect.bottom = bottom;
    }

    private void openSettings() {
        // The settings screen starts after a 300 ms delay; its result comes back under request
        // code 17.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreSystemStatusBar();
                Intent intent = new Intent(getActivity(), ActivityReaderSetting.class);
                intent.putExtra("free_type", isFreeModeShowingAd());
                intent.putExtra("is_fine_book", isLoadingBook());
                intent.putExtra("title", "更多设置");
                intent.putExtra("setting_type", "default");

                // A book with ID 0 is reported to the settings screen as a local book, the same
                // test openBookOverPage uses.
                boolean isLocalBook = bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID == 0;
                intent.putExtra("setting_local_book", isLocalBook);
                startActivityForResult(intent, 17);
                Util.overridePendingTransition(getActivity(), com.syhzx.txtFree.R.anim.push_left_in, com.syhzx.txtFree.R.anim.push_left_out);
                ReadEventTracker.onOpenSetting(getBookIdString(), getBookName());
            }
        }, 300L);
    }

    /**
     * Shows the font-download tip at most once per calendar day. It is shown only when no reading
     * panel, layout helper or selection popup is open, no other window is showing, and at least
     * one name in the array is non-empty.
     */
    private void showLostFontsTip(String[] lostFontNames) {
        if (lostFontNames == null)
            return;
        boolean findFont = false;
        if (readPanel != null || readLayoutHelper != null || annotationView != null)
            return;
        int prevShowTime = SPHelperTemp.getInstance().getInt("showLostFonts", 0);
        if (Util.isToday(prevShowTime))//是否为今天
            return;
        for (int i = 0; i < lostFontNames.length; i++) {
            if (!TextUtils.isEmpty(lostFontNames[i])) {
                findFont = true;
                break;
            }
        }
        if (findFont && !mControl.hasShowWindow()) {
            // The date is stored before the window is shown, so the tip is suppressed for the rest
            // of the day even if the user ignores it.
            SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
            WindowGravity window = new WindowGravity(getActivity().getApplicationContext());
            View v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(com.syhzx.txtFree.R.layout.read_fonts_download, null);
            window.setBodyView(v);
            window.setBodyGravity(80);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip is dismissed using the same ID it was shown with, and the font
                    // plugin opens 300 ms later.
                    mControl.dissmiss(900000004);
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Plugin.startFont(getActivity(), null, 18);
                        }
                    }, 300);
                }
            });
            window.setButtomBackground(com.syhzx.txtFree.R.drawable.bg_bar_buttom);
            mControl.show(900000004, window);
        }
    }

    /**
     * More forwarders: dispatchWindow starts auto-reading with the given window, and
     * refreshCatalog cancels a pending message.
     */
    public static void dispatchWindow(BookBrowserFragment f, WindowBase w) { f.startAutoRead(w); }
    public static Runnable getPendingTask(BookBrowserFragment f) { return f.openLocalImageRunnable; }
    public static ListDialogHelper getListDialogHelper(BookBrowserFragment f) { return f.mListDialogHelper; }
    public static void refreshCatalog(BookBrowserFragment f) { f.cancelPendingMessage(); }

    /**
     * Returns false when there is no layout engine or the catalog is null or empty. Otherwise it
     * clears the engine's catalog and rebuilds it between addCatalogStart and addCatalogOver.
     */
    private boolean buildCatalog() {
        if (layoutCore == null) return false;
        List<ChapterItem> catalog = bookController.getCatalog(false);
        if (catalog != null) {
            int count = catalog.size();
            if (count <= 0) return false;

            ChapterItem item;
            layoutCore.clearCatalogList();
            layoutCore.addCatalogStart(bookController.getCatalogStartId(), bookController.getChapterCount());

            for (int index = 0; index < count; index++) {
                item = catalog.get(index);
                // Only EBK3ChapterItem entries carry the word count, edit version and deleted flag
                // the engine needs; other entries are skipped, and true is still returned even if
                // none were copied.
                if (item != null && item instanceof EBK3ChapterItem) {
                    EBK3ChapterItem c = (EBK3ChapterItem) item;
                    layoutCore.addCatalogItem(c.mName, c.mWordCount, c.getChapIndex(), c.getEditVersion(), c.isDeleted());
                }
            }
            layoutCore.addCatalogOver();

            return true;
        }
        return false;
    }

    private void bindSearchListener() {
        searcher.setListener(new Searcher.OnSearchListener() {

            // The search window is looked up on every callback, so events arriving while it is
            // closed or replaced by another window type are dropped.
            private WindowReadSearch getView() {
                AbsWindow view = mControl.getWindow(800000000);
                if (view instanceof WindowReadSearch)
                    return (WindowReadSearch) view;
                return null;
            }

            @Override
            public void onSearchChange() {
                WindowReadSearch searchBar = this.getView();
                if (searchBar != null) {
                    searchBar.onSearchChange();
                }
            }

            @Override
            public void onSearchComplete(boolean bool, boolean hasResult) {
                WindowReadSearch searchBar = this.getView();
                if (searchBar != null) {
                    // When bool is true the search ended and hasResult is passed on; when it is
                    // false the bar is told the search succeeded.
                    if (bool) {
                        searchBar.onSearchEnd(hasResult);
                    } else {
                        searchBar.onSearchOK();
                    }
                }
            }

            @Override
            public void onSearchStart() {
                WindowReadSearch searchBar = this.getView();
                if (searchBar != null) {
                    searchBar.onSearchStart();
                }
            }
        });
    }

    /**
     * Each call replaces any existing popup with a new one, built on the container and controller,
     * that shows msg.str1.
     */
    private final void showSelectionPopup(JNIMessageStrs msg, Rect location) {
        annotationView = new ReadProgressHelper(getActivity(), rootLayout, bookController);
        annotationView.setCallback(new ReadProgressHelper.ProgressCallback() {
            @Override
            public void onClosed() {
                // Clearing the field when the popup closes lets showLostFontsTip run again.
                BookBrowserFragment.setReadProgressHelper(BookBrowserFragment.this, null);
            }

            @Override
            public void onOpened() {
                // do nth
            }
        });
        annotationView.show(msg.str1);
    }

    /**
     * With no book loaded, the bundle stays empty but the gift page still opens if an activity is
     * attached, under request code 8457.
     */
    private void openSendGift() {
        Bundle bundle = new Bundle();
        if (null != bookController && null != bookController.getBookItem() && null != bookController.getBookItem()) {
            bundle.putString("id", String.valueOf(bookController.getBookItem().mBookID));
            bundle.putInt("chapterId", bookController.getChapterIndex());
            bundle.putInt("fromType", 2);
            bundle.putString("name", bookController.getBookItem().mName);
            SendGiftTracker.onOpen(String.valueOf(bookController.getBookItem().mBookID), bookController.getBookItem().mName);
        }
        if (getActivity() != null)
            PluginNavigator.startPluginFragment(true, getActivity(), PluginNavigator.getFragmentPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
    }

    private void dismissWindow(int windowType) {
        mControl.dissmiss(windowType);
        // The listener is copied to a local variable so the null check and the call act on the
        // same object.
        ChapterHelper listener = chapterListener;
        if (listener != null) {
            listener.r();
        }
    }

    public String getCurrentChapterName() {
        Object catalogItemCur = layoutCore.getCatalogItemCur();
        // The instanceof test already rejects null; a missing item or an item of another type
        // gives an empty string.
        return catalogItemCur != null && catalogItemCur instanceof ChapterItem
                ? ((ChapterItem) catalogItemCur).getName() : "";
    }

    /*
     * Opens or closes the reading menu bar over the book reader. showMenu first checks that a book is
     * open, no guide is showing and the page has no ad. It then toggles the menu. If the menu can
     * close, it dismisses the window flagged 900000000. Otherwise it prepares the system bars and
     * posts a runnable that checks the same state again, builds a fresh ReadMenu_Bar and wires its
     * brightness, menu, idea, red-point and audio listeners to layoutCore, bookController,
     * configChanger and mControl. Finally it shows the bar under that same flag.
     */
    /*
     * Reader fragment that also receives layout-engine events and token loading through the
     * implemented callback interfaces; its public fields are state shared with the helpers that
     * showMenu calls.
     */

	/**
	 * Runs on every menu tap: it either closes the open menu or builds and shows a new one.
	 * Calling it twice in a row therefore toggles the menu.
	 */
	public void showMenu() {
		// Returns early if no book is open yet, so the menu never appears over a book that is
		// still loading.
		if (layoutCore == null || !layoutCore.isBookOpened())
			return;
		if (guideUI != null && guideUI.isShowing())
			return;
		// Skipped while the current page shows an ad, so the menu cannot cover it.
		if (hasAdOnCurrentPage())
			return;
		// After 200 ms, offers the bottom idea-menu guide. This happens only for a book with a
		// nonzero ID, a page that allows writing ideas and a guide that GuideUtil still wants
		// shown. The GuideUI is created lazily on first use.
		rootLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bookController != null && bookController.getBookItem() != null
						&& bookController.getBookItem().mBookID != 0) {
					if (!layoutCore.isCurtPageSupportWriteIdea())
						return;
					if (!GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001))
						return;

					if (guideOf(BookBrowserFragment.this) == null)
						setGuideUI(BookBrowserFragment.this, new GuideUI());
					guideOf(BookBrowserFragment.this).postShow(getActivity(),
							getContentLayout(BookBrowserFragment.this), "guide_idea_menu_bottom");
				}
			}
		}, 200L);
		releaseTtsPlayer();
		// Toggle step: if the menu is closable it is dismissed and nothing else happens; the rest
		// of the method only builds a new menu.
		if (mControl.canCloseMenu()) {
			mControl.dissmiss(900000000);
		} else {
			// Three outcomes: if the menu can open, continue; if window 900000004 is showing,
			// dismiss it and continue; otherwise stop without showing anything.
			if (mControl.canOpenMenu()) {
			}
			else if (mControl.isShowing(900000004)) {
				mControl.dissmiss(900000004);
			} else {
				return;
			}

			// The navigation bar is opened and the status-bar light mode updated before the menu
			// is built, so the bar lays out against the visible system bars.
			SystemBarUtil.openNavigationBarForShowMenu(getActivity());

			updateStatusLightMode();

			// Captured once so the post delay and the bar's isImmersive flag agree. Immersive
			// reading waits 100 ms, other modes 0 ms.
			final boolean isImmersive = isImmersive2();

			// The same toggle check is repeated here because the window state can change during
			// the delay; without it a second menu could be stacked over one that opened meanwhile.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
				if (mControl.canCloseMenu()) {
					mControl.dissmiss(900000000);
				} else {
					if (mControl.canOpenMenu()) {
					} else if (mControl.isShowing(900000004)) {
						mControl.dissmiss(900000004);
					} else {
						return;
					}

					// Progress values are read from the previous bar before it is replaced, so the
					// slider keeps its position across rebuilds; with no earlier bar all three are
					// 0.
					final int mMaxValue;
					final int mMinValue;
					final int mCurProgress;
					// Only an OnlineReadPresenter can report feed mode; every other controller
					// counts as not feed.
					boolean isFeed = bookController instanceof OnlineReadPresenter
							? ((OnlineReadPresenter) bookController).isFeed() : false;
					if (getReadMenuBar(BookBrowserFragment.this) != null) {
						mMaxValue = getReadMenuBar(BookBrowserFragment.this).mMaxValue;
						mMinValue = getReadMenuBar(BookBrowserFragment.this).mMinValue;
						mCurProgress = getReadMenuBar(BookBrowserFragment.this).mCurProgress;
					} else {
						mMaxValue = 0;
						mMinValue = 0;
						mCurProgress = 0;
					}

					// A new bar is created on every open, so all listeners below must be attached
					// again each time.
					setReadMenuBar(BookBrowserFragment.this, new ReadMenu_Bar(getActivity(),
							bookController.getBookItem().mBookID, layoutCore.isCurtPageSupportWriteIdea(), isFeed));
					getReadMenuBar(BookBrowserFragment.this).setProgress(mMaxValue, mMinValue, mCurProgress);
					getReadMenuBar(BookBrowserFragment.this).setListenRead(isListenRead);
					getReadMenuBar(BookBrowserFragment.this).setIsAIRead(isAiMode);
					getReadMenuBar(BookBrowserFragment.this).isImmersive = isImmersive;//是否是沉浸式阅读
					// The add-to-shelf button is shown only when the book is not yet on the shelf
					// and needsBakDbSync returns true.
					getReadMenuBar(BookBrowserFragment.this)
							.setAddBkVisible(!isAddedToBookshelf(BookBrowserFragment.this) && needsBakDbSync());
					// The night check follows the theme name: a theme starting with
					// "theme_bg_yejian" is stored through setNightMode and then read back for
					// setNightCheck.
					setNightMode(BookBrowserFragment.this,
							ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"));
					getReadMenuBar(BookBrowserFragment.this).setNightCheck(isNightMode(BookBrowserFragment.this));
					String fontFamily = configChanger.getRenderConfig().getFontFamily();
					// A null or empty font family is shown under the literal label "系统默认" rather
					// than as a blank entry.
					if (fontFamily == null || fontFamily.equals(""))
						fontFamily = "系统默认";//字体
					getReadMenuBar(BookBrowserFragment.this)
							.setListenerFont(configChanger.getRenderConfig().getFontSize(), fontListener, fontFamily);
					getReadMenuBar(BookBrowserFragment.this).setListenerStyleItem(getDataSource(BookBrowserFragment.this));
					// Night mode uses its own auto-brightness flag and brightness level. The
					// stored float is scaled to the slider range, so 0.6 becomes 60.
					boolean isEnableBright = ConfigMgr.getInstance().getReadConfig().isNightMode() ? ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight : ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
					float temp = ConfigMgr.getInstance().getReadConfig().isNightMode() ? ConfigMgr.getInstance().getReadConfig().mBrightnessForNight : ConfigMgr.getInstance().getReadConfig().mBrightness;
					int bright = (int) (temp * 100);
					getReadMenuBar(BookBrowserFragment.this).initBright(bright, isEnableBright);

					// Slider values come back on the 0–100 scale and are divided by 100 before
					// being stored; 45 becomes 0.45. Moving the slider turns off auto brightness
					// for the mode that is active.
					getReadMenuBar(BookBrowserFragment.this).setListenerBright(new ListenerBright() {
						@Override
						public void onChangeBright(float value) {
							if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
								configChanger.neightBrightnessTo(value / 100);
								configChanger.enableNeightAutoBrightness(false);
							} else {
								configChanger.brightnessTo(value / 100);
								configChanger.enableAutoBrightness(false);
							}
							setSelecting(BookBrowserFragment.this, true);
							Map<String, String> mapStr = new ArrayMap<>();
							mapStr.put("val", String.valueOf(value));
							BEvent.event("bkmu0702", mapStr);
							// Applies the stored config brightness to the window right away, after
							// logging the new value.
							getActivity2(BookBrowserFragment.this).setBrightnessToConfig();
						}

						@Override
						public void onSwitchNight(boolean value) {
							// The night switch also passes whether the book is local, so the
							// changer can treat local and online books differently.
							configChanger.enableNightMode(value, bookController.isLocalBook());
							Map<String, String> mapStr = new ArrayMap<>();
							mapStr.put("tg", value ? "1" : "0");
							BEvent.event("bkmu0701", mapStr);
						}

						@Override
						public void onSwitchSys(boolean value) {
							// After the auto flag changes, the day-mode flag mEnableAutoBrightness
							// decides whether the window follows the system brightness or the
							// configured one.
							configChanger.enableAutoBrightness(value);
							if (ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness) {
								getActivity2(BookBrowserFragment.this).setBrightnessToSystem();
							} else {
								getActivity2(BookBrowserFragment.this).setBrightnessToConfig();
							}

							ReadEventTracker.trackAutoBrightness(getBookIdString(), getBookName());
						}
					});

					// On open, a pending auto-scroll is cancelled and an exposure event for the
					// listen button is sent, tagged with the current listen state.
					getReadMenuBar(BookBrowserFragment.this).setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {
						@Override
						public void menuOpen(int height) {
							if (getAutoScrollPending(BookBrowserFragment.this)) {
								setAutoScrollPending(BookBrowserFragment.this, false);
							}
							EventMapData mapData = new EventMapData();
							mapData.page_type = "reading";
							mapData.page_key = getBookUrl(BookBrowserFragment.this);
							mapData.cli_res_type = "expose";
							mapData.block_type = "button";
							mapData.block_name = "朗读按钮";
							Map<String, String> exts = new HashMap();
							exts.put("read_listen", isListenRead ? "1" : "0");
							mapData.ext = exts;

							Util.showEvent(mapData);
						}

						@Override
						public void menuClose(int height) {
						}
					});

					callSetupReadMenu(BookBrowserFragment.this, getReadMenuBar(BookBrowserFragment.this));
					LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
					// When the config keeps the status bar hidden during reading, it is shown
					// while the menu is open. The bar gets MENU_HEAD_HEI padding, except in
					// multi-window mode where the padding is restored instead.
					if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
						SystemBarUtil.setSystemBarEnabled(getSystemBarTintManager(BookBrowserFragment.this), true);
						getActivity2(BookBrowserFragment.this).showSystemStatusBar();
						if (!APP.isInMultiWindowMode) {
							getReadMenuBar(BookBrowserFragment.this).setBarPadding(IMenu.MENU_HEAD_HEI);
						} else {
							restoreMenuBarPadding(BookBrowserFragment.this, getReadMenuBar(BookBrowserFragment.this));
						}
					}
					getReadMenuBar(BookBrowserFragment.this).setMenus(IMenu.initReadMenuPortrait());
					// The page text is captured when the menu is built, so the idea dialog always
					// quotes the page that was showing when the menu opened.
					final String pageContent = layoutCore.getPageContent();
					getReadMenuBar(BookBrowserFragment.this).setIdeaOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Ideas are refused on an HTML fee page, with a toast instead of the
							// dialog.
							if (layoutCore.isHtmlFeePageCur()) {
								APP.showToast(R.string.book_pre_read_idea);
								return;
							}
							boolean isShareIdea = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
							// The config flag is passed as the dialog's share argument; the last
							// argument is true only when the book has a positive ID.
							Bundle bundle = IdeaDialog.createArguments(pageContent, "", isShareIdea,
									bookController != null && bookController.getBookItem() != null
									&& bookController.getBookItem().mBookID > 0);
							restoreInstanceState(BookBrowserFragment.this, bundle);
							setIdeaDialog(BookBrowserFragment.this, new IdeaDialog(getActivity(), new IdeaDialog.IdeaEditCallback() {
								@Override
								public void onSubmit(String content, String shareContent, boolean isShareIdea) {
									// The idea is always passed to saveIdea, but updateNote runs
									// only when the edited content is not empty.
									mControl.dissmiss(900000002);
									saveIdea(BookBrowserFragment.this, content, shareContent, isShareIdea);
									if (TextUtils.isEmpty(content)) {
										return;
									}
									updateNote(BookBrowserFragment.this, content, shareContent, isShareIdea);
								}
							}, bundle));
							getBookTipsCache(BookBrowserFragment.this).show();
							Map<String, String> mapStr = new ArrayMap<>();
							mapStr.put("way", "0");
							BEvent.event("bkmu_idea", mapStr);
							// The menu is closed after the dialog opens so it does not stay over
							// the dialog.
							if (mControl.canCloseMenu()) {
								mControl.dissmiss(900000000);
							}
						}
					});

					getReadMenuBar(BookBrowserFragment.this).setListenerWindowStatus(new ListenerWindowStatus() {
						@Override
						public void onOpened(int height) {
						}

						@Override
						public void onClosed(int height) {
							// When the menu closes, the status bar is hidden again if the config
							// hides it. The navigation bar is closed unless window 900000001 is
							// showing or the activity is gone or finishing.
							if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
								SystemBarUtil.setSystemBarEnabled(getSystemBarTintManager(BookBrowserFragment.this), false);
								getActivity2(BookBrowserFragment.this).hideSystemStatusBar();
							}
							if (!mControl.isShowing(900000001)
									&& getActivity() != null && !getActivity().isFinishing()) {
								SystemBarUtil.closeNavigationBar(getActivity());
							}
						}
					});
					getReadMenuBar(BookBrowserFragment.this).setListenerMenuBar(new ListenerMenuBar() {
						@Override
						public void onMenuBar(final int windowFlag, int menuId, int x, int y) {
							// Dispatches by the menu item ID that the bar reports.
							switch (menuId) {
							case 1:
								BEvent.event("bkmu01");

								// The menu is dismissed first and finish is delayed 100 ms, so the
								// dismissal can run before the fragment closes.
								mControl.dissmiss(windowFlag);
								getHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 100);
								break;
							case 2:
								callShowReadProgress(BookBrowserFragment.this);
								ReadEventTracker.trackGoto(getBookIdString(), getBookName());
								break;
							case 3:
								// No bookmark can be added on fee, chapter-patch,
								// temporary-chapter or patch pages; a toast explains this instead.
								if (layoutCore.isHtmlFeePageCur() || layoutCore.isOnlyContainChapterPatchCur() || layoutCore.isTempChapterCur() || layoutCore.isPatchPageCur()) {
									APP.showToast(R.string.book_pre_read_book_mark);
									return;
								}

								TaskMgr.getInstance().addFeatureTask(7);
								// Only one bookmark is allowed per page. After a successful add,
								// the highlighter's list is replaced from the controller. The page
								// is redrawn unless effect mode is 3 in single-page layout.
								if (bookController.hasBookMark(null, 0, 0) == true) {//当前页有书签
									APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
								} else {
									if (bookController.addBookMark(null, 0, 0) == true) {
										if (getHighLighter(BookBrowserFragment.this) != null) {
											getHighLighter(BookBrowserFragment.this).setBookMarks(bookController.getBookMarks());
										}
										if (layoutCore.getcurrentEffectMode() != 3 ||
												layoutCore.isTwoPage()) {
											layoutCore.onRefreshPage(false);
										}
										APP.showToast(getResources().getString(R.string.toast_read_add_mark_success));
									} else {
										APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
									}

								}
								SystemBarUtil.closeNavigationBar(getActivity());
								ReadEventTracker.trackBookmark(getBookIdString(), getBookName());
								break;
							case 4: {
								BEvent.event("func_more");
								// Popup height is 170 dp on screens with density up to 1.5 and 150
								// dp above that. For example, at density 2.0 it is 150 dp, which
								// is 300 px.
								int hight = Util.dipToPixel(APP.getAppContext(),
										getResources().getDisplayMetrics().density <= 1.5 ? 170 : 150);
								ReadMenuPopup mPopupView = new ReadMenuPopup(bookController);
								FragmentActivity activity = getActivity();
								WindowControl windowControl = mControl;
								// The first flag is true only for an online book with
								// mBookOverStatus 0 and a nonzero ID. The bookmark flag comes from
								// the highlighter, which is dereferenced here without a null
								// check.
								mPopupView.show(activity, windowControl, this,
										bookController != null && !bookController.isLocalBook() && bookController.getBookItem().mBookOverStatus == 0 && bookController.getBookItem().mBookID != 0,
										isNavigating(BookBrowserFragment.this), true, true, y, hight,
										getHighLighter(BookBrowserFragment.this).currPageIsHasBookMark(), true,
										bookController.getBookItem().mBookID != 0, bookController.getBookItem().mBookID != 0,
										bookController);
								break;
							}
							case 6:
								mControl.dissmiss(windowFlag);
								((BookBrowserPresenter) presenterOf(BookBrowserFragment.this)).reloadChapter();
								break;
							case 8:
								if (bookController != null && bookController.getBookItem() != null
										&& bookController.getBookItem().mBookID > 0) {
									// For books with a positive ID, the per-book
									// "circle_recent_count" counter is reset to 0 before reading
									// resumes.
									SPHelper.getInstance().setInt("circle_recent_count" + bookController.getBookItem().mBookID, 0);
								}
								resumeReading(BookBrowserFragment.this);
								break;
							case 9:
								// If the TTS plugin is ready, the menu closes at once. Otherwise
								// the plugin is loaded, and the menu closes only when the reply
								// carries param_result true; a null reply is ignored.
								if (AdFreeManager.getInstance().hasRight("type_tts")) {
									mControl.dissmiss(windowFlag);
									getHandler().sendEmptyMessage(90049);
								} else {
									AdFreeManager.getInstance().unlock("type_tts", new Callback() {
										@Override
										public void onReply(Bundle params, Object... sender) {
											if (params == null) {
												return;
											}
											boolean b_open = params.getBoolean("param_result", false);
											if (b_open) {
												mControl.dissmiss(windowFlag);
												getHandler().sendEmptyMessage(90049);
											}
										}
									});
								}
								ReadEventTracker.trackListenRead(getBookIdString(), getBookName());
								break;
							case 10:
								BEvent.event("check_issues");
								setChapterPosition(BookBrowserFragment.this, windowFlag);
								break;
							case 11:
								SystemBarUtil.closeNavigationBar(getActivity());
								break;
							case 12: {
								// The reported chapter is 1-based: getChapIndexCur returning 0
								// sends cid "1". The reward page URL is built from the book ID
								// plus fixed pk and type parameters.
								ArrayMap<String, String> paramsRP = new ArrayMap<String, String>();
								paramsRP.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
								paramsRP.put("bid", String.valueOf(bookController.getBookItem().mBookID));
								paramsRP.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
								paramsRP.put("type", "book");
								BEvent.event("bkReward", paramsRP);
								String bidRP = URL.URL_BOOK_REWARD + bookController.getBookItem().mBookID + "&" + "pk=client_reReward" + "&type=book";
								WebPageOpener.open(getActivity(), bidRP, false, false);
								break;
							}
							case 14:
								// Turning ideas off only redraws the pages. Turning them on (case
								// 15) first loads ideas for the 1-based chapter, then redraws.
								SPHelper.getInstance().setIdeaSwitch(false);
								refreshBookPages(BookBrowserFragment.this);
								APP.showToast(R.string.toast_close_idea);
								ReadEventTracker.trackIdeaSwitch(getBookIdString(), getBookName());
								break;
							case 15:
								SPHelper.getInstance().setIdeaSwitch(true);
								getIdeaMarkController(BookBrowserFragment.this).loadChapterIdeas(
										getCurrentChapterIndex() + 1, getIdeaBookId(BookBrowserFragment.this));
								refreshBookPages(BookBrowserFragment.this);
								APP.showToast(R.string.toast_open_idea);
								ReadEventTracker.trackIdeaSwitch(getBookIdString(), getBookName());
								break;
							case 16: {
								TaskMgr.getInstance().addFeatureTask(7);
								// Collects every bookmark whose position falls on the current
								// page, so a page with several marks loses all of them at once.
								ArrayList<BookMark> tempBookTip = new ArrayList<>();
								for (BookMark bt : getHighLighter(BookBrowserFragment.this).getBookMarks()) {
									if (layoutCore.isPositionInCurPage(bt.mPositon))
										tempBookTip.add(bt);
								}
								if (tempBookTip.size() > 0) {
									// On success the same marks are removed from the highlighter
									// and saved through requestSaveBookMarks. On failure the
									// highlighter is reloaded from the controller so the two lists
									// stay in step.
									boolean isok = bookController.deleteBookMarks(tempBookTip);
									if (isok) {
										getHighLighter(BookBrowserFragment.this).getBookMarks().removeAll(tempBookTip);
										requestSaveBookMarks(BookBrowserFragment.this, tempBookTip);
										APP.showToast(getResources().getString(R.string.toast_read_del_mark_success));
									} else {
										getHighLighter(BookBrowserFragment.this).setBookMarks(bookController.getBookMarks());
									}

									if (layoutCore.getcurrentEffectMode() != 3 ||
											layoutCore.isTwoPage()) {
										layoutCore.onRefreshPage(false);
									}
								}
								SystemBarUtil.closeNavigationBar(getActivity());
								ReadEventTracker.trackBookmark(getBookIdString(), getBookName());
								break;
							}
							case 18:
								// Marks the book as added and notifies the shelf listener if one
								// is set. The add-to-shelf upload task is queued whether or not a
								// listener exists.
								setAddedToBookshelf(BookBrowserFragment.this, true);
								APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
								ReadEventTracker.trackAddBookshelf(getBookIdString(), getBookName());
								if (getAdPresenter(BookBrowserFragment.this) != null) {
									getAdPresenter(BookBrowserFragment.this).onAddedToShelf();
								}
								DBAdapter.getInstance().uploadAddBookshelfTask();
								break;
							case 21:
								// The update notice needs a logged-in user. A non-VIP user who is
								// not in navigation gets the push permission dialog instead of the
								// toggle.
								if (!PluginRely.isLoginSuccess()) {
									PluginRely.login(getActivity());
									return;
								}

								if (!VipStateChecker.isVip() && !isNavigating(BookBrowserFragment.this)) {
									showPushPermissionDialog();
									return;
								}
								toggleUpdateNotify();

								ReadEventTracker.trackUpdateNotify(getBookIdString(), getBookName());
								break;
							case 22:
								onResumeRefresh(BookBrowserFragment.this);
								break;
							case IMenu.MENU_READ_SETTINGS:
								mControl.dissmiss(windowFlag);
								showReadSettings(BookBrowserFragment.this);
								break;
							case IMenu.MENU_GIFT:
								mControl.dissmiss(windowFlag);
								openSendGift();
								break;
							case 39: {
								mControl.dissmiss(windowFlag);
								FreeControl.getInstance().jump2Order();
								// page_key stores the numeric book ID rather than a string; both
								// page fields are skipped when the controller or book item is
								// missing.
								ArrayMap map1 = new ArrayMap<>();
								map1.put("page_type", "reading");
								if (bookController != null && bookController.getBookItem() != null) {
									map1.put("page_name", bookController.getBookItem().mName);
									map1.put("page_key", bookController.getBookItem().mBookID);
								}
								map1.put("cli_res_type", "open_vip");
								BEvent.clickEvent(map1, true, null);
								break;
							}
							case 42:
								// Graph mode is switched first, then the layout core is set to the
								// resulting state before the pages are redrawn.
								ChapterGraphManager.getInstance().switchGraphMode(getActivity());
								layoutCore.setOpenGraphKeywordMode(ChapterGraphManager.getInstance().isGraphModeOpen());
								refreshBookPages(BookBrowserFragment.this);
								break;
							case 43:
								// The book detail page opens only when the book has its id, and it
								// receives that id under the "bookid" key.
								if (!TextUtils.isEmpty(getBookUrl(BookBrowserFragment.this))) {
									Bundle bundle = new Bundle();
									bundle.putString("bookid", String.valueOf(getBookUrl(BookBrowserFragment.this)));
									PluginNavigator.startPage(getActivity(),
											"plugin://pluginwebdiff_bookdetail/BookDetailFragment", bundle, -1, true);
									ReadEventTracker.trackBookDetail(getBookIdString(), getBookName());
								}
								break;
							case 44:
								// The drift-bottle page opens only after Util.checkLoginOrExecute
								// runs the runnable.
								Util.checkLoginOrExecute(getActivity(), new Runnable() {
									@Override
									public void run() {
										PluginNavigator.startPage(getActivity(),
												"plugin://pluginwebdiff_social/DriftBottleListFragment", null, -1, true);
									}
								});
								break;
							case 47:
								onResumeRefresh(BookBrowserFragment.this);
								break;
							}

						}
					});
					// Handles taps on the bar's item menu; a null item is ignored.
					getReadMenuBar(BookBrowserFragment.this).setIWindowMenu(new IWindowMenu() {
						@Override
						public void onClickItem(MenuItem item, View v) {
							if (item == null)
								return;
							switch (item.mId) {
							case 1:
								refreshLayout(BookBrowserFragment.this);
								ReadEventTracker.trackLayoutRefresh(getBookIdString(), getBookName());
								break;
							case IMenu.ITEM_CATALOG:
								openCatalog(BookBrowserFragment.this);

								ReadEventTracker.trackCatalog(getBookIdString(), getBookName());
								break;
							case IMenu.ITEM_AUTO_SCROLL:
								dispatchWindow(BookBrowserFragment.this, getReadMenuBar(BookBrowserFragment.this));
								break;
							case 3:
								SystemBarUtil.closeNavigationBar(getActivity());
								// The read-flag state changes 200 ms after the navigation bar
								// starts closing, not at the same time.
								getHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										setReadFlagState(BookBrowserFragment.this, false);

										ReadEventTracker.trackReadMode(getBookIdString(), getBookName());
									}
								}, 200);
								break;
							case 6:
								resetState(BookBrowserFragment.this);
								break;
							case IMenu.ITEM_MORE_SETTINGS:
								resetState(BookBrowserFragment.this);
								break;
							case IMenu.ITEM_ROTATE:
								resetReadState(BookBrowserFragment.this);
								break;
							case IMenu.ITEM_NIGHT:
								refreshMenu(BookBrowserFragment.this);
								break;
							case IMenu.ITEM_FLIP_MODE:
								showFlipMode(BookBrowserFragment.this);
								break;
							}
						}

						@Override
						public void onLongClickItem(MenuItem item, View v) {
						}
					});
					// Decides red-dot visibility per menu view; views with other IDs are left
					// unchanged.
					getReadMenuBar(BookBrowserFragment.this).setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
						@Override
						public void onViewShow(int viewId, View v) {
							switch (viewId) {
							case 4:
								// View 4 shows a dot when the popup has unread items. It also
								// shows one when the book ID is positive, the chapter graph is
								// enabled and its red point has not yet been shown.
								if (ReadMenuPopup.getUnreadCount(getCurrentBookId()) > 0 || (getCurrentBookId() > 0 && ChapterGraphManager.getInstance().isEnabled() && !ChapterGraphManager.getInstance().isRedPointShown())) {
									v.setVisibility(View.VISIBLE);
								} else {
									v.setVisibility(View.GONE);
								}
								break;
							case 9:
								String pluginPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
								FileDownload fileDownload = FileDownloadManager.getInstance().getTask(pluginPath);
								float oldversion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0);
								PluginUpdateCheck updateChecker = new PluginInstaller("plugin_tts");
								double pluginVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
								// The TTS dot needs three things: a download task for the plugin,
								// a stored version below the newest version, and an update
								// reported by the installer. A stored 1.0 against a newest 1.2
								// qualifies only if a task exists.
								if (fileDownload != null && oldversion < pluginVersion && updateChecker.hasUpdate(pluginVersion))
									v.setVisibility(View.VISIBLE);
								else v.setVisibility(View.GONE);
								break;
							}
						}
					});
					getReadMenuBar(BookBrowserFragment.this).setAudioShowClickListener(new PlayTrendsView.IEventListener() {
						@Override
						public void onClick() {
							Map<String, String> map = new ArrayMap<>();
							map.put("page_type", "reading");
							map.put("page_key", getBookIdString());
							map.put("cli_res_type", "fn_play");
							BEvent.clickEvent(map, true, null);
						}

						@Override
						public void onFirstVisible() {
							// The exposure is logged and the page marked as showing only while
							// isTouchEnabled returns false.
							if (isTouchEnabled(BookBrowserFragment.this)) {
								return;
							}
							Map<String, String> map = new ArrayMap<>();
							map.put("page_type", "reading");
							map.put("page_key", getBookIdString());
							map.put("cli_res_type", "expose");
							map.put("block_type", "fn_play");
							BEvent.showEvent(map, true, null);
							setPageShowing(BookBrowserFragment.this, true);
						}
					});

					// Shown under the same flag that the toggle at the top dismisses, so the next
					// call closes this bar.
					mControl.show(900000000, getReadMenuBar(BookBrowserFragment.this));
					getReadMenuBar(BookBrowserFragment.this).isMagazine(bookController.getBookItem().mResourceType == 1);
					// After 200 ms, offers the send-gift guide once, for feed books with a nonzero
					// ID that have not yet stored the "guide_send_gift" flag. It rechecks the ad
					// state because an ad can appear during the delay.
					getContentLayout(BookBrowserFragment.this).postDelayed(new Runnable() {
						@Override
						public void run() {
							if (hasAdOnCurrentPage())
								return;
							if (bookController != null && bookController.getBookItem() != null
									&& bookController.getBookItem().mBookID != 0) {
								if (!SPHelperTemp.getInstance().getBoolean("guide_send_gift", false)) {
									boolean isFeed = bookController instanceof OnlineReadPresenter
											? ((OnlineReadPresenter) bookController).isFeed() : false;
									if (isFeed) {
										// The guide is shown unless an existing menu bar hides the gift entry
										if (getReadMenuBar(BookBrowserFragment.this) == null
												|| getReadMenuBar(BookBrowserFragment.this).isGiftShown()) {
											if (guideOf(BookBrowserFragment.this) == null)
												setGuideUI(BookBrowserFragment.this, new GuideUI());
											guideOf(BookBrowserFragment.this).postShow(getActivity(),
													getContentLayout(BookBrowserFragment.this), "guide_send_gift");
										}
									}
								}
							}
						}
					}, 200L);
					// The free-ad button follows isFreeAdEnabled each time the bar is built.
					if (isFreeModeAdEnabled()) {
						getReadMenuBar(BookBrowserFragment.this).showFreeAdButton();
					} else {
						getReadMenuBar(BookBrowserFragment.this).hideFreeAdButton();
					}
				}
				}
			}, isImmersive ? 100 : 0);
		}
	}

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
        setChapterIndex(bookController.getChapterIndex());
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
                                AdChapterBuilder.getInstance().isAdEnabled(ttsController, layoutCore, isDownloadingOrFee()));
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
                    paramsArray = new int[]{bookController.getChapterIndex()};
                    bakIndex = bookController.getChapterIndex();
                    bakIndex++;
                } else if (bakIndex == -2) {
                    bakIndex = bookController.getChapterIndex();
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
                                        // saved per book id in UpdateNotifyStore and, when a book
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
                if (!StringUtil.isEmpty(getBookIdString())) {
                    if ("0".equals(getBookIdString())) {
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
        LocalIdeaBean ideaBean = bookHighLight;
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
            turnSerializedEpubChapter(inBlocktype, inChapterId, autoTurn, jumpParams);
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
                    if (ReadPermissionHelper.isTwsMode() && twsManager != null) {
                        String msg = "章节获取失败，请检查网络连接";
                        twsManager.showTip(1, msg, new TwsTipListener(mPresenter));
                        twsManager.showTipView();
                    } else {
                        APP.showToast(R.string.chapter_accept_fail);
                    }
                    return;
                }
                downloadingChapId = inChapterId;
                // 正在获取章节内容...
                ChapDownloadManager.getInstance().prepare(inBlocktype, 1);
                ChapDownloadManager.getInstance().cancel(url);
                String title = ChapDownloadManager.getInstance().download(inBlocktype, inChapterId, 0);
                String msg = APP.getString(R.string.tip_book_chap_loading);
                showProgressDialog(msg, new CancelDownloadListener(), title);
            }
        }
    }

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
                && !FreeControl.getInstance().isCurrentFreeMode()
                && !mPresenter.bookInfo.isAsset();
    }

    /**
     * Passes the begin and end offsets and the animation flag to a page-change runnable that runs
     * on the UI thread.
     */
    public void notifyPageChanged(final boolean doPageAnim, int beginY, int endY) {
        IreaderApplication.getInstance().runOnUiThread(new PageChangeRunnable(this, beginY, endY, doPageAnim));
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
        return "0".equals(getBookIdString());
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

    /*
     * Runs the reading screen for a book: it routes key and touch input, starts read-aloud, opens a
     * web pop-up window and decides how leaving the reader ends. Touch handling keeps state across one
     * gesture: the down event stores mStartX and mStartY and resets isFlip and mIsTouchConsumed, and
     * the move and up events read them back. Key handling is layered: first a pending back-to-finish
     * window, then the guide overlay, then the window controller, and last the base class. finish() is
     * the exit path, but it can stop early and show a prompt or dialog, so calling it does not always
     * close the screen.
     */

    /**
     * Starts read-aloud at the given chapter and page, unless the layout language mode is 1; then
     * it only stops relation-driven or AI reading, shows a toast and returns.
     */
    public void mStartTWS(int chapterIndex, int pageIndex) {
        // TWS does not support the traditional Chinese layout
        if (layoutCore.getLanguageMode() == 1) {
            TWSManager manager = twsManager;
            if (manager != null) {
                // A one-shot flag: when it is set, it is cleared and the stop step is skipped
                // once, but the toast below still shows.
                if (manager.mSkipLanguageTip) {
                    manager.mSkipLanguageTip = false;
                } else if (isAIReadType || RelationManager.getInstance().hasRelation(relation, 1, layoutCore.getPageMaxChapterIndex() + 1)) {
                    clearRelationCache(3);
                    ttsController.stop(BID.TTSStopBy.notRecord, true);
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
            activity.restScreenOn();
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
        GuideUI guide = guideUI;
        if (guide != null && guide.isShowing()) {
            // Back closes the guide and is consumed, so it does not also exit the reader.
            if (event.getKeyCode() == 4) {
                guideUI.dismiss();
                return true;
            }
            // Volume keys are swallowed while the guide is shown
            if (ttsController.isRunning() && (event.getKeyCode() == 25 || event.getKeyCode() == 24)) {
                return true;
            }
            // While the guide stays up, every other key is consumed, so neither the window
            // controller nor the base class sees it.
            GuideUI currentGuide = guideUI;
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
                        isTouching = false;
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
                isTouching = false;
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
                    cancelPageTurnTask();
                }
            }
        } else {
            isTouching = true;
            mStartY = event.getY();
            mStartX = event.getX();
            activity.restScreenOn();
            isFlip = false;
            mIsTouchConsumed = false;
            onTouchStart();
        }
        // On release, a queued message 8000 is removed and its task is run at once instead of
        // waiting for its delay.
        if (event.getAction() == 1 && getHandler() != null && getHandler().hasMessages(8000)) {
            getHandler().removeMessages(8000);
            turnToNextPage();
        }
        // The event always goes on to the base class, so nothing above consumes it.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Each call builds a new window and web view and replaces the fields, so only the latest
     * window is reachable from this fragment.
     */
    public void showCommonWindow(String url) {
        (commonWindow = new CommonWindow(getActivity())).setSize(3);
        commonWindow.setAnimationListener(mWindowAnimationListener);
        commonWindow.setIClickCloseIconListener(new CloseIconListener() {
            @Override
            public void onCloseClick() {
                // Closes whatever window the static accessor returns for this fragment, under the
                // same slot 4 it was registered with below.
                WindowStateManager.getInstance().closeWindow(4, BookBrowserFragment.getCommonWindow(BookBrowserFragment.this));
            }
        });
        (webViewWindow = commonWindow.getWebView()).setmIWbViewProgListener(mWebProgressListener);
        webViewWindow.loadUrl(url);
        WindowStateManager.getInstance().setStateCallback(windowStateCallback);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // The window is added full size (-1 is MATCH_PARENT) but starts GONE.
        commonWindow.setVisibility(8);
        getActivity().addContentView(commonWindow, params);
        WindowStateManager.getInstance().addWindow(4, commonWindow);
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
        PageController controller = ttsController;
        return controller != null && controller.isPlaying();
    }

    @Override
    public void finish() {
        try {
            // The read-aloud controller is released first, even on the paths below that return
            // without leaving.
            if (ttsController != null) {
                ttsController.release();
            }
            // A book that has not finished opening blocks the exit unless mForceFinish is set.
            if (layoutCore != null && !layoutCore.isBookOpened() && !mForceFinish) {
                return;
            }
            if (confirmExitWhileCaching()) {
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
                            showQuitDialog(true, true);
                        } else if (isPortraitAdDue() && System.currentTimeMillis() - lastActionTime < 90000L) {
                            showQuitDialog(true, false);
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
                showQuitDialog(false, true);
            } else if (isPortraitAdDue()) {
                showQuitDialog(false, false);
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
            isDownloading = BookDownloadManager.getInstance().isDownloading(item.mFile);
        }
        if (isDownloading) {
            APP.showToast("正在下载");
            return;
        }
        // When already unlocked, the remaining chapters download now; otherwise an unlock is
        // requested, and on success only the layout is refreshed.
        if (AdFreeManager.getInstance().hasRight("type_download")) {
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
    /*
     * Reader fragment that registers as an EPUB font-switch observer and as a JNI event, token-loader,
     * fragment and chapter-graph keyword callback. Most of the work shown here runs on the fragment
     * handler, which turns native, download, fee and playback messages into UI and engine calls.
     */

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
                    buildCatalog();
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
                        this.ttsController.setNotifyEnabled(false);
                        this.ttsController.pause();
                        this.ttsController.setNotifyEnabled(true);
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
                        buildCatalog();
                        // The controller is cast to CatalogReadController here, and the book-over
                        // result is stored as 1 or 0 and passed to the engine as a boolean.
                        int bookOverStatus = ((CatalogReadController) this.bookController).isCatalogCompleted() ? 1 : 0;
                        if (this.bookController.getBookItem() != null) {
                            this.bookController.getBookItem().mBookOverStatus = bookOverStatus;
                        }
                        this.layoutCore.setCatalogStatus(bookOverStatus != 0);
                        this.layoutCore.setCatalogUpdated();
                    }
                    updateChapterUI();
                }
                if (this.bookInfoView != null) {
                    RenderConfig renderConfig = this.configChanger.getRenderConfig();
                    // A missing root view gives a 0 by 0 size to the banner update.
                    int width = this.rootView != null ? this.rootView.getWidth() : 0;
                    int height = this.rootView != null ? this.rootView.getHeight() : 0;
                    this.bookInfoView.update(this.mControl, this.bookController, this.layoutCore, renderConfig,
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
                    refreshChapterPatch();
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
            case 90011:
                // A turn back was asked on the book's first page.
                showFirstPageToast();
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
                handleMessage2((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                showSelectionPopup((JNIMessageStrs) msg.obj, visibleRect);
                break;
            case 90029:
                showReadingPendant((JNIMessageStrs) msg.obj, visibleRect);
                break;
            case 90030:
                showImageViewer((JNIMessageStrs) msg.obj, msg.arg1, visibleRect, false);
                break;
            case 90031:
                showImageViewer((JNIMessageStrs) msg.obj, msg.arg1, visibleRect, true);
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
                showScrollLongPressTip();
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
                    this.ttsController.setNotifyEnabled(false);
                    this.ttsController.pause();
                    this.ttsController.setNotifyEnabled(true);
                }
                break;
            case 90046:
                this.ttsController.toggle();
                break;
            case 90047:
                this.ttsController.exit(true);
                break;
            case 90048:
                dispatchVoiceMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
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
                refreshPage();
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
                handleAdMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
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
                                    BookBrowserFragment.reportOpenError(BookBrowserFragment.this, 9, null,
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
                if (this.adController2 != null) {
                    this.adController2.update();
                }
                break;
            case 90100:
                // Resets the reading state, shows the system bars and redraws the read view, in
                // that order.
                resetReadState();
                updateSystemBars(true);
                refreshPage();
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
                if (this.adController2 != null && this.adLoader != null) {
                    this.adController2.refresh();
                    break;
                }
                if (this.adController2 == null && this.adLoader != null && this.layoutCore != null) {
                    this.layoutCore.reloadChapterPatchItem(false);
                    refreshChapterPatch();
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
                if (this.adController2 != null) {
                    this.adController2.refresh();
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

    /*
     * Runs the landscape TXT reading screen. onCreateView reads the launch arguments, opens a
     * BookBrowserController for the book path, may seed a pending chapter position, and then builds
     * the views, listen controllers, idea-mark loader, receivers and ad managers that the other
     * methods use. onActivityResult is where every screen this fragment launches reports back: it
     * branches on the request code to update fee, login, listen, knowledge and recommendation state,
     * and then refreshes the system bar flags and fee chapter HTML unless a branch returned early.
     * onConfigurationChanged closes transient panels and schedules delayed view resets.
     * ConfigChangeListener holds the fragment only weakly, so idea-mark callbacks can reapply layout
     * config without keeping a dead fragment alive.
     */
    /*
     * Acts as the engine's event, token and chapter-graph keyword callback and as the EPUB font switch
     * observer, so the native layout engine and global observers call back into this instance.
     */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Per-view state is reset on every inflate, including when the view is rebuilt for a
		// fragment that already has a controller.
		brightnessLevel = -1;
		activity = (Activity_BookBrowser_TXT) getActivity();
		chapterFeeFlag = false;
		isFullScreen = false;
		pageReady = false;
		chapRetryCount = 0;
		// Clears report state so events from an earlier book are not carried over.
		ReportSender.getInstance().reset();
		// Arguments are read and the book is opened only once; if the view is rebuilt, the
		// existing controller and its position are kept.
		if (bookController == null) {
			Bundle bundle = getArguments();
			bookPath = bundle.getString(Activity_BookBrowser_TXT.KEY_BOOK_PATH);
			bookId = bundle.getString(Activity_BookBrowser_TXT.KEY_BOOK_ID,"");
			int mPendingPositionIndex = bundle.getInt(Activity_BookBrowser_TXT.KEY_CHAPTER_INDEX,-1);
			boolean mPendingNotifyChange = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_SKIP_POSITION, false);
			boolean isShelfHide = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_SHELF_HIDE, false);
			chapterFeeFlag = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_READ_MODE, false);
			bookDetailMode = bundle.getInt(Activity_BookBrowser_TXT.KEY_DETAIL_MODE, 0);
			bookDetailData = bundle.getString(Activity_BookBrowser_TXT.KEY_DETAIL_DATA, "");
			bookName = bundle.getString(Activity_BookBrowser_TXT.KEY_BOOK_NAME, "");
			// With no path there is nothing to open: the static pending flag is cleared so it
			// cannot affect a later launch, message 5 is sent, and the activity finishes before
			// any view is inflated.
			if (bookPath == null || "".equals(bookPath)) {
				Activity_BookBrowser_TXT.sPositionPending = false;
				dispatchMessage(5);
				getActivity().finish();
				return null;
			}
			bookController = BookBrowserController.open(bookPath);
			if(bookController != null) {
				bookController.setChapterFeeFlag(chapterFeeFlag);
				// Falls back to the book's own mBookID when the caller gave no id, and records
				// that id in the recent history.
				if(bookController.getBookItem() != null && TextUtils.isEmpty(bookId)) {
					bookId = String.valueOf(bookController.getBookItem().mBookID);
					j8.RecentBookHistory.getInstance().addBook(bookController.getBookItem().mBookID);
				}
			}
			// A chapter index is applied only if the static pending flag is still set and the skip
			// flag is false. The second createPosition argument is 1 only for chapter 0 with
			// detail data: index 0 with detail data gives 1, index 0 without detail data gives 0,
			// and index 3 always gives 0.
			if (bookController != null && mPendingPositionIndex >= 0 && !mPendingNotifyChange
					&& Activity_BookBrowser_TXT.sPositionPending) {
				String position = core.createPosition(mPendingPositionIndex,
						TextUtils.isEmpty(bookDetailData) || mPendingPositionIndex != 0 ? 0 : 1, false);
				if (position != null) {
					bookController.setPosition(position);
				}
				autoBuy = true;
			}
			if (bookController != null && isShelfHide) {
				bookController.getBookItem().mShelfHide = isShelfHide;
			}
			// A book opened off the shelf is a temporary one: leaving it asks whether to keep it (finish).
			mChapFeeFlag = bookController != null && bookController.isTemporary();
			// Cleared on every first open, whether or not the position was used, so the flag
			// applies to one launch only.
			Activity_BookBrowser_TXT.sPositionPending = false;
		}
		// bookId must hold a decimal integer at this point, because Integer.valueOf throws
		// NumberFormatException otherwise.
		if(!TextUtils.isEmpty(bookId)){
			mPresenter.bookEntity=BookShelfManager.getInstance().queryBook(Integer.valueOf(bookId));
		}
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		rootView = View.inflate(getActivity(), R.layout.browser_txt, null);
		bottomAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_container);
		this.rootLayout = (FrameLayout) rootView.findViewById(R.id.brower_txt_id);
		insertPageAdContainer = (InsertPageAdContainerFrameLayout) rootView.findViewById(R.id.book_container);
		adFrameLayout = (AdFrameLayout) rootView.findViewById(R.id.ad_container);
		knowledgeFloatView = (KnowledgeFloatView) rootView.findViewById(R.id.float_knowledge);
		knowledgeFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps that come too fast one after another, so one tap cannot record the
				// read twice.
				if (Util.inQuickClick()){
					return;
				}
				openKnowledgeFeed(true, getBookUrl(), "", "");
			}
		});
		knowledgeFloatView.closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKnowledgeFloatViewVisible(false);
			}
		});
		// Both containers keep a reference back to this fragment.
		insertPageAdContainer.setFragment(this);
		adFrameLayout.setFragment(this);
		ConfigMgr.getInstance().mBakDBBookOpening = false;
		EventTracker.getInstance().setSource("");
		readDuration = ReadDuration.create().setReadType("read");
		// Checked after inflation but before any controller or receiver is set up, so finishing
		// here leaves nothing registered.
		if (checkSdcardAndFinish()) {
			finish();
			return null;
		}

		// The open failed: show a toast, send message 4 and close.
		if (bookController == null) {
			APP.showToast(R.string.tip_openbook_fail);
			dispatchMessage(4);
			finish();
			return null;
		}

		FileDownloadManager.getInstance().removeRecommedDb(bookPath, bookController.getBookItem().mType, getCurrentBookId());

		// Turns the stored position into a chapter index for the presenter; a book with no saved
		// position starts at chapter 0.
		String position = bookController.getPosition();
		int position_statement;
		if (StringUtil.isEmpty(position)) {
			position_statement = 0;
		} else {
			position_statement = core.getPositionChapIndex(position);
		}
		bookType = BookTypeHelper.getTypeName(bookController.getBookItem().mType);
		mPresenter.loadBook(bookController.getBookItem(), position_statement,bookType);
		// The fragment starts in the paused state when the book reports new chapters, for example
		// mNewChapCount of 2.
		isPaused = 	bookController.getBookItem().mNewChapCount > 0;
		layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		isLoading = false;
		this.linkHandler = new LinkHandler();
		this.linkHandler.setBookController(bookController);

		ttsController = new PageController(APP.getAppContext(), layoutCore, bookController);

		// The listen callback is set up before TWSManager is built, and the manager gets the
		// launch arguments before its listener is attached.
		setupTwsCallback();
		twsManager = new TWSManager(getBookIdString(), mPresenter);
		twsManager.initArguments(getArguments());
		setTwsListener();

		session.ReadSessionManager.getInstance().start(bookController.getBookItem().mID);
		// Only on API levels 14 to 22 and only for one device brand, the navigation bar is hidden
		// on the reading container.
		if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 14) {
			if (!TextUtils.isEmpty(android.os.Build.BRAND)
					&& "Meizu".equalsIgnoreCase(android.os.Build.BRAND)) {
				this.rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}

		// These static indices are shared by all chapter list and font windows, so they are reset
		// to make a newly opened book start at the first tab and at the top.
		WindowUIChapList.gTabIndex = 0;
		WindowUIChapList.gMarkLastIndex = 0;
		WindowUIChapList.gMarkLastOffset = 0;
		WindowUIChapList.gNotesLastIndex = 0;
		WindowUIChapList.gNotesLastOffset = 0;
		WindowReadFont.gLastItemIndex = 0;

		GlobalObserver.getInstance().registerEpubFontSwitchObserver(this);

		// The controller gets only a weak reference to the idea-mark loader; this fragment holds
		// the strong one.
		configChangeListener = new ConfigChangeListener(this);
		ideaMarkController = new IdeaMarkController(bookController.getBookItem());
		bookController.setIdeaMarkRef(new WeakReference<>(ideaMarkController));
		IntentFilter filter = new IntentFilter("action_delete_idea");
		ActionManager.registerBroadcastReceiver(ideaActionReceiver, filter);
		// Two separate duration trackers, one for plain reading and one for listening (the reading
		// one is made before the open checks, as onPause uses it after a failed open too).
		adReadDuration = ReadDuration.create().setReadType("TTS");
		initAudioLayout();
		audioCheckPending = false;
		// The factory may return null, and then the reward video interval is left unchanged.
		AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
		if (adProxy != null) {
			adProxy.updateShowRewardVideoInterval(1);
		}

		registerNetworkReceiver();
		registerAdReceiver();
		addVipToast();

		// Pixel distance a finger must travel before a move counts as a drag, used with
		// touchDownY.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		loadEndAd(getBookIdString());
		initAdPosManagers();
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the switch and on its own, so request 9 first reapplies the read config,
		// the touch listeners and the theme, and then still reaches the switch and the common
		// tail.
		if (requestCode == 9) {
			applyReadConfig();
			setupTouchListeners();
			// the reader's own touch and key handling is put back, as after a device turn
			initTouchListener();
			initKeyListener();
			if (customThemeWindow != null) {
				customThemeWindow.resetCurrentTheme();
				WindowReadFont windowReadFont = (WindowReadFont) mControl.getWindow(900000001);
				if (windowReadFont != null) {
					windowReadFont.changeThemeSelected(customThemeWindow.getCustomSummary());
				}
			}
			initPageLayout();
		}

		switch (requestCode) {
		case 4096:
			hideProgressDialog();
			// Cancelled: stop listening at the current chapter, stop auto-scroll and TTS, and if
			// vertical auto-scroll was on, send 627 and leave vertical mode.
			if (resultCode == Activity.RESULT_CANCELED) {
				if (twsManager != null) {
					twsManager.stopAtChapter(getCurrentChapterIndex());
				}
				layoutCore.onStopAutoScroll();
				if (isVerticalLayout && autoScrollEnabled) {
					getHandler().sendEmptyMessage(627);
					isVerticalLayout = false;
				}
				ttsController.stop(BID.TTSStopBy.fee, true);
				if (mControl.isShowing(900000004)) {
					mControl.dissmiss(900000004);
				}
				// When isAdShown is set the fragment finishes unless this is a serialized EPUB
				// that may stay open; it then returns at once, so the state reset and the common
				// tail below are skipped.
				if (isAdShown) {
					isAdShown = false;
					pendingChapterIndex2 = -1;
					if (!isSerializedEpub() || !canFinishAfterResult) {
						finish();
					}
					return;
				}
				// Without that flag the screen stays open only when canFinishAfterResult allows
				// it.
				if (!canFinishAfterResult) {
					finish();
				}
			} else if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					boolean downloadWholeBook = data.getBooleanExtra("downloadWholeBook", false);
					if (downloadWholeBook) {
						checkChapterPackFee();
					}
				}
				// Runs before the reset below, so the order task still gets isAdShown and
				// pendingChapterIndex2 as they were when the screen was launched.
				if (isAdShown && !isSerializedEpub()) {
					PluginRely.mRefreshBookDetail = true;
				}
				startSerializedEpubOrderTask(isAdShown, pendingChapterIndex2);
				if (data != null && data.getBooleanExtra("from_login", false)) {
					orderChapter(0);
				}
				if(bookInfoView != null) {
					BookCloudManager.getInstance().refresh(getBookIdString(), getChapterStyle());
				}
			}
			// Reached after either result code, so the next launch starts with no pending chapter
			// and auto-scroll allowed again.
			isAdShown = false;
			pendingChapterIndex2 = -1;
			autoScrollEnabled = true;
			break;
		case 8451:
			layoutCore.onStopAutoScroll();
			// -1 is Activity.RESULT_OK.
			if (-1 == resultCode) {
				closeRelationOnLogout();
			}
			// While isAdShown is set, success sends 413 and leaves the flag for that message to
			// use; failure clears it and may finish. In both cases the return skips onOrderResult
			// and the common tail.
			if (isAdShown) {
				if (-1 == resultCode) {
					getHandler().sendEmptyMessage(413);
				} else {
					isAdShown = false;
					pendingChapterIndex2 = -1;
					if (!isSerializedEpub() || !canFinishAfterResult) {
						finish();
					}
				}
				return;
			}
			if (twsManager != null) {
				twsManager.onOrderResult(-1 == resultCode);
			}
			break;
		case 36866:
			if (-1 == resultCode) {
				toggleUpdateNotify();
			}
			break;
		case 17:
		case 18:
			applyReadConfig();
			layoutCore.applyConfigChange();
			closeNavigationBar();
			setupTouchListeners();
			initTouchListener();
			initKeyListener();
			bookView.requestLayout();
			initPageLayout();
			// The screen direction is toggled only when the requested orientation equals the
			// configured mScreenDirection, no book is loading, the app is not in multi-window
			// mode, and no ad is on screen.
			if(activity.getRequestedOrientation() == ConfigMgr.getInstance().getReadConfig().mScreenDirection &&
					!isLoadingBook() && !APP.isInMultiWindowMode){
				if (adController2 == null || !adController2.isShowing()) {
					switchScreenOrientation();
				}
			}
			break;
		case 12289:
			if (ChapterGraphManager.getInstance().isShowing()) {
				ChapterGraphManager.getInstance().dismiss(getActivity());
			}
			if (layoutCore != null) {
				layoutCore.exitHighlight();
			}
			// Only result 12290 with data shows the float view, tagged with the current layout
			// position.
			if (resultCode == 12290 && knowledgeFloatView != null && data != null){
				setKnowledgeFloatViewVisible(true);
				if (layoutCore != null) {
					knowledgeFloatView.setTag(layoutCore.getPosition());
				}
				// The extra defaults to the current chapter and has one taken away before the
				// jump, so an extra of 5 calls onGotoChap(4). The jump is posted 200 ms later and
				// checks layoutCore again in case it was cleared in between.
				int jumpChapterIndex = data.getIntExtra("intent_key_knowledge_jump_chap",getCurrentChapterIndex());
				if (layoutCore != null && getHandler() != null) {
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (layoutCore != null) {
								layoutCore.onGotoChap(jumpChapterIndex - 1);
							}
						}
					}, 200);
				}
			}
			break;
		case 28672:
			if (resultCode == Activity.RESULT_OK) {
				if (huoshanAdventureDialog != null && huoshanAdventureDialog.isShowing()){
					// The dialog is told about the login only if it was waiting for one.
					if (huoshanAdventureDialog.waitingLogin) {
						huoshanAdventureDialog.onLoginSuccess();
					}
				}
				closeRelationOnLogout();
			}
			break;
		case 8457:
			try {
				// optInt and optString give 0 or an empty string for missing keys. Any exception,
				// such as malformed JSON, is caught, so no gift is applied and the common tail
				// still runs.
				if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("gift") != null){
					String giftStr = data.getStringExtra("gift");
					JSONObject jsonObject = new JSONObject(giftStr);
					GiftManager.GiftInfo giftInfo = new GiftManager.GiftInfo();
					giftInfo.giftId = jsonObject.optInt("gift_id");
					giftInfo.image = jsonObject.optString("image");
					giftInfo.userName = jsonObject.optString("user_name");
					giftInfo.userNick = jsonObject.optString("user_nick");
					giftInfo.commentStyle = jsonObject.optInt("comment_style");
					giftInfo.defaultComment = jsonObject.optString("default_comment");
					giftInfo.giftName = jsonObject.optString("gift_name");
					giftInfo.arc = jsonObject.optInt("arc");
					applyDividePageListener(giftInfo);
				}
			}catch (Exception e){

			}
			break;
		case 37683: {
			BottomBarHelper helper = adLoader;
			if (helper == null) {
				return;
			}
			ChapterRec.LocalBookRecommendBean recommendBean = helper.recommendBean;
			// Missing helper data, an interval of zero or less, or an empty book list returns at
			// once and skips the common tail.
			if (recommendBean == null || recommendBean.getChapterInterval() <= 0
					|| adLoader.recommendBean.getBooks() == null
					|| adLoader.recommendBean.getBooks().size() == 0) {
				return;
			}
			// the pending index is consumed once
			int bookIndex = BottomBarHelper.clickedBookIndex;
			BottomBarHelper.clickedBookIndex = -1;
			if (bookIndex >= 0) {
				ChapterRec.LocalBookRecommendBean.BooksBean bean =
						BottomBarHelper.getBookAt(bookIndex, adLoader.recommendBean);
				if (bean != null) {
					boolean inShelf;
					// The book counts as shelved if its own id or, when it has one, its related id
					// is in the database.
					if (bean.getRelationBookId() > 0) {
						inShelf = DBAdapter.getInstance().queryBookIDIsExist(bean.getId())
								|| DBAdapter.getInstance().queryBookIDIsExist(bean.getRelationBookId());
					} else {
						inShelf = DBAdapter.getInstance().queryBookIDIsExist(bean.getId());
					}
					// If the stored flag already matches the shelf state, the method returns
					// without reloading. Example: flag false and related id found gives inShelf
					// true, so the flag is set and the chapter patch is rebuilt.
					if (bean.isAddShelf() == inShelf) {
						return;
					}
					bean.setAddShelf(inShelf);
					if (layoutCore != null) {
						layoutCore.reloadChapterPatchItem(false);
						refreshChapterPatch();
					}
				}
			}
			break;
		}
		case 12291:
			PluginRely.hideProgressDialog(getActivity());
			PluginRely.pauseBookClub();
			if (twsManager != null) {
				// Fee results are forwarded only in fee mode or while fee is pending; feeKey stays
				// null if no data came back, and result codes other than OK or CANCELED forward
				// nothing. Listening resumes in every case.
				if (rc.TtsFeeHelper.isFeeMode() || twsManager.isWaitingFee()) {
					String feeKey = null;
					if (data != null) {
						feeKey = data.getStringExtra("feeKey");
					}
					if (resultCode == Activity.RESULT_CANCELED) {
						twsManager.onFeeCancel(feeKey);
					} else if (resultCode == Activity.RESULT_OK) {
						twsManager.onFeeSuccess(feeKey);
					}
				}
				twsManager.resumeListen();
				twsManager.refreshPlayState();
			}
			break;
		case 12292:
			if (twsManager != null) {
				twsManager.refreshVoice();
			}
			break;
		default:
			break;
		}
		// Checked against the result code whatever the request code was. posid joins the book id
		// and position id, e.g. 1001 and 7 give "1001_pos_7".
		if (resultCode == 8449) {
			ArrayMap<String, String> params = DeviceInfor.getBaseParams(getActivity());
			params.put("p1", Account.getInstance().getP1());
			params.put("user", Account.getInstance().getUserName());
			params.put("type", String.valueOf(1));
			params.put("adid", adId);
			params.put("posid", bookController.getBookItem().mBookID + "_pos_" + bookController.getChapterId());
			EventReporter.getInstance().report(getActivity(), 4, params);
		}
		updateSystemBarFlags();
		reloadFeeChapterHtml(-2);
	}

	/**
	 * Back always finishes the screen and reports the press as handled.
	 */
	@Override
	public boolean onBackPress() {
		finish();
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Outside multi-window the TTS panel is stopped. Inside it, only one overlay is closed,
		// and the layout presenter is closed before the book info panel.
		if(!activity.isInMultiWindow()) {
			stopTtsPanel();
		} else {
			if(readLayoutHelper != null && readLayoutHelper.isShowing()) {
				readLayoutHelper.dismiss();
			} else if(bookInfo !=null && bookInfo.isShowing()) {
				bookInfo.dismiss();
			}
		}
		setupTouchListeners();
		// Work is staggered: message 910038 after 100 ms, navigation bar close after 200 ms on the
		// application handler, and listen state refresh plus view reset after 500 ms.
		getHandler().sendEmptyMessageDelayed(910038, 100);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshTwsState(BookBrowserFragment.this);
				resetView(BookBrowserFragment.this);
			}
		}, 500);
		if (readLayoutHelper!=null) {
			readLayoutHelper.reset(0);
		}

		clearHighLight();
		if (readWidget != null) {
			readWidget.onConfigurationChanged(newConfig);
		}

		IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				closeNavigationBar();
			}
		}, 200);

		if (APP.isInMultiWindowMode && bookInfoView != null) {
			bookInfoView.onConfigurationChanged(newConfig);
		}
		reloadFeeChapterHtml(-1);
		// The base class is called last, after all local state has been reset.
		super.onConfigurationChanged(newConfig);
	}

    /*
     * Hosts the reading screen and connects the native layout engine to ads, text-to-speech, key
     * handling and lifecycle cleanup. The layout engine first calls onLoadPagePatchAdItem or
     * onLoadPageAdItem to ask which ad items a page carries. It then calls onDrawPageAdItem to turn
     * each item into a view inside the PageView, and onPageEventChange fires onShow on the items of
     * the page being shown. onPause pauses those same items through the position manager that served
     * each one, and onDestroy stops the shared managers and releases players, receivers and the layout
     * core. Keys go through a fixed chain of panels and windows before reaching the page-turn
     * listener.
     */
    /*
     * Takes engine callbacks for ads, fee pages, idea counts and page events, and reacts to EPUB font
     * switches; most collaborators are public fields that stay null until set up elsewhere, so each
     * use checks for null.
     */

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // The proxy is removed first, so lookups made while the rest of the teardown runs no longer
      // reach this fragment.
      ProxyFactory.removeProxy(BookBrowserProxy.class);
      ChapterGraphManager.getInstance().h();
      WindowStateManager.getInstance().setWindow(null);
      AutoOrderManager.getInstance().clear();
      GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);
      unregisterObservers();
      if (highLighter != null)
         highLighter.recycle();
      if (ttsController != null)
         ttsController.stop(BID.TTSStopBy.notRecord, true);
      if (twsManager != null)
         twsManager.exitWithToast(null, true, false);
      try
      {
         // Unregistering a receiver that was never registered, or registering it twice, throws, so
         // the error is only logged.
         getActivity().unregisterReceiver(broadcastReceiver);
      }
      catch (Throwable throwable)
      {
         LOG.e(throwable);
      }
      finally
      {
         // The field is cleared even when unregistering fails, so a later call cannot try to
         // unregister the same receiver again.
         broadcastReceiver = null;
      }
      if (layoutCore != null)
         layoutCore.close();
      if (mControl != null)
         mControl.clear();
      releaseReadResources();
      // Hands screen brightness back to the system setting, since the reader may have overridden
      // it for the window.
      activity.setBrightnessToSystem();
      if (ttsController != null)
      {
         ttsController.release();
         ttsController.release();
         ttsController.release();
      }
      if (twsManager != null)
         twsManager.release();
      if (ideaMarkController != null)
         ideaMarkController.h(ideaMarkId);
      ideaMarkController = null;
      ideaMarkListener = null;
      if (bookController != null)
         bookController.setIdeaMarkRef(null);
      try
      {
         // Any failure here is ignored so that the remaining ad and manager cleanup still runs.
         ActionManager.unregisterBroadcastReceiver(ideaActionReceiver);
      }
      catch (Exception exception)
      {
      }
      BehaviorLogger.getInstance().flush();
      if (adView != null)
         adView.onDestroy();
      if (adController2 != null)
         adController2.release();
      if (adPosManager != null)
         adPosManager.onDestroy();
      if (pageAdPosManager != null)
         pageAdPosManager.onDestroy();
      if (secondaryAdView != null)
         secondaryAdView.onDestroy();
      AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
      // Resets the reward-video interval through the ad proxy when one can be created; with no
      // proxy the step is skipped.
      if (proxy != null)
         proxy.updateShowRewardVideoInterval(2);
      if (readTipController != null)
         readTipController.G();
      if (audioLayout != null)
         audioLayout.release();
   }

   @Override
   public void onDrawPageAdItem(PageView pageView, JNIAdItem jniAdItem)
   {
      View view;
      if (jniAdItem != null
              && jniAdItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
      {
         boolean z;
         // the ad id's type bits decide which position manager serves it
         if (AdIdSpec.getAdType(jniAdItem.adId) == 50331648)
         {
            view = AdUtil.getAdView(pageAdPosManager, getActivity(), jniAdItem.adId, null);
            z = AdUtil.isVideoAd(pageAdPosManager, getActivity(), jniAdItem.adId);
         }
         else if (AdIdSpec.getAdType(jniAdItem.adId) == 33554432)
         {
            Bundle bundle = new Bundle();
            // Only this ad type gets a bundle, holding the index after bookController.E() and that
            // chapter's name; for example, E() = 4 sends chapter_index 5 with the name of chapter
            // 5.
            int chapterIndex = bookController.getChapterIndex() + 1;
            String chapterName = getChapterName(chapterIndex);
            LOG.E("JTY", "章节名称：" + chapterName);
            bundle.putInt("chapter_index", chapterIndex);
            bundle.putString("chapter_name", chapterName);
            view = AdUtil.getAdView(adPosManager, getActivity(), jniAdItem.adId, bundle);
            z = AdUtil.isVideoAd(adPosManager, getActivity(), jniAdItem.adId);
         }
         else if (AdIdSpec.getAdType(jniAdItem.adId) == 67108864)
         {
            view = AdUtil.getAdView(adPosManager2, getActivity(), jniAdItem.adId, null);
            z = AdUtil.isVideoAd(adPosManager2, getActivity(), jniAdItem.adId);
         }
         else
         {
            view = AdUtil.getAdView(adPosManager, getActivity(), jniAdItem.adId, null);
            z = AdUtil.isVideoAd(adPosManager, getActivity(), jniAdItem.adId);
         }
         // When the manager has no view for this id, the page is drawn with no ad.
         if (view == null)
            return;
         if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && configChanger != null)
         {
            // In real-book mode the ad gets a right margin as wide as the book side, so it does
            // not cover that strip. Existing params are copied into FrameLayout params; a view
            // with no params fills the page.
            FrameLayout.LayoutParams lps = null;
            if (view.getLayoutParams() != null)
            {
               lps = new FrameLayout.LayoutParams(view.getLayoutParams());
            }
            else
            {
               lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            lps.rightMargin = configChanger.getBookSideWidth();
            view.setLayoutParams(lps);
         }
         else
         {
            // Outside real-book mode a stale right margin left from real-book mode is cleared, but
            // only when the params are already FrameLayout params.
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams)
            {
               FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) view.getLayoutParams();
               if (lps.rightMargin != 0)
                  lps.rightMargin = 0;
               view.setLayoutParams(lps);
            }
         }
         pageView.addView(view);
         // The video bitmap callback is attached only for video ads and only when mBookEffectMode
         // is 1.
         if (z && ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1)
            pageView.setAdPageVideoBitmapCallback(adVideoCallback);
      }
      else if (jniAdItem != null
              && jniAdItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value)
      {
         // A page-end item carries no ad view of its own; the audio layout is detached from its
         // old parent and placed on this page instead.
         View aLay = detachAudioLayout();
         if (aLay == null)
            return;
         FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) aLay.getLayoutParams();
         if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && configChanger != null)
         {
            // The audio layout sits 20dp in from the right edge, and the book side width is added
            // in real-book mode; for example, a 30px side plus 20dp at a density of 2 gives 70px.
            lps.rightMargin = configChanger.getBookSideWidth() + Util.dipToPixel2(20);
         }
         else
         {
            lps.rightMargin = Util.dipToPixel2(20);
         }
         aLay.setLayoutParams(lps);
         pageView.addView(aLay);
      }
   }

   @Override
   public void onEpubFontSwitchRefresh(boolean useSystem)
   {
      if (layoutCore != null)
      {
         if (bookController instanceof CatalogReadController
                 && ((CatalogReadController) bookController).isFineBook())
         {
            layoutCore.setIsMainTextUseSystemFont(useSystem);
         }
         else
         {
            layoutCore.setIsMainTextUseSystemFont(useSystem);
         }
      }
      EventMapData data = new EventMapData();
      data.page_type = "font";
      data.cli_res_type = "font_change";
      ArrayMap extMap = new ArrayMap<>();
      // Reports the font switch as open when the system font is now used and as close otherwise.
      extMap.put("type", useSystem ? "open" : "close");
      data.ext = extMap;
      Util.clickEvent(data);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // When the read config's a() value is 3 and ReadPermissionHelper.canAutoRead() is false, the key is
      // reported as not handled and nothing below sees it.
      if (ReadConfigManager.getInstance().getScrollMode() == 3 && !ReadPermissionHelper.canAutoRead())
         return false;
      // Handlers are tried in a fixed order: gallery, book info, book menu, annotation panel, web
      // history, common window, then chapter list. The first one that takes the key ends the call,
      // so reordering them changes which overlay closes first.
      if (galleryManager != null && galleryManager.D(keyCode, event))
         return true;
      if (bookInfo != null)
      {
         if (bookInfo.n(keyCode, event))
            return true;
      }
      if (bookPresenter != null)
      {
         if (bookPresenter.L(keyCode, event))
            return true;
      }
      if (annotationView != null && annotationView.k())
      {
         // The annotation panel is offered the key only while its k() check is true.
         if (annotationView.l(keyCode, event))
            return true;
      }
      if (webViewWindow != null && webViewWindow.canGoBack())
      {
         webViewWindow.goBack();
         return true;
      }
      if (commonWindow != null && commonWindow.isShown())
      {
         // A visible common window is closed through WindowStateManager with code 4 rather than
         // being hidden directly.
         WindowStateManager.getInstance().closeWindow(4, commonWindow);
         return true;
      }
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
      {
         if (chapterListener != null && chapterListener.v())
         {
            chapterListener.r();
            return true;
         }
      }
      // A volume-key page turn is blocked when speech is active or a window is open. Otherwise
      // AdFreeManager.b("type_flip") decides: when it returns false, e("type_flip", null) runs
      // instead and the key is consumed without turning the page.
      if (!isTtsActive()
              && !mControl.hasShowWindow()
              && ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey
              && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
              || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN))
      {
         if (!AdFreeManager.getInstance().hasRight("type_flip"))
         {
            AdFreeManager.getInstance().unlock("type_flip", null);
            return true;
         }
      }
      if (keyListener != null)
      {
         boolean keyDown = keyListener.onKey(null, keyCode, event);
         if (keyDown)
         {
            // After a page turn by key, postCheckShowAudio is queued and volume-key turns set
            // chapterEndHandled.
            postCheckShowAudio();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
               chapterEndHandled = true;
            return keyDown;
         }
      }
      if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
      {
         // The search key opens the search window only when no other window is already shown.
         if (!mControl.hasShowWindow())
            showSearchWindow();
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event)
   {
      if (bookPresenter != null)
      {
         if (bookPresenter.M(keyCode, event))
            return true;
      }
      if (keyListener != null)
      {
         // The release of a key that keyListener handles is also consumed here, so the matching
         // down and up events stay with the same listener.
         boolean keyUp = keyListener.onKey(null, keyCode, event);
         if (keyUp)
         {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
               // The volume-key flag is cleared 500ms after release rather than at once, so a
               // second event that follows the key closely is still seen as a volume-key turn.
               getHandler().postDelayed(new Runnable()
               {

                  @Override
                  public void run()
                  {
                     BookBrowserFragment.setVolumeKeyFlag(BookBrowserFragment.this, false);
                  }
               }, 500);
            }
            return keyUp;
         }
      }
      return super.onKeyUp(keyCode, event);
   }

   @Override
   public JNIHtmlItem onLoadFeeHtml(int chapterIndex)
   {
      // Each check below returns null, meaning no fee page is drawn for the chapter: fee pages off
      // for another chapter, not a serialized EPUB, downloading or fee state, c0(), V0 false,
      // BehaviorLogger.t true for the book, or mBookEffectMode 3.
      if (!feeEnabled
              && !(chapterIndex == bookController.getChapterIndex()))
         return null;
      if (!isSerializedEpub())
         return null;
      if (isDownloadingOrFee())
         return null;
      if (bookController.isFineBook())
         return null;
      if (!((CatalogReadController) bookController).needsDownload(chapterIndex))
         return null;
      if (BehaviorLogger.isBookBought(bookController.getBookItem().mBookID))
         return null;
      if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3)
         return null;
      // The presenter builds the fee page from the book id as a string, the requested chapter and
      // the current chapter from bookController.L().
      JNIHtmlItem item = mPresenter.D0(String.valueOf(bookController
              .getBookItem().mBookID), chapterIndex,
              bookController.getChapterIndex());
      return item;
   }

   @Override
   public String onLoadInformationIdeaCountEvent(int chapterIndex,
                                                 float startY, int pageIndex, float endY)
   {
      // When the range ends in a different chapter from where it starts, endY becomes 1.0 so the
      // count runs to the end of the starting chapter. For example, start 0.6 with an end in the
      // next chapter counts from 0.6 to 1.0.
      if (chapterIndex != pageIndex)
         endY = 1.0f;
      int count = 0;
      try
      {
         // The loader is passed chapterIndex + 1. Any exception, including a loader already
         // cleared by onDestroy, leaves the count at 0, so "0" is returned.
         count = ideaMarkController.countChapterIdeas(chapterIndex + 1, startY, endY);
      }
      catch (Exception exception)
      {
         LOG.e(exception);
      }
      return String.valueOf(count);
   }

   @Override
   public JNIAdItem onLoadPageAdItem(int chapterIndex, int pageIndex,
                                     int startIndex, int endIndex, RectF rect,
                                     RectF rect2, int startType, boolean lastFlag)
   {
      // Only a page-end request with pageIndex -1, startIndex 0 and page turning allowed gets an
      // item. That item has only its type set and no ad id, and onDrawPageAdItem fills it with the
      // audio layout.
      if (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value == startType
              && isPageTurnAllowed() && (pageIndex == -1) && (startIndex == 0))
      {
         JNIAdItem ai = new JNIAdItem();
         ai.adType = startType;
         return ai;
      }
      return null;
   }

   @Override
   public JNIAdItem[] onLoadPagePatchAdItem(final int chapterIndex, final int pageIndex,
                                            int startIndex, int endIndex, boolean firstFlag, boolean endFlag)
   {
      // The position is recorded before the ad decision, and build is worked out once on the
      // calling thread so the posted runnable and the position managers below use the same value.
      recordPosition(pageIndex, startIndex);
      final boolean build = AdChapterBuilder.getInstance().isAdEnabled(ttsController,
              layoutCore, isDownloadingOrFee());

      Handler handler = getHandler();

      // The ad view is told the chapter index on the handler's thread; when there is no handler,
      // for example after the fragment is detached, the notice is skipped.
      if (handler != null)
      {
         handler.post(new Runnable()
         {

            @Override
            public void run()
            {
               AdUtil.notifyChapIndex2Ad(getAdView(BookBrowserFragment.this), pageIndex, canProcessPage(BookBrowserFragment.this, chapterIndex), build);
            }
         });
      }
      // adPosManager2 is asked first. If it returns any ids under param_ad_id, they are the only
      // items returned, and adPosManager is not asked for this page.
      if (adPosManager2 != null)
      {
         Bundle bundle = buildPageBundle(chapterIndex, pageIndex, startIndex, endIndex, firstFlag, endFlag);
         Bundle param = adPosManager2.needShowAd(bundle);
         List<Integer> adIdList = null;
         if (param != null)
            adIdList = param.getIntegerArrayList("param_ad_id");
         if (adIdList != null && adIdList.size() > 0)
         {
            // Each id becomes a between-page LifecycleAdItem with the shared lifecycle listener;
            // ids [a, b] give an array of two items in the same order.
            JNIAdItem[] items = new JNIAdItem[adIdList.size()];
            for (int i = 0; i < adIdList.size(); i++)
            {
               LifecycleAdItem item = new LifecycleAdItem();
               item.adId = adIdList.get(i);
               item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
               items[i] = item;
               item.setLifecycleListener(adLifecycleListener);
            }
            return items;
         }
      }
      if (adPosManager != null)
      {
         String chapterName = getCurrentChapterName();
         // The fallback manager also takes the chapter name, whether the chapter is locked and the
         // build flag, so its choice can depend on paid content.
         List<Integer> adIds = AdUtil.adPosNeedShowAd(adPosManager, pageIndex, chapterName, startIndex, endIndex, firstFlag, endFlag, isChapterLocked(chapterIndex), build);
         if (adIds != null && adIds.size() > 0)
         {
            JNIAdItem[] items = new JNIAdItem[adIds.size()];
            for (int i = 0; i < adIds.size(); i++)
            {
               LifecycleAdItem item = new LifecycleAdItem();
               item.adId = adIds.get(i);
               item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
               items[i] = item;
               item.setLifecycleListener(adLifecycleListener);
            }
            return items;
         }
      }
      // A null result means the page has no between-page ads.
      return null;

   }

   @Override
   public void onMultiWindowModeChanged(boolean inModule)
   {
      super.onMultiWindowModeChanged(inModule);
      // Open menu and book info panels are closed first, since their layout was measured for the
      // old window size.
      if (bookPresenter != null)
      {
         if (bookPresenter.I())
         {
            bookPresenter.W();
         }
      }
      if (bookInfo != null)
      {
         if (bookInfo.isShowing())
         {
            bookInfo.dismiss();
         }
      }
      onMultiWindowChanged();

      if (readWidget != null)
         readWidget.onCustomMultiWindowChanged(inModule);

      // The tips dialog is told the new mode only while it is showing.
      if (bookTipsCache != null && bookTipsCache.isShowing())
      {
         bookTipsCache.A(inModule);
      }

   }

   @Override
   public void onPageEventChange(int eventType, int selIndex, int selFlag,
                                 int chapterIndex, int startX)
   {
      // Only a show event with chapterIndex -1 triggers onShow, and it does so for every ad item
      // on the current page, whatever its type.
      if (eventType == JNIEventCallback.EventType.EventTypeShow.value
              && chapterIndex == -1)
      {
         if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0)
         {
            JNIAdItem[] items = layoutCore.getCurtPageAdList();
            for (JNIAdItem item : items)
            {
               item.onShow();
            }
         }

      }
   }

   @Override
   public void onPause()
   {
      super.onPause();
      isAwaitingFee = true;
      // Cleared so that a volume-key turn made before the pause is not counted after resuming.
      chapterEndHandled = false;
      releaseTtsPlayer();
      if (layoutCore != null)
      {
         layoutCore.onSuspendAutoScroll();
         layoutCore.exitHighlight();
      }
      if (mControl != null)
         mControl.dissmiss(900000003);
      // Passes 0.0f, 0.0f to the book controller.
      if (bookController != null)
         bookController.saveReadPosition(0.0f, 0.0f);
      unregisterBookReceiver();
      clearPendingMessage();
      if (ttsController != null && (ttsController.isStatus(TTSStatus.Play)))
         BEvent.event("bkmu1304");

      // Reading time is paused before the duration event is sent with false.
      readDuration.pause();
      if (bookTipsCache != null && bookTipsCache.isShowing())
         bookTipsCache.B();
      ChapterGraphManager.getInstance().E();
      readDuration.event(false);
      // The chapter-graph helper and presenter action 3 run only when speech is missing or its Z()
      // check is false.
      if (ttsController == null || !ttsController.isRunning())
      {
         if (adController != null)
            adController.V();
         if (mPresenter != null)
            ((BookBrowserPresenter) mPresenter).onTtsStateChanged(3, null);
      }

      int adTtsId = 0;
      int adChapterId = 0;
      int adEndId = 0;
      JNIAdItem[] items = layoutCore.getCurtPageAdList();
      // Each current-page ad id is sorted into one of three slots by the same type mapping as
      // onDrawPageAdItem. If a type appears twice, the last id wins; a slot with no ad stays 0.
      if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0)
      {
         for (JNIAdItem item : items)
         {
            if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
            {
               if (AdIdSpec.getAdType(item.adId) == 50331648)
               {
                  adTtsId = item.adId;
               }
               else if (AdIdSpec.getAdType(item.adId) == 67108864)
               {
                  adEndId = item.adId;
               }
               else
               {
                  adChapterId = item.adId;
               }
            }
         }
      }
      // Each manager gets its own pause notice, and a slot with no ad sends 0.
      AdUtil.notifyAdPause(pageAdPosManager, adTtsId);
      AdUtil.notifyAdPause(adPosManager, adChapterId);
      AdUtil.notifyAdPause(adPosManager2, adEndId);
   }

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
    /*
     * Implements the native layout-core event, token-loader and chapter-graph keyword callbacks
     * together with the fragment listener and the EPUB font-switch observer, so the native reader
     * calls back into this fragment.
     */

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

        refreshEyeProtectImage();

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

        // Duration tracking starts only when no ttsController is running. The id is the bookId
        // string when set, otherwise the numeric book id.
        if (ttsController == null || !ttsController.isRunning()) {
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

        if (bookTipsCache != null && bookTipsCache.isShowing()) {
            bookTipsCache.refresh();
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
                    setChapterIndex(bookController.getChapterIndex());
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

        if (adController2 != null && layoutCore != null) {
            boolean isPending = adController2.isPending();
            boolean isTempChapter = layoutCore.isTempChapterCur();
            // The serial manager is refreshed only when it is pending and the current chapter is
            // temporary; its pending flag is cleared first.
            if (isPending && isTempChapter) {
                adController2.setPending(false);
                adController2.refresh();
            }
        }

        // Uses the same ttsController gate as duration tracking above.
        if (ttsController == null || !ttsController.isRunning()) {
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
        if (systemBarTintManager != null) {
            systemBarTintManager.setStatusBarTintColor(ViewStyleHelper.getBackgroundColor());
        }

        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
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
        return isFreeModeShowingAd() || isChargeableBook();
    }

    public void openFeePage(int vBuy, boolean cloud) {
        // When Device.getNetType() returns -1, only the network-error toast is shown and no activity
        // starts.
        if (Device.getNetType() == -1) {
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
                int cid = bookController.getChapterIndex() + 1;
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
        if (customThemeWindow != null && customThemeWindow.getBottomView() != null) {
            list.add(customThemeWindow.getBottomView());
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
        // Null when no bookInfoView exists.
        return bookInfoView != null ? bookInfoView.getChapterStyle() : null;
    }

    public void showDeleteContentDialog() {
        if (deleteDialogShown) {
            return;
        }
        // The flag is stored per book id and defaults to false, so the dialog appears only after
        // something has set it to true.
        boolean shouldShow = KeyValueStore.getInstance().getBoolean("chapter_content_delete_dialog" + getCurrentBookId(), false);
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
                        KeyValueStore.getInstance().remove("chapter_content_delete_dialog" + getCurrentBookId());

                        BookBrowserFragment.onDeleteDialogEvent(BookBrowserFragment.this, "confirm");
                    }
                    break;
                    default:
                        if (cb_tips.isChecked()) {
                            KeyValueStore.getInstance().remove("chapter_content_delete_dialog" + getCurrentBookId());
                        }
                        BookBrowserFragment.onDeleteDialogEvent(BookBrowserFragment.this, "cancel");
                        break;
                }
            }
        });

        controller.showDialogSingle(getActivity(), viewGroup, APP.getString(com.syhzx.txtFree.R.string.ask_tital), APP.getString(com.syhzx.txtFree.R.string.btn_cancel), "", APP.getString(com.syhzx.txtFree.R.string.btn_ok), false, true);

    }

    /**
     * Null when no bookInfoView exists.
     */
    public TaskCallback getTaskCallback() {
        return bookInfoView != null ? bookInfoView.getTaskCallback() : null;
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

    /*
     * Hosts the reading page: a native LayoutCore does the layout, and the fragment receives native
     * callbacks through the JNI interfaces it implements. IdeaListAdapter turns a list of IdeaBean
     * items into recycled rows, with IdeaViewHolder caching each row's views. Avatars load
     * asynchronously, and a row click either opens an edit dialog (private ideas) or an online detail
     * page (all others). Two static wrappers hold the fragment only through a WeakReference, so
     * callbacks arriving after it is collected are dropped. The page ad and patch HTML callbacks
     * return null, and onNightChanged does nothing.
     */
    /**
     * Groups String constants under one name; as compile-time constants they are read as
     * ActivityResultKeys.X without any instance of this inner class.
     */
    public class ActivityResultKeys {
        public static final String BEFORE_CLOSE_KEY = "before_close";
        public static final String CALLBACK_KEY = "callback";
        public static final String DATA_KEY = "data";
        public static final String LOCATION_KEY = "location";
    }

    /**
     * Row holder for a header row: all idea-row fields plus a title text view.
     */
    public static class HeaderViewHolder extends IdeaViewHolder {
        public TextView titleView;

        public HeaderViewHolder() {
            super();
        }
    }

    /**
     * Caches one row's child views so that a recycled convertView skips findViewById; getView
     * finds it again through the view tag.
     */
    public static class IdeaViewHolder {
        public AnimateCircleImageView avatarView;
        public TextView contentView;
        public TextView countAnimView;
        public View dividerLine;
        public ImageView authorIcon;
        public TextView levelView;
        public ViewGroup rootLayout;
        public ImageView permissionIcon;
        /**
         * Local cache path of the avatar last requested for this row; the async image response
         * must match it before its bitmap is shown.
         */
        public String avatarPath;
        public TextView upCountView;
        public ImageView upIcon;
        public TextView userNameView;
        public ImageView vipIcon;

        public IdeaViewHolder() {}
    }

    public class IdeaListAdapter extends BaseAdapter {
        /**
         * Selects the dark or light text colors in getView; it takes effect only for rows bound
         * afterwards.
         */
        public boolean darkMode;
        public ArrayList<IdeaBean> ideas;
        /**
         * When false, every badge, level and like view is hidden for all rows.
         */
        public boolean showVipBadge;

        /**
         * One shared listener set on the name, avatar, level and VIP views. Because setting a
         * listener makes those views clickable, taps on them are consumed there and never reach
         * the row's detail handler.
         */
        public NoOpClickListener clickListener = new NoOpClickListener();

        /**
         * 无实际业务逻辑的点击监听类
         */
        public class NoOpClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {

            }
        }

        /**
         * Keeps the caller's list itself rather than a copy, so a later append in updateIdeas also
         * changes the caller's list.
         */
        public IdeaListAdapter(ArrayList<IdeaBean> ideas, boolean darkMode, boolean showVipBadge) {
            this.ideas = ideas;
            this.darkMode = darkMode;
            this.showVipBadge = showVipBadge;
        }

        /**
         * Opens an idea: private ideas get an in-place edit dialog, all others launch the online
         * detail page. Both paths then log two analytics events, unless the quick-click guard
         * returns first.
         */
        private void showIdeaDetail(final IdeaBean idea, final int postion) {
            if (Util.inQuickClick()) { // 点击过快不处理
                return;
            }
            // Private idea branch: the edit dialog decides, from the old and new visibility, how
            // the stored note and the page are refreshed.
            if (idea.isPrivate()) {
                // Captured before the dialog edits the idea, so the callback can compare the old
                // visibility with the user's new choice; inside this branch it is false.
                final boolean isPublic = !idea.isPrivate();
                // Snapshot of whether the remark was empty before editing; it feeds the manually
                // flag below.
                final boolean isRemarkEmpty = TextUtils.isEmpty(idea.getRemark());
                String summary = idea.getSummary();
                String remark = idea.getRemark();
                // The last argument is true only when the book item exists and has a positive
                // mBookID.
                Bundle bundle = IdeaDialog.createArguments(summary, remark, true,
                    bookController != null && bookController.getBookItem() != null
                        && bookController.getBookItem().mBookID > 0);
                restoreInstanceState(BookBrowserFragment.this, bundle);
                setIdeaDialog(BookBrowserFragment.this,
                    new IdeaDialog(getActivity(), new IdeaDialog.IdeaEditCallback() {
                        @Override
                        public void onSubmit(String input, String summary, boolean isPrivate) {
                            // Nothing is written when a non-empty input equals the stored remark
                            // and the privacy is unchanged. An empty input never takes this
                            // shortcut, even when the old remark was empty too.
                            if (!TextUtils.isEmpty(input) && input.equals(idea.getRemark())
                                && idea.isPrivate() == isPrivate) {
                                return;
                            }
                            ((LocalIdeaBean) idea).summary = summary;
                            ((LocalIdeaBean) idea).style = System.currentTimeMillis();
                            // By this point summary and style (the current time in milliseconds)
                            // are already written onto the bean. The casts throw
                            // ClassCastException for any idea that is not a LocalIdeaBean.
                            boolean isInputEmpty = TextUtils.isEmpty(input);
                            // Percent ideas are written straight to IdeaDbManager with noteType 1
                            // for private and 2 for public. Every other idea is cast to
                            // BookHighLight, and its remark is updated through bookController.
                            if (idea.isPercent()) {
                                ((PercentIdeaBean) idea).noteType = isPrivate ? 1 : 2;
                                ((PercentIdeaBean) idea).style = System.currentTimeMillis();
                                ((PercentIdeaBean) idea).remark = input;
                                IdeaDbManager.getInstance().update((PercentIdeaBean) idea);
                            } else {
                                ((BookHighLight) idea).mIdea.noteType = isPrivate ? 1 : 2;
                                bookController.updateRemark((LocalIdeaBean) idea, input);
                            }
                            // Highlights are also pushed to the idea manager, so its copy matches
                            // the edited bean.
                            if (idea instanceof BookHighLight) {
                                getIdeaMarkController(BookBrowserFragment.this)
                                    .updateHighlight(((BookHighLight) idea));
                            }

                            // If the idea stays private, only the layout is reapplied and the
                            // method returns, skipping the page refresh and saveIdea at the end.
                            if (!isPublic && isPrivate) {
                                layoutCore.applyConfigChange();
                                return;
                            }
                            if (!isPrivate) {
                                boolean manually;
                                // Trace: an empty old remark with new text gives false, and so
                                // does a previously private idea. Since isPublic is false in this
                                // branch, manually is false whenever this line runs.
                                if ((isRemarkEmpty && !isInputEmpty) || !isPublic){
                                    manually = false;
                                }else {
                                    manually = true;
                                }
                                getIdeaMarkController(BookBrowserFragment.this).refreshIdea((LocalIdeaBean) idea, manually, null);
                                // A percent idea that was private and is now public has its
                                // percent type set to 1.
                                if (idea instanceof PercentIdeaBean && !isPublic) {
                                    getIdeaMarkController(BookBrowserFragment.this)
                                        .setPercentIdeaType((PercentIdeaBean) idea, 1);
                                }
                            } else {
                                getIdeaMarkController(BookBrowserFragment.this)
                                    .refreshIdea((LocalIdeaBean) idea, true, null);
                                if (!isInputEmpty) {
                                    getIdeaMarkController(BookBrowserFragment.this)
                                        .markIdea((LocalIdeaBean) idea, false);
                                }
                                if (idea instanceof PercentIdeaBean) {
                                    getIdeaMarkController(BookBrowserFragment.this)
                                        .setPercentIdeaType((PercentIdeaBean) idea, 2);
                                }
                            }
                            // Pages are redrawn before the idea is saved with the final input,
                            // summary and privacy.
                            BookBrowserFragment.refreshBookPages(BookBrowserFragment.this);
                            saveIdea(BookBrowserFragment.this, input, summary, isPrivate);
                        }
                    }, bundle));
                // The dialog is shown only after setIdeaDialog has stored it; the control with the
                // given id is then dismissed.
                getBookTipsCache(BookBrowserFragment.this).show();
                mControl.dissmiss(900000002);
            } else {
                // Every non-private idea opens ActivityOnline with a detail URL put into the "url"
                // extra.
                Intent it = new Intent(getActivity(), ActivityOnline.class);
                if (idea.isOrthersIdea()) { // 他人的想法
                    try {
                        String ideaId = idea.getId();
                        // The key suffix is joined onto the template before String.format fills
                        // its placeholders: idea id, cycle id, book id and the UTF-8 encoded
                        // unique value.
                        String url = String.format(URL.URL_IDEA_OTHER_DETAIL + "&key=BIDEA" + ideaId,
                            ideaId, idea.getCycleId(),
                            String.valueOf(bookController.getBookItem().mBookID),
                            URLEncoder.encode(idea.getUnique(), "utf-8"));
                        it.putExtra("url", URL.appendURLParam(url));
                    } catch (UnsupportedEncodingException e) {
                        LOG.e(e);
                    }
                } else { // 自己的想法
                    try {
                        String bid = String.valueOf(bookController.getBookItem().mBookID);
                        // For one's own idea the template is filled with the book id and the
                        // encoded unique value only.
                        String url = String.format(URL.URL_IDEA_OWNER_DETAIL + "&key=BIDEA" + bid,
                            bid, URLEncoder.encode(idea.getUnique(), "utf-8"));
                        it.putExtra("url", URL.appendURLParam(url));
                    } catch (UnsupportedEncodingException e) {
                        LOG.e(e);
                    }
                }
                // Opened for a result with this request code; the code that handles the result
                // must match the same number.
                startActivityForResult(it, 4099);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in,
                    R.anim.push_left_out);
            }

            {
                // Entry event with the idea id and source, logged for both private and public
                // ideas.
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("idear id", idea.getId());
                map.put("pca", "readingMenu");
                BEvent.event("contEntra_user", map);
            }

            {
                // Click event describing the reading page, the idea window and the clicked row;
                // postion is the adapter index passed in from getView.
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "reading");
                map.put("page_name", "书籍阅读页");
                map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                map.put("cli_res_type", "note");
                map.put("cli_res_name", "想法");
                map.put("block_type", "window");
                map.put("block_name", "想法弹窗");
                map.put("cli_res_pos", String.valueOf(postion));
                map.put("cli_res_id", idea.getId());
                BEvent.clickEvent(map,true,null);
            }
        }

        /**
         * Runs once per newly inflated row. It caches the children, sets a placeholder avatar, and
         * stores the holder as the view tag for later reuse.
         */
        private void bindItemViews(final IdeaViewHolder titleHolder, View targetView) {
            titleHolder.rootLayout = (ViewGroup) targetView.findViewById(R.id.layoutRoot);
            titleHolder.userNameView = (TextView) targetView.findViewById(R.id.tv_user);
            titleHolder.avatarView = (AnimateCircleImageView) targetView.findViewById(R.id.iv_avatar);
            titleHolder.permissionIcon = (ImageView) targetView.findViewById(R.id.iv_permission);
            titleHolder.upCountView = (TextView) targetView.findViewById(R.id.tv_up);
            titleHolder.upIcon = (ImageView) targetView.findViewById(R.id.iv_up);
            titleHolder.vipIcon = (ImageView) targetView.findViewById(R.id.iv_vip);
            titleHolder.levelView = (TextView) targetView.findViewById(R.id.tv_level);
            titleHolder.authorIcon = (ImageView) targetView.findViewById(R.id.iv_author);
            titleHolder.contentView = (TextView) targetView.findViewById(R.id.tv_content);
            titleHolder.dividerLine = targetView.findViewById(R.id.divide_line);
            titleHolder.countAnimView = (TextView) targetView.findViewById(R.id.tv_count_anim);
            // The default avatar bitmap is wrapped in a DrawableCover, which becomes the avatar
            // view's first image.
            Bitmap bmp = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_default_avatar);
            DrawableCover loadingZoomDrawable = new DrawableCover(getActivity(), null, bmp, null, -1);
            titleHolder.avatarView.setImageDrawable(loadingZoomDrawable);
            targetView.setTag(titleHolder);
        }

        /**
         * Others' ideas take the icon and frame URL from the bean; one's own ideas take the
         * account avatar and the profile frame URL.
         */
        private void loadAvatar(final IdeaViewHolder titleHolder, final IdeaBean model) {
            final String photoUrl =
                model.isOrthersIdea() ? model.getUserIcon() : Account.getInstance().getUserAvatar();
            String vipLevelUrl = model.isOrthersIdea() ? model.getUserAvatarUrl()
                : (UserProfileManager.getInstance().getProfile().frameUrl);
            // Records the expected cache path before the request starts, so an older request
            // finishing late for a recycled row cannot overwrite the image.
            titleHolder.avatarPath = PATH.getUsrHeadPicPath(photoUrl);
            // Resets to the default image first, so a recycled row never keeps showing the
            // previous user's avatar while loading or when the URL is empty.
            titleHolder.avatarView.setImageResource(R.drawable.idea_default_avatar);
            titleHolder.avatarView.setFrame(vipLevelUrl);
            if (StringUtil.isEmpty(photoUrl)) {
                return;
            }
            // One's own avatar is fetched only while logged in; others' avatars are always fetched
            // when a URL exists.
            if (model.isOrthersIdea()
                || Account.getInstance().isLoggedIn()) {
                VolleyLoader.getInstance().get(photoUrl, titleHolder.avatarPath, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley arg0) {

                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean arg1) {
                        if (!BitmapUtil
                            .isEmpty(response.mBitmap)) {
                            // Response and row are matched by cache key: if the row was rebound to
                            // another user meanwhile, avatarPath has changed and the bitmap is
                            // ignored.
                            if (response.mCacheKey.equals(titleHolder.avatarPath)) {
                                titleHolder.avatarView.setImageBitmap(response.mBitmap);
                            }
                        }
                    }
                });
            }
        }

        /**
         * A new listener is attached on every bind, so it always carries this row's current bean,
         * views and position.
         */
        private void bindLikeListener(final ImageView likeBtn, final TextView countView,
            final TextView countAnimView, final IdeaBean entity, final int position) { // 点赞
            likeBtn.setOnClickListener(
                new LikeClickListener(this, likeBtn, entity, countView, countAnimView, position));
        }

        /**
         * Does not call notifyDataSetChanged; the caller must refresh the list for visible rows to
         * change color.
         */
        public void setDarkMode(boolean darkMode) {
            this.darkMode = darkMode;
        }

        /**
         * Synchronized so concurrent loads do not interleave on the list. A null data clears the
         * list. loadType 1, or an empty current list, replaces the list with a shallow clone of
         * data. Any other load appends what Util.getDifferent returns for the current list and the
         * clone. An empty data with loadType 1 matches neither branch, so the old items stay.
         */
        public synchronized void updateIdeas(ArrayList<IdeaBean> data, int loadType) {
            if (data != null) {
                if (ideas != null && ideas.size() != 0 && loadType != 1) {
                    ideas.addAll(Util.getDifferent(ideas, (ArrayList<IdeaBean>) data.clone()));
                } else if (data.size() > 0) {
                    ideas = (ArrayList<IdeaBean>) data.clone();
                }
            } else {
                ideas = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero when ideas is null, so the list draws no rows after updateIdeas(null, ...).
            return ideas == null ? 0 : ideas.size();
        }

        /**
         * Returns the position as an Integer, not the bean; callers needing the IdeaBean must
         * index the ideas list themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * getView is called only for positions below getCount, so ideas is non-null here.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final IdeaBean idea = ideas.get(position);
            IdeaViewHolder titleHolder;
            View targetView;
            // A new row is inflated and bound only when there is no view to recycle; otherwise the
            // holder comes back from the tag set in bindItemViews.
            if (convertView == null) {
                titleHolder = new IdeaViewHolder();
                targetView = View.inflate(getActivity(), R.layout.list_item_idea, null);
                bindItemViews(titleHolder, targetView);
            } else {
                targetView = convertView;
                titleHolder = (IdeaViewHolder) convertView.getTag();
            }
            // Colors are set on every bind because a recycled row may carry colors from the other
            // mode.
            if (darkMode) {
                VipIconUtil.setNickNameColor(titleHolder.userNameView, idea.userVipStatus,
                    APP.getResources().getColor(R.color.color_dark_text_tertiary));
                titleHolder.contentView.setTextColor(
                    APP.getResources().getColor(R.color.color_dark_text_secondary));
            } else {
                VipIconUtil.setNickNameColor(titleHolder.userNameView, idea.userVipStatus,
                    APP.getResources().getColor(R.color.color_common_text_tertiary));
                titleHolder.contentView.setTextColor(
                    APP.getResources().getColor(R.color.color_common_text_primary));
            }
            // INVISIBLE rather than GONE keeps the space reserved, so rows keep the same layout
            // either way.
            titleHolder.permissionIcon.setVisibility(idea.isPrivate() ? View.VISIBLE : View.INVISIBLE);
            // Private ideas and lists without badges hide every social view, including like,
            // author, VIP and level.
            if (idea.isPrivate() || !showVipBadge) {
                titleHolder.upIcon.setVisibility(View.INVISIBLE);
                titleHolder.upCountView.setVisibility(View.INVISIBLE);
                titleHolder.authorIcon.setVisibility(View.INVISIBLE);
                titleHolder.vipIcon.setVisibility(View.INVISIBLE);
                titleHolder.levelView.setVisibility(View.INVISIBLE);
            } else {
                titleHolder.vipIcon.setVisibility(View.VISIBLE);
                // The level badge shows only for a level above zero; level 3, for example, shows
                // as "LV3".
                titleHolder.levelView.setVisibility(idea.level > 0 ? View.VISIBLE : View.INVISIBLE);
                RelativeLayout.LayoutParams vipParams = (RelativeLayout.LayoutParams) titleHolder.vipIcon.getLayoutParams();
                // An empty status or the value "1" clears the VIP icon and its margin. Any other
                // value sets the icon with a 5 dp right margin.
                if (!TextUtils.isEmpty(idea.userVipStatus)) {
                    if (!idea.userVipStatus.equals("1")) {
                        VipIconUtil.setVipIcon(titleHolder.vipIcon, idea.userVipStatus);
                        vipParams.rightMargin = Util.dipToPixel2(getActivity(), 5);
                    } else {
                        titleHolder.vipIcon.setImageDrawable(null);
                        vipParams.rightMargin = 0;
                    }
                } else {
                    titleHolder.vipIcon.setImageDrawable(null);
                    vipParams.rightMargin = 0;
                }
                titleHolder.levelView.setText("LV" + idea.level);
                // Without both a cycle id and a topic id there is no like control, and the author
                // icon aligns to the parent's right edge.
                if (TextUtils.isEmpty(idea.getCycleId()) || TextUtils.isEmpty(idea.getTopicId())) {
                    titleHolder.upIcon.setVisibility(View.INVISIBLE);
                    titleHolder.upCountView.setVisibility(View.INVISIBLE);
                    if (idea.isAuthor) {
                        titleHolder.authorIcon.setVisibility(View.VISIBLE);
                        ((RelativeLayout.LayoutParams) titleHolder.authorIcon.getLayoutParams())
                            .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        titleHolder.authorIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // With like data the author icon must sit left of the up icon.
                    // ALIGN_PARENT_RIGHT is cleared first because a recycled row may still carry
                    // it from the other branch.
                    titleHolder.upIcon.setVisibility(View.VISIBLE);
                    titleHolder.upCountView.setVisibility(View.VISIBLE);
                    if (idea.isAuthor) {
                        titleHolder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleHolder.authorIcon.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params.addRule(RelativeLayout.LEFT_OF, titleHolder.upIcon.getId());
                    } else {
                        titleHolder.authorIcon.setVisibility(View.INVISIBLE);
                    }
                    // Liked rows use the pressed icon and accent color; other rows use the default
                    // icon and secondary color.
                    if (idea.liked) {
                        titleHolder.upIcon.setImageResource(R.drawable.up_press);
                        titleHolder.upCountView.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                    } else {
                        titleHolder.upIcon.setImageResource(R.drawable.up_default);
                        titleHolder.upCountView.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                    }
                    titleHolder.upIcon.setClickable(true);
                    bindLikeListener(titleHolder.upIcon, titleHolder.upCountView, titleHolder.countAnimView, idea, position);
                    // The like count is formatted by Util.getFormatNum before display.
                    titleHolder.upCountView.setText(Util.getFormatNum(idea.likeNum));
                    titleHolder.levelView.setTag(idea);
                    titleHolder.vipIcon.setTag(idea);
                    titleHolder.levelView.setOnClickListener(clickListener);
                    titleHolder.vipIcon.setOnClickListener(clickListener);
                }
            }
            titleHolder.userNameView.setText(idea.getNickName());
            titleHolder.contentView.setText(
                idea.getRemarkFormat() == null ? idea.getRemark() : idea.getRemarkFormat());
            // The divider is hidden only on the last row of a short list. With 10 items row 9 has
            // none; with 20 items every row keeps its divider.
            titleHolder.dividerLine
                .setVisibility((position == getCount() - 1) && getCount() < 15 ? View.INVISIBLE
                    : View.VISIBLE);
            loadAvatar(titleHolder, idea);
            titleHolder.userNameView.setTag(idea);
            titleHolder.avatarView.setTag(idea);
            titleHolder.userNameView.setOnClickListener(clickListener);
            titleHolder.avatarView.setOnClickListener(clickListener);
            // A fresh listener per bind captures this row's idea and position, so a recycled row
            // opens the right idea.
            titleHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIdeaDetail(idea, position);
                }
            });
            return targetView;
        }

    }

    /**
     * No ad HTML is supplied for any page, so the native side gets null for every request.
     */
    @Override
    public JNIHtmlItem onLoadPageAdHtml(int adType,  int chapIndex, RectF rect1, RectF rect2,
        int maxWidth, boolean isNight) {
        return null;
    }

    /**
     * Patch HTML is never supplied; every call returns null whatever the arguments.
     */
    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int space, int type, boolean isClickInterrupt,
        boolean isBindedMobile) {
        return null;
    }

    /**
     * Night mode changes need no work in this fragment.
     */
    @Override
    public void onNightChanged() {
    }

    /*
     * A reading screen that hands user input to a LayoutCore instance. Key presses, taps, flings,
     * scrolls, long presses and raw touch events become integer coordinates or JNI codes for
     * layoutCore, and when the core does not consume an event, normal GestureDetector handling runs
     * instead. A nested handler updates an idea list, its footer and a tip text after each page load.
     * Download-cancel callbacks either stop the chapter download or leave the screen. A reflection
     * helper writes buttonBrightness only after loadField has found that field.
     */

    /**
     * Handles the result of loading one page of the idea list.
     */
    public class ListLoadHandler implements IdeaMarkController.IdeaLoadListener {
        /**
         * onLoadResult calls listener.onDataLoaded with no null check, so set this before a first
         * page with data can arrive.
         */
        public FooterRetryCallback listener;
        public boolean reload;
        /**
         * Weak references keep the handler from holding the views after the screen is gone;
         * onLoadResult quits early if the list, tip or resources were collected, but the footer is
         * not checked.
         */
        public WeakReference<ListView> listRef;
        public WeakReference<TextView> tipRef;
        public WeakReference<Resources> resourcesRef;
        public WeakReference<View> footerRef;

        public void setListener(FooterRetryCallback listener) {
            this.listener = listener;
        }


        /**
         * reload is kept so it can be passed to getIdeaListAdapter on every result.
         */
        public ListLoadHandler(ListView list, TextView tip, Resources resources, View footerView, boolean reload) {
            listRef = new WeakReference<ListView>(list);
            tipRef = new WeakReference<TextView>(tip);
            resourcesRef = new WeakReference<Resources>(resources);
            footerRef = new WeakReference<View>(footerView);
            this.reload = reload;
        }

        @Override
        public void onLoadResult(boolean result, ArrayList<IdeaBean> data, int page, int total, boolean bLastPage) {
            // All three guards must pass before any view is touched; a late result for a closed
            // screen is simply dropped.
            if (listRef == null || listRef.get() == null) return;
            if (tipRef == null || tipRef.get() == null) return;
            if (resourcesRef == null || resourcesRef.get() == null) return;
            if (result) {
                IdeaListAdapter adapter = callAdapterOf(BookBrowserFragment.this, listRef.get(), reload);
                if (adapter != null && data != null && data.size() > 0) {
                    // The empty check is taken before updateIdeas so the listener fires only when
                    // the first page fills an empty adapter: count 0, page 1, five items calls
                    // onDataLoaded; the same data on page 2 does not.
                    boolean bOriginalEmpty = (adapter.getCount() == 0);
                    adapter.updateIdeas(data, page);
                    if (bOriginalEmpty && page == 1) {
                        listener.onDataLoaded(listRef.get(), data);
                    }
                }
                // Only a first page that is not also the last page gets refreshListItem with the
                // footer.
                if (!bLastPage && page == 1) {
                    refreshListItem(BookBrowserFragment.this, listRef.get(), footerRef.get());
                }


                // On the last page the scroll listener is removed so scrolling no longer triggers
                // anything here; the footer then shows the end text if the adapter has at least 15
                // items, otherwise it is removed, e.g. 20 items keep a footer and 12 lose it.
                if (bLastPage) {
                    setTtsRelationShown(BookBrowserFragment.this, true);
                    listRef.get().setOnScrollListener(null);
                    // no more pages
                    if (adapter.getCount() >= 15) {
                        // Show a full page with no more loading
                        bindListItem(BookBrowserFragment.this, listRef.get(), footerRef.get(), APP.getResources().getString(com.syhzx.txtFree.R.string.idea_loading_end));
                    } else {
                        // Removal is attempted only while the list still has a footer, and if it
                        // throws, the footer is hidden instead.
                        if (listRef.get().getFooterViewsCount() > 0) {
                            try {
                                listRef.get().removeFooterView(footerRef.get());
                            } catch (Throwable exception) {
                                // the footer could not be removed, so just hide it
                                if (footerRef.get() != null) {
                                    footerRef.get().setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    setTtsRelationShown(BookBrowserFragment.this, false);
                }

                // The delete-all message and a hidden list appear only when nothing arrived, this
                // was page 1 or below, and the adapter is still empty; any other success clears
                // the tip.
                if ((data == null || data.size() == 0) && page <= 1 && adapter.getCount() == 0) {
                    listRef.get().setVisibility(View.INVISIBLE);
                    tipRef.get().setText(resourcesRef.get().getString(com.syhzx.txtFree.R.string.idea_delete_all));
                } else {
                    tipRef.get().setText("");
                }
                // On success the tip is always disabled; it is enabled only on the failure path
                // while showing the load-error text.
                tipRef.get().setEnabled(false);

            } else {
                setTtsRelationShown(BookBrowserFragment.this, true);
                // On failure the footer is rebound with the retry callback, but only if the list
                // still has a footer.
                if (listRef.get().getFooterViewsCount() > 0) {
                    bindListWithCallback(BookBrowserFragment.this, listRef.get(), footerRef.get(), listener);
                }
                // First page, show error instead of loading as we have no
                // datas at all.
                if (page <= 1) {
                    // A failed first page keeps items already in the list and clears the tip; with
                    // an empty list it shows the error text and enables the tip.
                    if (listRef.get().getAdapter().getCount() > 0) {
                        tipRef.get().setEnabled(false);
                        tipRef.get().setText("");
                    } else {
                        tipRef.get().setEnabled(true);
                        tipRef.get().setText(resourcesRef.get().getString(com.syhzx.txtFree.R.string.idea_loading_error));
                    }
                }
            }

        }
    }

    public class ExitOnCancelListener implements APP.DownloadCancelCallback {

        @Override
        public void onCancel(Object obj) {
            // The layout mode is applied before finishing the activity, so it is set even though
            // the screen closes.
            applyLayoutMode(BookBrowserFragment.this, 2);
            getActivity().finish();
        }
    }

    public class ReadGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e == null) {
                return false;
            }
            // Coordinates are cut to int; a true result from the core consumes the tap, otherwise
            // the default listener decides.
            if (layoutCore.onSingleTap((int) e.getX(), (int) e.getY())) {
                return true;
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) return false;
            boolean unProcessed = false;
            try {
                // An exception from the core is logged and treated as a false result; a true
                // result returns true without calling super.
                unProcessed = layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY);

            } catch (Throwable e) {
                LOG.e(e);
            }
            if (unProcessed) return true;
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) return false;
            boolean unProcessed = false;
            try {
                // Same rule as onFling: a true result from the core returns true, and a thrown
                // error counts as false.
                unProcessed = layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY);

            } catch (Throwable e) {
                LOG.e(e);
            }
            if (unProcessed) return true;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (e == null) {
                return;
            }
            // Long presses are ignored entirely while isPendingB2 reports true.
            if (isPendingB2(BookBrowserFragment.this)) {
                return;
            }
            // The default long-press handling runs only when the core returns false.
            if (!layoutCore.onLongPress((int) e.getX(), (int) e.getY())) {
                super.onLongPress(e);
            }
        }

    }

    public class ReadGestureDetector extends GestureDetector {

        public ReadGestureDetector(OnGestureListener listener) {
            // getActivity() is read at construction, so build this only while the fragment is
            // attached.
            super(getActivity(), listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event == null) {
                return false;
            }
            // A showing guide swallows the touch: it is dismissed and the event never reaches the
            // core or the detector.
            if (guideOf(BookBrowserFragment.this) != null && guideOf(BookBrowserFragment.this).isShowing()) {
                guideOf(BookBrowserFragment.this).dismiss();
                return true;
            }
            // UI_EVENT
            int type = Util.getJNIMotionEventAction(event);

            // UI_XY
            int fx = 0;

            int fy = 0;
            int x = (int) event.getX();
            int y = (int) event.getY();
            // On ICE_CREAM_SANDWICH and later, fx and fy add the per-axis measureViewRatio value
            // to the raw point, e.g. x 100 with 20 gives fx 120; on older releases fx and fy equal
            // x and y.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fx = (int) (x + accessViewOffset(BookBrowserFragment.this, bookView, true));
                fy = (int) (y + accessViewOffset(BookBrowserFragment.this, bookView, false));
            } else {
                fx = x;
                fy = y;
            }
            // The core gets the first look; true stops the event before gesture detection.
            boolean log = layoutCore.onTouchEventBeforeGST(x, y, fx, fy, type);
            if (log) {
                return true;
            }
            boolean onloadLog = false;
            try {
                // Errors thrown during gesture detection are logged and treated as not handled.
                onloadLog = super.onTouchEvent(event);
            } catch (Exception e) {
                LOG.e(e);
            }
            if (onloadLog) {
                return true;
            }
            // This after-callback runs only when neither the core nor the detector consumed the
            // event, and the event is then reported as unhandled.
            layoutCore.onTouchEventAfterGST(x, y, fx, fy, type);
            return false;
        }
    }

    /**
     * Sets WindowManager.LayoutParams.buttonBrightness through reflection.
     */
    public static class ButtonBrightnessHelper {
        /**
         * Static cache shared by all callers; it stays null until a lookup succeeds.
         */
        public static Field buttonBrightnessField = null;

        /**
         * A cached field returns true at once; otherwise the public field is looked up by name,
         * and a missing class or field is logged and returns false, leaving the cache null so a
         * later call tries again.
         */
        public static boolean loadField() {
            if (buttonBrightnessField != null) {
                return true;
            }
            try {
                Class<?> layoutClass = Class.forName("android.view.WindowManager$LayoutParams");
                buttonBrightnessField = layoutClass.getField("buttonBrightness");
                return true;
            } catch (final ClassNotFoundException e) {
                LOG.e(e);
            } catch (final NoSuchFieldException e) {
                LOG.e(e);
            }
            return false;
        }

        public static void setButtonBrightness(WindowManager.LayoutParams params, float value) {
            // Does nothing until loadField has succeeded, so call loadField first.
            if (buttonBrightnessField == null) {
                return;
            }
            try {
                // Reflection errors are logged and params is left unchanged.
                buttonBrightnessField.setFloat(params, value);
            } catch (final IllegalArgumentException e) {
                LOG.e(e);
            } catch (final IllegalAccessException e) {
                LOG.e(e);
            }
        }

    }

    // ======================== Members the pieces call but none declared ========================

    public ListDialogHelper mListDialogHelper;
    /** The tag of the open image viewer; null when none is open. */
    public String imageViewerTag;
    /** Hears the web pop-up window's open and close animations. */
    public android.view.animation.Animation.AnimationListener mWindowAnimationListener;
    /** Hears the loading progress of the web pop-up's page. */
    public WindowWebView.IWbViewProgListener mWebProgressListener;
    /** Hears the fee window's state while it is registered with WindowStateManager. */
    public WindowStateCallback feeWindowListener;

    public static FragmentPresenter presenterOf(BookBrowserFragment f) {
        return f.mPresenter;
    }

    /** Puts the open book on the shelf (it was opened hidden from it). */
    private void addToBookshelf() {
        BookItem book = bookController.getBookItem();
        book.mShelfHide = false;
        DBAdapter.getInstance().updateBook(book);
        DBAdapter.getInstance().insertBook(book.mFile, book.mType, "");
        addedToBookshelf = true;
    }

    /** Hands the reading settings to the engine; the first call makes configChanger, through which every later change goes. */
    private void applyReadConfig() {
        if (configChanger == null) {
            configChanger = new ConfigChanger(layoutCore);
        }
        layoutCore.setConfig(ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
    }

    /** The status bar follows the new theme. */
    private void applyStatusBarTheme() {
        applySystemBarState();
        updateStatusLightMode();
    }

    public static void bindListItem(BookBrowserFragment f, ListView listView, View footerView, String text) {
        f.showFooterLoadFail(listView, footerView, text);
    }

    public static void bindListWithCallback(BookBrowserFragment f, ListView listView, View footerView, FooterRetryCallback callback) {
        f.bindListFooter(listView, footerView, callback);
    }

    /** What the between-page ad position is asked about: the page and where it sits in its chapter. */
    private Bundle buildPageBundle(int chapterIndex, int pageIndex, int startIndex, int endIndex, boolean firstFlag, boolean endFlag) {
        Bundle bundle = new Bundle();
        bundle.putString("book_id", getBookIdString());
        bundle.putInt("chapter_index", chapterIndex);
        bundle.putInt("page_index", pageIndex);
        bundle.putInt("start_index", startIndex);
        bundle.putInt("end_index", endIndex);
        bundle.putBoolean("is_first_page", firstFlag);
        bundle.putBoolean("is_last_page", endFlag);
        return bundle;
    }

    public static void callJumpToChapter(BookBrowserFragment f, int bookId, int chapIndex, boolean tws) {
        f.jumpToChapter(bookId, chapIndex, tws);
    }

    public static void callOpenBook(BookBrowserFragment f) {
        f.openBook();
    }

    /** Only a book that is not on the shelf yet and has a file can be put there. */
    public static boolean canAddToShelf(BookBrowserFragment f) {
        return !f.addedToBookshelf && f.bookController != null && f.bookController.getBookItem() != null
                && FILE.isExist(f.bookController.getBookItem().mFile);
    }

    /** Back closes the reader straight from its menu unless a window over the menu is to close first. */
    private boolean canFinishOnBack() {
        return !mControl.isShowing(900000001) && !mControl.isShowing(900000002);
    }

    /** The exit ad window may only come up while the screen is in front and not closing. */
    private boolean canShowAdWindow() {
        return !isFinishing() && !isPaused && adView2 != null;
    }

    /** A finger that moved or lifted is no long press. */
    private void cancelLongPressCheck() {
        getHandler().removeMessages(8001);
        isLongPress = false;
    }

    /** Reading modes posted by the panels (2 leave, 10 no network: keep the current page). */
    private void changeLayoutMode(int mode) {
        layoutState = mode;
        if (mode == 2 || mode == 10) {
            stopAutoScroll();
        }
    }

    public static boolean checkOnlineBook(BookBrowserFragment f) {
        return f.isOnlineBook();
    }

    private void clearPendingMessage() {
        getHandler().removeMessages(8000);
        getHandler().removeMessages(8001);
        cancelPendingMessage();
    }

    /** Closes the menu windows: the bar, its panels and the highlight menu. */
    private void closeMenu(boolean refresh) {
        mControl.dissmiss(900000000);
        mControl.dissmiss(900000001);
        if (refresh && layoutCore != null) {
            layoutCore.onRefreshPage(false);
        }
    }

    /** Closes the menu and runs the task once it has left the screen. */
    private void closeMenuAndRun(Runnable task) {
        closeMenu(false);
        getHandler().postDelayed(task, 300);
    }

    private void closeMenuWindows() {
        closeMenu(false);
    }

    /** Remembers the chapter being read for the book's reading record. */
    private void createChapterRecord() {
        if (bookController == null || bookController.getBookItem() == null || layoutCore == null) {
            return;
        }
        BookItem book = bookController.getBookItem();
        DBAdapter.getInstance().updateReadPosition(book.mID, layoutCore.getPosition(), layoutCore.getPositionPercent());
    }

    /**
     * Runs after every idea written or edited (saveIdea), once the idea is kept where it belongs (the highlight's
     * remark, or a page idea through updateNote): nothing more is stored here, else the note would be listed
     * twice. A public idea waits in the idea marks' list of ideas to share (syncIdea, refreshIdea).
     */
    private void createNoteIdea(String remark, String summary, boolean isPrivate) {
    }

    /** Actions posted back from the error report list (action as onErrorItemSelected's position). */
    private void dispatchAction(int action, String first, String second) {
        sendFeedback(action, TextUtils.isEmpty(second) ? first : first + ":" + second);
    }

    /** Tells the caller of the reader how it ended (1 normal exit, 4 failed or exited with an error, 5 nothing to open). */
    private void dispatchMessage(int state) {
        if (mPresenter != null) {
            mPresenter.notifyState(state, null);
        }
    }

    /** Draws the frame of the playing page video over the page. */
    private boolean drawVideoEntity(Canvas canvas, VideoDrawingCacheEntity entity) {
        if (entity.getVideoBitmap() != null) {
            canvas.drawBitmap(entity.getVideoBitmap(), null, toRectF(entity), paint);
        } else {
            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.BLACK);
            canvas.drawRect(toRectF(entity), rectPaint);
        }
        return true;
    }

    /** Pagination of the book is done: the menu's progress follows. */
    private void finishDividePage() {
        if (readMenuBar != null) {
            readMenuBar.onChangeDivideStatus(99);
        }
    }

    public static ChapterHelper getBookOpener(BookBrowserFragment f) {
        return f.chapterListener;
    }

    public static String getBookUrl(BookBrowserFragment f) {
        return f.getBookUrl();
    }

    /** The book's id as text, as its callers use it (bookUrl, a web address, is set apart by setBookUrl). */
    private String getBookUrl() {
        return bookId;
    }

    public static ChapterFeeHelper getChapterFeeHelper(BookBrowserFragment f) {
        if (f.chapterFeeHelper == null) {
            f.chapterFeeHelper = new ChapterFeeHelper();
        }
        return f.chapterFeeHelper;
    }

    private String getChapterIdString() {
        return String.valueOf(getCurrentChapterId());
    }

    private int getCurrentChapterIndex() {
        return bookController.getChapterIndex();
    }

    /** "0" when ads are free for this reader (the ad-free right), else "1". */
    private String getFreeAdStatus() {
        return AdFreeManager.getInstance().hasRight("type_all") ? "0" : "1";
    }

    public static GalleryManager getGalleryManager(BookBrowserFragment f) {
        return f.galleryManager;
    }

    /** The key the ideas of this book are stored under. */
    public static String getIdeaBookId(BookBrowserFragment f) {
        return IdeaKeyHelper.getBookKey(f.bookController.getBookItem());
    }

    private String getImageViewerTag() {
        return imageViewerTag;
    }

    public static String setImageViewerTag(BookBrowserFragment f, String tag) {
        f.imageViewerTag = tag;
        return tag;
    }

    /** The page layout the book is downloaded for: the name of the layout in use. */
    private String getLayoutInfo() {
        return ConfigMgr.getInstance().getReadConfig().mUseLayout;
    }

    /** Width and height of the page surface last laid out. */
    public static int getPendingChapIndex(BookBrowserFragment f) {
        return f.lastSurfaceWidth;
    }

    public static int setPendingChapIndex(BookBrowserFragment f, int width) {
        f.lastSurfaceWidth = width;
        return width;
    }

    /** The second-finger down kept for the progress view until it sees the gesture. */
    public static MotionEvent getPendingMotionEvent(BookBrowserFragment f) {
        return f.mCurrentMotionEvent;
    }

    public static MotionEvent setPendingMotionEvent(BookBrowserFragment f, MotionEvent event) {
        f.mCurrentMotionEvent = event;
        return event;
    }

    /** The name the reading settings are stored under. */
    private String getReadConfigName() {
        return ConfigMgr.PREFS_NAME;
    }

    /** Outcome of a server action on the book (kind in first, its message in second and third). */
    private void handleActionResult(boolean success, String first, String second, String third) {
        String message = TextUtils.isEmpty(third) ? second : third;
        if (!TextUtils.isEmpty(message)) {
            APP.showToast(message);
        }
        if (success && layoutCore != null) {
            layoutCore.reloadChapterPatchItem(false);
        }
    }

    /** A note mark's footnote (str1) at its rect: plain text in a TaggingView, HTML through showMessageAt. */
    private void showAdMessage(JNIMessageStrs strs, Rect rect) {
        if (strs.str1.matches("(?s).*<[a-zA-Z/][^>]*>.*")) {
            showMessageAt(strs, rect);
        } else {
            showTaggingTip(strs.str1, rect, null);
        }
    }

    private void hideHighlightMenu() {
        closeHighlightMenu(false);
    }

    /** After a tap outside the menu the system bars go again when the settings hide them. */
    private void hideSystemUiIfNeeded() {
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            closeNavigationBar();
            activity.hideSystemStatusBar();
        }
    }

    /** The idea list starts empty, with its footer loading. */
    private void initIdeaList(ListView listView, View footerView) {
        adapterOf(listView, true);
        showIdeaListFooterLoading(listView, footerView);
    }

    /** Loads the next page of the idea list into it. */
    private void loadIdeaList(ListView listView, View footerView, FooterRetryCallback callback) {
        ListLoadHandler handler = new ListLoadHandler(listView, new TextView(getActivity()), getResources(), footerView, false);
        handler.setListener(callback);
        showIdeaPopup(false, 0, 0, 0, "", handler);
    }

    /** Searches the ideas of the book for the keyword and lists them. */
    private void searchIdeaList(ListView listView, View footerView, String keyword) {
        ListLoadHandler handler = new ListLoadHandler(listView, new TextView(getActivity()), getResources(), footerView, true);
        showIdeaPopup(false, 0, 0, 0, keyword, handler);
    }

    /** Loads the ideas of the dialog into its list (the next page on each call). */
    private void showIdeaList(final ListView listView, TextView tip, boolean bShowAllIdea, int xx, int y, int designID, String ideaIds, final boolean showBelow, View footerView) {
        ListLoadHandler handler = new ListLoadHandler(listView, tip, getResources(), footerView, currentPageIndex <= 1);
        handler.setListener(new FooterRetryCallback() {
            @Override
            public void onDataStart() {
                showIdeaListFooterLoading(listView, footerView);
            }

            @Override
            public void onDataLoaded(ListView list, ArrayList<IdeaBean> result) {
                resizeIdeaList(list, !showBelow);
            }
        });
        showIdeaPopup(bShowAllIdea, xx, y, designID, ideaIds, handler);
    }

    /** The all-ideas tip: writes an idea of one's own on the passage. */
    public static void showChapterList(BookBrowserFragment f, ArrayList<IdeaBean> ideaBeans, boolean bShowAllIdea, String tip, int xx, int designID) {
        f.mControl.dissmiss(900000002);
        f.showIdeaDialog();
    }

    public static void refreshListItem(BookBrowserFragment f, ListView listView, View footerView) {
        f.showIdeaListFooterLoading(listView, footerView);
    }

    /** The screen size the pages are laid out for, and whether the background fills the screen. */
    private void initPageLayout() {
        screenWidth = DeviceInfor.DisplayWidth(getActivity());
        screenHeight = DeviceInfor.DisplayHeight(getActivity());
        updateForceFullscreen();
    }

    /** The reading widget (pendant) of the ad side, made once the book is open. */
    private void initReadWidget() {
        if (readWidget == null) {
            BusinessProxy proxy = ProxyFactory.createProxy(BusinessProxy.class);
            if (proxy != null) {
                readWidget = proxy.getReadWidget(getActivity(), rootLayout);
            }
        }
    }

    /** Puts the ad pages between the chapter's pages (none while ads are off). */
    private void insertChapterPageAd() {
        if (isAdEnabled()) {
            insertChapPageAdv();
        }
    }

    private boolean isAdEnabled() {
        return !FreeControl.getInstance().isCurrentFreeMode() && !AdFreeManager.getInstance().hasRight("type_all");
    }

    public static boolean isAdShown(BookBrowserFragment f) {
        return f.isAdShown;
    }

    public static boolean isAddedToBookshelf(BookBrowserFragment f) {
        return f.addedToBookshelf;
    }

    public static boolean setAddedToBookshelf(BookBrowserFragment f, boolean added) {
        f.addedToBookshelf = added;
        return added;
    }

    private boolean isOnlineBook() {
        return !isLocalBook();
    }

    public static boolean isBookOpened(BookBrowserFragment f) {
        return f.bookOpened;
    }

    public static boolean isBottomAdPending(BookBrowserFragment f) {
        return !f.isBottomAdLoaded;
    }

    /** The catalogue can be shown: the engine has the book open. */
    private boolean isCatalogReady() {
        return layoutCore != null && layoutCore.isBookOpened();
    }

    private boolean isChapterCatalogReady() {
        return isCatalogReady() && bookController != null && bookController.getChapterCount() > 0;
    }

    /** A chapter that has to be bought before it can be read. */
    private boolean isChapterLocked(int chapterIndex) {
        return bookController != null && bookController.isChapterLocked(chapterIndex);
    }

    private boolean isFreeChapterLocked() {
        return isChapterLocked(getCurrentChapterIndex());
    }

    public static boolean isNavigating2(BookBrowserFragment f) {
        return f.isFreeChapterLocked();
    }

    private boolean isDictPluginReady() {
        return bookDetailCache != null && bookDetailCache.isInstall(0.0, false);
    }

    public static boolean isDownloadPendingOf(BookBrowserFragment f) {
        return f.isChapterDownloading;
    }

    /** The note is a plain excerpt: the selection carries no remark of its own. */
    public static boolean isExcerpt(BookBrowserFragment f) {
        return f.bookHighLight == null || TextUtils.isEmpty(f.bookHighLight.remark);
    }

    /** The layout is locked to full screen (no status bar). */
    public static boolean isInFullScreen(BookBrowserFragment f) {
        return !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar;
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The book is still being loaded (opening, or its chapter not yet in). */
    private boolean isLoadingBook() {
        return isLoadingBook;
    }

    /** Update notices of the book are on (the flag checkSerialNotify sets offline, the server's state online). */
    public static boolean isNavigating(BookBrowserFragment f) {
        return f.autoStartFlag;
    }

    public static boolean setNavigating(BookBrowserFragment f, boolean on) {
        f.autoStartFlag = on;
        return on;
    }

    public static boolean isNightMode(BookBrowserFragment f) {
        return f.isNightMode;
    }

    public static boolean setNightMode(BookBrowserFragment f, boolean night) {
        f.isNightMode = night;
        return night;
    }

    private boolean isNightTheme() {
        return ConfigMgr.getInstance().getReadConfig().isNightMode();
    }

    /** A long press is held back while a selection or a menu is up, or when the finger moved (a drag turns pages). */
    public static boolean isPendingB2(BookBrowserFragment f) {
        return f.isSelecting || f.mControl.hasShowWindow() || f.isFlip;
    }

    private boolean isStoped() {
        return isStopped;
    }

    /** Whether the listen entry of the menu was already shown (its exposure counted). */
    public static boolean isTouchEnabled(BookBrowserFragment f) {
        return f.isPageChanged;
    }

    public static boolean setPageShowing(BookBrowserFragment f, boolean showing) {
        f.isPageChanged = showing;
        return showing;
    }

    private boolean isTtsActive() {
        return ttsController != null && ttsController.isRunning();
    }

    public static boolean isVerticalLayoutOf(BookBrowserFragment f) {
        return f.isVerticalLayout;
    }

    public static boolean setVerticalLayout(BookBrowserFragment f, boolean vertical) {
        f.isVerticalLayout = vertical;
        return vertical;
    }

    private boolean isVipUser() {
        return VipStateChecker.isVip();
    }

    private void jumpToChapter(int chapIndex) {
        jumpToChapter(getCurrentBookId(), chapIndex, false, null);
    }

    private void jumpToChapter(int bookId, int chapIndex, boolean tws) {
        jumpToChapter(bookId, chapIndex, tws, null);
    }

    /** Goes to the chapter (engine index) whose file is there; the param hears when it is done. */
    private void jumpToChapter(int bookId, int chapIndex, boolean tws, ChapterJumpParam param) {
        layoutCore.onGotoChap(chapIndex);
        if (tws && twsManager != null) {
            twsManager.onChapterChanged(chapIndex + 1, true);
        }
        if (param != null) {
            param.onComplete();
        }
    }

    /** Loads the chapter the controller now stands on (after the menu's next chapter); a local book fetches none. */
    public static void loadChapter(BookBrowserFragment f, boolean autoTurn, boolean silent) {
        if (f.isOnlineBook()) {
            f.loadChapter(f.getCurrentBookId(), f.bookController.getChapterIndex(), autoTurn, null);
        }
    }

    /** The reading settings this book keeps of its own (vertical layout). */
    private void loadBookConfig(String bookId) {
        isVerticalLayout = isVerticalReading();
    }

    /** The ad under the page ("READ_END"), for books of the store. */
    private void loadEndAd(String bookKey) {
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
        }
        if (adProxy != null && !"0".equals(bookKey)) {
            bottomAdView = loadAdView(adProxy, "READ_END", bottomAdLayout);
        }
    }

    /** Ad settings changed: the page ads are laid out again. */
    private void onAdConfigChanged() {
        initAdPosManagers();
        if (layoutCore != null) {
            layoutCore.reloadChapterPatchItem(false);
        }
    }

    public static void onAdReply(BookBrowserFragment f, Bundle bundle, Object[] args) {
        if (bundle != null && bundle.getBoolean("reward_video_success", false)) {
            f.reloadChapterAndNotifyAd(null);
        }
    }

    private void onApplyReadStyle(ReadStyleItem styleItem) {
        configChanger.styleTo(styleItem.name);
    }

    /** After a jump the menu's chapter display follows. */
    private void onChapterJumped(int chapIndex) {
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }
    }

    /** A chapter download ended: the engine is told, and a successful one is shown. */
    private void onChapterLoadFinished(int bookId, int chapIndex, boolean success) {
        if (success) {
            loadChapter(bookId, chapIndex);
        } else {
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    /** The chapter changed under listening: the menu and the record follow. */
    private void onChapterReached(boolean isNext) {
        createChapterRecord();
        onChapterJumped(getCurrentChapterIndex());
    }

    public static void onDeleteDialogEvent(BookBrowserFragment f, String type) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = f.getBookIdString();
        data.cli_res_type = type;
        data.block_name = "删除章节内容弹窗";
        Util.clickEvent(data);
    }

    /** The engine has drawn its first page. */
    private void onJniPageReady() {
        pageReady = true;
        isPageReady = true;
    }

    /** The engine's open ended (90004): the open book is set up, a failure is shown with its error. */
    private void onOpenBookFinished() {
        bookOpened = layoutCore.isBookOpened();
        hasOpenedBook = bookOpened;
        if (!bookOpened && layoutCore.getOpenError() != null) {
            openErrorInfo.code = layoutCore.getOpenError().code;
        }
        restoreDefaultPage();
    }

    /** Catalogue refreshed (or not): the menu shows it. */
    private void onRefreshResult(boolean success) {
        if (!success) {
            APP.showToast(R.string.chapter_accept_fail);
        } else if (readMenuBar != null) {
            readMenuBar.refreshChapUI();
        }
    }

    /** The menu's refresh item: the chapter list of the book is fetched again. */
    public static void onResumeRefresh(BookBrowserFragment f) {
        f.bookController.refresh(true);
    }

    /** A switch of the engine (night page colours) changed. */
    private void onSwitchChanged(boolean on) {
        if (highLighter != null) {
            highLighter.setNightMode(on);
        }
        layoutCore.onRefreshPage(false);
    }

    /** The theme is in place: the menu and the listen panel show it. */
    public static void onThemeApplied(BookBrowserFragment f) {
        if (f.readMenuBar != null) {
            f.readMenuBar.setReadTheme();
        }
    }

    public static void refreshReadThemeViews(BookBrowserFragment f) {
        f.refreshEyeProtectImage();
    }

    private void onTouchStart() {
        lastActionTime = System.currentTimeMillis();
        isTouchDown = true;
    }

    private void onTouchFinished() {
        isTouchDown = false;
    }

    /** The book's forum page. */
    public static void openCatalog(BookBrowserFragment f) {
        f.showCatalogWindow(false);
    }

    public static void showReadSettings(BookBrowserFragment f) {
        f.showReadFontWindow();
    }

    /** The custom layout: line, paragraph and margin spacing of one's own. */
    public static void openCustomLayout(BookBrowserFragment f, ReadStyleItem style) {
        f.showCustomDistanceWindow(style);
    }

    private void postRunnable(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postRunnable2(BookBrowserFragment f, Runnable runnable) {
        if (runnable != null) {
            f.getHandler().post(runnable);
        }
    }

    /** Before leaving by the exit window: the reading record and progress are kept. */
    public static void prepareExit(BookBrowserFragment f) {
        f.mForceFinish = true;
        f.createChapterRecord();
    }

    /** The reading duration starts for the open book. */
    private void readDuration() {
        readDuration.start();
    }

    /** The chapter ad of the page is laid out again. */
    public static void refreshChapterAd(BookBrowserFragment f) {
        f.reloadChapterAndNotifyAd(null);
    }

    /** The chapter's patch pages (ads, fee, end page) are drawn again. */
    private void refreshChapterPatch() {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(false);
        }
    }

    /** The DRM token expired: a new one is fetched. */
    private void refreshDrmToken(int bookId, int chapterId) {
        requestChapterToken(bookId, chapterId, false);
    }

    private void requestDrmToken(int bookId, int chapterId) {
        requestChapterToken(bookId, chapterId, true);
    }

    private void refreshFeePage() {
        reloadFeeChapterHtml(-1);
    }

    /** The menu's layout item: the pages are laid out again. */
    public static void refreshLayout(BookBrowserFragment f) {
        f.layoutCore.applyConfigChange();
    }

    /** The menu follows the engine's state (bookmark of the page, chapter). */
    private void refreshMenuState(boolean refresh) {
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }
    }

    public static void refreshPage(BookBrowserFragment f, boolean animate, boolean reload) {
        f.layoutCore.onRefreshPage(animate);
    }

    private void refreshPage() {
        layoutCore.onRefreshPage(false);
    }

    /** The knowledge keywords of the chapter (engine index) the engine marks on the page. */
    @Override
    public List<String> loadChapterGraphKeyword(int chapIndex) {
        return ChapterGraphManager.getInstance().getChapterKeywords(getCurrentBookId(), chapIndex);
    }

    /** Back from the picture, listening or a window: the reader's state is shown as it is now. */
    private void refreshReaderState() {
        updateSystemBarFlags();
        refreshPage();
    }

    /** Back in front: reading time runs again and the page is drawn as it is now. */
    private void refreshReadingState() {
        if (readDuration != null) {
            readDuration.start();
        }
        if (layoutCore != null && layoutCore.isBookOpened()) {
            layoutCore.onRefreshPage(false);
        }
    }

    /** The cached recommendation is gone: it is asked for again. */
    public static void refreshPageKey(BookBrowserFragment f, String keyPrefix, String bookInfo) {
        f.reportRecommendBooks(keyPrefix, bookInfo);
    }

    public static String relayBuildRenameLog(BookBrowserFragment f, String sourcePath, String destPath, boolean isRenaming) {
        return f.buildRenameLog(sourcePath, destPath, isRenaming);
    }

    public static boolean relayCheckFiles(BookBrowserFragment f, String timeStamp, String from) {
        return f.checkTimeStamp(timeStamp, from);
    }

    /** The menu's progress follows the position after a jump. */
    public static void relayRefreshBar(BookBrowserFragment f) {
        if (f.readMenuBar != null) {
            f.readMenuBar.refreshChapUI();
        }
    }

    public static void relayShowMenuBar(BookBrowserFragment f, ReadMenu_Bar bar) {
        bar.refreshChapUI();
    }

    /** The fonts are loaded again (the shelf choice may have brought new ones). */
    public static void relayReloadFonts(BookBrowserFragment f) {
        f.onEpubFontSwitchRefresh(!ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
    }

    public static void reportOpenError(BookBrowserFragment f, int code, String name, String detail) {
        f.finishOpenFailure(code, name, detail);
    }

    /** Everything the reader holds for the book is let go. */
    private void releaseReadResources() {
        releaseResources();
        releaseAdvertiser();
        if (readDuration != null) {
            readDuration.stop();
        }
        if (adReadDuration != null) {
            adReadDuration.stop();
        }
    }

    /** The book is opened again (a plugin it needed came). */
    private void reloadCurrentBook() {
        bookController.setLayoutCore(layoutCore);
        bookController.openBook();
    }

    private boolean renameBookFile(String sourcePath, String destPath) {
        return FILE.rename(sourcePath, destPath);
    }

    public static void resetReadState2(BookBrowserFragment f) {
        f.isTtsMode = false;
        f.updateTtsStartUi();
    }

    private void resetReadState() {
        clearHighLight();
        stopAutoScroll();
    }

    private void resetVideo() {
        videoDrawingCache = null;
    }

    public static void runPendingAction(BookBrowserFragment f) {
        if (f.isPendingAction) {
            f.isPendingAction = false;
            f.loadPrefaceAdIfNeed();
        }
    }

    /** Runs the task once the book is open in the engine, else when it opens. */
    private void runWhenReady(Runnable task) {
        if (layoutCore != null && layoutCore.isBookOpened()) {
            task.run();
        } else {
            getHandler().postDelayed(task, 200);
        }
    }

    public static void scheduleRefresh(BookBrowserFragment f) {
        f.postRefreshMessage();
    }

    public static WindowCustomBackgroundTheme setActiveWindow(BookBrowserFragment f, WindowCustomBackgroundTheme window) {
        f.customThemeWindow = window;
        return window;
    }

    public static BookMenuPresenter setBookPresenter(BookBrowserFragment f, BookMenuPresenter presenter) {
        f.bookPresenter = presenter;
        return presenter;
    }

    public static int setCurrentPageIndex(BookBrowserFragment f, int index) {
        f.currentPageIndex = index;
        return index;
    }

    public static boolean setDownloadCanceled(BookBrowserFragment f, boolean canceled) {
        f.isDownloadCancelled = canceled;
        return canceled;
    }

    public static int setDownloadingChapter(BookBrowserFragment f, int chapter) {
        f.mDownloadingChapter = chapter;
        return chapter;
    }

    public static boolean setFeeDialogFlag(BookBrowserFragment f, boolean showing) {
        f.isFeeShowing = showing;
        return showing;
    }

    /** Keys and touches on the page are taken (or not, while a patch page is up). */
    private void setKeyTouchEventEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (bookView != null) {
            bookView.setEnabled(enabled);
        }
    }

    private void setKnowledgeFloatViewVisible(boolean visible) {
        isKnowledgeShown = visible;
        if (knowledgeFloatView != null) {
            knowledgeFloatView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The id of the highlight just saved; kept as the last highlight. */
    public static long setLastPageTime(BookBrowserFragment f, long highlightId) {
        f.lastHighlightId = (int) highlightId;
        return highlightId;
    }

    public static boolean setOpenCanceled(BookBrowserFragment f, boolean canceled) {
        f.isOpenCanceled = canceled;
        return canceled;
    }

    public static String setOpenChapterSource(BookBrowserFragment f, String source) {
        f.mOpenChapterSource = source;
        return source;
    }

    /** Turning pages is held while the chapter waits for its time stamp check. */
    public static boolean setPageTurnLocked(BookBrowserFragment f, boolean locked) {
        f.isLocked = locked;
        return locked;
    }

    public static int setPendingChapterIndex(BookBrowserFragment f, int chapterIndex) {
        f.pendingChapterIndex2 = chapterIndex;
        return chapterIndex;
    }

    public static boolean setPendingFlag(BookBrowserFragment f, boolean pending) {
        f.audioCheckPending = pending;
        return pending;
    }

    public static boolean setScreenRotated(BookBrowserFragment f, boolean rotated) {
        f.isModeChanging = rotated;
        return rotated;
    }

    /** The top info bar shows (or not). */
    public static boolean setTopBarVisible(BookBrowserFragment f, boolean visible) {
        f.isToolbarVisible = visible;
        return visible;
    }

    public static AbsWindow setTtsWindow(BookBrowserFragment f, AbsWindow window) {
        f.ttsWindow = window;
        return window;
    }

    public static boolean setVolumeKeyFlag(BookBrowserFragment f, boolean flag) {
        f.chapterEndHandled = flag;
        return flag;
    }

    /** Builds the page (engine, book view) on the first start and opens the book. */
    private void setupBookView() {
        if (bookView == null) {
            initBookView();
            initPageLayout();
            openBook();
        }
    }

    /** The read-type window (orientation items) follows the immersive setting as it is now. */
    private void setupScreenOrientationMenu(WindowReadType windowReadType) {
        windowReadType.isImmersive = isImmersive2();
    }

    /** Shares the passage (summary) with its note (remark) as a picture card; the selection and its menu go. */
    private void shareNote(String summary, String remark, int noteType) {
        Bundle args = com.torbedor.iReader.Platform.Share.UIShareCard.createShareBundle("", getBookName(), getBookIdString(), getChapterIdString(), remark, summary,
                bookController.getBookItem().mAuthor, bookUrl, "", "", 0, noteType);
        clearHighLight();
        new com.torbedor.iReader.Platform.Share.UIShareCard(getActivity(), 0, null, args,
                com.torbedor.iReader.Platform.Share.UIShareCard.ShareContentType.SHARE_TYPE_IDEA).show();
    }

    /** On leaving, a book not on the shelf goes there when the settings ask for it. */
    private boolean shouldAskAddToShelf() {
        return bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mShelfHide;
    }

    /** Fixed layout books and listening keep the screen as it is. */
    private boolean shouldIgnoreScreenDirection() {
        return isFreeModeShowingAd() || (ttsController != null && ttsController.isRunning());
    }

    /** Closing the catalogue: the cloud is told of changes only for a book of the store. */
    public static boolean shouldNotifyCloud(BookBrowserFragment f) {
        return f.getCurrentBookId() != 0;
    }

    private boolean shouldShowExitDialog() {
        return isQuitBannerDue() || isPortraitAdDue();
    }

    /** No report while the reader was asked to close anyway. */
    public static boolean shouldSkipOpenErrorReport(BookBrowserFragment f) {
        return f.isFinishing() || f.isOpenCanceled;
    }

    /** An open error: kept as the result of the reader and shown by its message (codes as handleOpenError). */
    private void showOpenError(int code) {
        openErrorInfo.code = code;
        finishWithError(code);
    }

    /** The chapter is bought to be read: the fee page opens. */
    public static void showFeeDialog(BookBrowserFragment f) {
        f.openFeePage(0, false);
    }

    private void showGuide(String name) {
        if (guideUI == null) {
            guideUI = new GuideUI();
        }
        guideUI.showGuideReaderCenter(getActivity(), name);
    }

    /** A message of the server for the book (title, text). */
    private void showMessage(String title, String message) {
        APP.showDialog(title, message, (IDefaultFooterListener) null, null);
    }

    /** After logging in or buying, the chapter that waited is ordered (or read). */
    private void startSerializedEpubOrderTask(boolean bought, int chapterIndex) {
        if (bought) {
            loadChapter(getCurrentBookId(), chapterIndex, false, null);
        } else {
            orderChapter(chapterIndex);
        }
    }

    /** The listen panel goes (the screen turned). */
    private void stopTtsPanel() {
        mControl.dissmiss(900000004);
    }

    /** The reading mode: 3 reads aloud with the speech engine (in the voice mode of the settings), else not. */
    private void switchReadMode(int mode) {
        isTtsMode = mode == 3;
        ReadPermissionHelper.setTtsMode(isTtsMode ? ConfigMgr.getInstance().getReadConfig().mTTSMode : -1);
    }

    /** The selection and its menu go. */
    public static void triggerOnLoadFinished(BookBrowserFragment f) {
        f.closeHighlightMenu(true);
    }

    private void unregisterObservers() {
        unregisterLocalReceiver();
        unregisterBookReceiver();
    }

    public static void updateAudioState(BookBrowserFragment f, boolean playing, boolean refresh) {
        f.audioState = playing ? 1 : 0;
        updateAudioVisibility(f, playing);
    }

    /** The DRM chapter is in: the book's id is kept and the chapter shown. */
    public static void updateBookState(BookBrowserFragment f, int bookId, int chapterId, boolean refresh) {
        f.updateBookId(bookId);
        if (refresh) {
            f.loadChapter(bookId, chapterId);
        }
    }

    /** The menu's chapter display follows the engine. */
    private void updateChapterUI() {
        if (readMenuBar != null && readMenuBar.isShown()) {
            readMenuBar.refreshChapUI();
        }
    }

    private void updateReadFlag(boolean flag) {
        readFlag = flag;
    }

    /** The knowledge page on the words (or on the place kept by the float view). */
    public static void updateReadRecord(BookBrowserFragment f, boolean isRecover, String bookId, String chapterId, String words) {
        f.openKnowledgeFeed(isRecover, bookId, chapterId, words);
    }

    /** Day/night changed: the reading menu shows it. */
    public static void updateReadState(BookBrowserFragment f) {
        if (f.readMenuBar != null) {
            f.readMenuBar.setNightCheck(f.isNightMode);
        }
    }

    /** The system bars as the settings want them. */
    private void updateSystemBarFlags() {
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            activity.showSystemStatusBar();
        } else {
            activity.hideSystemStatusBar();
            closeNavigationBar();
        }
    }

    private void updateSystemBars(boolean show) {
        if (show) {
            activity.showSystemStatusBar();
        } else {
            updateSystemBarFlags();
        }
    }

    /** The menu knows whether listening runs (its listen entry). */
    private void updateTtsStartUi() {
        if (readMenuBar != null) {
            readMenuBar.setListenRead(isTtsPlaying());
        }
    }

    /** Refreshes the page between two offsets on the UI thread (posted by notifyPageChanged). */
    public static class PageChangeRunnable implements Runnable {
        private final WeakReference<BookBrowserFragment> fragmentRef;
        private final int beginY;
        private final int endY;
        private final boolean doPageAnim;

        public PageChangeRunnable(BookBrowserFragment fragment, int beginY, int endY, boolean doPageAnim) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.beginY = beginY;
            this.endY = endY;
            this.doPageAnim = doPageAnim;
        }

        @Override
        public void run() {
            BookBrowserFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.bookView == null) {
                return;
            }
            if (doPageAnim) {
                fragment.layoutCore.onRefreshPage(true);
            } else {
                fragment.bookView.invalidate(0, beginY, fragment.bookView.getWidth(), endY);
            }
        }
    }

    /**
     * The answer to a chapter key request: a granted key lets the engine show the chapter (message 90057); a refusal
     * shows the DRM dialog of its DrmResultInfo. Holds the fragment weakly, as the request may outlive it.
     */
    public static class ChapterTokenCallback implements TaskCallback {
        private final WeakReference<BookBrowserFragment> fragmentRef;
        private final int chapterId;
        private final int bookId;

        public ChapterTokenCallback(BookBrowserFragment fragment, int chapterId, int bookId) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.chapterId = chapterId;
            this.bookId = bookId;
        }

        @Override
        public void onTaskFinished(TaskResult result, final boolean success, final Object data) {
            final BookBrowserFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getHandler() == null) {
                return;
            }
            fragment.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.twsManager != null) {
                        fragment.twsManager.setChapterLoading(chapterId, false);
                    }
                    if (success) {
                        fragment.getHandler().sendMessage(fragment.getHandler().obtainMessage(90057, bookId, chapterId, data));
                        return;
                    }
                    fragment.hideProgressDialog();
                    if (data instanceof DrmResultInfo) {
                        callShowDrmErrorDialog(fragment, (DrmResultInfo) data);
                    } else {
                        APP.showToast(R.string.chapter_accept_fail);
                    }
                }
            });
        }
    }

    /** What the listen panel's buttons ask of the reader. */
    public static class TtsWindowTwsListener implements tws.TwsListener {
        /** The listening timer steps the timer button goes through (minutes, 0 = off). */
        private static final int[] TIMEOUT_MINUTES = {0, 15, 30, 60, 90};
        private final BookBrowserFragment fragment;
        private final Config_Read readConfig;
        private final WindowReadTTS window;

        public TtsWindowTwsListener(BookBrowserFragment fragment, Config_Read readConfig, WindowReadTTS window) {
            this.fragment = fragment;
            this.readConfig = readConfig;
            this.window = window;
        }

        @Override
        public void downloadMachineVoice() {
            fragment.ttsController.updatePlugin();
        }

        /** Machine reading starts (or goes on) at the page shown, with the voice and speed of the read config. */
        @Override
        public void selectMachineVoice() {
            applyTtsConfig(fragment, window, readConfig);
        }

        @Override
        public void switchReadType(int readType) {
            fragment.configChanger.ttsModeTo(readType);
            window.setCheckText(readType, readConfig.mTTSVoiceL, readConfig.mTTSVoiceO, 3);
        }

        @Override
        public void exit() {
            fragment.ttsController.exit(true);
            fragment.mControl.dissmiss(900000004);
        }

        @Override
        public void selectTimeout() {
            int next = 0;
            for (int i = 0; i < TIMEOUT_MINUTES.length; i++) {
                if (ReadPermissionHelper.timeout <= TIMEOUT_MINUTES[i] * 60000L) {
                    next = TIMEOUT_MINUTES[(i + 1) % TIMEOUT_MINUTES.length];
                    break;
                }
            }
            ReadPermissionHelper.setTimeout(next * 60000L);
            window.setTimeout(next * 60000L, true);
        }

        @Override
        public void moreVoice() {
            final PageController tts = fragment.ttsController;
            WindowTTSVoice voiceWindow = new WindowTTSVoice(fragment.getActivity(), tts.getLocalVoices(), tts.getLocalVoiceNames(),
                    tts.getOnlineVoices(), tts.getOnlineVoiceNames());
            voiceWindow.setOnVoiceSelectedListener(new WindowTTSVoice.OnVoiceSelectedListener() {
                @Override
                public void onVoiceSelected(int mode, String voice) {
                    readConfig.changeTTSVoice(mode, voice);
                    switchReadType(mode);
                }
            });
            voiceWindow.setCheckedTTS(readConfig.mTTSMode, readConfig.mTTSVoiceL, readConfig.mTTSVoiceO);
            fragment.mControl.show(900000012, voiceWindow);
        }

        @Override
        public void back() {
            fragment.mControl.dissmiss(900000004);
        }

        @Override
        public void downloadAudioBook() {
            fragment.downloadBook();
        }

        @Override
        public void buyAudioBook() {
            fragment.openFeePage(1, false);
        }

        @Override
        public void changeSpeed(int speed) {
            if (ReadPermissionHelper.isTwsMode()) {
                fragment.twsManager.setSpeed(speed);
            } else {
                fragment.ttsController.setSpeed(speed);
            }
            window.setSpeed(speed);
        }

        @Override
        public void openPlayList() {
            fragment.showCatalogWindow(false);
        }
    }

    /** Likes (or takes back the like of) an idea of the idea list. */
    public class LikeClickListener implements View.OnClickListener {
        private final IdeaListAdapter adapter;
        private final ImageView likeBtn;
        private final IdeaBean idea;
        private final TextView countView;
        private final TextView countAnimView;
        private final int position;

        public LikeClickListener(IdeaListAdapter adapter, ImageView likeBtn, IdeaBean idea, TextView countView, TextView countAnimView, int position) {
            this.adapter = adapter;
            this.likeBtn = likeBtn;
            this.idea = idea;
            this.countView = countView;
            this.countAnimView = countAnimView;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (Util.inQuickClick()) {
                return;
            }
            idea.liked = !idea.liked;
            idea.likeNum = Math.max(0, idea.likeNum + (idea.liked ? 1 : -1));
            likeBtn.setImageResource(idea.liked ? R.drawable.up_press : R.drawable.up_default);
            countView.setTextColor(getResources().getColor(idea.liked ? R.color.color_common_text_accent : R.color.color_common_text_secondary));
            countView.setText(Util.getFormatNum(idea.likeNum));
            if (idea.liked) {
                countAnimView.setVisibility(View.VISIBLE);
                countAnimView.setAlpha(1.0f);
                countAnimView.setTranslationY(0);
                countAnimView.animate().alpha(0).translationY(-countAnimView.getHeight()).setDuration(600).start();
            }
            if (ideaMarkController != null) {
                ideaMarkController.likeIdea(idea, idea.liked);
            }
        }
    }
}
