/*
 * Builds and drives a cartoon reader's pop-up menu: a title bar with back, more, download and gift
 * buttons, a bottom area holding a progress seek bar with chapter buttons plus a grid of menu
 * items, a floating jump-progress reminder and an optional add-to-bookshelf button. Callers
 * configure it through setters (menu items, column count, progress values, listeners, flags)
 * before build() runs, because build reads those fields to create and wire the views. Clicks leave
 * through clickListener by string tag ("Pre", "Next", "Reset"), through menuBarListener by integer
 * tag for title buttons, and through windowMenu for grid items. Enter and close animations check
 * the shared animationRunning flag and return early while it is set. The gift icon shake is
 * limited per book per day by a comma-separated record kept in a file.
 */
package com.torbedor.iReader.ui.window;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.point.UIPointFrameLayout;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;
import com.torbedor.iReader.ui.view.widget.CustomGridLayout;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import util.StringUtil;
import ee.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import toolbar.ToolbarHelper;
import seek.ChangeSeekListener;

@SuppressLint("ViewConstructor")
public class WindowCartoonRead extends WindowBase {
    /**
     * Set when an enter or close animation starts; the enter animation clears it in its end
     * callback, and while it is true further enter or close requests return early (close still
     * dismisses its popups first).
     */
    public boolean animationRunning = false;
    /**
     * Scale factor for the seek bar: chapter-level values are multiplied by 100 before use, so a
     * max of 12 becomes 1200, giving 100 seek steps per unit.
     */
    public final int MAX_PROGRESS_PERCENT = 100;
    /**
     * build requires both menuItems and a non-zero columnCount, since it takes the list size and
     * divides it by the column count to get the grid rows.
     */
    public ArrayList<MenuItem> menuItems;
    public int columnCount;

    public ImageView moreImage;
    public ImageView downloadImage;
    public View redPointMoreView;
    public ImageView backImage;
    public UIPointFrameLayout downloadPointLayout;

    public ImageView_TH nightImage;
    public TextView nightText;

    public ImageView giftImage;
    public ObjectAnimator giftAnimator;
    public ImageView addBookshelfImage;
    /**
     * Read only by build; when true, build creates the floating add-to-bookshelf image.
     */
    public boolean addBookshelfVisible;

    public ImageView danmuImage;
    public TextView danmuText;
    /**
     * When false, build hides the gift icon and removes it from its bar layout.
     */
    public boolean mIsGiftSwitchOn;
    /**
     * Key of this book in the daily gift record; an empty id skips the gift shake.
     */
    public String mBookId;

    /**
     * True means night mode is on, so the night item offers switching to day mode.
     */
    public boolean nightMode;

    /**
     * When positive, the menu item with id 1 is built from the red-point layout showing this
     * count; it must be set before build.
     */
    public int cataPointCount = 0;

    /**
     * 手机是否需要padding
     */
    public boolean needAdjustPadding = false;

    /****************** Popup *********************/
    public PopupWindow menuPopup;

    /****************** 进度调节 *********************/
    public Line_SeekBar jumpSeekBar;
    /**
     * Already scaled by MAX_PROGRESS_PERCENT when stored; build hands these three values to
     * jumpSeekBar.init.
     */
    public int mMaxValue;
    public int mMinValue;
    /**
     * Stays -1 until initWindowReadProgress or setProgressParam assigns a scaled value.
     */
    public int mCurProgress = -1;
    /**
     * Step value, stored unscaled, that build gives to the two Aliquot objects of the seek bar.
     */
    public int mMuilt = 1;

    public Activity activity;
    public TextView nextChapText;
    public TextView preChapText;
    public TextView chapterNameText;
    public TextView pageInfoText;
    public ImageView resetImage;

    public PopupWindow guidePopup;
    public GuideUI guideUI;
    public SeekBar disableSeekBar;
    public AlphaAnimation remindAnimation;

    public NightShadowLinearLayout jumpRemindView;
    public PlayTrendsView playTrendsView;

