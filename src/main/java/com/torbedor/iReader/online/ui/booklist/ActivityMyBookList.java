/*
 * Shows the user's book lists in two swipeable tabs: page 0 holds the lists they created (TYPE_MY)
 * and page 1 the lists they collected (TYPE_COLLECT). Each tab keeps its own state: an item list,
 * a 1-based start offset, a page size, the server total, a loading flag that arms the next page
 * fetch, and a canLoad gate that blocks a second request while one is out. requestBookLists sends
 * a signed page request with a BookListLoadListener for that tab. dispatchBookLists hands response
 * JSON to parseBookLists, which fills the tab's list and posts the view update, and
 * LoadErrorRunnable uses the static accessors at the end to put a tab into its error state. Rows
 * come from BookListAdapter working on a copy of the list: a long press deletes or uncollects
 * through showConfirmDialog and requestDelete, and a click opens the list, with request 4353
 * results updating the clicked row in onActivityResult.
 */
package com.torbedor.iReader.online.ui.booklist;

import net.HttpCallback;
import http.HttpTask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;

import d7.BookListShareHelper;
import ee.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import toolbar.ToolbarHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import note.NoteContentChecker;

import xb.BookListItem;

/**
 * The activity is its own pager, tab-click and pull-to-refresh listener, and the single onRefresh
 * serves the SwipeRefreshLayouts of both tabs.
 */
public class ActivityMyBookList extends ActivityBase implements ViewPager.OnPageChangeListener, SlidingTabStrip.OnTabClickListener, SwipeRefreshLayout.OnRefreshListener {
    public ZYViewPager viewPager;
    public SlidingTabStrip tabStrip;
    public View header;

    public View collectNoNet;
    public SwipeRefreshLayout collectRefresh;
    public ListView collectListView;
    public BookListAdapter collectAdapter;
    public View collectEmpty;
    public View collectFooter;
    public View collectFooterProgress;
    public TextView collectFooterText;
    public ArrayList<BookListItem> collectItems = new ArrayList<>();
    /**
     * 1-based offset of the next page to request for the collected tab. It moves on by collectSize
     * after each parsed page and goes back to 1 on refresh, which makes the next parse replace the
     * list.
     */
    public int collectStart = 1;
    public int collectSize = 10;
    /**
     * Total count of collected lists reported by the server. It is compared with collectStart to
     * decide whether another page exists.
     */
    public int collectTotal = 0;
    /**
     * True only while another page may be fetched. loadMore consumes it, so the repeated
     * bottom-of-list scroll callbacks send one request per page.
     */
    public boolean collectLoading = false;

    public View myNoNet;
    public SwipeRefreshLayout myRefresh;
    public ListView myListView;
    public BookListAdapter myAdapter;
    public View myEmpty;
    public View myFooter;
    public View myFooterProgress;
    public TextView myFooterText;
    public ArrayList<BookListItem> myItems = new ArrayList<>();
    /**
     * Same paging scheme as collectStart, applied to the user's own lists.
     */
    public int myStart = 1;
    public int mySize = 10;
    public int myTotal = 0;
    public boolean myLoading = false;

    public TabPagerAdapter pagerAdapter;
    public PlayTrendsView playTrendsView;
    /**
     * Set before opening the create screen, or from the detail screens' static flags. onResume
     * reloads the user's lists and clears it.
     */
    public boolean needRefresh = false;
    public boolean dataChanged = false;

    /**
     * Tab types are the page positions plus one: TYPE_MY is page 0 and TYPE_COLLECT is page 1.
     * sendClickEvent depends on this when it calls getTabTitle(currentTab - 1).
     */
    public final static int TYPE_MY = 1;
    public final static int TYPE_COLLECT = 2;
    /**
     * Guards against overlapping requests. requestBookLists clears it when it sends and returns
     * early while it is false. The static setters below set it back.
     */
    public boolean myCanLoad = true;
    public boolean collectCanLoad = true;

    /**
     * Sent as the "tg" value of the enterMybklist event and reset to 2 after every tab change.
     */
    public int eventTag = 2;
    public int currentTab = TYPE_MY;

    //最近点击条目的位置，详情页返回后据此更新对应条目
    public int selectedIndex;

    //判断Viewpager的切换是否是从滑动中来的
    public boolean isSliding = false;

