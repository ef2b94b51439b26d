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
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.voice.entity.Relation;

import ad.AdController;
import book.BookBrowserController;
import book.OnlineReadPresenter;
import dict.DictPlugin;
import dict.NewDictPlugin;
import divide.DividePageLoader;
import event.ReadEventTracker;
import java.util.HashMap;
import java.util.Map;

import navigator.PluginNavigator;

import prefs.PrefHelper;

import presenter.BookBrowserPresenter;

import readview.FragmentListener;
import readview.ReadLayoutHelper;
import readview.ReadLayoutListener;

import statistics.EventStatistics;

import tts.PageController;

/**
 * The fragment is the object passed wherever one of its implemented observer or callback
 * interfaces is needed, and its fields are public so static helpers and inner classes can reach
 * them directly.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback,
        JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {

    public static boolean sBrowserFlag;
    public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    public static final long AUTO_FLIP_DELAY = 90000L;
    public static long lastAutoScrollTime = -1L;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public Searcher searcher;
    /**
     * Together with chapSubPageIndex, the last position dispatchPageChange reported; both are
     * compared with the core's current position to detect a new page and are overwritten after
     * each report.
     */
    public int lastChapIndex;
    public PageController ttsController;
    public BookBrowserAudioLayout audioLayout;
    public int chapSubPageIndex;
    public TWSManager twsManager;
    public AdController adController;
    public JNIDividePageCallback dividePageCallback;
    public JNINavigationCallback navigationCallback;
    public BroadcastReceiver receiver;
    public GestureDetector gestureDetector;
    public BookView bookView;
    public ReadLayoutHelper bookPresenter;
    public Relation relation;
    public boolean isListenRead;
    public FrameLayout container;
    public boolean isAiMode;
    public boolean flag;
    public boolean isBookLoaded;
    public RectF selectRect;
    public boolean isGuideShown;
    /**
     * When null, buildPatchBundle and buildPrefaceBundle both return null, so no patch or preface
     * data is built.
     */
    public String bookDetailData;
    public boolean isFullScreen;
    /**
     * Holds the plugin created from "plugin_dict2"; initDictPlugins falls back to dictPlugin only
     * when this one is not ready.
     */
    public NewDictPlugin bookDetailCache;
    public DictPlugin dictPlugin;
    public long lastTimestamp;
    public float offsetY;
    public int pageCount;
    public String openFrom;
    public boolean isPendingRefresh;
    public boolean isPaused;
    public boolean fromShelf;
    public String bookId;
    public boolean isVisibleToUser;
    public boolean hasReaderRelation;
    public BookBrowserController bookController;
    public IReadWidget readWidget;
    public GuideUI guideUI;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int lastChapterIndex = -1;
    /**
     * One Time instance reused on every clock tick: the receiver sets it to now and formats it, so
     * no new object is made each minute.
     */
    public Time time = new Time();
    /**
     * Copy of the event saved on a two-finger press, replayed into the gallery scale detector on
     * the next multi-touch event and then recycled and cleared.
     */
    public MotionEvent lastMotionEvent = null;
    /**
     * Copy of a single-finger ACTION_DOWN stored via setLastTouchEvent, so a gallery manager that
     * takes over later in the gesture can still receive the down.
     */
    public MotionEvent lastTouchEvent = null;
    public boolean isFirstLoad = true;
    public boolean isLoadingChapter = false;
    /**
     * finishOpenFailure writes the final error id and name here before handing off to
     * handleOpenError.
     */
    public EventStatistics openErrorInfo = new EventStatistics();
    public boolean isFirstShow = true;
    public boolean ttsRelationShown = false;
    /**
     * Sent in the preface bundle as is_show_detail_read_preface.
     */
    public boolean firstPage = true;
    public boolean hasShownPreface = false;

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
                        if (BookBrowserFragment.getInfoBar(BookBrowserFragment.this) != null) {
                            BookBrowserFragment.getInfoBar(BookBrowserFragment.this).refreshTime();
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

        (bookPresenter = new ReadLayoutHelper(
                getActivity(), bookController, container, rect)).setOnStateListener(new ReadLayoutListener() {
            @Override
            public void onDismiss() {
                // Clearing the field on dismiss leaves no stale helper referenced after it closes.
                BookBrowserFragment.setBookPresenter(BookBrowserFragment.this, null);
                if (BookBrowserFragment.getReadWidget(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.getReadWidget(BookBrowserFragment.this).showReadingPendantView();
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
        bookPresenter.show(strs.str1);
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

    /**
     * getPluginPresenter, getFragmentPresenter and getCurrentPresenter all return the same
     * mPresenter field.
     */
    public static FragmentPresenter getPluginPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static MotionEvent setLastTouchEvent(BookBrowserFragment fragment,
            MotionEvent event) {
        fragment.lastTouchEvent = event;
        return event;
    }

    public static void updateBookViewOf(BookBrowserFragment fragment) {
        fragment.updateBookView();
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
        int chapterIndex = bookController.getChapterIndexOf(layoutCore.getChapIndexCur());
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
        AdController controller = adController;
        if (controller != null && !controller.isOwnedBy(PluginRely.getUserName())) {
            adController.release();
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

    public static void setChapterPosition(BookBrowserFragment fragment,
            int chapterIndex) {
        fragment.dismissWindow(chapterIndex);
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
                            && getReadWidget(BookBrowserFragment.this) != null) {
                        getReadWidget(BookBrowserFragment.this).closeMenu();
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
        fadeOutBitmapOverlay(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment fragment = BookBrowserFragment.this;
                // Flips the flag read by isVerticalLayoutOf, and the new value is then passed as
                // the night setting to the highlighter, configChanger and the event tracker.
                setVerticalLayout(fragment, !isVerticalLayoutOf(fragment));
                if (getHighLighter(BookBrowserFragment.this) != null) {
                    getHighLighter(BookBrowserFragment.this).setNightMode(isVerticalLayoutOf(BookBrowserFragment.this));
                }

                configChanger.enableNightMode(isVerticalLayoutOf(BookBrowserFragment.this),
                    bookController.getNightModeParam());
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
                        isVerticalLayoutOf(BookBrowserFragment.this));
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

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static long setLastTimestamp(BookBrowserFragment fragment, long timestamp) {
        fragment.lastTimestamp = timestamp;
        return timestamp;
    }

    public static FragmentPresenter getCurrentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static Time getTime(BookBrowserFragment fragment) {
        return fragment.time;
    }

    public static void refreshBookPages(BookBrowserFragment fragment) {
        fragment.refreshPages();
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
            int relationTts = PrefHelper.getInstance().getInt("bookRelation_tts" + bookId, 0);
            int relationAi = PrefHelper.getInstance().getInt("bookRelation_AI" + bookId, 0);
            if (relationTts >= 2 || relationAi >= 2) {
                return false;
            } else {
                return true;
            }
        } else if (isListenRead) {
            // Listen-read mode checks the TTS and player counters instead of the AI one.
            int relationTts = PrefHelper.getInstance().getInt("bookRelation_tts" + bookId, 0);
            int relationPlayer = PrefHelper.getInstance().getInt("bookRelation_player" + bookId, 0);
            if (relationTts >= 2 || relationPlayer >= 2) {
                return false;
            } else {
                return true;
            }
        } else if (hasReaderRelation) {
            int relation = PrefHelper.getInstance().getInt("bookRelation" + bookId, 0);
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
}
