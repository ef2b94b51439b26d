/*
 * A reading fragment, typed to BookBrowserPresenter, that keeps the reader's shared state: the
 * native layout core, page size, ad position keys, the menu bar, display flags and margins. It
 * also serves as the callback for native events, token loading, fragment events, chapter graph
 * keywords and EPUB font switches.
 */
package com.torbedor.iReader.read.ui;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import aa.TokenGenerator;

import bc.BookDetailCache;

import cc.PluginNavigator;

import ee.DeviceUtil;
import ee.StringUtil;

import ic.BookBrowserController;
import java.util.ArrayList;
import java.util.List;

import oe.TtsStateInfo;
import qc.PageController;

import re.BookBrowserPresenter;

import wa.IdeaBean;

import ya.ChapterGraphManager;

import zc.FragmentListener;

/**
 * Because one object implements every one of these callbacks, each registration for native events,
 * token loading and keyword lookups reaches these same fields.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback
{
    /**
     * Both ad keys are public and not final, so any holder of the fragment can replace them at
     * runtime.
     */
    public String adReadStartKey = "ad_read_start";

    public LayoutCore layoutCore;

    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * Width and height start at -1, which no measured page size can equal, so comparing against -1
     * shows whether a size has been set yet.
     */
    public int pageWidth = -1;
    public int pageHeight = -1;
    /**
     * One Time instance is created with the fragment and can be reused, instead of allocating a
     * new one at each use.
     */
    public Time currentTime = new Time();
    public ReadMenu_Bar readMenuBar;
    /**
     * Both flags start false for each new fragment instance.
     */
    public boolean isIdeaListRequested = false;
    public boolean isAdShown = false;
    /**
     * Four entries, all starting at zero.
     */
    public int[] margins = new int[]{

            0, 0, 0, 0
    };
    /**
     * Computed once in the field initializer, so the value stays fixed for the life of this
     * instance.
     */
    public int defaultMargin = Util.dipToPixel2(6);
    public BookController bookControllerPlaceholderRemoved;
}
