/*
 * Runs the reading screen that sits on top of the native layout core. It forwards key events to
 * the core and serves chapter keyword lookups through a weak callback. It decides how the reader
 * exits, either by an ad banner, by a back-confirm window with a recommended book, or by a prompt
 * while chapters are still caching. It also handles screen rotation requests and turns custom
 * spacing seek bars into ConfigChanger calls. Most of these paths share layoutCore, configChanger,
 * the window controller mControl and the presenter's quit recommendation. They all end in the
 * static exitReading or show windows under fixed ids.
 */
package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBackConfirm;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadFontList;

import ic.BookBrowserController;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ka.AdFreeManager;

import mc.EventStatistics;

import re.BookBrowserPresenter;

import zc.FragmentListener;
import zc.FlipHelper;
import m9.SerialBookManager;
import xc.ChapterGraphHelper;
import ya.ChapterGraphManager;
import fd.FeatureToggle;
import cc.PluginNavigator;
import aa.BookShelfManager;
import w9.BookDownloadManager;
import z9.BookPathHelper;
import lc.ReadStyleItem;
import lc.ReadStyle;
import lc.ReadLayout;
import wa.IdeaBean;

/**
 * Reading fragment that the layout core calls back into for events, token loading and chapter
 * keywords. The static access methods near the end give nested and outer callers a way to reach
 * its members and presenter.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {
	public boolean isFullScreen;
	/**
	 * Native layout engine for the open book. It receives translated key events, sets the chapter
	 * keyword mode and callback, and supplies the page percent range used when building
	 * adController.
	 */
	public LayoutCore layoutCore;
	public boolean isFullScreen2;
	/**
	 * Applies every style, layout, spacing, padding and screen direction change made from the
	 * spacing window and the rotation path.
	 */
	public ConfigChanger configChanger;
	public String bookPath;
	public HighLighter highLighter;
	public Searcher searcher;
	public ReadDuration adReadDuration;
	public boolean fromShelf;
	public int pageIndex;
	public BookBrowserAudioLayout audioLayout;
	public int chapSubPageIndex;
	/**
	 * Created on the first banner request in showQuitDialog and then reused. It stays null if the
	 * factory returns null, and then no banner is shown.
	 */
	public AdProxy adProxy;
	public boolean isLoading;
	public boolean isRefreshing;
	/**
	 * Built only once, by initAdController, and only when layoutCore is already present.
	 */
	public ChapterGraphHelper adController;
	public ChapterGraphHelper bookRecommendHelper;
	public CountDownTimer countDownTimer;
	public String adId;
	/**
	 * Stays null until initKeyListener runs.
	 */
	public View.OnKeyListener keyListener;
	public JNIDividePageCallback dividePageCallback;
	public JNINavigationCallback navigationCallback;
	public VIPBookToastView vipToastView;
	/**
	 * When this manager reports free mode, switchScreenOrientation refuses to turn the screen and
	 * only shows a toast.
	 */
	public SerialBookManager adController2;
	public FrameLayout container;
	public boolean isAdLoading;
	public boolean chapterFeeFlag;
	public boolean isPageReady;
	public int lastChapIndex;
	public Paint paint;
	public boolean isNightMode;
	public boolean isAutoBrightness;
	/**
	 * Holds the banner from the latest quit request. Each call overwrites it, and it may be null.
	 */
	public IAdView adView2;
	public BookHighLight highLight;
	public float downY;
	public boolean isPaused;
	public boolean isStopped;
	public String chapterErrorInfo;
	public boolean isSuspended;
	/**
	 * Points at the open spacing window. Its onClosed listener resets this back to null.
	 */
	public AbsWindow activeWindow;
	public String curBookName;
	public WindowReadFontList fontListWindow;
	public Activity_BookBrowser_TXT activity;
	public boolean audioCheckPending;
	public WindowBase baseWindow;
	public View rootView;
	public Dialog dialog;
	public boolean chapterEndHandled;
	public FlipHelper autoScrollHelper;
	public boolean canFinishAfterResult;
	public BookBrowserController bookController;
	public IReadWidget readWidget;
	public GuideUI guideUI;
	public boolean isBookEncrypted;
	public String adReadStartKey = "ad_read_start";
	public String adInsertPageKey = "ad_insert_page_new";
	public EventStatistics openErrorInfo = new EventStatistics();
	public boolean isFeeRetryDone = false;
	public boolean isAdShown = false;
	public boolean isBookOpened = false;
	public boolean isChapterLoaded = false;

	/**
	 * Holds the fragment weakly so the layout core does not keep it alive.
	 */
	public static class WeakChapterKeywordCallback implements JNIChapterGraphKeywordCallback {
		/**
		 * Weak so that a callback kept by the core does not keep a closed fragment reachable.
		 */
		public WeakReference<BookBrowserFragment> fragmentRef;

		public WeakChapterKeywordCallback(BookBrowserFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public List<String> loadChapterGraphKeyword(int chapIndex) {
			// Returns null once the fragment has been collected, so the caller must accept a null
			// list.
			BookBrowserFragment fragment = fragmentRef.get();
			if (fragment != null) {
				return fragment.loadChapterGraphKeyword(chapIndex);
			}
			return null;
		}
	}

	/**
	 * Handed through accessLoadIdeaList to loadIdeaList. onDataStart comes before loading, and
	 * onDataLoaded brings the list view together with the loaded items.
	 */
	public interface FooterRetryCallback {
		void onDataStart();

		void onDataLoaded(ListView listView, ArrayList<IdeaBean> list);
	}

	public class BookKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// volume keys are left to an open window
			if (mControl.hasShowWindow()) {
				if (keyCode == 25 || keyCode == 24) {
					// Returning false leaves the event unconsumed, so it can reach the window that
					// is showing.
					return false;
				}
			}
			int jniKeyCode = Util.getJNIKeyEventCode(event);
			int jniKeyAction = Util.getJNIKeyEventAction(event);
			return layoutCore.onKey(jniKeyCode, jniKeyAction);
		}

	}

	private void initKeyListener() {
		keyListener = new BookKeyListener();
	}

	private void notifyChapterDownloaded(int chapIndex, int subIndex, boolean isBlock) {
		// Tells the core that a chapter download has finished, always passing true.
		layoutCore.notifyDownLoadChapFinish(true);
	}

	private void postRefreshMessage() {
		// Sends message 200004 after a 200 ms delay. Handler does not merge messages, so repeated
		// calls queue one message each.
		getHandler().sendEmptyMessageDelayed(200004, 200L);
	}

	/**
	 * Shows either an ad banner (useAdBanner) or the back-confirm window. When beforeExit is set,
	 * every path that leaves calls prepareExit before exitReading. In both branches the navigation
	 * bar is closed afterwards.
	 */
	private void showQuitDialog(boolean beforeExit, boolean useAdBanner) {
		if (useAdBanner) {
			if (adProxy == null) {
				adProxy = ProxyFactory.createProxy(AdProxy.class);
			}
			AdProxy proxy = adProxy;
			if (proxy != null) {
				// The banner loads asynchronously. Nothing happens until its reply arrives, and no
				// exit follows if the proxy or the view is null.
				IAdView bannerView = proxy.getAdView("QUIT_READING_BANNER", PluginRely.getCurrActivity(), getHandler());
				adView2 = bannerView;
				if (bannerView != null) {
					AdUtil.loadAd(bannerView, new Callback() {
						@Override
						public void onReply(Bundle bundle, Object... args) {
							// A single reply can carry both flags. The shown mark is recorded
							// first, then the book is closed.
							if (bundle != null) {
								if (bundle.getBoolean("quit_banner_show")) {
									LOG.E("\u9000\u51fa\u9605\u8bfbbanner", "\u5524\u8d77\u5f39\u7a97");
									FeatureToggle.markQuitDialogShown();
								}
								if (bundle.getBoolean("close_book")) {
									LOG.E("\u9000\u51fa\u9605\u8bfbbanner", "\u5173\u4e66");
									if (beforeExit) {
										BookBrowserFragment.prepareExit(BookBrowserFragment.this);
									}
									BookBrowserFragment.exitReading(BookBrowserFragment.this);
								}
							}
						}
					});
				}
			}
		} else {
			// Marked as shown right away because this window opens synchronously below.
			FeatureToggle.markQuitDialogShown();
			WindowBackConfirm backConfirm = new WindowBackConfirm(getActivity());
			backConfirm.setOnBottomBtnClickListener(new WindowBackConfirm.OnBottomBtnClickListener() {
				@Override
				public void onExitClick() {
					if (beforeExit) {
						BookBrowserFragment.prepareExit(BookBrowserFragment.this);
					}
					// A click is reported only when both the presenter and its quit recommendation
					// exist. The boolean is true only for the exit button, and the last argument
					// tells the targets apart: empty for exit, "confirm" for go-look, "pic" for
					// the picture.
					if (BookBrowserFragment.presenterForExitCheck(BookBrowserFragment.this) != null
							&& ((BookBrowserPresenter) BookBrowserFragment.presenterForExitRecommend(BookBrowserFragment.this)).getQuitRecommend() != null) {
						FeatureToggle.reportQuitDialogClick(true, BookBrowserFragment.this.getBookId(), BookBrowserFragment.this.getBookName(),
								String.valueOf(((BookBrowserPresenter) BookBrowserFragment.presenterForExitId(BookBrowserFragment.this)).getQuitRecommend().recommendId),
								((BookBrowserPresenter) BookBrowserFragment.presenterForExitName(BookBrowserFragment.this)).getQuitRecommend().recommendName, "");
					}
					// The window is closed before the reader exits.
					backConfirm.close();
					BookBrowserFragment.exitReading(BookBrowserFragment.this);
				}

				@Override
				public void onGoLookClick() {
					if (beforeExit) {
						BookBrowserFragment.prepareExit(BookBrowserFragment.this);
					}
					if (BookBrowserFragment.presenterForGoLookCheck(BookBrowserFragment.this) != null
							&& ((BookBrowserPresenter) BookBrowserFragment.presenterForGoLookRecommend(BookBrowserFragment.this)).getQuitRecommend() != null) {
						FeatureToggle.reportQuitDialogClick(false, BookBrowserFragment.this.getBookId(), BookBrowserFragment.this.getBookName(),
								String.valueOf(((BookBrowserPresenter) BookBrowserFragment.presenterForGoLookId(BookBrowserFragment.this)).getQuitRecommend().recommendId),
								((BookBrowserPresenter) BookBrowserFragment.presenterForGoLookName(BookBrowserFragment.this)).getQuitRecommend().recommendName, "confirm");
					}
					// Shelf refresh is switched off before the recommended book is opened.
					BookShelfFragment.needRefreshShelf = false;
					if (BookBrowserFragment.presenterForGoLookOpenCheck(BookBrowserFragment.this) != null
							&& ((BookBrowserPresenter) BookBrowserFragment.presenterForGoLookOpenRecommend(BookBrowserFragment.this)).getQuitRecommend() != null) {
						// Opens the recommended book by its bookId. exitReading then closes this
						// reader behind it.
						PluginNavigator.openBook(true, BookBrowserFragment.this.getActivity(),
								((BookBrowserPresenter) BookBrowserFragment.presenterForGoLookOpenBook(BookBrowserFragment.this)).getQuitRecommend().bookId, null, -1, true);
					}
					BookBrowserFragment.exitReading(BookBrowserFragment.this);
				}

				@Override
				public void onPicClick() {
					if (beforeExit) {
						BookBrowserFragment.prepareExit(BookBrowserFragment.this);
					}
					if (BookBrowserFragment.presenterForPicCheck(BookBrowserFragment.this) != null
							&& ((BookBrowserPresenter) BookBrowserFragment.presenterForPicRecommend(BookBrowserFragment.this)).getQuitRecommend() != null) {
						FeatureToggle.reportQuitDialogClick(false, BookBrowserFragment.this.getBookId(), BookBrowserFragment.this.getBookName(),
								String.valueOf(((BookBrowserPresenter) BookBrowserFragment.presenterForPicId(BookBrowserFragment.this)).getQuitRecommend().recommendId),
								((BookBrowserPresenter) BookBrowserFragment.presenterForPicName(BookBrowserFragment.this)).getQuitRecommend().recommendName, "pic");
					}
					BookShelfFragment.needRefreshShelf = false;
					if (BookBrowserFragment.presenterForPicOpenCheck(BookBrowserFragment.this) != null
							&& ((BookBrowserPresenter) BookBrowserFragment.presenterForPicOpenRecommend(BookBrowserFragment.this)).getQuitRecommend() != null) {
						PluginNavigator.openBook(true, BookBrowserFragment.this.getActivity(),
								((BookBrowserPresenter) BookBrowserFragment.presenterForPicOpenBook(BookBrowserFragment.this)).getQuitRecommend().bookId, null, -1, true);
					}
					BookBrowserFragment.exitReading(BookBrowserFragment.this);
				}
			});
			// The window is shown first, then the display is reported and the title and cover are
			// filled in from the same recommendation.
			mControl.show(900000001, backConfirm);
			FeatureToggle.reportQuitDialogShow(getBookId(), getBookName(), String.valueOf(mPresenter.getQuitRecommend().recommendId), mPresenter.getQuitRecommend().recommendName);
			backConfirm.setTvTitle(mPresenter.getQuitRecommend().title);
			backConfirm.setImageResource(mPresenter.getQuitRecommend().coverRes);
		}
		// Posted to the handler, so the navigation bar is closed after the current message has set
		// up the banner or the window.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
			}
		});
	}

	public static void accessHandleActionResult(BookBrowserFragment fragment, boolean success, String first, String second, String third) {
		fragment.handleActionResult(success, first, second, third);
	}

	/**
	 * fetchPresenter, obtainPresenter and currentPresenter all return the same mPresenter.
	 */
	public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
		return fragment.mPresenter;
	}

	public static void accessInitIdeaList(BookBrowserFragment fragment, ListView listView, View footer) {
		fragment.initIdeaList(listView, footer);
	}

	public static boolean accessShouldShowExitDialog(BookBrowserFragment fragment) {
		return fragment.shouldShowExitDialog();
	}

	public static ReadDuration getReadDuration(BookBrowserFragment fragment) {
		return fragment.adReadDuration;
	}

	/**
	 * Returns null when the ad switch for this position is off. Only a "READ_END" view gets the
	 * bottom id and is attached to parent. For other positions the view is returned unattached.
	 */
	private IAdView loadAdView(AdProxy proxy, String adPosition, ViewGroup parent) {
		if (!AdUtil.isSwitchAd(proxy, adPosition)) {
			return null;
		}
		IAdView adView = proxy.getAdView(adPosition, getActivity(), getHandler());
		if (adView != null && "READ_END".equals(adPosition)) {
			// For "READ_END" the IAdView is cast to View, so that implementation must be a View.
			View view = (View) adView;
			view.setId(com.syhzx.txtFree.R.id.id_ad_type_read_bottom);
			parent.addView(view);
		}
		return adView;
	}

	private void initChapterGraphKeyword() {
		// Needs layoutCore to be set. The mode comes from ChapterGraphManager, and the callback is
		// wrapped weakly so the core does not hold this fragment.
		layoutCore.setOpenGraphKeywordMode(ChapterGraphManager.getInstance().isKeywordModeOpen());
		layoutCore.setChapterGraphKeywordCallback(new WeakChapterKeywordCallback(this));
	}

	private void switchScreenOrientation() {
		// Rotation is refused while the app runs in multi-window mode.
		if (APP.isInMultiWindowMode) {
			APP.showToast(com.syhzx.txtFree.R.string.tip_read_screendir_limit_m);
			return;
		}
		int orientation = activity.getRequestedOrientation();
		// portrait (1, 7) may only turn when the privilege is held
		if (orientation != 1 && orientation != 7 || AdFreeManager.getInstance().hasPrivilege("type_all")) {
			SerialBookManager manager = adController2;
			if (manager != null && manager.isFreeMode()) {
				APP.showToast(getResources()
						.getString(com.syhzx.txtFree.R.string.free_mode_not_support, "\u6a2a\u5c4f\u9605\u8bfb"));
				return;
			}
			// The rotation runs only after the menu has closed. A locked screen direction gives a
			// toast instead. setScreenRotated(true) is called in both cases.
			closeMenuAndRun(new Runnable() {
				@Override
				public void run() {
					if (!BookBrowserFragment.this.bookController.isScreenDirectionLocked()) {
						BookBrowserFragment.this.configChanger.screenDirectionTo(orientation);
						// Requested orientation 0 is Android's landscape orientation.
						BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).setRequestedOrientation(0);
						ArrayMap<String, String> map = new ArrayMap<>();
						// Logs the direction read from the read config after screenDirectionTo has
						// updated it.
						map.put("tg", String.valueOf(ConfigMgr.getInstance().getReadConfig().mScreenDirection));
						BEvent.event("bkmu_Screen_Rotation", map);
					} else {
						APP.showToast(com.syhzx.txtFree.R.string.tip_read_screendir_limit);
					}
					BookBrowserFragment.setScreenRotated(BookBrowserFragment.this, true);
				}
			});
			return;
		}
		FreeControl.getInstance().jump2OrderFullScreen();
	}

	private void checkNextPage(boolean isNext, int chapIndex, int subIndex, int pageIndex, int pageCount, Bundle extras) {
		layoutCore.hasNextPageThisChap();
	}

	/**
	 * Builds the custom spacing window, wires seek, close and reset listeners, shows it, and then
	 * loads each seek bar with its current value.
	 */
	private void showCustomDistanceWindow(ReadStyleItem summary) {
		// The guide message for "guideOld19" is sent before the window is created.
		if (GuideUtil.needShowGuide("guideOld19")) {
			Message message = Message.obtain();
			message.what = 910034;
			APP.sendMessage(message);
		}
		WindowReadCustomDistance distanceWindow = new WindowReadCustomDistance(getActivity().getApplicationContext());
		activeWindow = distanceWindow;
		distanceWindow.isImmersive = isImmersiveMode();
		distanceWindow.setCustomSummary(summary);
		distanceWindow.setListenerSeek(new ListenerSeek() {
			@Override
			public void adjust(View view, int progress, int max) {
				ReadStyleItem customSummary = distanceWindow.getCustomSummary();
				if (customSummary != null) {
					BookBrowserFragment.this.configChanger.styleTo(customSummary.name);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					fragment.configChanger.layoutTo(customSummary.name, 0, BookBrowserFragment.isInFullScreen(fragment),
							BookBrowserFragment.this.isLandscape());
				}
				WindowReadCustomDistance distance = distanceWindow;
				if (distance.mDuanLine_SeekBar == view) {
					BookBrowserFragment.this.configChanger.sectSpaceTo(progress / 10.0F);
				} else if (distance.mLineLine_SeekBar == view) {
					BookBrowserFragment.this.configChanger.lineSpaceTo(progress / 10.0F);
				} else if (distance.mUpLine_SeekBar == view) {
					int inToPixel = Util.inToPixel(BookBrowserFragment.this.getActivity().getApplicationContext(),
							progress / 100.0F);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					fragment.configChanger.paddingTopTo(inToPixel, fragment.isLandscape());
				} else if (distance.mBottomLine_SeekBar == view) {
					int inToPixel = Util.inToPixel(BookBrowserFragment.this.getActivity().getApplicationContext(),
							progress / 100.0F);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					fragment.configChanger.paddingBottomTo(inToPixel, fragment.isLandscape());
				} else if (distance.mLRLine_SeekBar == view) {
					int inToPixel = Util.inToPixel(BookBrowserFragment.this.getActivity().getApplicationContext(),
							progress / 100.0F);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					fragment.configChanger.paddingLRTo(inToPixel, fragment.isLandscape());
				}
				// If the font window is registered under 900000001, its selected style is synced.
				// refreshStyle(-2) then redraws the page.
				WindowReadFont window = (WindowReadFont) BookBrowserFragment.this.mControl.getWindow(900000001);
				if (window != null) {
					window.changeStyleSelected(customSummary);
				}
				BEvent.event("bkmu0605");
				BookBrowserFragment.this.refreshStyle(-2);
			}

			@Override
			public void onSeek(View view, int progress, int max) {}
		});
		distanceWindow.setListenerWindowStatus(new ListenerWindowStatus() {
			@Override
			public void onClosed(int status) {
				BookBrowserFragment.setActiveWindow(BookBrowserFragment.this, null);
			}

			@Override
			public void onOpened(int status) {}
		});
		distanceWindow.setOnResetListener(new Runnable() {
			@Override
			public void run() {
				// Reset applies the custom style again together with the layout that
				// getStyle2Layout pairs with it, then logs a "recovery" click.
				ReadStyleItem customSummary = distanceWindow.getCustomSummary();
				if (customSummary != null) {
					BookBrowserFragment.this.configChanger.styleTo(customSummary.name);
					ReadStyleItem style2Layout = ((WindowReadFont) BookBrowserFragment.this.mControl.getWindow(900000001))
							.getStyle2Layout(customSummary.name);
					BookBrowserFragment fragment = BookBrowserFragment.this;
					fragment.configChanger.layoutTo(style2Layout.name, 0, BookBrowserFragment.isInFullScreen(fragment),
							BookBrowserFragment.this.isLandscape());
				}
				EventMapData data = new EventMapData();
				data.page_type = "reading";
				data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
				data.page_key = BookBrowserFragment.this.getBookId();
				data.cli_res_type = "recovery";
				data.block_type = "distance";
				data.block_name = "\u81ea\u5b9a\u4e49\u95f4\u8ddd";
				Util.clickEvent(data);
			}
		});
		// The window is shown under id 900000002 before its seek bars are set. setInited(true) is
		// called last.
		mControl.show(900000002, distanceWindow);
		ReadStyle readStyle = ReadStyle.fromName(ConfigMgr.getInstance().getReadConfig().mUseStyle);
		ReadLayout readLayout = ReadLayout.fromName(ConfigMgr.getInstance().getReadConfig().mUseLayout, 0);
		// These scalings invert the ones in adjust. A paddingTop of 0.05 gives progress 5, and a
		// lineSpace of 1.2 gives 12. Math.rint rounds to the nearest integer, and halves go to the
		// even neighbour.
		float topPercent = readLayout.paddingTop * 100.0F;
		float bottomPercent = readLayout.paddingBottom * 100.0F;
		float lrPercent = readLayout.paddingLR * 100.0F;
		int top = (int) Math.rint(topPercent);
		int bottom = (int) Math.rint(bottomPercent);
		int leftRight = (int) Math.rint(lrPercent);
		float lineTenths = readStyle.lineSpace * 10.0F;
		float sectTenths = readStyle.sectSpace * 10.0F;
		int line = (int) Math.rint(lineTenths);
		int sect = (int) Math.rint(sectTenths);
		// Each bar runs from 0 to its maximum scaled by the same factor (100 for padding, 10 for
		// spacing), in steps of 1.
		distanceWindow.setLRDistance((int) (ReadLayout.MAX_PADDING_LR * 100.0F), 0, 1, leftRight);
		distanceWindow.setUpDistance((int) (ReadLayout.MAX_PADDING_VERTICAL * 100.0F), 0, 1, top);
		distanceWindow.setBottomDistance((int) (ReadLayout.MAX_PADDING_VERTICAL * 100.0F), 0, 1, bottom);
		distanceWindow.setLineDistance((int) (ReadStyle.MAX_LINE_SPACE * 10.0F), 0, 1, line);
		distanceWindow.setDuanDistance((int) (ReadStyle.MAX_SECT_SPACE * 10.0F), 0, 1, sect);
		distanceWindow.setInited(true);
	}

	public static void accessOnChapterLoadFinished(BookBrowserFragment fragment, int bookId, int chapIndex, boolean success) {
		fragment.onChapterLoadFinished(bookId, chapIndex, success);
	}

	public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment) {
		return fragment.mPresenter;
	}

	public static void accessSearchIdeaList(BookBrowserFragment fragment, ListView listView, View footer, String keyword) {
		fragment.searchIdeaList(listView, footer, keyword);
	}

	/**
	 * Returns the value it stored, so it can be used inside an expression.
	 */
	public static boolean setSuspended(BookBrowserFragment fragment, boolean suspended) {
		fragment.isSuspended = suspended;
		return suspended;
	}

	public static void accessJumpToChapter(BookBrowserFragment fragment, int chapIndex) {
		fragment.jumpToChapter(chapIndex);
	}

	private void initAdController() {
		// Built only once. It needs layoutCore, and it takes the chapter id of the current chapter
		// index together with the current page's percent range in that chapter.
		if (adController == null) {
			core layoutCoreRef = layoutCore;
			if (layoutCoreRef != null) {
				int chapterId = bookController.getChapterId(layoutCoreRef.getChapIndexCur());
				adController = new ChapterGraphHelper(1, getCurrentBookKey(), chapterId, 0, layoutCore.getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
			}
		}
	}

	/**
	 * Asks before leaving while chapters of this book are still being cached.
	 *
	 * @return true if the confirm dialog was shown
	 */
	private boolean confirmExitWhileCaching() {
		BookBrowserController controller = bookController;
		BookItem item;
		if (controller == null) {
			item = null;
		} else {
			item = controller.getBookItem();
		}
		String filePath;
		if (item == null) {
			// Without a book item, this fragment's hash code string stands in for the file path
			// and "0" stands in for the book id.
			filePath = String.valueOf(hashCode());
		} else {
			filePath = item.mFile;
		}
		String downloadKey = BookPathHelper.getDownloadKey(item == null ? "0" : "" + item.mBookID);
		// Online books are looked up in BookShelfManager by download key. Other books are looked
		// up in BookDownloadManager by file path.
		if (isOnlineBook() ? BookShelfManager.getInstance().isDownloading(downloadKey) : BookDownloadManager.getInstance().isDownloading(filePath)) {
			// Copied because filePath is assigned in two branches, so it is not effectively final
			// and the anonymous class cannot capture it.
			String cachedFile = filePath;
			APP.showDialog(getString(com.syhzx.txtFree.R.string.exit_reading),
					APP.getString(com.syhzx.txtFree.R.string.chap_download_cache_tip),
					com.syhzx.txtFree.R.array.chap_cache_download, new IDefaultFooterListener() {
				@Override
				public void onEvent(int eventType, Object data) {
					// Event 1 does nothing, and events other than 12 are ignored. Event 12 cancels
					// the download in the manager that matches the book type and then exits.
					if (eventType == 1) {
						return;
					}
					if (eventType == 12) {
						// Whether the book is online is checked again at click time to pick which
						// manager to cancel.
						if (BookBrowserFragment.checkOnlineBook(BookBrowserFragment.this)) {
							BookShelfManager.getInstance().cancelDownload(downloadKey);
						} else {
							BookDownloadManager.getInstance().cancelDownload(cachedFile);
						}
						BookBrowserFragment.exitReading(BookBrowserFragment.this);
					}
				}
			}, null);
			return true;
		}
		return false;
	}

	private void showCustomDistanceGuide(String tag) {
		// Shows nothing unless guide "guideOld19" is still due for 1001. The GuideUI is created
		// once and reused, and it posts the guide over container.
		if (!GuideUtil.needShowGuide("guideOld19", 1001)) {
			return;
		}
		if (guideUI == null) {
			guideUI = new GuideUI();
		}
		guideUI.postShow(getActivity(), container, "guideOld19");
	}

	public static void accessRefreshPage(BookBrowserFragment fragment) {
		fragment.refreshPage();
	}

	public static FragmentPresenter currentPresenter(BookBrowserFragment fragment) {
		return fragment.mPresenter;
	}

	public static void accessLoadIdeaList(BookBrowserFragment fragment, ListView listView, View footer, FooterRetryCallback callback) {
		fragment.loadIdeaList(listView, footer, callback);
	}

	public static boolean accessIsGuideShowing(BookBrowserFragment fragment) {
		return fragment.isGuideShowing();
	}

	public static void accessInitReadWidget(BookBrowserFragment fragment) {
		fragment.initReadWidget();
	}
}