    //-----------------------监听--------------------------
    public OnClickListener clickListener;
    public ListenerMenuBar menuBarListener;
    public WindowMenu_Bar.IRedPointListener redPointListener;
    public IWindowMenu windowMenu;
    public Runnable pendingRunnable;
    public PlayTrendsView.IEventListener audioEventListener;

    public ChangeSeekListener changeSeekListener;
    public ListenerSeek seekListener;
    public ListenerSeekBtnClick seekBtnListener;
    public ListenerBright brightListener;

    //-----------------------监听--------------------------

    public WindowCartoonRead(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
        this.activity = activity;
    }

    public WindowCartoonRead(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
    }

    /**
     * The only constructor that sets the book id and gift switch; with the other two
     * mIsGiftSwitchOn stays false, so build removes the gift icon.
     */
    public WindowCartoonRead(Activity activity, String bookId, boolean isShowGift) {
        super(activity);
        this.activity = activity;
        this.mIsGiftSwitchOn = isShowGift;
        this.mBookId = bookId;
    }

    public interface MenuOpenCloseListener {
        void menuClose();

        void menuOpen();
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        this.menuItems = menus;
    }

    public void setCol(int col) {
        this.columnCount = col;
    }

    /**
     * 设置进度值
     *
     * @param max       阅读进度最大值
     */
    public void initWindowReadProgress(int max, int min, int current, int progerssD) {
        // Must run before build, which feeds these fields into the seek bar; for example max 20,
        // min 1, current 5 become 2000, 100 and 500, while progerssD is kept as given.
        mMaxValue = max * MAX_PROGRESS_PERCENT;
        mCurProgress = current * MAX_PROGRESS_PERCENT;
        mMuilt = progerssD;
        mMinValue = min * MAX_PROGRESS_PERCENT;
    }

    public void setPagePercent(int curPage, int TotalPage) {
        if (pageInfoText != null) {
            // Shows the position as text such as "3/12"; the view exists only after build has
            // called setReadJumpRemind.
            pageInfoText.setText(curPage + "/" + TotalPage);
        }
    }

    public void setChapName(String chapName) {
        if (chapterNameText != null) {
            chapterNameText.setText(chapName);
        }
    }

    public void setProgress(int progress) {
        // Needs build to have created jumpSeekBar; progress 7 is sent as 700.
        jumpSeekBar.setProgress(progress * MAX_PROGRESS_PERCENT);
    }

    public void setProgressParam(int max, int min, int progress) {
        mMaxValue = max * MAX_PROGRESS_PERCENT;
        mMinValue = min * MAX_PROGRESS_PERCENT;
        mCurProgress = progress * MAX_PROGRESS_PERCENT;
        // Updates the stored scaled range and pushes it to the existing seek bar, so it is meant
        // for use after build.
        jumpSeekBar.setSeekParam(mMaxValue, mMinValue, mCurProgress);
    }

    /**
     * If the night item has not been built yet only the flag is stored, and createMenuItemView
     * reads it later to pick the label and icon.
     */
    public void setNightCheck(boolean check) {
        nightMode = check;
        if (nightImage != null && nightText != null) {
            // The parent is the menu item layout, which gets the accessibility description
            // matching the action it now offers.
            View parent = (View) nightImage.getParent();
            if (nightMode) {
                nightImage.setImageResource(R.drawable.menu_day_icon);
                nightText.setText(R.string.menu_setting_read_mode_day);
                Util.setContentDesc(parent,
                        "daylight_mode_button");
            } else {
                nightImage.setImageResource(R.drawable.menu_night_icon);
                nightText.setText(R.string.menu_setting_read_mode_night);
                Util.setContentDesc(parent,
                        "night_mode_button");
            }
        }
    }

    /**
     * True means the danmu is currently on, so the item shows the close icon and text.
     */
    public void setCartoonDanmuCheck(boolean cartoonDanmu) {
        if (danmuImage != null && danmuText != null) {
            if (cartoonDanmu) {
                danmuImage.setImageResource(R.drawable.menu_danmu_close);
                danmuText.setText(R.string.close_danmu);
            } else {
                danmuImage.setImageResource(R.drawable.menu_danmu_open);
                danmuText.setText(R.string.open_danmu);
            }
        }
    }

