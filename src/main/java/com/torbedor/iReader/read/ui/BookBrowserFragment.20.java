/*
 * Builds and shows a pop-up list of reader ideas anchored above or below a rectangle on the
 * reading page, using the fragment's public fields as shared state: layoutCore gives the page's
 * chapter span, commentLoader gives idea counts and lists, bookController gives the book id and
 * bottom-info flag, and bookView gives the measured size used for placement. showIdeaDialog picks
 * ideas either for the visible page span or for one anchor, and returns early when the count is
 * zero. It then assembles a RelativeLayout tree with an arrow, list, footer and bottom bar, sizes
 * it against the room beside the anchor, and hands it to a WindowIdea shown through mControl. List
 * loading always runs through showIdeaList, called once at once, again from the count tip and
 * again on scroll near the end. Closing the window notifies the idea manager and clears the
 * current window and ready-to-draw flag.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.IdeaListView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowIdea;
import ee.DeviceUtil;
import ee.ListHeightCalculator;
import fd.ViewStyleHelper;
import ic.BookBrowserController;
import java.math.BigDecimal;
import java.util.ArrayList;
import re.BookBrowserPresenter;
import va.IdeaMarkController;
import wa.IdeaBean;
import zc.FragmentListener;
import bc.DictPlugin;

/**
 * Reading-screen fragment whose public fields are read directly by the idea dialog below, so they
 * must be set before a dialog is requested; bookView in particular must already be measured,
 * because its height and width drive placement.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, FragmentListener, JNIChapterGraphKeywordCallback {

    public boolean fromShelf;
    public BookBrowserController bookController;
    public BookView bookView;
    public LayoutCore layoutCore;
    public JNINavigationCallback navigationCallback;
    public boolean isLoading;
    public DictPlugin dictPlugin;
    public IdeaMarkController commentLoader;
    public boolean readyToDraw;
    public float downX;
    public boolean ideaLoading;
    public boolean isFullScreen;
    public boolean guideShown;

    /**
     * Holds the most recent idea window created by showIdeaDialog; it is assigned just before the
     * window is shown.
     */
    public AbsWindow currentWindow2;

    /**
     * Set by showIdeaDialog to true for a page-span dialog (bShowAllIdea false) and to false for a
     * dialog opened on one anchor.
     */
    public boolean bottomWindowShifted;

    public String adReadStartKey = "ad_read_start";

    public BookHighLight highLight;
    public Rect visibleRect;

    public int lastChapterIndex3 = -1;
    public Time currentTime = new Time();
    /**
     * Starts at 1 and is reset to 1 whenever a dialog opens; the count tip's click handler also
     * resets it through setCurrentPageIndex before it loads again.
     */
    public int currentPageIndex = 1;

    /**
     * bShowAllIdea false queries the ideas of the visible page span; true queries one anchor,
     * where designID 1 treats xx as a highlight key id and designID -3 passes xx in the group-id
     * position, with y passed through to the queries and the all-ideas URL. Any other designID
     * leaves the count at zero, so nothing is shown. visibleRect is the anchor area in book-view
     * coordinates.
     */
    private final void showIdeaDialog(Rect visibleRect, final boolean bShowAllIdea, final int xx, final int y, final int designID) {

        // On a patch page no dialog is built; the tap only turns to the next page.
        if (layoutCore != null && layoutCore.isPatchPageCur()) {
            turnToNextPage();
            return;
        }
        // 每次都弹出来时初始化标志位
        currentPageIndex = 1;

        int ideaBeansSize = 0;
        ArrayList<IdeaBean> lstBeans = null;

        if (!bShowAllIdea) {
            if (commentLoader != null) {
                // Chapter indexes from the layout core are shifted by one before querying the
                // loader, e.g. a page whose minimum and maximum core chapter is 4 queries chapter
                // 5.
                int start = layoutCore.getPageMinChapterIndex() + 1;
                int end = layoutCore.getPageMaxChapterIndex() + 1;
                float startPercent = layoutCore.getPageMinPercentInChapter();
                float endPercent = layoutCore.getPageMaxPercentInChapter();

                // When the page crosses a chapter boundary only the start chapter is queried,
                // running from its start percent to the chapter end; e.g. a page from 0.9 of
                // chapter 5 into chapter 6 queries chapter 5 from 0.9 to 1.
                if (end != start)
                    endPercent = 1;

                // The count is taken only when the bottom info bar is enabled or present;
                // otherwise ideaBeansSize stays 0 and the method returns below even though a list
                // was fetched.
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar || bookController.hasBottomInfo()) {
                    ideaBeansSize = commentLoader.countChapterIdeas(start, startPercent, endPercent);
                }

                lstBeans = commentLoader.getChapterIdeas(start, startPercent, endPercent);
            }
        } else {

            if (designID == 1) {

                // When no highlight has key xx, groupId stays -1 and a null highlight goes to both
                // the count and the list queries.
                BookHighLight highLight = DBAdapter.getInstance().queryHighLightByKeyID(xx);

                double groupId = -1;
                if (highLight != null) {
                    groupId = highLight.getGroupId();
                }

                ideaBeansSize = commentLoader.countIdeas(y, groupId, highLight);
                lstBeans = commentLoader.getIdeas(y, groupId, highLight);

            } else if (designID == -3) {
                // A mark at this position suppresses the dialog: both values stay unset and the
                // count of 0 ends the method.
                if (!commentLoader.hasMark(y, xx)) {
                    ideaBeansSize = commentLoader.countIdeas(y, xx, null);
                    lstBeans = commentLoader.getIdeas(y, xx, null);
                }
            }
        }

        // Every path that produced no count ends here, including page mode with a null
        // commentLoader.
        if (ideaBeansSize == 0) {
            return;
        }

        // Number of ideas actually fetched, which can differ from ideaBeansSize, the total count
        // that later drives the all-ideas label.
        int ideaIds_size = lstBeans == null ? 0 : lstBeans.size();

        int bookViewHeight = bookView.getMeasuredHeight();
        int screenWidth = DeviceUtil.getScreenSize()[0];

        int bodyPadding = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);

        int listPadding = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);

        int left = screenWidth + bodyPadding;
        // innerWidth is both the pop-up width handed to WindowIdea and the range inside which the
        // arrow is clamped; left is the window's x position.
        int innerWidth = bookView.getMeasuredWidth() - left * 2;

        // Fixed dp sizes: 54 is the list height used when nothing is measured, 50 (distance) is
        // the bottom bar height, and 24 is the count tip height.
        int listItemHeight = Util.dipToPixel(getActivity(), 54);
        int distance = Util.dipToPixel(getActivity(), 50);
        int showAllIdeaHeight = Util.dipToPixel(getActivity(), 24);

        boolean nightTheme = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;

        final IdeaListView listView = new IdeaListView(getActivity());


        final View footerView = View.inflate(getActivity(), R.layout.dialog_idea_list_view_foot_layout, null);

        listView.setId(R.id.idea_dialog_listView);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The footer is added before setAdapter so it belongs to the list; its root_view
        // visibility later decides whether scrolling loads more.
        listView.addFooterView(footerView);

        IdeaListAdapter listAdapter = new IdeaListAdapter(lstBeans, nightTheme, bShowAllIdea);
        listView.setAdapter(listAdapter);

        if (ideaIds_size > 0) {
            showIdeaListFooterLoading(listView, footerView);
        }

        Bitmap iconOn = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_on);
        Bitmap iconOff = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_down);

        // paddingTop and, below, bottomHeight are integer fractions of the up-arrow bitmap height;
        // for a 46 px icon paddingTop is 46*10/23 = 20 and bottomHeight is 46*3/23 = 6.
        int paddingTop = iconOn.getHeight() * 10 / 23;

        final StringBuilder ideaIds = new StringBuilder();

        // Only ideas whose isOrthersIdea() is false are touched: private ones are subtracted from
        // ideaBeansSize and the rest contribute their unique to a comma-joined list. E.g. fetched
        // [public A, private B, other's C] with count 10 gives ideaIds "A" and count 9.
        for (int i = 0; i < ideaIds_size; i++) {
            IdeaBean b = lstBeans.get(i);
            if (!b.isOrthersIdea()) {

                if (b.isPrivate()) {
                    ideaBeansSize--;
                } else {
                    ideaIds.append(b.getUnique()).append(",");
                }
            }
        }

        // Drops the trailing comma; an empty builder stays empty and is passed on as an empty
        // string.
        if (ideaIds.length() > 0)
            ideaIds.deleteCharAt(ideaIds.length() - 1);

        boolean useViewList;

        if (ideaIds_size > 0)
            useViewList = true;
        else
            useViewList = false;

        // With no fetched ideas the list height is the fixed row height; otherwise
        // ListHeightCalculator measures it from the adapter, passing 3 and innerWidth.
        int listViewHeight = listItemHeight;
        if (useViewList) {
            listViewHeight = ListHeightCalculator.calculateHeight(listView, listAdapter, 3, innerWidth);
        }

        int bottomHeight = iconOn.getHeight() * 3 / 23;
        // Height wanted when the pop-up goes above: list, padding, down arrow, bottomHeight and
        // bar; e.g. 162 + 30 + 46 + 6 + 150 = 394.
        int bottomRelayoutHeight = listViewHeight + listPadding + iconOff.getHeight() + bottomHeight + distance;

        // Starts as the down-arrow width and is replaced by the up-arrow width in the below
        // branch; it centres the arrow and sets the window's pivot x.
        int arr_w_w = iconOff.getWidth();

        final TextView countTip = new TextView(getActivity());
        countTip.setGravity(Gravity.CENTER);
        countTip.setTextSize(13.5f);

        int textColor;
        if (nightTheme) {
            textColor = APP.getResources().getColor(R.color.color_dark_text_primary);
        } else {
            textColor = APP.getResources().getColor(R.color.color_common_text_primary);
        }

        countTip.setTextColor(textColor);

        RelativeLayout layout_parent = new RelativeLayout(getActivity());
        RelativeLayout layout_context = new RelativeLayout(getActivity());
        layout_context.setId(R.id.idea_dialog_bg_context_view);

        // 小三角
        ImageView arrowIcon = new ImageView(getActivity());
        arrowIcon.setId(R.id.idea_dialog_arrow_icon);

        RelativeLayout bottomLayout = new RelativeLayout(getActivity());
        View lineView = new View(getActivity());
        lineView.setBackgroundColor(getResources().getColor(R.color.color_common_text_tertiary));
        // A 1 px line across the top of the bottom bar.
        bottomLayout.addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        TextView showAllTips = new TextView(getActivity());
        showAllTips.setTextSize(14);
        showAllTips.setSingleLine();
        showAllTips.setGravity(Gravity.CENTER_VERTICAL);
        final String ideaListBottomTip = getResources().getString(R.string.idea_list_bottom_tip);
        showAllTips.setText(ideaListBottomTip);
        int clickTextColor = APP.getResources().getColor(nightTheme ? R.color.bookshelf_idea_night_click_color : R.color.color_common_text_tertiary);
        showAllTips.setTextColor(clickTextColor);
        LayoutParams bottomLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, distance);
        bottomLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomLayoutParams.leftMargin = Util.dipToPixel(getActivity(), 12);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int dimen = Util.dipToPixel(getContext(), 20);
        Drawable drawableLeftIcon = getResources().getDrawable(R.drawable.icon_idea_bottom_write);
        drawableLeftIcon.setBounds(0, 0, dimen, dimen);
        showAllTips.setCompoundDrawablePadding(Util.dipToPixel(getContext(), 5));
        showAllTips.setCompoundDrawables(drawableLeftIcon, null, null, null);
        bottomLayout.addView(showAllTips, bottomLayoutParams);
        // Final copy of lstBeans so both click listeners can capture it.
        final ArrayList<IdeaBean> ideaBeans = lstBeans;
        showAllTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChapterList(BookBrowserFragment.this, ideaBeans, bShowAllIdea, ideaListBottomTip, xx, designID);
            }
        });

        // The all-ideas button appears only in an anchored dialog whose remaining count, after
        // private ideas were subtracted, is above zero.
        if (ideaBeansSize > 0 && bShowAllIdea) {
            LinearLayout allIdea = new LinearLayout(getActivity());
            allIdea.setPadding(Util.dipToPixel2(getActivity(), 15), 0, Util.dipToPixel2(getActivity(), 15), 0);
            allIdea.setId(R.id.idea_dialog_bottom_all_idea);
            allIdea.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(getActivity());
            icon.setImageResource(R.drawable.icon_for_all_idea);
            icon.setPadding(0, Util.dipToPixel2(getActivity(), 1), 0, 0);

            allIdea.addView(icon);

            TextView textView = new TextView(getActivity());
            textView.setTextSize(14);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(Util.dipToPixel(getActivity(), 6), 0, 0, 0);
            textView.setTextColor(getResources().getColor(R.color.color_common_text_secondary));

            // Counts up to 15 get the plain label; larger counts are formatted into the label with
            // Util.getFormatNum.
            if (ideaBeansSize <= 15) {
                textView.setText(getResources().getString(R.string.idea_list_bottom_all_text));
            } else {
                textView.setText(String.format(getResources().getString(R.string.idea_list_bottom_text), Util.getFormatNum(ideaBeansSize)));
            }

            allIdea.addView(textView);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, distance);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomLayout.addView(allIdea, layoutParams);

            allIdea.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Repeated quick taps are ignored.
                    if (Util.inQuickClick()) {
                        return;
                    }

                    // The group id comes from the highlight with key xx, else from the first
                    // fetched idea, or from xx itself for designID -3. Going through BigDecimal
                    // prints the value without a fraction or exponent, e.g. a group id of 3.0
                    // becomes "3" rather than "3.0".
                    String groupIdString = "";

                    if (bShowAllIdea) {
                        if (designID == 1) {
                            BookHighLight highLightItem = DBAdapter.getInstance().queryHighLightByKeyID(xx);
                            if (highLightItem != null) {
                                groupIdString = String.valueOf(new BigDecimal(highLightItem.getGroupId()));
                            } else if (null != ideaBeans && ideaBeans.size() > 0) {
                                groupIdString = String.valueOf(new BigDecimal(ideaBeans.get(0).getGroupId()));
                            }
                        } else if (designID == -3) {
                            groupIdString = String.valueOf(new BigDecimal(xx));
                        }
                    }

                    // Without a group id the all-ideas page is not opened, but the dialog is still
                    // dismissed and the click still logged.
                    if (!TextUtils.isEmpty(groupIdString)) {
                        Intent intent = new Intent(getActivity(), ActivityOnline.class);//所有想法
                        String url = String.format(URL.URL_IDEA_NOTE_LIST, bookController.getBook().mBookID, y, groupIdString);
                        url = URL.appendURLParam(url);
                        intent.putExtra("url", url);
                        startActivityForResult(intent, 4099);
                        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    }
                    // Uses the same window id under which the dialog is shown further down.
                    mControl.dissmiss(900000002);

                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_name", "书籍阅读页");
                    params.put("page_key", String.valueOf(bookController.getBook().mBookID));
                    params.put("cli_res_type", "total_note");
                    params.put("cli_res_name", "全部想法");
                    params.put("block_name", "想法弹窗");
                    params.put("block_type", "window");
                    BEvent.clickEvent(params, true, null);
                }
            });

            View bottomDividerView = new View(getActivity());
            bottomDividerView.setBackgroundColor(ViewStyleHelper.withAlpha(getResources().getColor(R.color.colorPrimaryDark), 0.15f));
            // The divider is 1 dp wide, capped at 2 px, and sits left of the all-ideas button.
            LayoutParams bottomDividerParams = new LayoutParams(Math.min(2, Util.dipToPixel(getActivity(), 1)), LayoutParams.MATCH_PARENT);
            bottomDividerParams.topMargin = bottomDividerParams.bottomMargin = Util.dipToPixel(getActivity(), 8);
            bottomDividerParams.addRule(RelativeLayout.LEFT_OF, allIdea.getId());
            bottomLayout.addView(bottomDividerView, bottomDividerParams);
        }

        LayoutParams bodyParams;
        LayoutParams lp;

        int bodyY;
        int bodyHeight;
        float pivotY;
        boolean showBelow;

        // Room on each side of the anchor after padding; the pop-up goes below only when there is
        // strictly more room below, so equal room puts it above. E.g. view height 1800, anchor
        // 400..460, padding 30 gives 370 above and 1310 below, so below.
        int spaceAbove = visibleRect.top - listPadding;
        int spaceBelow = bookViewHeight - visibleRect.bottom - listPadding;

        if (spaceAbove < spaceBelow) {
            //显示在下方

            int downBottomHeight = listViewHeight + listPadding + iconOn.getHeight() + paddingTop + distance;

            // The below layout uses the up arrow, so its width replaces the down-arrow width for
            // centring.
            arr_w_w = iconOn.getWidth();

            bodyY = visibleRect.bottom;

            // Height is the room below, capped at list + padding + up arrow + paddingTop + bar.
            bodyHeight = spaceBelow;
            if (bodyHeight > downBottomHeight)
                bodyHeight = downBottomHeight;

            // 小三角
            if (nightTheme) {
                arrowIcon.setImageResource(R.drawable.idea_triangle_night_on);
            } else {
                arrowIcon.setImageResource(R.drawable.idea_triangle_on);
            }

            lp = new LayoutParams(iconOn.getWidth(), iconOn.getHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int laft = Util.dipToPixel(getActivity(), 4);
            // Arrow x is the anchor centre minus half the arrow minus left, kept at least 4 dp and
            // at most innerWidth minus the arrow minus 4 dp; min is applied last, so the upper
            // bound wins if the two conflict.
            lp.leftMargin = Math.min(Math.max(laft, visibleRect.left + (visibleRect.right - visibleRect.left) / 2 - arr_w_w / 2 - left), innerWidth - arr_w_w - Util.dipToPixel(getActivity(), 4));
            lp.topMargin = 0;

            layout_context.addView(arrowIcon, lp);

            // contextHeight removes the padding kept beside the body; listAreaHeight also removes
            // the bottom bar.
            int contextHeight = bodyHeight - listPadding;
            int listAreaHeight = contextHeight - distance;

            // 列表
            LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, listAreaHeight - paddingTop - iconOn.getHeight());
            // The list starts just under the arrow, and its height excludes both the arrow and
            // paddingTop from the list area.
            listViewParams.setMargins(0, 0 + iconOn.getHeight() + 0, 0, 0);
            layout_context.addView(listView, listViewParams);

            RelativeLayout listBottom = new RelativeLayout(getActivity());

            listBottom.setId(R.id.idea_dialog_bottom_click_layout_up);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, distance);
            layoutParams.leftMargin = Util.dipToPixel(getActivity(), 3);
            layoutParams.rightMargin = Util.dipToPixel(getActivity(), 3);
            // The bar is lifted by paddingTop off the bottom edge of its strip.
            layoutParams.bottomMargin = 0 + paddingTop;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            listBottom.addView(bottomLayout, layoutParams);

            int _height = getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + distance + 0;
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, _height);
            // The strip's top margin is body height minus bar, bottom margin and padding, and it
            // is also aligned to the parent's bottom.
            params.topMargin = bodyHeight - distance - getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) - listPadding + 0;

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout_context.addView(listBottom, params);

            View topView = new View(getActivity());
            topView.setBackgroundResource( nightTheme ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            LayoutParams topViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));

            topViewParams.topMargin = iconOn.getHeight() + 0 + 0;
            topViewParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            topViewParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);

            layout_context.addView(topView, topViewParams);

            LayoutParams countTipLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, showAllIdeaHeight);
            // The count tip is vertically centred in the list area, shifted down by half the arrow
            // height.
            countTipLayoutParams.topMargin = iconOn.getHeight() / 2 + (listAreaHeight - 0) / 2 - countTipLayoutParams.height / 2;

            countTipLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout_context.addView(countTip, countTipLayoutParams);

            layout_context.setBackgroundResource((nightTheme ? R.drawable.idea_content_night_on : R.drawable.idea_content_on) );

            bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, contextHeight);

            // The padding sits under the body, so the body starts right at the anchor's bottom
            // edge.
            bodyParams.bottomMargin = listPadding;

            layout_parent.addView(layout_context, bodyParams);

            // With no fetched ideas the bar gets its own background, since no list is drawn above
            // it; this applies only in the below layout.
            if (ideaIds_size == 0) {
                bottomLayout.setBackgroundResource(nightTheme ? R.drawable.shape_bookshelf_idealist_bottom_bg_night : R.drawable.shape_bookshelf_idealist_bottom_bg);
            }

            showBelow = true;
            // pivotY marks the arrow's edge, 0 at the top when below and 1 at the bottom when
            // above; it is passed to setWindowPivotY together with the arrow's x fraction.
            pivotY = 0f;

        } else {
            //显示在上方

            int windowHeight = spaceAbove;

            //限制最大高度为可显示的最大高度
            if (windowHeight > bottomRelayoutHeight) {
                windowHeight = bottomRelayoutHeight;
            }

            // The body ends at the anchor's top, so its y is anchor top minus the capped height;
            // e.g. top 900 and height 394 give 506.
            bodyY = visibleRect.top - windowHeight;

            bodyHeight = windowHeight;

            RelativeLayout listBg = new RelativeLayout(getActivity());
            listBg.setId(R.id.idea_dialog_out_list_control);

            int contextHeight = windowHeight - listPadding;
            int listAreaHeight = contextHeight - distance;

            // 列表
            LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, listAreaHeight - iconOff.getHeight() + 0);
            listViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The list starts bottomHeight below the top, and its height leaves out the down
            // arrow.
            listViewParams.topMargin = bottomHeight + 0;
            listBg.addView(listView, listViewParams);

            layout_context.addView(listBg, new LayoutParams(LayoutParams.MATCH_PARENT, listAreaHeight - iconOff.getHeight()));

            RelativeLayout listBottom = new RelativeLayout(getActivity());
            listBottom.setId(R.id.idea_dialog_bottom_click_layout_down);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, distance);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The bar sits above the down arrow, which is aligned to the bottom of the same strip.
            layoutParams.bottomMargin = iconOff.getHeight() - 0;
            layoutParams.leftMargin = Util.dipToPixel(getActivity(), 3);
            if (nightTheme) {
                layoutParams.rightMargin = Util.dipToPixel(getActivity(), 3) - 0;
            } else {
                layoutParams.rightMargin = Util.dipToPixel(getActivity(), 3);
            }
            listBottom.addView(bottomLayout, layoutParams);

            // 小三角
            if (nightTheme) {
                arrowIcon.setImageResource(R.drawable.idea_triangle_night_down);
            } else {
                arrowIcon.setImageResource(R.drawable.idea_triangle_down);
            }
            lp = new LayoutParams(iconOff.getWidth(), iconOff.getHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            int laft = Util.dipToPixel(getActivity(), 4);
            // Same clamp as in the below branch, here with the down-arrow width still in arr_w_w.
            lp.leftMargin = Math.min(Math.max(laft, visibleRect.left + (visibleRect.right - visibleRect.left) / 2 - arr_w_w / 2 - left), innerWidth - arr_w_w - Util.dipToPixel(getActivity(), 4));

            listBottom.addView(arrowIcon, lp);

            int _height = getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) + distance + iconOff.getHeight() + 0;
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, _height);
            // The strip holds bar, arrow and bottom margin, and its top margin is body height
            // minus its own height minus padding.
            params.topMargin = bodyHeight - _height - listPadding;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout_context.addView(listBottom, params);

            View topView = new View(getActivity());
            topView.setBackgroundResource(nightTheme ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            LayoutParams topViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            // The top layer is aligned to the list's top through the list id set earlier.
            topViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.idea_dialog_listView);
            topViewParams.topMargin = bottomHeight + 0;
            topViewParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            topViewParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            layout_context.addView(topView, topViewParams);

            LayoutParams countTipLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, showAllIdeaHeight);
            // The count tip is centred in the list area without the down arrow.
            countTipLayoutParams.topMargin = (listAreaHeight - iconOff.getHeight()) / 2 - countTipLayoutParams.height / 2 + 0;
            countTipLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout_context.addView(countTip, countTipLayoutParams);

            layout_context.setBackgroundResource( (nightTheme ? R.drawable.idea_content_night_down : R.drawable.idea_content_down) );

            bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, contextHeight);

            // Padding is placed above the body, which fills the rest of the window down to the
            // anchor's top edge.
            bodyParams.topMargin = listPadding;

            layout_parent.addView(layout_context, bodyParams);

            showBelow = false;
            pivotY = 1.0f;
        }

        // A tap restarts paging at 1, disables the tip, shows the loading text only while the list
        // is empty, and loads again with the same arguments as the first load.
        countTip.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setCurrentPageIndex(BookBrowserFragment.this, 1);
                v.setEnabled(false);
                if (listView.getAdapter().getCount() > 0) {
                    countTip.setText("");
                } else {
                    countTip.setText(getResources().getString(R.string.idea_loading_tip));
                }
                showIdeaList(listView, countTip, bShowAllIdea, xx, y, designID, ideaIds.toString(), showBelow, footerView);
            }
        });
        // The tip starts disabled, and shows the loading text only when no ideas were fetched yet.
        countTip.setEnabled(false);
        if (ideaIds_size == 0) {
            countTip.setText(getResources().getString(R.string.idea_loading_tip));
        }
        // First load, run before the window is shown, passing ideaIds (the comma-joined uniques)
        // and the chosen side.
        showIdeaList(listView, countTip, bShowAllIdea, xx, y, designID, ideaIds.toString(), showBelow, footerView);

        WindowIdea window;
        // Without fetched ideas, false is passed as an extra sixth argument to the WindowIdea
        // constructor; otherwise the five-argument form is used.
        if (!useViewList) {
            window = new WindowIdea(getActivity().getApplicationContext(), left, bodyY, innerWidth, bodyHeight, false);
        } else {
            window = new WindowIdea(getActivity().getApplicationContext(), left, bodyY, innerWidth, bodyHeight);
        }
        currentWindow2 = window;

        bottomWindowShifted = !bShowAllIdea;

        window.noPaddingTop = true;
        // Pivot x is the arrow centre as a fraction of innerWidth; e.g. margin 280 and arrow width
        // 40 on a width of 1000 give 0.3.
        window.setWindowPivotY(pivotY, (lp.leftMargin + arr_w_w / 2) * 1.0f / innerWidth);
        window.setBodyView(layout_parent);

        window.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int type) {
            }

            @Override
            public void onClosed(int type) {
                // On close the idea manager learns whether this was a page-span dialog, then the
                // current window and ready-to-draw flag are cleared through helpers that take this
                // fragment.
                if (getIdeaManager(BookBrowserFragment.this) != null) {
                    getIdeaManager(BookBrowserFragment.this).onIdeaWindowClosed(!bShowAllIdea);
                }
                setCurrentWindow3(BookBrowserFragment.this, null);
                setReadyToDraw(BookBrowserFragment.this, false);
            }
        });
        // Shown under the id that the all-ideas button also dismisses.
        mControl.show(900000002, window);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            /** 最后一个item小于lastDivHeight时加载更多评论 */
            int lastDivHeight = 3;

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (isTtsRelationShownOf(BookBrowserFragment.this)) {
                    return;
                }

                // Loads more once the last visible item is within 3 of the total; e.g. 20 items
                // with 5 visible from index 12 gives 17 >= 17. It loads only while a footer exists
                // and its root_view is visible, and never while isTtsRelationShownOf reports true.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - lastDivHeight)
                    if (listView.getFooterViewsCount() > 0) {
                        if (footerView.findViewById(R.id.root_view).getVisibility() == View.VISIBLE) {
                            showIdeaList(listView, countTip, bShowAllIdea, xx, y, designID, ideaIds.toString(), showBelow, footerView);
                        }

                    }
            }
        });

        ArrayMap<String, String> map = null;

        // Logs the entry click with note_type number for an anchored dialog or bottom for a
        // page-span dialog, followed by a separate event for each case.
        if (bShowAllIdea) {
            map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("page_key", String.valueOf(bookController.getBook().mBookID));
            map.put("cli_res_type", "entre_note");
            map.put("cli_res_name", "想法入口");
            map.put("note_type", "number");
            BEvent.clickEvent(map, true, null);
            BEvent.event("visitCtt_d");
        } else {
            map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("page_key", String.valueOf(bookController.getBook().mBookID));
            map.put("cli_res_type", "entre_note");
            map.put("cli_res_name", "想法入口");
            map.put("note_type", "bottom");
            BEvent.clickEvent(map, true, null);
            BEvent.event("visitCtt_b");
        }
    }
}
