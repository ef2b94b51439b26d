/*
 * Builds and drives the text-to-speech control menu shown over the reader. It has a title bar with
 * a play-state view and audiobook download and buy buttons, and a bottom bar with voice choice, a
 * speed slider, a sleep timer and exit. A caller first sets state through init and the
 * setIsListenRead, setIsRelation and setIsAIRead setters, then calls build. build inflates both
 * bars, reads that state to decide which rows are visible, and attaches menuClickListener and
 * speedSeekListener. Those listeners forward taps and seeks to the TwsListener set by
 * setTwsListener, while later calls such as setSpeed, setTimeout and setCheckText update the built
 * views.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bc.PluginInstaller;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.TwsVoiceTextView;
import com.torbedor.iReader.voice.util.TimeUtils;

import ee.DeviceUtil;
import util.StringUtil;

import fd.ViewStyleHelper;

import toolbar.ToolbarHelper;

import qf.ReadConfigManager;

import rc.ReadPermissionHelper;

import tws.TwsListener;

/**
 * Holds its state in public fields that build reads once, so init and the three mode flags must be
 * set before build for the layout to reflect them.
 */
public class WindowReadTTS extends WindowBase {

    // 内容
    public LinearLayout modelMachineLayout;
    public LinearLayout machineVoiceLayout;// 声音
    public LinearLayout realPersonLayout;//真人、机器模式
    public TwsVoiceTextView machineVoiceText;// 本地语音包
    public TwsVoiceTextView realPersonReadText;//真人朗读
    public TextView machineModeText;// 机器模式功能
    public TextView moreVoiceText;// 更多语音
    public View machineVoiceDivider;

    /**
     * Created in build; its position starts at the speed field, and user seeks reach the listener
     * through speedSeekListener.
     */
    public Line_SeekBar speedSeekBar;    // 速度
    public LinearLayout timeoutLayout; //定时
    public ImageView timeoutIcon; // 定时图标
    public TextView timeoutText; // 定时文字
    public LinearLayout exitLayout; // 退出
    public ImageView exitIcon;//退出icon
    public TextView exitText;//退出text
    public TextView supplierText;//说明语音信息
    public ImageView listenRecommendIcon;//书籍详情有声模式推荐

    //内容2
    public FrameLayout buyLayout;
    public TextView downloadBookText;
    public TextView buyBookText;
    public TextView discountText;
    public TwsVoiceTextView aiReadText;//ai朗读

    //标题
    public ImageView backButton;

    public RelativeLayout playTrendsLayout;
    public PlayTrendsView playTrendsView;
    public TextView downloadMachineVoiceText; // 下载机器模式功能包

    /**
     * With isRelation and isAIRead, decides in build whether the real-person and AI row and
     * divider appear; any one of the three being true shows the row.
     */
    public boolean isListenRead; //true 表示播放同名有声
    public boolean isRelation; //true 表示当前是书籍关联
    public boolean isAIRead; //true 有ai朗读 false 没有ai朗读

    /**
     * Matched by indexOfText when mode is 0; the found position picks the label from
     * ttsVoiceNames.
     */
    public String[] ttsTexts;
    /**
     * Matched by indexOfText for any non-zero mode; the found position picks the label from
     * ttsVoiceNames2.
     */
    public String[] ttsTexts2;
    public String[] ttsVoiceNames;
    public String[] ttsVoiceNames2;

    /**
     * Speed value handed to the seek bar at build time and kept in step by setSpeed.
     */
    public int speed;
    /**
     * Only value 1 is tested, in build, where it makes the supplier text visible from the start.
     */
    public int ttsType;
    /**
     * Sleep timer length in milliseconds; zero or less means no timer, which refreshTimeoutText
     * shows as the plain timing label.
     */
    public long timeout;

    /**
     * Receiver of every user action from this menu; while it is null, taps and seeks are dropped
     * without effect.
     */
    public TwsListener twsListener;

    /* 保留字段 */
    public int reservedInt1;
    public int reservedInt2;
    public String reservedString;

    public WindowReadTTS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WindowReadTTS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadTTS(Context context) {
        super(context);
    }

    /**
     * Stores values only and touches no views, so it is safe before build; build then reads speed
     * and type when creating the seek bar and supplier text.
     */
    public void init(int speed, int timeout, String[] texts, String[] voiceNames,
                     String[] texts2, String[] voiceNames2, int type) {
        this.speed = speed;
        this.timeout = timeout;
        ttsTexts = texts;
        ttsTexts2 = texts2;
        ttsVoiceNames = voiceNames;
        ttsVoiceNames2 = voiceNames2;
        ttsType = type;
    }

