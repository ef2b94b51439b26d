/*
 * A reading-settings popup window. Its controls cover font size, a simplified/traditional Chinese
 * toggle, a font picker entry, a theme row, a style row with a vertical-layout toggle, and a
 * two-page pager with a page indicator. Callers must set its inputs before `build` runs, because
 * `build` reads them to inflate and fill the views: `setUserSet`, `setSummaryMap`, `setListener`,
 * `setListenerStyleItem` and `setSerialBookManager`. Taps and long presses update shared fields
 * such as `fontSize`, `layoutMode`, `traditionalChinese` and the selected indices. The handlers
 * then report to `ListenerFont` or `StyleItemListener`. Font-size changes are debounced through
 * `fontHandler`, so the listener hears only the final size.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.IreaderViewPager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.extension.view.TextViewAutoSize;

import util.StringUtil;
import ee.DeviceUtil;

import app.feature.FontManager;

import i7.ReadStatsTracker;

import ic.BookBrowserController;

import java.util.List;
import java.util.Map;

import lc.ReadStyleItem;
import lc.StyleInfo;

import m9.SerialBookManager;

import ne.StyleItemListener;

/**
 * Extends `WindowBase`, which supplies `mInflater`, the enter/close animation hooks and
 * `addButtom`. All views here exist only after `build` has run.
 */
public class WindowReadFont extends WindowBase {

    /**
     * Passed as the second argument of `onStyleSelected` so the listener knows whether the item
     * came from the theme row or the style row.
     */
    public static final int          CHANGE_THEME  = 1;
    public static final int          CHANGE_STYLE  = 2;

    /**
     * `what` code handled by `fontHandler`. `scheduleFontSizeMessage` drops any pending copy
     * before posting, so only the last change in a burst reaches the listener.
     */
    public static final int          MSG_CHANGE_FONT_SIZE = 3;

    /**
     * Sub-panel created by the main constructor and built into the `menu_read_type_ll` container
     * during `build`.
     */
    public WindowReadType            readType;
    public ListenerFont              fontListener;
    public StyleItemListener         styleItemListener;
    /**
     * Maps supplied through `setSummaryMap`. `buildThemeViews` and `buildStyleViews` create their
     * buttons in each map's iteration order.
     */
    public Map<String, ReadStyleItem> themeMap;
    public Map<String, ReadStyleItem> styleMap;
    public Map<String, ReadStyleItem> layoutMap;
    /**
     * Pixel limits for `fontSize`, set in `build` from the screen type; `onAjust` clamps to them.
     */
    public int                       minFontSize;
    public int                       maxFontSize;
    /**
     * Current size in pixels, seeded by `setListener`, changed only through `onAjust`, and sent to
     * the listener by `fontHandler`.
     */
    public int                       fontSize;
    public String                    themeKey;
    public String                    fontKey;
    public String                    styleKey;
    public IreaderViewPager          pager;
    /**
     * Static, so the last shown pager page outlives this window and `build` reopens the next
     * instance on the same page.
     */
    public static int                gLastItemIndex;
    /**
     * A value of 1 makes `build` start with the traditional Chinese toggle on; any other value
     * starts it off.
     */
    public int                       languageMode;
    public boolean                   traditionalChinese = false;
    public View                      gotoFontView;
    public TextView                  fontSizeText;
    public ImageView                 fontSizeMinus;
    public ImageView                 fontSizeAdd;
    public ImageView                 layoutToggle;
    public View                      styleMoreButton;
    public View                      themeMoreButton;
    public ViewGroup                 themeContainer;
    public ViewGroup                 styleContainer;
    public ViewGroup                 tabContainer;
    public TextView                  languageButton;
    public BookBrowserController      bookInfo;
    public boolean                   hasBook;
    public SerialBookManager         serialBookManager;
    public List<String>              fontNames;
    public FrameLayout               pageFrame;
    public FrameLayout               contentFrame;
    public AlphaAnimation            enterAnimation;
    /**
     * Container indices of the selected theme and style buttons, used by `scrollTheme` and
     * `scrollStyle` to scroll them into view.
     */
    public int                       selectedThemeIndex;
    public int                       selectedStyleIndex;
    public TextViewAutoSize          autoSizeText;
    /**
     * The style whose title matches the `def` string, found in `buildStyleViews`. It stays null if
     * no style matches. It is re-applied whenever vertical layout is turned on.
     */
    public ReadStyleItem              defaultStyle;
    /**
     * Judging by the content descriptions set with it, 1 means the vertical toggle is off and 2
     * means it is on. A value of 0 makes the toggle ignore clicks.
     */
    public int                       layoutMode         = 1;
    /**
     * A long press on minus or plus starts repeated stepping through `holdAdjustFont`. Returning
     * true consumes the press, so no ordinary click (and no extra step or toast) follows the
     * release.
     */
    public View.OnLongClickListener  fontLongClickListener = new View.OnLongClickListener() {

                                                                      @Override
                                                                      public boolean onLongClick(final View view) {
                                                                          if (view == fontSizeMinus) {
                                                                              holdAdjustFont(
                                                                                    view, -1);
                                                                          } else if (view == fontSizeAdd) {
                                                                              holdAdjustFont(view,
                                                                                    1);
                                                                          }
                                                                          return true;
                                                                      }
                                                                  };

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the window. `holdAdjustFont` also uses it to post its repeat steps.
     */
    public Handler                   fontHandler = new Handler() {

                                                     @Override
                                                     public void handleMessage(Message msg) {
                                                         super.handleMessage(msg);

                                                         // Reads `fontSize` at delivery time, not when the
                                                         // message was posted, so the listener gets the size
                                                         // after every step in the burst.
                                                         switch (msg.what) {
                                                             case MSG_CHANGE_FONT_SIZE:
                                                                 if (fontListener != null)
                                                                     fontListener
                                                                           .onChangeFontSize(fontSize);

                                                                 break;

                                                             default:
                                                                 break;
                                                         }
                                                     }
                                                 };

