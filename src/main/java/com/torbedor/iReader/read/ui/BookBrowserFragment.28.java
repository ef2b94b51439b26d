/*
 * Hosts the reading screen and connects the native layout engine to ads, text-to-speech, key
 * handling and lifecycle cleanup. The layout engine first calls onLoadPagePatchAdItem or
 * onLoadPageAdItem to ask which ad items a page carries. It then calls onDrawPageAdItem to turn
 * each item into a view inside the PageView, and onPageEventChange fires onShow on the items of
 * the page being shown. onPause pauses those same items through the position manager that served
 * each one, and onDestroy stops the shared managers and releases players, receivers and the layout
 * core. Keys go through a fixed chain of panels and windows before reaching the page-turn
 * listener.
 */
package com.torbedor.iReader.read.ui;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;

import bc.ReadTipController;
import gd.AdChapterBuilder;
import ic.BookBrowserController;
import ic.CatalogReadController;
import java.util.List;
import ka.AdFreeManager;
import m9.SerialBookManager;
import qc.PageController;
import qf.ReadConfigManager;
import rc.ReadPermissionHelper;
import re.BookBrowserPresenter;
import ue.WindowStateManager;
import va.IdeaDialog;
import va.IdeaMarkController;
import app.pay.BehaviorLogger;
import xc.ChapterGraphHelper;
import ya.ChapterGraphManager;
import zc.AnnotationPanel;
import zc.AutoOrderManager;
import zc.BookInfoPanel;
import zc.BookMenuPresenter;
import zc.ChapterHelper;
import zc.FragmentListener;
import zc.ReadLayoutHelper;

