/*
 * Shows a paged list of cloud books for the book list named by the intent extras. The user can
 * mark books to add to that list or, in pick mode, return one chosen book to the caller. Pages
 * come from BookListDataManager by pageIndex, and each result is posted to the handler, appended
 * to bookItems and drawn by an inline adapter, with a footer row for loading more or retrying.
 * Taps toggle book ids in selectedBookKeys and move bookCount, which caps additions at 300. The
 * ids reach BookListSearchManager.addBooks from the toolbar menu or from finish(), whose path
 * depends on fromSource and pendingSubmit, and an empty first page switches the screen to a search
 * frame.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.RoundRectDrawable;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import ee.BitmapUtil;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import d7.BookListShareHelper;
import toolbar.ToolbarHelper;
import n9.BookListDataManager;
import s9.CloudBook;
import s9.CloudBookCallback;
import vb.BookListSearchManager;
import w9.DownloadManager;

public class ActivityBookListAddBook extends ActivityBase {

    /**
     * Intent extra keys read in onCreate; the id and name keys are also reused as keys in the
     * saved instance state bundle.
     */
    public static final String EXTRA_BOOK_LIST_ID    = "BOOK_LIST_ID";
    public static final String EXTRA_BOOK_LIST_NAME  = "BOOK_LIST_NAME";
    public static final String EXTRA_BOOK_COUNT      = "BOOK_LIST_BOOK_COUNT";
    public static final String EXTRA_FROM_SOURCE     = "FROM_SOURCE";

    /**
     * Values for EXTRA_FROM_SOURCE: SOURCE_PICK makes a tap return the book at once, while
     * SOURCE_LIST_EDIT and SOURCE_LIST_CREATE skip the submit-on-close path and choose the result
     * code in setResultForSource.
     */
    public static final int SOURCE_NONE      = -1;
    public static final int SOURCE_PICK      = 1;
    public static final int SOURCE_LIST_EDIT = 2;
    public static final int SOURCE_LIST_CREATE = 3;

    public int bookListId;
    public int fromSource = SOURCE_NONE;
    public String bookListName = "";
    /**
     * Set by handleBack and by a successful menu submit; when true and fromSource is none of the
     * three modes, finish() submits the selection before closing.
     */
    public boolean pendingSubmit = false;
    public View cloudView;
    public BookListSearchBookFrameLayout searchFrame;
    public TextView bookCountText;
    public ListView bookListView;
    public LinearLayout footerView;
    public LinearLayout retryView;
    public View emptyView;
    /**
     * Starts from EXTRA_BOOK_COUNT and moves by one on each select or deselect; item clicks
     * compare it with 300 to refuse further additions.
     */
    public int bookCount;

    /**
     * Guards scroll-triggered loads so only one page request runs at a time; both load callbacks
     * clear it.
     */
    public boolean loadingMore = false;

    /**
     * True only after an empty first page forced the search frame open; handleBack then closes the
     * screen instead of returning to the empty list.
     */
    public boolean searchMode = false;
    public PlayTrendsView playTrendsView;
    /**
     * One-based number of the next page to request; it advances only after a successful load.
     */
    public int pageIndex;

    public BaseAdapter bookAdapter;
    public ArrayList<CloudBook> bookItems = new ArrayList<CloudBook>();
    /**
     * Holds book ids, not names; addSelectedKey keeps out duplicates, so the list behaves as an
     * ordered set.
     */
    public ArrayList<String> selectedBookKeys = new ArrayList<>();

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(bookListName);
        mToolbar.setTitleTextColor(Color.rgb(0xE6, 0x56, 0x4E));
        // The submit menu is only added outside pick mode, because a pick returns a single book on
        // tap and has nothing to submit.
        if (!isPickMode()) {
            mToolbar.inflateMenu(R.menu.menu_booklist_addbook);
        }
        // Sizes the play-trends indicator from dimension resources and colours it from the theme
        // before adding it to the toolbar and registering it with ToolbarHelper.
        playTrendsView = new PlayTrendsView(this);
        playTrendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long), getResources()
                .getDimensionPixelSize(R.dimen.audio_play_trend_itempad), getResources().getDimensionPixelSize(
                R.dimen.audio_play_trend_item_width_bookshelf));
        playTrendsView.setApplyTheme(false);
        playTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        playTrendsView.setPadding(padding, padding, padding, padding);
        mToolbar.addCustomView(playTrendsView);
        ToolbarHelper.attachPlayTrends(playTrendsView);
    }

    /**
     * Reloads the page at the current pageIndex; since pageIndex is not advanced on error, a retry
     * requests the same page that failed.
     */
    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == retryView) {
                loadBooks();
            }
        }
    };

    public boolean hasSelection() {
        return selectedBookKeys != null && selectedBookKeys.size() > 0;
    }

    public void selectBook(String bookKey) {
        addSelectedKey(bookKey);
    }

    /**
     * @return true if in pick mode and the result was set and finish() called
     */
    public boolean returnResultIfPicking(String bookName, String bookId, String author, String coverPath) {
        // In pick mode returnBookResult sets the result intent and closes the screen, so callers
        // must stop handling the click when this returns true.
        if (isPickMode()) {
            returnBookResult(bookName, bookId, author, coverPath);
            return true;
        }
        return false;
    }

    public void deselectBook(String bookKey) {
        removeSelectedKey(bookKey);
    }

    /**
     * Linear scan with equals called on bookKey, so bookKey must not be null.
     */
    public boolean isSelected(String bookKey) {
        for (String key : selectedBookKeys) {
            if (bookKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    public static final String KEY_BOOK_NAME = "bookName";
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_BOOK_AUTHOR = "bookAuthor";
    public static final String KEY_COVER_URL = "coverUrl";
    public static final String KEY_BUNDLE = "bundle";

    /**
     * Adding an id already present does nothing; selecting "12" twice leaves one "12" in the list.
     */
    private void addSelectedKey(String key) {
        for (String k : selectedBookKeys) {
            if (key.equals(k)) {
                return;
            }
        }
        selectedBookKeys.add(key);
    }

    /**
     * The loop breaks right after the remove, so iteration never continues over the changed list,
     * and only the first match is removed.
     */
    private void removeSelectedKey(String key) {
        for (String k : selectedBookKeys) {
            if (key.equals(k)) {
                selectedBookKeys.remove(k);
                break;
            }
        }
    }

    public boolean isPickMode() {
        return fromSource == SOURCE_PICK;
    }

    public boolean isSourceListEdit() {
        return fromSource == SOURCE_LIST_EDIT;
    }

    public boolean isSourceListCreate() {
        return fromSource == SOURCE_LIST_CREATE;
    }

    /**
     * Changes the result only when something was selected: 4358 for list edit and 4359 for list
     * create, otherwise the current result is kept.
     */
    private void setResultForSource(boolean hasSelection) {
        if (hasSelection && fromSource == SOURCE_LIST_EDIT) {
            setResult(4358);
        }
        if (hasSelection && fromSource == SOURCE_LIST_CREATE) {
            setResult(4359);
        }
    }

    @Override
    public void finish() {
        // Only a back or menu close with no special source submits here; pick, edit and create
        // modes, and closes with pendingSubmit false, go through exitWithoutSubmit.
        if (pendingSubmit && !isPickMode() && !isSourceListEdit() && !isSourceListCreate()) {
            submitBooks(new BookListSearchManager.AddBookCallback() {
                @Override
                public void onAddBookError(int errorId, String mess) {
                    APP.showToast(mess);
                    // The screen closes on error as well as on success, and recordBookCount runs
                    // in both branches after the close.
                    ActivityBookListAddBook.super.finish();
                    BookListShareHelper.recordBookCount(ActivityBookListAddBook.this, "" + bookListId);
                }

                @Override
                public void onAddBookSuccess() {
                    ActivityBookListAddBook.super.finish();
                    BookListShareHelper.recordBookCount(ActivityBookListAddBook.this, "" + bookListId);
                }
            });
        } else {
            exitWithoutSubmit();
        }
    }

    /**
     * Sends any still-selected ids with no callback, so the screen closes without waiting for or
     * reporting the outcome, then plays the slide-right transition.
     */
    private void exitWithoutSubmit() {
        submitBooks(null);
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar navigation button share handleBack, so both first close an open
        // search frame before leaving.
        handleBack();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the list id, name, known book count and source mode; missing extras give id 0,
        // count 0 and SOURCE_NONE.
        Intent intent = getIntent();
        if (intent != null) {
            bookListId = intent.getIntExtra(EXTRA_BOOK_LIST_ID, 0);
            bookListName = intent.getStringExtra(EXTRA_BOOK_LIST_NAME);
            bookCount = intent.getIntExtra(EXTRA_BOOK_COUNT, 0);
            fromSource = intent.getIntExtra(EXTRA_FROM_SOURCE, SOURCE_NONE);
        }

        // After recreation the list id comes from the saved bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            bookListId = savedInstanceState.getInt(EXTRA_BOOK_LIST_ID);
            bookListName = intent.getStringExtra(EXTRA_BOOK_LIST_NAME);
        }
        // A zero list id means there is no list to add to, so the screen starts closing.
        if (bookListId == 0) {
            finish();
        }
        setContentView(R.layout.book_list__add_book_view);

        cloudView = findViewById(R.id.book_list__add_book_view__cloud);
        searchFrame = (BookListSearchBookFrameLayout) findViewById(R.id.book_list__add_book_view__search);
        // The search frame gets the list id and this activity, and a non-zero known count is
        // passed on; a zero count leaves the frame's own default.
        searchFrame.init(bookListId, this);
        if (bookCount != 0) {
            searchFrame.setBookListTotalCount(bookCount);
        }

        bookListView = (ListView) findViewById(R.id.book_list__add_book_view__cloud_book_list);
        emptyView = findViewById(R.id.book_list__add_book_view__empty);

        ((TextView) findViewById(R.id.common_left_title_tv)).setText(R.string.book_list__cloud_book_shelf__title);
        bookCountText = (TextView) findViewById(R.id.common_right_content_tv);
        View inputView = findViewById(R.id.book_list__add_book_view__input_view);
        final RoundRectDrawable inputViewBg = new RoundRectDrawable(0);
        inputViewBg.setFrameColor(Color.rgb(0xCC, 0xCC, 0xCC));
        inputViewBg.setHasFrame(true);
        // Opening search from the input row does not set searchMode, so back hides the frame and
        // shows the cloud list again.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFrame.setVisibility(View.VISIBLE);
                cloudView.setVisibility(View.GONE);
                UiUtil.requestVirtualKeyboard(ActivityBookListAddBook.this, searchFrame.getSearchInput());
            }
        });
        inputView.setBackgroundDrawable(inputViewBg);

        // Page numbering starts at 1; setupBookList then requests that first page.
        pageIndex = 1;

        setupBookList();
    }

    private void handleBack() {
        // The frame is closed in place only when the user opened it; when searchMode forced it
        // open there is no list to return to, so back closes the screen.
        if (searchFrame.getVisibility() == View.VISIBLE && !searchMode) {
            UiUtil.hideVirtualKeyboard(ActivityBookListAddBook.this, searchFrame.getSearchInput());
            searchFrame.setVisibility(View.GONE);
            cloudView.setVisibility(View.VISIBLE);
        } else {
            // Marking the close as pending makes finish() submit the selection for a list with no
            // special source.
            pendingSubmit = true;
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onNavigationClick(View v) {
        handleBack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the id and name under the same keys as the intent extras so onCreate can read them
        // back.
        outState.putInt(EXTRA_BOOK_LIST_ID, bookListId);
        outState.putString(EXTRA_BOOK_LIST_NAME, bookListName);

        super.onSaveInstanceState(outState);
    }

    /**
     * An empty or null selection calls back success at once with no request, which lets finish()
     * close straight away after a menu submit has cleared the list.
     */
    private void submitBooks(final BookListSearchManager.AddBookCallback callback) {
        if (selectedBookKeys == null || selectedBookKeys.size() == 0) {
            if (callback != null) {
                callback.onAddBookSuccess();
            }
            return;
        }
        // The ids are copied into an array in selection order for the addBooks request.
        final String[] bookKeys = new String[selectedBookKeys.size()];
        int i = 0;
        for (String key : selectedBookKeys) {
            bookKeys[i++] = key;
        }
        // The progress dialog shown here is hidden in both the success and the error callback
        // before the caller's callback runs.
        APP.showProgressDialog(getResources().getString(R.string.bksh_dialog_processing));
        BookListSearchManager.getInstance().addBooks(bookListId, bookKeys, new BookListSearchManager.AddBookCallback() {
            @Override
            public void onAddBookSuccess() {
                APP.hideProgressDialog();
                if (callback != null) {
                    callback.onAddBookSuccess();
                }
            }

            @Override
            public void onAddBookError(int resultId, String resultMsg) {
                APP.hideProgressDialog();
                if (callback != null) {
                    callback.onAddBookError(resultId, resultMsg);
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void addLoadMoreFooter() {
        // The footer is added only once; later calls return early while a footer is still
        // attached.
        if (bookListView.getFooterViewsCount() > 0) {
            return;
        }
        Context context = this;
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        // The footer root doubles as footerView, and its reConnection child is the retry button
        // wired to retryClickListener.
        View footerRoot = inflater.inflate(R.layout.cloud_note_book_footer, null);
        footerView = (LinearLayout) footerRoot;
        retryView = (LinearLayout) footerRoot.findViewById(R.id.reConnection);
        bookListView.addFooterView(footerRoot);
        retryView.setOnClickListener(retryClickListener);
    }

    private void setupBookList() {
        addLoadMoreFooter();
        // The adapter reads straight from bookItems, so every append must be followed by
        // notifyDataSetChanged, as onBooksLoaded does.
        bookAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return bookItems.size();
            }

            @Override
            public Object getItem(int position) {
                if (position >= bookItems.size()) {
                    return null;
                }
                return bookItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; clicks resolve the book by position through getItem
                // instead.
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                final int coverW, coverH;
                final Bitmap defaultBitmap;
                // The bundled channel cover is decoded on each call, and its width and height
                // become the size used for cached and downloaded covers.
                defaultBitmap = VolleyLoader.getInstance().get(ActivityBookListAddBook.this, R.drawable.booklist_channel_cover);
                coverW = defaultBitmap.getWidth();
                coverH = defaultBitmap.getHeight();

                if (itemView == null) {
                    Context context = ActivityBookListAddBook.this;
                    itemView = LayoutInflater.from(context).inflate(R.layout.book_list__clound_book_item_view, parent, false);
                }

                CloudBook item = (CloudBook) getItem(position);
                // getItem returns null past the end of bookItems, so the row is returned unfilled.
                if (item == null) {
                    return itemView;
                }

                View rootView = itemView.findViewById(R.id.book_list__clound_book_item_view__book_root);
                rootView.setVisibility(View.VISIBLE);

                String bName = PATH.getBookNameNoQuotation(item.bookName);
                final ImageView coverView = (ImageView) itemView.findViewById(R.id.book_list__clound_book_item_view__book_icon);
                // The cover file is named after the book name without quotation marks, for example
                // the cover directory plus "Foo.jpg" for a book named Foo.
                String coverPath = PATH.getCoverDir() + bName + ".jpg";

                Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(coverPath, coverW, coverH);
                final DrawableCover coverDrawable;
                // A recycled row keeps its DrawableCover, and only a row without one gets a new
                // drawable built on the default bitmap.
                if ((coverView.getDrawable() == null) || (!(coverView.getDrawable() instanceof DrawableCover))) {
                    coverDrawable = new DrawableCover(ActivityBookListAddBook.this, null, defaultBitmap, null, item.coverTitle);
                    coverView.setImageDrawable(coverDrawable);
                } else {
                    coverDrawable = (DrawableCover) coverView.getDrawable();
                }
                // Storing the current path on the drawable lets async callbacks for a recycled row
                // compare their cache key and ignore covers meant for an earlier book.
                coverDrawable.mCoverPath = coverPath;
                // On a cache miss the cover restarts its animation and, if the book has an id, a
                // download is started to the same cover path.
                if (BitmapUtil.isEmpty(bitmap)) {
                    coverDrawable.resetAnim(coverView);
                    String bookId = item.bookId;
                    if (!StringUtil.isEmpty(bookId)) {
                        String url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
                        VolleyLoader.getInstance().get(url, coverDrawable.mCoverPath, new ImageListener() {
                            @Override
                            public void onErrorResponse(ErrorVolley e) {
                                // On failure the drawable switches to the generic default cover
                                // only if it still shows the book that requested this download.
                                if (e != null && e.mCacheKey.equals(coverDrawable.mCoverPath)) {
                                    Bitmap bitmap = VolleyLoader.getInstance().get(
                                            ActivityBookListAddBook.this, R.drawable.book_cover_default);
                                    coverDrawable.resetDefaultBitmap(bitmap);
                                    coverDrawable.invalidateSelf();
                                }
                            }

                            @Override
                            public void onResponse(ImageContainer response, boolean isImmediate) {
                                // A downloaded bitmap is applied with the cover animation only
                                // when it is non-empty and still matches the row's current path.
                                if (!BitmapUtil.isEmpty(response.mBitmap) && response.mCacheKey.equals(coverDrawable.mCoverPath)) {
                                    coverDrawable.setCoverAnim(response.mBitmap, coverView);
                                    coverDrawable.invalidateSelf();
                                }
                            }

                        }, coverW, coverH);
                    }
                } else {
                    coverDrawable.setCover(bitmap);
                    coverDrawable.invalidateSelf();
                }

                TextView bookName = (TextView) rootView.findViewById(R.id.book_list__clound_book_item_view__book_name);
                bookName.setText(bName);
                TextView author = (TextView) rootView.findViewById(R.id.book_list__clound_book_item_view__author);
                author.setText(item.author);

                View btnAdd = itemView.findViewById(R.id.book_list__clound_book_item_view__add);
                View btnRemove = itemView.findViewById(R.id.book_list__clound_book_item_view__delete);

                // Pick mode hides both buttons, because a tap returns the book instead of toggling
                // it.
                if (isPickMode()) {
                    btnAdd.setVisibility(View.GONE);
                    btnRemove.setVisibility(View.GONE);
                } else {
                    // The add button gets a red frame with a darker pressed state, and the remove
                    // button a grey frame.
                    RoundRectDrawable bgNormal = new RoundRectDrawable(0);
                    bgNormal.setFrameColor(Color.rgb(0xE8, 0x55, 0x4D));
                    bgNormal.setHasFrame(true);
                    RoundRectDrawable bgPressed= new RoundRectDrawable(0);
                    bgPressed.setFrameColor(Color.rgb(0xC2, 0x44, 0x3E));
                    bgPressed.setHasFrame(true);
                    btnAdd.setBackgroundDrawable(UiUtil.getPressedStatesDrawable(bgNormal, bgPressed));
                    RoundRectDrawable bgSelect= new RoundRectDrawable(0);
                    bgSelect.setFrameColor(Color.rgb(0x99, 0x99, 0x99));
                    bgSelect.setHasFrame(true);
                    btnRemove.setBackgroundDrawable(bgSelect);

                    // Exactly one of add or remove is shown, based on whether the book id is in
                    // selectedBookKeys.
                    if (isSelected(item.bookId)) {
                        btnAdd.setVisibility(View.GONE);
                        btnRemove.setVisibility(View.VISIBLE);
                    } else {
                        btnAdd.setVisibility(View.VISIBLE);
                        btnRemove.setVisibility(View.GONE);
                    }
                }
                return itemView;
            }
        };

        bookListView.setAdapter(bookAdapter);
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudBook item = (CloudBook) bookAdapter.getItem(position);
                // A null item (the footer position) or a handled pick ends the click here.
                if (item == null || returnResultIfPicking(item.bookName, item.bookId, item.author, "")) {
                    return;
                }
                // The cap only blocks new selections: with bookCount at 300, tapping an unselected
                // book shows a toast, while tapping a selected one still deselects it.
                if (item != null && !isSelected(item.bookId) && bookCount >= 300) {
                    APP.showToast(APP.getString(R.string.booklist_most_add_book_numbers));
                    return;
                }
                // The tapped row's buttons are switched directly, without a notifyDataSetChanged,
                // to match the new selection.
                View btnAdd = view.findViewById(R.id.book_list__clound_book_item_view__add);
                View btnRemove = view.findViewById(R.id.book_list__clound_book_item_view__delete);
                if (item != null) {
                    if (isSelected(item.bookId)) {
                        // Both branches log "bookPlus_search" with page "2"; tg is "0" for a
                        // removal and "1" for an addition.
                        ArrayMap<String, String> params = new ArrayMap<String, String>();
                        params.put("tg", "0");
                        params.put("page", "2");
                        BEvent.event("bookPlus_search", params);
                        deselectBook(item.bookId);
                        bookCount--;
                        btnAdd.setVisibility(View.VISIBLE);
                        btnRemove.setVisibility(View.GONE);
                    } else {
                        ArrayMap<String, String> params = new ArrayMap<String, String>();
                        params.put("tg", "1");
                        params.put("page", "2");
                        BEvent.event("bookPlus_search", params);
                        selectBook(item.bookId);
                        bookCount++;
                        btnAdd.setVisibility(View.GONE);
                        btnRemove.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Starts from an empty list and requests the page at pageIndex, which is 1 here.
        bookItems.clear();
        loadBooks();

        APP.setPauseOnScrollListener(bookListView, new AbsListView.OnScrollListener() {
            int lastVisiblePosition;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LOG.I("LOG", "onScrollStateChanged:" + scrollState);
                // More is loaded only when scrolling stops with the last book row visible, the
                // footer still attached, no load running and the retry button hidden, so after an
                // error only the retry button loads again.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        lastVisiblePosition == bookAdapter.getCount() - 1 &&
                        bookListView.getFooterViewsCount() > 0) {
                    // need loading more
                    if (!loadingMore && retryView.getVisibility() == View.GONE) {
                        loadingMore = true;
                        loadBooks();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One is subtracted to make the position zero-based and one more for the footer
                // row, which the list counts among visible items. For example, first 10 and
                // visible 6 give 14, which matches the last index of 15 books.
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1 - 1;
            }
        });
    }

    /**
     * Shows the loading footer, then requests the page at pageIndex; the callbacks clear
     * loadingMore and hide any progress dialog.
     */
    private void loadBooks() {
        showLoadingFooter();
        BookListDataManager.getInstance().loadBooks(new CloudBookCallback<CloudBook>() {
            @Override
            public void onLoaded(int resultId, List<CloudBook> list, int maxCount, int totalCount) {
                onBooksLoaded(list, maxCount, totalCount);
                loadingMore = false;
                APP.hideProgressDialog();
            }

            @Override
            public void onError(String msg) {
                // On error pageIndex is unchanged and the footer switches to the retry button.
                loadingMore = false;
                APP.showToast(R.string.tip_net_error);
                showRetryButton();
                APP.hideProgressDialog();
            }
        }, pageIndex);
    }

    private void onBooksLoaded(final List<CloudBook> list, final int maxCount, final int totalCount) {
        // The list update runs on the activity handler, so bookItems and the adapter are only
        // changed there.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                bookCountText.setText(String.format(getResources().getString(R.string.book_list__general_title__book_count), totalCount));
                // Search mode is entered only when the very first page is empty. An empty page
                // after earlier rows falls through with size 0 and still advances pageIndex.
                if ((list == null || list.isEmpty()) && bookAdapter.getCount() == 0) {
                    showSearchMode();
                } else {
                    int size = list == null ? 0 : list.size();
                    // Books whose file exists get status 4; otherwise a known download with
                    // downloadStatus 1 gives status 1, and any other book keeps its status.
                    for (int i = 0; i < size; i++) {
                        CloudBook book = list.get(i);
                        String path = book.getFilePath();
                        if (FILE.isExist(path)) {
                            book.status = 4;
                        } else {
                            DOWNLOAD_INFO di = DownloadManager.getInstance().getDownloadInfo(path);
                            if (di != null && di.downloadStatus == 1) {
                                book.status = 1;
                            }
                        }
                    }
                    // maxCount is compared as a page count: loading page 3 when maxCount is 3
                    // removes the footer, so no further scroll loads can start, and pageIndex
                    // becomes 4.
                    if (pageIndex >= maxCount) {
                        // last page
                        removeLoadMoreFooter();
                    }
                    for (int i = 0; i < size; i++) {
                        bookItems.add(list.get(i));
                    }
                    bookAdapter.notifyDataSetChanged();
                    pageIndex++;
                }

            }
        });
    }

    private void removeLoadMoreFooter() {
        // The check avoids removing a footer that is already gone.
        if (bookListView.getFooterViewsCount() != 0) {
            bookListView.removeFooterView(footerView);
        }
    }

    private void showLoadingFooter() {
        // The footer's two children are kept mutually exclusive, showing loading here and retry in
        // showRetryButton.
        footerView.findViewById(R.id.loadMore).setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    private void showRetryButton() {
        // Posted to the handler because it runs from the load error callback.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                footerView.findViewById(R.id.loadMore).setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the cloud list and shows the empty view with the search frame and keyboard; searchMode
     * makes back leave the screen.
     */
    private void showSearchMode() {
        searchMode = true;
        cloudView.setVisibility(View.GONE);
        bookListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        searchFrame.setVisibility(View.VISIBLE);
        UiUtil.requestVirtualKeyboard(this, searchFrame.getSearchInput());
    }

    /**
     * Result code 1 carries the book's name, id, author and cover url, which item clicks pass as
     * an empty string; finish() then goes through exitWithoutSubmit because the mode is pick.
     */
    private void returnBookResult(String bookName, String bookId, String bookAuthor, String coverUrl) {
        Intent intent = new Intent();
        intent.putExtra(KEY_BOOK_NAME, bookName);
        intent.putExtra(KEY_BOOK_ID, bookId);
        intent.putExtra(KEY_BOOK_AUTHOR, bookAuthor);
        intent.putExtra(KEY_COVER_URL, coverUrl);
        setResult(1, intent);
        finish();
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // Logs "bookPlus_submit" with the selection size, page "1" when the search frame is
        // showing and "2" otherwise.
        ArrayMap<String, String> param = new ArrayMap<String, String>();
        param.put("num", "" + selectedBookKeys.size());
        if (searchFrame.getVisibility() == View.VISIBLE) {
            param.put("page", "1");
        } else {
            param.put("page", "2");
        }
        BEvent.event("bookPlus_submit", param);
        // Captured before submitting so the result code reflects the selection at click time.
        final boolean hasSelection = hasSelection();
        submitBooks(new BookListSearchManager.AddBookCallback() {
            @Override
            public void onAddBookError(int errorId, String mess) {
                APP.showToast(mess);
            }

            @Override
            public void onAddBookSuccess() {
                // After the result is set and the selection cleared, pendingSubmit makes finish()
                // submit an empty list, which succeeds at once and closes the screen; edit and
                // create modes close through exitWithoutSubmit.
                setResultForSource(hasSelection);
                selectedBookKeys.clear();
                pendingSubmit = true;
                finish();
            }
        });
        // Returns at once while the submit runs in the background; closing happens only in the
        // success callback.
        return super.onToolMenuItemClick(item);
    }

    @Override
    public boolean isSupportTranslucentBar() {
        return false;
    }
}