    /**
     * One listener shared by the language button, font entry, layout toggle, minus and plus,
     * dispatched by view id.
     */
    public View.OnClickListener      fontControlClickListener = new View.OnClickListener() {

                                                                      @Override
                                                                      public void onClick(
                                                                            final View v) {
                                                                          // The language toggle asks the listener to switch to
                                                                          // the opposite script. Text color, selection and
                                                                          // content description follow only when it returns
                                                                          // true.
                                                                          if (v
                                                                                .getId() == R.id.read_style_language) {
                                                                              if (fontListener != null) {
                                                                                  // The flag and the button's color, selection and
                                                                                  // description change only when the listener accepts.
                                                                                  if (traditionalChinese) {
                                                                                      if (fontListener
                                                                                            .changeLanguage(
                                                                                                  false)) {
                                                                                          traditionalChinese = false;
                                                                                          languageButton
                                                                                                .setTextColor(Color
                                                                                                      .parseColor("#999999"));
                                                                                          languageButton
                                                                                                .setSelected(false);
                                                                                          Util.setContentDesc(
                                                                                                languageButton,
                                                                                                "traditional_chinese/off");
                                                                                      }
                                                                                  } else {
                                                                                      if (fontListener
                                                                                            .changeLanguage(
                                                                                                  true)) {
                                                                                          traditionalChinese = true;
                                                                                          languageButton
                                                                                                .setTextColor(Color
                                                                                                      .parseColor("#e8554d"));
                                                                                          languageButton
                                                                                                .setSelected(true);
                                                                                          Util.setContentDesc(
                                                                                                languageButton,
                                                                                                "traditional_chinese/on");
                                                                                      }
                                                                                  }
                                                                              }
                                                                          } else if (v
                                                                                .getId() == R.id.goto_font_textview) {
                                                                              // Records an analytics event, then asks the listener
                                                                              // to open or load fonts.
                                                                              BEvent.event("Typeface1");
                                                                              fontListener
                                                                                    .tryLoadFont();
                                                                          } else if (v
                                                                                .getId() == R.id.read_style_h_v_layout) {
                                                                              // With `layoutMode` 0 the toggle does nothing. With
                                                                              // 1 it tries to switch to vertical. With 2 it only
                                                                              // re-applies the default style when another style is
                                                                              // in use.
                                                                              if (fontListener != null
                                                                                    && layoutMode != 0) {
                                                                                  if (layoutMode == 1) {
                                                                                      // Books with a positive book id refuse vertical
                                                                                      // layout with a toast. This is the same condition
                                                                                      // `buildStyleViews` uses to show the disabled toggle
                                                                                      // icon, so that icon still receives clicks that end
                                                                                      // here.
                                                                                      if (hasBook
                                                                                            && bookInfo != null
                                                                                            && bookInfo
                                                                                                  .getBookItem() != null
                                                                                            && bookInfo
                                                                                                  .getBookItem()
                                                                                                  .mBookID > 0) {
                                                                                          APP.showToast(getResources()
                                                                                                .getString(
                                                                                                      R.string.free_mode_not_support,
                                                                                                      "竖排版"));
                                                                                          return;
                                                                                      }
                                                                                      // Serial books return silently, without a toast.
                                                                                      if (serialBookManager != null
                                                                                            && serialBookManager
                                                                                                  .isSerialBook()) {
                                                                                          return;
                                                                                      }

                                                                                      // layoutMode becomes 2 only when changeHVLayout
                                                                                      // accepts the switch.
                                                                                      if (fontListener
                                                                                            .changeHVLayout(
                                                                                                  true)) {
                                                                                          layoutMode = 2;
                                                                                          layoutToggle
                                                                                                .setSelected(true);
                                                                                          Util.setContentDesc(
                                                                                                layoutToggle,
                                                                                                "vertical_layout/on");
                                                                                          // Counts two children short of the total. Style
                                                                                          // buttons are inserted from index 0 with the toggle
                                                                                          // right after them, so any children the inflated
                                                                                          // layout already held come after the toggle, and the
                                                                                          // last two children keep their state.
                                                                                          for (int i0 = 0; i0 < styleContainer
                                                                                                .getChildCount() - 2; i0++) {
                                                                                              styleContainer
                                                                                                    .getChildAt(
                                                                                                          i0)
                                                                                                    .setSelected(
                                                                                                          false);
                                                                                          }
                                                                                          styleMoreButton
                                                                                                .setSelected(false);
                                                                                          if (styleItemListener != null) {
                                                                                              // After switching to vertical, the default style is
                                                                                              // pushed as a style change, with `defaultStyle`
                                                                                              // passed even when it is null.
                                                                                              styleItemListener
                                                                                                    .onStyleSelected(defaultStyle,
                                                                                                          CHANGE_STYLE);
                                                                                          }
                                                                                      }
                                                                                  } else {
                                                                                      // Already vertical: if the config's current style is
                                                                                      // not the default, re-select the default and re-mark
                                                                                      // the toggle. If it already is the default, or no
                                                                                      // default exists, the click has no effect.
                                                                                      if (defaultStyle != null
                                                                                            && !ConfigMgr
                                                                                                  .getInstance()
                                                                                                  .getReadConfig().mUseStyle
                                                                                                  .equals(defaultStyle.name)) {
                                                                                          if (styleItemListener != null) {
                                                                                              styleItemListener
                                                                                                    .onStyleSelected(defaultStyle,
                                                                                                          CHANGE_STYLE);
                                                                                          }
                                                                                          layoutToggle
                                                                                                .setSelected(true);
                                                                                          Util.setContentDesc(
                                                                                                layoutToggle,
                                                                                                "vertical_layout/on");
                                                                                          styleMoreButton
                                                                                                .setSelected(false);
                                                                                          return;
                                                                                      }
                                                                                  }
                                                                              }
                                                                          } else if (v
                                                                                .getId() == R.id.font_size_minus) {
                                                                              // `onAjust` returns true only when the step was
                                                                              // clamped. Then a limit toast shows and no message
                                                                              // is scheduled, since the size did not move past the
                                                                              // limit.
                                                                              boolean togreat = onAjust(-1);
                                                                              if (togreat) {
                                                                                  APP.showToast(R.string.toast_font_reach_min);
                                                                              } else
                                                                                  scheduleFontSizeMessage();
                                                                          } else if (v.getId() == R.id.font_size_add) {
                                                                              // Example with `maxFontSize` 60: from 59 a tap gives
                                                                              // 60 and schedules a notification. The next tap
                                                                              // computes 61, clamps to 60 and shows the maximum
                                                                              // toast instead.
                                                                              boolean toexcess = onAjust(1);
                                                                              if (toexcess) {
                                                                                  APP.showToast(R.string.toast_font_reach_max);
                                                                              } else
                                                                                  scheduleFontSizeMessage();

                                                                          }
                                                                      }
                                                                  };