    /**
     * Overrides View's method: the listener is not attached to this view but stored and later
     * given to the previous/next chapter and reset buttons, so it must be set before build.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Must be set before build, which passes it to jumpSeekBar.
     */
    public void setListenerSeek(ListenerSeek l) {
        this.seekListener = l;
    }

    public void setListenerMenuBar(ListenerMenuBar l) {
        this.menuBarListener = l;
    }

    public void setIWindowMenu(IWindowMenu l) {
        this.windowMenu = l;
    }

    /**
     * Must be set before build, which hands it the more button's red point view with id 36.
     */
    public void setIRedPointListener(WindowMenu_Bar.IRedPointListener l) {
        this.redPointListener = l;
    }

    public void setListenerBright(ListenerBright l) {
        this.brightListener = l;
    }

    /**
     * Must be set before build, because initPlayTrends passes it to the play trends view.
     */
    public void setAudioShowClickListener(PlayTrendsView.IEventListener listener) {
        this.audioEventListener = listener;
    }

    public void setBarPadding(int mStatusbarHeight) {
        // Pushes the title bar content down by the given height while keeping the other paddings
        // at zero.
        mTitleBarLayout.setPadding(0, mStatusbarHeight, 0, 0);
    }

    public void setResetButtonStatus(boolean status) {
        if (resetImage != null) {
            // status picks between the two reset button backgrounds.
            if (status) {
                resetImage.setBackgroundResource(R.drawable.menu_read_seek_back);
            } else {
                resetImage.setBackgroundResource(R.drawable.menu_read_seek_back2);
            }
        }
    }

