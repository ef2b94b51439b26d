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
package com.torbedor.iReader.read.ui;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import aa.BookCloudManager;

import bd.BannerController;

import ee.StringUtil;

import fd.BookTypeHelper;

import ic.BookBrowserController;
import j9.GiftManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import la.BookShelfManager;

import mc.EventTracker;

import mg.ReportSender;
import org.json.JSONObject;

import qc.PageController;

import r6.EventReporter;

import re.BookBrowserPresenter;

import va.IdeaMarkController;

import ya.ChapterGraphManager;

import zc.FragmentListener;
import zc.ChapterHelper;
import zc.LinkHandler;
import zc.PageDivider;
import zc.ReadLayoutHelper;

/**
 * Acts as the engine's event, token and chapter-graph keyword callback and as the EPUB font switch
 * observer, so the native layout engine and global observers call back into this instance.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
		implements GlobalObserver.EpubFontSwitchObserver,
		JNIEventCallback, JNITokenLoader, FragmentListener,
		JNIChapterGraphKeywordCallback {

	public LayoutCore layoutCore;
	public HighLighter highLighter;
	public ReadDuration readDuration;
	public Searcher searcher;
	public boolean isVerticalLayout;
	public ReadDuration adReadDuration;
	public PageController ttsController;
	public BookBrowserAudioLayout audioLayout;
	public TWSManager twsManager;
	public boolean bookOpened;
	public ChapterHelper chapterHelper;
	public LinkHandler linkHandler;
	/**
	 * Uses a package-qualified type name as declared; the code shown here never assigns it.
	 */
	public xc.BookReadHelper bookReadHelper;
	public boolean isPaused;
	public int bookDetailMode;
	public boolean needRefresh;
	public CountDownTimer countDownTimer;
	public String bookPath;
	public InsertPageAdContainerFrameLayout bookContainer;
	public View.OnKeyListener keyListener;
	public AdFrameLayout adContainer;
	public LinearLayout adLayout;
	public JNIDividePageCallback dividePageCallback;
	public JNINavigationCallback navigationCallback;
	public BroadcastReceiver broadcastReceiver;
	public l9.ChapterRecommendHelper chapterRecommendHelper;
	public IdeaMarkController commentLoader;
	public BookView bookView;
	public m9.AdController adController2;
	public ReadLayoutHelper bookPresenter;
	public va.AdventureDialog huoshanAdventureDialog;
	public PageDivider bookInfo;
	public KnowledgeFloatView knowledgeFloatView;
	public zc.BookHelper bookHelper;
	public ConfigChangeListener configListener;
	public boolean knowledgeShown;
	public FrameLayout container;
	public BannerController bookInfoView;
	public int brightnessLevel;
	public boolean isLoading;
	public boolean chapterFeeFlag;
	public boolean isFullScreen;
	public int gestureMode;
	public float touchDownY;
	public boolean isTouching;
	public String bookDetailData;
	public boolean isScrolling;
	public String bookName;
	public BookHighLight bookHighLight;
	public boolean pageReady;
	public long lastTouchTime;
	public LayoutInflater layoutInflater;
	public int touchSlop;
	public boolean isRestarting;
	public boolean isReloading;
	public String adId;
	public WindowCustomBackgroundTheme backgroundThemeWindow;
	public boolean audioCheckPending;
	public String bookUrl;
	/**
	 * Reset to zero on every onCreateView.
	 */
	public int chapRetryCount;
	public String bookId;
	public Activity_BookBrowser_TXT activity;
	public View rootView;
	public zc.PageHelper pageHelper;
	public BookBrowserController bookController;
	public IReadWidget readWidget;
	public GuideUI guideUI;
	public String chapterName;
	public boolean canFinishAfterResult;
	/**
	 * Default ad position keys, kept as fields so one instance can use other keys.
	 */
	public String readStartAdPos = "ad_read_start";
	public String insertPageAdPos = "ad_insert_page_new";
	/**
	 * -1 means no chapter or page has been recorded yet.
	 */
	public int lastChapterIndex = -1;
	public int lastPageIndex = -1;
	public Time time = new Time();
	public boolean isExiting = false;
	/**
	 * Null until an auto-flip touch event is stored.
	 */
	public MotionEvent autoFlipDownEvent = null;
	public boolean firstLoad = true;
	/**
	 * Turned back on after every handled 4096 result, because that branch can suspend vertical
	 * auto-scroll.
	 */
	public boolean autoScrollEnabled = true;
	public String bookType = "";
	public boolean isAdShown = false;
	/**
	 * Chapter passed to startSerializedEpubOrderTask after an order result; -1 means none, and it
	 * is cleared with isAdShown each time a result is consumed.
	 */
	public int pendingChapterIndex2 = -1;
	/**
	 * Six density-independent pixels turned into device pixels once, when the instance is built.
	 */
	public int edgePadding = Util.dipToPixel2(6);
	public int pendingChapterIndex = -1;
	public boolean adShowing = false;
	/**
	 * Set only when onCreateView applies a pending chapter position from the launch arguments.
	 */
	public boolean autoBuy = false;
	public boolean hasReported = false;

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
				if(bookController.getBook() != null && TextUtils.isEmpty(bookId)) {
					bookId = String.valueOf(bookController.getBook().mBookID);
					j8.RecentBookHistory.getInstance().addBook(bookController.getBook().mBookID);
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
				bookController.getBook().mShelfHide = isShelfHide;
			}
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
		adLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_container);
		this.container = (FrameLayout) rootView.findViewById(R.id.brower_txt_id);
		bookContainer = (InsertPageAdContainerFrameLayout) rootView.findViewById(R.id.book_container);
		adContainer = (AdFrameLayout) rootView.findViewById(R.id.ad_container);
		knowledgeFloatView = (KnowledgeFloatView) rootView.findViewById(R.id.float_knowledge);
		knowledgeFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps that come too fast one after another, so one tap cannot record the
				// read twice.
				if (Util.inQuickClick()){
					return;
				}
				updateReadRecord(true, getBookUrl(), "", "");
			}
		});
		knowledgeFloatView.closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setKnowledgeFloatViewVisible(false);
			}
		});
		// Both containers keep a reference back to this fragment.
		bookContainer.setFragment(this);
		adContainer.setFragment(this);
		ConfigMgr.getInstance().mBakDBBookOpening = false;
		EventTracker.getInstance().setSource("");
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

		FileDownloadManager.getInstance().removeRecommedDb(bookPath, bookController.getBook().mType, getBookId2());

		// Turns the stored position into a chapter index for the presenter; a book with no saved
		// position starts at chapter 0.
		String position = bookController.getPosition();
		int position_statement;
		if (StringUtil.isEmpty(position)) {
			position_statement = 0;
		} else {
			position_statement = core.getPositionChapIndex(position);
		}
		bookType = BookTypeHelper.getTypeName(bookController.getBook().mType);
		mPresenter.loadBook(bookController.getBook(), position_statement,bookType);
		// The fragment starts in the paused state when the book reports new chapters, for example
		// mNewChapCount of 2.
		isPaused = 	bookController.getBook().mNewChapCount > 0;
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

		tb.ReadSessionManager.getInstance().start(bookController.getBook().mID);
		// Only on API levels 14 to 22 and only for one device brand, the navigation bar is hidden
		// on the reading container.
		if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 14) {
			if (!TextUtils.isEmpty(android.os.Build.BRAND)
					&& "Meizu".equalsIgnoreCase(android.os.Build.BRAND)) {
				this.container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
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
		configListener = new ConfigChangeListener(this);
		commentLoader = new IdeaMarkController(bookController.getBook());
		bookController.setIdeaMarkRef(new WeakReference<>(commentLoader));
		IntentFilter filter = new IntentFilter("action_delete_idea");
		ActionManager.registerBroadcastReceiver(ideaActionReceiver, filter);
		// Two separate duration trackers, one for plain reading and one for listening.
		readDuration = ReadDuration.create().setReadType("read");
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
		loadEndAd(getBookKey());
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
			if (backgroundThemeWindow != null) {
				backgroundThemeWindow.resetCurrentTheme();
				WindowReadFont windowReadFont = (WindowReadFont) mControl.getWindow(900000001);
				if (windowReadFont != null) {
					windowReadFont.changeThemeSelected(backgroundThemeWindow.getCustomSummary());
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
				ttsController.stopTts(BID.TTSStopBy.fee, true);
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
			bookView.requestLayout();
			initPageLayout();
			// The screen direction is toggled only when the requested orientation equals the
			// configured mScreenDirection, no book is loading, the app is not in multi-window
			// mode, and no ad is on screen.
			if(activity.getRequestedOrientation() == ConfigMgr.getInstance().getReadConfig().mScreenDirection &&
					!isLoadingBook() && !APP.isInMultiWindowMode){
				if (adController2 == null || !adController2.isShowing()) {
					toggleScreenDirection();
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
			l9.ChapterRecommendHelper helper = chapterRecommendHelper;
			if (helper == null) {
				return;
			}
			ChapterRec.LocalBookRecommendBean recommendBean = helper.recommendBean;
			// Missing helper data, an interval of zero or less, or an empty book list returns at
			// once and skips the common tail.
			if (recommendBean == null || recommendBean.getChapterInterval() <= 0
					|| chapterRecommendHelper.recommendBean.getBooks() == null
					|| chapterRecommendHelper.recommendBean.getBooks().size() == 0) {
				return;
			}
			// the pending index is consumed once
			int bookIndex = l9.ChapterRecommendHelper.pendingBookIndex;
			l9.ChapterRecommendHelper.pendingBookIndex = -1;
			if (bookIndex >= 0) {
				ChapterRec.LocalBookRecommendBean.BooksBean bean =
						l9.ChapterRecommendHelper.getRecommendBook(bookIndex, chapterRecommendHelper.recommendBean);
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
			params.put("posid", bookController.getBook().mBookID + "_pos_" + bookController.getPositionId());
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
			if(bookPresenter != null && bookPresenter.isShowing()) {
				bookPresenter.dismiss();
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
				refreshTwsState();
				resetView();
			}
		}, 500);
		if (bookPresenter!=null) {
			bookPresenter.reset(0);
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

	/**
	 * Holds the fragment weakly, so a pending idea-mark callback can neither keep a closed
	 * fragment alive nor touch a missing layout engine.
	 */
	public static class ConfigChangeListener implements IdeaMarkController.IdeaMarkListener {
		public WeakReference<BookBrowserFragment> fragmentRef;

		public ConfigChangeListener(BookBrowserFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onReadConfigChanged(boolean success, ArrayList<Integer> changedConfigs) {
			// Does nothing once the fragment is collected or its layout engine is gone; the
			// success flag is not checked.
			if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().layoutCore == null){
				return;
			}
			// The layout config is reapplied only when this fragment's own config id is in the
			// changed list.
			if (changedConfigs.contains(fragmentRef.get().getConfigId())) {
				fragmentRef.get().layoutCore.applyConfigChange();
			}
		}
	}


}
