/*
 * Shows a channel screen of book lists grouped by class, with a panel of tag groups above it.
 * onCreate binds the views, then loadChannel fetches the channel JSON. parseChannels turns each
 * class into BookListItem rows for BookListAdapter, and the first row of each class carries the
 * class header. Reaching the list bottom or tapping the footer calls loadMore, which pages through
 * the last class using classId, nextStart and pageSize; parseMoreBookLists appends new items,
 * skipping ids already in loadedIds. loadSearchTags fills tagGroups, and renderTagSections draws
 * one tag grid per group. The parse methods apply their view changes through runnables posted to
 * getHandler().
 */
package com.torbedor.iReader.online.ui.booklist;

import net.HttpCallback;
import http.HttpTask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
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
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.LimitGridView;
import com.torbedor.iReader.ui.general.RoundRectDrawable;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import ee.BitmapUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import toolbar.ToolbarHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import note.NoteContentChecker;

import d7.BookListShareHelper;

import xb.BookListItem;

/**
 * Activity for the channel screen. Its public fields are shared state: the HTTP callbacks write
 * them while parsing, and runnables posted to the handler read them to update views.
 */
public class ActivityBookListChannel extends ActivityBase {
    /**
     * Entry types, read in onCreate from EXTRA_ENTRY_TYPE. Only VALUE_ENTRY_FROM_BLOCK changes
     * behaviour, by calling layout.handleBack() after a 300 ms delay.
     */
    public static final int VALUE_ENTRY_DEFAULT = 1;

    public static final int VALUE_ENTRY_FROM_BLOCK = 2;

    /**
     * Cover size in pixels. The same width and height go to the VolleyLoader cache lookup and to
     * the network request, so a cached bitmap and a fetched one are looked up at one size.
     */
    public static final int ICON_WIDTH = Util.dipToPixel(APP.getAppContext(), 90);

    public static final int ICON_HEIGHT = Util.dipToPixel(APP.getAppContext(), 120);

    /**
     * Five placeholder backgrounds for covers, picked in turn by list position through
     * getIconResource.
     */
    public static final Integer[] ICON_BACKGROUNDS = new Integer[]{
            R.drawable.booklist_channel_item_icon_bg1, R.drawable.booklist_channel_item_icon_bg2,
            R.drawable.booklist_channel_item_icon_bg3, R.drawable.booklist_channel_item_icon_bg4,
            R.drawable.booklist_channel_item_icon_bg5};

    public static int getIconResource(int position) {
        // Cycles through the five backgrounds by position. For example, position 7 gives index 2,
        // which is the third drawable.
        return ICON_BACKGROUNDS[position % 5];
    }

    public PlayTrendsView playTrendsView;

    public BookListChannelLayout layout;

    public View noNetSearchView;

    public View noNetChannelView;

    public View searchLoadingView;

    public View searchLoadingIcon;

    public LinearLayout tagsContainer;

    public ListView listView;

    public BookListAdapter adapter;

    public View footerView;

    public TextView loadMoreText;

    public View loadMoreProgress;

    /**
     * Gate for loadMore. loadMore sends a request only while this is true and clears it before
     * sending, so repeated scroll callbacks during a request do not send a second one. Parse and
     * failure paths set it again.
     */
    public boolean loading = false;

    /**
     * Tag group name mapped to its tags. The map keeps insertion order, so renderTagSections draws
     * the sections in the order the server returned them.
     */
    public LinkedHashMap<String, ArrayList<String>> tagGroups = new LinkedHashMap<String, ArrayList<String>>();

    /**
     * Both values are taken from the last class in the channel response. classId is the class that
     * loadMore pages through, and hasMore decides what parseChannels does with the footer.
     */
    public String hasMore, classId;

    /**
     * 1-based start index for the next page. It is set to size + 1 after the channel loads and
     * grows by pageSize after each page: with size 10 it starts at 11, then becomes 21.
     */
    public int nextStart = 1;

    public int pageSize = 10;

    /**
     * Total number of book lists in the paged class, taken from the latest load-more response and
     * compared against nextStart.
     */
    public int total;

    /**
     * Master list of every row shown. The adapter works on a clone of it, so changes appear only
     * after adapter.setItems is called again.
     */
    public ArrayList<BookListItem> bookListItems = new ArrayList<BookListItem>();

