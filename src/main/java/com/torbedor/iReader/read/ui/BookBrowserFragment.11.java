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
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import book.BookBrowserController;
import book.CatalogReadController;
import book.ChapterFeeController;
import cloud.BookCloudManager;
import cloud.ChapterDownload;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;

import decor.PageDecorHelper;
import download.BookDownloadManager;
import extension.ReadExtension;
import feature.FeatureToggle;
import java.util.Map;

import app.pay.BehaviorLogger;
import plugins.PluginBase;
import plugins.PluginInstaller;
import presenter.BookBrowserPresenter;
import reader.AutoFlipHelper;
import reader.FragmentListener;
import reader.ImageViewerWindow;
import reader.ReadAssistant;
import reader.ReadLayoutHelper;
import reader.ReadPopupHelper;
import report.ReportSender;
import style.ReadStyleItem;
import task.TaskCallback;
import task.TaskResult;
import text.StringUtil;
import tts.TtsController;
import vip.VipUrls;
import web.WebPageOpener;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,
         FragmentListener, JNIChapterGraphKeywordCallback {
    public LayoutCore layoutCore;
    public SystemBarTintManager systemBarTint;
    public TtsController ttsController;
    public BookBrowserAudioLayout audioLayout;
    public ReadLayoutHelper layoutHelper;
    public IAdPosManager pageAdPosManager;
    public ReadExtension readExtension;
    public boolean isNightMode;
    public IAdPosManager insertAdPosManager;
    public String bookSource;
    public View.OnKeyListener keyListener;
    public ReadMenu_Bar readMenuBar;
    public JNINavigationCallback navigationCallback;
    public BroadcastReceiver receiver;
    public ReadPopupHelper popupHelper;
    public ImageViewerWindow imageViewerWindow;
    public ReadAssistant readAssistant;
    public BrowserHelper browserHelper;
    public boolean isFullScreen;
    public FrameLayout container;
    public boolean isPaused;
    public PageDecorHelper pageDecorHelper;
    public int pendingPage;
    public boolean bookLoaded;
    public long lastActionTime;
    public boolean fromShelf;
    public boolean isLoading;
    public boolean chapterFeeFlag;
    public float brightness;
    public VideoDrawingCacheEntity adCacheEntity;
    public boolean isTtsActive;
    public String bookDetailData;
    public boolean isAdShowing;
    public String adPosId;
    public IAdView adView;
    public boolean isListenRead;
    public boolean isStopped;
    public String bookId;
    public String bookName;
    public Activity_BookBrowser_TXT activity;
    public boolean isTtsRunning;
    public AutoFlipHelper autoFlipHelper;
    public boolean openTimingDisabled;
    public BookBrowserController bookController;
    public GuideUI guideUI;
    public boolean canFinishAfterResult;
    /**
     * Key string kept with the insert-ad state; it is only initialised here.
     */
    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * Starts at -1; setPendingIndex is the helper that writes it.
     */
    public int lastChapterIndex3 = -1;
    public boolean isLoginRetryPending = false;
    public boolean isAdShown = false;
    /**
     * Chapter index that resumeDrmCheck passes on. It starts at -1 and stays there unless a caller
     * sets it.
     */
    public int pendingChapterIndex2 = -1;
    public boolean firstPage = true;
    public int lastChapterIndex2 = -1;
    /**
     * Starts at Integer.MIN_VALUE so that any real offset recorded later differs from the initial
     * value.
     */
    public int lastOffsetY = Integer.MIN_VALUE;
    /**
     * Same sentinel start as lastOffsetY.
     */
    public int lastEndIndex = Integer.MIN_VALUE;
    /**
     * Maps string keys to highlight rectangles in float coordinates.
     */
    public ArrayMap<String, RectF> highlightRects = new ArrayMap<>();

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
                            if (controller != null && controller.getBook() != null) {
                                BookBrowserFragment fragment = BookBrowserFragment.this;
                                // Uses the controller's own book ID when a book is loaded; the
                                // branch below falls back to the ID from drmResult.
                                BookBrowserFragment.updateBookState(fragment, fragment.bookController.getBook().mBookID,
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
                        if (BookBrowserFragment.isSerializedEpubOf(BookBrowserFragment.this)) {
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
                                    BookBrowserFragment.this.bookController.getBook().mBookID,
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
                    if (BookBrowserFragment.isSerializedEpubOf(BookBrowserFragment.this)) {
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
                        if (!BookBrowserFragment.isSerializedEpubOf(BookBrowserFragment.this)
                                || !BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)) {
                            BookBrowserFragment.this.finish();
                        }
                        return;
                    }
                    // Network is available, so it proceeds to buy. Serialized EPUBs order the
                    // chapter behind a cancellable progress dialog; other books open the
                    // fee-chapter page.
                    BookBrowserFragment.setVoiceShowing(BookBrowserFragment.this, true);
                    if (BookBrowserFragment.isSerializedEpubOf(BookBrowserFragment.this)) {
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
                        if (controller != null && controller.getBook() != null) {
                            // Builds the fee-chapter link from the loaded book's ID and skips the
                            // call when no book is loaded.
                            String url = "iReaderEpub://book?bookid="
                                    + BookBrowserFragment.this.bookController.getBook().mBookID;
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
                    if (!BookBrowserFragment.isSerializedEpubOf(BookBrowserFragment.this)
                            || !BookBrowserFragment.isDownloadPendingOf(BookBrowserFragment.this)) {
                        BookBrowserFragment.this.finish();
                    }
                    TtsController tts = BookBrowserFragment.this.ttsController;
                    if (tts != null) {
                        // Stops speech with the fee reason so that TTS does not keep reading a
                        // blocked chapter.
                        tts.stopTts(BID.TTSStopBy.fee, true);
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
        } else if (canFinishAfterResult || bookController.getBook().isMagazine()) {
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
            this.mControl.resetByMultiWindow(isImmersive());
            this.mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
            // When the config hides the system bar and a menu bar exists, it forces the system bar
            // back on. The bar padding is then set to the fixed header height outside multi-window
            // mode and recomputed inside it.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && readMenuBar != null) {
                SystemBarUtil.setSystemBarEnabled(systemBarTint, true);
                activity.showSystemStatusBar();
                if (!APP.isInMultiWindowMode) {
                    readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
                } else {
                    updateBarPadding(readMenuBar);
                }
            }
        }
    }

    /**
     * Starts a background download of chapters that follow the first paid or fee chapter. It
     * returns early unless the controller is a ChapterFeeController or a CatalogReadController.
     */
    private void downloadRemainingChapters() {
        BookItem item = bookController.getBook();
        int mBookID = item.mBookID;
        BookBrowserController controller = bookController;
        if (!(controller instanceof ChapterFeeController) && !(controller instanceof CatalogReadController)) {
            return;
        }
        int index;
        // Advance to the first chapter that passes the check of the book's type
        for (index = bookController.getStartIndex(); index < bookController.getEndIndex()
                && (item.mType == 24 ? !((CatalogReadController) bookController).isPaidChapter(index)
                        : !((ChapterFeeController) bookController).isFeeChapter(index)); index++) {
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
            // Other types hand the range from index to getEndIndex() to BookDownloadManager.
            BookDownloadManager.getInstance().downloadChapters(mBookID, index, item.mFile, bookController.getEndIndex());
        }
        // The start toast is shown right after the request, before any download result arrives.
        APP.showToast("开始下载");
    }

    /**
     * Hands the runnable to fadeOutBitmapOverlay on the given fragment.
     */
    public static void runDeferred(BookBrowserFragment fragment, Runnable runnable) {
        fragment.fadeOutBitmapOverlay(runnable);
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
        return fragment.systemBarTint;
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
        (imageViewerWindow = new ImageViewerWindow(getActivity(), container, imageRect,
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
        fragment.updateBarPadding(bar);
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
        return controller == null || controller.getBook() == null || bookController.isInvalid()
                || bookController.getBook().mBookOverStatus == 1 || bookController.getBook().mBookID == 0;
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
                loadChapter(getCurrentBookId(), pendingChapterIndex2, true);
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
}
