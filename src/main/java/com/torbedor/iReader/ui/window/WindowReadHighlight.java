/*
 * Shows a pop-up menu over the selected text while reading, for marking the selection in one of
 * four colors or erasing a mark, and for note, copy, share, error report, knowledge, translate and
 * dictionary lookups. The constructor records where the selection is and refreshes the shared
 * dictionary-plugin status. build() inflates the menu and routes every button through
 * menuClickListener, which turns a view id into an OnHighlightClickListener id. setDictText starts
 * a lookup that a DictTranslateWordListener writes into the dictionary panel. Each content change
 * registers a one-shot layout listener that measures the menu and places it above, below or across
 * the selection before animateMenu shows it. setShowRubber, setPaintColor and setDictListener take
 * effect only if called before build, and setListener must be called before any tap.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dict.DictPlugin;
import plugin.DictPlugin2;
import bc.PluginUpdateCheck;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BlockRes;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.DictHighlightLinearLayout;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import web.WebPageOpener;

import booklist.NetworkUtil;
import util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 阅读时做标记的模块
 */
@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends AbsWindow {

	/**
	 * Reading-area bounds handed in by setParams and passed on again by updateDictPosition on each
	 * re-placement.
	 */
	public int viewTop;
	public int viewBottom;

	/**
	 * Root view of the menu, inflated in build; contains() hit-tests against its current bounds.
	 */
	public View menuView;

	/**
	 * Receives one menu id per tap, for every button except the color selector; onClick calls it
	 * without a null check, so it must be set before the first tap.
	 */
	public OnHighlightClickListener clickListener;

	/**
	 * Geometry from the constructor; heightPx holds MENU_HEIGHT_DIP in pixels and is also the
	 * least height the layout listener lets the menu take.
	 */
	public int leftPx;
	public int widthPx;
	public int heightPx;
	public int topPx;

	/**
	 * Current placement applied by animateMenu; menuWidth stays 0 until setParams or the layout
	 * listener sets it, and the layout listener then falls back to widthPx.
	 */
	public int menuLeft;
	public int menuWidth;
	public int menuHeight;
	public int menuTop;
	/**
	 * One of the four ints -36352, -11093194, -12408335, -6004769, which the code pairs with the
	 * orange, green, blue and purple buttons; updateColorSelection, updateSelectorIcon and the
	 * line button all treat any other value as orange.
	 */
	public int paintColor;

	public ImageView panButton;
	public HorizontalScrollView iconScroll;
	public View shadowLeft;
	public View shadowRight;
	public TextView colorSelector;
	public TextView clearLineButton;
	public TextView translateButton;
	public TextView noteButton;
	public TextView knowledgeButton;
	public TextView copyButton;
	public TextView errorButton;
	public TextView shareButton;
	public RelativeLayout dictLayout;
	public RelativeLayout colorLayout;
	public View dictPoint;
	public DictHighlightLinearLayout dictMidLayout;
	public ScrollView dictScroll;
	public LinearLayout dictContainer;
	public TextView dictTitleView;
	public View dictSearchView;
	public TextView baidu;
	public TextView baikeButton;
	public View loadingView;
	/**
	 * True while the loading row sits in dictContainer; showSupportBy keeps the source label
	 * hidden as long as it is set.
	 */
	public boolean translatingNow = false;
	public boolean hasDict;
	/**
	 * Text of the current lookup, set by setDictText and reread by translateWord, including when a
	 * retry link is tapped.
	 */
	public String selectedWord;
	/**
	 * Holds StringUtil.isChinese of the looked-up text; it decides whether the translate button is
	 * offered and whether the source label is tappable.
	 */
	public boolean isCached;
	public boolean autoTranslate;
	/**
	 * Dictionary used for lookups; when null, DictWrapper.translateWord is used instead and the
	 * label text and isCiBa flag change to match.
	 */
	public PluginRely.IDict dictPlugin;
	public boolean fromReaderDict;
	/**
	 * Height animation from animateMenu; while it runs, later animateMenu calls return without
	 * changing anything.
	 */
	public ValueAnimator sizeAnimator;
	public ImageView orangeButton;
	public ImageView greenButton;
	public ImageView blueButton;
	public ImageView purpleButton;

	/**
	 * Appended to Chinese text only when translateWord is called from the menu's translate button,
	 * never on automatic lookups.
	 */
	public static final String TRANSLATE_SUFFIX = "##_TRANSLATE_PREFIX_##";
	/**
	 * Length of each color button's fade or slide, and also the delay before a DictParaphrasisInfo
	 * result is rendered.
	 */
	public static final int DICT_ANIMATION_DURATION = 100;
	public static final int DICT_SET_DURATION = 400;
	public static final int GUIDE_ANIMATION_DURATION = 1000;
	/**
	 * Non-Chinese selections longer than this many characters are never sent for lookup; for
	 * example a 301-character English selection is cancelled instead.
	 */
	public static final int DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT = 300;
	/**
	 * Preference key set to true when the scroll guide finishes, so the guide plays only until it
	 * has completed once.
	 */
	private static final String KEY_GUIDE_HIGHLIGHT = "guideHighlight";

	/**
	 * One of the SHOW_WINDOW_POS_* values; the constructor and setParams take it from the caller,
	 * and the layout listener overwrites it with the placement it chose.
	 */
	public int position;
	public static final int SHOW_WINDOW_POS_TOP = 0;
	public static final int SHOW_WINDOW_POS_BOTTOM = 1;
	public static final int SHOW_WINDOW_POS_MIDDLE = 2;
	/**
	 * Height and top last applied by animateMenu; both start at 0, so the first placement that is
	 * not in the middle grows the menu from zero height.
	 */
	public int prevHeight;
	public int prevTop;
	public Animation openAnimation;
	public boolean translateFlagFromMenu;

	public static final int MENU_HEIGHT_DIP = 81;

	/**
	 * mInstallDictStatus is static, so all instances share it, and each constructor rewrites it
	 * through checkDictStatus before build reads it.
	 */
	public static final int DICT_STATUS_UNINSTALL = 1;	//未安装或未初始化
	public static final int DICT_STATUS_UPDATE = 2;		//已安装且有更新
	public static final int DICT_STATUS_INSTALLED_OLD = 3;//已安装旧版本
	public static final int DICT_STATUS_INSTALLED = 4; //已安装
	public static int mInstallDictStatus; //当前词典插件状态
	/**
	 * Tag values set on baikeButton and baidu so the single dictClickListener can tell which one
	 * was tapped; DICT_ICIBA_FLAG equals DICT_STATUS_INSTALLED, that is 4.
	 */
	public static final int DICT_BAIKE_FLAG = 3;
	public static final int DICT_ICIBA_FLAG = DICT_STATUS_INSTALLED;
	public static final int DICT_YD_FLAG = 5;

	/**
	 * When true, the line button becomes an eraser and the pan button is removed; build reads it,
	 * so set it beforehand.
	 */
	public boolean showRubber;
	/**
	 * Returns dictSearchView's x and y in window coordinates; call only after build has inflated
	 * that view.
	 */
	public int[] getNoteLocationOnScreen() {
		int[] position = new int[2];
		dictSearchView.getLocationInWindow(position);
		return position;
	}
	public boolean enableBottle = false;

	/**
	 * build hides errorButton when this is false.
	 */
	public boolean showError;
	public boolean dictGuide;
	/**
	 * True only while the guide's scroll animation runs; the two touch handlers swallow events
	 * during that time.
	 */
	public boolean guideHighlightShown;
	/**
	 * Selection end points; mPoint1.y gives the provisional top, and the layout listener uses both
	 * points to find the selection's top and bottom.
	 */
	public TwoPointF anchorPoint;

	/**
	 * Copied into every analytics event this window sends.
	 */
	public String pageKey;
	public String pageName;

	/**
	 * Despite the comment, build uses it only to decide whether knowledgeButton is shown; false
	 * hides it.
	 */
	public boolean showTranslateBtnFlag = false; //是否显示知识

	/**
	 * Delegates with the given showError and leaves the knowledge button hidden; fromReaderDict
	 * stays false, so the line button sends the id of the current paint color.
	 */
	public WindowReadHighlight(Context context, TwoPointF p, int left , int top , int width ,int height, int position, boolean flag, boolean showError) {
		this(context, p,left,top,width,height,position,showError);
		showTranslateBtnFlag = false;
	}

	/**
	 * Shows the error button and sets fromReaderDict, so the line button sends MENU_ID_COLOR_LINE
	 * instead of a color id.
	 */
	public WindowReadHighlight(Context context, TwoPointF p, int left , int top , int width ,int height, int position) {
		this(context, p,left,top,width,height,position,true);
		fromReaderDict = true;
	}

	/**
	 * Same as the reader-dictionary constructor, but also decides whether the knowledge button is
	 * shown and records the page identifiers used in analytics.
	 */
	public WindowReadHighlight(Context context, TwoPointF p, boolean showTranslateBtnFlag,String pageKey, String pageName, int left , int top , int width ,int height, int position) {
		this(context, p,left,top,width,height,position,true);
		fromReaderDict = true;
		this.showTranslateBtnFlag = showTranslateBtnFlag;
		this.pageKey = pageKey;
		this.pageName = pageName;
	}

	/**
	 * Main constructor that all others chain to; it computes the provisional top and refreshes the
	 * shared plugin status before any view exists.
	 */
	public WindowReadHighlight(Context context, TwoPointF p, int left , int top , int width ,int height, int position, boolean showError) {
		super(context);
		this.anchorPoint = p;
		this.leftPx = left;
		this.widthPx = width;
		this.heightPx = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DIP);
		// Provisional top is the first point's y plus half the menu height; for example, with
		// heightPx 243 (81 dip at density 3) and y 500, topPx is 500 + 121 = 621.
		this.topPx = (int) (p.mPoint1.y + heightPx / 2);
		this.position = position;
		// Must run before build, because build chooses the dictionary entry's visibility from the
		// status computed here.
		checkDictStatus();
		this.showError = showError;
	}

	/**
	 * Inflates and wires the menu; it reads showRubber, paintColor, dictClickListener, showError
	 * and showTranslateBtnFlag, so these must be set first.
	 */
	@Override
	public void build(int ani) {
		super.build(ani);

		// Default open animation; updateOpenAnimation replaces it for top and bottom placements,
		// so only the middle placement keeps this one.
		openAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
		openAnimation.setDuration(300);

		disableAnimation();
		menuView = RelativeLayout.inflate(getContext(), R.layout.read_highlight_menu, null);
		// Stays INVISIBLE, which still takes part in layout, until animateMenu makes it visible at
		// its computed place, so it never shows at the provisional spot.
		menuView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthPx, heightPx);
		lp.leftMargin = leftPx;
		lp.topMargin = topPx;
		menuView.setLayoutParams(lp);

		panButton = (ImageView) menuView.findViewById(R.id.tex_read_highlight_pan);
		iconScroll = (HorizontalScrollView) menuView.findViewById(R.id.highlight_icon_scroll_layout);
		shadowLeft = menuView.findViewById(R.id.scroll_shadow_left);
		shadowRight = menuView.findViewById(R.id.scroll_shadow_right);
		colorSelector = (TextView) menuView.findViewById(R.id.highlight_color_selector);
		colorLayout = (RelativeLayout) menuView.findViewById(R.id.color_layout);
		orangeButton = (ImageView) menuView.findViewById(R.id.tex_read_highlight_orange);
		greenButton = (ImageView) menuView.findViewById(R.id.tex_read_highlight_green);
		blueButton = (ImageView) menuView.findViewById(R.id.tex_read_highlight_blue);
		purpleButton = (ImageView) menuView.findViewById(R.id.tex_read_highlight_purple);
		clearLineButton = (TextView) menuView.findViewById(R.id.tex_read_highlight_line_clear);
		noteButton = (TextView) menuView.findViewById(R.id.tex_read_highlight_note);
		knowledgeButton = menuView.findViewById(R.id.tex_read_highlight_knowledge);
		copyButton = (TextView) menuView.findViewById(R.id.tex_read_highlight_copy);
		translateButton = menuView.findViewById(R.id.tex_read_highlight_transalte);
		errorButton = (TextView) menuView.findViewById(R.id.tex_read_highlight_err);
		shareButton = (TextView) menuView.findViewById(R.id.tex_read_highlight_share);
		dictLayout = (RelativeLayout) menuView.findViewById(R.id.tex_read_highlight_dict_layout);
		dictPoint = menuView.findViewById(R.id.tex_read_highlight_dict_point);
		baikeButton = (TextView) menuView.findViewById(R.id.tex_read_highlight_baike);
		dictMidLayout = (DictHighlightLinearLayout) menuView.findViewById(R.id.layout_read_hight_mid);
		dictScroll = (ScrollView) menuView.findViewById(R.id.dict_scroll);
		dictContainer = (LinearLayout) menuView.findViewById(R.id.layout_dict);

		dictTitleView = (TextView) menuView.findViewById(R.id.dict_title);
		dictSearchView = menuView.findViewById(R.id.dict_search_rl);
		baidu = (TextView) menuView.findViewById(R.id.dict_baidu);

		dictBy = menuView.findViewById(R.id.dict_by);
		dictSupportText = menuView.findViewById(R.id.dict_text);
		dictBy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Each top icon is a 24-dip square, sized in setIconDrawable because setCompoundDrawables
		// uses the drawable's own bounds.
		int dp24 = Util.dipToPixel(getContext(), 24);
		this.setIconDrawable(shareButton, R.drawable.icon_hignlight_share, dp24);
		this.setIconDrawable(noteButton, R.drawable.icon_hignlight_idea, dp24);
		this.setIconDrawable(knowledgeButton, R.drawable.icon_hignlight_knowledge, dp24);
		this.setIconDrawable(clearLineButton,showRubber?R.drawable.icon_hignlight_lineation_clear: R.drawable.icon_hignlight_lineation, dp24);
		this.setIconDrawable(colorSelector, R.drawable.highlight_color_orange, dp24);
		this.setIconDrawable(copyButton, R.drawable.icon_hignlight_copy, dp24);
		this.setIconDrawable(translateButton, R.drawable.icon_highlight_translate, dp24);
		this.setIconDrawable(baikeButton, R.drawable.icon_hignlight_baike, dp24);
		this.setIconDrawable(errorButton, R.drawable.icon_hignlight_recovery, dp24);

		dictMidLayout.setTwoPointF(anchorPoint);
		dictSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The tags let the shared dictClickListener tell the two sources apart; it is attached
		// only if setDictListener was called before build.
		baidu.setText(R.string.high_line_dict_baidu);
		baidu.setTag(DICT_YD_FLAG);
		baikeButton.setTag(DICT_BAIKE_FLAG);
		if (dictClickListener != null) {
			baidu.setOnClickListener(dictClickListener);
			baikeButton.setOnClickListener(dictClickListener);
		}

		if (!showRubber) {
			clearLineButton.setText(APP.getString(R.string.read_line));
		}
		// The eraser mode shows the read_clear label and hides the pan button; otherwise the line
		// button keeps the read_line label.
		if(showRubber){
			clearLineButton.setText(APP.getString(R.string.read_clear));
			panButton.setVisibility(View.GONE);
		}else{
			clearLineButton.setText(APP.getString(R.string.read_line));
		}

		//词典开关
		if(SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true) && mInstallDictStatus != DICT_STATUS_INSTALLED){
			// Reached when the dictionarySwitch preference (default true) is on and the plugin is
			// not fully installed: the dictionary entry is shown, and dictPoint is added only for
			// an old version or a pending update.
			if(mInstallDictStatus == DICT_STATUS_INSTALLED_OLD || mInstallDictStatus == DICT_STATUS_UPDATE){
				dictLayout.setVisibility(View.VISIBLE);
				dictPoint.setVisibility(View.VISIBLE);
				baidu.setVisibility(View.GONE);
			}else{
				dictLayout.setVisibility(View.VISIBLE);
				dictPoint.setVisibility(View.GONE);
				baidu.setVisibility(View.GONE);
			}
		} else{
			// Reached when the switch is off or the status is DICT_STATUS_INSTALLED; the
			// dictionary entry and its markers are all hidden.
			TaskMgr.getInstance().addFeatureTask(1);
			dictLayout.setVisibility(View.GONE);
			dictPoint.setVisibility(View.GONE);
			baidu.setVisibility(View.GONE);
		}

		// Shadow state is checked after layout through a post; the selector icon depends on
		// showRubber and paintColor, and the open animation on position.
		bindScrollListener();
		updateSelectorIcon();
		updateOpenAnimation();
		panButton.setOnClickListener(menuClickListener);
		colorSelector.setOnClickListener(menuClickListener);
		orangeButton.setOnClickListener(menuClickListener);
		greenButton.setOnClickListener(menuClickListener);
		blueButton.setOnClickListener(menuClickListener);
		purpleButton.setOnClickListener(menuClickListener);
		clearLineButton.setOnClickListener(menuClickListener);

		dictLayout.setOnClickListener(menuClickListener);
		noteButton.setOnClickListener(menuClickListener);
		knowledgeButton.setOnClickListener(menuClickListener);
		copyButton.setOnClickListener(menuClickListener);
		translateButton.setOnClickListener(menuClickListener);
		errorButton.setOnClickListener(menuClickListener);
		shareButton.setOnClickListener(menuClickListener);
		addRoot(menuView);
		// These visibility choices come after addRoot and before the guide, whose post measures
		// the icon row as it is then laid out.
		if (!showError) {
			errorButton.setVisibility(View.GONE);
		}
		if (!showTranslateBtnFlag) {
			knowledgeButton.setVisibility(View.GONE);
		}
		// Called last so that its posted check measures the icon row with its final set of visible
		// buttons.
		showGuide();
	}

	/**
	 * Swaps the color selector for the four color buttons and animates them in: copy, error and,
	 * when visible, the dictionary and extra-source buttons slide in from four slots to the left
	 * over 400 ms, while the color buttons appear one after another. For example, with a 30 px
	 * diameter and a 10 px margin, x is 40, so green slides in from -40 and copy from -160.
	 */
	private void showColorPanel() {
		colorSelector.setVisibility(View.GONE);
		colorLayout.setVisibility(View.VISIBLE);
		orangeButton.setVisibility(View.VISIBLE);
		greenButton.setVisibility(View.INVISIBLE);
		blueButton.setVisibility(View.INVISIBLE);
		purpleButton.setVisibility(View.INVISIBLE);
		bindScrollListener();
		final DecelerateInterpolator di = new DecelerateInterpolator();
		int colorWidth = APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_diameter);
		int margin = APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_margin_left);
		final int x = colorWidth + margin;
		// One flag per color button, so each one's animation starts once; the else-if chain starts
		// at most one per frame, so a jump past 0.5 starts green in that frame and blue in the
		// next.
		final boolean[] flags = {false, false, false, false};

		final ObjectAnimator oa1 = ObjectAnimator.ofFloat(orangeButton, "alpha", 0f, 1f);
		oa1.setInterpolator(di);
		oa1.setDuration(DICT_ANIMATION_DURATION);

		final ObjectAnimator oa2 = ObjectAnimator.ofFloat(greenButton, "translationX", -x, 0f);
		oa2.setInterpolator(di);
		oa2.setDuration(DICT_ANIMATION_DURATION);

		final ObjectAnimator oa3 = ObjectAnimator.ofFloat(blueButton, "translationX", -x, 0f);
		oa3.setInterpolator(di);
		oa3.setDuration(DICT_ANIMATION_DURATION);

		final ObjectAnimator oa4 = ObjectAnimator.ofFloat(purpleButton, "translationX", -x, 0f);
		oa4.setInterpolator(di);
		oa4.setDuration(DICT_ANIMATION_DURATION);

		ObjectAnimator oa5 = ObjectAnimator.ofFloat(copyButton, "translationX", -x * 4, 0f);
		ObjectAnimator oa6 = ObjectAnimator.ofFloat(errorButton, "translationX", -x * 4, 0f);

		AnimatorSet as = new AnimatorSet();
		as.setDuration(DICT_SET_DURATION);
		as.setInterpolator(di);
		AnimatorSet.Builder b = as.play(oa5);
		// Only buttons already visible are added, so a hidden dictionary or extra-source button is
		// not moved.
		if (dictLayout.getVisibility() == View.VISIBLE) {
			ObjectAnimator oa10 = ObjectAnimator.ofFloat(dictLayout, "translationX", -x * 4, 0f);
			b.with(oa10);
		}
		if (baikeButton.getVisibility() == View.VISIBLE) {
			ObjectAnimator oa10 = ObjectAnimator.ofFloat(baikeButton, "translationX", -x * 4, 0f);
			b.with(oa10);
		}
		b.with(oa6);

		// oa5's progress drives the sequence: orange starts on the first update, then green after
		// 25%, blue after 50% and purple after 75%, each taking 100 ms.
		oa5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float progress = animation.getAnimatedFraction();
				if (!flags[0]) {
					flags[0] = true;
					oa1.start();
					orangeButton.setVisibility(View.VISIBLE);
				} else if (!flags[1] && progress > 0.25) {
					flags[1] = true;
					oa2.start();
					greenButton.setVisibility(View.VISIBLE);
				} else if (!flags[2] && progress > 0.5) {
					flags[2] = true;
					oa3.start();
					blueButton.setVisibility(View.VISIBLE);
				} else if (!flags[3] && progress > 0.75) {
					flags[3] = true;
					oa4.start();
					purpleButton.setVisibility(View.VISIBLE);
				}
			}
		});
		as.start();
	}

	public TextView dictSupportText;
	public View dictBy;

	/**
	 * Shows the translate button only when a plugin_dict2 object exists and isDictInstalled
	 * accepts it; any other case hides it.
	 */
	private void initDictIcon(){
		DictPlugin2 dictPlugin = (DictPlugin2) PluginFactory.createPlugin("plugin_dict2");
		if(dictPlugin == null){
			translateButton.setVisibility(View.GONE);
			return;
		}
		if(isDictInstalled(dictPlugin)){
			translateButton.setVisibility(View.VISIBLE);
		}else{
			translateButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A plugin counts as installed only if the object is non-null, its plugin.meta file exists in
	 * its plugin directory, and isInstall(0, false) returns true; the plugin_dict2 check below
	 * applies the same rule.
	 */
	private boolean isLocalDictInstalled(DictPlugin dictPlugin) {
		return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && dictPlugin.isInstall(0, false);
	}

	private boolean isDictInstalled(DictPlugin2 dictPlugin) {
		return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta") && dictPlugin.isInstall(0, false);
	}

	/**
	 * Returns 41 dip in pixels while a lookup is in progress, and 0 otherwise.
	 */
	private int getDictLayoutMargins(){
		int dictLayoutChildrenViewMargin = 0;
		if (translating) {
			dictLayoutChildrenViewMargin = Util.dipToPixel2(41);
		}
		LOG.D("dict_debug", "getDictLayoutChildrenViewMargins= " + dictLayoutChildrenViewMargin);
		return dictLayoutChildrenViewMargin;
	}


	/**
	 * Cleared at the start of setDictText and set once a lookup has been sent.
	 */
	public boolean translating;

	/**
	 * Starts a lookup for selectedWord; the menu's translate button passes true, and retry links
	 * pass false. It returns at once when selectedWord is empty.
	 */
	private void translateWord(boolean translateFlagFromMenu) {
		if (StringUtil.isEmpty(selectedWord)) {
			return;
		}
		hasDict = true;
		this.translateFlagFromMenu = translateFlagFromMenu;

		translating = true;
		// Label text depends on which lookup path is used; the isCiBa flag is set so that
		// addCcMeans leaves out mWords when there is no plugin.
		baidu.setText(dictPlugin == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
		DictTranslateWordListener listener = new DictTranslateWordListener(selectedWord);
		listener.setIsCiBa(dictPlugin == null);

		Boolean isChineseWord = StringUtil.isChinese(selectedWord);
		String text = selectedWord;
		// Only Chinese text asked for from the menu gets TRANSLATE_SUFFIX; the listener still
		// keeps the plain word for its title.
		if (isChineseWord) {
			if (translateFlagFromMenu) {
				text += TRANSLATE_SUFFIX;
			}
		}

		// The loading row must be in place before the length check, because TranslateCancel with a
		// message writes that message into this row.
		listener.showTranslatingView();

		// Only non-Chinese text is limited; a 400-character Chinese selection is still sent, while
		// a 301-character English one shows the message instead and is re-placed without any
		// lookup.
		if (!isChineseWord && selectedWord.length() > DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT) {
			listener.TranslateCancel("选中内容太多，请查看百度翻译。");
			updateDictPosition();
			return;
		}

		if (dictPlugin == null) {
			DictWrapper.translateWord(text, listener);
		} else {
			dictPlugin.translateWord(text, listener);
		}
		// Re-measures and re-places the menu now that the loading row has changed the panel's
		// height.
		updateDictPosition();
	}


    /**
     * setCompoundDrawables draws nothing useful without bounds, so the drawable is given a square
     * of dp pixels and placed above the text.
     */
    private void setIconDrawable(TextView textView, int drawableId, int dp) {
		Drawable drawable = getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, dp, dp);
		textView.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Plays a one-time hint that the icon row scrolls, by sliding the row left by the hidden width
	 * and back over one second. For example, a 600 px row in a 450 px viewport moves from 0 to
	 * -150 and back to 0. If the row fits, nothing plays and the preference stays false, so the
	 * check repeats on the next build.
	 */
	private void showGuide() {
		guideHighlightShown = false;
		if (!SPHelperTemp.getInstance().getBoolean(KEY_GUIDE_HIGHLIGHT, false)) {
			// Posted so that both widths are measured after layout, not as the zero sizes of views
			// not yet laid out.
			clearLineButton.post(new Runnable() {
				@Override
				public void run() {
					LinearLayout layout = (LinearLayout) clearLineButton.getParent();
					HorizontalScrollView parent = (HorizontalScrollView) layout.getParent();
					final float dis = layout.getWidth() - parent.getWidth();
					if (dis > 0) {
						ObjectAnimator oa = ObjectAnimator.ofFloat(layout, "translationX", 0f, -dis, 0f);
						oa.setDuration(1000);
						oa.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								guideHighlightShown = false;
								SPHelperTemp.getInstance().setBoolean(KEY_GUIDE_HIGHLIGHT, true);
							}
						});
						oa.start();
						// Set right after start so the touch handlers block input until
						// onAnimationEnd clears it and records the preference.
						guideHighlightShown = true;
					}
				}
			});
		}
	}

	/**
	 * Resets all four buttons to the blank background and then marks the one matching paintColor;
	 * any unknown color marks orange.
	 */
	private void updateColorSelection() {

		orangeButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
		greenButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
		blueButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
		purpleButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);

		switch (paintColor) {
			case -36352:
				orangeButton.setBackgroundResource(R.drawable.img_color_white);
				break;
			case -11093194:
				greenButton.setBackgroundResource(R.drawable.img_color_white);
				break;
			case -12408335:
				blueButton.setBackgroundResource(R.drawable.img_color_white);
				break;
			case -6004769:
				purpleButton.setBackgroundResource(R.drawable.img_color_white);
				break;
			default:
				orangeButton.setBackgroundResource(R.drawable.img_color_white);
				break;
		}
	}

	public void setListener(OnHighlightClickListener listener) {
		clickListener = listener;
	}

	public void setPaintColor(int color) {
		paintColor = color;
	}

	public void setEnableCreatBottle(boolean enable) {
		enableBottle = enable;
	}

	/**
	 * Stores the reading bounds and menu geometry, picks a provisional top, and then registers the
	 * layout listener, which recomputes the final top and position from the selection.
	 */
	public void setParams(int left, int top, int width, int height, TwoPointF touchRect, int viewTop, int viewBottom, int pageType, int selectTop, int selectBottom) {
		this.viewTop = viewTop;
		this.viewBottom = viewBottom;
		menuLeft = left;
		menuWidth = width;
		menuHeight = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DIP);
		float touchTop = touchRect.mPoint1.y + heightPx / 2;
		// The shift binds more loosely than the minus, so the fallback is (viewBottom -
		// menuHeight) / 2; for example, with viewBottom 2000 and menuHeight 243 it gives 1757 >> 1
		// = 878, used when the touch point is above 0 or below viewBottom.
		menuTop = (int) (touchTop < 0 || touchTop > viewBottom ? viewBottom - menuHeight >> 1 : touchTop);
		position = pageType;
		addLayoutListener(touchRect, viewTop, viewBottom, pageType, selectTop, pageType, true);
	}

	/**
	 * Only in eraser mode is the selector shown, with a dot in the current color, and unknown
	 * colors show orange; otherwise the selector is hidden.
	 */
	private void updateSelectorIcon() {
		if (showRubber) {
			colorSelector.setVisibility(View.VISIBLE);
			Resources resources = getResources();
			Drawable drawable;
			switch (paintColor) {
				case -36352:
					drawable = resources.getDrawable(R.drawable.highlight_color_orange);
					break;
				case -6004769:
					drawable = resources.getDrawable(R.drawable.highlight_color_purple);
					break;
				case -12408335:
					drawable = resources.getDrawable(R.drawable.highlight_color_blue);
					break;
				case -11093194:
					drawable = resources.getDrawable(R.drawable.highlight_color_green);
					break;
				default:
					drawable = resources.getDrawable(R.drawable.highlight_color_orange);
					break;
			}
			if (null != drawable) {
				int dp = Util.dipToPixel(getContext(), 24);
				drawable.setBounds(0, 0, dp, dp);
				colorSelector.setCompoundDrawables(null, drawable, null, null);
			}
		} else {
			colorSelector.setVisibility(View.GONE);
		}
	}

	/**
	 * A menu above the selection gets the open_bottom animation and one below gets open_top; the
	 * middle position keeps whatever animation was already loaded.
	 */
	private void updateOpenAnimation() {
		dictMidLayout.setPosition(position);
		if (position == SHOW_WINDOW_POS_TOP) {
			openAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_bottom);
			openAnimation.setDuration(300);
		} else if (position == SHOW_WINDOW_POS_BOTTOM) {
			openAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
			openAnimation.setDuration(300);
		}
	}


	public void setShowRubber(boolean showRubber) {
		this.showRubber = showRubber;
	}

	/**
	 * Applies menuTop and menuHeight. A placement that is not in the middle and is taller than the
	 * last one grows over 100 ms; any other placement is set at once, and the middle one also
	 * plays openAnimation.
	 */
	private void animateMenu(boolean isMiddle, final int position) {
		if (!isMiddle && prevHeight < menuHeight) {
			if (sizeAnimator != null && sizeAnimator.isRunning()) {
				return;
			}
			menuView.setVisibility(View.VISIBLE);
			final int startHeight = prevHeight;
			final int endHeight = menuHeight;
			final int startTop = prevTop;
			final int endTop = menuTop;
			// Height goes from prevHeight to menuHeight; for example, from 0 to 600 with the top
			// going from 0 to 400 gives height 300 and top 200 at fraction 0.5.
			sizeAnimator = ValueAnimator.ofFloat(startHeight, endHeight);
			sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (float) (animation.getAnimatedValue());
					float fraction = animation.getAnimatedFraction();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth, (int) value);
					params.leftMargin = menuLeft;
					// A menu above the selection moves its top along with its height so that its
					// bottom stays near the selection; a menu below keeps its top fixed at endTop
					// and grows downward.
					if (position == SHOW_WINDOW_POS_TOP || position == SHOW_WINDOW_POS_MIDDLE) {
						params.topMargin = (int) (startTop + (endTop - startTop) * fraction);
					} else {
						params.topMargin = endTop;
					}
					menuView.setLayoutParams(params);
				}
			});
			sizeAnimator.setDuration(100);
			sizeAnimator.start();
			// Recorded when the animation starts, not when it ends, so the next call compares
			// against the target size.
			prevHeight = menuHeight;
			prevTop = menuTop;
			return;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth, menuHeight);
		params.leftMargin = menuLeft;
		params.topMargin = menuTop;
		menuView.setLayoutParams(params);
		menuView.setVisibility(View.VISIBLE);
		if (isMiddle) {
			menuView.startAnimation(openAnimation);
		}
		prevHeight = menuHeight;
		prevTop = menuTop;
	}

	/**
	 * Sends one analytics exposure for the pop-up with a single button resource; setDictText calls
	 * it whenever it decides on the translate button's visibility.
	 */
	private void sendExposeEvent() {
		EventMapData eventMapData = new EventMapData();
		eventMapData.page_type = "reading";
		eventMapData.page_key = pageKey;
		eventMapData.page_name = pageName;
		eventMapData.cli_res_type = "expose";
		eventMapData.station_uid = "";
		ExposeBlock exposeBlock = new ExposeBlock();
		exposeBlock.id = "";
		exposeBlock.name = "划线主题弹窗";
		exposeBlock.type = "window";
		exposeBlock.pos = "";
		exposeBlock.res = new ArrayList<>();
		BlockRes blockRes = new BlockRes();
		blockRes.id = "";
		blockRes.name = "";
		blockRes.type = "btn";
		blockRes.pos = "";
		exposeBlock.res.add(blockRes);
		eventMapData.blocks = new ArrayList<>();
		eventMapData.blocks.add(exposeBlock);
		Util.showEvent(eventMapData, false);
	}

	public View dictBy1;
	/**
	 * Turns the tapped view's id into a menu id and passes it to clickListener. msg starts at 0,
	 * the value of MENU_ID_PAN, so an unlisted id sends that value.
	 */
	public View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int msg = 0;
			switch (v.getId()) {
				// Opening the color panel is handled here and returns early, so the listener is
				// not told about it.
				case R.id.highlight_color_selector:
					updateColorSelection();
					showColorPanel();
					return;
				case R.id.tex_read_highlight_pan:
					msg = OnHighlightClickListener.MENU_ID_PAN;
					break;
				// Each color button updates paintColor first, so later line-button taps and
				// selector icons use the new color.
				case R.id.tex_read_highlight_orange:
					msg = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
					paintColor = -36352;
					updateColorSelection();
					break;
				case R.id.tex_read_highlight_green:
					msg = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
					paintColor = -11093194;
					updateColorSelection();
					break;
				case R.id.tex_read_highlight_blue:
					msg = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
					paintColor = -12408335;
					updateColorSelection();
					break;
				case R.id.tex_read_highlight_purple:
					msg = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
					paintColor = -6004769;
					updateColorSelection();
					break;
				// Priority: eraser mode sends RUBBER; otherwise reader-dictionary windows send
				// COLOR_LINE; otherwise the id matching paintColor is sent, with orange for
				// unknown colors.
				case R.id.tex_read_highlight_line_clear:
					if (showRubber) {
						msg = OnHighlightClickListener.MENU_ID_RUBBER;
					} else if (fromReaderDict) {
						msg = OnHighlightClickListener.MENU_ID_COLOR_LINE;
					} else {
						switch (paintColor) {
							case -11093194:
								msg = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
								break;
							case -12408335:
								msg = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
								break;
							case -6004769:
								msg = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
								break;
							default:
								msg = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
						}
					}
					break;
				case R.id.tex_read_highlight_note:
					msg = OnHighlightClickListener.MENU_ID_NOTE;
					break;
				case R.id.tex_read_highlight_copy:
					msg = OnHighlightClickListener.MENU_ID_COPY;
					break;
				case R.id.tex_read_highlight_err:
					msg = OnHighlightClickListener.MENU_ID_ERROR;
					break;
				case R.id.tex_read_highlight_share:
					msg = OnHighlightClickListener.MENU_ID_SHARE;
					break;
				case R.id.tex_read_highlight_dict_layout:
					msg = OnHighlightClickListener.MENU_ID_DICT;
					break;
				case R.id.tex_read_highlight_knowledge:
					msg = OnHighlightClickListener.MENU_ID_KNOWLEDGE;
					break;
				// The translate button starts a menu lookup and logs a click; as the last case it
				// falls out of the switch, so the listener also receives MENU_ID_TRANSLATE.
				case R.id.tex_read_highlight_transalte:
					msg = OnHighlightClickListener.MENU_ID_TRANSLATE;

					translateWord(true);
					EventMapData eventMapData = new EventMapData();
					eventMapData.page_type = "reading";
					eventMapData.page_key = pageKey;
					eventMapData.page_name = pageName;
					eventMapData.cli_res_type = "btn";
					eventMapData.cli_res_name = "";
					eventMapData.block_type = "window";
					eventMapData.block_name = "划线主题弹窗";
					eventMapData.station_uid = "";
					Util.clickEvent(eventMapData, false);
			}
			clickListener.onClick(msg);
		}
	};

	@Override
	public void onEnterAnimation() {
	}

	@Override
	public void onCloseAnimation() {
	}

	/**
	 * Ids passed to onClick; the receiver switches on these fixed ints, so changing a value
	 * changes which action runs.
	 */
	public interface OnHighlightClickListener {
		int MENU_ID_PAN = 0;
		int MENU_ID_COLOR_ORGANGE = 1;
		int MENU_ID_COLOR_GREEN = 2;
		int MENU_ID_COLOR_BLUE = 3;
		int MENU_ID_COLOR_PURPLE = 4;
		int MENU_ID_RUBBER = 5;
		int MENU_ID_NOTE = 6;
		int MENU_ID_COPY = 7;
		int MENU_ID_ERROR = 8;
		int MENU_ID_SHARE = 9;
		int MENU_ID_DICT = 10;
		int MENU_ID_COLOR_LINE = 11;
		int MENU_ID_KNOWLEDGE = 12;
		int MENU_ID_TRANSLATE = 13;
		int MENU_ID_CREAT_BOTTLE = 14;

		void onClick(int msg);
	}

	/**
	 * Hit-tests against menuView's current bounds in its parent's coordinates, truncating the
	 * touch coordinates to whole pixels; onTouchEvent relies on it while the guide runs.
	 */
	@Override
	public boolean contains(float x, float y) {
		Rect menuBound = new Rect(menuView.getLeft(), menuView.getTop(), menuView.getRight(), menuView.getBottom());
		return menuBound.contains((int) x, (int) y);
	}

	/**
	 * Does nothing before build has inflated errorButton.
	 */
	public void hideError() {
		if (errorButton != null) {
			errorButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Passing false records the guideDict preference as true.
	 */
	public void setDictGuide(boolean guide) {
		if (!guide) {
			SPHelperTemp.getInstance().setBoolean("guideDict", true);
		}
		dictGuide = guide;
	}

	public View.OnClickListener dictClickListener;

	public void setDictListener(View.OnClickListener listener) {
		dictClickListener = listener;
	}

	/**
	 * While the guide animation runs, every touch is taken from the children, so no button fires
	 * during it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (guideHighlightShown) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * During the guide, touches inside the menu are consumed here; touches outside it still reach
	 * the parent's handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (guideHighlightShown && contains(event.getX(), event.getY())) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Works out the dictionary setup and then starts the lookup. The IDict comes from plugin_dict2
	 * when isInstall passes, without the meta-file check. Nothing happens unless plugin_dict or
	 * plugin_dict2 fully passes its installed check. The dictionary panel is hidden when the
	 * switch is off or the plugin_dict2 meta version is below 4.0, for example 3.5.
	 */
	public void setDictText(String text) {
		DictPlugin2 dictPlugin = (DictPlugin2) PluginFactory.createPlugin("plugin_dict2");
		DictPlugin pluginOnline = (DictPlugin) PluginFactory.createPlugin("plugin_dict");
		PluginRely.IDict dictPluginS = null;
		if (dictPlugin != null && dictPlugin.isInstall(0, false)) {
			dictPluginS = dictPlugin.getDict();
		}
		if (isLocalDictInstalled(pluginOnline) || isDictInstalled(dictPlugin)) {
			boolean hideDictSupport = !SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true);
			if (!hideDictSupport && dictPlugin != null && dictPlugin.getPluginMeta() != null) {
				Double version = dictPlugin.getPluginMeta().getVersion();
				if (version < 4.0) {
					hideDictSupport = true;
				}
			}
			setDictText(text, dictPluginS, true, hideDictSupport);
		}
	}

	/**
	 * Resets the lookup state for text and then decides among several paths: hide the panel,
	 * cancel for a lone symbol, offer the translate button only, or look the text up
	 * automatically. The cancelled paths call TranslateCancel(null), which removes any loading
	 * row.
	 */
	public void setDictText(String text, final PluginRely.IDict dictPlugin, boolean autoTranslate, boolean hideDictSupport) {
		if (StringUtil.isEmpty(text)) {
			return;
		}
		hasDict = true;
		selectedWord = text;
		this.autoTranslate = autoTranslate;
		this.dictPlugin = dictPlugin;
		translateFlagFromMenu = false;

		translating = false;
		baidu.setText(dictPlugin == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
		DictTranslateWordListener listener = new DictTranslateWordListener(text);
		listener.setIsCiBa(dictPlugin == null);

		isCached = StringUtil.isChinese(text);

		// 不显示词典内容
		if (hideDictSupport) {
			listener.TranslateCancel(null);
			translateButton.setVisibility(View.GONE);
			return;
		}

		// A single character that StringUtil.isSymbol accepts is never looked up.
		if (text.length() == 1 && StringUtil.isSymbol(text.charAt(0))) {
			listener.TranslateCancel(null);
			translateButton.setVisibility(View.GONE);
			return;
		}

		// Without automatic lookup, Chinese text gets no translate button; other text gets one
		// when plugin_dict2 is installed, together with an exposure event.
		if (!autoTranslate) {
			if (isCached) {
				listener.TranslateCancel(null);
				translateButton.setVisibility(View.GONE);
				return;
			}
			listener.TranslateCancel(null);
			initDictIcon();
			sendExposeEvent();
			return;
		}

		// In automatic mode, Chinese text is looked up and also offered the translate button,
		// while other text loses the button and is skipped beyond
		// DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT characters.
		if (isCached) {
			initDictIcon();
			sendExposeEvent();
		}  else{
			translateButton.setVisibility(View.GONE);

			if (!StringUtil.isEmpty(selectedWord) && selectedWord.length() > DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT) {
				listener.TranslateCancel(null);
				return;
			}
		}
		listener.showTranslatingView();

		if (dictPlugin == null) {
			DictWrapper.translateWord(text, listener);
		} else {
			dictPlugin.translateWord(text, listener);
		}

		// Set after the lookup is sent; showResultText then shows the word as the title while
		// results are still loading.
		translating = true;
		listener.showResultText();
	}

	/**
	 * Callback for a single lookup; it keeps the word for the title and the web search, and writes
	 * results into the outer window's dictionary views.
	 */
	public class DictTranslateWordListener implements TranslateWordListener {

		public String word;
		public boolean isCiBa;
		public String supportBy;

		public DictTranslateWordListener(String word) {
			this.word = word;
		}

		public void setIsCiBa(boolean isCiBa) {
			this.isCiBa = isCiBa;
		}

		public void setSupportBy(String supportBy) { 
			this.supportBy = supportBy;
		}

		/**
		 * Removes the loading row if it is present and clears translatingNow, so showSupportBy can
		 * show the source label again.
		 */
		private void hideTranslatingView() {
			translatingNow = false;
			View sdkContainer = dictContainer.findViewById(R.id.id_dict_translate_loading);
			if (sdkContainer != null) {
				dictContainer.removeView(sdkContainer);
			}
			LOG.D("dict_debug", "hideTranslatingView mLayoutDict Height= " + dictContainer.getHeight());
		}

		/**
		 * Clears the panel and shows a single loading row. The same loadingView is reused by every
		 * lookup and is inflated with the application context the first time.
		 */
		private void showTranslatingView() {
			if (dictContainer == null) {
				return;
			}

			if (loadingView == null) {
				loadingView = View.inflate(PluginRely.getAppContext(), R.layout.read_highlight_dict_item, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				loadingView.setLayoutParams(lp);
			}

			translatingNow = true;
			loadingView.setId(R.id.id_dict_translate_loading);
			loadingView.findViewById(R.id.dict_top_divider).setVisibility(View.GONE);
			loadingView.findViewById(R.id.dict_pron).setVisibility(View.GONE);
			TextView dictContent = (TextView) loadingView.findViewById(R.id.dict_content);
			loadingView.findViewById(R.id.dict_lang).setVisibility(View.GONE);
			dictContent.setText("");

			// Clearing first also detaches loadingView from an earlier lookup, because addView
			// throws if the view still has a parent.
			dictContainer.removeAllViews();
			dictContainer.addView(loadingView);
			dictSupportText.setVisibility(View.INVISIBLE);
		}

		/**
		 * Adds one row per spelling. The row shows the spelling in brackets with a divider only
		 * when needShowSplitLine is set, and content made of the meanings line by line, each
		 * followed by its mWords entry when isCiBa is false, then phrase, antonym, synonym, usage
		 * and sentences. For example, meanings "a" and "b" with isCiBa true give "a\nb".
		 */
		private void addCcMeans(DictParaphrasisInfo.CCMeanInfo mCCInfo, boolean needShowSplitLine) {
			if (mCCInfo.mSpells == null) {
				return;
			}
			for (int i = 0; i < mCCInfo.mSpells.length; i++) {
				DictParaphrasisInfo.CCSpell spell = mCCInfo.mSpells[i];
				View ccView = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
				View topDivider = ccView.findViewById(R.id.dict_top_divider);
				TextView pron = (TextView) ccView.findViewById(R.id.dict_pron);
				if (mCCInfo != null && !TextUtils.isEmpty(spell.mSpell)) {
					String phonetic = "[" + spell.mSpell + "] ";
					pron.setText(phonetic);
					if (needShowSplitLine) {
						topDivider.setVisibility(View.VISIBLE);
					} else {
						topDivider.setVisibility(View.GONE);
					}
				} else {
					pron.setVisibility(View.GONE);
					topDivider.setVisibility(View.GONE);
				}
				String tvStr = "";
				if (spell.mMeans != null && spell.mMeans.length > 0) {
					for (int j = 0; j < spell.mMeans.length; j++) {
						String mean = spell.mMeans[j];
						if (!TextUtils.isEmpty(mean)) {
							if (j != 0) {
								tvStr += "\n";
							}
							tvStr += mean;
							if (!isCiBa) {
								// When isCiBa is false, mWords must have at least as many entries
								// as mMeans.
								String word = spell.mWords[j];
								if (!TextUtils.isEmpty(word)) {
									tvStr += "\n";
									tvStr += "";
									tvStr += word;
								}
							}
						}
					}
				}
				if (!TextUtils.isEmpty(spell.mPhrase)) {
					tvStr += "\n";
					tvStr += "";
					tvStr += spell.mPhrase;
				}
				if (!TextUtils.isEmpty(spell.mAntonym)) {
					tvStr += "\n";
					tvStr += "";
					tvStr += spell.mAntonym;
				}
				if (!TextUtils.isEmpty(spell.mSynonym)) {
					tvStr += "\n";
					tvStr += "";
					tvStr += spell.mSynonym;
				}
				if (!TextUtils.isEmpty(spell.mUsage)) {
					tvStr += "\n";
					tvStr += "";
					tvStr += spell.mUsage;
				}
				if (!TextUtils.isEmpty(spell.mSentences)) {
					tvStr += "\n";
					tvStr += "";
					tvStr += spell.mSentences;
				}
				TextView content = (TextView) ccView.findViewById(R.id.dict_content);
				//设置语种图标
				ccView.findViewById(R.id.dict_lang).setVisibility(View.VISIBLE);
				// A spelling with no text hides its content view but the row is still added.
				if (TextUtils.isEmpty(tvStr)) {
					content.setVisibility(View.GONE);
				} else {
					content.setText(tvStr);
				}
				dictContainer.addView(ccView);
			}
		}

		/**
		 * Draws a structured result: the spelling rows come first, then, if present, the ybs
		 * entries with pronunciations, inflected forms and parts of speech. A null result only
		 * requests layout.
		 */
		private void showParaphrasis(DictParaphrasisInfo info) {
			hideTranslatingView();
			if (info == null) {
				hasDict = true;
				dictLayout.requestLayout();
				return;
			}

			BEvent.event("auto_exp", 1);

			dictContainer.removeAllViews();
			int i;

			// The mCCInfos array takes precedence, and only its entries after the first get a
			// divider; mCCInfo is used only when the array is null.
			if (info.mCCInfos != null) {
				for (i = 0; i < info.mCCInfos.length; i++) {
					DictParaphrasisInfo.CCMeanInfo ccMeanInfo = info.mCCInfos[i];
					if (ccMeanInfo != null) {
						addCcMeans(ccMeanInfo, i > 0);
					}
				}
			} else {
				DictParaphrasisInfo.CCMeanInfo mCCInfo = info.mCCInfo;
				if (mCCInfo != null && mCCInfo.mSpells != null) {
					addCcMeans(mCCInfo, false);
				}
			}

			if (info.mYbsInfos != null) {
				// The tiled divider depends on the single mCCInfo having spellings, even when the
				// rows above came from mCCInfos.
				DictParaphrasisInfo.CCMeanInfo mCCInfo = info.mCCInfo;
				if (mCCInfo != null && mCCInfo.mSpells != null) {
					// The divider is a one-pixel-high bitmap tiled across, with 5-dip vertical and
					// 12-dip horizontal margins.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dict_h_line);
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					bd.setTileModeX(Shader.TileMode.REPEAT);
					bd.setDither(true);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					lp.topMargin = Util.dipToPixel(getContext(), 5);
					lp.bottomMargin = Util.dipToPixel(getContext(), 5);
					lp.leftMargin = Util.dipToPixel(getContext(), 12);
					lp.rightMargin = Util.dipToPixel(getContext(), 12);
					View divider = new View(getContext());
					divider.setBackgroundDrawable(bd);
					divider.setLayoutParams(lp);
					dictContainer.addView(divider, lp);
				}

				// Counts entries that showed a pronunciation line, so only the second and later
				// such entries get a top divider.
				int cdtNum = 0;
				for (DictParaphrasisInfo.DictYbsInfo ybsInfo : info.mYbsInfos) {
					View ybsView = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
					TextView pron = (TextView) ybsView.findViewById(R.id.dict_pron);
					View topDivider = ybsView.findViewById(R.id.dict_top_divider);
					String tvStr = "";
					String pronStr = "";
					if (!TextUtils.isEmpty(ybsInfo.mDjFy)) {
						pronStr += "" + ybsInfo.mDjFy + "] ";
					}
					if (!TextUtils.isEmpty(ybsInfo.mKkFy)) {
						pronStr += "" + ybsInfo.mKkFy + "]";
					}
					if (!TextUtils.isEmpty(ybsInfo.mCoFy)) {
						pronStr += "[" + ybsInfo.mCoFy + "]";
					}
					// The same inflected forms are appended to every entry, after a newline,
					// whenever at least one of them is present.
					if (info.mBxInfo != null) {
						if (!TextUtils.isEmpty(info.mBxInfo.mPast) || !TextUtils.isEmpty(info.mBxInfo.mIng) ||
								!TextUtils.isEmpty(info.mBxInfo.mDone) || !TextUtils.isEmpty(info.mBxInfo.mThird) ||
								!TextUtils.isEmpty(info.mBxInfo.mPl)) {
							pronStr += "\n";
						}
						if (!TextUtils.isEmpty(info.mBxInfo.mPast)) {
							pronStr += "" + info.mBxInfo.mPast;
						}
						if (!TextUtils.isEmpty(info.mBxInfo.mIng)) {
							pronStr += "" + info.mBxInfo.mIng;
						}
						if (!TextUtils.isEmpty(info.mBxInfo.mDone)) {
							pronStr += "" + info.mBxInfo.mDone;
						}
						if (!TextUtils.isEmpty(info.mBxInfo.mThird)) {
							pronStr += "" + info.mBxInfo.mThird;
						}
						if (!TextUtils.isEmpty(info.mBxInfo.mPl)) {
							pronStr += "" + info.mBxInfo.mPl;
						}
					}

					if (TextUtils.isEmpty(pronStr)) {
						pron.setVisibility(View.GONE);
					} else {
						pron.setText(pronStr);
						if (cdtNum > 0) {
							topDivider.setVisibility(View.VISIBLE);
						} else {
							topDivider.setVisibility(View.GONE);
						}
						cdtNum++;
					}

					if (ybsInfo.mCxsInfo != null) {
						// Parts of speech are separated by newlines, each part's label on its own
						// line before its meanings; every mJxs array must be non-null.
						for (i = 0; i < ybsInfo.mCxsInfo.length; i++) {
							DictParaphrasisInfo.DictCxsInfo cxsInfo = ybsInfo.mCxsInfo[i];
							if (i != 0) {
								tvStr += "\n";
							}
							if (!TextUtils.isEmpty(cxsInfo.mCx)) {
								tvStr += cxsInfo.mCx + "\n";
							}
							for (int j = 0; j < cxsInfo.mJxs.length; j++) {
								tvStr += cxsInfo.mJxs[j];
								if (j < cxsInfo.mJxs.length - 1) {
									tvStr += "";
								}
							}
						}
						TextView content = (TextView) ybsView.findViewById(R.id.dict_content);
						//设置语种图标
						ybsView.findViewById(R.id.dict_lang).setVisibility(View.VISIBLE);
						content.setText(tvStr);
					}
					// An entry with neither pronunciation nor meaning text is left out.
					if (!TextUtils.isEmpty(pronStr) || !TextUtils.isEmpty(tvStr)) {
						dictContainer.addView(ybsView);
					}
				}
			}

			// Title, source label and re-placement run only after all rows are added, so the
			// measurement sees the final content.
			showResultText();
			showSupportBy();
			hasDict = true;
			updateDictPosition();
		}

		/**
		 * Sets the title to the listener's word and shows the scroll and the title; it also
		 * refreshes the icon-row shadows, since the menu's size may have changed.
		 */
		private void showResultText() {
			if (dictTitleView != null) {
				dictTitleView.setText(word);
			}

			if (dictScroll != null) {
				dictScroll.setVisibility(View.VISIBLE);
				if (dictTitleView != null) {
					dictTitleView.setVisibility(View.VISIBLE);
					if (baikeButton != null) {
						bindScrollListener();
					}
				}
			}
		}

		/**
		 * Shows the result-source label 100 ms later and decides whether tapping it opens a web
		 * search. The label stays hidden while loading or when Device.getNetType() returns -1.
		 */
		private void showSupportBy() {
			if (translatingNow || Device.getNetType() == -1) {
				dictSupportText.setVisibility(View.INVISIBLE);
				return;
			}
			if (dictSupportText.getVisibility() != View.VISIBLE) {
				IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dictSupportText.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
			String txt;
			if (dictPlugin == null) {
				txt = PluginRely.getAppContext().getString(R.string.high_line_dict_by);
			} else {
				txt = dictPlugin.translateSupportBy();
			}
			this.setSupportBy(txt);
			dictSupportText.setText(txt);

			// Automatic lookups of Chinese text that were not started from the menu get no tap
			// action; every other case gets the arrow icon, an exposure event and a click handler.
			if (isCached && autoTranslate && !translateFlagFromMenu) {
				dictSupportText.setOnClickListener(null);
			} else {
				Drawable click = getResources().getDrawable(R.drawable.icon_dict_click);
				click.setBounds(0, 0, Util.dipToPixel2(12), Util.dipToPixel2(12));
				dictSupportText.setCompoundDrawables(null, null, click, null);
				EventMapData eventMapData = new EventMapData();
				eventMapData.page_type = "reading";
				eventMapData.page_key = pageKey;
				eventMapData.page_name = pageName;
				eventMapData.cli_res_type = "expose";
				eventMapData.station_uid = "";
				ExposeBlock exposeBlock = new ExposeBlock();
				exposeBlock.id = "";
				exposeBlock.name = "查看百度翻译";
				exposeBlock.type = "window";
				exposeBlock.pos = "";
				exposeBlock.res = new ArrayList<>();
				BlockRes blockRes = new BlockRes();
				blockRes.id = "";
				blockRes.name = "查看百度翻译";
				blockRes.type = "translate";
				blockRes.pos = "";
				exposeBlock.res.add(blockRes);
				eventMapData.blocks = new ArrayList<>();
				eventMapData.blocks.add(exposeBlock);
				Util.showEvent(eventMapData, false);

				dictSupportText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPage();
					}

					// Opens the search page for the word with the right icon hidden and a slide-in
					// transition, then logs the click; if encoding fails the raw word is used,
					// though UTF-8 is always supported in Java.
					private void openPage() {
						String domainKey = "";
						if (isCached) {
							domainKey = "";
						}
						String lang = "";
						if (isCached) {
							lang = "";
						}
						String text = word;
						try {
							text = URLEncoder.encode(word, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String baiduUrl = "" + domainKey + "/" + lang + "/" + text;
						Bundle bundle = new Bundle();
						bundle.putBoolean("hideRightIcon", true);
						WebPageOpener.open(PluginRely.getCurrActivity(), baiduUrl, false, bundle);
						Util.overridePendingTransition(PluginRely.getCurrActivity(), R.anim.options_panel_enter, 0);
						EventMapData eventMapData = new EventMapData();
						eventMapData.page_type = "reading";
						eventMapData.page_key = pageKey;
						eventMapData.page_name = pageName;
						eventMapData.cli_res_type = "btn";
						eventMapData.cli_res_name = "查看百度翻译";
						eventMapData.cli_res_pos = "window";
						eventMapData.block_name = "划线主题弹窗";
						eventMapData.station_uid = "";
						Util.clickEvent(eventMapData, false);
					}
				});
			}
		}

		/**
		 * Rewrites the loading row in place. With no network it shows a retry text whose tap calls
		 * translateWord(false) on the window's current selectedWord; otherwise it clears the text
		 * and removes the tap action.
		 */
		private void showNetworkError() {
			translatingNow = false;
			View sdkContainer = dictContainer.findViewById(R.id.id_dict_translate_loading);
			if (sdkContainer != null) {
				sdkContainer.findViewById(R.id.dict_lang).setVisibility(View.GONE);
				TextView dictContent = (TextView) sdkContainer.findViewById(R.id.dict_content);
				if (NetworkUtil.isNetworkInvalid()) {
					dictContent.setText("网络不可用，点击重试");
					dictContent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							translateWord(false);
						}
					});
				} else {
					dictContent.setText("");
					dictContent.setOnClickListener(null);
				}
			}
		}

		/**
		 * A non-empty message keeps the loading row and writes either the message or the retry
		 * prompt into it, and always shows the title. A null or empty message simply removes the
		 * loading row.
		 */
		public void TranslateCancel(String msg) {
			if (!StringUtil.isEmpty(msg)) {
				translatingNow = false;
				View sdkContainer = dictContainer.findViewById(R.id.id_dict_translate_loading);
				if (sdkContainer != null) {
					TextView dictContent = (TextView) sdkContainer.findViewById(R.id.dict_content);
					sdkContainer.findViewById(R.id.dict_lang).setVisibility(View.GONE);

					if (NetworkUtil.isNetworkInvalid()) {
						dictContent.setText("网络不可用，点击重试");
						dictContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								translateWord(false);
							}
						});
					} else {
						dictContent.setText(msg);
						showSupportBy();
					}
				}
				showResultText();
			} else {
				hideTranslatingView();
			}

			hasDict = true;
			dictLayout.requestLayout();
		}

		/**
		 * Shows the network error or a blank result and logs the automatic lookup with 0, where
		 * successful results log 1.
		 */
		@Override
		public void TranslateError() {
			showNetworkError();
			showResultText();
			hasDict = true;
			dictLayout.requestLayout();

			BEvent.event("auto_exp", 0);
		}

		/**
		 * Adds a ready-made result view; unlike showParaphrasis it does not re-place the menu, and
		 * a null view only requests layout.
		 */
		@Override
		public void TranslateOk(View view) {
			hideTranslatingView();
			if (view == null) {
				hasDict = true;
				dictLayout.requestLayout();
				return;
			}

			BEvent.event("auto_exp", 1);

			dictContainer.addView(view);
			showResultText();
			showSupportBy();
			hasDict = true;

		}

		/**
		 * Rendering is posted to the application handler with a DICT_ANIMATION_DURATION delay
		 * instead of running inside the callback.
		 */
		@Override
		public void TranslateOk(final DictParaphrasisInfo info) {
			IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showParaphrasis(info);
				}
			}, DICT_ANIMATION_DURATION);
		}

	}

	/**
	 * Registers a one-shot layout listener on dictContainer so the menu is measured and placed
	 * again after the new dictionary content is laid out.
	 */
	private void updateDictPosition() {
		int maxWidth = Util.dipToPixel(PluginRely.getAppContext(), 10);
		int padding = Util.dipToPixel(PluginRely.getAppContext(), 60);
		int arrowHeight = Util.dipToPixel(PluginRely.getAppContext(), 5);
		addLayoutListener(anchorPoint, viewTop, viewBottom, position, arrowHeight, maxWidth, false);
	}

	private void addLayoutListener(final TwoPointF p, final int HighlightViewTop, final int viewBottom, final int position, final int arrowHeight, final int maxWidth, final boolean isLandScreen) {
		final ViewTreeObserver observer = dictContainer.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new WindowReadHighlight$3(this, observer, HighlightViewTop, maxWidth, viewBottom, p, arrowHeight, isLandScreen));
	}

	/**
	 * Shows the left scroll shadow once the icon row is dragged at least 1 px from the start.
	 * After layout, a row that can still scroll right gets the right shadow, and a row that fits
	 * hides both. Calling it again replaces the single touch listener.
	 */
	private void bindScrollListener() {
		iconScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (v.getScrollX() < 1) {
						shadowLeft.setVisibility(View.INVISIBLE);
					} else {
						shadowLeft.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});

		clearLineButton.post(new Runnable() {
			@Override
			public void run() {
				int direction = 1;
				if (iconScroll.canScrollHorizontally(direction)) {
					shadowLeft.setVisibility(View.INVISIBLE);
					shadowRight.setVisibility(View.VISIBLE);
				} else {
					shadowLeft.setVisibility(View.GONE);
					shadowRight.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Sets the shared status and hasDict. plugin_dict2 fully installed means INSTALLED, which
	 * turns into UPDATE when the stored version is below the newest, a download task exists and
	 * needUpdate agrees. Failing that, an installed plugin_dict gives INSTALLED_OLD when the
	 * stored plugin_dict2 version is below the newest (for example 0 against 2.0), and INSTALLED
	 * otherwise.
	 */
	private void checkDictStatus(){
		mInstallDictStatus = DICT_STATUS_UNINSTALL;
		DictPlugin2 dictp2 = (DictPlugin2) PluginFactory.createPlugin("plugin_dict2");
		if(dictp2!=null){
			if(dictp2.isInstall(0, false) && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2")+ "plugin.meta")){
				mInstallDictStatus = DICT_STATUS_INSTALLED;

				//已安装
				float installedVersion = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0);
				//最新版本
				double newestVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");

				if(installedVersion < newestVersion){
					String downloadPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
					if(FileDownloadManager.getInstance().getTask(downloadPath) != null){
						boolean update_ignoreVersion = dictp2.needUpdate(newestVersion);
						if(update_ignoreVersion){
							mInstallDictStatus = DICT_STATUS_UPDATE;
						}
					}
				}

			}
		}
		if(mInstallDictStatus == DICT_STATUS_UNINSTALL){
			PluginUpdateCheck dictPlugin = (DictPlugin)PluginFactory.createPlugin("plugin_dict");
			if(dictPlugin !=null){
				boolean installed = FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && dictPlugin.isInstall(0, false);
				if(installed){
					float cur_version = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0);
					double user_version = PluginUtil.getPluginNewestVersion("plugin_dict2");
					if( cur_version < user_version){
						mInstallDictStatus = DICT_STATUS_INSTALLED_OLD;
					} else{
						mInstallDictStatus = DICT_STATUS_INSTALLED;
					}
				}
			}
		}
		// hasDict is true only when no dictionary plugin passed the checks.
		if(DICT_STATUS_UNINSTALL == mInstallDictStatus){
			hasDict = true;
		} else{
			hasDict = false;
		}
	}

	/**
	 * Places the menu once its content (the dictionary too) has been laid out: as tall as the content needs,
	 * at most half the window, above the selection when it fits there, else below it, else in the middle.
	 * Of what addLayoutListener passes, the selection's points are used; the menu's own fields give the rest.
	 */
	private static class WindowReadHighlight$3 implements ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * Only the window, the observer it was registered on, and the selection points are kept.
		 */
		private final WindowReadHighlight window;
		private final ViewTreeObserver observer;
		private final TwoPointF points;

		WindowReadHighlight$3(WindowReadHighlight window, ViewTreeObserver observer, int viewTop, int maxWidth,
							  int viewBottom, TwoPointF points, int arrowHeight, boolean isLandScreen) {
			this.window = window;
			this.observer = observer;
			this.points = points;
		}

		/**
		 * Removes itself first so that each registration runs once, using the container's current
		 * observer if the original is no longer alive. For example, in a 2000 px window the height
		 * is capped at 1000; with content measuring 700 and the selection spanning 900 to 950, the
		 * menu goes above at top 200. With the selection at 500 to 600, 500 - 700 is negative, but
		 * 600 + 700 ≤ 2000, so the menu goes below at top 600.
		 */
		@Override
		public void onGlobalLayout() {
			(observer.isAlive() ? observer : window.dictContainer.getViewTreeObserver()).removeOnGlobalLayoutListener(this);
			int space = window.getHeight();
			int width = window.menuWidth > 0 ? window.menuWidth : window.widthPx;
			window.menuView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(window.heightPx, space / 2), MeasureSpec.AT_MOST));
			window.menuWidth = width;
			window.menuHeight = Math.max(window.heightPx, window.menuView.getMeasuredHeight());
			float selectTop = Math.min(points.mPoint1.y, points.mPoint2.y);
			float selectBottom = Math.max(points.mPoint1.y, points.mPoint2.y);
			if (selectTop - window.menuHeight >= 0) {
				window.position = SHOW_WINDOW_POS_TOP;
				window.menuTop = (int) selectTop - window.menuHeight;
			} else if (selectBottom + window.menuHeight <= space) {
				window.position = SHOW_WINDOW_POS_BOTTOM;
				window.menuTop = (int) selectBottom;
			} else {
				window.position = SHOW_WINDOW_POS_MIDDLE;
				window.menuTop = (space - window.menuHeight) / 2;
			}
			window.dictMidLayout.setPosition(window.position);
			// Only the middle placement plays openAnimation; the other two may grow from the
			// previous height instead.
			window.animateMenu(window.position == SHOW_WINDOW_POS_MIDDLE, window.position);
		}
	}
}
