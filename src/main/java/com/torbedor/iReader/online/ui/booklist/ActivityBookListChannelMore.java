/*
 * Pages through the book lists of one class or tag from the server and shows each list as a row
 * with its cover, texts and counts. Paging is driven by nextStart, total and loading. Scrolling to
 * the footer or tapping it calls loadPage, and each answer appends its lists and moves nextStart
 * on by one page. The footer's enabled state marks a failed page: while it is set, scrolling no
 * longer asks again and only a tap retries.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import net.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import d7.BookListShareHelper;
import ee.BitmapUtil;
import http.HttpTask;
import note.NoteContentChecker;
import xb.BookListItem;

/**
 * All lists of one class (booklist_type 1, booklist_class_id) or of one tag (booklist_type 2,
 * booklist_tag_str), a page at a time as the list is scrolled to its end.
 */
public class ActivityBookListChannelMore extends ActivityBase {
    /**
     * Sent as size and also added to nextStart after each page, whatever the number the page
     * actually held.
     */
    public static final int PAGE_SIZE = 10;

    public ListView listView;
    public View footerView;
    public TextView footerText;
    public ItemAdapter adapter = new ItemAdapter();
    public ArrayList<BookListItem> items = new ArrayList<BookListItem>();
    /** One-based start of the next page; total is -1 until the first page has come. */
    public int nextStart = 1;
    /**
     * Stays -1 until a page has parsed, so loadPage never stops before the first answer.
     */
    public int total = -1;
    /**
     * Set while a request is on its way, so that scroll events and taps during it send no second
     * request.
     */
    public boolean loading;

    @Override
    public void assembleToolbar() {
        String tag = getIntent().getStringExtra(ActivityBookListChannel.EXTRA_TAG_STR);
        // A tag list is titled by its tag; otherwise a stock title shows until a page brings the
        // class name.
        mToolbar.setTitle(tag != null ? tag : getString(R.string.booklist_channel_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklist_channel_more);
        listView = (ListView) findViewById(R.id.booklist_more_listview);
        footerView = View.inflate(this, R.layout.booklist_channel_footerview, null);
        footerText = (TextView) footerView.findViewById(R.id.load_more_text);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        // Disabled means no failed page, so scrolling may trigger loading; only a failure enables
        // it.
        footerView.setEnabled(false);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so this fires when the footer comes into
                // view, also on the first layout of the empty list; the loading flag turns that
                // call into a no-op while onCreate's request is out.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !footerView.isEnabled()) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out runs after finish so it replaces the default exit.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    /** Asks for the next page unless one is on its way or all have come; a failed page makes the footer a retry. */
    public void loadPage() {
        // Nothing is sent once all lists have come: with total 23, pages start at 1, 11 and 21,
        // then nextStart becomes 31 and further calls return here.
        if (loading || (total >= 0 && nextStart > total)) {
            return;
        }
        loading = true;
        footerView.setEnabled(false);
        footerText.setText(R.string.dealing_tip);
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        // A tag type sends only tag, and any other type sends only class_id.
        if (getIntent().getIntExtra(ActivityBookListChannel.EXTRA_TYPE, 0) == ActivityBookListChannel.VALUE_TYPE_TAG_MORE) {
            params.put("tag", getIntent().getStringExtra(ActivityBookListChannel.EXTRA_TAG_STR));
        } else {
            params.put("class_id", getIntent().getStringExtra(ActivityBookListChannel.EXTRA_CLASS_ID));
        }
        params.put("start", String.valueOf(nextStart));
        params.put("size", String.valueOf(PAGE_SIZE));
        // The signature is added last, after every parameter is set.
        NoteContentChecker.addSignature(params);
        new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Cleared first, so failed pages also allow the next request.
                loading = false;
                try {
                    // A non-string answer, bad JSON or a missing field all throw into the catch
                    // below, so no items are added for them.
                    JSONObject body = new JSONObject((String) data).getJSONObject("body");
                    if (body.has("name")) {
                        mToolbar.setTitle(body.getString("name"));
                    }
                    JSONObject info = body.getJSONObject("booklist_info");
                    JSONArray lists = info.getJSONArray("book_lists");
                    total = info.getInt("total");
                    for (int i = 0; i < lists.length(); i++) {
                        items.add(BookListItem.fromJson(lists.getJSONObject(i)));
                    }
                    // Advanced only after the whole page parsed; a failed page leaves the same
                    // start to be asked for again.
                    nextStart += PAGE_SIZE;
                    // "END" shows once the next start passes total.
                    footerText.setText(nextStart > total ? "END" : getString(R.string.dealing_tip));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LOG.E("ChannelMore", String.valueOf(e));
                    // Enabling the footer stops loading by scroll and turns the footer into the
                    // retry button.
                    footerView.setEnabled(true);
                    footerText.setText(R.string.cloud_note_error);
                }
            }
        }).send(URL.appendURLParamNoSign(URL.URL_BOOKLIST_CHANNEL_MORE), params);
    }

    public class ItemAdapter extends BaseAdapter {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every view below is set again for this position.
            final View view = convertView != null ? convertView : View.inflate(ActivityBookListChannelMore.this, R.layout.booklist_channel_item, null);
            final BookListItem item = items.get(position);
            view.findViewById(R.id.booklist_title_ll).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.booklist_pic_bg)).setImageResource(ActivityBookListChannel.getIconResource(position));
            final BookListChannelIconView icon = (BookListChannelIconView) view.findViewById(R.id.booklist_pic);
            // The cover's cache key is also kept as the row's tag.
            final String key = FileDownloadConfig.getDownloadFullIconPathHashCode(item.cover);
            view.setTag(key);
            icon.showLoading();
            VolleyLoader.getInstance().get(item.cover, key, new ImageListener() {
                @Override
                public void onResponse(ImageContainer container, boolean isImmediate) {
                    // An image that arrives after the row was reused for another cover has a
                    // different key from the tag and is dropped.
                    if (!BitmapUtil.isEmpty(container.mBitmap) && container.mCacheKey.equals(view.getTag())) {
                        icon.setBitmap(container.mBitmap);
                    }
                }

                // On error the icon keeps its loading look.
                @Override
                public void onErrorResponse(ErrorVolley error) {
                }
            }, ActivityBookListChannel.ICON_WIDTH, ActivityBookListChannel.ICON_HEIGHT);
            ((BookListItemTextView) view.findViewById(R.id.booklist_item_textview)).setText(item.name, item.userNick,
                    "标签：" + item.tagsText, item.description, item.count + "本", "LV" + item.userLevel,
                    String.valueOf(item.favNum), String.valueOf(item.likeCount));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tapped list by its server id.
                    BookListShareHelper.openBookList(ActivityBookListChannelMore.this, item.id);
                }
            });
            return view;
        }
    }
}