    /**
     * Steps once, then re-posts itself every 100 ms while the view stays pressed. This is not
     * recursion on the stack, since each call runs as a fresh posted Runnable. The listener is
     * told only once, after release. Hitting a limit while holding just keeps clamping, with no
     * toast.
     */
    private void holdAdjustFont(final View view,
                                final int delta) {
        onAjust(delta);
        if (view.isPressed()) {
            fontHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holdAdjustFont(view,
                            delta);
                }

            }, 100);
        } else {
            scheduleFontSizeMessage();
        }
    }

    // 字体大小处理结束

    public View.OnClickListener themeClickListener = new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                        // The tag is the `ReadStyleItem` that
                                                        // `buildThemeViews` attached. For the more button it
                                                        // is the `theme_user` item, when the map held one.
                                                        ReadStyleItem item = (ReadStyleItem) v
                                                                .getTag();

                                                        // The more button leaves the row's selection marks
                                                        // unchanged. The listener still gets its item with
                                                        // `CHANGE_THEME`.
                                                        if (v != themeMoreButton) {
                                                            changeThemeSelected(item);
                                                        }
                                                        // Captures the auto-brightness flag before the
                                                        // listener applies the theme and writes it back
                                                        // afterwards, so a theme change cannot alter that
                                                        // flag. Brightness is then re-applied. The context
                                                        // must be an `ActivityBase`.
                                                        boolean isAuto = ConfigMgr.getInstance()
                                                                .getReadConfig().mEnableAutoBrightness;
                                                        if (styleItemListener != null)
                                                            styleItemListener.onStyleSelected(item, CHANGE_THEME);
                                                        ConfigMgr.getInstance().getReadConfig()
                                                                .enableAutoBrightness(isAuto);
                                                        ((ActivityBase) (getContext()))
                                                                .setBrightnessToConfig();
                                                    }
                                                };

    public View.OnClickListener styleClickListener = new View.OnClickListener() {

                                                   @Override
                                                   public void onClick(View v) {

                                                       // The style row follows the same pattern as themes.
                                                       // Only non-more buttons update the marks, through
                                                       // `changeStyleSelected`, which may also turn
                                                       // vertical layout off.
                                                       ReadStyleItem item = (ReadStyleItem) v
                                                               .getTag();
                                                       if (v != styleMoreButton) {
                                                           changeStyleSelected(item);
                                                       }
                                                       if (styleItemListener != null)
                                                           styleItemListener.onStyleSelected(item, CHANGE_STYLE);
                                                   }
                                               };

    /**
     * Main constructor. `language` seeds `languageMode`, `layout` seeds `layoutMode`, and
     * `isBookMode` becomes `hasBook`. It also builds the `WindowReadType` sub-panel with the same
     * book controller.
     */
    public WindowReadFont(Context context,
                          BookBrowserController bookInfo,
                          int language,
                          int layout,
                          boolean isBookMode) {
        super(context);
        this.bookInfo = bookInfo;
        this.languageMode = language;
        this.layoutMode = layout;
        this.hasBook = isBookMode;
        this.readType = new WindowReadType(context, bookInfo, isBookMode);
    }

    /**
     * Layout-inflation constructors leave `bookInfo` and `readType` unset and keep `layoutMode` at
     * 1.
     */
    public WindowReadFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void build(final int duration) {
        super.build(duration);

        enableAnimation();
        // Inflated with no parent. `addButtom` attaches the finished tree at the end of `build`.
        ViewGroup vg = (ViewGroup) mInflater.inflate(R.layout.pop_font_style_setting, null);
        // These starting values never survive: every branch of the switch below, `default`
        // included, overwrites both limits.
        minFontSize = 20;
        maxFontSize = 60;
        // Phones and unknown screen types share the same range. Pads get the same minimum but a
        // higher maximum, from 0.60 inches instead of 0.42.
        switch (DeviceInfor.mScreenType) {
            case PHONE:
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
                break;

            case PAD:
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.60f);
                break;

            default:
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
                break;
        }

        tabContainer = (ViewGroup) vg.findViewById(R.id.pop_font_style_setting_tab);
        pager = (IreaderViewPager) vg.findViewById(R.id.setting_scroll_h);
        // Restores the page last seen in any instance, without animation.
        pager.setCurrentItem(gLastItemIndex, false);
        // A 10 dp left padding is added only when `DeviceUtil` reports that the device needs it.
        int padding = DeviceUtil.needLeftPadding() ? Util.dipToPixel2(10) : 0;
        pager.setPadding(padding, 0, 0, 0);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Stores the page for the next window. The two indicator children are swapped: the
                // current page shows its 1-based number on the current-page background, and the
                // other shows the plain icon sized to its intrinsic width and height. Only indices
                // 0 and 1 are handled.
                gLastItemIndex = index;
                TextView tvLeft = (TextView) tabContainer.getChildAt(0);
                TextView tvRight = (TextView) tabContainer.getChildAt(1);
                Resources r = APP.getResources();
                Drawable dr = r.getDrawable(R.drawable.menu_page_other_icon);
                if (index == 0) {
                    tvLeft.setText("1");
                    tvLeft.setBackgroundResource(R.drawable.menu_page_curr_icon);
                    tvRight.setText(null);
                    tvRight.setBackgroundDrawable(dr);
                    tvRight.setWidth(dr.getIntrinsicWidth());
                    tvRight.setHeight(dr.getIntrinsicHeight());
                } else if (index == 1) {
                    tvLeft.setText(null);
                    tvLeft.setBackgroundDrawable(dr);
                    tvLeft.setWidth(dr.getIntrinsicWidth());
                    tvLeft.setHeight(dr.getIntrinsicHeight());
                    tvRight.setText("2");
                    tvRight.setBackgroundResource(R.drawable.menu_page_curr_icon);
                }
                // Reports the page change with the book name, id and 1-based page number, and only
                // when a book item is present.
                if (bookInfo != null && bookInfo.getBookItem() != null) {
                    ReadStatsTracker.trackPageSelected(bookInfo.getBookItem().mName,
                            "" + bookInfo.getBookItem().mBookID, "" + (index + 1));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // While the pager is actually moving (positive offset) and the named guide is
                // still due, a message is posted to the app.
                if (arg1 > 0)
                    if (GuideUtil.needShowGuide("guideOld19")) {
                        Message msg = Message.obtain();
                        msg.what = 910034;
                        APP.sendMessage(msg);
                    }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        LinearLayout readTypeContainer = (LinearLayout) vg
                .findViewById(R.id.menu_read_type_ll);
        // The read-type sub-panel fills its own container. `readType` must exist, so this needs
        // the main constructor.
        readType.buildView(readTypeContainer);

        // The font name list is read once per `build`, from `FontManager`.
        fontNames = FontManager.getInstance().getFontList();
        // Lowers the minimum by 5 pixels when the result stays positive, and otherwise uses 5. For
        // example, 16 becomes 11 and 8 becomes 3, while 5 or 4 become 5.
        minFontSize = minFontSize - 5 > 0 ? minFontSize - 5 : 5;
        fontSizeText = (TextView) vg.findViewById(R.id.font_size_current);
        fontSizeMinus = (ImageView) vg.findViewById(R.id.font_size_minus);
        fontSizeAdd = (ImageView) vg.findViewById(R.id.font_size_add);
        fontSizeMinus.setOnClickListener(fontControlClickListener);
        fontSizeAdd.setOnClickListener(fontControlClickListener);
        fontSizeMinus.setOnLongClickListener(fontLongClickListener);
        fontSizeAdd.setOnLongClickListener(fontLongClickListener);
        // Shows the size given to `setListener`, so `setListener` must come before `build`.
        setFontSizeText(fontSize);

        gotoFontView = vg.findViewById(R.id.goto_font_textview);
        gotoFontView.setOnClickListener(fontControlClickListener);
        Util.setContentDesc(gotoFontView, "font_button");
        // Initial toggle state comes from `languageMode`. Later changes go through the click
        // handler and the listener's answer.
        traditionalChinese = (languageMode == 1);
        languageButton = (TextView) vg.findViewById(R.id.read_style_language);
        languageButton.setOnClickListener(fontControlClickListener);
        if (traditionalChinese) {
            languageButton.setSelected(true);
            languageButton.setTextColor(Color.parseColor("#e8554d"));
            Util.setContentDesc(languageButton, "traditional_chinese/on");
        } else {
            languageButton.setSelected(false);
            languageButton.setTextColor(Color.parseColor("#999999"));
            Util.setContentDesc(languageButton, "traditional_chinese/off");
        }

        themeContainer = (ViewGroup) vg.findViewById(R.id.read_Theme);
        styleContainer = (ViewGroup) vg.findViewById(R.id.read_Style);

        themeMoreButton = vg.findViewById(R.id.read_Theme_more_cb);
        // Both more buttons must be found before the row builders run, since those builders attach
        // `theme_user` items to them.
        styleMoreButton = vg.findViewById(R.id.read_style_more_cb);
        Util.setContentDesc(styleMoreButton, "more_spacing_settings");
        Util.setContentDesc(themeMoreButton, "more_color_settings");
        Context context = getContext();
        // Themes are built before styles. `buildStyleViews` reads `styleMoreButton`'s selection,
        // which it sets itself, to decide the toggle state.
        buildThemeViews(context);
        buildStyleViews(context);

        addButtom(vg);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.f);
        animation.setFillAfter(true);
        animation.setDuration(200L);
    }

    @Override
    public void onEnterAnimation() {
        super.onEnterAnimation();

        // A 200 ms fade-in kept in a field. `setFillAfter` holds the view at full opacity once the
        // animation ends.
        enterAnimation = new AlphaAnimation(0.0f, 1.0f);
        enterAnimation.setFillAfter(true);
        enterAnimation.setDuration(200L);

    }

    /**
     * Asks the enclosing `HorizontalScrollView` to bring the child at `selectedStyleIndex` into
     * view. The style container's parent must be a `HorizontalScrollView`.
     */
    public void scrollStyle() {

        LinearLayout ll = (LinearLayout) styleContainer.getChildAt(selectedStyleIndex);
        ((HorizontalScrollView) styleContainer.getParent()).requestChildFocus(styleContainer, ll);
    }

    /**
     * Same as `scrollStyle`, but for the theme row and `selectedThemeIndex`.
     */
    public void scrollTheme() {

        LinearLayout ll = (LinearLayout) themeContainer.getChildAt(selectedThemeIndex);
        ((HorizontalScrollView) themeContainer.getParent()).requestChildFocus(themeContainer, ll);
    }

    public WindowReadType getWindowReadType() {
        return readType;
    }

    /**
     * Linear search of `layoutMap` values by item name, returning the first match in map order or
     * null. `layoutMap` must have been set through `setSummaryMap` and `layout` must not be null.
     */
    public ReadStyleItem getStyle2Layout(String layout) {
        for (Map.Entry<String, ReadStyleItem> e : layoutMap.entrySet()) {
            ReadStyleItem item = e.getValue();
            if (layout.equals(item.name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Names of the current theme, font and style. `build` compares them with item names to mark
     * the initial selection, so this must run first.
     */
    public void setUserSet(String theme, String font, String style) {
        this.styleKey = style;
        this.fontKey = font;
        this.themeKey = theme;
    }

    public void setSummaryMap(Map<String, ReadStyleItem> themeMap, Map<String, ReadStyleItem> styleMap, Map<String, ReadStyleItem> layoutMap) {
        this.styleMap = styleMap;
        this.themeMap = themeMap;
        this.layoutMap = layoutMap;
    }

    /**
     * Sets the starting font size together with the listener. Both are read during `build` and by
     * the font controls afterwards.
     */
    public void setListener(int fontSize, ListenerFont listenerFont) {
        this.fontSize = fontSize;
        this.fontListener = listenerFont;
    }

    public void setListenerStyleItem(StyleItemListener listenerFont) {
        this.styleItemListener = listenerFont;
    }

    public void setSerialBookManager(SerialBookManager serialBookManager) {
        this.serialBookManager = serialBookManager;
    }

    /**
     * 设置主题边框颜色，选中状态
     * 
     */
    public void changeThemeSelected(ReadStyleItem item) {
        // A null item changes nothing.
        if (item == null) {
            return;
        }
        // Skips the last child. Themes are inserted from index 0, so any child the inflated layout
        // held stays after them. With no container the loop is skipped, but the more button is
        // still updated below.
        int childCount = themeContainer == null ? 0 : themeContainer.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {

            View view = themeContainer.getChildAt(i);
            ReadStyleItem curItem = (ReadStyleItem) view.getTag();
            ImageStyleView imageStyleView = (ImageStyleView) view;
            // Matches by item name, so a duplicate name marks every button that carries it.
            // `selectedThemeIndex` keeps the last match.
            boolean isSelected = item.name.equals(curItem.name);
            imageStyleView.setIsSelect(isSelected);
            if (isSelected)
                selectedThemeIndex = i;

            imageStyleView.postInvalidate();
        }
        // The more button is marked only for user themes, whose names start with `theme_user`.
        themeMoreButton.setSelected(item.name.startsWith("theme_user"));
    }

    /**
     * 设置主题排版，带边框图标，选中状态
     */
    public void changeStyleSelected(ReadStyleItem item) {
        // A null item changes nothing.
        if (item == null) {
            return;
        }
        // 获取排版控件个数
        int childCount = styleContainer == null ? 0 : styleContainer.getChildCount() - 2;
        // Uses the same two-short count as the click handler, so the layout toggle and any
        // trailing layout children keep their state.
        for (int i = 0; i < childCount; i++) {
            View view = styleContainer.getChildAt(i);
            ReadStyleItem curItem = (ReadStyleItem) view.getTag();
            view.setSelected(item.name.equals(curItem.name));
        }
        // In vertical mode, a normal style sets `layoutMode` to 1 at once, whatever the listener
        // answers. The toggle is cleared only if `changeHVLayout(false)` returns true. A user
        // style clears the toggle but leaves `layoutMode` at 2.
        if (layoutMode == 2) {
            if (!item.name.startsWith("theme_user")) {
                this.layoutMode = 1;
                if (fontListener.changeHVLayout(false)) {
                    layoutToggle.setSelected(false);
                    Util.setContentDesc(layoutToggle, "false");
                }
            } else {
                layoutToggle.setSelected(false);
                Util.setContentDesc(layoutToggle, "false");
            }
        }
        styleMoreButton.setSelected(item.name.startsWith("theme_user"));
    }

    /**
     * Debounce: any pending message is removed before a new one is posted 100 ms ahead. Three taps
     * within 100 ms produce a single callback carrying the final size.
     */
    private void scheduleFontSizeMessage() {
        fontHandler.removeMessages(MSG_CHANGE_FONT_SIZE);
        fontHandler.sendEmptyMessageDelayed(MSG_CHANGE_FONT_SIZE, 100);
    }

    private void setFontSizeText(int size) {
        fontSizeText.setText(String.valueOf(size));
    }

    /**
     * Adds the step, clamps to [`minFontSize`, `maxFontSize`] and always stores and shows the
     * result. It returns true only when clamping happened. Reaching the limit exactly is not
     * clamping: with max 60, 59 + 1 returns false and 60 + 1 returns true.
     */
    public boolean onAjust(int i) {
        boolean limit = false;
        int newSize = this.fontSize + i;
        if (newSize > maxFontSize) {
            limit = true;
            newSize = maxFontSize;
        } else if (newSize < minFontSize) {
            newSize = minFontSize;
            limit = true;
        }

        this.fontSize = newSize;
        this.setFontSizeText(this.fontSize);
        return limit;
    }

    /**
     * All style buttons and the toggle share one layout-params object: 40 dp wide on densities up
     * to 1.5 and 48 dp above that, with the height taken from `menu_setting_item_height`,
     * centered.
     */
    private void buildStyleViews(Context context) {
        ReadStyleItem item;
        View child;
            float density = APP.getResources().getDisplayMetrics().density;
            int width = density <= 1.5 ? 40 : 48;
            int widthPaddings = Util.dipToPixel2(getContext(), width);
            int height = APP.getResources().getDimensionPixelSize(R.dimen.menu_setting_item_height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPaddings, height);
            params.gravity = Gravity.CENTER;
            // Counts inserted buttons. It is both the insertion index and, at the end, the
            // toggle's index.
            int leftBtnNum = 0;  //左侧按钮个数,用于初始化 layoutToggle 位置
            if (styleMap != null) {
                for (Map.Entry<String, ReadStyleItem> entry : styleMap.entrySet()) {
                    item = entry.getValue();
                    // `isSelect` is inverted: it is true when the item is NOT the stored style.
                    // Each view's selected state is set from `!isSelect`.
                    boolean isSelect = !item.name.equals(styleKey);
                    child = null;
                    // The title chooses the icon below. Items whose title matches none of the four
                    // string resources get no button.
                    String title = APP.getString(item.summary, APP.getString(R.string.def));

                    //“更多”按钮只设置状态，其余样式构建为图片按钮
                    if (item.name.startsWith("theme_user")) {
                        styleMoreButton.setTag(item);
                        styleMoreButton.setSelected(!isSelect);
                        styleMoreButton.setOnClickListener(styleClickListener);
                    } else {
                        int defaultId = R.drawable.read_style_default;
                        if (title.equals(APP.getString(R.string.publish))) {
                            child = new ImageView(getContext());
                            defaultId = R.drawable.read_style_jingpin;
                            ((ImageView) child).setImageResource(defaultId);
                            ((ImageView) child).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            ((ImageView) child)
                                    .setBackgroundResource(R.drawable.shape_read_font_bg);

                        } else if (title.equals(APP.getString(R.string.web))) {
                            child = new ImageView(getContext());
                            ((ImageView) child).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            defaultId = R.drawable.read_style_wangwen;
                            ((ImageView) child).setImageResource(defaultId);
                            ((ImageView) child)
                                    .setBackgroundResource(R.drawable.shape_read_font_bg);

                        } else if (title.equals(APP.getString(R.string.fresh))) {
                            child = new ImageView(getContext());
                            ((ImageView) child).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            defaultId = R.drawable.read_style_qingshuang;
                            ((ImageView) child).setImageResource(defaultId);
                            ((ImageView) child)
                                    .setBackgroundResource(R.drawable.shape_read_font_bg);

                        } else if (title.equals(APP.getString(R.string.def))) {
                            // Remembers the default style for the vertical toggle. If several
                            // items carry this title, the last one in map order wins.
                            defaultStyle=item;
                            child = new ImageView(getContext());
                            ((ImageView) child).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            defaultId = R.drawable.read_style_default;
                            ((ImageView) child).setImageResource(defaultId);
                            ((ImageView) child)
                                    .setBackgroundResource(R.drawable.shape_read_font_bg);
                        }
                        if (child != null) {
                            // While vertical layout is active on a book that allows changing
                            // layout, no style button starts selected.
                            if (bookInfo.canChangeLayout() && layoutMode == 2){
                                isSelect = true;
                            }
                            child.setSelected(!isSelect);
                            // Records the insertion index of the selected style, which matches its
                            // container index.
                            if (!isSelect)
                                selectedStyleIndex = leftBtnNum; //默认选中的Style的index
                            child.setTag(item);
                            child.setOnClickListener(styleClickListener);
                            // Inserting at the running count keeps the buttons in map order, ahead
                            // of any children the inflated layout already held.
                            styleContainer.addView(child, leftBtnNum, params);
                            leftBtnNum++;
                            // The content description number is 1-based, because `leftBtnNum` has
                            // already been incremented. The suffix is /on for the selected style.
                            Util.setContentDesc(child,
                                    "horizontal_spacing_" + leftBtnNum + (isSelect ? "/off" : "/on"));
                        }
                    }

                }
            }

            //构建竖排版按钮，添加在样式按钮之后
            layoutToggle = new ImageView(context); 
            layoutToggle.setId(R.id.read_style_h_v_layout);
            // The same two conditions the click handler checks. Here they only choose the disabled
            // icon. The click listener is still attached and the handler rejects the click.
            boolean isBookCannotVertical = hasBook && bookInfo.getBookItem()!=null && bookInfo.getBookItem().mBookID>0;
            boolean isSeriesBook = serialBookManager!=null && serialBookManager.isSerialBook();
            if (isBookCannotVertical || isSeriesBook) {
                layoutToggle.setImageResource(R.drawable.read_style_vertical_disable);
            } else {
                layoutToggle.setImageResource(R.drawable.read_style_vertical);
            }
            layoutToggle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            layoutToggle.setBackgroundResource(R.drawable.shape_read_font_bg);
            layoutToggle.setOnClickListener(fontControlClickListener);
            // The toggle starts selected only when `layoutMode` is neither 0 nor 1 and the
            // more-style button is not selected. A `layoutMode` of 0 sets no content description
            // here.
            boolean vertisCalSelect = false;
            if (layoutMode == 0){
                vertisCalSelect = false;
            } else if (layoutMode == 1 || styleMoreButton.isSelected()) {
                vertisCalSelect = false;
                Util.setContentDesc(layoutToggle, "vertical_layout/off");
            } else {
                vertisCalSelect = true;
                Util.setContentDesc(layoutToggle, "vertical_layout/on");
            }
            layoutToggle.setSelected(vertisCalSelect);
            // Placed right after the style buttons, at index `leftBtnNum`.
            styleContainer.addView(layoutToggle, leftBtnNum, params);
            //不支持切换排版时，排版按钮无效
            if (!bookInfo.canChangeLayout()){
                layoutToggle.setOnClickListener(null);
                layoutToggle.setAlpha(51);
                layoutToggle.setEnabled(false);
                Util.setContentDesc(layoutToggle, "vertical_layout/off");
            }

    }

    /**
     * Builds the theme row from `themeMap` in map order. Items with empty names are skipped. A
     * `theme_user` item is attached to the more button. Every other item becomes an
     * `ImageStyleView` inserted at the running index `i`, so `selectedThemeIndex` matches its
     * container index.
     */
    private void buildThemeViews(Context context) {

        // 添加主题
        if (themeMap == null)
            return;
        int i = 0;
        for (Map.Entry<String, ReadStyleItem> e : themeMap.entrySet()) {
            ReadStyleItem item = e.getValue();
            String summary = item.summary;
            LOG.I("LOG", "summary:" + summary + " " + item.name);
            boolean isSelect = item.name.equals(themeKey);
            if (TextUtils.isEmpty(item.name) == true)
                continue;
            if (item.name.startsWith("theme_user")) {
                themeMoreButton.setTag(item);
                themeMoreButton.setSelected(isSelect);
                themeMoreButton.setOnClickListener(themeClickListener);
            } else {
                ImageStyleView view = new ImageStyleView(context);
                StyleInfo info = StyleInfo.fromName(item.name);
                Bitmap img = null;
                // The image comes from `item.imageUrl` when one is set. If that is empty or yields
                // no bitmap, the image path from `StyleInfo` is used, when it has one. With
                // neither, the view shows only the theme color.
                if (!StringUtil.isEmpty(item.imageUrl)) {
                    img = VolleyLoader.getInstance().get(APP.getAppContext(), item.imageUrl);
                }
                if (img == null && info.hasImage) {
                    img = VolleyLoader.getInstance().get(APP.getAppContext(), info.imagePath);
                }
                if (img != null) {
                    view.setBitmap(img, true);
                }
                view.setType(3);
                view.setColor(info.color);
                view.setIsSelect(isSelect);
                // If several names match `themeKey`, the last one in map order sets the index.
                if (isSelect)
                    selectedThemeIndex = i;
                float density = APP.getResources().getDisplayMetrics().density;
                int width = density <= 1.5 ? 40 : 48;
                int widthPaddings = Util.dipToPixel2(getContext(), width);
                int height = APP.getResources().getDimensionPixelSize(R.dimen.menu_setting_item_height);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPaddings,
                        height);
                view.setTag(item);
                view.setOnClickListener(themeClickListener);
                themeContainer.addView(view, i, params);
                i++;
                // Content descriptions are numbered from 1, since `i` was just incremented.
                Util.setContentDesc(view, "bgcolor_" + i);
            }
        }
    }
}