    /**
     * Reports true when any of the four text arrays is still null, that is, init has not run or
     * was given a null array.
     */
    public boolean unInit() {
        return ttsTexts == null || ttsTexts2 == null || ttsVoiceNames == null || ttsVoiceNames2 == null;
    }

    /**
     * Highlights exactly one of the three voice choices: 3 selects the machine voice, 2 the AI
     * voice, and any other value the real-person voice. For example, 1 leaves the real-person text
     * in the accent colour, dims the other two and hides the supplier note, which only the machine
     * choice shows.
     */
    public void changeVoiceUI(int selectType) {
        //改变语音文字的颜色
        boolean isMachine = (selectType == 3);
        if (isMachine) {
            machineVoiceText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            // The first flag passed to setTwsStyle is true only for the machine voice text and
            // false for the other two, in both branches.
            machineVoiceText.setTwsStyle(true, true);

            realPersonReadText.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
            realPersonReadText.setTwsStyle(false, false);

            aiReadText.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
            aiReadText.setTwsStyle(false, false);

            supplierText.setVisibility(View.VISIBLE);
        } else {
            machineVoiceText.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
            machineVoiceText.setTwsStyle(true, false);

            if (selectType == 2){
                aiReadText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                aiReadText.setTwsStyle(false, true);

                realPersonReadText.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
                realPersonReadText.setTwsStyle(false, false);
            }else {
                aiReadText.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
                aiReadText.setTwsStyle(false, false);

                realPersonReadText.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                realPersonReadText.setTwsStyle(false, true);
            }

            supplierText.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the field and moves the seek bar; needs build to have run, since speedSeekBar is
     * created there.
     */
    public void setSpeed(int value) {
        speed = value;
        speedSeekBar.setProgress(value);
    }

    /**
     * The timer label is refreshed on every call, but the analytics event fires only for a
     * positive value that came from a real user change. The value is sent in whole minutes:
     * 1800000 ms becomes 1800000 / 60 / 1000 = "30".
     */
    public void setTimeout(long value, boolean realChanged) {
        timeout = value;
        refreshTimeoutText();
        if (value > 0 && realChanged) {
            ArrayMap<String, String> arg = new ArrayMap<>();
            arg.put("set", String.valueOf(value / 60 / 1000));
            BEvent.event("TTS_timing_select", arg);
        }
    }

    /**
     * Sets the machine voice label first, then recolours the three choices for checked, using the
     * same codes as changeVoiceUI.
     */
    public void setCheckText(int mode, String modeName, String name, int checked) {
        setTtsText(mode, modeName, name);
        changeVoiceUI(checked);
    }

    /**
     * Linear search by equals that falls back to 0 when the target or the array is null or nothing
     * matches, so an unknown voice shows the first label rather than failing.
     */
    private int indexOfText(String target, String[] all) {
        int count = target != null && all != null ? all.length : 0;
        for (int i = 0; i < count; i++) {
            if (all[i].equals(target))
                return i;
        }
        return 0;
    }

    /**
     * Looks up the mode name in ttsTexts for mode 0, otherwise the voice name in ttsTexts2. The
     * index is reduced modulo the length of the matching names array so a longer texts array
     * cannot run past it: a match at 3 with two names gives 3 % 2 = 1. Nothing is written while
     * either names array is null.
     */
    public void setTtsText(int mode, String modeName, String name) {
        int index = mode == 0 ? indexOfText(modeName, ttsTexts) : indexOfText(name, ttsTexts2);
        if (ttsVoiceNames != null && ttsVoiceNames2 != null) {
            machineVoiceText.setText(mode == 0 ? ttsVoiceNames[index % ttsVoiceNames.length] : ttsVoiceNames2[index % ttsVoiceNames2.length]);
        }
    }

    @Override
    public boolean isNeedShadow() {
        return false;
    }

    @Override
    public void build(int direction) {
        // The base build runs first, since this method later adds its bars through addTitleBar and
        // addButtom.
        super.build(direction);

        enableAnimation();
        int padding = Util.dipToPixel(getResources(), 20);
        ViewGroup bottomBar = (ViewGroup) mInflater.inflate(R.layout.pop_read_tws, null);
        // The left inset from the device safe insets is added on top of the 20 dp padding so the
        // controls stay clear of a cutout on that side; the right side gets only the 20 dp.
        bottomBar.setPadding(DeviceUtil.getSafeInsets()[0] + padding, 0, padding, 0);

        speedSeekBar = (Line_SeekBar) bottomBar.findViewById(R.id.tws_speed);
        timeoutLayout = (LinearLayout) bottomBar.findViewById(R.id.ll_timeout);
        timeoutIcon = (ImageView) bottomBar.findViewById(R.id.tws_timeout_icon);
        timeoutText = (TextView) bottomBar.findViewById(R.id.tws_timeout_str);
        modelMachineLayout = (LinearLayout) bottomBar.findViewById(R.id.ll_tws_model_machine);

        machineVoiceLayout = (LinearLayout) bottomBar.findViewById(R.id.ll_tws_machine_voice);
        moreVoiceText = (TextView) bottomBar.findViewById(R.id.tws_more_voice);
        machineVoiceText = (TwsVoiceTextView) bottomBar.findViewById(R.id.tws_machine_voice);
        machineModeText = (TextView) bottomBar.findViewById(R.id.tws_mode_machine_text);
        machineVoiceDivider = bottomBar.findViewById(R.id.tws_machine_voice_divider);
        downloadMachineVoiceText = (TextView) bottomBar.findViewById(R.id.tws_download_machine_voice);

        realPersonLayout = (LinearLayout) bottomBar.findViewById(R.id.ll_tws_mode_real_person);
        realPersonReadText = (TwsVoiceTextView) bottomBar.findViewById(R.id.tws_real_person_read);
        aiReadText = (TwsVoiceTextView) bottomBar.findViewById(R.id.tws_ai_read);

        exitLayout = (LinearLayout) bottomBar.findViewById(R.id.tws_exit);
        exitIcon = (ImageView) bottomBar.findViewById(R.id.iv_tws_exit);
        exitText = (TextView) bottomBar.findViewById(R.id.tv_tws_exit);
        supplierText = (TextView) bottomBar.findViewById(R.id.supplier);
        // Made visible here unconditionally, then hidden again below when no read mode flag is
        // set.
        realPersonLayout.setVisibility(View.VISIBLE);
        if (ttsType == 1) {
            bottomBar.findViewById(R.id.supplier).setVisibility(View.VISIBLE);
        }
        listenRecommendIcon = (ImageView) bottomBar.findViewById(R.id.iv_listen_recommend);
        // The recommendation badge key is per user name, so each account sees the badge until the
        // flag is stored for that account; this class only reads it.
        Boolean isReminded = SPHelperTemp.getInstance().getBoolean("bookRelation_AI_recommend_has_showed_" + Account.getInstance().getUserName(), false);
        if (!isReminded) {
            listenRecommendIcon.setVisibility(VISIBLE);
        }else{
            listenRecommendIcon.setVisibility(INVISIBLE);
        }

        // The two end markers are given values -1 and 1 and show no label text; their words ("慢", "快") are in
        // the menu's text colour, faded, so that they read on the menu's background.
        Aliquot left = new Aliquot("", 0, 1, 14, ViewStyleHelper.getColorWithAlpha(0.65f));
        Aliquot right = new Aliquot("", 0, 0, 14, ViewStyleHelper.getColorWithAlpha(0.65f));
        left.mAliquotValue = -1;
        right.mAliquotValue = 1;
        // The bar starts at the stored speed, so init must have set speed before build.
        speedSeekBar.init(100, 1, speed, left, right, false);
        speedSeekBar.setIsJustDownThumb(true);
        Drawable progressDrawable = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
        speedSeekBar.setProgressDrawable(progressDrawable);
        Drawable drawable = ViewStyleHelper.getSeekThumbDrawable(speedSeekBar.getContext(), false, Util.dipToPixel2(24));
        speedSeekBar.setThumb(drawable);
        speedSeekBar.setSplitTrack(false);
        speedSeekBar.setNeedDrawBG(true);
        speedSeekBar.setMaxHeight(Util.dipToPixel2(24));

        speedSeekBar.setLeftText("慢");
        speedSeekBar.setRightText("快");

        // Shows the row holding the real-person and AI choices only when at least one read mode is
        // set; inside it, the AI text needs isAIRead and the real-person text needs isListenRead
        // or isRelation.
        if (hasReadModeSelected()) {
            realPersonLayout.setVisibility(VISIBLE);
            machineVoiceDivider.setVisibility(VISIBLE);
            if (isAIRead) {
                aiReadText.setVisibility(VISIBLE);
            } else {
                aiReadText.setVisibility(GONE);
            }
            if (isListenRead || isRelation) {
                realPersonReadText.setVisibility(VISIBLE);
            } else {
                realPersonReadText.setVisibility(GONE);
            }
        } else {
            realPersonLayout.setVisibility(GONE);
            machineVoiceDivider.setVisibility(GONE);
        }

        //标题
        ViewGroup titleBar = (ViewGroup) mInflater.inflate(R.layout.read_tws_menu_head, null);
        backButton = (ImageView) titleBar.findViewById(R.id.back);
        // The back button starts hidden; setBackButtonVisible is the way to show it.
        backButton.setVisibility(GONE);

        playTrendsLayout = (RelativeLayout) titleBar.findViewById(R.id.rl_play_trends_view);
        playTrendsView = (PlayTrendsView) titleBar.findViewById(R.id.tws_play_view);
        initPlayTrendsView();

        downloadBookText = (TextView) titleBar.findViewById(R.id.tws_download_ting_book);
        buyBookText = (TextView) titleBar.findViewById(R.id.tws_buy_ting_book);
        discountText = (TextView) titleBar.findViewById(R.id.tws_discount);
        buyLayout = (FrameLayout) titleBar.findViewById(R.id.fl_buy);

        addTitleBar(titleBar, new LinearLayout.LayoutParams(-1, -1));
        addButtom(bottomBar);
        // Runs after the bars are added; its visibility change is posted rather than applied at
        // once.
        checkPluginInstalled();
        // Gives the timer label its first text from the timeout that init stored.
        refreshTimeoutText();
        // Each of these views shares menuClickListener, which tells them apart by identity, so a
        // new button needs both a listener here and a branch there.
        moreVoiceText.setOnClickListener(menuClickListener);
        exitLayout.setOnClickListener(menuClickListener);
        realPersonReadText.setOnClickListener(menuClickListener);
        downloadMachineVoiceText.setOnClickListener(menuClickListener);
        speedSeekBar.setListenerSeek(speedSeekListener);
        timeoutLayout.setOnClickListener(menuClickListener);
        machineVoiceText.setOnClickListener(menuClickListener);

        backButton.setOnClickListener(menuClickListener);
        downloadBookText.setOnClickListener(menuClickListener);
        buyBookText.setOnClickListener(menuClickListener);
        aiReadText.setOnClickListener(menuClickListener);
        Drawable arr = getContext().getResources().getDrawable(R.drawable.ic_read_menu_arrow);
        // Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws nothing for a drawable with empty bounds.
        arr.setBounds(0, 0, arr.getMinimumWidth(), arr.getMinimumHeight());
        moreVoiceText.setCompoundDrawables(null, null, ViewStyleHelper.tintIcon(arr), null);
        moreVoiceText.setCompoundDrawablePadding(Util.dipToPixel2(2));
        //换肤
        ViewStyleHelper.applyBackground(bottomBar);
        ViewStyleHelper.applyIconTint(timeoutIcon);
        ViewStyleHelper.applyTextColor(timeoutText);
        ViewStyleHelper.applyTextColor(machineModeText);
        ViewStyleHelper.applyTextColor(moreVoiceText);
        ViewStyleHelper.applyIconTint(exitIcon);
        ViewStyleHelper.applyTextColor(exitText);
        ViewStyleHelper.applyTextAlpha(supplierText, 0.35f);
    }

    /**
     * Asks the installer whether the speech plugin is present and switches between the voice
     * controls and the download prompt to match.
     */
    private void checkPluginInstalled() {
        PluginInstaller step = new PluginInstaller("plugin_tts");
        boolean installed = step.isInstall(0.0, false);
        setVoiceLayoutVisible(installed);
    }

    /**
     * Posted to the application handler, so the change happens after the current message finishes;
     * installed shows the machine voice row and more-voice link and hides the download prompt, and
     * not installed does the reverse.
     */
    private void setVoiceLayoutVisible(final boolean visible) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    machineVoiceLayout.setVisibility(VISIBLE);
                    moreVoiceText.setVisibility(VISIBLE);
                    downloadMachineVoiceText.setVisibility(GONE);
                } else {
                    machineVoiceLayout.setVisibility(GONE);
                    moreVoiceText.setVisibility(GONE);
                    downloadMachineVoiceText.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Zero or a negative timeout shows the plain timing label; otherwise the remaining
     * milliseconds are formatted by TimeUtils.
     */
    private void refreshTimeoutText() {
        if (timeout <= 0) {
            timeoutText.setText(getResources().getString(R.string.menu_window_tws_timing));
        } else {
            timeoutText.setText(TimeUtils.timeToMediaString(timeout));
        }
    }

    @Override
    public void setPadding(int x, int y, int w, int h) {
        super.setPadding(x, y, w, h);
    }

    public View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The read permission check runs before anything else, so an intercepted tap reaches
            // no handler even when a listener is set.
            if (ReadPermissionHelper.shouldIntercept()) {
                return;
            }
            if (twsListener == null) return;
            if (view == downloadMachineVoiceText) {
                twsListener.downloadMachineVoice();
            } else if (view == machineVoiceText) {
                twsListener.selectMachineVoice();
            } else if (view == realPersonReadText) {
                // Sends 1 when the book has a same-name audiobook and 0 otherwise; the AI button
                // below always sends 2.
                twsListener.switchReadType(isListenRead ? 1 : 0);
            } else if (view == exitLayout) {
                twsListener.exit();
            } else if (view == timeoutLayout) {
                twsListener.selectTimeout();
                // Only the timer button also records an analytics event on tap; the chosen value
                // is recorded later in setTimeout.
                BEvent.event("TTS_timing");
            } else if (view == moreVoiceText) {
                twsListener.moreVoice();
            } else if (view == backButton) {
                twsListener.back();
            } else if (view == downloadBookText) {
                twsListener.downloadAudioBook();
            } else if (view == buyBookText) {
                twsListener.buyAudioBook();
            }else if (view == aiReadText){
                twsListener.switchReadType(2);
            }
        }
    };

