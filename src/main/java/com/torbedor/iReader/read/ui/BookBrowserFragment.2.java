package com.torbedor.iReader.read.ui;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.LinearLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowTTSVoice;
import com.torbedor.iReader.voice.entity.Relation;

import ee.StringUtil;

import ic.BookBrowserController;

import l9.BottomBarHelper;

import lf.RelationManager;

import mc.EventStatistics;

import qc.PageController;
import qc.TtsCallback;

import rc.ReadPermissionHelper;

import re.BookBrowserPresenter;

import ue.JsInvokeCallback;
import ue.WebTitleCallback;
import ue.WebUrlCallback;
import ue.WindowStateCallback;
import ue.WindowStateManager;

import xa.IdeaDbManager;

import zc.ChapterHelper;
import zc.FragmentListener;
import zc.PageDivider;
import zc.ReadLayoutHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读器fragment
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,
        FragmentListener, JNIChapterGraphKeywordCallback {
    public ChapterHelper chapterListener;
    public LayoutCore layoutCore;
    public Searcher searcher;
    public boolean isBookEncrypted;

    public ConfigChanger configChanger;
    public PageController ttsController;
    public VIPBookToastView vipToastView;
    public AbsWindow currentWindow;
    public PageDivider bookInfo;
    public KnowledgeFloatView knowledgeFloatView;
    public ReadLayoutHelper bookPresenter;
    public LinearLayout adLayout;
    public BookBrowserController bookController;
    public JNINavigationCallback navigationCallback;

    public BottomBarHelper adLoader;
    public boolean adLoading;
    public boolean isFullScreen;
    public boolean isLoading;
    public boolean isCatalogLoaded;
    public boolean isLoadingRelation;
    public boolean chapterFeeFlag;
    public boolean hasReaderRelation;
    public boolean autoStartFlag;
    public boolean isImmersive;
    public int lastChapterIndex2 = -1;
    public int lastOffsetY = Integer.MIN_VALUE;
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

    public boolean isPaused;
    public boolean isListenRead;
    public boolean isAiMode;
    public boolean isOpened;
    public boolean chapterEnd = false;

    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public String adPosId;

    public Time currentTime = new Time();
    public long startTime;
    public boolean isAutoFlipEnabled = true;
    public boolean isAutoScrollPending = false;

    public int pageIndex;
    public int lastPageIndex;
    public float brightness;

    public EventStatistics openErrorInfo = new EventStatistics();

    public String bookId;
    public String bookType = "";

    public boolean deleteDialogShown = false;
    public boolean isAdVideoPlaying = false;

    public ArrayMap<String, String> extraParams2 = new ArrayMap<>();

    public ArrayMap<String, RectF> highlightRects = new ArrayMap<>();

    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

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
                    int nextIndex = bookController.getCurrentChapIndex() + 1;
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

    public BookBrowserFragment() {
        setPresenter(new BookBrowserPresenter(this));
    }

    public static void callShowReadProgress(BookBrowserFragment fragment) {
        fragment.showReadProgress();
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
        List<ChapterItem> items = bookController.getChapterList(false);
        if (items == null) {
            return false;
        }
        int size = items.size();
        if (size <= 0) {
            return false;
        }
        layoutCore.clearCatalogList();
        layoutCore.addCatalogStart(bookController.getCatalogBookId(), bookController.getCatalogVersion());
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
                        ww.changeMode();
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
                String chapterId = String.valueOf(bookController.getCurrentChapIndex());

                if (getStyleManager(BookBrowserFragment.this) != null) {
                    getStyleManager(BookBrowserFragment.this).pause();
                }

                if (getReadAdController(BookBrowserFragment.this) != null) {
                    getReadAdController(BookBrowserFragment.this).resume();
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

                if (getReadAdController(BookBrowserFragment.this) != null) {
                    getReadAdController(BookBrowserFragment.this).pause();
                }

                callUpdateTtsStartUi(BookBrowserFragment.this);

                if (getStyleManager(BookBrowserFragment.this) != null) {
                    getStyleManager(BookBrowserFragment.this).resume();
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

                        if (getStyleManager(BookBrowserFragment.this) != null) {
                            getStyleManager(BookBrowserFragment.this).resume();
                        }
                        getReadDuration(BookBrowserFragment.this).setBookId(bookId)
                                .appendChapter(chapterId);

                        getReadDuration(BookBrowserFragment.this).start();
                        ttsController.setTtsPaused(false);
                    }
                    break;
                    case Pause:
                    case Stop:
                        if (getStyleManager(BookBrowserFragment.this) != null) {
                            getStyleManager(BookBrowserFragment.this).pause();
                        }
                        getReadDuration(BookBrowserFragment.this).pause();
                        break;
                    default:
                        break;
                }
            }
        });

    }

}