/**
 * Takes engine callbacks for ads, fee pages, idea counts and page events, and reacts to EPUB font
 * switches; most collaborators are public fields that stay null until set up elsewhere, so each
 * use checks for null.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback
        , JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback
{

   public LayoutCore layoutCore;
   public ConfigChanger configChanger;
   public HighLighter highLighter;
   public GalleryManager galleryManager;
   public ReadDuration readDuration;
   /**
    * Set to true when a volume key turns the page through keyListener, and cleared again in
    * onPause.
    */
   public boolean chapterEndHandled;
   public PageController ttsController;
   public BookBrowserAudioLayout audioLayout;
   public TWSManager twsManager;
   public IAdView adView;
   public ChapterHelper chapterListener;
   public IAdPosManager adPosManager;
   public ChapterGraphHelper adController;
   public ReadLayoutHelper readLayoutHelper;
   public IAdPosManager pageAdPosManager;
   public IAdPosManager adPosManager2;
   public View.OnKeyListener keyListener;
   public CommonWindow commonWindow;
   public WindowWebView webWindow;
   public IdeaMarkController commentLoader;
   /**
    * Set to true on every onPause; nothing in this class reads it back.
    */
   public boolean isAwaitingFee;
   public SerialBookManager serialBookManager;
   public BookMenuPresenter bookPresenter;
   public IdeaDialog bookTipsCache;
   public BookInfoPanel bookInfo;
   public AnnotationPanel annotationView;
   public IdeaMarkListener ideaMarkListener;
   public boolean adShowing;
   public long lastTimeMillis;
   public int pageIndex;
   public ReadTipController readTipController;
   public Rect visibleRect;
   public IAdView secondaryAdView;
   public Activity_BookBrowser_TXT browserActivity;
   public BookBrowserController bookController;
   public IReadWidget readWidget;
   /**
    * Passed to commentLoader.h during onDestroy; it stays -1 unless assigned elsewhere.
    */
   public int ideaMarkId = -1;
   /**
    * When false, onLoadFeeHtml goes on only for the chapter equal to bookController.L() and
    * returns null for every other chapter.
    */
   public boolean feeEnabled = true;

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // The proxy is removed first, so lookups made while the rest of the teardown runs no longer
      // reach this fragment.
      ProxyFactory.removeProxy(BookBrowserProxy.class);
      ChapterGraphManager.m().h();
      WindowStateManager.g().k(null);
      AutoOrderManager.d().b();
      GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);
      unregisterObservers();
      if (highLighter != null)
         highLighter.recycle();
      if (ttsController != null)
         ttsController.w0(BID.TTSStopBy.notRecord, true);
      if (twsManager != null)
         twsManager.f1(null, true, false);
      try
      {
         // Unregistering a receiver that was never registered, or registering it twice, throws, so
         // the error is only logged.
         getActivity().unregisterReceiver(broadcastReceiver);
      }
      catch (Throwable throwable)
      {
         LOG.e(throwable);
      }
      finally
      {
         // The field is cleared even when unregistering fails, so a later call cannot try to
         // unregister the same receiver again.
         broadcastReceiver = null;
      }
      if (layoutCore != null)
         layoutCore.close();
      if (mControl != null)
         mControl.clear();
      releaseReadResources();
      // Hands screen brightness back to the system setting, since the reader may have overridden
      // it for the window.
      browserActivity.setBrightnessToSystem();
      if (ttsController != null)
      {
         ttsController.B0();
         ttsController.J();
         ttsController.n0(null);
      }
      if (twsManager != null)
         twsManager.S0();
      if (commentLoader != null)
         commentLoader.h(ideaMarkId);
      commentLoader = null;
      ideaMarkListener = null;
      if (bookController != null)
         bookController.w0(null);
      try
      {
         // Any failure here is ignored so that the remaining ad and manager cleanup still runs.
         ActionManager.unregisterBroadcastReceiver(actionReceiver);
      }
      catch (Exception exception)
      {
      }
      BehaviorLogger.o().f();
      if (adView != null)
         adView.onDestroy();
      if (serialBookManager != null)
         serialBookManager.q();
      if (adPosManager != null)
         adPosManager.onDestroy();
      if (pageAdPosManager != null)
         pageAdPosManager.onDestroy();
      if (secondaryAdView != null)
         secondaryAdView.onDestroy();
      AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
      // Resets the reward-video interval through the ad proxy when one can be created; with no
      // proxy the step is skipped.
      if (proxy != null)
         proxy.updateShowRewardVideoInterval(2);
      if (readTipController != null)
         readTipController.G();
      if (audioLayout != null)
         audioLayout.e();
   }

   @Override
   public void onDrawPageAdItem(PageView pageView, JNIAdItem jniAdItem)
   {
      View view;
      if (jniAdItem != null
              && jniAdItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
      {
         boolean z;
         // the ad id's type bits decide which position manager serves it
         if (AdIdSpec.getAdType(jniAdItem.adId) == 50331648)
         {
            view = AdUtil.getAdView(pageAdPosManager, getActivity(), jniAdItem.adId, null);
            z = AdUtil.isVideoAd(pageAdPosManager, getActivity(), jniAdItem.adId);
         }
         else if (AdIdSpec.getAdType(jniAdItem.adId) == 33554432)
         {
            Bundle bundle = new Bundle();
            // Only this ad type gets a bundle, holding the index after bookController.E() and that
            // chapter's name; for example, E() = 4 sends chapter_index 5 with the name of chapter
            // 5.
            int chapterIndex = bookController.E() + 1;
            String chapterName = getChapterName(chapterIndex);
            LOG.E("JTY", "章节名称：" + chapterName);
            bundle.putInt("chapter_index", chapterIndex);
            bundle.putString("chapter_name", chapterName);
            view = AdUtil.getAdView(adPosManager, getActivity(), jniAdItem.adId, bundle);
            z = AdUtil.isVideoAd(adPosManager, getActivity(), jniAdItem.adId);
         }
         else if (AdIdSpec.getAdType(jniAdItem.adId) == 67108864)
         {
            view = AdUtil.getAdView(adPosManager2, getActivity(), jniAdItem.adId, null);
            z = AdUtil.isVideoAd(adPosManager2, getActivity(), jniAdItem.adId);
         }
         else
         {
            view = AdUtil.getAdView(adPosManager, getActivity(), jniAdItem.adId, null);
            z = AdUtil.isVideoAd(adPosManager, getActivity(), jniAdItem.adId);
         }
         // When the manager has no view for this id, the page is drawn with no ad.
         if (view == null)
            return;
         if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && configChanger != null)
         {
            // In real-book mode the ad gets a right margin as wide as the book side, so it does
            // not cover that strip. Existing params are copied into FrameLayout params; a view
            // with no params fills the page.
            FrameLayout.LayoutParams lps = null;
            if (view.getLayoutParams() != null)
            {
               lps = new FrameLayout.LayoutParams(view.getLayoutParams());
            }
            else
            {
               lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            lps.rightMargin = configChanger.getBookSideWidth();
            view.setLayoutParams(lps);
         }
         else
         {
            // Outside real-book mode a stale right margin left from real-book mode is cleared, but
            // only when the params are already FrameLayout params.
            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams)
            {
               FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) view.getLayoutParams();
               if (lps.rightMargin != 0)
                  lps.rightMargin = 0;
               view.setLayoutParams(lps);
            }
         }
         pageView.addView(view);
         // The video bitmap callback is attached only for video ads and only when mBookEffectMode
         // is 1.
         if (z && ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1)
            pageView.setAdPageVideoBitmapCallback(adVideoCallback);
      }
      else if (jniAdItem != null
              && jniAdItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value)
      {
         // A page-end item carries no ad view of its own; the audio layout is detached from its
         // old parent and placed on this page instead.
         View aLay = detachAudioLayout();
         if (aLay == null)
            return;
         FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) aLay.getLayoutParams();
         if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && configChanger != null)
         {
            // The audio layout sits 20dp in from the right edge, and the book side width is added
            // in real-book mode; for example, a 30px side plus 20dp at a density of 2 gives 70px.
            lps.rightMargin = configChanger.getBookSideWidth() + Util.dipToPixel2(20);
         }
         else
         {
            lps.rightMargin = Util.dipToPixel2(20);
         }
         aLay.setLayoutParams(lps);
         pageView.addView(aLay);
      }
   }

   @Override
   public void onEpubFontSwitchRefresh(boolean useSystem)
   {
      if (layoutCore != null)
      {
         if (bookController instanceof CatalogReadController
                 && ((CatalogReadController) bookController).c0())
         {
            layoutCore.setIsMainTextUseSystemFont(useSystem);
         }
         else
         {
            layoutCore.setIsMainTextUseSystemFont(useSystem);
         }
      }
      EventMapData data = new EventMapData();
      data.page_type = "font";
      data.cli_res_type = "font_change";
      SimpleArrayMap extMap = new ArrayMap<>();
      // Reports the font switch as open when the system font is now used and as close otherwise.
      extMap.put("type", useSystem ? "open" : "close");
      data.ext = extMap;
      Util.clickEvent(data);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // When the read config's a() value is 3 and ReadPermissionHelper.f() is false, the key is
      // reported as not handled and nothing below sees it.
      if (ReadConfigManager.a0().a() == 3 && !ReadPermissionHelper.f())
         return false;
      // Handlers are tried in a fixed order: gallery, book info, book menu, annotation panel, web
      // history, common window, then chapter list. The first one that takes the key ends the call,
      // so reordering them changes which overlay closes first.
      if (galleryManager != null && galleryManager.D(keyCode, event))
         return true;
      if (bookInfo != null)
      {
         if (bookInfo.n(keyCode, event))
            return true;
      }
      if (bookPresenter != null)
      {
         if (bookPresenter.L(keyCode, event))
            return true;
      }
      if (annotationView != null && annotationView.k())
      {
         // The annotation panel is offered the key only while its k() check is true.
         if (annotationView.l(keyCode, event))
            return true;
      }
      if (webWindow != null && webWindow.canGoBack())
      {
         webWindow.goBack();
         return true;
      }
      if (commonWindow != null && commonWindow.isShown())
      {
         // A visible common window is closed through WindowStateManager with code 4 rather than
         // being hidden directly.
         WindowStateManager.g().b(4, commonWindow);
         return true;
      }
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
      {
         if (chapterListener != null && chapterListener.v())
         {
            chapterListener.r();
            return true;
         }
      }
      // A volume-key page turn is blocked when speech is active or a window is open. Otherwise
      // AdFreeManager.b("type_flip") decides: when it returns false, e("type_flip", null) runs
      // instead and the key is consumed without turning the page.
      if (!isTtsActive()
              && !mControl.hasShowWindow()
              && ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey
              && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
              || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN))
      {
         if (!AdFreeManager.c().b("type_flip"))
         {
            AdFreeManager.c().e("type_flip", null);
            return true;
         }
      }
      if (keyListener != null)
      {
         boolean keyDown = keyListener.onKey(null, keyCode, event);
         if (keyDown)
         {
            // After a page turn by key, postCheckShowAudio is queued and volume-key turns set
            // chapterEndHandled.
            postCheckShowAudio();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
               chapterEndHandled = true;
            return keyDown;
         }
      }
      if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
      {
         // The search key opens the search window only when no other window is already shown.
         if (!mControl.hasShowWindow())
            showSearchWindow();
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event)
   {
      if (bookPresenter != null)
      {
         if (bookPresenter.M(keyCode, event))
            return true;
      }
      if (keyListener != null)
      {
         // The release of a key that keyListener handles is also consumed here, so the matching
         // down and up events stay with the same listener.
         boolean keyUp = keyListener.onKey(null, keyCode, event);
         if (keyUp)
         {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
               // The volume-key flag is cleared 500ms after release rather than at once, so a
               // second event that follows the key closely is still seen as a volume-key turn.
               getHandler().postDelayed(new Runnable()
               {

                  @Override
                  public void run()
                  {
                     BookBrowserFragment.setVolumeKeyFlag(BookBrowserFragment.this, false);
                  }
               }, 500);
            }
            return keyUp;
         }
      }
      return super.onKeyUp(keyCode, event);
   }

   @Override
   public JNIHtmlItem onLoadFeeHtml(int chapterIndex)
   {
      // Each check below returns null, meaning no fee page is drawn for the chapter: fee pages off
      // for another chapter, not a serialized EPUB, downloading or fee state, c0(), V0 false,
      // BehaviorLogger.t true for the book, or mBookEffectMode 3.
      if (!feeEnabled
              && !(chapterIndex == bookController.L()))
         return null;
      if (!isSerializedEpub())
         return null;
      if (isDownloadingOrFee())
         return null;
      if (bookController.c0())
         return null;
      if (!((CatalogReadController) bookController).V0(chapterIndex))
         return null;
      if (BehaviorLogger.t(bookController.B().mBookID))
         return null;
      if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3)
         return null;
      // The presenter builds the fee page from the book id as a string, the requested chapter and
      // the current chapter from bookController.L().
      JNIHtmlItem item = mPresenter.D0(String.valueOf(bookController
              .B().mBookID), chapterIndex,
              bookController.L());
      return item;
   }

   @Override
   public String onLoadInformationIdeaCountEvent(int chapterIndex,
                                                 float startY, int pageIndex, float endY)
   {
      // When the range ends in a different chapter from where it starts, endY becomes 1.0 so the
      // count runs to the end of the starting chapter. For example, start 0.6 with an end in the
      // next chapter counts from 0.6 to 1.0.
      if (chapterIndex != pageIndex)
         endY = 1.0f;
      int count = 0;
      try
      {
         // The loader is passed chapterIndex + 1. Any exception, including a loader already
         // cleared by onDestroy, leaves the count at 0, so "0" is returned.
         count = commentLoader.p(chapterIndex + 1, startY, endY);
      }
      catch (Exception exception)
      {
         LOG.e(exception);
      }
      return String.valueOf(count);
   }

   @Override
   public JNIAdItem onLoadPageAdItem(int chapterIndex, int pageIndex,
                                     int startIndex, int endIndex, RectF rect,
                                     RectF rect2, int startType, boolean lastFlag)
   {
      // Only a page-end request with pageIndex -1, startIndex 0 and page turning allowed gets an
      // item. That item has only its type set and no ad id, and onDrawPageAdItem fills it with the
      // audio layout.
      if (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value == startType
              && isPageTurnAllowed() && (pageIndex == -1) && (startIndex == 0))
      {
         JNIAdItem ai = new JNIAdItem();
         ai.adType = startType;
         return ai;
      }
      return null;
   }

   @Override
   public JNIAdItem[] onLoadPagePatchAdItem(final int chapterIndex, final int pageIndex,
                                            int startIndex, int endIndex, boolean firstFlag, boolean endFlag)
   {
      // The position is recorded before the ad decision, and build is worked out once on the
      // calling thread so the posted runnable and the position managers below use the same value.
      recordPosition(pageIndex, startIndex);
      final boolean build = AdChapterBuilder.g().k(ttsController,
              layoutCore, isDownloadingOrFee());

      Handler handler = getHandler();

      // The ad view is told the chapter index on the handler's thread; when there is no handler,
      // for example after the fragment is detached, the notice is skipped.
      if (handler != null)
      {
         handler.post(new Runnable()
         {

            @Override
            public void run()
            {
               AdUtil.notifyChapIndex2Ad(getAdView(BookBrowserFragment.this), pageIndex, canProcessPage(BookBrowserFragment.this, chapterIndex), build);
            }
         });
      }
      // adPosManager2 is asked first. If it returns any ids under param_ad_id, they are the only
      // items returned, and adPosManager is not asked for this page.
      if (adPosManager2 != null)
      {
         Bundle bundle = buildPageBundle(chapterIndex, pageIndex, startIndex, endIndex, firstFlag, endFlag);
         Bundle param = adPosManager2.needShowAd(bundle);
         List<Integer> adIdList = null;
         if (param != null)
            adIdList = param.getIntegerArrayList("param_ad_id");
         if (adIdList != null && adIdList.size() > 0)
         {
            // Each id becomes a between-page LifecycleAdItem with the shared lifecycle listener;
            // ids [a, b] give an array of two items in the same order.
            JNIAdItem[] items = new JNIAdItem[adIdList.size()];
            for (int i = 0; i < adIdList.size(); i++)
            {
               LifecycleAdItem item = new LifecycleAdItem();
               item.adId = adIdList.get(i);
               item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
               items[i] = item;
               item.setLifecycleListener(adLifecycleListener);
            }
            return items;
         }
      }
      if (adPosManager != null)
      {
         String chapterName = getCurrentChapterName();
         // The fallback manager also takes the chapter name, whether the chapter is locked and the
         // build flag, so its choice can depend on paid content.
         List<Integer> adIds = AdUtil.adPosNeedShowAd(adPosManager, pageIndex, chapterName, startIndex, endIndex, firstFlag, endFlag, isChapterLocked(chapterIndex), build);
         if (adIds != null && adIds.size() > 0)
         {
            JNIAdItem[] items = new JNIAdItem[adIds.size()];
            for (int i = 0; i < adIds.size(); i++)
            {
               LifecycleAdItem item = new LifecycleAdItem();
               item.adId = adIds.get(i);
               item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
               items[i] = item;
               item.setLifecycleListener(adLifecycleListener);
            }
            return items;
         }
      }
      // A null result means the page has no between-page ads.
      return null;

   }

   @Override
   public void onMultiWindowModeChanged(boolean inModule)
   {
      super.onMultiWindowModeChanged(inModule);
      // Open menu and book info panels are closed first, since their layout was measured for the
      // old window size.
      if (bookPresenter != null)
      {
         if (bookPresenter.I())
         {
            bookPresenter.W();
         }
      }
      if (bookInfo != null)
      {
         if (bookInfo.m())
         {
            bookInfo.i();
         }
      }
      onMultiWindowChanged();

      if (readWidget != null)
         readWidget.onCustomMultiWindowChanged(inModule);

      // The tips dialog is told the new mode only while it is showing.
      if (bookTipsCache != null && bookTipsCache.isShowing())
      {
         bookTipsCache.A(inModule);
      }

   }

   @Override
   public void onPageEventChange(int eventType, int selIndex, int selFlag,
                                 int chapterIndex, int startX)
   {
      // Only a show event with chapterIndex -1 triggers onShow, and it does so for every ad item
      // on the current page, whatever its type.
      if (eventType == JNIEventCallback.EventType.EventTypeShow.value
              && chapterIndex == -1)
      {
         if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0)
         {
            JNIAdItem[] items = layoutCore.getCurtPageAdList();
            for (JNIAdItem item : items)
            {
               item.onShow();
            }
         }

      }
   }

   @Override
   public void onPause()
   {
      super.onPause();
      isAwaitingFee = true;
      // Cleared so that a volume-key turn made before the pause is not counted after resuming.
      chapterEndHandled = false;
      releaseTtsPlayer();
      if (layoutCore != null)
      {
         layoutCore.onSuspendAutoScroll();
         layoutCore.exitHighlight();
      }
      if (mControl != null)
         mControl.dissmiss(900000003);
      // Passes 0.0f, 0.0f to the book controller.
      if (bookController != null)
         bookController.s0(0.0f, 0.0f);
      unregisterBookReceiver();
      clearPendingMessage();
      if (ttsController != null && (ttsController.Y(TTSStatus.Play)))
         BEvent.event("bkmu1304");

      // Reading time is paused before the duration event is sent with false.
      readDuration.pause();
      if (bookTipsCache != null && bookTipsCache.isShowing())
         bookTipsCache.B();
      ChapterGraphManager.m().E();
      readDuration.event(false);
      // The chapter-graph helper and presenter action 3 run only when speech is missing or its Z()
      // check is false.
      if (ttsController == null || !ttsController.Z())
      {
         if (adController != null)
            adController.V();
         if (mPresenter != null)
            ((BookBrowserPresenter) mPresenter).S0(3, null);
      }

      int adTtsId = 0;
      int adChapterId = 0;
      int adEndId = 0;
      JNIAdItem[] items = layoutCore.getCurtPageAdList();
      // Each current-page ad id is sorted into one of three slots by the same type mapping as
      // onDrawPageAdItem. If a type appears twice, the last id wins; a slot with no ad stays 0.
      if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0)
      {
         for (JNIAdItem item : items)
         {
            if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
            {
               if (AdIdSpec.getAdType(item.adId) == 50331648)
               {
                  adTtsId = item.adId;
               }
               else if (AdIdSpec.getAdType(item.adId) == 67108864)
               {
                  adEndId = item.adId;
               }
               else
               {
                  adChapterId = item.adId;
               }
            }
         }
      }
      // Each manager gets its own pause notice, and a slot with no ad sends 0.
      AdUtil.notifyAdPause(pageAdPosManager, adTtsId);
      AdUtil.notifyAdPause(adPosManager, adChapterId);
      AdUtil.notifyAdPause(adPosManager2, adEndId);
   }
}
