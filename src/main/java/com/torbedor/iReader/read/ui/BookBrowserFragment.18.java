/*
 * Builds the reading screen's pop-ups for text selection, notes and dictionary lookups, and loads
 * a per-book recommendation. A long-press selection opens showHighlightMenu, which builds a
 * WindowReadHighlight from the selected text in layoutCore, then routes each button action and
 * dictionary tap to the fragment's helpers. The note action leads to showIdeaEditor, which builds
 * an IdeaDialog; on submit it creates or reuses a highlight and then stores the note.
 * loadBookRecommend reads a cached recommendation on a background thread while it is fresh, and
 * otherwise requests a new one. These paths share layoutCore, bookController, highLight, adLoader,
 * bookTipsCache and the window controller mControl.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import chapter.ChapterHelper;
import chapter.FragmentListener;

import com.alibaba.fastjson.JSON;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.voice.entity.Relation;

import controller.BookBrowserController;
import controller.HighlightController;

import dictplugin.DictPluginHelper;

import executor.TaskExecutor;

import idea.IdeaDialog;
import idea.IdeaMarkController;

import java.util.ArrayList;

import note.IdeaGroupItem;

import page.PageController;

import prefs.AppPreferences;

import presenter.BookBrowserPresenter;

import progress.ProgressHelper;

import recommend.BottomBarHelper;

import tracker.ReadEventTracker;

import util.DeviceUtil;
import util.StringUtil;

import web.WebPageOpener;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback,
        JNITokenLoader , FragmentListener, JNIChapterGraphKeywordCallback {
    /**
     * Layout engine that supplies the selected or highlighted text, the current chapter index and
     * highlight positions to every pop-up in this class.
     */
    public LayoutCore layoutCore;
    public ProgressHelper progressHelper;
    public boolean isChapterBuying;
    public PageController pageController;
    public ChapterHelper chapterHelper;
    public JNINavigationCallback navigationCallback;
    public int controlBarHeight;
    /**
     * Created lazily by loadBookRecommend; its recommendBean holds the parsed cached
     * recommendation, or null when parsing failed.
     */
    public BottomBarHelper adLoader;
    /**
     * Supplies any existing idea text for a chapter and paragraph group when the note editor opens
     * on a highlighted paragraph.
     */
    public IdeaMarkController commentLoader;
    public BookView bookView;
    public boolean isFullScreen;
    /**
     * Holds the IdeaDialog most recently built by showIdeaEditor, so it outlives the method that
     * shows it.
     */
    public IdeaDialog bookTipsCache;
    public Relation relation;
    public ReadingHelper readingHelper;
    public boolean isToolbarVisible;
    public int chapterCount;
    public boolean noteEnabled;
    public boolean noteDialogEnabled;
    public boolean isPlaying;
    public boolean isDrawing;
    public boolean isSlidePaging;
    public boolean pendingRefresh;
    public int pageTurnMode;
    public float lastTouchY;
    public boolean isPageLoaded;
    /**
     * Queried by the highlight menu for the dictionary plugin's info, version and segmenter; the
     * dictionary link for tag 5 changes depending on whether the segmenter is present.
     */
    public DictPluginHelper bookDetailCache;
    /**
     * Highlight that the selection menu works on; it stays null when the menu opens for a fresh
     * selection, and the menu then reads its text and colour from layoutCore instead.
     */
    public BookHighLight highLight;
    public boolean isBookOpened;
    public boolean isLayoutReady;
    public boolean hasShownGuide;
    public boolean isPaused;
    public String filePath;
    public String fileName;
    public boolean isRestored;
    public BookBrowserController bookController;
    public boolean isFirstPage;
    public String History = "ad_insert_page_new";
    /**
     * The -1 starting values of this field and of the two below mean that no index or id has been
     * recorded yet.
     */
    public int lastPageIndex = -1;
    public Time time = new Time();
    public MotionEvent lastMotionEvent = null;
    public boolean isExiting = false;
    public int lastChapterIndex = -1;
    public int lastHighlightId = -1;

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
        long updateTime = AppPreferences.getInstance().getLong(cacheKey, 0L);
        int version = PluginRely.getAPIVersion();
        // The plugin API version is compared with the stored app version. A higher API version
        // means the cache came from an older install, so it is skipped.
        int currVersion = AppPreferences.getInstance().getInt("iReader_version", 0);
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
            chapterIdea = commentLoader.getIdeaContent(layoutCore.getHighlightParagraphChapterIndex() + 1, param4);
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
            public void onIdeaSubmit(String param1, String param2, boolean isComment) {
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
                        applyNoteUpdate(BookBrowserFragment.this, param1, isComment, param2, finalOnlySelf, finalIsEmpty);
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
        turnToSerializedChapter(x1, y1, false, null);
    }

    /**
     * Builds and shows the selection pop-up for the pressed point. focusable decides whether
     * closing the pop-up also clears the highlighter picture and leaves highlight mode.
     */
    private final void showHighlightMenu(final TwoPointF pressPoint, final boolean focusable, final boolean isMenuOpen) {
        // For a fresh selection the previous highlight is dropped, so the colour, rubber and text
        // below all come from the current layoutCore selection.
        if (!isMenuOpen) {
            highLight = null;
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
        int itemWidth = topPannelWidth - DeviceUtil.getWindowPadding()[0] * 2;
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
        if (highLight != null) {
            highlightWindow.setShowRubber(true);
            curHighLightColor = highLight.color;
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
                    case 0:
                        BookBrowserFragment.resetLayout(BookBrowserFragment.this);
                        break;
                    case 1:
                        BookBrowserFragment.notifyPageChanged(BookBrowserFragment.this, -36352);
                        break;
                    case 2:
                        BookBrowserFragment.notifyPageChanged(BookBrowserFragment.this, -11093194);
                        break;
                    case 3:
                        BookBrowserFragment.notifyPageChanged(BookBrowserFragment.this, -12408335);
                        break;
                    case 4:
                        BookBrowserFragment.notifyPageChanged(BookBrowserFragment.this, -6004769);
                        break;
                    case 5:
                        BEvent.event("ps_delete");
                        BookBrowserFragment.refreshReadUi(BookBrowserFragment.this);
                        ReadEventTracker.trackHighlightChange(getBookIdString(), getBookName());
                        break;
                    case 6:
                        BookBrowserFragment.callRefreshPage(BookBrowserFragment.this);
                        ReadEventTracker.trackHighlightOption(getBookIdString(), getBookName());
                        break;
                    case 7:
                        // Copying is blocked only when a controller exists and reports canCopy
                        // false. In that case a toast is shown, triggerOnLoadFinished runs, and
                        // the method returns before the copy is tracked.
                        if (bookController != null && !bookController.canCopy()) {
                            APP.showToast(R.string.book_forbiden_copy);
                            BookBrowserFragment.triggerOnLoadFinished(BookBrowserFragment.this);
                            return;
                        }
                        BookBrowserFragment.triggerLayoutUpdate(BookBrowserFragment.this);
                        ReadEventTracker.trackCopy(getBookIdString(), getBookName());
                        break;
                    case 8:
                        BookBrowserFragment.triggerCloseSequence(BookBrowserFragment.this);
                        ReadEventTracker.trackShare(getBookIdString(), getBookName());
                        break;
                    case 9: {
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
                    case 10: {
                        int installStatus = WindowReadHighlight.mInstallDictStatus;
                        // Install status 3 or 2 opens showTtsUpdateDialog, and status 1 reloads
                        // the book. triggerOnLoadFinished and the version record run for every
                        // status.
                        if (installStatus == 3 || installStatus == 2) {
                            showTtsUpdateDialog();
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
                    case 11:
                        BookBrowserFragment.applyChapterStateOf(BookBrowserFragment.this, local, false);
                        ReadEventTracker.trackHighlightChange(getBookIdString(), getBookName());
                        break;
                    case 12: {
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
                            BookBrowserFragment.updateReadRecord(BookBrowserFragment.this, false, BookBrowserFragment.getBookUrl(BookBrowserFragment.this),
                                    "" + bookController.getCurrentChapterId(), word);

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
        if (highLight != null) {
            highLightStr = highLight.summary;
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
            String segmenter = bookDetailCache != null ? bookDetailCache.getSegmenter() : null;
            highlightWindow.setDictText(highLightStr, segmenter, isParticiple, isOldVersion);
        }
        // The final placement uses the measured view size together with the padding, offsets and
        // press point worked out at the top.
        highlightWindow.setParams(padding, topPannelTop, itemWidth, itemHeight, pressPoint,
                mScreenW, mScreenH, 0, offsetY, topPannelW);
    }
}
