/*
 * Hosts the reading screen: it holds the shared reading state and opens the pop-up windows for
 * brightness and page-flip mode, wiring their callbacks to ConfigChanger, the activity's
 * brightness methods and BEvent logging. Each callback reads night mode from ConfigMgr when it
 * fires, so day and night brightness settings stay separate. Windows are shown and dismissed
 * through mControl by numeric id. Static helpers let other classes read or replace the fragment's
 * fields and run its private actions. Auto-scroll speed changes are clamped, saved to the config,
 * pushed to LayoutCore and reported in a toast.
 */
package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import com.torbedor.iReader.ui.window.WindowReadFlipMode;

import reader.BookBrowserController;
import java.util.Map;

import adfree.AdFreeManager;

import browser.BookBrowserPresenter;

import reading.AutoOrderManager;
import reading.FragmentListener;
import reading.ReadLayoutHelper;
import reading.ReadProgressHelper;

import tracking.ReadEventTracker;

/**
 * Besides being a fragment, the class receives native engine callbacks and font-switch
 * notifications, so the fields below are shared by UI code and engine callbacks.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIEventCallback, GlobalObserver.EpubFontSwitchObserver, FragmentListener, JNITokenLoader, JNIChapterGraphKeywordCallback {
    /**
     * The VIP toast is added to this view through a ViewGroup cast, so it must be a ViewGroup once
     * addVipToast runs.
     */
    public View rootView;

    public Activity_BookBrowser_TXT activity;
    /**
     * Holds the most recent flip-mode window set by showFlipModeWindow.
     */
    public WindowBase baseWindow;
    public BookBrowserController bookController;
    /**
     * Set to the brightness window when showBrightnessNew opens it.
     */
    public AbsWindow currentWindow;
    public ReadLayoutHelper bookPresenter;
    public ReadProgressHelper annotationView;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public LayoutCore layoutCore;
    public Searcher searcher;
    public GuideUI guideUI;

    /**
     * Fixed key strings stored as mutable public fields.
     */
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";

    public ReadDuration adReadDuration;
    public VIPBookToastView vipToastView;

    /**
     * Starts as null until a touch is recorded.
     */
    public MotionEvent downEvent = null;

    public JNINavigationCallback navigationCallback;

    public boolean isFeeRetryDone;
    public ReadMenu_Bar readMenuBar;

    public boolean adFlag;

    public ConfigChanger configChanger;
    public boolean isAutoBrightness;
    public boolean hasNoteChanged;
    public HighLighter highLighter;

    public boolean isBookOpened;
    /**
     * Starts true and is the only flag here that begins set.
     */
    public boolean isFirstResume = true;
    /**
     * Empty until assigned; showBrightnessNew sends its current value as book_type in the close
     * event.
     */
    public String bookType = "";
    public boolean isAdShowing = false;
    public boolean hasPendingJump = false;
    public boolean hasReportedRead = false;

    /**
     * Sets up an existing WindowReadBright: the brightness value, night mode and auto-brightness
     * switch are taken from the day or night set of settings, and the listeners write changes back
     * to that same set.
     */
    private void initBrightWindow(final WindowReadBright window) {
        window.isImmersive = isImmersive2();
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                // Closing the window hides the navigation bar again.
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });

        boolean autoBright;
        float brightness;
        // Night mode keeps its own auto-brightness flag and level, so both values come from the
        // set that matches the current mode.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Brightness is stored as a fraction and the window works in whole percent: 0.45 becomes
        // 45. The cast truncates, so 0.456 also becomes 45.
        window.init(100, 10, (int) (brightness * 100), 1, autoBright);

        String style = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        // A theme whose name starts with this prefix switches the general config to night;
        // otherwise the theme is also recorded as the day reading style.
        boolean chenged = style.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(chenged);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode())
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        window.setListenerBright(new ListenerBright() {

            @Override
            public void onSwitchSys(boolean flag) {
                // Turns the auto-brightness flag for the current mode on or off, then applies
                // either the system brightness or the stored level and logs the new state as tg 1
                // or 0.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(flag);
                } else {
                    configChanger.enableAutoBrightness(flag);
                }

                if (flag) {
                    getActivity2(BookBrowserFragment.this).setBrightnessToSystem();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "1");
                    BEvent.event("bkmu0703", map);
                } else {
                    getActivity2(BookBrowserFragment.this).setBrightnessToConfig();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "0");
                    BEvent.event("bkmu0703", map);
                }
            }

            @Override
            public void onSwitchNight(boolean flag) {
                // Night mode is switched through ConfigChanger, which is also told whether the
                // book has a fixed layout.
                configChanger.enableNightMode(flag, bookController.isFixedLayoutBook());
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("tg", flag ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onChangeBright(float bright) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    // The slider value is divided back into a fraction, so 45 is saved as 0.45.
                    // Moving the slider always turns auto-brightness off for the current mode, and
                    // the switch is then redrawn from the saved flag so it shows off.
                    configChanger.neightBrightnessTo(bright / 100);
                    configChanger.enableNeightAutoBrightness(false);
                    window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);
                } else {
                    configChanger.brightnessTo(bright / 100);
                    configChanger.enableAutoBrightness(false);
                    window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
                }

                window.setEnableSysBright(false);
                // Marks that the user changed brightness.
                setSelecting(BookBrowserFragment.this,true);
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("val", bright + "");
                BEvent.event("bkmu0702", map);
                // The stored level is applied last, after auto-brightness has been turned off.
                getActivity2(BookBrowserFragment.this).setBrightnessToConfig();
            }
        });

        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                // Logs the state being switched to: tg is 1 when eye protection is currently off
                // and is about to turn on.
                map.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
                map.put("pos", "2");//护眼模式在亮度窗口
                BEvent.event("mu05080101", map);

                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                // The icon is chosen from mProtectEyes as read after the toggle, so it shows the
                // new state.
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
                }
            }
        });

        window.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press closes this window and opens the eye-protection settings screen
                // with a slide-in animation.
                mControl.dissmiss(window.getId());
                Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                APP.startActivity(intent);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });
    }

    public static void  resetState(BookBrowserFragment fragment){
        fragment.openSettings();
    }
    /**
     * Replaces the fragment's ReadProgressHelper and returns the value it was given.
     */
    public static ReadProgressHelper setReadProgressHelper(BookBrowserFragment fragment,ReadProgressHelper readProgressHelper){
        return fragment.annotationView=readProgressHelper;
    }

    public static void  resetView(BookBrowserFragment fragment){
        fragment.initTouchListener();
    }
    public  static FragmentPresenter presenterOf(BookBrowserFragment fragment){
        return fragment.mPresenter;
    }
    public static GuideUI guideOf(BookBrowserFragment fragment){
        return fragment.guideUI;
    }
    /**
     * Leaves highlight mode: dismisses the window with this id, clears the highlighter picture and
     * exits highlighting in the layout engine. A redraw is scheduled only when the flag is true.
     */
    private void closeHighlightMenu(boolean paramBoolean) {
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();
        if (paramBoolean)
            scheduleRefresh();
    }

    /**
     * Finds the IdeaListAdapter behind a ListView, unwrapping it when header or footer views have
     * wrapped it. If the ListView has any other adapter or none, a new empty adapter built with
     * isNote is returned instead.
     */
    private IdeaListAdapter adapterOf(ListView listView, boolean isNote) {
        IdeaListAdapter adapter;
        adapter = new IdeaListAdapter(null, false, isNote);
        if (listView.getAdapter() instanceof IdeaListAdapter) {
            adapter = (IdeaListAdapter) listView.getAdapter();
        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter readerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            ListAdapter wrapAadapter = readerAdapter.getWrappedAdapter();
            // This cast expects the wrapped adapter to be an IdeaListAdapter.
            adapter = ((IdeaListAdapter) wrapAadapter);
        }
        return adapter;
    }

    /**
     * Builds the VIP toast at 226 by 40 dp, centred horizontally and hidden. Added last to
     * rootView, it is drawn above the children added before it.
     */
    private void addVipToast()
    {
        vipToastView=new VIPBookToastView(getActivity());
        FrameLayout.LayoutParams uiopt_lp = new FrameLayout.LayoutParams(Util.dipToPixel(getActivity(),226),Util.dipToPixel(getActivity(), 40));
        uiopt_lp.gravity = Gravity.CENTER_HORIZONTAL;
        vipToastView.setLayoutParams(uiopt_lp);
        vipToastView.setVisibility(View.GONE);
        ((ViewGroup) rootView).addView(vipToastView);
    }

    private final void finishReading() {
        activity.finishReading();
    }

    private final void restoreDefaultPage() {
        // Forwards to onBookOpenSuccess with the fixed argument -9527.
        onBookOpenSuccess(-9527);
    }

    /**
     * Builds and shows the newer brightness window. It works like initBrightWindow but creates the
     * window itself, records it in currentWindow, has no eye-protection handlers and does not
     * redraw the auto switch after a slider change.
     */
    private void showBrightnessNew() {
        final WindowReadBrightNew wb = new WindowReadBrightNew(getActivity());
        currentWindow = wb;
        wb.isImmersive = isImmersive2();
        wb.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                SystemBarUtil.closeNavigationBar(getActivity());
                // The click event is sent only if the slider moved while the window was open; the
                // flag is cleared here so the next opening starts fresh.
                if (isSelecting(BookBrowserFragment.this)) {
                    setSelecting(BookBrowserFragment.this,false);

                    Map<String, String> btnActionMap = new ArrayMap<>();
                    btnActionMap.put("bar", "mutil");
                    btnActionMap.put("page_type", "reading");
                    btnActionMap.put("cli_res_type", "change_brightness");
                    btnActionMap.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode()?"night_mode":"day_mode");
                    btnActionMap.put("book_type", bookType);
                    BEvent.clickEvent(btnActionMap,true,null);
                }
                // Clears the book window reference once this window has closed.
                setBookWindow(BookBrowserFragment.this,null);
            }
        });

        boolean autoBright;
        float brightness;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Same scaling as initBrightWindow: a stored 0.3 opens the slider at 30. The extra true
        // argument selects this window's init variant.
        wb.init(100, 10, (int) (brightness * 100), 1, autoBright, true);

        String style = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        boolean chenged = style.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(chenged);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode())
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        wb.setListenerBright(new ListenerBright() {

            @Override
            public void onSwitchSys(boolean flag) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(flag);
                } else {
                    configChanger.enableAutoBrightness(flag);
                }

                if (flag) {
                    getActivity2(BookBrowserFragment.this).setBrightnessToSystem();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "1");
                    BEvent.event("bkmu0703", map);
                } else {
                    getActivity2(BookBrowserFragment.this).setBrightnessToConfig();
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "0");
                    BEvent.event("bkmu0703", map);
                }
            }

            @Override
            public void onSwitchNight(boolean flag) {
                configChanger.enableNightMode(flag, bookController.isFixedLayoutBook());
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("tg", flag ? "1" : "0");
                BEvent.event("bkmu0701", map);
            }

            @Override
            public void onChangeBright(float bright) {
                // Moving the slider saves the level for the current mode as value / 100 and turns
                // that mode's auto-brightness off.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.neightBrightnessTo(bright / 100);
                    configChanger.enableNeightAutoBrightness(false);
                }else{
                    configChanger.brightnessTo(bright / 100);
                    configChanger.enableAutoBrightness(false);
                }

                setSelecting(BookBrowserFragment.this,true);
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("val", bright + "");
                BEvent.event("bkmu0702", map);
                getActivity2(BookBrowserFragment.this).setBrightnessToConfig();
            }
        });
        // Shown under the same id that showFlipModeWindow uses.
        mControl.show(900000001, wb);
    }


    public static void  refreshMenu(BookBrowserFragment fragment){
        fragment.applyNightModeChange();
    }

    public static boolean setPendingRefresh(BookBrowserFragment fragment,boolean pendingRefresh){
        return fragment.hasNoteChanged=pendingRefresh;
    }

    public static FragmentPresenter presenterOfFlip(BookBrowserFragment fragment){
        return fragment.mPresenter;
    }

    public static FragmentPresenter presenterOfSettings(BookBrowserFragment fragment){
        return fragment.mPresenter;
    }

    public static GuideUI setGuideUI(BookBrowserFragment fragment, GuideUI guide){
        fragment.guideUI = guide;
        return guide;
    }


    /**
     * Makes the BookItem's auto-order flag match AutoOrderManager, stored as 1 or 0. The page is
     * reloaded only when the value actually changes, and nothing happens for books the manager
     * does not track.
     */
    private void syncAutoOrder() {
        if (bookController != null) {
            BookItem bookItem = bookController.getBookItem();
            if (bookItem != null && AutoOrderManager.getInstance().containsBook(bookItem.mBookID)) {
                boolean support = AutoOrderManager.getInstance().isAutoOrderEnabled(bookItem.mBookID);
                int myOrder = support ? 1 : 0;
                if (myOrder != bookItem.mAutoOrder) {
                    bookItem.mAutoOrder = myOrder;
                    bookController.reloadPage(0, 0);

                }
            }
        }
    }

    /**
     * Created on first use by initPaint.
     */
    public Paint paint;

    private void initPaint() {
        // Built only once; later calls keep the same black anti-aliased Paint.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.parseColor("#000000"));
            paint.setAntiAlias(true);
        }
    }

    /**
     * Opens the page-flip window and hides the menu bar's bottom layout while it is showing;
     * closing the window shows that layout again.
     */
    private void showFlipModeWindow() {
        boolean free = isFreeAdShown();
        final WindowReadFlipMode wfm = new WindowReadFlipMode(
                getActivity(), bookController,free);
        wfm.isImmersive = isImmersive2();
        wfm.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {
            }

            @Override
            public void onClosed(int id) {
                if(getReadMenuBar(BookBrowserFragment.this)!=null)
                    getReadMenuBar(BookBrowserFragment.this).showBottomLayout(View.VISIBLE);
            }
        });
        baseWindow = wfm;
        wfm.setOnReadTypeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The tapped item's tag holds the flip type as an Integer; type 3 is the one that
                // switches to scroll reading.
                final int type = (Integer) v.getTag();
                //两页    滚屏 横竖屏  屏蔽提示
                boolean mEnableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                boolean showreturn = false;
                Configuration configuration = BookBrowserFragment.this.getResources().getConfiguration();
                if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    showreturn = true;
                // In landscape with two-page reading on, every type except 1 is refused with a
                // toast.
                if (type != 1 && showreturn && mEnableTwoPage) {
                    APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
                    return;
                }
                // Type 3 is refused for vertical layouts, paid HTML chapters and fixed-layout
                // books. In free mode while an ad is showing, it opens the full-screen order page
                // instead.
                if (type == 3 && bookController.isVerticalLayout()) {
                    APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                    return;
                }

                if (type == 3 && layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));//付费的html章节 向上滚屏 给出提示
                    return;
                }

                if (type == 3 && bookController.isFixedLayoutBook()) {
                    APP.showToast(APP.getString(R.string.book_not_scroll_page));
                    return;
                }
                if(type==3&&isFreeModeShowingAd()){
                    FreeControl.getInstance().jump2OrderFullScreen();
                    return;
                }

                // The change is posted to run later rather than applied inside the click. It marks
                // the tapped item, stores the effect, picks Scroll mode for 3 and Read mode
                // otherwise, updates the menu bar and logs the change.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        wfm.setPageItemSelector(v);
                        configChanger.turnBookEffectTo(type);
                        if (type == 3) {
                            configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                        } else {
                            configChanger.readModeTo(Config_Read.ReadMode.Read);
                        }
                        updateAudioVisibility(BookBrowserFragment.this, false);
                        if(getReadMenuBar(BookBrowserFragment.this)!=null)
                            getReadMenuBar(BookBrowserFragment.this).setFlipChanged();
                        ReadEventTracker.onFlipModeChanged(getBookIdString(), getBookName());
                    }
                };
                postRunnable(BookBrowserFragment.this,runnable);
            }
        });
        mControl.show(900000001, wfm);
        // Chooses the item to mark as selected. Unless type_all is ad-free, a saved effect of 3 is
        // shown as 1, so scroll mode is never marked; 2 is still shown as 2.
        int effect = 0;
        if (AdFreeManager.getInstance().isAdFree("type_all"))
            effect = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        else
            effect = ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3 ? 1 : ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        wfm.setPageItemSelector(effect);
        if (readMenuBar != null)
            readMenuBar.showBottomLayout(View.GONE);
    }

    public static void  showFlipMode(BookBrowserFragment fragment){
        fragment.showFlipModeWindow();
    }

    public static ReadLayoutHelper setLayoutManager(BookBrowserFragment fragment,ReadLayoutHelper readLayoutHelper){
        fragment.bookPresenter=readLayoutHelper;
        return readLayoutHelper;
    }

    public static FragmentPresenter presenterOfFont(BookBrowserFragment fragment){
        return fragment.mPresenter;
    }

    public static void handleLocalRecommend(BookBrowserFragment fragment, ChapterRec.LocalBookRecommendBean bean){
        fragment.preloadRecommendCovers(bean);
    }


    public static void handleBundle(BookBrowserFragment fragment, Bundle bundle, Object[] array){
        fragment.onTransactCommand(bundle,array);
    }

    /**
     * Adds direction to the saved speed and clamps the result to 1..100; for example 99 + 5 gives
     * 100 and 1 - 3 gives 1.
     */
    private void adjustScrollSpeed(int direction) {
        int newSpeed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed + direction;
        // 确保速度在有效范围内
        int maxSpeed = 100;
        newSpeed = Math.min(newSpeed, maxSpeed);
        newSpeed = Math.max(newSpeed, 1);

        // The clamped speed is saved in the config and sent to LayoutCore so both hold the same
        // value.
        configChanger.autoScrollSpeedTo(newSpeed); // 更新配置中的速度

        layoutCore.setConfigScrollSpeed(newSpeed); // 应用新的速度设置
        // 显示当前速度到用户界面
        APP.showToast(APP.getString(R.string.tip_scroll_speed) +(101 - newSpeed));
    }
}
