/*
 * Full paged list of a book list's replenish books. It reads the total, list id, name and canAdd
 * flag from the intent, then lets the base class build the adapter and request page 1. Pages come
 * from BookListRequest.requestReplenish, and each response is parsed into a count and a book list
 * that feed the base paging.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import net.HttpCallback;

import android.content.Intent;
import android.os.Bundle;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

import booklist.BaseListAdapter;
import booklist.BookListParser;
import booklist.BookListRequest;
import booklist.ReplenishMoreAdapter;
import booklist.ReplenishResult;

public class ActivityDetailReplenishMore extends AbsActivityDetailLoadMore {
    public String bookListName;
    public String canAdd;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.booklist_detail_books_more);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(APP.getString(R.string.booklist_detail_replenish));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras must be read before super.onCreate, which calls createAdapter and
        // requestPage, and both of those use bookListId.
        Intent intent = getIntent();
        totalCount = intent.getIntExtra("totalCount", 0);
        bookListId = intent.getStringExtra("bookListId");
        bookListName = intent.getStringExtra("bookListName");
        canAdd = intent.getStringExtra("canAdd");
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new ReplenishMoreAdapter(this, null, bookListId, bookListName, canAdd);
    }

    @Override
    public void onResponse2(Object arg1) {
        if (arg1 != null) {
            String json = (String) arg1;
            try {
                JSONObject jsonObj = new JSONObject(json);
                if ("".equalsIgnoreCase(jsonObj.getString("msg"))) {
                    ReplenishResult pair = BookListParser.parseReplenish(jsonObj.getJSONObject("body"));
                    // The intent's total is replaced on every response by bookCount plus
                    // extraCount. For example, 12 and 8 give a total of 20, which onItemsCounted
                    // then compares against.
                    totalCount = pair.bookCount + pair.extraCount;
                    ((ReplenishMoreAdapter) adapter).setBookCount(pair.bookCount);
                    // A response without books neither appends nor counts, so hasMore stays false
                    // and no further page is requested.
                    if (pair.books != null) {
                        appendItems(pair.books);
                        onItemsCounted(pair.books.size());
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void requestPage(int page, HttpCallback requestListener) {
        // Each page request builds a new BookListRequest and reports back through the shared
        // requestListener.
        BookListRequest bookListApi = new BookListRequest();
        bookListApi.requestReplenish(bookListId, page, requestListener);
    }
}