    /**
     * Ids from the last class and from the load-more pages. Overlapping pages therefore do not add
     * the same book list twice.
     */
    public HashSet<String> loadedIds = new HashSet<String>();

    /**
     * Adapter position of the book list opened last. onActivityResult updates the item at this
     * position.
     */
    public int clickedPosition;

    public static final String EXTRA_TAG_STR = "booklist_tag_str";

    public static final String EXTRA_TYPE = "booklist_type";

    public static final String EXTRA_CLASS_ID = "booklist_class_id";

    public static final String EXTRA_ENTRY_TYPE = "entry_type";

    public static final int VALUE_TYPE_TAG_MORE = 2;

    public static final int VALUE_TYPE_CLASS_MORE = 1;

    /**
     * For each tag group, inflates a section with the group name and a four-column LimitGridView
     * of tag chips, then appends it to tagsContainer. It only adds views; it never removes
     * sections added earlier.
     */
    private void renderTagSections() {
        for (Map.Entry<String, ArrayList<String>> element : tagGroups.entrySet()) {
            final String classNameKey = element.getKey();
            final ArrayList<String> tags = element.getValue();
            View tagView = View.inflate(this, R.layout.booklist_channel_tag_item, null);
            ((TextView) tagView.findViewById(R.id.booklist_tags_name)).setText(classNameKey);
            LimitGridView limitGridView = (LimitGridView) tagView.findViewById(R.id.booklist_tags_limit);
            limitGridView.setGridViewMode(1);
            limitGridView.setFixedLineCount(4);
            // Row limit uses integer division plus one: 9 tags give 3 rows, and 8 tags also give 3
            // rows although two rows hold them.
            limitGridView.setMaxRowCount(tags.size() / 4 + 1);
            limitGridView.setMinSpacingX(Util.dipToPixel(this, 7.5f));
            limitGridView.setMinSpacingY(Util.dipToPixel(this, 7.5f));
            // Tapping a chip opens ActivityBookListChannelMore in tag mode with that tag's text,
            // then logs a tagClick event carrying the same tag.
            limitGridView.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ActivityBookListChannel.this, ActivityBookListChannelMore.class);
                    intent.putExtra(EXTRA_TAG_STR, tags.get(position));
                    intent.putExtra(ActivityBookListChannel.EXTRA_TYPE, ActivityBookListChannel.VALUE_TYPE_TAG_MORE);
                    ActivityBookListChannel.this.startActivity(intent);
                    Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    // tag点击埋点
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tag", tags.get(position));
                    BEvent.event("tagClick", map);
                }
            });
            limitGridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return tags.size();
                }

                @Override
                public Object getItem(int position) {
                    return tags.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Inflates a new chip on every call, ignoring convertView. Its background is a
                    // pressed-state drawable built from two framed rounded rectangles, a lighter
                    // one for normal and a darker one for pressed.
                    convertView = LayoutInflater.from(ActivityBookListChannel.this).inflate(
                            R.layout.booklist_channel_general_text_view, parent, false);
                    View view = convertView.findViewById(R.id.search_general__text_view_text);
                    RoundRectDrawable normal = new RoundRectDrawable(Color.rgb(248, 248, 248));
                    normal.setFrameColor(Color.rgb(238, 238, 238));
                    normal.setHasFrame(true);
                    RoundRectDrawable checked = new RoundRectDrawable(Color.rgb(240, 240, 240));
                    checked.setFrameColor(Color.rgb(230, 230, 230));
                    checked.setHasFrame(true);
                    view.setBackgroundDrawable(UiUtil.getPressedStatesDrawable(normal, checked));
                    ((TextView) view).setText(tags.get(position));
                    return convertView;
                }
            });
            limitGridView.getAdapter().notifyDataSetChanged();
            tagsContainer.addView(tagView);
        }
    }

    /**
     * 解析channel请求返回的json
     */
    private void parseChannels(String rt) {
        // Expects "body" to be an array of classes, each holding has_more, class_name, id, size
        // and booklist_info with book_lists and total.
        try {
            JSONObject jsonObject = new JSONObject(rt);
            JSONArray contents = jsonObject.optJSONArray("body");
            String tmpHasMore, tmpClassId;
            for (int i = 0; i < contents.length(); i++) {
                JSONObject content = contents.optJSONObject(i);
                tmpHasMore = content.optString("has_more");
                String classNameText = content.optString("class_name");
                tmpClassId = content.optString("id");
                int size = content.optInt("size");
                JSONObject booklistInfo = content.optJSONObject("booklist_info");
                JSONArray bookListsInfo = booklistInfo.optJSONArray("book_lists");
                int thisTotal = booklistInfo.optInt("total");
                // Only the last class sets the paging state, because loadMore continues that class
                // alone. nextStart goes past the size items already returned.
                if (i == contents.length() - 1) {
                    hasMore = tmpHasMore;
                    classId = tmpClassId;
                    nextStart = size + 1;
                }
                for (int j = 0; j < bookListsInfo.length(); j++) {
                    JSONObject bookListInfo = bookListsInfo.optJSONObject(j);
                    BookListItem bookListItem = new BookListItem();
                    // Only the first item of each class gets classId, hasMore, total and size. The
                    // adapter shows a class header only for rows with a non-empty classId, so this
                    // item opens its class's group.
                    if (j == 0) {
                        bookListItem.hasMore = tmpHasMore;
                        bookListItem.classId = tmpClassId;
                        bookListItem.total = thisTotal;
                        bookListItem.size = size;
                    }
                    bookListItem.className = classNameText;
                    bookListItem.description = bookListInfo.optString("description");
                    bookListItem.commentNum = bookListInfo.optInt("comment_num");
                    bookListItem.createTime = bookListInfo.optString("create_time");
                    bookListItem.userNick = bookListInfo.optString("user_nick");
                    bookListItem.id = bookListInfo.optString("id");
                    bookListItem.name = bookListInfo.optString("name");
                    bookListItem.count = bookListInfo.optInt("count");
                    bookListItem.likeCount = bookListInfo.optInt("like");
                    bookListItem.cover = bookListInfo.optString("cover");
                    bookListItem.userLevel = bookListInfo.optInt("user_level");
                    bookListItem.type = bookListInfo.optString("type");
                    bookListItem.favNum = bookListInfo.optInt("fav_num");
                    JSONArray tags = bookListInfo.optJSONArray("tags");
                    // Appends each tag followed by "、", then drops the final character when any
                    // tags exist. Tags a and b end as "a、b" after the trim.
                    for (int k = 0; k < tags.length(); k++) {
                        bookListItem.tagsText += tags.optString(k) + "、";
                    }
                    if (tags.length() > 0) {
                        bookListItem.tagsText = bookListItem.tagsText.substring(0, bookListItem.tagsText.length() - 1);
                    }

                    // Items of the last class are recorded in loadedIds so later pages of the same
                    // class skip them. Items of the other classes are added without that check.
                    if (i == contents.length() - 1) {
                        if (!loadedIds.contains(bookListItem.id)) {
                            loadedIds.add(bookListItem.id);
                            this.bookListItems.add(bookListItem);
                        }
                    } else {
                        this.bookListItems.add(bookListItem);
                    }
                }
            }
            // Runs on the handler. When hasMore is "yes" the footer is removed; otherwise loading
            // is set true so loadMore may run. With no rows, the footer is removed in a further
            // post.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if ("yes".equals(hasMore)) {
                        listView.removeFooterView(footerView);
                    } else {
                        loading = true;
                    }
                    if (adapter != null && bookListItems != null && bookListItems.size() > 0) {
                        adapter.setItems(bookListItems);
                    } else {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listView.removeFooterView(footerView);
                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
            // A missing body, booklist_info, book_lists or tags value makes the loop throw. This
            // branch then shows the retry view in place of the list.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    noNetChannelView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                }
            });
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * 解析加载更多里的书单列表json
     */
    private void parseMoreBookLists(String rt) {
        // Parses one page of the class being paged: body.booklist_info holds total and book_lists.
        // Each item is added only if its id is not in loadedIds already.
        try {
            JSONObject jsonObject = new JSONObject(rt);
            JSONObject body = jsonObject.optJSONObject("body");
            JSONObject booklistInfo = body.optJSONObject("booklist_info");
            total = booklistInfo.optInt("total");
            JSONArray contents = booklistInfo.optJSONArray("book_lists");
            for (int i = 0; i < contents.length(); i++) {
                JSONObject content = contents.optJSONObject(i);
                BookListItem bookListItem = new BookListItem();
                bookListItem.description = content.optString("description");
                bookListItem.commentNum = content.optInt("comment_num");
                bookListItem.createTime = content.optString("create_time");
                bookListItem.userNick = content.optString("user_nick");
                bookListItem.id = content.optString("id");
                bookListItem.name = content.optString("name");
                bookListItem.count = content.optInt("count");
                bookListItem.likeCount = content.optInt("like");
                bookListItem.cover = content.optString("cover");
                bookListItem.userLevel = content.optInt("user_level");
                bookListItem.type = content.optString("type");
                bookListItem.favNum = content.optInt("fav_num");
                JSONArray tags = content.optJSONArray("tags");
                for (int j = 0; j < tags.length(); j++) {
                    bookListItem.tagsText += tags.optString(j) + "、";
                }
                if (tags.length() > 0) {
                    bookListItem.tagsText = bookListItem.tagsText.substring(0, bookListItem.tagsText.length() - 1);
                }
                if (!loadedIds.contains(bookListItem.id)) {
                    loadedIds.add(bookListItem.id);
                    this.bookListItems.add(bookListItem);
                }
            }
            getHandler().post(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    // Advances to the next page, then decides whether more remain. With nextStart
                    // 11, pageSize 10 and total 25, the value becomes 21 and paging continues; the
                    // next page makes it 31, so the footer shows END and loading stays false.
                    nextStart += pageSize;
                    if (nextStart <= total) {
                        loading = true;
                        loadMoreText.setText(getResources().getString(R.string.dealing_tip));
                        loadMoreProgress.setVisibility(View.VISIBLE);
                    } else {
                        loading = false;
                        loadMoreText.setText("END");
                        loadMoreProgress.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.setItems(bookListItems);
                    }
                }
            });

        } catch (Exception e) {
            // On a parse failure the footer is re-enabled and shows an error text, so the user can
            // tap it to retry through the footer's click listener.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    footerView.setEnabled(true);
                    loading = false;
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreText.setText(getResources().getString(R.string.cloud_note_error));
                }
            });
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * 解析search_tags请求返回的json
     */
    private void parseTags(String rt) {
        try {
            // Cleared first so a refetch replaces the groups instead of merging with the old ones.
            tagGroups.clear();
            JSONObject jsonObject = new JSONObject(rt);
            JSONArray contents = jsonObject.optJSONArray("body");
            for (int i = 0; i < contents.length(); i++) {
                JSONObject content = contents.optJSONObject(i);
                JSONArray values = content.optJSONArray("values");
                String name = content.optString("name");
                ArrayList<String> singleKindTags = new ArrayList<String>();
                for (int j = 0; j < values.length(); j++) {
                    String tag = values.getString(j);
                    singleKindTags.add(tag);
                }
                tagGroups.put(name, singleKindTags);
            }

            // Hides the loading view, then builds the tag sections from the freshly filled
            // tagGroups.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    searchLoadingView.setVisibility(View.GONE);
                    tagsContainer.invalidate();
                    renderTagSections();
                }
            });

        } catch (Exception e) {
            // Any parse failure hides the loading view and shows the tag retry view; tagGroups may
            // hold the groups parsed before the error.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    searchLoadingView.setVisibility(View.GONE);
                    tagsContainer.invalidate();
                    noNetSearchView.setVisibility(View.VISIBLE);
                }
            });
            LOG.E("log", e.getMessage());
        }

    }

    /**
     * Binds views and wires the listeners. It must run after setContentView, and before
     * loadChannel, which uses noNetChannelView and listView.
     */
    private void initView() {
        searchLoadingView = findViewById(R.id.booklist_search_loadding);
        searchLoadingIcon = findViewById(R.id.booklist_search_loadding_iv);
        noNetChannelView = findViewById(R.id.booklist_channel_no_net);
        // Retry tap: with no network (net type -1) it shows a toast and sends no request;
        // otherwise it reloads the channel.
        noNetChannelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                    return;
                }
                loadChannel();
            }
        });
        noNetSearchView = findViewById(R.id.booklist_search_no_net);
        noNetSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                    return;
                }
                loadSearchTags();
            }
        });

        // 书单-点击书单栏目搜索埋点
        View clickView = findViewById(R.id.booklist_channel_search_ll);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityBookListChannel.this, ActivityBookListChannelSearch.class);
                ActivityBookListChannel.this.startActivity(intent);
                Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
                BEvent.event("bklistSearch");
            }
        });
        layout = (BookListChannelLayout) findViewById(R.id.channel_layout);
        tagsContainer = (LinearLayout) findViewById(R.id.booklist_channel_search_tags_ll);
        listView = (ListView) findViewById(R.id.booklist_channel_listview);
        footerView = View.inflate(this, R.layout.booklist_channel_footerview, null);
        loadMoreProgress = footerView.findViewById(R.id.load_more_progress);
        ((AnimationDrawable) loadMoreProgress.getBackground()).start();
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_text);
        // Disables the footer against repeated taps, shows progress and sets loading so the gate
        // in loadMore lets this request through.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时禁用，防止多次被点
                footerView.setEnabled(false);
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText(getResources().getString(R.string.dealing_tip));
                loading = true;
                loadMore();
            }
        });
        // The footer starts disabled and ignores taps until a failed load re-enables it; scrolling
        // is the normal way pages are requested.
        footerView.setEnabled(false);
        listView.addFooterView(footerView);
        adapter = new BookListAdapter();
        listView.setAdapter(adapter);
        // Calls loadMore whenever the last item is visible. The count includes the footer: first 5
        // plus visible 6 equals a total of 11. The loading gate filters out the repeated calls
        // that scrolling produces.
        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
                    loadMore();
                }
            }
        });
    }

    /**
     * List adapter. It shows a clone of the list it is given, so the rows it binds stay fixed
     * until setItems is called again.
     */
    public class BookListAdapter extends BaseAdapter {
        public ArrayList<BookListItem> items = new ArrayList<BookListItem>();

        public void setItems(ArrayList<BookListItem> items) {
            if (items != null) {
                // ArrayList.clone copies only the list, so the BookListItem objects are shared
                // with bookListItems; onActivityResult relies on this when it edits an item. A
                // null list is ignored and the old rows stay.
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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final BookListItem bookListItem = items.get(position);
            final BookListViewHolder tmpHolder;
            // Reuses the holder kept in the view's tag when the list recycles a row. Only a new
            // row inflates the layout and looks up its views.
            if (convertView == null) {
                tmpHolder = new BookListViewHolder();
                convertView = View.inflate(ActivityBookListChannel.this, R.layout.booklist_channel_item, null);
                tmpHolder.itemText = (BookListItemTextView) convertView
                        .findViewById(R.id.booklist_item_textview);
                tmpHolder.picBg = (ImageView) convertView.findViewById(R.id.booklist_pic_bg);
                tmpHolder.bottomLayout = convertView.findViewById(R.id.booklist_bottom_ll);
                tmpHolder.channelTitleBg = convertView.findViewById(R.id.booklist_channel_title_bg);
                tmpHolder.titleLayout = convertView.findViewById(R.id.booklist_title_ll);
                tmpHolder.titleName = (TextView) convertView.findViewById(R.id.booklist_title_name);
                tmpHolder.titleMore = (TextView) convertView.findViewById(R.id.booklist_title_more);
                tmpHolder.coverIcon = (BookListChannelIconView) convertView.findViewById(R.id.booklist_pic);
                convertView.setTag(tmpHolder);
            } else {
                tmpHolder = (BookListViewHolder) convertView.getTag();
            }
            // Reset on every bind because rows are recycled. The divider appears only above a
            // class header that is not at position 0.
            tmpHolder.channelTitleBg.setVisibility(View.GONE);
            tmpHolder.bookList = bookListItem;
            if (!TextUtils.isEmpty(bookListItem.classId)) {
                tmpHolder.titleLayout.setVisibility(View.VISIBLE);
                // The "more" link appears only when the class says "yes" and has more lists than
                // it returned, for example total 30 with size 10.
                if ("yes".equals(bookListItem.hasMore) && bookListItem.total > bookListItem.size) {
                    tmpHolder.titleMore.setVisibility(View.VISIBLE);
                    // The listener reads tmpHolder.bookList when clicked. getView reassigns it on
                    // each bind, so a recycled row opens the class it currently shows.
                    tmpHolder.titleMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayMap<String, String> map = new ArrayMap<String, String>();
                            map.put("block", tmpHolder.bookList.className);
                            BEvent.event("bklist_more", map);
                            Intent intent = new Intent(ActivityBookListChannel.this, ActivityBookListChannelMore.class);
                            intent.putExtra(EXTRA_CLASS_ID, tmpHolder.bookList.classId);
                            intent.putExtra(EXTRA_TYPE, VALUE_TYPE_CLASS_MORE);
                            ActivityBookListChannel.this.startActivity(intent);
                            Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                } else {
                    tmpHolder.titleMore.setVisibility(View.GONE);
                }
                tmpHolder.titleName.setText(bookListItem.className);
                if (position != 0) {
                    tmpHolder.channelTitleBg.setVisibility(View.VISIBLE);
                }
            } else {
                tmpHolder.titleLayout.setVisibility(View.GONE);
            }
            tmpHolder.picBg.setImageResource(ActivityBookListChannel.getIconResource(position));
            // The cache key is derived from the cover URL and kept in the holder, so a late image
            // response can be matched to the row.
            tmpHolder.cacheKey = FileDownloadConfig.getDownloadFullIconPathHashCode(bookListItem.cover);
            Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(tmpHolder.cacheKey, ICON_WIDTH, ICON_HEIGHT);
            // Cache miss: shows the loading state and requests the cover. The callback draws the
            // bitmap only if its key still equals the holder's key, so a recycled row never shows
            // an earlier item's cover. Errors leave the loading state in place.
            if (BitmapUtil.isEmpty(bitmap)) {
                tmpHolder.coverIcon.showLoading();
                VolleyLoader.getInstance().get(bookListItem.cover, tmpHolder.cacheKey, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer container, boolean isImmediate) {
                        if (!BitmapUtil.isEmpty(container.mBitmap)) {
                            if (container.mCacheKey.equals(tmpHolder.cacheKey)) {
                                tmpHolder.coverIcon.setBitmapAnim(container.mBitmap);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }
                }, ICON_WIDTH, ICON_HEIGHT);
            } else {
                tmpHolder.coverIcon.setBitmap(bitmap);
            }

            // Fills the row text, adding the "标签：" prefix to the tags, "本" after the book count
            // and "LV" before the user level.
            tmpHolder.itemText.setText(bookListItem.name, bookListItem.userNick, "标签：" + bookListItem.tagsText,
                    bookListItem.description, bookListItem.count + "本", "LV" + bookListItem.userLevel,
                    String.valueOf(bookListItem.favNum), String.valueOf(bookListItem.likeCount));
            tmpHolder.bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Records the position before opening the book list, so a result for
                        // request 4353 updates this row.
                        clickedPosition = position;
                        BookListShareHelper.openBookList(ActivityBookListChannel.this, tmpHolder.bookList.id);
                        // 书单-点击书单埋点
                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("rec_pos", tmpHolder.bookList.className + "_" + position);
                        map.put("bklist", tmpHolder.bookList.id);
                        BEvent.event("bkChannel_view", map);
                    } catch (Exception e) {
                        LOG.E("log", e.getMessage());
                    }
                }
            });
            return convertView;
        }
    }

    public static class BookListViewHolder {
        public String cacheKey;
        public BookListChannelIconView coverIcon;
        public BookListItemTextView itemText;
        public ImageView picBg;
        public TextView titleName;
        public TextView titleMore;
        public View titleLayout;
        public View channelTitleBg;
        public View bottomLayout;
        public BookListItem bookList;
    }

    /**
     * With no network (net type -1) it shows the retry view and sends nothing. Otherwise it shows
     * the list and posts user_name.
     */
    public void loadChannel() {
        if (Device.getNetType() == -1) {
            noNetChannelView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            return;
        }
        noNetChannelView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        HttpTask task = new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                // Event 0 shows the retry view through the handler. Event 5 parses obj as the
                // response string, and a null obj is ignored. Other events are ignored.
                switch (event) {
                    case 0:
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                noNetChannelView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.INVISIBLE);
                            }
                        });
                        break;
                    case 5:
                        if (obj == null) {
                            return;
                        }
                        String rt = (String) obj;
                        parseChannels(rt);
                        break;
                }
            }

        });
        String url = URL.URL_BOOKLIST_CHANNEL;
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        // onCreate calls NoteContentChecker.prepare() before this first use of addSignature.
        NoteContentChecker.addSignature(params);
        task.send(URL.appendURLParamNoSign(url), params);
    }

    public void loadMore() {
        // Returns at once unless a parse or a footer tap has set loading. Clearing it before
        // sending stops overlapping requests for the same page.
        if (!loading) {
            return;
        }
        loading = false;
        HttpTask task = new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                switch (event) {
                    // On event 0 the footer is re-enabled with an error text, so a tap retries the
                    // same page with nextStart unchanged.
                    case 0:
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                footerView.setEnabled(true);
                                loading = false;
                                loadMoreProgress.setVisibility(View.GONE);
                                loadMoreText.setText(getResources().getString(R.string.cloud_note_error));
                            }
                        });
                        break;
                    case 5:
                        if (obj == null) {
                            return;
                        }
                        String rt = (String) obj;
                        parseMoreBookLists(rt);
                        break;
                }
            }

        });
        String url = URL.URL_BOOKLIST_CHANNEL_MORE;
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        // Pages through the last channel class: start is 1-based, and size is pageSize.
        params.put("class_id", classId);
        params.put("start", String.valueOf(nextStart));
        params.put("size", String.valueOf(pageSize));
        NoteContentChecker.addSignature(params);
        task.send(URL.appendURLParamNoSign(url), params);
    }

    /**
     * Without network it shows the tag retry view only. Otherwise it starts the loading animation
     * and requests the tag groups with only the signature parameters.
     */
    public void loadSearchTags() {
        if (Device.getNetType() == -1) {
            noNetSearchView.setVisibility(View.VISIBLE);
            return;
        }
        noNetSearchView.setVisibility(View.GONE);
        searchLoadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) searchLoadingIcon.getBackground()).start();

        HttpTask task = new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                switch (event) {
                    case 0:
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // On event 0 the loading view is removed from tagsContainer; a
                                // parse failure in parseTags only hides it.
                                tagsContainer.removeView(searchLoadingView);
                                tagsContainer.invalidate();
                                noNetSearchView.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                    case 5:
                        if (obj == null) {
                            return;
                        }
                        String rt = (String) obj;
                        parseTags(rt);
                        break;
                }
            }

        });
        String url = URL.URL_BOOKLIST_SEARCH_TAG;
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        NoteContentChecker.addSignature(params);
        task.send(URL.appendURLParamNoSign(url), params);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.booklist_channel_title);
        mToolbar.inflateMenu(R.menu.menu_booklist_channel);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_booklist_channel_my_bklist:
                        Intent intent = new Intent(ActivityBookListChannel.this, ActivityMyBookList.class);
                        ActivityBookListChannel.this.startActivity(intent);
                        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case R.id.menu_booklist_channel_search:
                        try {
                            // 书单-点击搜索按钮埋点
                            ArrayMap<String, String> map = new ArrayMap<String, String>();
                            map.put("pos", "bkchannel");
                            BEvent.event("search", map);
                            Bundle args = new Bundle();
                            args.putString("action", "searchResult");
                            args.putString("data", "{'type':'bkList'}");
                            PluginFactory.launchSearchPlugin(ActivityBookListChannel.this, args, 0);
                        } catch (Exception e) {
                            LOG.E("log", e.getMessage());
                        }
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
        playTrendsView = new PlayTrendsView(this);
        playTrendsView
                .setViewCustom(
                        getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                        getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                        getResources().getDimensionPixelSize(
                                R.dimen.audio_play_trend_item_width_bookshelf));

        playTrendsView.setApplyTheme(false);
        playTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(
                R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        playTrendsView.setPadding(padding, padding, padding, padding);
        mToolbar.addCustomView(playTrendsView);
        ToolbarHelper.attachPlayTrends(playTrendsView);
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish() so that it applies to closing this
        // screen.
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4353) {
            if (data != null) {
                int collect = data.getIntExtra("collect", -1);
                int doLike = data.getIntExtra("doLike", -1);
                if (bookListItems != null) {
                    BookListItem item = bookListItems.get(clickedPosition);
                    if (item != null && adapter != null) {
                        if (collect != -1) {
                            item.favNum = collect;
                        }
                        if (doLike != -1) {
                            item.likeCount = doLike;
                        }
                        adapter.setItems(bookListItems);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklist_channel);
        NoteContentChecker.prepare();
        initView();
        loadChannel();
        int entryType = getIntent().getIntExtra(EXTRA_ENTRY_TYPE, VALUE_ENTRY_DEFAULT);
        if (entryType == VALUE_ENTRY_FROM_BLOCK) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout.handleBack();
                }
            }, 300);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layout.state == 11) {
                layout.handleBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
