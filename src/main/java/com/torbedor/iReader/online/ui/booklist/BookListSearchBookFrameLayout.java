/*
 * Searches the user's own books by keyword on the add-books screen and shows them in a list that
 * loads more pages as it is scrolled to the end. search() resets the paging state and calls
 * load(), which asks BookListDataManager for the next page. Each answer is appended only if its
 * keyword is still the current one. Selection is kept in ActivityBookListAddBook: each row asks it
 * whether its book is selected or the screen is in pick mode, and a tap either hands the book over
 * as the pick or toggles it there. totalCount is kept here to hold the list to 300 books. init
 * must run before any other call, since it inflates the views and builds the adapter.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;

import java.util.ArrayList;
import java.util.List;

import n9.BookListDataManager;
import s9.CloudBook;
import s9.CloudBookCallback;

/**
 * Search of the user's own books on the add-books screen: the found books page in as the list scrolls, and a
 * tap selects or deselects a book on the screen (or picks it in pick mode), up to the list's 300 books.
 */
public class BookListSearchBookFrameLayout extends FrameLayout {
    public ActivityBookListAddBook activity;
    public int bookListId;
    /**
     * The list's book count including this screen's selections; setBookListTotalCount sets it,
     * toggle moves it by one, and it caps additions at 300.
     */
    public int totalCount;
    public EditText searchInput;
    public ListView resultList;
    public TextView emptyView;
    public ArrayList<CloudBook> books = new ArrayList<CloudBook>();
    public String keyword;
    /**
     * page is the last page loaded (0 before any), and pageCount is the number of pages the server
     * reported; scrolling loads only while page < pageCount.
     */
    public int page;
    public int pageCount;
    /**
     * True while a request is out, so the repeated scroll events do not send the same page twice.
     */
    public boolean loading;
    public BaseAdapter adapter;

    public BookListSearchBookFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int bookListId, ActivityBookListAddBook activity) {
        this.bookListId = bookListId;
        this.activity = activity;
        LayoutInflater.from(getContext()).inflate(R.layout.book_list__search_book_view, this);
        searchInput = (EditText) findViewById(R.id.book_list__search_book_view__input);
        resultList = (ListView) findViewById(R.id.book_list__search_book_view__list);
        emptyView = (TextView) findViewById(R.id.book_list__search_book_view__empty);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return books.size();
            }

            @Override
            public Object getItem(int position) {
                return books.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are, so every field of a row is set again below
                // for the new book.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.book_list__search_book_item_view, parent, false);
                CloudBook book = books.get(position);
                showCover((BookCoverView) view.findViewById(R.id.book_list__search_book_item_view__cover), book);
                // Row marks come from the activity on each draw, so notifyDataSetChanged after a
                // toggle is enough to update them.
                boolean selected = BookListSearchBookFrameLayout.this.activity.isSelected(book.bookId);
                boolean pick = BookListSearchBookFrameLayout.this.activity.isPickMode();
                ((TextView) view.findViewById(R.id.book_list__clound_book_item_view__book_name)).setText(book.bookName);
                ((TextView) view.findViewById(R.id.book_list__clound_book_item_view__author)).setText(book.author);
                // In pick mode neither mark shows; otherwise an unselected book shows add and a
                // selected one shows delete.
                view.findViewById(R.id.book_list__clound_book_item_view__add).setVisibility(pick || selected ? GONE : VISIBLE);
                view.findViewById(R.id.book_list__clound_book_item_view__delete).setVisibility(!pick && selected ? VISIBLE : GONE);
                return view;
            }
        };
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(books.get(position));
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads only after a first page has arrived, because search sets pageCount to 0
                // and page < pageCount is false until then. It also needs the last row to be
                // visible. For example, page 2 of pageCount 5 loads page 3. onScroll fires often,
                // so repeats are dropped by the loading flag.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && page < pageCount) {
                    load();
                }
            }
        });
    }

    /**
     * The book's cover from the image cache (which the shelf rows fill under the same key), else downloaded and
     * faded in; the view's default cover shows meanwhile. A late cover of a recycled row's earlier book is dropped.
     */
    private void showCover(final BookCoverView cover, CloudBook book) {
        // The key is built from the book name, not the id, so two books with the same name share
        // one cached cover.
        final String key = PATH.getCoverDir() + PATH.getBookNameNoQuotation(book.bookName) + ".jpg";
        cover.reset();
        cover.setTag(key);
        VolleyLoader.getInstance().get(URL.appendURLParam(URL.URL_COVER_DOWNLOAD + book.bookId), key, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (key.equals(cover.getTag())) {
                    // A cover answered at once (isImmediate) is set without a fade; only a later
                    // answer fades in.
                    cover.setImageBitmap(container.mBitmap, !isImmediate);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }

    public void setBookListTotalCount(int count) {
        totalCount = count;
    }

    public View getSearchInput() {
        return searchInput;
    }

    public void search(String text) {
        // Input that is empty after trimming shows a toast and leaves the earlier results
        // untouched.
        if (text.length() == 0) {
            APP.showToast(R.string.book_list_general__input_null);
            return;
        }
        keyword = text;
        page = 0;
        pageCount = 0;
        // Cleared so the new keyword's first page is sent even while an older request is out; that
        // older answer is then dropped by the keyword check in load.
        loading = false;
        books.clear();
        adapter.notifyDataSetChanged();
        load();
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        // The keyword is captured per request. A stale answer returns without clearing loading, so
        // the newer request's own answer is the one that clears it.
        final String asked = keyword;
        BookListDataManager.getInstance().loadBooks(new CloudBookCallback<CloudBook>() {
            @Override
            public void onLoaded(int resultId, List<CloudBook> list, int maxCount, int totalCount) {
                if (!asked.equals(keyword)) {
                    return;
                }
                loading = false;
                // The server's resultId becomes the current page, so the next load asks for
                // resultId + 1.
                page = resultId;
                pageCount = maxCount;
                books.addAll(list);
                adapter.notifyDataSetChanged();
                // The text is reset here because onError may have left the network error text in
                // place.
                emptyView.setText(R.string.book_list__search_book__empty);
                emptyView.setVisibility(books.isEmpty() ? VISIBLE : GONE);
            }

            @Override
            public void onError(String msg) {
                // A failure leaves page unchanged, so the next scroll to the end retries the same
                // page. If the first page fails, pageCount is still 0, so only a new search
                // retries.
                if (asked.equals(keyword)) {
                    loading = false;
                    emptyView.setText(R.string.tip_net_error);
                    emptyView.setVisibility(books.isEmpty() ? VISIBLE : GONE);
                }
            }
        }, page + 1, keyword);
    }

    private void toggle(CloudBook book) {
        // When this returns true, the tap is used as the pick and no selection changes.
        if (activity.returnResultIfPicking(book.bookName, book.bookId, book.author, "")) {
            return;
        }
        if (activity.isSelected(book.bookId)) {
            activity.deselectBook(book.bookId);
            totalCount--;
        } else if (totalCount >= 300) {
            APP.showToast(APP.getString(R.string.booklist_most_add_book_numbers));
            return;
        } else {
            activity.selectBook(book.bookId);
            totalCount++;
        }
        // Redraws the rows so the tapped book's add or delete mark follows the activity's new
        // selection.
        adapter.notifyDataSetChanged();
    }
}
