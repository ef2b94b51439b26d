/*
 * Drives the add-books screen against the local book-list server that BookListTestBase starts,
 * always for list 125. Each test opens the screen with the list id, name and book count as extras,
 * then polls with until() while requests and the main looper run. The tests cover paging the cloud
 * shelf to its end, selecting and submitting books, searching inside the screen, and retrying
 * after the server is stopped and restarted on a new port. The server keeps its data for the
 * length of a test, so booksOfList125 can read a submit's effect back from it.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.stub.BookListServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityBookListAddBookTest extends BookListTestBase {

    /**
     * setup() takes the activity through create, start and resume. The count extra of 3 is the
     * list's size before any submit, so one kept selection later gives a server total of 4.
     */
    private static ActivityBookListAddBook open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBookListAddBook.class)
                .putExtra(ActivityBookListAddBook.EXTRA_BOOK_LIST_ID, 125)
                .putExtra(ActivityBookListAddBook.EXTRA_BOOK_LIST_NAME, "想读的散文")
                .putExtra(ActivityBookListAddBook.EXTRA_BOOK_COUNT, 3);
        return Robolectric.buildActivity(ActivityBookListAddBook.class, intent).setup().get();
    }

    /**
     * The first page is expected to hold 20 books, out of the 25 that the count text reports.
     */
    private static ActivityBookListAddBook openLoaded() throws Exception {
        final ActivityBookListAddBook screen = open();
        until(() -> screen.bookItems.size() == 20);
        return screen;
    }

    /**
     * getChildAt counts from the first visible row, not from the adapter start, so the adapter
     * position is shifted by getFirstVisiblePosition to reach the right row view.
     */
    private static void tap(ActivityBookListAddBook screen, int position) {
        View row = screen.bookListView.getChildAt(position - screen.bookListView.getFirstVisiblePosition());
        screen.bookListView.performItemClick(row, position, 0);
    }

    /**
     * Reads body.total from the server's detail answer, so the check does not depend on what the
     * screen shows.
     */
    private static int booksOfList125() throws Exception {
        return new JSONObject(post("/booklist/detail", "booklist_id=125")).getJSONObject("body").getInt("total");
    }

    @Test
    public void pagesTheCloudShelfWhenScrolledToItsEnd() throws Exception {
        final ActivityBookListAddBook screen = openLoaded();
        assertEquals("共25本", screen.bookCountText.getText().toString());
        // Selecting an index one past the last item scrolls the list to its end.
        screen.bookListView.setSelection(screen.bookAdapter.getCount());
        // The screen's scroll listener sits in AbsListView's private mOnScrollListener field, so
        // it is read by reflection and called directly to report the idle state.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        // Position 20 is past the 20 loaded books, so the row after them is on screen before the
        // idle state is reported.
        until(() -> screen.bookListView.getLastVisiblePosition() == 20);
        ((AbsListView.OnScrollListener) listener.get(screen.bookListView)).onScrollStateChanged(screen.bookListView,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds the last 5 of the 25 books, and with nothing left to load the
        // footer is removed.
        until(() -> screen.bookItems.size() == 25);
        assertEquals(0, screen.bookListView.getFooterViewsCount());
    }

    @Test
    public void selectDeselectAndSubmitAddsTheBooks() throws Exception {
        final ActivityBookListAddBook screen = openLoaded();
        tap(screen, 0);
        tap(screen, 1);
        // Rows 0 and 1 are now both selected, and a selected row shows its delete icon.
        assertTrue(screen.isSelected("b02"));
        assertEquals(View.VISIBLE, screen.bookListView.getChildAt(1).findViewById(R.id.book_list__clound_book_item_view__delete).getVisibility());
        // A second tap on a selected row deselects it and brings back its add icon.
        tap(screen, 1);
        assertFalse(screen.isSelected("b02"));
        assertEquals(View.VISIBLE, screen.bookListView.getChildAt(1).findViewById(R.id.book_list__clound_book_item_view__add).getVisibility());

        // Only the book at position 0 is still selected, so the submit raises the list's server
        // total from 3 to 4.
        screen.mToolbar.getMenu().performIdentifierAction(R.id.menu_booklist_addbook, 0);
        until(screen::isFinishing);
        assertEquals(4, booksOfList125());
        // The static flag on ActivityMyBookList is expected to be set by a successful submit.
        assertTrue(ActivityMyBookList.globalNeedRefresh);
    }

    @Test
    public void searchFindsOwnBooksToSelect() throws Exception {
        final ActivityBookListAddBook screen = openLoaded();
        // Tapping the input view is what shows the search frame.
        screen.findViewById(R.id.book_list__add_book_view__input_view).performClick();
        final BookListSearchBookFrameLayout search = screen.searchFrame;
        assertEquals(View.VISIBLE, search.getVisibility());
        search.searchInput.setText("冯梦龙");
        // Calling onEditorAction with IME_ACTION_SEARCH takes the same path as the keyboard's
        // search key.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> search.books.size() == 4);
        // No row view is passed, so the click is handled by position alone.
        search.resultList.performItemClick(null, 2, 0);
        // A book picked in the search frame counts as selected on the screen itself, matched by
        // book id.
        assertTrue(screen.isSelected(search.books.get(2).bookId));

        search.searchInput.setText("没有这本书");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> search.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.book_list__search_book__empty), search.emptyView.getText().toString());

        // Back closes the open search frame and shows the cloud view again instead of finishing
        // the activity.
        screen.onBackPressed();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.VISIBLE, screen.cloudView.getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void stoppedServerShowsRetryInTheFooter() throws Exception {
        // Stopping the server before the screen opens makes the first page request fail.
        server.stop();
        final ActivityBookListAddBook screen = open();
        until(() -> screen.retryView.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.tip_net_error), ShadowToast.getTextOfLatestToast());

        // Port 0 picks a free port, which can differ from the old one, so the URL setting must be
        // pointed at it again before the retry.
        server = BookListServer.start(0);
        usePort(server.getPort());
        screen.retryView.performClick();
        until(() -> screen.bookItems.size() == 20);
        assertEquals(View.GONE, screen.retryView.getVisibility());
    }
}
