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
package com.torbedor.iReader.read.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadType;
import com.torbedor.report.report.ReportField;

import controller.BookBrowserController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import presenter.BookBrowserPresenter;

import readcore.FragmentListener;
import readcore.ChapterHelper;
import readcore.FlipHelper;

import feature.FeatureToggle;
import helper.BottomBarHelper;
import layout.ReadStyleItem;
import reporting.ReportHelperLegacy;
import reportcheck.ReportHelper;
import chapdownload.ChapDownloadManager;
import idea.IdeaBean;

/**
 * Implements the native-engine callback interfaces, so layoutCore and the JNI layer call back into
 * this fragment, and the chapter loaders below answer those requests.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
	implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback
{
    public AbsWindow currentWindow;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public HighLighter highLighter;
    public boolean isBookOpened;
    public ChapterHelper chapterHelper;
    public boolean isMenuShowing;
    public int lastChapterIndex;
    public IAdPosManager adPosManager;
    public boolean isAdInserted;
    public CountDownTimer countDownTimer;
    public String bookPath;
    public InsertPageAdContainerFrameLayout insertPageAdContainer;
    public View.OnKeyListener onKeyListener;
    public ReadMenu_Bar readMenuBar;
    public AdFrameLayout adFrameLayout;
    public CommonWindow commonWindow;
    public JNINavigationCallback navigationCallback;
    public boolean isFirstLoad;
    /**
     * Set to the requested chapter index just before a missing chapter is downloaded, by both
     * loadChapter and loadChapterByTurn.
     */
    public int pageIndex;
    /**
     * Read and written from outside only through getPendingRefresh and setPendingRefresh.
     */
    public boolean hasPendingRefresh;
    public FlipHelper flipHelper;
    /**
     * Written in the shown code only through setChapterDownloading.
     */
    public boolean isChapterDownloading;
    public BookBrowserController bookController;
    public AbsWindow previousWindow;
    public boolean canFinishAfterResult;
    /**
     * Ad position key, initialised here and kept as a plain mutable field.
     */
    public String insertPageAdPosition = "ad_insert_page_new";
    public boolean isExiting = false;
    public int pendingIndex = -1;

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
                if (ReportHelper.isReportable(bookPath) && !isSuccess && error.code != 205)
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
                // and the method returns before pageIndex changes.
                if (Device.getNetType() == -1)
                {
                    APP.showToast(R.string.chapter_accept_fail);
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                    return;
                }

                pageIndex = chapIndex;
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
            getActivity().registerReceiver(connectivityReceiver, intentFilter);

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

                if (id == 3 && bookController.isScrollUnsupported())
                {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    return;
                }

                if (id == 3 && isFreeAdShown())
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
                BookBrowserFragment.postRunnable(BookBrowserFragment.this, runnable);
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
                    BookBrowserFragment.startTts(BookBrowserFragment.this);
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
     * Same result as obtainPresenter, presenterOf and accessPresenter: all four return the
     * fragment's mPresenter.
     */
    public static FragmentPresenter getPresenter(BookBrowserFragment fragment)
    {
        return fragment.mPresenter;
    }

    /**
     * Static forwarder to a private method, like the other access* helpers, so code outside the
     * fragment can reach it by passing the fragment instance.
     */
    public static void accessReportBookError(BookBrowserFragment fragment, int position, String content)
    {
        fragment.reportBookError(position, content);
    }

    public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment)
    {
        return fragment.mPresenter;
    }

    public static FlipHelper getFlipHelper(BookBrowserFragment fragment)
    {
        return fragment.flipHelper;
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
                BottomBarHelper.download(books.get(i).getUrlCover(), BottomBarHelper.getCachePath(books.get(i).getUrlCover()));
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
                    BookBrowserFragment.onErrorItemSelected(BookBrowserFragment.this, position,
                            BookBrowserFragment.getSelectedHighlight(BookBrowserFragment.this).summary);
                }
                else
                {
                    BookBrowserFragment.onErrorItemSelected(BookBrowserFragment.this, position,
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
        fragment.resetReadView();
    }

    public static void accessUpdateReadProgress(BookBrowserFragment fragment)
    {
        fragment.updateReadProgress();
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment)
    {
        return fragment.mPresenter;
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
            turnToSerializedChapter(bookId, chapIndex, upWard, null);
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
                if (ReportHelper.isReportable(bookPath) && !isSuccess && error.code != 205)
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
                pageIndex = chapIndex;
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
                    BookBrowserFragment.refreshIdeaView(BookBrowserFragment.this);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoNextPage();

                }
                else if (R.id.search_prev == resId && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null)
                {
                    BookBrowserFragment.refreshIdeaView(BookBrowserFragment.this);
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
        fragment.initReadMenuBar(bar);
    }

    public static boolean accessRenameBookFile(BookBrowserFragment fragment, String sourcePath, String destPath)
    {
        return fragment.renameBookFile(sourcePath, destPath);
    }

    public static FragmentPresenter accessPresenter(BookBrowserFragment fragment)
    {
        return fragment.mPresenter;
    }

    public static void accessDispatchAction(BookBrowserFragment fragment, int action, String first, String second)
    {
        fragment.dispatchAction(action, first, second);
    }

    public static boolean setPendingRefresh(BookBrowserFragment fragment, boolean pending)
    {
        fragment.hasPendingRefresh = pending;
        return pending;
    }

    private boolean isQuitBannerDue()
    {
        // The quit banner is due only when that ad is enabled, no book is loading, the book is not
        // local, canFinishAfterResult is set, the feature toggle is on and the screen is in
        // portrait.
        return AdUtil.isShowAd("QUIT_READING_BANNER") && !isLoadingBook() && !isBookLocal() &&
                canFinishAfterResult && FeatureToggle.isEnabled() && APP.isScreenPortrait;
    }
}