    private void initPlayTrendsView() {
        // The tag is a fresh object under the jump-activity key; only its presence under that key
        // is set here.
        playTrendsView.setTag(R.id.playentryview_jump_activity, new Object());
        playTrendsView.setApplyTheme(false);
        // The cover radius is 19 dp converted to pixels, minus one pixel.
        playTrendsView.setmMaxCoverRadius(Util.dipToPixel(getResources(), 19) - 1);
        playTrendsView.setEventListener(new PlayTrendsView.IEventListener() {
            @Override
            public void onClick() {
                // Repeated taps within the quick-click window are ignored, so the play list opens
                // only once per burst.
                if (Util.inQuickClick()) {
                    return;
                }
                if (twsListener != null) {
                    twsListener.openPlayList();
                }
            }

            @Override
            public void onFirstVisible() {
                playTrendsLayout.setVisibility(VISIBLE);
                showTipPopWindow();
            }
        });
        ToolbarHelper.attachPlayTrends(playTrendsView);
    }

    @Override
    public void onEnterAnimation() {
        // Skipped while an animation is running, so a second open request does not restart the
        // title slide.
        if (animing)
            return;

        Animation titleIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        mTitleBarLayout.startAnimation(titleIn);
        // The title slide starts before the base class runs its own enter animation.
        super.onEnterAnimation();
    }

