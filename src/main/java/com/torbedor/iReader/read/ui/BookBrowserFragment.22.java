/*
 * Opens or closes the reading menu bar over the book reader. showMenu first checks that a book is
 * open, no guide is showing and the page has no ad. It then toggles the menu. If the menu can
 * close, it dismisses the window flagged 900000000. Otherwise it prepares the system bars and
 * posts a runnable that checks the same state again, builds a fresh ReadMenu_Bar and wires its
 * brightness, menu, idea, red-point and audio listeners to layoutCore, bookController,
 * configChanger and mControl. Finally it shows the bar under that same flag.
 */
package com.torbedor.iReader.read.ui;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import bc.PluginInstaller;
import bc.PluginUpdateCheck;
import be.VipStateChecker;
import cc.PluginNavigator;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

import d7.WebPageOpener;

import fd.ReadEventTracker;

import ic.BookBrowserController;
import ic.OnlineReadPresenter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ka.AdFreeManager;

import qc.ReadHelper;

import re.BookBrowserPresenter;

import va.IdeaDialog;

import ya.ChapterGraphManager;

import zc.FragmentListener;
import zc.ReadMenuPopup;

/**
 * Reader fragment that also receives layout-engine events and token loading through the
 * implemented callback interfaces; its public fields are state shared with the helpers that
 * showMenu calls.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
	implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,
	FragmentListener, JNIChapterGraphKeywordCallback {

	public boolean isAdShowing;
	/**
	 * Layout engine for the open book; showMenu returns early while this is null or reports no
	 * opened book, and the posted menu code queries it for page properties.
	 */
	public LayoutCore layoutCore;
	/**
	 * Source of the render config (font family and size) and the target of brightness and
	 * night-mode changes made from the menu.
	 */
	public ConfigChanger configChanger;
	public HighLighter highLighter;
	public Searcher searcher;
	public ReadHelper readHelper;
	public TWSManager twsManager;
	public boolean isTwsEnabled;
	public JNINavigationCallback navigationCallback;
	/**
	 * Copied into each newly built menu bar and into the menu-open exposure event as "1" or "0".
	 */
	public boolean isListenRead;
	/**
	 * Used to post the delayed idea-guide check, so it must be non-null once a book is opened.
	 */
	public FrameLayout contentLayout;
	/**
	 * Copied into the menu bar through setIsAIRead each time the bar is rebuilt.
	 */
	public boolean isAiMode;
	public boolean isViewCreated;
	public boolean isBookOpening;
	public boolean isFirstLoad;
	public int currentChapter;
	public float touchDownY;
	public long openTime;
	public boolean isTimeStarted;
	public boolean isInBackground;
	public String bookPath;
	public String bookUrl;
	public AbsWindow currentWindow;
	public String chapterName;
	public boolean isLocked;
	public boolean isJumping;
	/**
	 * Supplies the book item, bookmarks and local/online status; the posted menu code dereferences
	 * it without a null check when building the bar.
	 */
	public BookBrowserController bookController;
	public boolean isFromShelf;
	public GuideUI guideUI;
	public String adReadStartKey = "ad_read_start";
	public String adInsertPageKey = "ad_insert_page_new";
	/**
	 * Starts at -1 before any page index is assigned.
	 */
	public int pageIndex = -1;
	public int pageIndex2 = -1;
	public Time readTime = new Time();
	public boolean isAutoReading = false;
	public MotionEvent downEvent = null;
	public MotionEvent moveEvent = null;
	public MotionEvent upEvent = null;
	public String extraText = "";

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
		contentLayout.postDelayed(new Runnable() {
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
					// "theme_bg_yejian" is stored through setVerticalLayout and then read back for
					// setNightCheck.
					setVerticalLayout(BookBrowserFragment.this,
							ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"));
					getReadMenuBar(BookBrowserFragment.this).setNightCheck(isVerticalLayoutOf(BookBrowserFragment.this));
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
							if (isAutoScrollPendingOf(BookBrowserFragment.this)) {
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

					hideReadMenuBar(BookBrowserFragment.this, getReadMenuBar(BookBrowserFragment.this));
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
							Bundle bundle = IdeaDialog.createArgs(pageContent, "", isShareIdea,
									bookController != null && bookController.getBookItem() != null
									&& bookController.getBookItem().mBookID > 0);
							restoreInstanceState(BookBrowserFragment.this, bundle);
							setIdeaDialog(BookBrowserFragment.this, new IdeaDialog(getActivity(), new IdeaDialog.IdeaEditCallback() {
								@Override
								public void onEdit(String content, String shareContent, boolean isShareIdea) {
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
							getNoteManager(BookBrowserFragment.this).show();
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
								showGotoWindow(BookBrowserFragment.this);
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
								((BookBrowserPresenter) getPresenter(BookBrowserFragment.this)).reloadChapter();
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
								if (AdFreeManager.getInstance().isPluginReady("type_tts")) {
									mControl.dissmiss(windowFlag);
									refreshSurface(BookBrowserFragment.this);
								} else {
									AdFreeManager.getInstance().loadPlugin("type_tts", new Callback() {
										@Override
										public void onReply(Bundle params, Object... sender) {
											if (params == null) {
												return;
											}
											boolean b_open = params.getBoolean("param_result", false);
											if (b_open) {
												mControl.dissmiss(windowFlag);
												refreshSurface(BookBrowserFragment.this);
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
								getIdeaLoader(BookBrowserFragment.this).loadChapterIdeas(
										getChapterIndex(BookBrowserFragment.this) + 1, getIdeaBookId(BookBrowserFragment.this));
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
								if (getShelfListener(BookBrowserFragment.this) != null) {
									getShelfListener(BookBrowserFragment.this).onAddedToShelf();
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
							case 38:
								mControl.dissmiss(windowFlag);
								showReadSettings(BookBrowserFragment.this);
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
								// The book detail page opens only when a book URL exists, and it
								// receives that URL under the "bookid" key.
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
								reloadBookState();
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
							case 3:
								openCatalog(BookBrowserFragment.this);

								ReadEventTracker.trackCatalog(getBookIdString(), getBookName());
								break;
							case 4:
								dispatchWindow(BookBrowserFragment.this, getReadMenuBar(BookBrowserFragment.this));
								break;
							case 5:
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
							case 7:
								startAutoRead(BookBrowserFragment.this);
								break;
							case 9:
								resetReadState(BookBrowserFragment.this);
								break;
							case 14:
								refreshMenu(BookBrowserFragment.this);
								break;
							case 38:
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
								if (ReadMenuPopup.getUnreadCount(getBookId2()) > 0 || (getBookId2() > 0 && ChapterGraphManager.getInstance().isEnabled() && !ChapterGraphManager.getInstance().isRedPointShown())) {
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
					if (isFreeAdEnabled()) {
						getReadMenuBar(BookBrowserFragment.this).showFreeAdButton();
					} else {
						getReadMenuBar(BookBrowserFragment.this).hideFreeAdButton();
					}
				}
				}
			}, isImmersive ? 100 : 0);
		}
	}
}