    /**
     * Static, so it can be raised while this screen is not in front. onResume clears it along with
     * needRefresh.
     */
    public static boolean globalNeedRefresh;

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.my_booklist_title);
        mToolbar.inflateMenu(R.menu.menu_booklist_create);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Marks the user's lists as stale, so onResume reloads them when the create screen
                // returns.
                needRefresh = true;
                Intent intent = new Intent(ActivityMyBookList.this, ActivityBookListCreater.class);
                intent.putExtra("CreateType", 0);
                startActivityForResult(intent, 4360);
                Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                ArrayMap<String, String> options = new ArrayMap<>();
                options.put("page_type", "booklist");
                options.put("cli_res_type", "add");
                BEvent.clickEvent(options, true, null);
                return true;
            }
        });
        // A play-trends indicator is added to the toolbar. It is sized from dimension resources
        // and tinted with the theme's title color instead of applying the theme itself.
        playTrendsView = new PlayTrendsView(this);
        playTrendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long), getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad), getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        playTrendsView.setApplyTheme(false);
        playTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        playTrendsView.setPadding(padding, padding, padding, padding);
        mToolbar.addCustomView(playTrendsView);
        toolbar.ToolbarHelper.attachPlayTrends(playTrendsView);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so it replaces the default exit animation with the
        // slide-right pair.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The layout must be set before initView, which looks up the pager, the tab strip and the
        // header in it.
        setContentView(R.layout.my_booklist);
        initView();
        BEvent.event("myBklist_entry");
    }

    private void initView() {
        tabStrip = (SlidingTabStrip) findViewById(R.id.my_booklist_strip);
        viewPager = (ZYViewPager) findViewById(R.id.my_booklist_view_pager);
        header = findViewById(R.id.ll_header);

        // The page order fixes the mapping used everywhere else: position 0 is the user's lists
        // and position 1 the collected ones. Building each page also sends its first request, so
        // both tabs start loading at creation.
        List<View> pages = new ArrayList<>();
        pages.add(buildMyTab());
        pages.add(buildCollectTab());
        pagerAdapter = new TabPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Page and tab events reach this activity through the strip's delegate setters.
        tabStrip.setDelegatePageListener(this);
        tabStrip.setDelegateTabClickListener(this);
        header.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    private View buildMyTab() {
        final View contentView = View.inflate(ActivityMyBookList.this, R.layout.my_booklist_item, null);
        myNoNet = contentView.findViewById(R.id.booklist_channel_no_net);
        myNoNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Device.getNetType() returns -1, the tap only shows a no-network toast and
                // sends nothing. Otherwise it retries the request for this tab at the current
                // myStart.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                    return;
                }
                requestBookLists(TYPE_MY);
            }
        });
        myEmpty = contentView.findViewById(R.id.my_booklist_item_no_ll);
        ImageView iv = (ImageView) contentView.findViewById(R.id.my_booklist_item_no_iv);
        TextView tv = (TextView) contentView.findViewById(R.id.my_booklist_item_no_tv);
        iv.setImageResource(R.drawable.tip_no_book);
        tv.setText(getResources().getString(R.string.my_booklist_no_book));
        myListView = (ListView) contentView.findViewById(R.id.my_booklist_listview);
        myRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        myRefresh.setOnRefreshListener(this);
        myRefresh.setColorSchemeResources(R.color.color_common_text_accent);
        // The spinner is on from the start because this method ends by requesting page 1.
        // parseBookLists or the error runnable turns it off.
        myRefresh.setRefreshing(true);
        APP.setPauseOnScrollListener(myListView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last row, footer included, is on screen. loadMore acts only if
                // myLoading is armed, so further calls while the footer stays visible do nothing.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadMore(TYPE_MY);
                }
            }
        });
        myAdapter = new BookListAdapter(TYPE_MY);
        myEmpty.setVisibility(View.GONE);
        myFooter = View.inflate(ActivityMyBookList.this, R.layout.booklist_channel_footerview, null);
        myFooterProgress = myFooter.findViewById(R.id.load_more_progress);
        ((AnimationDrawable) myFooterProgress.getBackground()).start();
        myFooterText = (TextView) myFooter.findViewById(R.id.load_more_text);
        myFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A footer tap arms myLoading itself before calling loadMore, so it retries even
                // after an error cleared the flag. Disabling the footer blocks a second tap until
                // the error path enables it again.
                myFooter.setEnabled(false);
                myFooterProgress.setVisibility(View.VISIBLE);
                myFooterText.setText(getResources().getString(R.string.dealing_tip));
                myLoading = true;
                loadMore(TYPE_MY);
            }
        });
        // The footer stays disabled until a load error enables it, so it can't be tapped while the
        // first page is loading.
        myFooter.setEnabled(false);
        myListView.addFooterView(myFooter);
        myListView.setAdapter(myAdapter);
        // Asks for page 1 at once; myStart is still 1 and myCanLoad is still true at this point.
        requestBookLists(TYPE_MY);
        return contentView;
    }

    /**
     * Builds the collected tab the same way as buildMyTab, with its own views and state. Its empty
     * text points to finding lists, and its list gets a plain scroll listener.
     */
    private View buildCollectTab() {
        final View contentView = View.inflate(ActivityMyBookList.this, R.layout.my_booklist_item, null);
        collectNoNet = contentView.findViewById(R.id.booklist_channel_no_net);
        collectNoNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                    return;
                }
                requestBookLists(TYPE_COLLECT);
            }
        });
        ImageView iv = (ImageView) contentView.findViewById(R.id.my_booklist_item_no_iv);
        TextView tv = (TextView) contentView.findViewById(R.id.my_booklist_item_no_tv);
        iv.setImageResource(R.drawable.tip_no_book);
        tv.setText(getResources().getString(R.string.my_booklist_find));
        collectRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        collectRefresh.setOnRefreshListener(this);
        collectRefresh.setColorSchemeResources(R.color.color_common_text_accent);
        collectRefresh.setRefreshing(true);
        collectListView = (ListView) contentView.findViewById(R.id.my_booklist_listview);
        collectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Same bottom-of-list trigger as the user's tab. It only sends when collectLoading
                // is armed.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadMore(TYPE_COLLECT);
                }
            }
        });
        collectAdapter = new BookListAdapter(TYPE_COLLECT);
        collectEmpty = contentView.findViewById(R.id.my_booklist_item_no_ll);
        collectEmpty.setVisibility(View.GONE);
        collectFooter = View.inflate(ActivityMyBookList.this, R.layout.booklist_channel_footerview, null);
        collectFooterProgress = collectFooter.findViewById(R.id.load_more_progress);
        ((AnimationDrawable) collectFooterProgress.getBackground()).start();
        collectFooterText = (TextView) collectFooter.findViewById(R.id.load_more_text);
        collectFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same retry path as the user's footer: the tap re-arms collectLoading before
                // calling loadMore.
                collectFooter.setEnabled(false);
                collectFooterProgress.setVisibility(View.VISIBLE);
                collectFooterText.setText(getResources().getString(R.string.dealing_tip));
                collectLoading = true;
                loadMore(TYPE_COLLECT);
            }
        });
        collectFooter.setEnabled(false);
        collectListView.addFooterView(collectFooter);
        collectListView.setAdapter(collectAdapter);
        requestBookLists(TYPE_COLLECT);
        return contentView;
    }

    /**
     * Sends the next page only when the tab's loading flag is armed, and clears the flag first so
     * repeated scroll callbacks cause a single request. parseBookLists arms it again while start
     * <= total. The last page and any error leave it false.
     */
    public void loadMore(int type) {
        if (type == TYPE_COLLECT) {
            if (collectLoading) {
                collectLoading = false;
                requestBookLists(type);
            }
        } else if (type == TYPE_MY) {
            if (myLoading) {
                myLoading = false;
                requestBookLists(type);
            }
        }
    }

    /**
     * Builds a body with user_name, start and size, signs it with NoteContentChecker.addSignature
     * and sends it with a BookListLoadListener bound to this tab type. The canLoad check comes
     * after the HttpTask is created, so a blocked call just returns without sending. A type other
     * than the two known ones leaves url empty, and nothing is sent.
     */
    private void requestBookLists(int type) {
        HttpTask request = new HttpTask(new BookListLoadListener(this, type));
        String url = "";
        ArrayMap<String, String> body = new ArrayMap<>();
        body.put("user_name", Account.getInstance().getUserName());
        if (type == TYPE_COLLECT) {//收藏列表
            if (!collectCanLoad) {
                return;
            }
            url = URL.URL_BOOKLIST_COLLECT_LIST;
            body.put("start", String.valueOf(collectStart));
            body.put("size", String.valueOf(collectSize));
            // Cleared before sending, so another call for this tab returns at the check above
            // until the flag is set back.
            collectCanLoad = false;
        } else if (type == TYPE_MY) {//自定义列表
            if (!myCanLoad) {
                return;
            }
            url = URL.URL_BOOKLIST_MY_LIST;
            body.put("start", String.valueOf(myStart));
            body.put("size", String.valueOf(mySize));
            myCanLoad = false;
        }
        if (!TextUtils.isEmpty(url)) {
            NoteContentChecker.addSignature(body);
            request.send(URL.appendURLParamNoSign(url), body);
        }
    }

    /**
     * Expects {"body": {"total": n, "book_lists": [...]}}, turns each entry into a BookListItem
     * appended to the tab's list, then posts the view update to the activity handler. The lists
     * change here, before the post; the adapter sees them only through updateItems in the posted
     * code. A missing body, or a missing book_lists where its length is read, throws into the
     * catch, which shows the footer error.
     */
    private void parseBookLists(String json, final int type) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject body = jsonObject.optJSONObject("body");
            JSONArray array = body.optJSONArray("book_lists");
            if (type == TYPE_COLLECT) {//收藏列表
                collectTotal = body.optInt("total");
                if (collectTotal > 0) {
                    // A positive total with an empty first page counts as no lists, so the empty
                    // view shows below.
                    if (collectStart == 1 && array.length() == 0) {
                        collectTotal = 0;
                    }
                }
                // Page 1 replaces the list instead of appending to it. This is how a refresh or
                // reload drops the old rows.
                if (collectStart == 1) {
                    collectItems.clear();
                }
            } else if (type == TYPE_MY) {//自定义列表
                myTotal = body.optInt("total");
                // Page 1 also replaces the user's list; unlike the collected tab, its total is
                // used exactly as the server sent it.
                if (myStart == 1) {
                    myItems.clear();
                }
            }
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject json2 = array.optJSONObject(i);
                BookListItem item = new BookListItem();
                item.count = json2.optInt("count");
                item.updateTime = json2.optString("update_time");
                item.description = json2.optString("description");
                item.createBy = json2.optString("create_by");
                item.favNum = json2.optInt("fav_num");
                item.name = json2.optString("name");
                item.id = json2.optString("id");
                item.likeCount = json2.optInt("like");
                item.commentNum = json2.optInt("comment_num");
                item.cover = json2.optString("cover");
                item.type = json2.optString("type");
                item.createTime = json2.optString("create_time");
                item.favoriteTime = json2.optString("favorite_time");
                item.isPublic = json2.optString("is_public");

                if (type == TYPE_COLLECT) {//收藏列表
                    collectItems.add(item);
                } else if (type == TYPE_MY) {//自定义列表
                    myItems.add(item);
                }
            }
            getHandler().post(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    if (type == TYPE_COLLECT) {
                        collectRefresh.setRefreshing(false);
                        // The start moves on by one page. With size 10 and total 25 it goes 1 ->
                        // 11 -> 21 -> 31, and only the third page ends with 31 > 25, which shows
                        // END.
                        collectStart += collectSize;
                        if (collectTotal <= 0) {
                            collectEmpty.setVisibility(View.VISIBLE);
                        } else {
                            collectEmpty.setVisibility(View.GONE);
                        }
                        if (collectStart <= collectTotal) {//加载更多
                            collectLoading = true;
                            collectFooterText.setText(getResources().getString(R.string.dealing_tip));
                            collectFooterProgress.setVisibility(View.VISIBLE);
                        } else {//加载完
                            collectLoading = false;
                            collectFooterText.setText("END");
                            collectFooterProgress.setVisibility(View.GONE);
                            // With its click listener removed, the footer no longer triggers
                            // loadMore once the end is reached.
                            collectFooter.setOnClickListener(null);
                            // The footer is removed only when everything fit in one page (total <=
                            // size). After a load of several pages it stays as an END marker.
                            if (collectTotal <= collectSize) {
                                collectListView.removeFooterView(collectFooter);
                            }
                        }
                        // A successful parse hides the no-network view and shows the list again,
                        // undoing the error state LoadErrorRunnable may have set.
                        collectNoNet.setVisibility(View.INVISIBLE);
                        collectRefresh.setVisibility(View.VISIBLE);
                        if (collectAdapter != null) {
                            collectAdapter.updateItems(collectItems);
                        }
                    } else if (type == TYPE_MY) {
                        myRefresh.setRefreshing(false);
                        myStart += mySize;
                        if (myTotal <= 0) {
                            myEmpty.setVisibility(View.VISIBLE);
                        } else {
                            myEmpty.setVisibility(View.GONE);
                        }
                        myNoNet.setVisibility(View.INVISIBLE);
                        myRefresh.setVisibility(View.VISIBLE);
                        if (myStart <= myTotal) {//加载更多
                            myLoading = true;
                            myFooterText.setText(getResources().getString(R.string.dealing_tip));
                            myFooterProgress.setVisibility(View.VISIBLE);
                        } else {//加载完
                            myLoading = false;
                            myFooterText.setText("END");
                            myFooterProgress.setVisibility(View.GONE);
                            myFooter.setOnClickListener(null);
                            if (myTotal <= mySize) {
                                myListView.removeFooterView(myFooter);
                            }
                        }
                        if (myAdapter != null) {
                            myAdapter.updateItems(myItems);
                            // myStart - mySize == 1 means the page just parsed began at 1. A
                            // reload of the user's lists therefore scrolls back to the top.
                            if (myStart - mySize == 1) {
                                myListView.setSelection(0);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A parse failure enables the footer again so a tap can retry, clears the loading flag
            // and shows the error text. The pull-to-refresh spinner is not touched here.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (type == TYPE_COLLECT) {
                        collectFooter.setEnabled(true);
                        collectLoading = false;
                        collectFooterProgress.setVisibility(View.GONE);
                        collectFooterText.setText(getResources().getString(R.string.cloud_note_error));
                    } else if (type == TYPE_MY) {
                        myFooter.setEnabled(true);
                        myLoading = false;
                        myFooterProgress.setVisibility(View.GONE);
                        myFooterText.setText(getResources().getString(R.string.cloud_note_error));
                    }
                }
            });
            LOG.e(e);
        }
    }

    /**
     * Serves the two prebuilt tab views. instantiateItem attaches the stored view for that
     * position and destroyItem detaches it, so a page keeps its views and data while off-screen.
     */
    public class TabPagerAdapter extends PagerAdapter {
        public List<View> pages;

        public TabPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        public void setPages(List<View> pages) {
            // Replaces the page list. The pager sees the change only after notifyDataSetChanged.
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity decides the match.
            return view == object;
        }
    }

    /**
     * Titles for positions 0 and 1. Any other position gets an empty string.
     */
    public String getTabTitle(int position) {
        switch (position) {
            case 0:
                return "已创建";
            case 1:
                return "已收藏";
            default:
                break;
        }
        return "";
    }

    /**
     * Rows for one tab. type picks the time label, the click checks, and which activity list and
     * start counter a deletion updates.
     */
    public class BookListAdapter extends BaseAdapter {
        public ArrayList<BookListItem> items = new ArrayList<>();
        public int type;

        public BookListAdapter(int type) {
            this.type = type;
        }

        public void updateItems(ArrayList<BookListItem> items) {
            if (items != null) {
                // The adapter keeps a shallow copy, so adds or removes on the activity's list
                // reach it only on the next updateItems. The BookListItem objects are shared. A
                // null list is ignored.
                this.items = (ArrayList<BookListItem>) items.clone();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BookListItem item = items.get(position);
            ViewHolder vh;
            View view = convertView;
            // A new row gets a DrawableCover holding a placeholder bitmap. Recycled rows keep
            // their drawable, and only its bitmap is changed below.
            if (view == null) {
                vh = new ViewHolder();
                view = View.inflate(ActivityMyBookList.this, R.layout.booklist_my_item, null);
                vh.typeIcon = (ImageView) view.findViewById(R.id.booklist_qiu_icon);
                vh.nameText = (TextView) view.findViewById(R.id.booklist_name);
                vh.draftText = (TextView) view.findViewById(R.id.booklist_draft);
                vh.countText = (TextView) view.findViewById(R.id.booklist_count);
                vh.timeText = (TextView) view.findViewById(R.id.booklist_time);
                vh.scCountText = (TextView) view.findViewById(R.id.booklist_sc_count);
                vh.zanCountText = (TextView) view.findViewById(R.id.booklist_zan_count);
                vh.msgCountText = (TextView) view.findViewById(R.id.booklist_msg_count);
                vh.coverIcon = (ImageView) view.findViewById(R.id.booklist_pic);
                Bitmap emptyBitmap = VolleyLoader.getInstance().get(ActivityMyBookList.this, R.drawable.notification_cover);
                DrawableCover drawableCover = new DrawableCover(ActivityMyBookList.this, null, emptyBitmap, null, -1);
                vh.coverIcon.setImageDrawable(drawableCover);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            vh.item = item;
            // Only the item type "2" shows the type icon.
            if ("2".equals(item.type)) {
                vh.typeIcon.setVisibility(View.VISIBLE);
            } else {
                vh.typeIcon.setVisibility(View.GONE);
            }
            // coverPath is the cache key for this row's cover. The async callbacks also compare
            // against it, because the row may show another item by the time a load finishes.
            vh.coverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(item.cover);
            Bitmap cacheBimap = VolleyLoader.getInstance().getCachedBitmap(vh.coverPath);
            Drawable coverDrawable = vh.coverIcon.getDrawable();
            if (coverDrawable != null && coverDrawable instanceof DrawableCover) {
                final DrawableCover drawableCover = (DrawableCover) coverDrawable;
                // On a cache miss the cover restarts its animation and the image loads
                // asynchronously. On a hit the cached bitmap is set at once.
                if (BitmapUtil.isEmpty(cacheBimap)) {
                    drawableCover.resetAnim(vh.coverIcon);
                    final ViewHolder holder = vh;
                    VolleyLoader.getInstance().get(item.cover, vh.coverPath, new ImageListener() {
                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                            // A failure for the row's current key puts in the default book cover.
                            // Failures for an older key are ignored.
                            if (error != null && error.mCacheKey.equals(holder.coverPath)) {
                                Bitmap emptyBitmap = VolleyLoader.getInstance().get(ActivityMyBookList.this, R.drawable.book_cover_default);
                                drawableCover.resetDefaultBitmap(emptyBitmap);
                                drawableCover.invalidateSelf();
                            }
                        }

                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate) {
                            if (!BitmapUtil.isEmpty(response.mBitmap)) {
                                // A response for an older key is dropped, so a recycled row never
                                // shows another item's cover.
                                if (response.mCacheKey.equals(holder.coverPath)) {
                                    drawableCover.setCoverAnim(response.mBitmap, holder.coverIcon);
                                    drawableCover.invalidateSelf();
                                }
                            }
                        }
                    });
                } else {
                    drawableCover.setCover(cacheBimap);
                    drawableCover.invalidateSelf();
                }
            }

            // Collected lists show when they were collected, and the user's own lists show when
            // they were last edited.
            if (type == TYPE_COLLECT) {
                vh.timeText.setText("收藏于：" + item.favoriteTime);
            } else if (type == TYPE_MY) {
                vh.timeText.setText("编辑于：" + item.updateTime);
            }
            vh.nameText.setText(item.name);
            vh.countText.setText(item.count + "本");
            vh.scCountText.setText(String.valueOf(item.favNum));
            vh.zanCountText.setText(String.valueOf(item.likeCount));
            vh.msgCountText.setText(String.valueOf(item.commentNum));

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The item comes from the row's tag when the press happens, so a recycled row
                    // acts on what it shows now. position is still the one captured at bind time
                    // and feeds only the dialog's events.
                    final ViewHolder holder = (ViewHolder) v.getTag();
                    if (type == TYPE_COLLECT) {
                        BEvent.event("bklist_bkDel");
                    }
                    showConfirmDialog(type, holder.item.id, holder.item.name, position, new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The item is removed from the adapter's copy and from the
                                    // tab's list. start drops by one, so the next page request
                                    // begins one position earlier; for example, 21 becomes 20.
                                    items.remove(holder.item);
                                    if (type == TYPE_COLLECT) {
                                        collectStart--;
                                        collectItems.remove(holder.item);
                                    } else if (type == TYPE_MY) {
                                        myStart--;
                                        myItems.remove(holder.item);
                                    }
                                    APP.showToast(type == TYPE_MY ?
                                            APP.getString(R.string.booklist_delete_success) :
                                            APP.getString(R.string.booklist_collect_cancel_success));
                                    // When the last row is deleted, the tab's empty view is shown.
                                    if (items.size() <= 0) {
                                        if (type == TYPE_COLLECT && collectEmpty != null) {
                                            collectEmpty.setVisibility(View.VISIBLE);
                                        } else if (type == TYPE_MY && myEmpty != null) {
                                            myEmpty.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            APP.showToast(APP.getString(R.string.booklist_delete_error));
                        }
                    });
                    sendClickEvent("bl", item.id, item.name, position, "press");
                    return true;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.inQuickClick()) {
                        return;
                    }
                    final ViewHolder holder = (ViewHolder) v.getTag();
                    // Collected lists that are private or hold no books are not opened; a toast is
                    // shown instead.
                    if (type == TYPE_COLLECT) {
                        if ("private".equals(holder.item.isPublic)) {
                            APP.showToast(R.string.booklist_private_toast);
                            return;
                        }

                        if (holder.item.count == 0) {
                            APP.showToast(R.string.booklist_delete_all_toast);
                            return;
                        }
                    }
                    try {
                        // selectedIndex is recorded before opening so onActivityResult can find
                        // the row to update. Errors from opening are swallowed, and the click
                        // event is still sent.
                        selectedIndex = position;
                        BookListShareHelper.openBookList(ActivityMyBookList.this, holder.item.id);
                    } catch (Exception ex) {
                    }
                    sendClickEvent("bl", item.id, item.name, position, "click");
                }
            });
            return view;
        }
    }

    /**
     * Row state kept in the view's tag: the bound item, and the cover key that async image results
     * are matched against.
     */
    public static class ViewHolder {
        public ImageView coverIcon;
        public View rootView;
        public ImageView typeIcon;
        public TextView draftText;
        public TextView nameText;
        public TextView countText;
        public TextView timeText;
        public TextView scCountText;
        public TextView zanCountText;
        public TextView msgCountText;
        public String coverPath;
        public BookListItem item;
    }

    /**
     * Result of a delete or uncollect request. requestDelete calls it from its HTTP callback, and
     * the version in BookListAdapter posts its list changes to the activity handler.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Asks the server to delete one of the user's lists or uncollect a list. With no network, it
     * shows a toast and returns before the progress dialog, and neither callback runs. Event 0
     * means failure and event 5 carries the response. Success requires "msg" to equal "OK",
     * ignoring case. A null response hides the dialog but calls neither callback; unparseable
     * JSON calls onFailure.
     */
    private void requestDelete(int type, String id, final ResultCallback callback) {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        HttpTask request = new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                switch (event) {
                    case 0:
                        //处理错误
                        APP.hideProgressDialog();
                        callback.onFailure();
                        break;
                    case 5:
                        //获取服务器返回数据
                        APP.hideProgressDialog();
                        if (obj == null)
                            return;
                        String response = (String) obj;
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.optString("msg");
                            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("OK")) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        } catch (Exception ex) {
                            callback.onFailure();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        APP.showProgressDialog(APP.getString(type == TYPE_MY ? R.string.booklist_delete_ing : R.string.booklist_collect_cancel_ing), new APP.CancelCallback() {
            @Override
            public void onCancel(Object obj) {
            }
        }, null);
        String url = "";
        ArrayMap<String, String> body = new ArrayMap<>();
        body.put("user_name", Account.getInstance().getUserName());
        // The body names the user and the list. The tab type picks the endpoint, which decides
        // between deleting the list and uncollecting it.
        body.put("booklist_id", id);
        if (type == TYPE_COLLECT) {
            url = URL.URL_BOOKLIST_DELETE_COLLECT;
        } else if (type == TYPE_MY) {
            url = URL.URL_BOOKLIST_DELETE_MY;
        }
        if (!TextUtils.isEmpty(url)) {
            NoteContentChecker.addSignature(body);
            request.send(URL.appendURLParamNoSign(url), body);
        }
    }

    /**
     * Asks for confirmation with a title and message for the tab type. which 1 returns with no
     * event. which 11 logs the select event with 1, sends the delete and sends a "delete" click
     * event. Any other value logs the select event with 0.
     */
    private void showConfirmDialog(final int type, final String id, final String name, final int position, final ResultCallback callback) {
        APP.showDialog(
                APP.getString(type == TYPE_MY ? R.string.remove_book_list : R.string.booklist_collect_cancel),
                APP.getString(type == TYPE_MY ? R.string.booklist_channel_delete_toast : R.string.booklist_channel_collect_cancel_toast),
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object obj) {
                        switch (which) {
                            case 1:
                                return;
                            case 11: {
                                BEvent.event("ps_clouds_bk_select", 1);
                                requestDelete(type, id, callback);
                                sendClickEvent("delete", id, name, position, "");
                                break;
                            }
                            default: {
                                BEvent.event("ps_clouds_bk_select", 0);
                            }
                        }
                    }
                }, null);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * currentTab is updated first. A tab click event is then logged, marked slide or click from
     * isSliding. Any exception from the logging is swallowed.
     */
    @Override
    public void onPageSelected(int position) {
        onTabChanged(position);
        try {
            EventMapData map = new EventMapData();
            map.page_type = "booklist";
            map.cli_res_type = "tab";
            map.cli_res_name = getTabTitle(position);
            ArrayMap<String, String> ext = new ArrayMap<>();
            ext.put("type", isSliding ? "slide" : "click");
            map.ext = ext;
            Util.clickEvent(map);
        } catch (Throwable tr) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging sets isSliding before the page is selected and idle clears it, so
        // onPageSelected can tell a swipe from a tab tap.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                //空闲状态
                isSliding = false;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                //拖动状态
                isSliding = true;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                //松开状态完成之后
                break;
            default:
                break;
        }
    }

    /**
     * Maps the page position to a tab type: 0 gives TYPE_MY and any other value TYPE_COLLECT.
     * Entering the collected tab logs enterMybklist with the current eventTag.
     */
    public void onTabChanged(int position) {
        currentTab = position == 0 ? TYPE_MY : TYPE_COLLECT;
        if (position == 1) {
            ArrayMap<String, String> record = new ArrayMap<>();
            record.put("tg", String.valueOf(eventTag));
            BEvent.event("enterMybklist", record);
        }
        eventTag = 2;
    }

    @Override
    public void onTabClick(int index) {

    }

    /**
     * Serves the pull-to-refresh of both tabs. Resetting start to 1 makes the next parse clear and
     * replace that tab's list. If that tab's canLoad is still false, requestBookLists sends
     * nothing.
     */
    @Override
    public void onRefresh() {
        if (viewPager.getCurrentItem() == 0) {
            myStart = 1;
            myRefresh.setRefreshing(true);
            requestBookLists(TYPE_MY);
        } else {
            collectStart = 1;
            collectRefresh.setRefreshing(true);
            requestBookLists(TYPE_COLLECT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static change flags of the edit and detail screens are folded into needRefresh and
        // cleared, so each change causes one reload.
        if (ActivityDetailEdit.sDataChanged || BookListDetailFragment.sNeedRefresh) {
            needRefresh = true;
            ActivityDetailEdit.sDataChanged = false;
            BookListDetailFragment.sNeedRefresh = false;
        }
        // A list was created or changed on another screen: the user's lists are loaded again.
        if (needRefresh || globalNeedRefresh) {
            needRefresh = globalNeedRefresh = false;
            myStart = 1;
            requestBookLists(TYPE_MY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 4353 is handled. The extras update the row at selectedIndex in the current
        // tab, and -1 means the extra is absent. A changed favNum sets dataChanged, and
        // LIST_DELETED removes the row only on the user's tab. The size checks stop a stale
        // selectedIndex from indexing past the list.
        if (requestCode == 4353) {
            if (data != null) {
                int count = data.getIntExtra("collect", -1);
                int isLike = data.getIntExtra("doLike", -1);
                boolean delete = data.getBooleanExtra("LIST_DELETED", false);
                if (currentTab == TYPE_COLLECT && collectItems != null && collectItems.size() > selectedIndex) {
                    BookListItem item = collectItems.get(selectedIndex);
                    if (item != null) {
                        if (collectAdapter != null) {
                            if (count != -1 && item.favNum != count) {
                                item.favNum = count;
                                dataChanged = true;
                            }
                            if (isLike != -1) {
                                item.likeCount = isLike;
                            }
                            collectAdapter.updateItems(collectItems);
                        }
                    }
                }
                if (currentTab == TYPE_MY && myItems != null && myItems.size() > selectedIndex) {
                    BookListItem item = myItems.get(selectedIndex);
                    if (item != null) {
                        if (myAdapter != null) {
                            if (count != -1 && item.favNum != count) {
                                item.favNum = count;
                                dataChanged = true;
                            }
                            if (isLike != -1) {
                                item.likeCount = isLike;
                            }
                            if (delete) {
                                myItems.remove(item);
                            }
                            myAdapter.updateItems(myItems);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isNightModel) {
        super.onThemeChanged(isNightModel);
        // The header background is set again so it follows the new theme.
        header.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    /**
     * block_name comes from currentTab - 1, which turns TYPE_MY (1) and TYPE_COLLECT (2) into the
     * tab positions 0 and 1.
     */
    private void sendClickEvent(String cli_res_type, String cli_res_id,
                                String cli_res_name, int cli_res_pos, String type) {
        EventMapData map = new EventMapData();
        map.page_type = "booklist";
        map.cli_res_type = cli_res_type;
        map.cli_res_id = cli_res_id;
        map.cli_res_name = cli_res_name;
        map.cli_res_pos = String.valueOf(cli_res_pos);
        map.block_type = "tab";
        map.block_name = getTabTitle(currentTab - 1);
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("type", type);
        map.ext = ext;
        Util.clickEvent(map);
    }

    //供加载回调访问的静态方法
    public static void dispatchBookLists(ActivityMyBookList list, String json, int type) {
        // Passes the response text to the private parseBookLists for the given tab type.
        list.parseBookLists(json, type);
    }

    public static boolean setCollectCanLoad(ActivityMyBookList list, boolean canLoad) {
        // Each setter stores the value and returns it unchanged.
        list.collectCanLoad = canLoad;
        return canLoad;
    }

    public static boolean setMyCanLoad(ActivityMyBookList list, boolean canLoad) {
        list.myCanLoad = canLoad;
        return canLoad;
    }

    public static SwipeRefreshLayout getCollectRefresh(ActivityMyBookList list) {
        return list.collectRefresh;
    }

    public static View getCollectFooter(ActivityMyBookList list) {
        return list.collectFooter;
    }

    public static boolean setCollectLoading(ActivityMyBookList list, boolean loading) {
        list.collectLoading = loading;
        return loading;
    }

    public static View getCollectFooterProgress(ActivityMyBookList list) {
        return list.collectFooterProgress;
    }

    public static TextView getCollectFooterText(ActivityMyBookList list) {
        return list.collectFooterText;
    }

    public static ArrayList<BookListItem> getCollectItems(ActivityMyBookList list) {
        return list.collectItems;
    }

    public static View getCollectNoNet(ActivityMyBookList list) {
        return list.collectNoNet;
    }

    public static View getCollectEmpty(ActivityMyBookList list) {
        return list.collectEmpty;
    }

    public static SwipeRefreshLayout getMyRefresh(ActivityMyBookList list) {
        return list.myRefresh;
    }

    public static View getMyFooter(ActivityMyBookList list) {
        return list.myFooter;
    }

    public static boolean setMyLoading(ActivityMyBookList list, boolean loading) {
        list.myLoading = loading;
        return loading;
    }

    public static View getMyFooterProgress(ActivityMyBookList list) {
        return list.myFooterProgress;
    }

    public static TextView getMyFooterText(ActivityMyBookList list) {
        return list.myFooterText;
    }

    public static ArrayList<BookListItem> getMyItems(ActivityMyBookList list) {
        return list.myItems;
    }

    public static View getMyNoNet(ActivityMyBookList list) {
        return list.myNoNet;
    }

    public static View getMyEmpty(ActivityMyBookList list) {
        return list.myEmpty;
    }

}
