/*
 * Abstract base screen for a book-list detail page. Subclasses supply the layout, the first server
 * load and the per-page request parameter. This class handles paging the book list, the
 * replenish-books footer, opening the add-book screen, sharing and taking back a comment count.
 * init() is the single entry, used by both onCreate and resetState: it binds the layout, finds
 * views and then either shows the no-net view or calls loadFromServer. Paging shares state across
 * its methods: pageIndex, loadedCount, totalBookCount, hasMore and loading. loadMoreListener
 * requests a page, appendBooks adds it to the adapter, and onBooksCounted decides whether paging
 * is over.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import net.HttpCallback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.ListLayoutView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import booklist.BookListAdapter;
import booklist.BookListParser;
import booklist.BookListRequest;
import booklist.NetworkUtil;
import booklist.ReplenishBookAdapter;
import share.DefaultShareCallback;

public abstract class AbsActivityDetail extends ActivityBase {
    public static final String CAN_SHARE = "canShare";

    public ReplenishBookAdapter replenishAdapter;
    public int stateFlag;
    public BookListAdapter listAdapter;
    public BeanDetail detailBean;
    /**
     * Next page to request, starting at 1. It is advanced only by appendBooks after a page has
     * reached the adapter, so a request that fails is retried with the same page number.
     */
    public int pageIndex = 1;
    /**
     * Running sum of the books parsed from every page so far; onBooksCounted compares it with
     * totalBookCount.
     */
    public int loadedCount = 0;
    /**
     * Becomes false when an empty page arrives or when loadedCount reaches totalBookCount. While
     * false, onLoadMore and onBooksCounted return at once, until resetState sets it back to true.
     */
    public boolean hasMore = true;
    /**
     * Blocks overlapping page requests. It is set to true just before requestBooks and cleared on
     * the UI thread once the response has been handled.
     */
    public boolean loading;

    public BookListRequest bookListApi;

    public TextView titleTv, countTv, statusTv;
    public TextView descTv, commentNumTv;
    public TextView nameTv;
    public TextView tipTv;


    public ViewLoadMore listView;
    public View noNetView;


    public LinearLayout titleLayout;
    public View dividerLine;

    public ListLayoutView replenishListView;
    public View replenishView;
    public RelativeLayout loadMoreLayout;
    public ViewCenterDrawableTV emptyReplenishView;
    public ViewCenterDrawableTV centerDrawableTv;

    public TextView headerTitleTv, headerSubTitleTv, headerCountTv;
    public TextView headerDescTv;
    public TextView rightContentTv;

    public View headerView;
    public TextView hotTv;
    /**
     * Expected number of books in the list; paging stops once loadedCount reaches it, and
     * resetState puts it back to 0.
     */
    public int totalBookCount;

    /**
     * 最大书单添加书籍数量
     */
    public final static int MAX_BOOK_COUNT = 300;

    public class BookListJsonKeys {
        public static final String CAN_ADD = "can_add";
        public static final String TOTAL_BOOKS = "total";
        public static final String ADDITION_BOOKS = "addition_books";
        public static final String BOOKS = "books";
        public static final String USER_LEVEL = "user_level";
        public static final String USER_NICK = "user_nick";
        public static final String IS_PUBLIC = "is_public";
        public static final String FAVORITE_ABLE = "favorite_able";
        public static final String UPDATE_TIME = "update_time";
        public static final String CREATE_TIME = "create_time";
        public static final String NAME = "name";
        public static final String USER_NAME = "user_name";
        public static final String TYPE = "type";
        public static final String COMMENT_NUM = "comment_num";
        public static final String STATUS = "status";
        public static final String LIKE = "like";
        public static final String COUNT = "count";
        public static final String DESCRIPTION = "description";
        public static final String AVATAR = "avatar";
        public static final String LIKABLE = "likable";
        public static final String TOTAL = "total";
        public static final String EMPTY_1 = "";
        public static final String EMPTY_2 = "";
        public static final String TAGS = "tags";

    }

    public class BookDetailJsonKeys {
        public static final String NICK_NAME = "nick_name";
        public static final String NAME = "name";
        public static final String BOOK_ID = "book_id";
        public static final String LIKE_NUM = "like_num";
        public static final String AUTHOR = "author";
        public static final String EMPTY_1 = "";

    }

    public class BookInfoJsonKeys {
        public static final String IS_REMOVED = "is_removed";
        public static final String EMPTY_1 = "";
        public static final String LIKABLE = "likable";
        public static final String LIKE = "like";
        public static final String DESCRIPTION = "description";
        public static final String AUTHOR = "author";
        public static final String EMPTY_2 = "";
        public static final String EMPTY_3 = "";
        public static final String CAN_ADD_BOOKSHELF = "can_add_bookshelf";
        public static final String BOOK_TYPE = "book_type";
        public static final String COPYRIGHT = "copyright";
        public static final String READABLE = "readable";
        public static final String COVER = "cover";
        public static final String NAME = "name";
    }

    public static final int MODE_NORMAL = 1;
    public static final int MODE_EDIT = 2;

    /**
     * The write is posted with runOnUiThread so it happens on the same thread as the other
     * response handlers that write loading.
     */
    private void clearLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        });
    }

    /**
     * 书单是否满 如果满 则toast提示
     */
    public boolean isBookListFull() {
        // The count is only checked when mDetailBookList exists. With a null list the method
        // returns false without looking at the total or showing a toast.
        if (detailBean.mDetailBookList != null) {
            if (detailBean.mBeanUpdate.getTotalBookCount() >= MAX_BOOK_COUNT) {
                APP.showToast(R.string.booklist_most_add_book_numbers);
                return true;
            }
        }
        return false;
    }

    public String bookListId;

    public abstract void bindLayout();

    public abstract void loadFromServer();

    /**
     * Triggered by the list view when more rows are wanted. The two guards mean that at most one
     * request is in flight and that none is made once paging is over.
     */
    public ViewLoadMore.OnLoadMoreListener loadMoreListener = new ViewLoadMore.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            if (!hasMore) {
                return;
            }
            if (loading) {
                return;
            }
            loading = true;
            // The subclass's getRequestParam value is sent with every page request, together with
            // the list id and the current pageIndex.
            bookListApi.requestBooks(bookListId, pageIndex, getRequestParam(), new HttpCallback() {
                @Override
                public void onHttpEvent(int arg0, Object arg1) {
                    switch (arg0) {
                        // Event 0 switches the list into its no-network state and releases the
                        // loading guard, leaving pageIndex and hasMore unchanged.
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setNoNet();
                                    loading = false;
                                }
                            });
                            break;
                        // Event 5 carries the response body as a String, which is parsed here.
                        case 5:
                            if (arg1 == null) {
                                clearLoading();
                                break;
                            }
                            String json = (String) arg1;
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                JSONArray array = new JSONArray();
                                // The body is read as an array only when the msg check passes. A
                                // missing msg or body key throws, and the catch below just
                                // releases the loading guard.
                                if ("".equalsIgnoreCase(jsonObj.getString("msg"))) {
                                    array = jsonObj.getJSONArray("body");

                                    if (array != null) {
                                        // An empty page ends paging and shows the replenish
                                        // section, even if loadedCount is still below
                                        // totalBookCount.
                                        if (array.length() == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hasMore = false;
                                                    showReplenish();
                                                    loading = false;
                                                }
                                            });
                                        } else {
                                            final ArrayList<AbsBeanDetail> books = BookListParser.parseBooks(array);

                                            // When parsing yields no books, only the guard is
                                            // cleared; hasMore and pageIndex stay as they were, so
                                            // the next load-more asks for the same page again.
                                            if (books == null || books.size() <= 0) {
                                                clearLoading();
                                                break;
                                            }

                                            // appendBooks queues the adapter update and the page
                                            // increment through the activity handler, while the
                                            // count below is posted separately with runOnUiThread.
                                            appendBooks(books);

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Example: with totalBookCount 45 and pages of 20,
                                                    // 20 and 5, loadedCount goes 20, 40, 45. At 45
                                                    // hasMore becomes false and showReplenish runs.
                                                    onBooksCounted(books.size());
                                                    loading = false;
                                                }
                                            });
                                        }
                                    } else {
                                        clearLoading();
                                    }
                                } else {
                                    clearLoading();
                                }
                            } catch (Exception e) {
                                clearLoading();
                            }
                    }
                }
            });
        }
    };


    /**
     * The books are appended and pageIndex advances only when listAdapter is non-null. With a null
     * adapter the page is dropped and the same page number is requested again.
     */
    public void appendBooks(final ArrayList<AbsBeanDetail> books) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listAdapter != null) {
                    listAdapter.appendData(books);
                    listAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
            }
        });
    }

    /**
     * Static wrapper that lets other code reset the private loading guard through an instance.
     */
    public static void clearLoadingOf(AbsActivityDetail activity) {
        activity.clearLoading();
    }

    public abstract String getRequestParam();

    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            onViewClick(view);
        }
    };

    public abstract void onViewClick(View view);

    /**
     * Returns early, in this order, when the network is unavailable, when no detail has loaded
     * (shown as a network-error toast) or when the list is already full. Only after that does it
     * build the add-book intent.
     */
    public void startAddBook(int fromSource, int requestCode) {
        if (NetworkUtil.isNetworkUnavailable()) {
            return;
        }
        if (detailBean == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (isBookListFull()) {
            return;
        }

        Intent intent = new Intent(AbsActivityDetail.this, ActivityBookListAddBook.class);
        int bookListId = 0;
        try {
            // A null or non-numeric id throws here, is logged, and the screen is started with a
            // list id of 0.
            bookListId = Integer.parseInt(this.bookListId);
        } catch (Exception e) {
            LOG.e(e);
        }
        intent.putExtra("BOOK_LIST_ID", bookListId);
        intent.putExtra("FROM_SOURCE", fromSource);
        intent.putExtra("BOOK_LIST_NAME", detailBean.mBeanUpdate.mName);
        // The current total goes along with the intent, and the result comes back through
        // onActivityResult with the given requestCode.
        intent.putExtra("BOOK_LIST_BOOK_COUNT", detailBean.mBeanUpdate.getTotalBookCount());

        startActivityForResult(intent, requestCode);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Clears all paging state before init, because init runs bindLayout and initViews again and
     * then reloads from page 1.
     */
    public void resetState() {
        pageIndex = 1;
        hasMore = true;
        loadedCount = 0;
        totalBookCount = 0;
        loading = false;
        init();
    }

    public void onNoNet() {
    }

    public void setNoNetClickListener() {
        noNetView.setOnClickListener(itemClickListener);
    }

    /**
     * Adds one page's count and stops paging once the total is reached. The hasMore guard stops a
     * late page from showing the replenish footer a second time.
     */
    public void onBooksCounted(int count) {
        if (!hasMore) {
            return;
        }

        loadedCount += count;

        // For example, loadedCount 40 with totalBookCount 45 keeps paging, while 45 of 45 ends it.
        if (loadedCount < totalBookCount) {
            hasMore = true;
        } else {
            hasMore = false;
            showReplenish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @SuppressLint("")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent responseData) {
        super.onActivityResult(requestCode, resultCode, responseData);
        // Only for this request code: the returned commentCount extra replaces mCommentNum,
        // falling back to the current value when the extra is missing. The label is refreshed only
        // in the edit screen.
        if (requestCode == 4355) {
            if (responseData != null && detailBean != null) {
                detailBean.mCommentNum = responseData.getIntExtra("commentCount", detailBean.mCommentNum);

                if (this instanceof ActivityDetailEdit) {
                    if (commentNumTv != null) {
                        commentNumTv.setText(detailBean.mCommentNum + "");
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * A net type of -1 is treated as no connection: the no-net view is shown and the onNoNet hook
     * runs, which does nothing in this class. Any other value goes to loadFromServer.
     */
    public void checkNetAndLoad() {
        int netState = Device.getNetType();
        if (netState == -1) {
            noNetView.setVisibility(View.VISIBLE);
            onNoNet();
            return;
        }
        loadFromServer();
    }

    /**
     * Two cases. When replenish books exist, they fill the footer list and the footer is added to
     * the main list. Otherwise only the edit screen shows the footer, with its empty placeholder
     * visible.
     */
    public void showReplenish() {
        if (detailBean != null) {
            if (detailBean.mReplenishBookList != null && detailBean.mReplenishBookList.size() > 0) {
                replenishAdapter = new ReplenishBookAdapter(this, detailBean.mReplenishBookList, bookListId, detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
                replenishListView.setAdapter(replenishAdapter);
                replenishAdapter.notifyDataSetChanged();

                int bookCount = detailBean.mBeanUpdate.mTotalRepNum;
                // A load-more row is added only above three replenish books. For example, a total
                // of 5 adds the row, while 3 does not.
                if (bookCount > 3) {
                    loadMoreLayout = addLoadMoreFooter(replenishListView, bookCount);
                }

                listView.hideLoadMoreFooter();
                emptyReplenishView.setVisibility(View.GONE);
                listView.addFooterView(replenishView);
                listView.setHasAddBooksFootView(true);
            } else if (this instanceof ActivityDetailEdit) {
                listView.hideLoadMoreFooter();
                emptyReplenishView.setVisibility(View.VISIBLE);
                listView.addFooterView(replenishView);
            }
        }
    }

    /**
     * Inflates a load-more row whose text is built by IMenu.file2ShelfHTML from a string resource
     * and the total count. The row is added to the parent with a height of 45dp converted to
     * pixels. Its clicks go through itemClickListener to onViewClick.
     */
    public RelativeLayout addLoadMoreFooter(ViewGroup parentView, int totalCount) {
        RelativeLayout loadMoreLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.booklist_detail_item_load_more, null);
        TextView loadMoreTv = (TextView) loadMoreLayout.findViewById(R.id.click_load_more_tv);
        loadMoreTv.setText(IMenu.file2ShelfHTML(APP.getString(R.string.booklist_detail_load_more), totalCount));
        parentView.addView(loadMoreLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(APP.getAppContext(), 45)));
        loadMoreLayout.setOnClickListener(itemClickListener);
        return loadMoreLayout;
    }

    /**
     * The order matters. bindLayout must come first so that initViews can find views, and both
     * setNoNetClickListener and checkNetAndLoad use the noNetView that initViews looks up.
     */
    public final void init() {
        bindLayout();
        initViews();
        setNoNetClickListener();
        checkNetAndLoad();
    }

    /**
     * The share event is logged before any check, so attempts that later stop on network, status
     * or privacy are counted too.
     */
    public void share() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("", bookListId);
        map.put("pos", "bklist");
        BEvent.event("share", map);

        if (NetworkUtil.isNetworkUnavailable()) {
            return;
        }

        // A detail whose status is "check" only gets a prompt toast, and a list whose mIsPublic is
        // not "public" is refused. Both checks are skipped when detailBean is null.
        if (detailBean != null && "check".equalsIgnoreCase(detailBean.mStatus)) {
            APP.showToast(R.string.booklist_detail_share_prompt);
            return;
        }

        if (detailBean != null && !"public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
            APP.showToast(R.string.booklist_share_not_support);
            return;
        }

        String title, desc, url, imgUrl;
        if (detailBean != null && detailBean.mDetailBookList != null && detailBean.mDetailBookList.size() > 0) {
            // The first book is cast to BeanDetailBook, and its cover URL becomes the share image.
            BeanDetailBook bean = (BeanDetailBook) detailBean.mDetailBookList.get(0);
            if (bean != null) {
                title = APP.getString(R.string.my_booklist_my) + "" + detailBean.mBeanUpdate.mName;
                desc = detailBean.mBeanUpdate.mDescription;
                imgUrl = bean.mBookCoverUrl;
                // The share link is built from URL_BOOKLIST_SHARE, the list id and "&act=share",
                // then passed through URL.appendURLParam before the share parameters are built.
                url = URL.URL_BOOKLIST_SHARE + detailBean.mBeanUpdate.mId + "" + detailBean.mBeanUpdate.mId + "&act=share";

                JSONObject param = NetworkUtil.buildShareParam(title, desc, URL.appendURLParam(url), imgUrl);
                Share.getInstance().shareWeb(this, param, new DefaultShareCallback());
            } else {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }
        } else if (detailBean == null) {
            APP.showToast(R.string.tip_net_error);
        } else if (detailBean != null && (detailBean.mDetailBookList == null || detailBean.mDetailBookList.size() == 0)) {
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }
    }

    /**
     * The replenish section is inflated without a parent and is added to the list only later, as a
     * footer, by showReplenish. Only noNetView and listView come from the activity layout.
     */
    public void initViews() {
        listView = (ViewLoadMore) findViewById(R.id.listView_lv);
        // 补书推荐区域
        replenishView = View.inflate(getApplicationContext(), R.layout.booklist_detail_replenish_part, null);
        rightContentTv = (TextView) replenishView.findViewById(R.id.common_right_content_tv);
        titleLayout = (LinearLayout) replenishView.findViewById(R.id.replenish_title_ll);
        replenishListView = (ListLayoutView) replenishView.findViewById(R.id.booklist_replenish_book_lv);
        titleTv = (TextView) replenishView.findViewById(R.id.common_left_title_tv);
        hotTv = (TextView) replenishView.findViewById(R.id.hot_tv);
        dividerLine = replenishView.findViewById(R.id.divide_line);
        emptyReplenishView = (ViewCenterDrawableTV) replenishView.findViewById(R.id.replenish_default_tv);

        titleTv.setText(APP.getString(R.string.booklist_detail_repenish));
        noNetView = findViewById(R.id.booklist_channel_no_net);
        // The edit screen drops the title padding and shows the divider above the replenish
        // section.
        if (this instanceof ActivityDetailEdit) {
            titleLayout.setPadding(0, 0, 0, 0);
            dividerLine.setVisibility(View.VISIBLE);
        }
    }

}