    @Override
    public void onCloseAnimation() {
        // Ignored while an animation is running, like onEnterAnimation.
        if (animing)
            return;
        // A hidden title bar has nothing to slide out, so the play view is detached and its layout
        // hidden at once; otherwise the layout is hidden only when the slide-out ends.
        if (mTitleBarLayout.getVisibility() != View.VISIBLE) {
            ToolbarHelper.detachPlayTrends(playTrendsView);
            playTrendsLayout.setVisibility(GONE);
            super.onCloseAnimation();
        } else {
            // Detached before the slide begins, in both branches, so the play view stops receiving
            // toolbar updates while the menu closes.
            ToolbarHelper.detachPlayTrends(playTrendsView);
            Animation titleOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
            mTitleBarLayout.startAnimation(titleOut);
            titleOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Guarded because this callback runs later, when the slide-out finishes.
                    if (playTrendsLayout != null) {
                        playTrendsLayout.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            super.onCloseAnimation();
        }
    }

    public void setIsListenRead(boolean isListenRead) {
        this.isListenRead = isListenRead;
    }

    public void setIsRelation(boolean isRelation) {
        this.isRelation = isRelation;
    }

    public void setIsAIRead(boolean isAIRead){
        this.isAIRead = isAIRead;
    }

    /**
     * Null checks let this run before build, when the views do not yet exist; then it has no
     * effect.
     */
    public void showRealPersonVoice() {
        if (realPersonLayout != null) {
            realPersonLayout.setVisibility(View.VISIBLE);
        }
        if (machineVoiceDivider != null) {
            machineVoiceDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs build to have run, as buyLayout is created there.
     */
    public void isShowBuyButton(boolean isShowBuyButton) {
        buyLayout.setVisibility(isShowBuyButton ? VISIBLE : GONE);
    }

    /**
     * A null or empty description hides the discount label rather than showing blank text.
     */
    public void setDiscountDesc(String desc) {
        if (!StringUtil.isEmpty(desc)) {
            discountText.setText(desc);
            discountText.setVisibility(View.VISIBLE);
        } else {
            discountText.setVisibility(View.GONE);
        }
    }

    /**
     * Only onSeek forwards the position to the listener as the new speed; adjust is left empty, so
     * intermediate positions reach no one.
     */
    public ListenerSeek speedSeekListener = new ListenerSeek() {

        @Override
        public void adjust(View v, int pos, int action) {
        }

        @Override
        public void onSeek(View v, int pos, int action) {
            if (twsListener != null)
                twsListener.changeSpeed(pos);
        }
    };

    public void setBackButtonVisible(boolean visible) {
        this.backButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Changing this also steers onCloseAnimation, which skips the slide-out when the title bar is
     * not visible.
     */
    public void setTitleBarVisible(boolean visible) {
        mTitleBarLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Only the top padding is set and the other three sides are zeroed.
     */
    public void setBarPadding(int barPadding) {
        mTitleBarLayout.setPadding(0, barPadding, 0, 0);
    }

    /**
     * True when any of the three read mode flags is set; build uses it to decide whether the
     * real-person and AI row is shown.
     */
    private boolean hasReadModeSelected() {
        return this.isListenRead || this.isRelation || this.isAIRead;
    }

    public void setTwsListener(TwsListener twsListener) {
        this.twsListener = twsListener;
    }

    /**
     * Shows a one-time hint about the same-name audiobook, only when isListenRead is set, the
     * stored flag is still false and the scroll mode is 3.
     */
    public void showTipPopWindow() {
        if (this.isListenRead) {
            boolean hasShowedTips = SPHelper.getInstance().getBoolean("tws_show_same_audio_tip", false);
            if (!hasShowedTips) {
                int scrollMode = ReadConfigManager.getInstance().getScrollMode();
                if (scrollMode == 3) {
                    // Built on the application context, with a transparent background plus
                    // outside-touchable and focusable, so a tap outside dismisses it.
                    final PopupWindow popupWindow = new PopupWindow(PluginRely.getAppContext());
                    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                    TextView contentView = new TextView(PluginRely.getAppContext());
                    contentView.setText(getResources().getString(R.string.tws_enter_same_name_audio));
                    contentView.setTextColor(getResources().getColor(R.color.white));
                    contentView.setTextSize(12);
                    contentView.setGravity(Gravity.CENTER);
                    contentView.setBackground(getResources().getDrawable(R.drawable.icon_tws_pop_window));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    contentView.setLayoutParams(params);
                    popupWindow.setContentView(contentView);

                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    Drawable emptyDrawable = new ColorDrawable(Color.TRANSPARENT);
                    popupWindow.setBackgroundDrawable(emptyDrawable);
                    if (playTrendsLayout != null)
                        playTrendsLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (playTrendsLayout != null) {
                                    // Dropped just below the play layout, 2 dp to the left and 8
                                    // dp down, both converted to pixels.
                                    popupWindow.showAsDropDown(playTrendsLayout, Util.dipToPixel(getResources(), -2), Util.dipToPixel(getResources(), 8));
                                }
                            }
                        }, 50);

                    popupWindow.update();
                    // Dismisses the hint 5 seconds later, but only if it is still showing, since
                    // an outside tap may already have closed it.
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    }, 5000);
                }
            }
        }
        // This flag is written on every call with isListenRead set, even when no tip was shown,
        // so the tip gets only one chance: the first such call, while the scroll mode is 3.
        if (this.isListenRead) {
            SPHelper.getInstance().setBoolean("tws_show_same_audio_tip", true);
        }
    }
}
