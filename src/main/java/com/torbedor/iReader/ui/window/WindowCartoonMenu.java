/*
 * Builds the comic reader's overlay menu: a title bar with back, more, download and other icon
 * buttons, a bottom jump seek bar with previous/next chapter buttons, a row of menu item views, a
 * reminder panel and a floating night-mode button. Callers configure the window first through the
 * setters (menu items, column count, listeners, progress range), because build reads those fields
 * while creating the views. Title bar clicks go to a ListenerMenuBar with a numeric tag. Menu item
 * clicks pass the tagged MenuItem to an IWindowMenu. The isAnimating flag keeps the enter and
 * close animations from overlapping.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.NightAnimateLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.point.UIPointFrameLayout;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;

import java.util.ArrayList;

import seek.ChangeSeekListener;

@SuppressLint("ViewConstructor") public class WindowCartoonMenu extends WindowBase {
    public ArrayList<MenuItem> menuItems;
    public IWindowMenu windowMenuListener;
    public boolean isAnimating = false;
    
    public  WindowCartoonMenu(Activity activity) {
        super(activity);
    }
    
    public void setMenus(ArrayList<MenuItem> menus) {
        menuItems = menus;
    }
    
    public void setIWindowMenu(IWindowMenu l) {
        windowMenuListener = l;
    }
    
    public  WindowCartoonMenu(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
    }

    public WindowCartoonMenu(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
    }
    
    /**
     * Items per row used by build to count rows; it must be set to a positive value before build,
     * since build divides by it.
     */
    public int columnCount;
    /**
     * Badge count shown on the menu item whose mId is 1; createMenuItemView reads it, so it must
     * be set before build.
     */
    public int cataPointCount = 0;
    
    public void setCol(int col) {
        this.columnCount = col;
    }
    
    @SuppressLint("InflateParams")
	@Override
    public void build(int template) {
    
    	// build reads menuItems, columnCount, the progress fields and the listener fields as they
    	// stand now, so setMenus, setCol, initWindowReadProgress, setListenerSeek and
    	// setOnClickListener must be called first.
    	enableAnimation();
        super.build(template);
        int count = menuItems.size();
        
        // Ceiling division for the row count, e.g. 7 items in 3 columns gives 2 plus 1 for the
        // remainder, so 3 rows.
        int countList = menuItems.size() / columnCount;
        if (menuItems.size() % columnCount != 0) {
            countList++;
        }
        
        ViewGroup bottomVG = (ViewGroup) mInflater.inflate(R.layout.cartoon_pop_adjust_view, null);
        bottomVG.setBackgroundColor(APP.getResources().getColor(R.color.read_menu_bg));
        jumpSeekBar = (Line_SeekBar) bottomVG.findViewById(R.id.read_jump_group_id);
        // Step buttons on either side of the seek bar move it by mMuilt, the minus side by -mMuilt
        // and the plus side by +mMuilt.
        Aliquot leftSubAl = new Aliquot(0, 0, 1);
        Aliquot rightAddAl = new Aliquot(0, 0, 0);
        leftSubAl.mAliquotValue = -mMuilt;
        rightAddAl.mAliquotValue = mMuilt;
        disableSeekBar = (SeekBar) bottomVG.findViewById(R.id.disable_skbProgress);
        // The range and start value were already scaled by MAX_PROGRESS_PERCENT in
        // initWindowReadProgress, so the bar works in hundredths of a unit.
        jumpSeekBar.init(mMaxValue, mMinValue, mCurProgress, leftSubAl, rightAddAl, true);
        // A second, disabled seek bar with a transparent thumb, so it can show progress but cannot
        // be dragged.
        disableSeekBar.setThumb(new ColorDrawable(0));
        disableSeekBar.setEnabled(false);
        jumpSeekBar.setListenerSeek(seekListener);
        jumpSeekBar.setListenerBtnSeek(seekBtnClickListener);
        nextChapterButton = (TextView) bottomVG.findViewById(R.id.read_next_Chap);
        preChapterButton = (TextView) bottomVG.findViewById(R.id.read_pre_Chap);
        nextChapterButton.setOnClickListener(chapterClickListener);
        preChapterButton.setOnClickListener(chapterClickListener);
        // The string tags let the single chapterClickListener tell the previous, next and reset
        // buttons apart.
        preChapterButton.setTag("Pre");
        nextChapterButton.setTag("Next");
        Util.setContentDesc(preChapterButton, "pre_chapter_button");
        Util.setContentDesc(nextChapterButton, "next_chapter_button");
        addButtom(bottomVG);
        
        LinearLayout li = new LinearLayout(getContext());
        li.setBackgroundColor(APP.getResources().getColor(R.color.read_menu_bg));
        li.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_20), 0, getResources().getDimensionPixelSize(R.dimen.dp_20), 0);
        li.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		APP.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_setting_lineitem_height_60)));
        LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // All item views go into the one horizontal layout li, in index order. The nested loop
        // only walks j from 0 to count-1 row by row, so adding at index j always appends. Each
        // view's id is its list index.
        for (int i = 0; i < countList; i++) {
            for (int j = columnCount * i; j < (columnCount * (i + 1)) && j < count; j++) {
                View vi = createMenuItemView(menuItems.get(j));
                vi.setId(j);
                vi.setOnClickListener(menuItemClickListener);
                li.addView(vi, j, paramsItem);
            }
        }
        
        addButtom(li);
        ViewGroup topVG = (ViewGroup) mInflater.inflate(R.layout.cartoon_read_menu_head, null);
        backButton = (ImageView) topVG.findViewById(R.id.read_back);
        moreButton = (ImageView) topVG.findViewById(R.id.read_more);
        downloadButton=(ImageView) topVG.findViewById(R.id.menu_head_item_download);
        downloadPointLayout =(UIPointFrameLayout)topVG.findViewById(R.id.point_down_num);
        // The count is capped for display, e.g. 120 shows "99+" and 42 shows "42".
        if (bbsPointCount > 0) {
        	bbsPointCountView.setVisibility(View.VISIBLE);
            int num = bbsPointCount;
            bbsPointCountView.setText(num > 99 ? "99+" : String.valueOf(num));
        } else {
        	bbsPointCountView.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(titleBarClickListener);
        moreButton.setOnClickListener(titleBarClickListener);
        downloadButton.setOnClickListener(titleBarClickListener);
        clearButton.setOnClickListener(titleBarClickListener);
        addBookmarkView.setOnClickListener(titleBarClickListener);
        
        // menu bar ids passed to the listener on click
        backButton.setTag(33);
        moreButton.setTag(36);
        downloadButton.setTag(34);
        clearButton.setTag(35);
        addBookmarkView.setTag(18);
        
        addTitleBar(topVG, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        remindView = RelativeLayout.inflate(getContext(), R.layout.read_jump_remind, null);
        
        remindView.setVisibility(View.GONE);
        ImageView resetButton = (ImageView) remindView.findViewById(R.id.read_jump_reset);
        TextView pagePercentView = (TextView) remindView.findViewById(R.id.read_chap_currJump);
        TextView chapterNameView = (TextView) remindView.findViewById(R.id.read_chap_Name);
        // The local resetButton and text views are handed to setReadJumpRemind, which stores them
        // in the fields that setChapName and setPagePercent later update.
        setReadJumpRemind(remindView, resetButton, chapterNameView, pagePercentView);
        RelativeLayout.LayoutParams remindViewParams = new RelativeLayout.LayoutParams(
                Util.dipToPixel(getContext(), 200), LayoutParams.WRAP_CONTENT);
        remindViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        remindViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The reminder panel is 200dp wide, centered horizontally, and placed 180dp above the
        // bottom edge.
        remindViewParams.bottomMargin = Util.dipToPixel(getContext(), 180);
        addView(remindView, remindViewParams);
        nightAnimateLayout=new NightAnimateLayout(getContext());
        // The floating night button uses the same tag-driven titleBarClickListener as the title
        // bar icons, with tag 19.
        nightAnimateLayout.setTag(19);
        nightAnimateLayout.setOnClickListener(titleBarClickListener);
        RelativeLayout.LayoutParams nightLayoutParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(getContext(), 53),
                Util.dipToPixel2(getContext(), 53));
		nightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nightLayoutParams.rightMargin = Util.dipToPixel(getContext(), 13);
		nightLayoutParams.bottomMargin = Util.dipToPixel(getContext(), 120);
		addView(nightAnimateLayout, nightLayoutParams);
    }
    
    @SuppressLint("InflateParams")
    private View createMenuItemView(MenuItem item) {
        if (item == null) {
            return null;
        }
        
        LinearLayout root = (LinearLayout) mInflater.inflate(R.layout.menu_item, null);
        // For id 1 with a pending badge, the plain layout just inflated is dropped and a layout
        // with a point badge is used instead.
        if (item.mId == 1 && cataPointCount > 0) {
            root = (LinearLayout) mInflater.inflate(R.layout.menu_item_red_point, null);
            UIPointFrameLayout point = (UIPointFrameLayout) root.findViewById(R.id.menu_item_point);
            point.setVisibility(View.VISIBLE);
            point.setPoint(cataPointCount);
        }
        
        TextView menuItemTextView = (TextView) root.findViewById(R.id.menu_item_text);
        ImageView_TH menuItemImageView = (ImageView_TH) root.findViewById(R.id.menu_item_image);
        
        switch (item.mId) {
            case 1:
                Util.setContentDesc(root, "catalogue_button");
                break;
            case 4:
                Util.setContentDesc(root, "settings_button");
                break;
            case 15:
                if (ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened()) {
                    item.mImageId = R.drawable.menu_danmu_open;
                } else {
                    item.mImageId = R.drawable.menu_danmu_close;
                }
                break;
            case 14:
                if (!isNightMode) {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_night);
                    item.mImageId = R.drawable.menu_night_icon;
                    Util.setContentDesc(root, "night_mode_button");
                } else {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_day);
                    item.mImageId = R.drawable.menu_day_icon;
                    Util.setContentDesc(root, "daylight_mode_button");
                }
                // The night item's views are kept so the label and icon can be switched later
                // without rebuilding the menu.
                nightModeIcon = menuItemImageView;
                nightModeText = menuItemTextView;
                break;
        }
        menuItemTextView.setText(item.mName);
        menuItemImageView.setImageResource(item.mImageId);
        root.setTag(item);
        root.setVisibility(item.mVISIBLE);
        return root;
    }
    
    public ImageView backButton;
    public ImageView moreButton;
    public ImageView clearButton;
    public ImageView addBookmarkView;
    public int bbsPointCount;
    public ImageView downloadButton;
    public UIPointFrameLayout downloadPointLayout;
    
    public TextView nightModeText;
    public ImageView_TH nightModeIcon;
    public boolean isNightMode;
    public TextView pagePercentView;
    public TextView chapterNameView;
    public TextView nextChapterButton, preChapterButton;
    public TextView bbsPointCountView;
    

    public NightAnimateLayout nightAnimateLayout;
    public View remindView;
    public ImageView resetButton;
    public SeekBar disableSeekBar;
    public Line_SeekBar jumpSeekBar;
    public int mMinValue;
    public int mMaxValue;
    /**
     * Step size for the seek bar's plus/minus buttons; initWindowReadProgress overwrites it.
     */
    public int mMuilt = 1;
    /**
     * Holds -1 until initWindowReadProgress or setProgressParam stores a scaled value.
     */
    public int mCurProgress = -1;
    /**
     * Scale factor between caller units and seek bar units; every value passed to the seek bar is
     * multiplied by it.
     */
    public final int MAX_PROGRESS_PERCENT = 100;
    
    public ChangeSeekListener menuStateHolder;
    public ListenerSeek seekListener;
    public ListenerSeekBtnClick seekBtnClickListener;
    public ListenerMenuBar menuBarListener;
    public ListenerBright brightListener;
    

    
    public void changeDownloadNum(int num) {
    	downloadPointLayout.setPoint(num);
    }
    
    public void setListenerMenuBar(ListenerMenuBar m) {
        menuBarListener = m;
    }
    
    public void setChapName(String name) {
        if (chapterNameView != null) {
            chapterNameView.setText(name);
        }
    }
    
    public void setListenerSeek(ListenerSeek e) {
        seekListener = e;
    }
    
    /**
     * Shows progress as "current/max", e.g. (3, 12) shows "3/12". It does nothing until build has
     * set pagePercentView.
     */
    public void setPagePercent(int progress, int maxProgress) {
        if (pagePercentView != null) {
            String text = progress + "/" + maxProgress;
            pagePercentView.setText(text);
        }
    }
    
    /**
     * Only stores the scaled values, to be used by build. For example, max 12, min 1 and current 3
     * become 1200, 100 and 300.
     */
    public void initWindowReadProgress(int maxProgress, int minProgress, int currProgress,int scrollBarMuilt) {
        mMaxValue = maxProgress * MAX_PROGRESS_PERCENT;
        mCurProgress = currProgress * MAX_PROGRESS_PERCENT;
        mMuilt = scrollBarMuilt;
        mMinValue = minProgress * MAX_PROGRESS_PERCENT;
    }
    
    /**
     * Unlike initWindowReadProgress, this also pushes the new range into jumpSeekBar, so it needs
     * build to have run.
     */
    public void setProgressParam(int maxProgress, int minProgress, int currProgress) {
        mMinValue = minProgress * MAX_PROGRESS_PERCENT;
        mMaxValue = maxProgress * MAX_PROGRESS_PERCENT;
        mCurProgress = currProgress * MAX_PROGRESS_PERCENT;
        jumpSeekBar.setSeekParam(mMaxValue, mMinValue, mCurProgress);
    }
    
    public void setProgress(int currProgress) {
        // Takes the current value in caller units, e.g. 5 moves the bar to 500.
        jumpSeekBar.setProgress(currProgress * MAX_PROGRESS_PERCENT);
    }
    
    public void setReadJumpRemind(View v, ImageView b, TextView chapterName, TextView progress) {
        resetButton = b;
        chapterNameView = chapterName;
        pagePercentView = progress;
        resetButton.setTag("Reset");
        resetButton.setOnClickListener(chapterClickListener);
    }
    

    

    
    public void setBbsPointCount(int count) {
    	bbsPointCount = count;
    }
    
    public void setAddBkVisible() {
        if (addBookmarkView != null) {
        		addBookmarkView.setVisibility(View.VISIBLE);
        }
    }
    
    public void setRemindVisible(int visible) {
        // The fade-in runs only on a change from GONE to VISIBLE. remindFadeIn is created in
        // onEnterAnimation, so the window must have entered before this shows the panel.
        if (remindView != null && remindView.getVisibility() == View.GONE && visible == View.VISIBLE) {
            remindView.startAnimation(remindFadeIn);
        }
        
        if (remindView != null) {
            remindView.setVisibility(visible);
        }
    }
    
    /**
     * Also shifts the y position that titleBarClickListener reports, because that value includes
     * the title bar's top padding.
     */
    public void setBarPadding(int paddingTop) {
        mTitleBarLayout.setPadding(0, paddingTop, 0, 0);
    }
    
    public interface MenuOpenCloseListener {
        void menuOpen();
        
        void menuClose();
    }
    
    public OnClickListener chapterClickListener;

    /**
     * Overridden so that the listener is not attached to this window itself. It is kept for the
     * chapter and reset buttons, which build wires to it, so it must be set before build.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        chapterClickListener = l;
    }
    
    public OnClickListener titleBarClickListener = new OnClickListener() {
        
        // Every view wired to this listener has an Integer tag, which is forwarded with this
        // window's id and the y of the title bar content.
        @Override
        public void onClick(View v) {
            int id = (Integer) v.getTag();
            
            int y = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();
            if (menuBarListener != null) {
                menuBarListener.onMenuBar(getId(), id, 0, y);
            }
            // Tag 35 also clears and hides the count badge.
            if (id == 35 && bbsPointCountView != null) {
            	bbsPointCountView.setText("");
            	bbsPointCountView.setVisibility(View.GONE);
            }
        }
    };
    
    /**
     * Recovers the MenuItem that createMenuItemView stored as the tag.
     */
    public OnClickListener menuItemClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            MenuItem item = (MenuItem) v.getTag();
            if (windowMenuListener != null) {
                windowMenuListener.onClickItem(item, v);
            }
        }
    };
    
    public AlphaAnimation remindFadeIn;
    
    @Override
    public void onEnterAnimation() {
        // Ignores a second call while an enter or close animation is still running.
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        Animation mTitleEnterIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        mTitleEnterIn.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the flag only when the title slide-in ends.
                isAnimating = false;
            }
        });
        super.onEnterAnimation();
        onStartTitleAnimation(mTitleEnterIn);
        // Builds the 200ms fade-in later used by setRemindVisible and hides the reminder panel, so
        // each opening starts with it closed.
        remindFadeIn = new AlphaAnimation(0.0f, 1.0f);
        remindFadeIn.setFillAfter(true);
        remindFadeIn.setDuration(200);
        remindView.setVisibility(View.GONE);
        nightAnimateLayout.show();
    }
    
    @Override
    public void onCloseAnimation() {
        if (isAnimating) {
            return;
        }
        // Here the flag is cleared only by the base class's mAnimationListener, which is attached
        // to the title slide-out below.
        isAnimating = true;
        Animation titleClose = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        super.onCloseAnimation();
        titleClose.setAnimationListener(mAnimationListener);
        onCloseTitleAnimation(titleClose);
        AlphaAnimation fadeBack = new AlphaAnimation(1.0f, 0.0f);
        fadeBack.setFillAfter(true);
        fadeBack.setDuration(200);
        onCloseAnimation(remindView, fadeBack);
        nightAnimateLayout.dismiss();
    }

    public void startNightAnim(boolean open) {
        nightAnimateLayout.startNightAnim(open);
    }
}
