/*
 * Builds and drives the reader's bottom menu: an upper panel that swaps between a chapter-jump
 * seek bar, a brightness panel and a settings panel (font size and family, background themes,
 * spacing styles, auto-scroll, flip mode), plus a row of menu buttons and a floating TTS icon.
 * build reads fields that callers must set first: setMenus, setNightCheck, initBright,
 * setListenerFont, initWindowReadProgress, setPreNextClickListener and setListenerSeekBtnClick.
 * setReadJumpRemind must come after build, because it refreshes the jump views through
 * onChangeDivideStatus. User actions become calls on the listener fields, while the shared core
 * reader supplies page counts, chapter names and reading position. ConfigMgr values seed the
 * switches and selections, and setReadTheme restyles every built view through ViewStyleHelper.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.Line_SwitchCompat_Land;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;

import ee.DeviceUtil;
import storage.DownloadPathUtil;
import util.StringUtil;

import tracker.ReadEventTracker;
import fd.ViewStyleHelper;

import i7.ReadStatsTracker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adfree.AdFreeManager;

import lc.ReadStyleItem;
import lc.StyleInfo;

import seek.ChangeSeekListener;
import ne.StyleItemListener;

import q7.SwitchListener;

import app.feature.FontManager;

/**
 * Builds on WindowBase, which supplies mInflater, mButtomLayout, mIsScreenPortrait, close and
 * addButtom as used below.
 */
public class WindowReadMenu extends WindowBase {
    /**
     * Passed as the second argument of StyleItemListener.onStyleSelected to mark a
     * background-theme pick; CHANGE_STYLE marks a spacing-style pick.
     */
    public final static int CHANGE_THEME = 1;
    public final static int CHANGE_STYLE = 2;
    /**
     * Message code for the debounced font-size notification that messageHandler delivers to
     * fontChangeListener.
     */
    public static final int CHANGE_FONT_SIZE_SLEEP = 3;
    /**
     * Label for the built-in font, and the fallback name whenever the configured font family is
     * empty; resolveFontDisplayName also skips mapped fonts carrying this name.
     */
    public final static String DEFAULT_STYLE_NAME = "系统默认";
    public Line_SeekBar jumpSeekBar;
    /**
     * Scale of the jump bar in percent mode, so progress 2537 stands for 25.37% of the book.
     */
    public final int MAX_PROGRESS = 10000;
    /**
     * In paged mode this is the last page index (page count minus one); in percent mode it equals
     * MAX_PROGRESS.
     */
    public int mMaxValue;
    public int mMinValue;
    /**
     * Stays -1 until a valid page index or position has been read from the reader.
     */
    public int mCurProgress = -1;
    /**
     * Step size for the seek bars' end buttons: the start step is minus this value and the end
     * step plus it.
     */
    public int mMuilt = 1;
    public ArrayList<MenuItem> menuItems;
    public boolean isPaged;
    /**
     * While false in paged mode, the page count is not final, so the page label and seek bar are
     * held back.
     */
    public boolean dividePageFinished = true;
    public String chapterName;
    public boolean nightMode;
    public String fontFamilyName;
    public List<String> fontFamilyList;
    public int fontSizeValue;
    public int fontSizeMin;
    public int fontSizeMax;
    public Map<String, ReadStyleItem> stylesMap;
    public Map<String, ReadStyleItem> themesMap;
    public Map<String, ReadStyleItem> layoutsMap;
    public String styleName;
    public String layoutName;
    public String themeName;
    public SeekBar disableSeekBar;
    public TextView nextChapText;
    public TextView preChapText;
    public TextView flipModeText;
    public TextView moreSettingText;
    public TextView chapterNameText;
    public TextView pageInfoText;
    public View jumpRemindView;
    public ImageView resetImage;
    public View brightLayout;
    public View mJumpLayout;
    public Line_SeekBar brightSeekBar;
    public Line_SwitchCompat_Land sysLightSwitch;
    /**
     * Mirrors the system-brightness switch; setReadTheme restores the switch from this value.
     */
    public boolean sysLight;
    public Line_SwitchCompat_Land protectEyesSwitch;
    public TextView fontFamilyText;
    public TextView fontSizeText;
    public ImageView fontMinusView;
    public ImageView fontAddView;
    public ViewGroup themeContainer;
    public ViewGroup styleContainer;
    /**
     * Position of the selected background in themeContainer; it counts only the views that were
     * actually added.
     */
    public int selectedThemeIndex;
    public Line_SwitchCompat_Land autoScrollSwitch;
    public View settingLayout;
    public ListenerSeekBtnClick seekBtnListener;
    public OnClickListener preNextClickListener, ideaClickListener;
    public ReadStyleItem selectedTheme;
    public IWindowMenu menuWindowListener;
    public View bottomLayout;
    public NightShadowLinearLayout bottomMenuLayout;
    public TextView fontSizeLabel, readStyleText, fontListener;
    public ChangeSeekListener changeSeekListener;
    public boolean isFullScreen;
    public DecimalFormat percentFormat;
    public boolean mIsNotCover, mIsGiftSwitchOn, mIsOnlineBook;
    public int mBookId;
    public ImageView mIdeaEntranceView;
    public core reader;
    public WindowReadType readType;
    public ImageView mTTSView;
    public TextView unusedText;
    public ImageView unusedImage;
    public View unusedLayout;
    /**
     * -1 until initBright runs; brightSeekListener reports a value only when it differs from this
     * one.
     */
    public int mCurBrightProgress = -1;
    public ListenerBright brightListener;
    public ListenerFont fontChangeListener;
    public int unusedValue;
    public StyleItemListener styleItemListener;