    @Override
    public void onEnterAnimation() {
        // Ignores a new enter request while an animation is still running.
        if (animationRunning) {
            return;
        }
        animationRunning = true;

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        // On end the flag is cleared and the gift shake starts, so the shake only runs after the
        // title bar has slid in.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animationRunning = false;
                Animation slideAnim = new TranslateAnimation(
                        0, 0,
                        Util.dipToPixel(getContext(), 170), 0);
                //Interpolator
                slideAnim.setInterpolator(new OvershootInterpolator(2f));
                //duration
                slideAnim.setDuration(500);
                animateGiftIcon();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });

        // Runs the base enter logic first, then slides the title bar in with the animation
        // configured above.
        super.onEnterAnimation();
        onStartTitleAnimation(animation);

        // Prepared here for setRemindVisible to fade the reminder in; the reminder is hidden again
        // at each opening.
        remindAnimation = new AlphaAnimation(0, 1);
        remindAnimation.setFillAfter(true);
        remindAnimation.setDuration(200);
        jumpRemindView.setVisibility(View.GONE);

        // The add-to-bookshelf button slides in from the right alongside the title bar.
        if (addBookshelfImage != null) {
            Animation animationRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
            addBookshelfImage.startAnimation(animationRight);
        }
    }

    @Override
    public void onCloseAnimation() {
        // Popups are dismissed before the running-animation check so they close even when this
        // request is otherwise ignored.
        if (menuPopup != null) {
            menuPopup.dismiss();
        }

        if (guidePopup != null) {
            guidePopup.dismiss();
        }
        if (animationRunning) {
            return;
        }
        animationRunning = true;
        // Undoes the ToolbarHelper.attachPlayTrends call made in initPlayTrends.
        ToolbarHelper.detachPlayTrends(playTrendsView);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);

        super.onCloseAnimation();
        animation.setAnimationListener(mAnimationListener);
        onCloseTitleAnimation(animation);

        // The reminder fades out over 200 ms while the title bar slides out; fillAfter keeps it
        // transparent afterwards.
        AlphaAnimation animatione = new AlphaAnimation(1, 0);
        animatione.setFillAfter(true);
        animatione.setDuration(200);
        onCloseAnimation(jumpRemindView, animatione);

        if (addBookshelfImage != null) {
            Animation animationRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
            addBookshelfImage.startAnimation(animationRight);
        }
    }

    public void setRemindVisible(int visible) {
        // Fades in only on a change from GONE to VISIBLE, so repeated calls with VISIBLE do not
        // restart the fade.
        if (jumpRemindView != null && jumpRemindView.getVisibility() == View.GONE && visible == View.VISIBLE) {
            jumpRemindView.startAnimation(remindAnimation);
        }
        if (jumpRemindView != null) {
            jumpRemindView.setVisibility(visible);
        }
    }

    public void refreshWhenNightChanged() {
        // Only visible views are refreshed; the bookshelf icon gets a new drawable because its
        // image is picked from the night setting, while the others are just invalidated to redraw.
        if (jumpRemindView != null && jumpRemindView.getVisibility() == VISIBLE) {
            jumpRemindView.invalidate();
        }
        if (addBookshelfImage != null) {
            if (addBookshelfImage.getVisibility() == VISIBLE) {
                addBookshelfImage.setImageDrawable(getAddBookshelfDrawable());
            }
        }
        if (mTitleBarLayout != null && mTitleBarLayout.getVisibility() == VISIBLE) {
            int count = mTitleBarLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                mTitleBarLayout.getChildAt(i).invalidate();
            }
        }
        if (mButtomLayout != null && mButtomLayout.getVisibility() == VISIBLE) {
            int count = mButtomLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                mButtomLayout.getChildAt(i).invalidate();
            }
        }
    }


    /***
     * layout界面建立
     */
    @SuppressLint("InflateParams")
    @Override
    public void build(int orientation) {
        // Animation is enabled before the base build lays out the window.
        this.enableAnimation();
        super.build(orientation);
        int textHeight = (int) getResources().getDimension(R.dimen.menu_setting_lineitem_height_75);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.height = textHeight;

        // Row count is the ceiling of items over columns: 7 items with 4 columns give 7 / 4 = 1
        // plus one for the remainder 3, so 2 rows.
        int len = menuItems.size();
        int line = menuItems.size() / columnCount;
        if (menuItems.size() % columnCount != 0) {
            line++;
        }

        // 手动调节View
        ViewGroup adjustView = (ViewGroup) mInflater.inflate(R.layout.cartoon_pop_adjust_view, null);
        jumpSeekBar = (Line_SeekBar) adjustView.findViewById(R.id.read_jump_group_id);

        // add receives -mMuilt and dec receives +mMuilt, and both go into jumpSeekBar.init with
        // the scaled range.
        Aliquot add = new Aliquot(0, 0, 1);
        Aliquot dec = new Aliquot(0, 0, 0);
        add.mAliquotValue = -mMuilt;
        dec.mAliquotValue = mMuilt;
        //适配Seek
        disableSeekBar = (SeekBar) adjustView.findViewById(R.id.disable_skbProgress);
        jumpSeekBar.init(mMaxValue, mMinValue, mCurProgress, add, dec, true);

        //不可拖动的seek
        disableSeekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
        disableSeekBar.setEnabled(false);

        jumpSeekBar.setListenerSeek(seekListener);
        jumpSeekBar.setListenerBtnSeek(seekBtnListener);

        nextChapText = (TextView) adjustView.findViewById(R.id.read_next_Chap);
        preChapText = (TextView) adjustView.findViewById(R.id.read_pre_Chap);
        nextChapText.setOnClickListener(clickListener);
        preChapText.setOnClickListener(clickListener);

        // These tags let the single clickListener tell the previous and next chapter buttons
        // apart.
        preChapText.setTag("Pre");
        nextChapText.setTag("Next");
        Util.setContentDesc(preChapText,
                "pre_chapter_button");
        Util.setContentDesc(nextChapText,
                "next_chapter_button");
        // The adjust panel goes into the bottom area at index 0 and the item grid at index 1.
        addButtom(adjustView, 0);

        // 底部MenuItem
        CustomGridLayout gridV = new CustomGridLayout(APP.getAppContext());
        gridV.setColumnNumber(columnCount);
        gridV.setPadding(0, 0, 0, Util.dipToPixel(APP.getAppContext(), 17));
        // Walks rows and columns; the c < len bound stops the last, partial row. Each view's id is
        // the item's list index, and its tag holds the MenuItem read by menuItemClickListener.
        for (int index = 0; index < line; index++) {
            for (int c = index * columnCount; c < (index + 1) * columnCount
                    && c < len; c++) {
                View item = createMenuItemView(menuItems.get(c));
                item.setId(c);
                item.setOnClickListener(menuItemClickListener);
                gridV.addView(item);
            }
        }
        addButtom(gridV, 1);

        // 头部Bar
        ViewGroup titleView = (ViewGroup) mInflater.inflate(R.layout.cartoon_read_menu_head, null);
        backImage = (ImageView) titleView.findViewById(R.id.read_back);
        moreImage = (ImageView) titleView.findViewById(R.id.read_more);
        redPointMoreView = titleView.findViewById(R.id.redpoint_more);
        if (redPointListener != null) {
            // Passes the same id 36 that the more button uses as its tag, together with its red
            // point view.
            redPointListener.onViewShow(36, redPointMoreView);
        }
        downloadImage = (ImageView) titleView.findViewById(R.id.menu_head_item_download);
        downloadPointLayout = (UIPointFrameLayout) titleView.findViewById(R.id.point_down_num);
        playTrendsView = (PlayTrendsView) titleView.findViewById(R.id.audio_playentry_read_cartoon);
        giftImage = (ImageView) titleView.findViewById(R.id.menu_head_item_gift);
        // Must follow the lookup of playTrendsView, and uses audioEventListener as set before
        // build.
        initPlayTrends();

        backImage.setOnClickListener(titleClickListener);
        moreImage.setOnClickListener(titleClickListener);
        downloadImage.setOnClickListener(titleClickListener);
        giftImage.setOnClickListener(titleClickListener);
        // titleClickListener casts these integer tags and forwards them as menu-bar ids; 18 is
        // used by the add-to-bookshelf button.
        backImage.setTag(33);
        moreImage.setTag(36);
        downloadImage.setTag(34);
        giftImage.setTag(38);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addTitleBar(titleView, titleParams);

        //调节提示
        jumpRemindView = (NightShadowLinearLayout) RelativeLayout.inflate(getContext(), R.layout.read_jump_remind, null);
        jumpRemindView.setRxRy(Util.dipToPixel(getResources(), 6), Util.dipToPixel(getResources(), 6));
        jumpRemindView.setVisibility(GONE);
        ImageView resetBtn = (ImageView) jumpRemindView.findViewById(R.id.read_jump_reset);
        TextView jumpProgress = (TextView) jumpRemindView.findViewById(R.id.read_chap_currJump);
        TextView ChapName = (TextView) jumpRemindView.findViewById(R.id.read_chap_Name);
        // Stores the reminder's reset button, chapter name and page text in fields so the setters
        // above can update them later.
        setReadJumpRemind(jumpRemindView, resetBtn, ChapName, jumpProgress);

        RelativeLayout.LayoutParams paramsRemind = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel(getResources(), 58));
        paramsRemind.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsRemind.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsRemind.rightMargin = paramsRemind.leftMargin = Util.dipToPixel2(20);
        // Bottom margin of 138 dp, plus the navigation bar height when immersive display is
        // possible and enabled, so the reminder stays above the navigation bar.
        int bottomGap = Util.dipToPixel(getContext(), 138);
        if (DeviceInfor.isCanImmersive(APP.getAppContext())
                && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
            bottomGap = bottomGap + DeviceInfor.getNavigationBarHeight(APP.getCurrActivity());
        }
        paramsRemind.bottomMargin = bottomGap;
        addView(jumpRemindView, paramsRemind);

        if (addBookshelfVisible) {
            addBookshelfImage = new ImageView(getContext());
            addBookshelfImage.setImageDrawable(getAddBookshelfDrawable());
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Top margin is 40 dp or 60 dp depending on needAdjustPadding, plus the menu head
            // height; updateIvAddBookshelf recomputes the same value.
            params2.topMargin = Util.dipToPixel2(getContext(), needAdjustPadding ? 40 : 60)
                    + getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
            addBookshelfImage.setLayoutParams(params2);

            addBookshelfImage.setOnClickListener(titleClickListener);
            addBookshelfImage.setTag(18);

            addView(addBookshelfImage, params2);
        }
        // Widens the bottom view's right padding by DeviceUtil.xFloat when the adjusted padding is
        // requested.
        if (needAdjustPadding && getBottomView() != null) {
            //底部菜单右移适配
            getBottomView().setPadding(getBottomView().getPaddingLeft(), getBottomView().getPaddingTop(), getBottomView().getPaddingRight() + DeviceUtil.xFloat, getBottomView().getPaddingBottom());
        }
        // With the gift switch off the icon is hidden and removed from its bar; its GONE state
        // then makes animateGiftIcon return early and isGiftShown return false.
        if (!mIsGiftSwitchOn) {
            giftImage.setVisibility(View.GONE);
            LinearLayout giftRootView = (LinearLayout) findViewById(R.id.ll_menu_bar);
            giftRootView.removeView(giftImage);
        } else {
            giftImage.setVisibility(View.VISIBLE);
        }
    }

    private void initPlayTrends() {
        playTrendsView.setTag(R.id.playentryview_jump_activity, new Object());
        playTrendsView.setDefaultPadding();
        playTrendsView.setApplyTheme(false);
        playTrendsView.setViewBig();
        playTrendsView.setEventListener(audioEventListener);
        // Registers the view with ToolbarHelper; onCloseAnimation detaches it again.
        ToolbarHelper.attachPlayTrends(playTrendsView);
    }

    /**
     * 在下载按钮下方弹出下载引导
     */
    @SuppressLint("RtlHardcoded")
    private void showDownloadGuide() {
        View guideView = RelativeLayout.inflate(getContext(), R.layout.cartoon_menu_download_guide_layout, null);
        guidePopup = new PopupWindow(guideView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guidePopup.setBackgroundDrawable(new BitmapDrawable());
        // Measuring with 0, 0 (unspecified) gives the guide and button sizes before the popup is
        // shown.
        guideView.measure(0, 0);
        int guideWidth = guideView.getMeasuredWidth();
        guideView.getMeasuredHeight();
        int[] location = new int[2];
        downloadImage.measure(0, 0);
        downloadImage.getLocationInWindow(location);
        int downloadWidth = downloadImage.getWidth();
        guidePopup.setClippingEnabled(true);
        guidePopup.setFocusable(true);
        // Dismissing the guide also dismisses menuPopup.
        guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (menuPopup != null) {
                    menuPopup.dismiss();
                }
                if (guidePopup != null) {
                    guidePopup.dismiss();
                }
            }
        });
        // Places the guide so that 330/500 of its width sits left of the button's centre: button x
        // 900, width 60 and guide width 250 give x = 900 + 30 - 165 = 765; y is the button's
        // bottom edge raised by 10 dp.
        guidePopup.showAtLocation(downloadImage, Gravity.LEFT | Gravity.TOP,
                location[0] + downloadWidth / 2 - guideWidth * 330 / 500,
                location[1] + downloadImage.getHeight() - Util.dipToPixel(APP.getAppContext(), 10));
    }

    private Drawable getAddBookshelfDrawable() {
        // Picks the night or day drawable from the general config's night flag.
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight ?
                getResources().getDrawable(R.drawable.menu_add_to_bookshelf_night) :
                getResources().getDrawable(R.drawable.menu_add_to_bookshelf);
    }

    /**
     * Stores the reminder views in fields and wires the reset button to clickListener with tag
     * "Reset", so clickListener must be set before build.
     */
    public void setReadJumpRemind(View reamindTot, ImageView resetBtn, TextView ChapName, TextView jumpProgress) {
        resetImage = resetBtn;
        chapterNameText = ChapName;
        pageInfoText = jumpProgress;
        resetImage.setTag("Reset");
        resetImage.setOnClickListener(clickListener);
    }

    @SuppressLint("InflateParams")
    private View createMenuItemView(MenuItem mi) {
        // A null item yields a null view.
        if (mi == null) {
            return null;
        }
        LinearLayout ll = null;
        // The catalogue item (id 1) uses the red-point layout only when cataPointCount is
        // positive.
        if (mi.mId == 1 && cataPointCount > 0) {
            ll = (LinearLayout) mInflater.inflate(R.layout.menu_item_red_point, null);
            UIPointFrameLayout pointFrameLayout = (UIPointFrameLayout) ll.findViewById(R.id.menu_item_point);
            pointFrameLayout.setVisibility(VISIBLE);
            pointFrameLayout.setPoint(cataPointCount);
        } else {
            ll = (LinearLayout) mInflater.inflate(R.layout.menu_item, null);
        }
        TextView tv = (TextView) ll.findViewById(R.id.menu_item_text);
        ImageView_TH iv = (ImageView_TH) ll.findViewById(R.id.menu_item_image);
        // Ids 14 and 15 overwrite the MenuItem's name and image from the current state before
        // display, and keep their image and text views in fields for setNightCheck and
        // setCartoonDanmuCheck.
        switch (mi.mId) {
            case 14:
                if (!nightMode) {
                    mi.mName = APP.getString(R.string.menu_setting_read_mode_night);
                    mi.mImageId = R.drawable.menu_night_icon;
                    Util.setContentDesc(ll,
                            "night_mode_button");
                } else {
                    mi.mName = APP.getString(R.string.menu_setting_read_mode_day);
                    mi.mImageId = R.drawable.menu_day_icon;
                    Util.setContentDesc(ll,
                            "daylight_mode_button");
                }
                nightImage = iv;
                nightText = tv;
                break;
            case 4:
                Util.setContentDesc(ll,
                        "settings_button");
                break;
            case 15:
                if (ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened()) {
                    mi.mName = APP.getString(R.string.close_danmu);
                    mi.mImageId = R.drawable.menu_danmu_close;
                } else {
                    mi.mName = APP.getString(R.string.open_danmu);
                    mi.mImageId = R.drawable.menu_danmu_open;
                }
                danmuImage = iv;
                danmuText = tv;
                break;
            case 1:
                Util.setContentDesc(ll,
                        "catalogue_button");
                break;
            default:
                break;
        }
        tv.setText(mi.mName);
        iv.setImageResource(mi.mImageId);
        ll.setTag(mi);
        // The item's own visibility value decides whether its view shows.
        ll.setVisibility(mi.mVISIBLE);
        return ll;
    }

    public OnClickListener titleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view using this listener must carry an Integer tag; y is the title bar's top
            // plus its top padding, passed on as the menu bar position.
            final int ID = (Integer) v.getTag();
            int y = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();
            if (menuBarListener != null) {
                menuBarListener.onMenuBar(getId(), ID, 0, y);
            }
            // After notifying the listener, the add-to-bookshelf button slides out; fillAfter
            // keeps it off-screen until it is removed.
            if (ID == 18 && addBookshelfImage != null) {
                Animation animationRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                //设置动画结束后的状态并保持住   
                animationRight.setFillAfter(true);

                animationRight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal is posted to the application handler so it runs after the
                        // animation callback returns; clearing the field makes
                        // refreshWhenNightChanged and updateIvAddBookshelf skip it afterwards.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BookSHUtil.removeFromParent(addBookshelfImage);
                                addBookshelfImage = null;
                            }
                        });

                    }
                });
                addBookshelfImage.startAnimation(animationRight);
            }
        }
    };

    public OnClickListener menuItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Forwards the MenuItem stored as the view's tag by createMenuItemView.
            MenuItem mi = (MenuItem) v.getTag();
            if (windowMenu != null) {
                windowMenu.onClickItem(mi, v);
            }
        }
    };

    public void changeDownloadNum(int count) {
        // Needs build to have found downloadPointLayout.
        downloadPointLayout.setPoint(count);
    }

    /**
     * 启动礼物入口动画
     */
    private void animateGiftIcon() {
        // Returns early for an empty book id or a hidden gift icon; shouldShowGift also updates
        // the daily record file.
        if (StringUtil.isEmpty(mBookId) || giftImage.getVisibility() == View.GONE) {
            return;
        }
        if (!shouldShowGift(mBookId)) {
            return;
        }
        // Cancels any previous shake so two animators never drive the icon at once.
        if (giftAnimator != null) {
            giftAnimator.cancel();
            giftAnimator = null;
        }
        int height = getResources().getDimensionPixelOffset(R.dimen.item_book_shadow_top);
        // Shakes horizontally through 0, -h, h, -h, 0 in 300 ms after a 200 ms delay, with h taken
        // from the item_book_shadow_top dimension.
        giftAnimator = ObjectAnimator.ofFloat(giftImage, "translationX",
                0, -height, height, -height, 0);
        giftAnimator.setDuration(300);
        giftAnimator.setStartDelay(200);
        giftAnimator.start();
    }

    /**
     * Records are "bookId=millis" entries separated by commas, newest first. A record from today
     * returns false; an older one is removed and the book re-added at the front with the current
     * time, e.g. "b1=t1,b2=t2" with b2 from yesterday becomes "b2=now,b1=t1". The file is
     * rewritten on every call.
     */
    private boolean shouldShowGift(String bookId) {
        boolean flag = true;
        String value = FILE.read(ReadMenu_Bar.EXTRA_GUIDE_SEND_GIFT);//读取记录文件内容
        List<String> mList = new ArrayList<String>();
        if (!StringUtil.isEmpty(value) && !StringUtil.isEmpty(value.trim())) {
            mList.addAll(Arrays.asList(value.split(",")));
        }
        Iterator<String> iterator = mList.iterator();
        while (iterator.hasNext()) {
            String tmp = iterator.next();
            String[] tmpData = tmp.split("=");
            if (tmpData.length == 2 && tmpData[0].equals(bookId) && !StringUtil.isEmpty(tmpData[1])) {
                //当前日期是否与记录时间是同一天
                if (isToday(Long.parseLong(tmpData[1]))) {
                    flag = false;
                } else {
                    // The list is changed while its iterator is open, but the break right after
                    // means the iterator is not advanced again.
                    mList.remove(tmp);
                    flag = true;
                }
                break;
            }
        }

        if (flag) {
            // At 100 or more entries the one at index 99 is dropped before the new one goes in
            // front, so a list of 100 stays at 100.
            if (mList.size() >= 100) {
                mList.remove(99);
            }
            mList.add(0, bookId + "=" + System.currentTimeMillis());
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mList.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(mList.get(i));
        }
        FILE.writeFile(sb.toString().getBytes(), ReadMenu_Bar.EXTRA_GUIDE_SEND_GIFT);
        return flag;
    }

    public boolean isToday(long time) {
        // Compares calendar dates as yyyy-MM-dd strings in the default time zone, so any two times
        // on the same local day match.
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String mT1 = formatter.format(date);
        String mT2 = formatter.format(new Date());

        return mT1.equals(mT2);
    }

    /**
     * False before build and whenever the gift switch removed the icon.
     */
    public boolean isGiftShown() {
        return giftImage != null && giftImage.getVisibility() == View.VISIBLE;
    }

    public void setAddBkVisible(boolean addBookshelfVisible) {
        this.addBookshelfVisible = addBookshelfVisible;
    }

    /**
     * Recomputes the top margin after needAdjustPadding changes, and skips the layout update when
     * the margin is already correct or the button is gone.
     */
    public void updateIvAddBookshelf() {
        if (addBookshelfImage == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addBookshelfImage.getLayoutParams();
        if (params == null) {
            return;
        }
        int topM = Util.dipToPixel2(getContext(), needAdjustPadding ? 40 : 60)
                + getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
        if (params.topMargin == topM) {
            return;
        }
        params.topMargin = topM;
        addBookshelfImage.setLayoutParams(params);
    }

    /**
     * 是否设置手机适配的宽度
     *
     * @param needAdjustPadding true为设置
     */
    public void setNeedAdjustPadding(boolean needAdjustPadding) {
        // Read by build and updateIvAddBookshelf for the bookshelf margin and by build for the
        // bottom padding.
        this.needAdjustPadding = needAdjustPadding;
    }

}
