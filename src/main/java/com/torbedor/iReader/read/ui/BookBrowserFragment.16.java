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
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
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
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowIdea;
import viewutil.ListHeightCalculator;

import reader.BookBrowserController;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import presenter.BookBrowserPresenter;

import readhelper.FragmentListener;
import readhelper.ChapterHelper;
import readhelper.ReadLayoutHelper;
import page.PageController;
import chaptergraph.ChapterGraphHelper;
import catalog.BannerController;
import catalog.BookMarkTab;
import catalog.CatalogListener;
import catalog.ChapterTab;
import catalog.NoteTab;
import idea.IdeaMarkController;
import download.BookDownloadManager;
import cloud.BookCloudManager;
import ideadb.IdeaDbManager;
import app.pay.BehaviorLogger;
import note.IdeaKeyHelper;
import windowstate.WindowStateChecker;
import ad.AdChapterBuilder;

/**
 * The fragment acts as the native core's event callback, token loader and chapter-graph keyword
 * callback, so the core calls back into it directly. initHighLighter also registers it as the
 * highlighter's insert-ad listener.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {
    public boolean isFullScreen;
    public BookView bookView;
    public View rootView;
    public GestureDetector gestureDetector;
    public AbsWindow activeWindow;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public BookBrowserController bookController;
    public LayoutCore layoutCore;
    public Activity_BookBrowser_TXT activity;
    public boolean isPaused;
    public String bookId;
    public String adPosId;
    public String bookPath;
    public String adReadStartKey = "ad_read_start";
    public boolean hasNoteChanged;
    /**
     * Besides its name, applyNoteChange uses this value as the key when it reloads the current
     * highlight from the database.
     */
    public long startTime;
    public Rect visibleRect;
    public ConfigChanger configChanger;
    /**
     * Loaded lazily by applyNoteChange when it is still null, and used as the target of every idea
     * call made there.
     */
    public BookHighLight highLight;
    public SystemBarTintManager systemBarTint;
    public HighLighter highLighter;
    /**
     * -1 means the size is not known yet. updateForceFullscreen divides height by width, so with
     * both at -1 the ratio is 1.0 and never triggers the tall-screen rule.
     */
    public int screenWidth = -1;
    public int screenHeight = -1;
    public boolean isAutoReading = false;
    /**
     * ConfigChangeListener compares this id against the list of changed config ids, so -1 matches
     * only if -1 is in that list.
     */
    public int configId = -1;
    public ReadLayoutHelper bookPresenter;
    public int chapRetryCount;
    public int pageIndex;
    public JNINavigationCallback navigationCallback;
    public ChapterHelper chapterListener;
    public boolean isNoteEmpty;
    public boolean isVertical;
    public BroadcastReceiver broadcastReceiver;
    /**
     * isRefreshPending is cleared only after onRefreshPage(true) returns. While the flag is still
     * true, a refresh queued through this runnable has not finished.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            layoutCore.onRefreshPage(true);
            isRefreshPending = false;
        }
    };
    public boolean isRefreshPending = false;
    public BannerController bookInfoView;
    public WindowBase currentWindow;
    public boolean isAutoBrightness = false;
    public EnableRunnable enableRunnable;

    /**
     * Holds the fragment through a WeakReference so a registered listener does not keep a closed
     * fragment alive. The reference is read again at each step, so the method does nothing once
     * the fragment has been collected.
     */
    public static class ConfigChangeListener implements IdeaMarkController.IdeaMarkListener {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<BookBrowserFragment>(fragment);
        }

        @Override
        public void onReadConfigChanged(boolean changed, ArrayList<Integer> list) {
            // The config change is applied only if this fragment's configId is in the list. For
            // example, configId 3 with list [1, 3] applies it, and list [1, 2] ignores it. Integer
            // equality is used because the list holds boxed values.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().layoutCore != null && list.contains(fragmentRef.get().configId)) {
                fragmentRef.get().layoutCore.applyConfigChange();
            }
        }
    }

    public ConfigChangeListener configListener;
    public IdeaMarkController ideaMarkController;
    public PageController ttsController;
    public ChapterGraphHelper bookRecommendHelper;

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

    /**
     * One of several identical static bridges below that return mPresenter, so code outside the
     * class can reach the presenter without a direct field access.
     */
    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callApplyNoteChange(BookBrowserFragment fragment, String note, boolean added, String previousNote, boolean previousAdded, boolean keepNote) {
        fragment.applyNoteChange(note, added, previousNote, previousAdded, keepNote);
    }

    public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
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
                if (this.highLight == null) {
                    this.highLight = DBAdapter.getInstance().queryHighLightByKeyID(this.startTime);
                }
                if (this.highLight != null && this.highLight.mIdea != null) {
                    // noteType 1 marks an added note and 2 any other, the same mapping
                    // addPercentIdea uses.
                    this.highLight.mIdea.noteType = added ? 1 : 2;
                    LocalIdeaBean localIdeaBean = this.highLight;
                    String bookKey = IdeaKeyHelper.getBookKey(this.bookController.getBook());
                    // The unique key is built from the book key and the highlight's start and end
                    // positions, so the same range in the same book always yields the same key.
                    localIdeaBean.unique = IdeaKeyHelper.getUniqueKey(bookKey, this.highLight.positionS, this.highLight.positionE);
                    // A chapterId of 0 means the idea has no position yet. It is filled from the
                    // core's current highlight paragraph, with the chapter index stored 1-based,
                    // so core index 4 becomes chapterId 5.
                    if (this.highLight.mIdea.chapterId == 0) {
                        this.highLight.mIdea.chapterId = this.layoutCore.getHighlightParagraphChapterIndex() + 1;
                        this.highLight.mIdea.paragraphId = this.layoutCore.getHighlightParagraphID();
                        this.highLight.mIdea.paragraphOffset = this.layoutCore.getHighlightParagraphSrcOff();
                        this.highLight.mIdea.notesId = this.highLight.id;
                        this.highLight.mIdea.chapterName = TextUtils.isEmpty(this.layoutCore.getChapterNameCur()) ?
                                String.format(APP.getString(R.string.idea_from_chapter), this.bookController.getChapterIndex() + 1) : this.layoutCore.getChapterNameCur();
                        this.ideaMarkController.updateIdea(this.highLight);
                    }
                }
                this.bookController.updateRemark(this.highLight, note);
                // By Java precedence this reads (not previousAdded and note non-empty and not
                // keepNote) or not added. An empty note can therefore reach the first branch only
                // when added is false.
                if (!previousAdded && !TextUtils.isEmpty(note) && !keepNote || !added) {
                    if (TextUtils.isEmpty(note)) {
                        if (!keepNote) {
                            // With an empty note and keepNote false, the idea is removed. It is
                            // also refreshed when it was not previously added.
                            this.ideaMarkController.removeIdea(this.highLight);
                            if (!previousAdded) {
                                this.ideaMarkController.refreshIdea(this.highLight, false);
                            }
                        }
                    } else if (!added) {
                        // In this branch note is non-empty, so noteWasEmpty is false and the flag
                        // reduces to "not keepNote and not previousAdded". For example, keepNote
                        // false and previousAdded false give true.
                        boolean noteRemainsNonEmpty = (!keepNote || noteWasEmpty) && !previousAdded;
                        this.ideaMarkController.syncIdea(this.highLight, noteRemainsNonEmpty, null);
                    } else {
                        // Reaching here needs a non-empty note and keepNote false, so noteWasEmpty
                        // == keepNote is always true and the refresh below always runs.
                        boolean unchangedEmptyState = noteWasEmpty == keepNote;
                        this.ideaMarkController.syncIdea(this.highLight, unchangedEmptyState, null);
                        if (!noteWasEmpty) {
                            this.ideaMarkController.refreshIdea(this.highLight, false);
                        }
                    }
                } else {
                    // Covers every other combination, for example an added note that was already
                    // added, where only the stored idea is updated.
                    this.ideaMarkController.updateIdea(this.highLight);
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

    public static FragmentPresenter accessPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static BannerController setBookInfoView(BookBrowserFragment fragment, BannerController view) {
        fragment.bookInfoView = view;
        return view;
    }

    public static ConfigChangeListener getConfigListener(BookBrowserFragment fragment) {
        return fragment.configListener;
    }

    /**
     * Java precedence makes this (landscape and no free ad shown) or height/width at least 1.89. A
     * 1080×2160 screen gives 2.0 and forces it. A 1080×2040 screen gives about 1.889, so it
     * depends on the orientation rule.
     */
    private void updateForceFullscreen() {
        if (!this.activity.isScreenPortrait() && !isFreeAdShown() || this.screenHeight * 1.0F / this.screenWidth >= 1.89F) {
            this.layoutCore.setForceFullscreenBgContainLayout(true);
        } else {
            this.layoutCore.setForceFullscreenBgContainLayout(false);
        }
    }

    /**
     * True only when none of the four window ids is showing and WindowStateChecker reports nothing
     * open.
     */
    private boolean isNoOverlayShowing() {
        return !this.mControl.isShowing(900000001) && !this.mControl.isShowing(900000000) && !this.mControl.isShowing(800000000) && !this.mControl.isShowing(900000004) && !WindowStateChecker.isShowing();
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
        int listHeight = (ideaListAdapter == null || ideaListAdapter.getCount() == 0) ? dipToPixel : ListHeightCalculator.getListHeight(listView, ideaListAdapter, 3, (this.bookView.getMeasuredWidth() - lrMargin) << 1);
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

    public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callShowIdeaPopup(BookBrowserFragment fragment, boolean flag, int first, int second, int third, String text, ListLoadHandler handler) {
        fragment.showIdeaPopup(flag, first, second, third, text, handler);
    }

    public static FragmentPresenter readPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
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
        bean.bookId = this.bookController.getBook().mID;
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
                    String id = controller != null && controller.getBook() != null ? "" + BookBrowserFragment.this.bookController.getBook().mBookID : "0";
                    BookCloudManager.getInstance().setCallback(id, null);
                } else {
                    BookDownloadManager.getInstance().setCallback(null);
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

    public static FragmentPresenter presenterFor(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static IdeaListAdapter callAdapterOf(BookBrowserFragment fragment, ListView listView, boolean up) {
        return fragment.adapterOf(listView, up);
    }

    public static FragmentPresenter takePresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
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
                SystemBarUtil.setSystemBarEnabled(this.systemBarTint, false);
                bar.setBarPadding(0);
            }
        }
    }
}
