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
package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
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
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowReadFontList;

import adreport.AdReporter;
import config.LocalConfig;
import controller.BookBrowserController;
import controller.OnlineReadPresenter;
import graph.ChapterGraphManager;
import idea.IdeaDialog;
import idea.IdeaMarkController;
import java.util.Map;

import navigation.PluginNavigator;
import permission.ReadPermissionHelper;
import presenter.BookBrowserPresenter;

import reader.ChapterHelper;
import reader.FragmentListener;
import reader.LinkHandler;
import reader.ReadProgressHelper;

import recommend.BottomBarHelper;
import serial.SerialBookHelper;
import stats.ChapRecEvent;
import stats.UPlusHandler;
import web.WebPageOpener;

/**
 * Receives engine callbacks through the implemented interfaces and keeps the reader's live state
 * in public fields, so that helpers and the static accessors below can reach it without getters.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback,
        JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {
    /**
     * Public state shared with the other reading components; the comments below cover only the
     * fields whose use in this code carries a rule.
     */
    public boolean autoStartFlag;
    public LayoutCore layoutCore;
    public HighLighter highLighter;
    public ChapterHelper chapterListener;
    public IAdPosManager adPosManager;
    /**
     * Its presence doubles as the online flag in handleMessage2: when it is null, no link message
     * is handled at all.
     */
    public LinkHandler linkHandler;
    /**
     * Set by the purchase flow; handleMessage2 clears it right after a batch order is started.
     */
    public boolean feeOrderPending;
    public JNIDividePageCallback dividePageCallback;
    public AbsWindow currentWindow2;
    public JNINavigationCallback navigationCallback;
    public BottomBarHelper adLoader;
    public GestureDetector gestureDetector;
    public IdeaMarkController commentLoader;
    /**
     * While true, onTransactCommand ignores every command, so turn-page switching stays frozen
     * during a fee wait.
     */
    public boolean isAwaitingFee;
    /**
     * Passed into handleSerialBookLink; after any serial-book link it is told to refresh.
     */
    public SerialBookHelper adController2;
    public IdeaDialog bookTipsCache;
    public ReadProgressHelper annotationView;
    public boolean fromShelf;
    public boolean isFullScreen;
    public boolean chapterFeeFlag;
    public int layoutState;
    public float brightness;
    public boolean isPaused2;
    public boolean isLayoutReady;
    public Rect visibleRect;
    /**
     * The highlight currently selected; when non-null, setHighlightColor recolors it instead of
     * adding a new highlight.
     */
    public BookHighLight highLight;
    public String bookPath2;
    public boolean isReadyToShow;
    /**
     * When true, an enable_turn_page command only raises isRefreshing instead of turning key and
     * touch input back on.
     */
    public boolean isNoteEmpty;
    public boolean isRefreshing;
    /**
     * Sent as "adid" in the chapter-ad and ad-video reports built in handleMessage2.
     */
    public String adId;
    public String adPosId;
    public String bookId;
    public WindowReadFontList fontListWindow;
    /**
     * Holds the value handleSerialBookLink returns and is fed back into the next call, so state
     * carries across serial-book clicks.
     */
    public boolean serialBookHandled;
    public BookBrowserController bookController;
    /**
     * Ad position names used as keys when ads are requested; these two are the defaults.
     */
    public String readStartAdPos = "ad_read_start";
    public String insertPageAdPos = "ad_insert_page_new";
    /**
     * Both start at -1 and are changed only by other parts of the class.
     */
    public int pageIndex2 = -1;
    public int pendingChapterIndex2 = -1;
    public boolean chapterEnd = false;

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
        eventMapData.page_name = bookController.getBook() != null ? bookController.getBook().mName : "";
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
        return fragment.highLight;
    }

    public static IAdPosManager getAdPosManager2(BookBrowserFragment fragment) {
        return fragment.adPosManager;
    }

    public static void callReloadPage(BookBrowserFragment fragment) {
        fragment.reloadPage();
    }

    public static IdeaDialog getBookTipsCache(BookBrowserFragment fragment) {
        return fragment.bookTipsCache;
    }

    /**
     * Sends a reading-page click event of the given resource type. Nothing is sent when the
     * controller or its book is missing.
     */
    private void clickEventByType(String resType) {
        if (bookController != null && bookController.getBook() != null) {
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("page_type", "reading");
            arrayMap.put("page_name", bookController.getBook().mName);
            arrayMap.put("page_key", String.valueOf(bookController.getBook().mBookID));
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
        BookHighLight selected = highLight;
        if (selected != null) {
            // Recoloring order: change the stored note, tell the engine the item changed, redraw
            // the page, then update the idea marks so they match the new color.
            bookController.changeHighlightColor(selected, color);
            layoutCore.editHighlightItem(highLight.id, highLight.getType(), highLight.getType());
            layoutCore.onRefreshPage(true);
            commentLoader.updateHighlight(highLight);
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
        if ((bookBrowserController != null ? PATH.isInternalBook(bookBrowserController.getBook().mFile) ^ true : true) && Util.toastSdcard()) {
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

        if (isOnline && bookController != null && bookController.getBook() != null) {
            if (!TextUtils.isEmpty(jniMessageStrs.str1)) {
                // curChapIndex is the controller's index. Most lookups below use curChapIndex + 1;
                // for example, index 4 is sent as 5.
                int curChapIndex = bookController.getChapterIndex();
                if ("fee_reload".equals(jniMessageStrs.str1)) {
                    // A fee reload re-requests the current chapter and skips all other routing.
                    mPresenter.reloadFeeChapter(String.valueOf(bookController.getBook().mBookID), curChapIndex);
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
                    loadChapterByTurn(bookController.getBook().mBookID, curChapIndex, ReadPermissionHelper.isAutoBuy());

                    Map<String, String> map2 = new ArrayMap<>();
                    map2.put("page_type", "reading");
                    map2.put("page_name", String.valueOf(bookController.getBook().mName));
                    map2.put("page_key", String.valueOf(bookController.getBook().mBookID));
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
                    map2.put("page_name", String.valueOf(bookController.getBook().mName));
                    map2.put("page_key", String.valueOf(bookController.getBook().mBookID));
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
                        ReadOrder readOrder = BookBrowserPresenter.readOrderMap.get(String.valueOf(bookController.getBook().mBookID) + String.valueOf(curChapIndex + 1));
                        if (readOrder != null) {
                            if (readOrder.mFeePreInfo != null && readOrder.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(readOrder.mFeePreInfo.mAdInfo.mUrl)) {
                                WebPageOpener.open(readOrder.mFeePreInfo.mAdInfo.mUrl, "");
                            }
                        }
                    }
                    return;
                } else if ("recharge_options_href".equals(jniMessageStrs.str1)) {
                    if (BookBrowserPresenter.readOrderMap != null && BookBrowserPresenter.readOrderMap.size() > 0) {
                        ReadOrder readOrder = BookBrowserPresenter.readOrderMap.get(String.valueOf(bookController.getBook().mBookID) + String.valueOf(curChapIndex + 1));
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
                                LocalConfig.getInstance().putString("localBookVideo", "close");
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
                arrayMap.put("posid", bookController.getBook().mBookID + "_pos_" + bookController.getChapterIndex());
                AdReporter.getInstance().report(getActivity(), 1, arrayMap);
                linkHandler.openChapterAd(getActivity(), jniMessageStrs.str1);
                return;
            } else if (jniMessageStrs.str1.startsWith("iReaderGiftSend://1")
                    || jniMessageStrs.str1.startsWith("iReaderGiftSend://2")
                    || jniMessageStrs.str1.startsWith("iReaderGiftAudio://")
                    || jniMessageStrs.str1.startsWith("iReaderGiftAudioTip://")) {
                linkHandler.handleGiftLink(getActivity(),
                               jniMessageStrs.str1, bookController.getBook().mBookID,
                               bookController.getBook().mName, bookController.getChapterIndex());
                return;
            } else if (jniMessageStrs.str1.startsWith("iReaderSerialBook://")
                    || jniMessageStrs.str1.startsWith("iReaderSerialBookShelf://")
                    || jniMessageStrs.str1.startsWith("iReaderSerialBookMore://")) {
                // The handler's result is stored so the next serial-book click starts from it.
                serialBookHandled = linkHandler.handleSerialBookLink(getActivity(),
                               adController2, jniMessageStrs.str1, bookController.getBook().mBookID, serialBookHandled);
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
                openBbsPage();
                return;
            } else if (jniMessageStrs.str1.startsWith("iReaderAddShelf://")) {
                // A net type of -1 is treated as offline and only shows a toast.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.online_net_error_add_shelf);
                } else {
                    if (adLoader != null && adLoader.recommendData != null) {
                        ChapterRec.LocalBookRecommendBean.BooksBean booksBean = BottomBarHelper.findBookById(jniMessageStrs.str1.substring(18), adLoader.recommendData);
                        if (booksBean != null) {
                            PluginRely.addToBookShelf(booksBean.getId());
                            ArrayMap<String, String> arrayMap = new ArrayMap<>();
                            arrayMap.put("policy", adLoader.recommendData.getRecType());
                            ChapRecEvent.onAddShelfClick(bookController.getBook().mName, booksBean, arrayMap);
                            ChapRecEvent.onAddShelf(getBookIdString(), bookController.getBook().mName, booksBean);
                        }
                    }
                }
                return;
            } else if (jniMessageStrs.str1.startsWith("iReaderChapRec://")) {
                // Recommendation link: the scheme is stripped, the click type and book index are
                // parsed, and the matching event is logged. The URL opens whenever recommendation
                // data exists, even when the index is invalid and no event is logged.
                if (adLoader != null && adLoader.recommendData != null) {
                    String link = jniMessageStrs.str1.replace("iReaderChapRec://", "");
                    // Stays -1 (no result expected) unless the detail page is opened below.
                    int requestCode = -1;
                    String recParameter = BottomBarHelper.parseParams(link);
                    String clickType = BottomBarHelper.getParam(recParameter, "type");
                    int bookIndex = BottomBarHelper.getBookIndex(recParameter);
                    ChapterRec.LocalBookRecommendBean.BooksBean booksBean = BottomBarHelper.getBookAt(bookIndex, adLoader.recommendData);
                    if (bookIndex >= 0 && booksBean != null) {
                        String bookName = bookController.getBook().mName;
                        ArrayMap arrayMap = new ArrayMap<>();
                        arrayMap.put("policy", adLoader.recommendData.getRecType());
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
                    PluginNavigator.open(true, getActivity(), url, null, requestCode, true);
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
                arrayMap.put("posid", bookController.getBook().mBookID + "_pos_" + bookController.getChapterIndex());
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

}
