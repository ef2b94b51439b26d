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
package com.torbedor.iReader.read.ui;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.report.report.ReportField;

import util.StringUtil;

import controller.BookBrowserController;

import statistics.EventStatistics;

import presenter.BookBrowserPresenter;

import bookbrowser.FragmentListener;
import bookbrowser.ChapterHelper;
import bookbrowser.ChapterFeeHelper;
import bookbrowser.PageDivider;

import dict.DictPlugin;
import report.ReportHelper;
import report.ReportSender;
import reportlegacy.ReportHelperLegacy;
import pagecontrol.PageController;
import chaptergraph.ChapterGraphHelper;

/**
 * 书页面
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {
    /**
     * Carries the open-result code and message that handleOpenError reads; a code of 0, or a null
     * object, makes that method return without any toast, event or report.
     */
    public EventStatistics eventStatistics = new EventStatistics();
    public BookBrowserAudioLayout audioLayout;
    public ReadMenu_Bar readMenuBar;
    public BookView bookView;

    /**
     * 文本解析中用的句柄
     */
    public LayoutCore layoutCore;
    /**
     * 文件路径
     */
    public String bookPath;
    /**
     * 分部内容
     */
    public PageDivider bookInfo;

    public ArrayMap<String, String> extraParams = new ArrayMap<>();
    public BookBrowserController bookController;

    public ChapterHelper chapterHelper;

    public ChapterFeeHelper chapterFeeHelper;

    public boolean isKeywordMode;

    public int brightnessLevel;
    public String bookId;
    public KnowledgeFloatView knowledgeFloatView;
    public boolean hasOpened = false;
    // 词典插件
    public DictPlugin dictPlugin;

    public FrameLayout container;
    public TWSManager twsManager;

    /**
     * Set by checkSerialNotify to whether this book and user pair appears in the stored
     * "serialNotify" list.
     */
    public boolean autoStartFlag;

    /**
     * Created lazily by postReloadTask and reused, so every delayed post queues the same
     * RefreshTask instance.
     */
    public RefreshTask enableRunnable;
    public IAdView adView;
    public AdProxy adProxy;
    public boolean isDrawing;
    public boolean isMenuLocked;
    public boolean isLoadFinished;
    public ChapterGraphHelper adController;
    public IAdPosManager adPosManager;
    public IAdPosManager pageAdPosManager;
    public String chapterErrorInfo;

    public boolean isFullScreen;
    public boolean isNightMode;

    public ChapterGraphHelper bookRecommendHelper;
    /**
     * Starts at -1 and is assigned only through the static setPageIndex helper shown here.
     */
    public int pendingChapterIndex = -1;

    /**
     * Read by handleOpenError: it chooses ReportSender over the legacy report path, sets
     * "isOpenBook" to "0", and for serialized EPUBs switches the default toast to the chapter
     * failure text.
     */
    public boolean canFinishAfterResult;
    /**
     * While true, handleOpenError still shows the toast and logs the event for codes 1 and 9 but
     * sends no error report.
     */
    public boolean isAdLoading;

    public boolean isTtsActive;
    public boolean hasStarted;
    public boolean isGuideShown;
    public int savedPageIndex;
    public int openMode = 1;
    public int lastOrientation = -1;

    /**
     * Optional listener for page-division progress; when it is null, onPageFontsReady calls
     * finishDividePage itself instead of onEnd.
     */
    public JNIDividePageCallback dividePageCallback;
    public JNINavigationCallback navigationCallback;
    public PageController ttsController;
    public int configId = -1;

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
     * True from the moment sendDelayedRefresh posts refreshRunnable until that runnable has run;
     * it lets extra refresh requests inside the window be dropped.
     */
    public boolean isRefreshPending = false;

    /**
     * Does the deferred full page refresh and clears isRefreshPending afterwards, which lets the
     * next sendDelayedRefresh call post again.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            layoutCore.onRefreshPage(true);
            isRefreshPending = false;
        }
    };

    /**
     * 延迟进行刷新
     */
    private void sendDelayedRefresh() {
        // Any request made while one is already pending is dropped, so ten calls within 200 ms
        // give a single onRefreshPage(true).
        if (isRefreshPending) {
            return;
        }
        isRefreshPending = true;
        // Removing before posting keeps at most one copy of refreshRunnable in the handler queue.
        getHandler().removeCallbacks(refreshRunnable);
        getHandler().postDelayed(refreshRunnable, 200L);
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
     * Maps eventStatistics.code to a toast text, may send an error report for codes 1 and 9, and
     * always records an "open_error" event carrying the code, bookId and bookPath.
     */
    private void handleOpenError(String msg) {
        if (eventStatistics == null || eventStatistics.code == 0) {
            return;
        }
        // Starts from the stored message, so cases that don't replace it, such as 20706, show that
        // message as-is.
        String toastTxt = eventStatistics.message;
        switch (eventStatistics.code) {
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
                            parames.put("scene_reason", eventStatistics.code == 1 ? "6" : "7");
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

        tj.put("reason", String.valueOf(eventStatistics.code));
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
        container.load();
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
        return controllerFragment.container;
    }

    public static FragmentPresenter getPresenterFirst(BookBrowserFragment controllerFragment) {
        return controllerFragment.mPresenter;
    }

    public static String setSerialKey(BookBrowserFragment fragment, String key) {
        return fragment.chapterErrorInfo = key;
    }

    public static FragmentPresenter getPresenterSecond(BookBrowserFragment f) {
        return f.mPresenter;
    }

    public static void callPostRunnable(BookBrowserFragment f, Runnable r) {
        f.postRunnable(r);
    }

    public static int setChapterIndex(BookBrowserFragment bookBrowserFragment, int pos) {
        // Assigns pos to brightnessLevel and returns it.
        return bookBrowserFragment.brightnessLevel = pos;
    }

    public static void dispatchDividePage(BookBrowserFragment fragment, int position) {
        fragment.onDividePage(position);
    }

    /**
     * 是否已安装词典插件
     */
    private boolean isDictInstalled() {
        // Short-circuits in order: plugin object, then the presence of "plugin.meta" in the
        // dictionary plugin folder, then the plugin's own install check.
        return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && dictPlugin.isInstall(0.0, false);
    }

    public static FragmentPresenter getPresenterThird(BookBrowserFragment controllerFragment) {
        return controllerFragment.mPresenter;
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

    public static FragmentPresenter getPresenterFourth(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.mPresenter;
    }

    /**
     * getPresenterFirst through getPresenterNinth all return the same mPresenter field.
     */
    public static FragmentPresenter getPresenterFifth(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.mPresenter;
    }

    public static FragmentPresenter getPresenterSixth(BookBrowserFragment presenterFragment) {
        return presenterFragment.mPresenter;
    }

    public static FragmentPresenter getPresenterSeventh(BookBrowserFragment presenterFragment) {
        return presenterFragment.mPresenter;
    }

    public static FragmentPresenter getPresenterEighth(BookBrowserFragment bookBrowserFragment) {
        return bookBrowserFragment.mPresenter;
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
            container.post(new Runnable() {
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

    public static FragmentPresenter getPresenterNinth(BookBrowserFragment controllerFragment) {
        return controllerFragment.mPresenter;
    }

    public static boolean callIsSerializedEpub(BookBrowserFragment fragment) {
        return fragment.isSerializedEpub();
    }

    /**
     * Posted by postReloadTask; when run it sets the fragment's pending-refresh state to true
     * through setPendingRefresh.
     */
    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            setPendingRefresh(BookBrowserFragment.this, true);
        }
    }

    /**
     * Schedules RefreshTask after the system long-press timeout, and does nothing when the
     * fragment has no handler.
     */
    private void postReloadTask() {
        if (getHandler() == null)
            return;

        if (enableRunnable == null) {
            enableRunnable = new RefreshTask();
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
        PluginRely.registerReceiverLocalBroadCast(adBroadcastReceiver, f);
    }
}
