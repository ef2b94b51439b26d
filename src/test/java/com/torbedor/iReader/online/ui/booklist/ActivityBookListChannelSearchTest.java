/*
 * Tests the book-list channel search screen against the local server. The search helper types a
 * keyword, taps the search button and waits until a given number of results has arrived. The tests
 * cover paging a keyword's results and the blank and no-match states. They also cover suggestions
 * shown while typing, search history kept between screen instances, a failed search and its retry,
 * and opening a result's detail and taking its like count back.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.stub.BookListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import ub.SearchSuggestion;
import xb.BookListItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityBookListChannelSearchTest extends BookListTestBase {

    private static ActivityBookListChannelSearch open() {
        return Robolectric.buildActivity(ActivityBookListChannelSearch.class).setup().get();
    }

    /**
     * Returns only once the result list holds exactly found items, so a wrong count from the
     * server ends in the 10 s timeout of until().
     */
    private static void search(final ActivityBookListChannelSearch search, String keyword, final int found) throws Exception {
        search.searchInput.setText(keyword);
        search.findViewById(R.id.book_list__search_book_result_view__search_view).performClick();
        until(() -> search.results.size() == found);
    }

    /**
     * The result count is shown as text in the title view's right-hand text view.
     */
    private static String count(ActivityBookListChannelSearch search) {
        return ((TextView) search.titleView.findViewById(R.id.common_right_content_tv)).getText().toString();
    }

    @Test
    public void keywordSearchPagesItsResults() throws Exception {
        final ActivityBookListChannelSearch search = open();
        // The first page holds 20 of the 24 matching lists.
        search(search, "小说", 20);
        assertEquals("共24个书单", count(search));

        // Here selecting past the end is enough to load the next page, with no idle scroll state
        // reported.
        search.resultList.setSelection(search.resultAdapter.getCount());
        until(() -> search.results.size() == 24);
        // After the last 4 arrive the screen holds all 24 lists, hasMore is false and the loading
        // row is hidden.
        assertFalse(search.hasMore);
        assertEquals(View.GONE, search.loadingView.getVisibility());
    }

    @Test
    public void blankAndUnknownWordsShowTheirOwnStates() throws Exception {
        final ActivityBookListChannelSearch search = open();
        // A keyword of spaces only counts as blank: a toast is shown instead of a search.
        search.searchInput.setText("   ");
        search.findViewById(R.id.book_list__search_book_result_view__search_view).performClick();
        assertEquals(search.getString(R.string.book_list_general__input_null), ShadowToast.getTextOfLatestToast());

        // A word with no match shows the empty view and a count of 0.
        search.searchInput.setText("没有这个词");
        search.findViewById(R.id.book_list__search_book_result_view__search_view).performClick();
        until(() -> search.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("共0个书单", count(search));
    }

    @Test
    public void suggestionsWhileTypingSearchTheirField() throws Exception {
        final ActivityBookListChannelSearch search = open();
        search(search, "小说", 20);
        search.searchInput.requestFocus();
        // Typing a prefix first offers the earlier searched word from history; suggestions from
        // the server come in later, hence the wait for more than one row.
        search.searchInput.setText("小");
        assertEquals("小说", search.suggestAdapter.getItem(0));
        until(() -> search.suggestAdapter.getCount() > 1);

        // The adapter mixes plain history strings with SearchSuggestion objects, so the scan skips
        // anything that is not a SearchSuggestion for the wanted keyword.
        int position = 0;
        while (!(search.suggestAdapter.getItem(position) instanceof SearchSuggestion)
                || !"小鹿".equals(((SearchSuggestion) search.suggestAdapter.getItem(position)).keyword)) {
            position++;
        }
        // A real row view is built so the item click carries it, as a touch would.
        View row = search.suggestAdapter.getView(position, null, search.suggestList);
        search.suggestList.performItemClick(row, position, position);
        // This suggestion searches by user nickname, so each of the 4 results must carry that
        // nickname.
        until(() -> search.results.size() == 4);
        for (BookListItem item : search.results) {
            assertEquals("小鹿", item.userNick);
        }
    }

    @Test
    public void historyRowsDeleteAndClear() throws Exception {
        // History outlives the activity: the second instance reads the words that the first one
        // searched.
        ActivityBookListChannelSearch first = open();
        search(first, "小说", 20);
        search(first, "推理", 4);

        ActivityBookListChannelSearch search = open();
        // The newest search is listed first.
        assertEquals(2, search.historyAdapter.getCount());
        assertEquals("推理", search.historyAdapter.getItem(0));
        // Each history row has its own delete icon; deleting the newest leaves the older word at
        // row 0.
        search.historyAdapter.getView(0, null, search.suggestList).findViewById(R.id.searching_view__content_item_view__delete).performClick();
        assertEquals(1, search.historyAdapter.getCount());
        assertEquals("小说", search.historyAdapter.getItem(0));

        // Clearing empties the history and hides the clear button itself.
        search.clearHistoryView.performClick();
        assertEquals(0, search.historyAdapter.getCount());
        assertEquals(View.GONE, search.clearHistoryView.getVisibility());
    }

    @Test
    public void failedSearchShowsErrorAndRetries() throws Exception {
        // With the server stopped, the first search shows the error view.
        server.stop();
        final ActivityBookListChannelSearch search = open();
        search.searchInput.setText("小说");
        search.findViewById(R.id.book_list__search_book_result_view__search_view).performClick();
        until(() -> search.errorView.getVisibility() == View.VISIBLE);

        // The restarted server can have a new port, so the URL setting is updated before the
        // refresh.
        server = BookListServer.start(0);
        usePort(server.getPort());
        search.errorRefreshView.performClick();
        until(() -> search.results.size() == 20);
        assertEquals(View.GONE, search.errorView.getVisibility());
    }

    @Test
    public void tappingAResultOpensItsDetailAndTakesBackItsLikes() throws Exception {
        ActivityBookListChannelSearch search = open();
        search(search, "小说", 20);
        // Clicking a result row starts the detail screen for a result, with the list's id in the
        // bookListId extra.
        search.resultAdapter.getView(2, null, search.resultList).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(ActivityDetailEdit.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(search.results.get(2).id, detail.intent.getStringExtra("bookListId"));

        // A RESULT_OK answer carrying doLike replaces the like count of the result that was
        // opened, here with 9.
        shadowOf(search).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("doLike", 9));
        assertEquals(9, search.results.get(2).likeCount);
    }
}
