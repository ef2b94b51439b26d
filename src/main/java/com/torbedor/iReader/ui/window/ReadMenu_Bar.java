/*
 * Builds the reader's top menu bar and a floating jump-progress panel on top of WindowReadMenu.
 * build inflates the head layout and tags each clickable view with an IMenu action id. All of
 * those views share menuClickListener, which forwards the id and the bar's vertical position to
 * the ListenerMenuBar. The open and close animations report the bottom layout's measured height to
 * MenuOpenCloseListener. On open, the gift icon shakes only if a comma-separated history file has
 * no entry dated today for this book. setAddBkVisible, setIRedPointListener and
 * setAudioShowClickListener must be called before build, because build reads their fields only
 * once.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import util.StringUtil;

import fd.ViewStyleHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import toolbar.ToolbarHelper;

@SuppressLint("ViewConstructor")
public class ReadMenu_Bar extends WindowReadMenu {

    /**
     * File in the internal cache directory holding gift-shake records as comma-separated
     * "bookId=millis" entries, newest first, kept to at most 100 by shouldShowGiftToday.
     */
    public static final String EXTRA_GUIDE_SEND_GIFT = PATH.getCacheDirInternal() + ".key_send_gift_history";
    public ListenerMenuBar menuBarListener;
    public ImageView moreImage;
    public Button freeAdButton;
    public Button packageOrderButton;
    public Button magazineHistoryButton;//阅读页面,右上角的期刊目录
    public ImageView ttsImage;
    public ImageView giftImage;
    public ObjectAnimator giftAnimator;
    public boolean aiRead;

    public NightShadowLinearLayout jumpRemindLayout;
    public ViewGroup resetLayout;
    public ImageView resetImage2;
    public MenuOpenCloseListener menuOpenCloseListener;
    public boolean mIsAddBookShelfVisible;
    public View moreRedPointView;
    public View ttsRedPointView;
    public WindowMenu_Bar.IRedPointListener redPointListener;
    public boolean nightCheck;
    public ListenerBright listenerBright;
    public View headLayout;
    public ImageView backImage;
    public PlayTrendsView.IEventListener audioEventListener;


    /**
     * A positive bookId marks an online book, which gates the gift shake. build separately shows
     * add-to-shelf and download only when mBookId is non-zero. adFreeMode is computed once here;
     * the other constructors leave it false, so build then picks the normal TTS and download
     * icons.
     */
    public ReadMenu_Bar(Activity activity, int bookId, boolean z, boolean isGiftSwitchOn) {
        super(activity);
        mBookId = bookId;
        mIsOnlineBook = bookId > 0;
        mIsNotCover = z;
        mIsGiftSwitchOn = isGiftSwitchOn;
        adFreeMode = isShowAdFreeMode();
    }

    public void setIsAIRead(boolean is) {
        aiRead = is;
    }

    public void setListenRead(boolean listen) {
        listenRead = listen;
    }

    public boolean listenRead;

    public ReadMenu_Bar(Activity ctx) {
        super(ctx);
    }

    public ReadMenu_Bar(Activity ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public ReadMenu_Bar(Activity ctx, AttributeSet attrs,
                        int defaultStyle) {
        super(ctx, attrs, defaultStyle);
    }

    /**
     * Keeps its own copy of the listener in addition to handing it to the superclass.
     */
    @Override
    public void setListenerBright(ListenerBright listener) {
        super.setListenerBright(listener);
        listenerBright = listener;
    }

    /**
     * Stores the state locally as well as passing it to the superclass.
     */
    @Override
    public void setNightCheck(boolean checked) {
        super.setNightCheck(checked);
        nightCheck = checked;
    }

    public void setListenerMenuBar(ListenerMenuBar ok) {
        menuBarListener = ok;
    }

    public void setMenuOpenCloseListener(MenuOpenCloseListener menuOpenCloseListener) {
        this.menuOpenCloseListener = menuOpenCloseListener;
    }

    /**
     * Read only inside build, so a call made after build has no effect on the add-to-shelf entry.
     */
    public void setAddBkVisible(boolean bShow) {
        mIsAddBookShelfVisible = bShow;
    }

    /**
     * Replaces all padding of the title bar, so left, right and bottom padding become zero.
     */
    public void setBarPadding(int paddingTop) {
        mTitleBarLayout.setPadding(0, paddingTop, 0, 0);
    }

    public void GonePackOrder() {
        if (packageOrderButton != null) {
            packageOrderButton.setVisibility(View.GONE);
        }
    }

    public void GoneMore() {
        if (moreImage != null) {
            moreImage.setVisibility(View.GONE);
        }
    }

    public void VISIBLEPackOrder() {
        if (packageOrderButton != null) {
            packageOrderButton.setVisibility(View.VISIBLE);
        }
    }

    public View addBookshelfLayout;
    public ImageView addBookshelfImage;
    public TextView addBookshelfText;
    public ImageView downloadImage;
    public TextView downloadText;
    public View downloadLayout;
    public boolean adFreeMode;
    public PlayTrendsView playTrendsView;
    public ImageView bookshelfEntryView;


    public void hideFreeAdButton() {
        if (freeAdButton != null) freeAdButton.setVisibility(GONE);
    }

    public void showFreeAdButton() {
    }

    @Override
    public void build(int extra) {
        super.build(extra);
        // Inflated without a parent; its layout params are supplied later by addTitleBar.
        NightShadowLinearLayout view = (NightShadowLinearLayout) mInflater.inflate(R.layout.read_menu_head, null);
        setNightLayoutColor(view);
        headLayout = view;
        backImage = (ImageView) view.findViewById(R.id.read_back);//后退
        moreImage = (ImageView) view.findViewById(R.id.read_more);
        freeAdButton = (Button) view.findViewById(R.id.menu_head_item_free_ad);
        packageOrderButton = (Button) view.findViewById(R.id.menu_head_item_packageOrder);
        magazineHistoryButton = (Button) view.findViewById(R.id.menu_head_magazine_history);
        ttsImage = (ImageView) view.findViewById(R.id.menu_head_item_tts);
        // In ad-free mode the TTS button keeps its click handling but shows the disabled icon.
        if (adFreeMode) {
            ttsImage.setImageResource(R.drawable.img_tts_disable);
        } else {
            ttsImage.setImageResource(R.drawable.img_tts);
        }
        giftImage = (ImageView) view.findViewById(R.id.menu_head_item_gift);

        addBookshelfLayout = view.findViewById(R.id.ll_add_bookshelf);
        addBookshelfLayout.setVisibility(View.VISIBLE);
        addBookshelfLayout.setTag(IMenu.MENU_ADD_SHELF);
        addBookshelfLayout.setOnClickListener(menuClickListener);
        addBookshelfImage = (ImageView) view.findViewById(R.id.menu_head_item_add_bookshelf);
        addBookshelfText = (TextView) view.findViewById(R.id.menu_head_item_add_bookshelf_tv);

        addBookshelfImage.setImageResource(R.drawable.ic_read_add_bookshelf);
        // Two checks apply in turn, so the add-to-shelf entry ends up visible only when the book
        // id is non-zero and setAddBkVisible(true) was called before build.
        if (mBookId != 0) {
            addBookshelfLayout.setVisibility(View.VISIBLE);
        } else {
            addBookshelfLayout.setVisibility(View.GONE);
        }
        if (mIsAddBookShelfVisible) {
            addBookshelfText.setText("加入书架");
            addBookshelfImage.setImageResource(R.drawable.ic_read_add_bookshelf);
        } else {
            addBookshelfLayout.setVisibility(View.GONE);
        }

        downloadLayout = view.findViewById(R.id.ll_download);
        downloadLayout.setVisibility(View.VISIBLE);
        downloadImage = (ImageView) view.findViewById(R.id.menu_head_item_download);
        downloadText = (TextView) view.findViewById(R.id.menu_head_item_download_tv);

        // Download is offered only for a non-zero book id, and its icon depends on adFreeMode.
        if (mBookId != 0 ) {
            if(adFreeMode){
                downloadImage.setImageResource(R.drawable.ic_read_download_vip);
            }else{
                downloadImage.setImageResource(R.drawable.ic_read_item_download);
            }
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }


        backImage.setImageResource(R.drawable.ic_read_menu_back);
        moreImage.setImageResource(R.drawable.ic_read_menu_more);
        moreRedPointView = view.findViewById(R.id.redpoint_more);
        ttsRedPointView = view.findViewById(R.id.redpoint_tts);

        // The red-point listener is consulted only here, so one set after build never receives the
        // TTS red-dot view.
        if (redPointListener != null) {
            redPointListener.onViewShow(9, ttsRedPointView);
        }

        playTrendsView = view.findViewById(R.id.audio_playentry_read_txt);
        // initPlayTrendsView installs audioEventListener, so setAudioShowClickListener must come
        // before build to take effect.
        initPlayTrendsView();

        backImage.setOnClickListener(menuClickListener);
        moreImage.setOnClickListener(menuClickListener);
        freeAdButton.setOnClickListener(menuClickListener);
        packageOrderButton.setOnClickListener(menuClickListener);
        magazineHistoryButton.setOnClickListener(menuClickListener);
        ttsImage.setOnClickListener(menuClickListener);
        giftImage.setOnClickListener(menuClickListener);
        downloadLayout.setOnClickListener(menuClickListener);
        // menu action ids passed to the menu bar listener
        backImage.setTag(IMenu.MENU_BACK);
        moreImage.setTag(IMenu.MENU_MORE);
        freeAdButton.setTag(IMenu.MENU_VIP);
        packageOrderButton.setTag(IMenu.MENU_PACKAGE_ORDER);
        magazineHistoryButton.setTag(IMenu.MENU_MAGAZINE);
        ttsImage.setTag(IMenu.MENU_TTS);
        giftImage.setTag(IMenu.MENU_GIFT);
        // The image gets the same id as its layout, although only the layout has the click
        // listener.
        downloadImage.setTag(IMenu.MENU_DOWNLOAD);
        downloadLayout.setTag(IMenu.MENU_DOWNLOAD);
        LinearLayout.LayoutParams paramsTitleBar = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addTitleBar(view, paramsTitleBar);

        // Any failure while inflating or placing the jump panel is swallowed and build continues.
        // In that case jumpRemindLayout can be left null or never added to this window.
        try {
            jumpRemindLayout = (NightShadowLinearLayout) RelativeLayout.inflate(getContext(), R.layout.read_jump_remind2, null);
            jumpRemindLayout.setRxRy(Util.dipToPixel2(37), Util.dipToPixel(getResources(), 37));
            jumpRemindLayout.setVisibility(GONE);
            resetLayout = (ViewGroup) jumpRemindLayout.findViewById(R.id.ll_read_jump_reset);
            resetImage2 = (ImageView) jumpRemindLayout.findViewById(R.id.read_jump_reset);
            setResetButtonStatus(false);
            TextView currJumpView = (TextView) jumpRemindLayout.findViewById(R.id.read_chap_currJump);
            TextView chapNameView = (TextView) jumpRemindLayout.findViewById(R.id.read_chap_Name);
            setReadJumpRemind(jumpRemindLayout, resetImage2, chapNameView, currJumpView, resetLayout);

            // The panel is 240x50dp, anchored to the bottom center with 20dp side margins. It sits
            // 181dp above the bottom, plus the navigation bar height when immersive display is
            // both possible and enabled in the read config.
            RelativeLayout.LayoutParams paramsCommon = new RelativeLayout.LayoutParams(
                    Util.dipToPixel(getResources(), 240), Util.dipToPixel(getResources(), 50));
            paramsCommon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsCommon.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsCommon.rightMargin = paramsCommon.leftMargin = Util.dipToPixel2(20);
            int bottomMargin = Util.dipToPixel(getContext(), 181);
            if (DeviceInfor.isCanImmersive(APP.getAppContext()) && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
                bottomMargin += DeviceInfor.getNavigationBarHeight(APP.getCurrActivity());
            }
            paramsCommon.bottomMargin = bottomMargin;
            addView(jumpRemindLayout, paramsCommon);
        } catch (Throwable e) {

        }
        Util.setContentDesc(view, "window_title_bar");
        Util.setContentDesc(backImage, "back_button");
        Util.setContentDesc(moreImage, "more_button");
        Util.setContentDesc(ttsImage, "TTS");
        Util.setContentDesc(freeAdButton, "free_ad");
        Util.setContentDesc(packageOrderButton, "order");
        Util.setContentDesc(resetImage2, "progress_restore_button");

        // findViewById on this window finds ll_menu_bar only because addTitleBar has already
        // attached the head layout.
        if (!mIsGiftSwitchOn) {
            giftImage.setVisibility(GONE);
            ((LinearLayout) findViewById(R.id.ll_menu_bar)).removeView(giftImage);
        } else {
            giftImage.setVisibility(VISIBLE);
        }
        // Runs last so that the theme colors reach every view created above.
        setReadTheme();
    }

    /**
     * Returns true and records the current time when this book has no entry dated today; otherwise
     * it returns false. Example: the stored text is "7=a,12=b" and b is from yesterday. For book
     * 12 the stale entry is removed, a new "12=now" entry is prepended, and the file becomes
     * "12=now,7=a". If b were today, the result is false and the text is written back unchanged.
     */
    private boolean shouldShowGiftToday(int bookId) {
        String data = FILE.read(EXTRA_GUIDE_SEND_GIFT);
        List<String> mGiftHistories = new ArrayList<>();
        // An empty or whitespace-only file gives an empty history, so the first call for any book
        // returns true.
        if (!StringUtil.isEmpty(data) && !StringUtil.isEmpty(data.trim())) {
            mGiftHistories.addAll(Arrays.asList(data.split(",")));
        }
        boolean ret = true;
        for (String history : mGiftHistories) {
            String[] arr = history.split("=");
            // Only well-formed "id=value" entries with a non-empty value are matched; a
            // non-numeric value makes parseLong throw out of this method.
            if (arr.length == 2 && arr[0].equals(String.valueOf(bookId)) && !StringUtil.isEmpty(arr[1])) {
                if (!isToday(Long.parseLong(arr[1]))) {
                    //已有记录但不是今天
                    mGiftHistories.remove(history);
                } else {
                    // The break right after a removal ends iteration, so the for-each loop never
                    // resumes over the modified list.
                    ret = false;
                }
                break;
            }
        }

        if (ret) {
            // Dropping index 99 before prepending keeps the list at 100 entries or fewer.
            if (mGiftHistories.size() >= 100) {
                mGiftHistories.remove(99);
            }

            mGiftHistories.add(0, bookId + "=" + System.currentTimeMillis());
        }

        StringBuilder s = new StringBuilder();
        for (int i = 0; i < mGiftHistories.size(); i++) {
            if (i != 0) {
                s.append(",");
            }
            s.append(mGiftHistories.get(i));
        }
        // The file is rewritten on every call, even when nothing changed.
        FILE.writeFile(s.toString().getBytes(), EXTRA_GUIDE_SEND_GIFT);
        return ret;
    }

    /**
     * Adds the head layout's background, icon tints and text colors to the superclass theme.
     */
    @Override
    public void setReadTheme() {
        super.setReadTheme();
        ViewStyleHelper.applyBackground(headLayout);
        ViewStyleHelper.applyIconTint(backImage);
        ViewStyleHelper.applyIconTint(moreImage);
        ViewStyleHelper.applyIconTint(downloadImage);
        ViewStyleHelper.applyIconTint(addBookshelfImage);
        ViewStyleHelper.applyTextColor(downloadText);
        ViewStyleHelper.applyTextColor(addBookshelfText);
        // playTrendsView is null until build has run.
        if(playTrendsView != null)
            playTrendsView.setColorFilter(ViewStyleHelper.getNightColorFilter());
    }

    /**
     * Redraws only the parts that are currently visible. Where an image depends on night mode, it
     * swaps that image for the day or night drawable.
     */
    @Override
    public void refreshWhenNightChanged() {
        super.refreshWhenNightChanged();
        if (jumpRemindLayout != null && jumpRemindLayout.getVisibility() == View.VISIBLE) {
            jumpRemindLayout.invalidate();
        }
        if (bookshelfEntryView != null && bookshelfEntryView.getVisibility() == View.VISIBLE) {
            bookshelfEntryView.setImageDrawable(getAddBookshelfDrawable());
        }
        if (mIdeaEntranceView != null && mIdeaEntranceView.getVisibility() == View.VISIBLE) {
            mIdeaEntranceView.setImageDrawable(getIdeaEntranceDrawable());
        }
        if (mTTSView != null && mTTSView.getVisibility() == View.VISIBLE) {
            mTTSView.setImageDrawable(getTTSDrawable());
        }

        // The jump layout is invalidated whether or not it is visible.
        if (mJumpLayout != null) {
            mJumpLayout.invalidate();
        }

        if (mTitleBarLayout != null && mTitleBarLayout.getVisibility() == View.VISIBLE) {
            int childNum = mTitleBarLayout.getChildCount();
            for (int i = 0; i < childNum; ++i) {
                mTitleBarLayout.getChildAt(i).invalidate();
            }
        }
        if (mButtomLayout != null && mButtomLayout.getVisibility() == View.VISIBLE) {
            int childNum = mButtomLayout.getChildCount();
            for (int i = 0; i < childNum; ++i) {
                mButtomLayout.getChildAt(i).invalidate();
            }
        }
    }

    /**
     * Chooses the drawable from the general config's night flag as it stands at call time.
     */
    private Drawable getAddBookshelfDrawable() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight ?
                getResources().getDrawable(R.drawable.menu_add_to_bookshelf_night) :
                getResources().getDrawable(R.drawable.menu_add_to_bookshelf);
    }

    public void goneTTS() {
        if (ttsImage != null) {
            ttsImage.setVisibility(GONE);
        }
    }

    /**
     * Every view wired to this listener must carry an Integer tag, because the tag is unboxed
     * directly. locationY is the title bar's top plus its top padding.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int menu = (Integer) v.getTag();
            int locationY = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();
            // Rapid repeated clicks are not forwarded to the listener, but the add-to-shelf
            // handling below still runs.
            if (menuBarListener != null && !Util.inQuickClick()) {
                menuBarListener.onMenuBar(getId(), menu, 0, locationY);
            }
            // The add-to-shelf entry is hidden at once, and bookshelfEntryView slides out to the
            // right.
            if (menu == IMenu.MENU_ADD_SHELF) {
                if (addBookshelfLayout != null) addBookshelfLayout.setVisibility(GONE);
                if (bookshelfEntryView != null) {

                    Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                    ani.setFillAfter(true);
                    ani.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removal is posted to the handler so that it happens after the
                            // animation callback returns. Nulling the field makes later refresh
                            // and animation calls skip the view.
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    BookSHUtil.removeFromParent(bookshelfEntryView);
                                    bookshelfEntryView = null;
                                }
                            });
                        }
                    });
                    bookshelfEntryView.startAnimation(ani);
                }
            }
        }
    };

    /**
     * Forwards the TTS action with a zero position, subject to the same quick-click guard.
     */
    @Override
    public void onclickTTS() {
        super.onclickTTS();
        if (menuBarListener != null && !Util.inQuickClick()) {
            menuBarListener.onMenuBar(getId(), IMenu.MENU_TTS, 0, 0);
        }
    }

    public boolean isGiftShown() {
        return giftImage != null && giftImage.getVisibility() == VISIBLE;
    }

    /**
     * Local books and a hidden gift icon are skipped before shouldShowGiftToday is consulted,
     * because that call also records today's shake.
     */
    private void shakeGiftIcon() {
        if (!mIsOnlineBook || giftImage.getVisibility() == GONE) {
            //本地书和礼物隐藏了不执行动画
            return;
        } else if (!shouldShowGiftToday(mBookId)) {
            return;
        }
        // A running shake is cancelled first, so at most one gift animator exists.
        if (giftAnimator != null) {
            giftAnimator.cancel();
            giftAnimator = null;
        }
        // The icon moves through 0, -tx, tx, -tx and back to 0 over 300ms after a 200ms delay. For
        // example, tx=6px gives swings of 6px to each side. The distance comes from the
        // item_book_shadow_top dimension.
        int tx = getResources().getDimensionPixelOffset(R.dimen.item_book_shadow_top);
        giftAnimator = ObjectAnimator.ofFloat(giftImage, "translationX", 0, -tx, tx, -tx, 0);
        giftAnimator.setDuration(300);
        giftAnimator.setStartDelay(200);
        giftAnimator.start();
    }

    /**
     * Compares calendar dates formatted in the default time zone, not elapsed time. A moment late
     * yesterday and one early today format to different strings, so the result is false.
     */
    public boolean isToday(long when) {
        Date date = new Date(when);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return f.format(date).equals(f.format(new Date()));
    }


    /**
     * Both callbacks receive the bottom layout's measured height in pixels.
     */
    public interface MenuOpenCloseListener {
        void menuOpen(int height);

        void menuClose(int height);
    }

    @Override
    public void onEnterAnimation() {
        // Ignored while an animation is running, so repeated calls do not stack.
        if (animing) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        super.onEnterAnimation();
        onStartTitleAnimation(animation);
        jumpRemindLayout.setVisibility(GONE);
        // Posting to the bottom layout lets it be measured first, so the listener gets a real
        // height. menuOpenCloseListener is called without a null check, so it must be set before
        // the menu opens.
        mButtomLayout.post(new Runnable() {

            @Override
            public void run() {
                int buttomHeight = mButtomLayout.getMeasuredHeight();
                menuOpenCloseListener.menuOpen(buttomHeight);
                shakeGiftIcon();
            }
        });

        if (bookshelfEntryView != null) {
            Animation a = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_in_right);
            bookshelfEntryView.startAnimation(a);
        }
    }

    /**
     * After the superclass shows the layouts, the jump panel fades from alpha 1 to 0 over 200ms
     * and is then set to GONE.
     */
    @Override
    public void showLayout(View view1, View view2, View view3) {
        super.showLayout(view1, view2, view3);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(jumpRemindLayout, "alpha", 1, 0).setDuration(200);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                jumpRemindLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    @Override
    public void onCloseAnimation() {
        if (animing) {
            return;
        }
        // Detaches the playback view that initPlayTrendsView attached.
        ToolbarHelper.detachPlayTrends(playTrendsView);
        // The height is read before the close animation starts, so the listener gets the
        // open-state measurement.
        int buttomHeight = mButtomLayout.getMeasuredHeight();
        menuOpenCloseListener.menuClose(buttomHeight);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        super.onCloseAnimation();
        animation.setAnimationListener(mAnimationListener);
        onCloseTitleAnimation(animation);
        // This fade only changes alpha; unlike showLayout it leaves the panel's visibility as it
        // was.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(jumpRemindLayout, "alpha", 1, 0).setDuration(200);
        objectAnimator.start();

        if (mIdeaEntranceView != null) {
            mIdeaEntranceView.setAlpha(255);
        }

        if (bookshelfEntryView != null) {
            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
            bookshelfEntryView.startAnimation(ani);
        }
        // Stops a gift shake that is still running when the menu closes.
        if (giftAnimator != null) {
            giftAnimator.cancel();
        }
    }

    /**
     * Shows the magazine-directory button for magazines and hides it otherwise. The call does
     * nothing before build creates the button.
     */
    public void isMagazine(boolean isMagazine) {
        if (magazineHistoryButton == null) {
            return;
        }
        if (isMagazine) {
            magazineHistoryButton.setVisibility(View.VISIBLE);
        } else {
            magazineHistoryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applies only while the reset image is actually on screen. The enabled state is full opacity;
     * the disabled state is 15% opacity.
     */
    public void setResetButtonStatus(boolean status) {
        if (resetImage2 != null && resetImage2.isShown()) {
            if (status) {
                resetLayout.setAlpha(1);
            } else {
                resetLayout.setAlpha(0.15f);
            }
        }
    }

    public void setAudioShowClickListener(PlayTrendsView.IEventListener listener) {
        audioEventListener = listener;
    }

    /**
     * Marks the view with a fresh object under the playentryview_jump_activity key and applies the
     * night color filter directly, since its own theming is turned off. It then attaches the view
     * to ToolbarHelper; onCloseAnimation detaches it.
     */
    private void initPlayTrendsView() {
        playTrendsView.setTag(R.id.playentryview_jump_activity, new Object());
        playTrendsView.setDefaultPadding();
        playTrendsView.setApplyTheme(false);
        playTrendsView.setViewBig();
        playTrendsView.setEventListener(audioEventListener);
        playTrendsView.setColorFilter(ViewStyleHelper.getNightColorFilter());
        ToolbarHelper.attachPlayTrends(playTrendsView);
    }

    /**
     * Consulted only during build, so it must be set before build.
     */
    public void setIRedPointListener(WindowMenu_Bar.IRedPointListener listener) {
        redPointListener = listener;
    }
}