    /**
     * Handles taps on the bottom-row buttons. Brightness and settings only swap the upper panels
     * and return early. The night item toggles its own state and then notifies menuWindowListener
     * without closing. Every other item closes the window before the listener runs.
     */
    public OnClickListener menuItemClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the MenuItem that createMenuItemView attached to the button.
            MenuItem info = (MenuItem) v.getTag();
            int id = info.mId;
            if (id == IMenu.ITEM_NIGHT) {
                // Only the local flag, icon and label change here; applying night mode is left to
                // menuWindowListener below.
                nightMode = !nightMode;
                ViewGroup itemLayout = (ViewGroup) v;
                ((ImageView_TH) itemLayout.getChildAt(0)).setImageResource(getNightIconResId());
                ((TextView) itemLayout.getChildAt(1))
                        .setText(nightMode ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night);
                Util.setContentDesc(v, nightMode ? "daylight_mode_button" : "night_mode_button");
            } else if (id == IMenu.ITEM_BRIGHT) {
                // A rapid repeat tap is dropped before any panel state changes.
                if (Util.inQuickClick()) {
                    return;
                }
                // 亮度面板
                boolean brightShown = brightLayout.getVisibility() == View.VISIBLE;
                // Tapping brightness while its panel is open goes back to the jump bar; otherwise
                // the brightness panel replaces whichever panel was showing.
                if (brightShown) {
                    brightLayout.setVisibility(View.GONE);
                    mJumpLayout.setVisibility(View.VISIBLE);
                    settingLayout.setVisibility(View.GONE);
                    // The other two panels are already GONE at this point, so showLayout animates
                    // only the panel being opened.
                    showLayout(mJumpLayout, brightLayout, settingLayout);
                } else {
                    brightLayout.setVisibility(View.VISIBLE);
                    mJumpLayout.setVisibility(View.GONE);
                    settingLayout.setVisibility(View.GONE);
                    showLayout(brightLayout, mJumpLayout, settingLayout);
                }
                // Children 1 and 3 of the button row are taken as the brightness and settings
                // items, so these icons depend on the order given to setMenus; the other icon is
                // reset because only one panel can be open.
                ImageView_TH brightImage = findMenuImageView((ViewGroup) v.getParent(), 1);
                if (brightImage != null) {
                    brightImage.setImageResource(brightShown ? R.drawable.ic_read_item_bright : R.drawable.ic_read_item_bright_s);
                    ViewStyleHelper.applyImageStyle(brightImage);
                }
                ImageView_TH settingImage = findMenuImageView((ViewGroup) v.getParent(), 3);
                if (settingImage != null) {
                    settingImage.setImageResource(R.drawable.ic_read_setting);
                    ViewStyleHelper.applyImageStyle(settingImage);
                }
                ReadEventTracker.trackBrightClick(String.valueOf(mBookId), reader.getBookInfo().mTitle);
                // Returns without closing the window or calling menuWindowListener.
                return;
            } else if (id == IMenu.ITEM_SETTING) {
                if (Util.inQuickClick()) {
                    return;
                }
                // 设置面板
                boolean settingShown = settingLayout.getVisibility() == View.VISIBLE;
                // Mirror of the brightness branch: a second tap on settings returns to the jump
                // bar.
                if (settingShown) {
                    settingLayout.setVisibility(View.GONE);
                    brightLayout.setVisibility(View.GONE);
                    mJumpLayout.setVisibility(View.VISIBLE);
                    showLayout(mJumpLayout, settingLayout, brightLayout);
                } else {
                    settingLayout.setVisibility(View.VISIBLE);
                    brightLayout.setVisibility(View.GONE);
                    mJumpLayout.setVisibility(View.GONE);
                    showLayout(settingLayout, mJumpLayout, brightLayout);
                }
                ImageView_TH settingImage = findMenuImageView((ViewGroup) v.getParent(), 3);
                if (settingImage != null) {
                    settingImage.setImageResource(settingShown ? R.drawable.ic_read_setting : R.drawable.ic_read_setting_s);
                    ViewStyleHelper.applyImageStyle(settingImage);
                }
                ImageView_TH brightImage = findMenuImageView((ViewGroup) v.getParent(), 1);
                if (brightImage != null) {
                    brightImage.setImageResource(R.drawable.ic_read_item_bright);
                    ViewStyleHelper.applyImageStyle(brightImage);
                }
                ReadEventTracker.trackSettingClick(String.valueOf(mBookId), reader.getBookInfo().mTitle);
                return;
            } else {
                // Closes the window first, so the listener runs with the menu already dismissed.
                close();
            }
            if (menuWindowListener != null) {
                menuWindowListener.onClickItem(info, v);
            }
        }
    };

    /**
     * Listens to the jump bar. adjust fires while dragging and updates the page label, the chapter
     * name and the jump hint; onSeek commits the chosen position.
     */
    public ListenerSeek seekListener = new ListenerSeek() {

        @Override
        public void adjust(View v, int progress, int max) {
            // Skips negative progress and a zero max, which would otherwise divide by zero in
            // setPagePercent.
            if (progress >= 0 && max > 0) {
                // In paged mode the label is updated only after page division has finished; in
                // percent mode it is always updated.
                if (dividePageFinished || !isPaged) {
                    setPagePercent(progress, max);
                }
                try {
                    // The hint fades in only for a non-zero position while the jump panel is
                    // showing; if it is already visible, its alpha is simply set back to 1.
                    if (progress != 0 && jumpRemindView != null && mJumpLayout.getVisibility() == View.VISIBLE) {
                        if (jumpRemindView.getVisibility() == View.GONE) {
                            // The drag flag comes from the view tag
                            // R.id.id_read_menu_seekbar_tracking; if that tag holds no Boolean, no
                            // fade is started.
                            Object isTrackingObj = v.getTag(R.id.id_read_menu_seekbar_tracking);
                            if (isTrackingObj != null && isTrackingObj instanceof Boolean) {
                                boolean isTracking = (boolean) isTrackingObj;// 是否是手指拖动
                                if (isTracking) {
                                    jumpRemindView.setAlpha(0);
                                    jumpRemindView.setVisibility(View.VISIBLE);
                                    // 字体显示淡入动画
                                    ObjectAnimator.ofFloat(jumpRemindView, "alpha", 0, 1)
                                            .setDuration(400).start();
                                    // 灵感入口隐藏动画
                                    if (mIdeaEntranceView != null && mIdeaEntranceView.getVisibility() == View.VISIBLE) {
                                        ObjectAnimator.ofFloat(mIdeaEntranceView, "alpha", 1, 0)
                                                .setDuration(400).start();
                                    }
                                }
                            }
                        } else {
                            jumpRemindView.setAlpha(1);
                        }
                    }
                } catch (Throwable t) {
                }
                String chapterName = null;
                if (isPaged) {
                    // A paged progress is a page index; a percent progress is scaled back to a
                    // fraction, so 5000 becomes 0.5.
                    chapterName = reader.getChapterNameByPageIndex(progress);
                } else {
                    chapterName = reader.getChapterNameByPercent(progress / (float) MAX_PROGRESS);
                }

                // A null name blanks the label but leaves the chapterName field at its last value.
                if (chapterName != null) {
                    WindowReadMenu.this.chapterName = chapterName;
                    setChapName(chapterName);
                } else {
                    setChapName("");
                }
            }
        }

        @Override
        public void onSeek(View v, int progress, int max) {
            // Stores the committed position before forwarding it, so later readers of mCurProgress
            // see the chosen value.
            mCurProgress = progress;
            if (changeSeekListener != null) {
                changeSeekListener.onSeekChanged(v, mCurProgress);
            }
            // Tracking is skipped when the reader has no book info.
            if (reader.getBookInfo() != null) {
                ReadStatsTracker.track("reading", reader.getBookInfo().mTitle, reader.getBookInfo().mBookID + "", "slide", "", "", "", null);
            }
        }
    };
    /**
     * Handles both switches in the brightness panel. The system-brightness switch is passed on to
     * brightListener, and the eye-protection switch goes to Util.changeProtectEyesMIUILocal.
     */
    public SwitchListener switchListener = new SwitchListener() {

        @Override
        public void onCheck(View v, boolean isChecked) {
            if (v == sysLightSwitch) {
                sysLight = isChecked;
                brightListener.onSwitchSys(sysLight);
            } else if (v == protectEyesSwitch) {
                // Reads the config before and after the change. If protection was off and is still
                // off, the switch is set back to unchecked, so turning it on fails visibly rather
                // than showing a false state.
                boolean isOpen = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                Util.changeProtectEyesMIUILocal(isChecked);
                boolean isOpenAfter = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                if (!isOpen && !isOpenAfter) {
                    protectEyesSwitch.setChecked(isOpen);
                }
                //护眼开关触发时打点
                ReadEventTracker.trackProtectEyesChange(String.valueOf(mBookId), reader.getBookInfo().mTitle);
            }
        }
    };
    /**
     * onSeek is left empty because brightness is applied continuously from adjust.
     */
    public ListenerSeek brightSeekListener = new ListenerSeek() {

        @Override
        public void onSeek(View v, int progress, int max) {
        }

        @Override
        public void adjust(View v, int progress, int max) {
            // Repeated callbacks with the same value are ignored, so brightListener sees each
            // level once.
            if (mCurBrightProgress != progress) {
                mCurBrightProgress = progress;
                if (brightListener != null) {
                    brightListener.onChangeBright(mCurBrightProgress);
                }
                // Moving the slider by hand switches off system brightness.
                if (sysLightSwitch.isChecked()) {
                    sysLightSwitch.setChecked(false);
                }
            }
        }
    };
    /**
     * Font-size changes are debounced through this handler with CHANGE_FONT_SIZE_SLEEP; the
     * no-argument Handler is bound to the Looper of the thread that constructs the view.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Sends the current fontSizeValue when the message runs, not the value at the time it
            // was queued.
            if (msg.what == CHANGE_FONT_SIZE_SLEEP && fontChangeListener != null) {
                fontChangeListener.onChangeFontSize(fontSizeValue);
            }
        }
    };

    public WindowReadMenu(Context context) {
        super(context);
    }

    public WindowReadMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WindowReadMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void build(int anchorId) {
        super.build(anchorId);
        enableAnimation();

        // Must be set before initFontView, because the theme and style builders size their items
        // from it.
        mIsScreenPortrait = isScreenPortrait2();

        // ---------------------------------------------
        // 上层调节控件
        // ---------------------------------------------
        NightShadowLinearLayout adjust = (NightShadowLinearLayout) mInflater.inflate(R.layout.pop_adjust_bottom, null);
        setNightLayoutColor(adjust);
        // Only the left edge gets padding, taken from DeviceUtil.
        adjust.setPadding(DeviceUtil.getLeftPadding(), 0, 0, 0);
        bottomLayout = adjust;

        // 亮度
        initBrightView(adjust);

        // 字体
        initFontView(adjust);

        // These three panels share one slot, and menuItemClick shows one at a time.
        mJumpLayout = adjust.findViewById(R.id.pop_adjust_jump3);
        brightLayout = adjust.findViewById(R.id.ll_bright);
        settingLayout = adjust.findViewById(R.id.ll_setting);
        jumpSeekBar = (Line_SeekBar) adjust.findViewById(R.id.read_jump_group_id);
        jumpSeekBar.setIsJustDownThumb(true);
        jumpSeekBar.setmBackgroundDrawable(getResources().getDrawable(R.drawable.tws_seekbar_bg));
        jumpSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable));
        jumpSeekBar.setSplitTrack(false);
        jumpSeekBar.setNeedDrawBG(true);
        // Both end steps use mMuilt, so the buttons move the bar by minus or plus mMuilt.
        Aliquot aliquotStart = new Aliquot(0, 0, 1);
        Aliquot aliquotOver = new Aliquot(0, 0, 0);
        aliquotStart.mAliquotValue = -mMuilt;
        aliquotOver.mAliquotValue = mMuilt;
        disableSeekBar = (SeekBar) adjust.findViewById(R.id.disable_skbProgress);
        // Uses the range stored by initWindowReadProgress; without that call it would be 0, 0 and
        // -1.
        jumpSeekBar.init(mMaxValue, mMinValue, mCurProgress, aliquotStart, aliquotOver, false);
        // A paged book with no page counted yet gets a disabled jump bar; onChangeDivideStatus
        // enables it later.
        if (isPaged && mMaxValue <= 0) {
            jumpSeekBar.setEnabled(false);
        }
        if (disableSeekBar != null) {
            // The placeholder bar has an invisible thumb and takes no input; onChangeDivideStatus
            // hides it once the real bar is usable.
            disableSeekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
            disableSeekBar.setEnabled(false);
        }
        jumpSeekBar.setListenerSeek(seekListener);
        jumpSeekBar.setListenerBtnSeek(seekBtnListener);
        // 跳转辅助提示联合控件
        nextChapText = (TextView) adjust.findViewById(R.id.read_next_Chap);
        preChapText = (TextView) adjust.findViewById(R.id.read_pre_Chap);

        nextChapText.setOnClickListener(preNextClickListener);
        preChapText.setOnClickListener(preNextClickListener);
        // The tags let the shared preNextClickListener tell the buttons apart; setReadJumpRemind
        // adds a "Reset" tag for the same listener.
        preChapText.setTag("Pre");
        nextChapText.setTag("Next");
        addButtom(adjust, 0);

        // ---------------------------------------------
        // 下层按钮
        // ---------------------------------------------

        int count = menuItems.size();
        LinearLayout.LayoutParams params;
        bottomMenuLayout = new NightShadowLinearLayout(getContext());
        setNightLayoutColor(bottomMenuLayout);
        // -1 is MATCH_PARENT, giving a full-width row 53 dp tall.
        params = new LinearLayout.LayoutParams(-1, Util.dipToPixel2(53));
        bottomMenuLayout.setLayoutParams(params);

        // Width 0 with weight 1 gives every button an equal share of the row.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, -1, 1);
        for (int i = 0; i < count; ++i) {
            View view = createMenuItemView(menuItems.get(i));
            // The view id equals the child index, matching the index-based lookups in
            // findMenuImageView and findMenuTextView.
            view.setId(i);
            view.setOnClickListener(menuItemClick);
            bottomMenuLayout.addView(view, i, param);

        }
        addButtom(bottomMenuLayout, 1);
        Util.setContentDesc(mButtomLayout, "window_bottom_bar");
        Util.setContentDesc(preChapText, "pre_chapter_button");
        Util.setContentDesc(nextChapText, "next_chapter_button");

        // The icon is chosen from the night config at build time only. It sits on the right with
        // 16 dp and 12 dp margins, and contains() keeps touches beside it from counting as inside
        // the window.
        mTTSView = new ImageView(getContext());
        mTTSView.setImageDrawable(getTTSDrawable());
        LinearLayout.LayoutParams ttsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ttsParams.gravity = Gravity.RIGHT;
        ttsParams.rightMargin = Util.dipToPixel(getContext(), 16);
        ttsParams.bottomMargin = Util.dipToPixel(getContext(), 12);
        mTTSView.setLayoutParams(ttsParams);
        mTTSView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickTTS();
            }
        });
        addButtom(mTTSView, 0);
        // Runs last, because it restyles views created above.
        setReadTheme();
    }

    public void onclickTTS() {

    }

    /**
     * Creates one button from the menu_item_defaut layout. It returns null for a null item, which
     * build would then fail on.
     */
    private View createMenuItemView(MenuItem info) {
        if (info == null) {
            return null;
        }
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.menu_item_defaut, null);
        view.setBackgroundDrawable(null);
        TextView textView = (TextView) view.findViewById(R.id.menu_item_text);
        ImageView_TH imageView = (ImageView_TH) view.findViewById(R.id.menu_item_image);
        // The night item's MenuItem is changed in place: its name follows nightMode, and
        // getNightIconResId already picks the icon by nightMode in both branches.
        switch (info.mId) {
            case IMenu.ITEM_NIGHT:
                if (!nightMode) {
                    info.mName = APP.getString(R.string.menu_setting_read_mode_night);
                    info.mImageId = getNightIconResId();
                    Util.setContentDesc(view, "night_mode_button");
                } else {
                    info.mName = APP.getString(R.string.menu_setting_read_mode_day);
                    info.mImageId = getNightIconResId();
                    Util.setContentDesc(view, "daylight_mode_button");
                }
                break;
            case IMenu.ITEM_SETTING:
                Util.setContentDesc(view, "settings_button");
                break;
            case IMenu.ITEM_CATALOG:
                Util.setContentDesc(view, "catalogue_button");
                break;
            default:
                break;
        }
        textView.setText(info.mName);
        imageView.setImageResource(info.mImageId);
        view.setTag(info);
        // mVISIBLE lets a caller hide an item while keeping its slot index.
        view.setVisibility(info.mVISIBLE);
        ViewStyleHelper.applyTextStyle(textView);
        ViewStyleHelper.applyImageStyle(imageView);
        return view;
    }

    /**
     * id is a child index in the row, not a view id; the result is null when the layout is null or
     * the index is past the last child.
     */
    private ImageView_TH findMenuImageView(ViewGroup layout, int id) {
        if (layout == null) {
            return null;
        }
        if (layout.getChildAt(id) == null) {
            return null;
        } else {
            return (ImageView_TH) layout.getChildAt(id).findViewById(R.id.menu_item_image);
        }
    }

    /**
     * Same index-based lookup as findMenuImageView, but for the label.
     */
    private TextView findMenuTextView(ViewGroup layout, int id) {
        if (layout == null) {
            return null;
        }
        if (layout.getChildAt(id) == null) {
            return null;
        } else {
            return (TextView) layout.getChildAt(id).findViewById(R.id.menu_item_text);
        }
    }
    /**
     * Returns menu_night_icon_p while day mode is active and menu_day_icon_p while night mode is
     * active.
     */
    private int getNightIconResId() {
        if (!nightMode) {
            return R.drawable.menu_night_icon_p;
        } else {
            return R.drawable.menu_day_icon_p;
        }
    }

    public void setNightLayoutColor(NightShadowLinearLayout layout) {
        if (layout != null) {
            // 设置背景色为透明
            layout.setPaintColor(0);
        }
    }

    // ---------------------------------------------
    // 亮度动作
    // ---------------------------------------------

    public void initBright(int brightValue, boolean sysLightOpen) {
        // Only stores the values; call it before build, because initBrightView reads them.
        mCurBrightProgress = brightValue;
        sysLight = sysLightOpen;
    }

    /**
     * With UNSPECIFIED specs in both directions the result is the view's natural height, measured
     * even when it is GONE, and showLayout animates towards it; null gives 0.
     */
    private int measureViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        return view.getMeasuredHeight();
    }

    /**
     * Sets up the brightness bar over 10 to 100 and the two switches, starting from
     * mCurBrightProgress.
     */
    public void initBrightView(ViewGroup layout) {
        brightSeekBar = (Line_SeekBar) layout.findViewById(R.id.read_bright_adjust_group_id);
        sysLightSwitch = (Line_SwitchCompat_Land) layout.findViewById(R.id.read_bright_syslight);
        protectEyesSwitch = (Line_SwitchCompat_Land) layout.findViewById(R.id.read_bright_proeye);
        Aliquot aliquotStart = new Aliquot(0, 0, 1);
        Aliquot aliquotOver = new Aliquot(0, 0, 0);
        aliquotStart.mAliquotValue = -mMuilt;
        aliquotOver.mAliquotValue = mMuilt;
        brightSeekBar.init(100, 10, mCurBrightProgress, aliquotStart, aliquotOver, false);
        brightSeekBar.setListenerSeek(brightSeekListener);
        brightSeekBar.setSplitTrack(false);
        brightSeekBar.setNeedDrawBG(true);
        // 亮度/护眼
        brightSeekBar.setRightDrawable(ViewStyleHelper.tintIcon(getResources().getDrawable(R.drawable.ic_read_item_bright_hight)));
        brightSeekBar.setLeftDrawable(ViewStyleHelper.tintIcon(getResources().getDrawable(R.drawable.ic_read_item_bright_low)));
        sysLightSwitch.setTitle(APP.getString(R.string.bright_sys));
        protectEyesSwitch.setTitle(APP.getString(R.string.setting_protect_eyes_model_text));
        // Initial states are set before switchListener is attached, so this setup cannot trigger
        // it.
        sysLightSwitch.setChecked(sysLight);
        protectEyesSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        sysLightSwitch.setListenerCheck(switchListener);
        protectEyesSwitch.setListenerCheck(switchListener);
    }

    // ---------------------------------------------
    // 字体动作
    // ---------------------------------------------

    public void initFontData() {
        // Takes a snapshot of the config at build time; the theme and style builders use these
        // names to mark the current selection.
        stylesMap = ConfigMgr.getInstance().getStyles();
        themesMap = ConfigMgr.getInstance().getThemes();
        layoutsMap = ConfigMgr.getInstance().getLayouts();
        styleName = ConfigMgr.getInstance().getReadConfig().mUseStyle;
        layoutName = ConfigMgr.getInstance().getReadConfig().mUseLayout;
        themeName = ConfigMgr.getInstance().getReadConfig().mUseTheme;
    }

    /**
     * Sets up the settings panel: font size buttons and label, font family entry, auto-scroll and
     * the flip-mode and more-settings links, then the theme and style rows.
     */
    public void initFontView(ViewGroup layout) {
        initFontData();

        fontSizeMin = 20;
        fontSizeMax = 60;

        // The size range is derived from Util.inToPixel by screen type; only the upper bound
        // differs between PAD and the other types.
        switch (DeviceInfor.mScreenType) {
            case PAD:
                fontSizeMin = (int) Util.inToPixel(APP.getAppContext(), 0.08f);
                fontSizeMax = (int) Util.inToPixel(APP.getAppContext(), 0.60f);
                break;
            case PHONE:
                fontSizeMin = (int) Util.inToPixel(APP.getAppContext(), 0.08f);
                fontSizeMax = (int) Util.inToPixel(APP.getAppContext(), 0.42f);
                break;
            default:
                fontSizeMin = (int) Util.inToPixel(APP.getAppContext(), 0.08f);
                fontSizeMax = (int) Util.inToPixel(APP.getAppContext(), 0.42f);
        }

        fontFamilyList = FontManager.getInstance().getFontList();
        // The lower bound is lowered by 5, but a result of zero or less becomes 5: a min of 12
        // gives 7, and a min of 4 gives 5.
        fontSizeMin = fontSizeMin - 5 > 0 ? fontSizeMin - 5 : 5;

        fontSizeText = (TextView) layout.findViewById(R.id.font_size_current);
        fontMinusView = (ImageView) layout.findViewById(R.id.font_size_minus);
        fontAddView = (ImageView) layout.findViewById(R.id.font_size_add);
        fontMinusView.setOnClickListener(fontClickListener);
        fontAddView.setOnClickListener(fontClickListener);
        fontMinusView.setOnLongClickListener(fontLongClickListener);
        fontAddView.setOnLongClickListener(fontLongClickListener);
        // Shows fontSizeValue, which setListenerFont must have stored before build.
        setFontSizeText(fontSizeValue);
        fontFamilyText = (TextView) layout.findViewById(R.id.goto_font_textview);
        fontFamilyText.setOnClickListener(fontClickListener);
        // fontFamilyName comes from setListenerFont, already resolved to a display name.
        fontFamilyText.setText(TextUtils.isEmpty(fontFamilyName) ? DEFAULT_STYLE_NAME : fontFamilyName);
        Util.setContentDesc(fontFamilyText, "font_button");

        themeContainer = (ViewGroup) layout.findViewById(R.id.read_Theme);
        styleContainer = (ViewGroup) layout.findViewById(R.id.read_Style);
        autoScrollSwitch = (Line_SwitchCompat_Land) layout.findViewById(R.id.read_auto_scroll);
        autoScrollSwitch.setTitle(APP.getString(R.string.menu_setting_auto_turn));
        autoScrollSwitch.setTextSize(12f);
        autoScrollSwitch.setListenerCheck(new SwitchListener() {

            @Override
            public void onCheck(View v, boolean isChecked) {
                // The switch is reset at once, so it acts as a button that only reports
                // ITEM_AUTO_SCROLL.
                autoScrollSwitch.setChecked(false);
                if (menuWindowListener != null) {
                    menuWindowListener.onClickItem(new MenuItem("", 0, IMenu.ITEM_AUTO_SCROLL), v);
                }
            }
        });

        fontSizeLabel = (TextView) layout.findViewById(R.id.tv_font_size);
        readStyleText = (TextView) layout.findViewById(R.id.tv_read_style);
        fontListener = (TextView) layout.findViewById(R.id.tv_read_theme);
        flipModeText = (TextView) layout.findViewById(R.id.read_flip_mode);
        moreSettingText = (TextView) layout.findViewById(R.id.read_more_setting);
        moreSettingText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuWindowListener != null) {
                    // More settings notifies the listener and closes the menu; flip mode below
                    // only notifies.
                    menuWindowListener.onClickItem(new MenuItem("", 0, IMenu.ITEM_MORE_SETTINGS), v);
                }
                close();
            }
        });
        flipModeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuWindowListener != null) {
                    menuWindowListener.onClickItem(new MenuItem("", 0, IMenu.ITEM_FLIP_MODE), v);
                }
            }
        });
        Context context = getContext();
        flipModeText.setText(IMenu.initEffectMode());
        buildThemeViews(context);
        buildStyleViews(context);
    }

    /**
     * Stores the reader and computes the jump-bar range. Paged example: 120 pages while on page 10
     * gives max 119 and current 10. A page count of 0 or a negative index leaves the earlier
     * values in place.
     */
    public void initWindowReadProgress(core core, boolean paged, int minValue, int muilt) {
        percentFormat = new DecimalFormat("0.00");
        this.reader = core;
        this.isPaged = paged;
        if (paged) {
            if (core.getBookPageCount() > 0) {
                mMaxValue = reader.getBookPageCount() - 1;
            }
            if (reader.getPageIndexCur() >= 0) {
                mCurProgress = reader.getPageIndexCur();
            }
        } else {
            mMaxValue = MAX_PROGRESS;
            // The cast truncates, so 0.45678 becomes 4567; onChangeDivideStatus rounds up instead.
            mCurProgress = (int) (core.getPositionPercent() * MAX_PROGRESS);
        }
        // A paged book still being divided shows the "being paged" state until
        // onChangeDivideStatus sees this turn true.
        dividePageFinished = reader.isDividePageFinished();
        mMuilt = muilt;
        mMinValue = minValue;
    }

    /**
     * Returns the configured font family, or DEFAULT_STYLE_NAME when it is empty, for comparison
     * with display names.
     */
    private String getCurrentFontName() {
        String md5File = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        if (TextUtils.isEmpty(md5File)) {
            return DEFAULT_STYLE_NAME;
        }
        return md5File;
    }

    /**
     * Records without a file path, such as the default entry, use their show name; others use
     * FontManager's display name for the file.
     */
    private String fontNameOf(FileDownloadInfor info) {
        if (TextUtils.isEmpty(info.mDownload_INFO.filePathName)) {
            return info.mShowName;
        }
        return FontManager.getInstance().getFontDisplayName(info.mDownload_INFO.filePathName);
    }

    /**
     * Swaps keys and values of FontManager's mapping; the callers treat the new keys as file paths
     * and the values as names. Duplicate values collapse to the last entry, and the result is
     * empty rather than null when there is no mapping.
     */
    private ArrayMap<String, String> loadFontMapping(int last) {
        ArrayMap<String, String> mapping = null;
        mapping = FontManager.getInstance().getFontMapping(last);
        ArrayMap<String, String> res = new ArrayMap<>();
        if (mapping != null && !mapping.isEmpty()) {
            Set<Map.Entry<String, String>> keysSet = mapping.entrySet();
            for (Map.Entry<String, String> entry : keysSet) {
                res.put(entry.getValue(), entry.getKey());
            }
        }

        return res;
    }

    /**
     * Finds the show name for the configured font. It merges download records with FontManager's
     * mapping, prepends a default entry, and returns the show name of the first entry whose
     * display name equals getCurrentFontName(). If none matches, the argument is returned
     * unchanged.
     */
    private String resolveFontDisplayName(String lastFontName) {
        FileDownloadManager mdManager = FileDownloadManager.getInstance();

        // A null list counts as zero records.
        ArrayList<FileDownloadInfor> list = mdManager.getFilePropertys(1);

        ArrayMap<String, String> hasDownLoadMapping0 = loadFontMapping(0);
        ArrayList<FileDownloadInfor> files = new ArrayList<>();
        final ArrayList<FileDownloadInfor> downloadList = new ArrayList<>();
        Map<String, FileDownloadInfor> cacheDownList = new LinkedHashMap();
        int ic = 0;
        if (null == list) {
            ic = 0;
        } else {
            ic = list.size();
        }

        FileDownloadInfor infor;
        if (ic > 0) {
            for (int i = 0; i < ic; i++) {
                infor = list.get(i);

                // A record whose path is in the mapping gets downloadStatus 4 and is removed from
                // the map, so only mapping-only fonts remain for the step after the loop.
                if (null != hasDownLoadMapping0 && !hasDownLoadMapping0.isEmpty()) {
                    if (hasDownLoadMapping0.containsKey(infor.mDownload_INFO.filePathName)) {
                        infor.mDownload_INFO.downloadStatus = 4;
                        hasDownLoadMapping0.remove(infor.mDownload_INFO.filePathName);
                    }
                }

                boolean success = true;
                if (infor.mDownload_INFO != null && infor.mDownload_INFO.filePathName != null) {
                    File f = new File(infor.mDownload_INFO.filePathName);
                    // Paths under the market directory, or files that exist but cannot be read,
                    // are dropped, and their download task is removed.
                    if (f.getAbsolutePath().startsWith(PATH.getMarketDir()) || f.exists() && !f.canRead()) {
                        success = false;
                        FileDownloadManager.getInstance().removeTask(infor.mDownload_INFO.filePathName);
                    }
                }

                if (!success) {
                    continue;
                }
                // Records are de-duplicated by file name; the LinkedHashMap keeps first-seen order
                // even when a later record replaces the value.
                if (cacheDownList.containsKey(infor.mFileName)) {
                    FileDownloadInfor inner = cacheDownList.get(infor.mFileName);
                    if (inner == null || inner.mDownload_INFO == null) {
                        cacheDownList.put(infor.mFileName, infor);
                    } else {
                        // An earlier record is replaced only if the new record's path lies inside
                        // the download directory.
                        if (!infor.mDownload_INFO.filePathName.startsWith(DownloadPathUtil.getDownloadDir())) {
                            //不用变
                        } else {
                            cacheDownList.put(infor.mFileName, infor);
                        }
                    }
                } else {
                    cacheDownList.put(infor.mFileName, infor);
                }
            }

            Set<String> keySet = cacheDownList.keySet();
            for (String key : keySet) {
                downloadList.add(cacheDownList.get(key));
            }
        }

        if (!downloadList.isEmpty()) {
            files.addAll(downloadList);
        }

        // Each leftover mapping entry becomes a record with status 4 built from its path and name;
        // entries named DEFAULT_STYLE_NAME are skipped.
        if (null != hasDownLoadMapping0 && !hasDownLoadMapping0.isEmpty()) {
            Set<Map.Entry<String, String>> keysSet = hasDownLoadMapping0.entrySet();
            for (Map.Entry<String, String> entry : keysSet) {
                String fileName = entry.getValue();
                String filPath = entry.getKey();
                if (!DEFAULT_STYLE_NAME.equals(fileName)) {
                    FileDownloadInfor info1 = new FileDownloadInfor(4096, filPath, "", "", "",
                            "", 0, fileName, false);
                    info1.mDownload_INFO.downloadStatus = 4;
                    files.add(info1);
                }
            }
        }

        //adding default
        FileDownloadInfor normal = new FileDownloadInfor(4096, "", "", "", "",
                "", 0, DEFAULT_STYLE_NAME, false);
        normal.mDownload_INFO.downloadStatus = 4;
        // The default entry goes first, so it is checked before any downloaded or mapped font.
        files.add(0, normal);

        // With no font configured, curFont is DEFAULT_STYLE_NAME, so only an entry whose display
        // name equals it can match.
        for (FileDownloadInfor filePropert : files) {
            String curFont = getCurrentFontName();
            String fontValue = fontNameOf(filePropert);
            if (!TextUtils.isEmpty(fontValue) && !TextUtils.isEmpty(curFont)) {
                if (fontValue.equals(curFont)) {
                    lastFontName = filePropert.mShowName;
                    break;
                }
            }
        }
        return lastFontName;
    }

    /**
     * Handles font taps. The family entry asks fontChangeListener to load fonts, while minus and
     * plus change the size by one and notify after the debounce.
     */
    public OnClickListener fontClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.goto_font_textview) {
                BEvent.event("Typeface1");
                // fontChangeListener must be set through setListenerFont, or this tap throws.
                fontChangeListener.tryLoadFont();
            } else if (v.getId() == R.id.read_style_h_v_layout) {
            } else if (v.getId() == R.id.font_size_minus) {
                // At a bound the size stays clamped and a toast is shown instead of scheduling a
                // change.
                boolean isSpeical = onAjust(-1);
                if (isSpeical) {
                    APP.showToast(R.string.toast_font_reach_min);
                } else {
                    scheduleFontChange();
                }
                //字体大小变化时打点
                ReadEventTracker.trackFontSizeChange(String.valueOf(mBookId), reader.getBookInfo().mTitle);
            } else if (v.getId() == R.id.font_size_add) {
                boolean isSpeical = onAjust(1);
                if (isSpeical) {
                    APP.showToast(R.string.toast_font_reach_max);
                } else {
                    scheduleFontChange();
                }
                //字体大小变化时打点
                ReadEventTracker.trackFontSizeChange(String.valueOf(mBookId), reader.getBookInfo().mTitle);
            }
        }
    };

    /**
     * Returning true consumes the long press, so no click follows when the finger is lifted.
     */
    public OnLongClickListener fontLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            if (v == fontMinusView) {
                stepFontSizeDelayed(v, -1);
            } else if (v == fontAddView) {
                stepFontSizeDelayed(v, 1);
            }
            return true;
        }
    };

    /**
     * Steps the size every 100 ms while the view stays pressed. The listener is notified once,
     * after release, and steps past a bound are clamped without a toast.
     */
    private void stepFontSizeDelayed(final View v, final int step) {
        onAjust(step);
        if (v.isPressed()) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stepFontSizeDelayed(v, step);
                }
            }, 100);
        } else {
            scheduleFontChange();
        }
    }

    /**
     * Adds value to fontSizeValue, clamps it to the range and updates the label; it returns true
     * when clamping happened. With size 30, max 30 and +1, it stays 30 and returns true.
     */
    public boolean onAjust(int value) {
        boolean isTempValue = false;
        value = value + fontSizeValue;
        if (value > fontSizeMax) {
            value = fontSizeMax;
            isTempValue = true;
        } else if (value < fontSizeMin) {
            value = fontSizeMin;
            isTempValue = true;
        }

        fontSizeValue = value;
        setFontSizeText(fontSizeValue);
        return isTempValue;
    }

    /**
     * Any pending message is removed first, so three taps within 100 ms give a single
     * onChangeFontSize with the final size.
     */
    private void scheduleFontChange() {
        messageHandler.removeMessages(CHANGE_FONT_SIZE_SLEEP);
        messageHandler.sendEmptyMessageDelayed(CHANGE_FONT_SIZE_SLEEP, 100);
    }

    private void setFontSizeText(int size) {
        fontSizeText.setText(String.valueOf(size));
    }

    /**
     * Marks the tapped background, notifies styleItemListener with CHANGE_THEME, and then
     * reapplies brightness through the context, which must be an ActivityBase.
     */
    public OnClickListener themeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ReadStyleItem theme = (ReadStyleItem) v.getTag();
            changeThemeSelected(theme);

            // The auto-brightness flag is saved before the theme is applied and written back
            // afterwards, so choosing a theme leaves that setting as it was.
            boolean enableAutoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            if (styleItemListener != null) {
                styleItemListener.onStyleSelected(theme, CHANGE_THEME);
            }
            ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(enableAutoBrightness);
            ((ActivityBase) getContext()).setBrightnessToConfig();
        }
    };

    /**
     * Matches children by name, so every child must be an ImageStyleView tagged with a
     * ReadStyleItem, as buildThemeViews creates them; a null theme is ignored.
     */
    public void changeThemeSelected(ReadStyleItem theme) {

        if (theme == null) {
            return;
        }
        int themeChildCount = themeContainer == null ? 0 : themeContainer.getChildCount();
        for (int i = 0; i < themeChildCount; i++) {
            View themeView = themeContainer.getChildAt(i);
            ReadStyleItem tempTheme = (ReadStyleItem) themeView.getTag();
            ImageStyleView themeImageView = (ImageStyleView) themeView;
            boolean selected = theme.name.equals(tempTheme.name);
            themeImageView.setIsSelect(selected);

            // Updates selectedThemeIndex to the position of the match.
            if (selected) {
                selectedThemeIndex = i;
            }
            themeImageView.postInvalidate();
        }
    }

    /**
     * Marks the tapped spacing style and reports it with CHANGE_STYLE.
     */
    public OnClickListener styleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ReadStyleItem styleItem = (ReadStyleItem) v.getTag();
            changeStyleSelected(styleItem);
            if (styleItemListener != null) {
                styleItemListener.onStyleSelected(styleItem, CHANGE_STYLE);
            }
        }
    };

    /**
     * Same name-based marking as changeThemeSelected, for the style row, without tracking an
     * index.
     */
    public void changeStyleSelected(ReadStyleItem style) {
        if (style == null) {
            return;
        }
        int styleChildCount = styleContainer == null ? 0 : styleContainer.getChildCount();
        for (int i = 0; i < styleChildCount; i++) {
            View sytleView = styleContainer.getChildAt(i);
            ReadStyleItem tempTheme = (ReadStyleItem) sytleView.getTag();
            ImageStyleView themeImageView = (ImageStyleView) sytleView;
            themeImageView.setIsSelect(style.name.equals(tempTheme.name));
        }
    }

    /**
     * Adds one item for each style whose summary is publish, web, fresh or def. Items are 60 or 64
     * dp wide in portrait and 50 or 54 dp in landscape, depending on density, minus 3 dp, and 25
     * dp tall. At density 2.0 in portrait that is 61 by 25 dp.
     */
    private void buildStyleViews(Context context) {
        FrameLayout.LayoutParams layoutParams;
        int width = 0;
        if (mIsScreenPortrait) {
            width = (int) (APP.getResources().getDisplayMetrics().density <= 1.5 ? Util.dipToPixel2(getContext(),
                    60)
                    : Util.dipToPixel2(getContext(), 64));
        } else {
            width = (int) (APP.getResources().getDisplayMetrics().density <= 1.5 ? Util.dipToPixel2(getContext(),
                    50)
                    : Util.dipToPixel2(getContext(), 54));
        }

        layoutParams = new FrameLayout.LayoutParams(width - Util.dipToPixel2(3), Util.dipToPixel2(25));
        layoutParams.gravity = Gravity.CENTER;
        int index = 0;

        if (stylesMap != null) {
            for (Map.Entry<String, ReadStyleItem> entry : stylesMap.entrySet()) {
                ReadStyleItem readStyleItem = (ReadStyleItem) entry.getValue();
                // This flag is true when the item is not the current style, so
                // setIsSelect(!selected) below marks the current one.
                boolean selected = !readStyleItem.name.equals(styleName);
                String summary = APP.getString(readStyleItem.summary, APP.getString(R.string.def));
                // Names starting with "theme_user" are left out of the row.
                if (readStyleItem.name.startsWith("theme_user")) {
                    continue;
                }
                ImageStyleView styleLayout = new ImageStyleView(getContext());
                int imageRes = 0;

                // A summary matching none of the four strings leaves imageRes at 0, so no view is
                // added for that item.
                if (summary.equals(APP.getString(R.string.publish)))
                    imageRes = R.drawable.ic_read_style_2;
                else if (summary.equals(APP.getString(R.string.web)))
                    imageRes = R.drawable.ic_read_style_3;
                else if (summary.equals(APP.getString(R.string.fresh)))
                    imageRes = R.drawable.ic_read_style_4;
                else if (summary.equals(APP.getString(R.string.def))) {
                    // selectedTheme holds the item whose summary is def, whether or not it is
                    // current.
                    selectedTheme = readStyleItem;
                    imageRes = R.drawable.ic_read_style_1;
                }
                if (imageRes != 0) {
                    styleLayout.setImageResource(imageRes);
                    styleLayout.setType(4);
                    styleLayout.setIsSelect(!selected);
                    styleLayout.setColor(ViewStyleHelper.getStyleColor());
                    styleLayout.setTag(readStyleItem);
                    styleLayout.setOnClickListener(styleClickListener);
                    styleContainer.addView(styleLayout, index, layoutParams);
                    index++;
                    // index is already incremented, so the content descriptions are numbered from
                    // 1 and end in /on for the current style.
                    Util.setContentDesc(styleLayout, "horizontal_spacing_" + index + (!selected ? "/on" : "/off"));
                }
            }
        }
    }

    /**
     * Adds one item for each background theme except unnamed and "theme_user" ones. The preview
     * bitmap comes from the theme's imageUrl through VolleyLoader, else from StyleInfo's local
     * image. The current theme is marked from themeName.
     */
    private void buildThemeViews(Context context) {
        FrameLayout.LayoutParams layoutParams;
        if (themesMap != null) {

            int index = 0;
            for (Map.Entry<String, ReadStyleItem> entry : themesMap.entrySet()) {
                ReadStyleItem readStyleItem = entry.getValue();
                LOG.I("LOG", "summary:" + readStyleItem.summary + " " + readStyleItem.name);
                boolean selected = readStyleItem.name.equals(themeName);

                if (TextUtils.isEmpty(readStyleItem.name) || readStyleItem.name.startsWith("theme_user"))
                    continue;

                ImageStyleView themeLayout = new ImageStyleView(context);
                StyleInfo theme = StyleInfo.fromName(readStyleItem.name);

                Bitmap srcBitmap = null;

                // A remote image takes precedence, and the local image is tried only when no
                // bitmap was found.
                if (!StringUtil.isEmpty(readStyleItem.imageUrl)) {
                    srcBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), readStyleItem.imageUrl);
                    if (null != srcBitmap) {
                        themeLayout.setBitmap(srcBitmap, true);
                    }
                }
                if (srcBitmap == null && theme.hasImage) {
                    Bitmap localBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), theme.imagePath);
                    if (null != localBitmap) {
                        themeLayout.setBitmap(localBitmap, true);
                    }
                }

                themeLayout.setType(4);
                themeLayout.setColor(theme.color);
                themeLayout.setIsSelect(selected);

                // Names starting with "theme_bg_yejian" get the ic_read_night icon over the
                // preview.
                if (readStyleItem.name.startsWith("theme_bg_yejian")) {
                    themeLayout.setImageResource(R.drawable.ic_read_night);
                }

                // index counts only added views, so it equals the child position used by
                // changeThemeSelected.
                if (selected) {
                    selectedThemeIndex = index;
                }

                int width = 0;
                if (mIsScreenPortrait) {// 竖屏
                    // Width is 38 or 44 dp in portrait; in landscape it is the
                    // menu_setting_item_height dimension or 36 dp. In each case 3 dp is removed.
                    width = (int) (APP.getResources().getDisplayMetrics().density <= 1.5 ? Util.dipToPixel2(getContext(), 38)
                            : Util.dipToPixel2(getContext(), 44));
                } else {
                    width = (int) (APP.getResources().getDisplayMetrics().density <= 1.5 ? APP.getResources()
                            .getDimensionPixelSize(R.dimen.menu_setting_item_height) : Util.dipToPixel2(getContext(), 36));
                }

                layoutParams = new FrameLayout.LayoutParams(width - Util.dipToPixel2(3), Util.dipToPixel2(25));
                themeLayout.setTag(readStyleItem);
                themeLayout.setOnClickListener(themeClickListener);
                themeContainer.addView(themeLayout, index, layoutParams);
                index++;
                Util.setContentDesc(themeLayout, "bgcolor_" + index);
            }
        }
    }

    public void setListenerStyleItem(StyleItemListener themeBtnControl) {
        this.styleItemListener = themeBtnControl;
    }

    public void setIWindowMenu(IWindowMenu animationListener) {
        this.menuWindowListener = animationListener;
    }

    /**
     * Re-resolves the display name from the config after the font family changes.
     */
    public void onFontFamilyChanged() {
        fontFamilyText.setText(resolveFontDisplayName(ConfigMgr.getInstance().getReadConfig().mFontFamily));
    }

    /**
     * UI资源切换
     */
    public void onResume() {
        // Refreshes the auto-scroll switch drawables; it reads sysLightSwitch's context, so it
        // needs build to have run.
        if (autoScrollSwitch != null) {
            autoScrollSwitch.setSubjectColor(ViewStyleHelper.getSubjectColor());
            autoScrollSwitch.setThumbDrawable(ViewStyleHelper.getThumbDrawable(sysLightSwitch.getContext(), isShowAdFreeMode()));
            autoScrollSwitch.setTrackDrawable(ViewStyleHelper.getTrackDrawable(sysLightSwitch.getContext()));
        }
    }

    /**
     * Re-reads the chapter name and recomputes the jump state; it does nothing before
     * initWindowReadProgress has set the reader.
     */
    public void refreshChapUI() {
        if (reader == null) {
            return;
        }
        String chapName = reader.getChapterNameCur();
        if (chapName != null) {
            WindowReadMenu.this.chapterName = chapName;
            setChapName(chapName);
        } else {
            setChapName("");
        }
        onChangeDivideStatus(0);
    }

    /**
     * Takes button 2 of the row as the night item and re-marks the background from the night style
     * file or the current day style.
     */
    public void refreshWhenNightChanged() {
        ImageView_TH imageView = findMenuImageView(bottomMenuLayout, 2);
        if (imageView != null) {
            imageView.setImageResource(getNightIconResId());
        }
        TextView text = findMenuTextView(bottomMenuLayout, 2);
        text.setText(nightMode ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night);
        // A ReadStyleItem carrying only a name is enough, because changeThemeSelected compares
        // names only.
        ReadStyleItem styleItem = new ReadStyleItem();
        if (nightMode) {
            styleItem.name = ConfigMgr.getInstance().getReadConfig().mReadNightStyleFile;
        } else {
            styleItem.name = ConfigMgr.getInstance().getGeneralConfig().mReadCurrStyle;
        }
        changeThemeSelected(styleItem);
    }

    /**
     * Recomputes range and position from the reader and updates the jump area. It needs the
     * reader, the jump bars and pageInfoText, so call it only after initWindowReadProgress, build
     * and setReadJumpRemind.
     */
    public void onChangeDivideStatus(int chapIndex) {

        if (isPaged) {
            if (reader.getBookPageCount() > 0) {
                mMaxValue = reader.getBookPageCount() - 1;
            }
            if (reader.getPageIndexCur() >= 0) {
                mCurProgress = reader.getPageIndexCur();
            }
        } else {
            mMaxValue = MAX_PROGRESS;
            // Rounds up, so 0.45671 becomes 4568, whereas initWindowReadProgress gives 4567.
            mCurProgress = (int) Math.ceil(reader.getPositionPercent() * MAX_PROGRESS);
        }
        dividePageFinished = reader.isDividePageFinished();

        // Buttons with no chapter in that direction are dimmed to 0.25 alpha; their click listener
        // stays attached.
        preChapText.setAlpha(reader.hasPrevChap() ? 1 : 0.25f);
        nextChapText.setAlpha(reader.hasNextChap() ? 1 : 0.25f);

        // While pages are still counted, only the "being paged" text is shown, and the jump bar
        // stays as it was.
        if (!dividePageFinished && isPaged) {
            // seekBar不可用
            pageInfoText.setVisibility(View.VISIBLE);
            pageInfoText.setText(APP.getString(R.string.being_paged));
        } else {
            jumpSeekBar.setEnabled(true);
            disableSeekBar.setVisibility(View.GONE);

            // A temporary chapter hides the page label and shows a fixed placeholder name instead.
            if (reader.isTempChapterCur()) {
                pageInfoText.setVisibility(View.GONE);
                setChapName("附章");
            } else {
                setPagePercent(mCurProgress, mMaxValue);
                jumpSeekBar.setSeekParam(mMaxValue, mMinValue, mCurProgress);
                chapterName = reader.getChapterNameCur();
                if (chapterName == null) {
                    chapterName = "附章";
                }
                setChapName(chapterName);
                jumpSeekBar.setVisibility(View.VISIBLE);
                if (chapterNameText != null) {
                    chapterNameText.setVisibility(View.VISIBLE);
                }
                // A negative max keeps the label's space but hides it.
                if (mMaxValue >= 0) {
                    pageInfoText.setVisibility(View.VISIBLE);
                } else {
                    pageInfoText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Does nothing until setReadJumpRemind has supplied chapterNameText; empty names skip
     * conversion.
     */
    private void setChapName(String chapname) {
        if (chapterNameText != null) {
            // 按阅读配置做繁简转换
            String showName = !TextUtils.isEmpty(chapname) && ConfigMgr.getInstance().getReadConfig().mLanguage
                    ? core.convertStrFanJian(chapname, 1) : chapname;
            chapterNameText.setText(showName);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setPagePercent(int num, int choose) {
        if (pageInfoText != null) {
            if (isPaged) {
                pageInfoText.setText(num + 1 + "/" + (choose + 1));
            } else {
                double percent = Math.floor(num * 10000.0f / choose);
                pageInfoText.setText(percentFormat.format(percent / 100.0) + "%");
            }
        }
    }

    /**
     * Only stores the values; build passes them to the jump bar, and onChangeDivideStatus replaces
     * them from the reader.
     */
    public void setProgress(int max, int min, int cur) {
        mMaxValue = max;
        mMinValue = min;
        mCurProgress = cur;
    }

    /**
     * Takes the hint view and its label views from the caller and tags the reset views "Reset" for
     * the shared preNextClickListener, which must already be set. It then refreshes the jump area.
     */
    public void setReadJumpRemind(View alphaView, ImageView imageView, TextView textView1, TextView textView2, View positionParent) {
        this.jumpRemindView = alphaView;
        this.resetImage = imageView;
        this.chapterNameText = textView1;
        this.pageInfoText = textView2;
        imageView.setTag("Reset");
        positionParent.setTag("Reset");
        positionParent.setOnClickListener(preNextClickListener);
        onChangeDivideStatus(0);
    }

    public void setPreNextClickListener(OnClickListener chapBtnClick) {
        preNextClickListener = chapBtnClick;
    }

    public void setListenerBright(ListenerBright listener) {
        brightListener = listener;
    }

    /**
     * Resolving the name checks font files on disk, and the result is shown when build runs.
     */
    public void setListenerFont(int value, ListenerFont listener, String fontFamilyName) {
        fontSizeValue = value;
        fontChangeListener = listener;
        this.fontFamilyName = resolveFontDisplayName(fontFamilyName);
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick value) {
        this.seekBtnListener = value;
    }

    /**
     * Restyles the built views from the current ViewStyleHelper state; it can be called again
     * after a theme or night change.
     */
    public void setReadTheme() {
        ViewStyleHelper.applyBackground(bottomLayout);
        ViewStyleHelper.applyBackground(bottomMenuLayout);
        ViewStyleHelper.applyTextStyle(preChapText);
        ViewStyleHelper.applyTextStyle(nextChapText);
        ViewStyleHelper.applyTextStyle(flipModeText);
        ViewStyleHelper.applyTextStyle(moreSettingText);
        ViewStyleHelper.applyTextAlpha(fontSizeLabel, 0.35f);
        ViewStyleHelper.applyTextAlpha(readStyleText, 0.35f);
        ViewStyleHelper.applyTextAlpha(fontListener, 0.35f);
        // setCompoundDrawables needs explicit bounds; each text view gets its own copy of the
        // arrow drawable.
        Drawable arrowDrawable = getContext().getResources().getDrawable(R.drawable.ic_read_menu_arrow);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        flipModeText.setCompoundDrawables(null, null, ViewStyleHelper.tintIcon(arrowDrawable), null);
        flipModeText.setCompoundDrawablePadding(Util.dipToPixel2(2));
        arrowDrawable = getContext().getResources().getDrawable(R.drawable.ic_read_menu_arrow);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        moreSettingText.setCompoundDrawables(null, null, ViewStyleHelper.tintIcon(arrowDrawable), null);
        moreSettingText.setCompoundDrawablePadding(Util.dipToPixel2(2));
        if (jumpSeekBar != null) {
            jumpSeekBar.setMaxHeight(Util.dipToPixel2(20));
            jumpSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable));
            jumpSeekBar.setThumb(ViewStyleHelper.getSeekThumbDrawable(jumpSeekBar.getContext(), false,
                    Util.dipToPixel2(20)));
            jumpSeekBar.setBGColor(ViewStyleHelper.getStyleColor());
        }

        if (autoScrollSwitch != null) {
            autoScrollSwitch.setSubjectColor(ViewStyleHelper.getSubjectColor());
            autoScrollSwitch.setThumbDrawable(ViewStyleHelper.getThumbDrawable(sysLightSwitch.getContext(), isShowAdFreeMode()));
            autoScrollSwitch.setTrackDrawable(ViewStyleHelper.getTrackDrawable(sysLightSwitch.getContext()));
        }
        // Restyles every button icon and label in the row by child index.
        if (bottomMenuLayout != null) {
            for (int i = 0; i < bottomMenuLayout.getChildCount(); ++i) {
                ImageView_TH image = findMenuImageView(bottomMenuLayout, i);
                TextView text = findMenuTextView(bottomMenuLayout, i);
                ViewStyleHelper.applyImageStyle(image);
                ViewStyleHelper.applyTextStyle(text);
            }
        }

        if (sysLightSwitch != null) {
            sysLightSwitch.setSubjectColor(ViewStyleHelper.getSubjectColor());
            sysLightSwitch.setTrackDrawable(ViewStyleHelper.getTrackDrawable(sysLightSwitch.getContext()));
            sysLightSwitch.setThumbDrawable(ViewStyleHelper.getSwitchThumbDrawable(sysLightSwitch.getContext()));
            // 不触发监听地切换一次开关以刷新其状态
            boolean isChecked = sysLight;
            // The listener is detached and the switch is flipped to the opposite state and back.
            // This makes the new drawables redraw without calling switchListener.
            sysLightSwitch.setListenerCheck(null);
            sysLightSwitch.setChecked(!isChecked);
            sysLightSwitch.setChecked(isChecked);
            sysLightSwitch.setListenerCheck(switchListener);
        }

        if (protectEyesSwitch != null) {
            protectEyesSwitch.setSubjectColor(ViewStyleHelper.getSubjectColor());
            protectEyesSwitch.setTrackDrawable(ViewStyleHelper.getTrackDrawable(sysLightSwitch.getContext()));
            protectEyesSwitch.setThumbDrawable(ViewStyleHelper.getSwitchThumbDrawable(sysLightSwitch.getContext()));
            // The eye-protection state is read from the config rather than from a field.
            boolean isChecked = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
            protectEyesSwitch.setListenerCheck(null);
            protectEyesSwitch.setChecked(!isChecked);
            protectEyesSwitch.setChecked(isChecked);
            protectEyesSwitch.setListenerCheck(switchListener);
        }

        // 亮度调节条
        if (brightSeekBar != null) {
            brightSeekBar.setMaxHeight(Util.dipToPixel2(24));
            brightSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable));
            brightSeekBar.setThumb(ViewStyleHelper.getSeekThumbDrawable(brightSeekBar.getContext(), false,
                    Util.dipToPixel2(24)));
            brightSeekBar.setBGColor(ViewStyleHelper.getStyleColor());
        }

        ViewStyleHelper.applyTextStyle(fontSizeText);
        ViewStyleHelper.applyImageAlpha(fontMinusView, 1f);
        ViewStyleHelper.applyImageAlpha(fontAddView, 1f);
        // Theme items keep their own colours, while style items take the shared style colour.
        applyStyleColors(themeContainer);
        applyStyleColors(styleContainer);

        /* 字体+与- */
        ViewStyleHelper.applyDisabledStyle(fontMinusView);
        ViewStyleHelper.applyDisabledStyle(fontAddView);

        ViewStyleHelper.applyDisabledStyle(fontFamilyText);
        ViewStyleHelper.applyTextAlpha(fontFamilyText, 1f);

        Drawable arrowRightDrawable = getContext().getResources().getDrawable(R.drawable.ic_read_menu_next);
        arrowRightDrawable.setBounds(0, 0, arrowRightDrawable.getMinimumWidth(), arrowRightDrawable.getMinimumHeight());
        fontFamilyText.setCompoundDrawables(null, null, ViewStyleHelper.tintIcon(arrowRightDrawable), null);
    }

    /**
     * Sets the visibility first; showLayout then animates only if the panel is VISIBLE.
     */
    public void showBottomLayout(int flag) {
        bottomLayout.setVisibility(flag);
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            showLayout(bottomLayout, null, null);
        } else {
            showLayout(null, bottomLayout, null);
        }
    }

    /**
     * Applies type 4 to every ImageStyleView child and invalidates it.
     */
    private void applyStyleColors(ViewGroup container) {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ImageStyleView) {
                ImageStyleView styleLayout = (ImageStyleView) container.getChildAt(i);
                if (container != themeContainer) {
                    styleLayout.setColor(ViewStyleHelper.getStyleColor());
                }
                styleLayout.setType(4);
                styleLayout.invalidate();
            }
        }
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        this.menuItems = menus;
    }

    public ArrayList<MenuItem> getMenus() {
        return menuItems;
    }

    public void setNightCheck(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Falls back to portrait when the current activity is missing or is not an ActivityBase.
     */
    private boolean isScreenPortrait2() {
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            return ((ActivityBase) APP.getCurrActivity()).isScreenPortrait();
        }
        return true;
    }

    /**
     * True when AdFreeManager reports no "type_all" right; it selects the thumb drawable for the
     * auto-scroll switch.
     */
    public boolean isShowAdFreeMode() {
        return !AdFreeManager.getInstance().hasRight("type_all");
    }

    public void setFlipChanged() {
        flipModeText.setText(IMenu.initEffectMode());
    }

    /**
     * Narrows the hit test for the strip from the top of the bottom layout down to 10 dp below the
     * floating icon. A point there counts as outside when the icon is hidden or the point is left
     * of it.
     */
    @Override
    public boolean contains(float rx, float ry) {
        boolean isContains = super.contains(rx, ry);
        // The idea-icon check applies only to online books with that view present.
        if (mIsOnlineBook && isContains && mIdeaEntranceView != null && ry > mButtomLayout.getTop() && ry < (mButtomLayout.getTop() + mIdeaEntranceView.getBottom() + Util.dipToPixel(getContext(), 10))) {
            if (mIdeaEntranceView.getVisibility() != View.VISIBLE) {
                return false;
            } else {
                if (rx < mIdeaEntranceView.getLeft()) {
                    return false;
                }
            }
        }

        // Same strip rule for the TTS icon, applied to every book.
        if (isContains && mTTSView != null && ry > mButtomLayout.getTop() && ry < (mButtomLayout.getTop() + mTTSView.getBottom() + Util.dipToPixel(getContext(), 10))) {
            if (mTTSView.getVisibility() != View.VISIBLE) {
                return false;
            } else {
                if (rx < mTTSView.getLeft()) {
                    return false;
                }
            }
        }
        return isContains;
    }

    /**
     * Chooses the night or normal icon from the general config's night flag.
     */
    @VersionCode(750)
    public Drawable getIdeaEntranceDrawable() {
        //灵感入口图标资源
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            return getResources().getDrawable(R.drawable.icon_idea_enter_night);
        } else {
            return getResources().getDrawable(R.drawable.icon_idea_enter_selector);
        }

    }

    public Drawable getTTSDrawable() {
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            return getResources().getDrawable(R.drawable.ic_read_tts_night);
        } else {
            return getResources().getDrawable(R.drawable.ic_read_tts);
        }
    }

    public void setIdeaEntranceVisibility(int visibility) {
        if (mIdeaEntranceView != null) {
            mIdeaEntranceView.setVisibility(visibility);
        }
    }

    /**
     * 灵感入口点击监听
     */
    public void setIdeaOnClickListener(View.OnClickListener onClickListener) {
        this.ideaClickListener = onClickListener;
    }

    public void setListenerChangeSeek(ChangeSeekListener changeSeekListener) {
        this.changeSeekListener = changeSeekListener;
    }

    /**
     * Applies to visible views only. A fraction of 0.5 with a full height of 200 px gives a height
     * of 100 px and alpha 0.5.
     */
    private void updateLayoutHeight(View view, float fraction, int fullHeight) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = (int) (fullHeight * fraction);
            view.setLayoutParams(lp);
            view.setAlpha(fraction);
        }
    }

    /**
     * Over 300 ms, grows v1 to its measured height while shrinking v2 and v3; any of the three may
     * be null. Views already GONE are not resized during the animation.
     */
    public void showLayout(final View v1, final View v2, final View v3) {
        final int h1 = measureViewHeight(v1);
        final int h2 = measureViewHeight(v2);
        final int h3 = measureViewHeight(v3);

        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // v1 展开，v2、v3 收起
                updateLayoutHeight(v1, value, h1);
                updateLayoutHeight(v2, 1f - value, h2);
                updateLayoutHeight(v3, 1f - value, h3);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end v1 returns to WRAP_CONTENT, so later content changes resize it, and
                // v2 and v3 are made GONE.
                if (v1 != null) {
                    ViewGroup.LayoutParams lp = v1.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    v1.setLayoutParams(lp);
                    v1.setVisibility(View.VISIBLE);
                }
                if (v2 != null) {
                    v2.setVisibility(View.GONE);
                }
                if (v3 != null) {
                    v3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        va.setDuration(300);
        va.start();
    }

    @Override
    public void addBottomBackground() {

    }
}
