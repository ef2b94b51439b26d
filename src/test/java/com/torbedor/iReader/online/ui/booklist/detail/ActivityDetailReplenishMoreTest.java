/*
 * Opens the all-suggestions screen for list 101 with a total of 12 and checks its paging against
 * the stub server: a first page of 10 books, then the remaining 2 after scrolling, with the footer
 * reading "END". When the server is stopped before opening, the footer shows the error text, and a
 * tap on it loads the first page once a new server runs.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Intent;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.online.ui.booklist.BookListTestBase;
import com.torbedor.iReader.stub.BookListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailReplenishMoreTest extends BookListTestBase {

    private static ActivityDetailReplenishMore open() {
        // These extras match what the detail screen sends when its "view all" link is tapped, plus
        // "canAdd".
        return Robolectric.buildActivity(ActivityDetailReplenishMore.class, new Intent().putExtra("totalCount", 12)
                .putExtra("bookListId", "101").putExtra("bookListName", "一生必读的经典小说").putExtra("canAdd", "yes")).setup().get();
    }

    @Test
    public void pagesAllSuggestedBooksToTheEnd() throws Exception {
        final ActivityDetailReplenishMore more = open();
        until(() -> more.adapter.getCount() == 10);
        assertEquals("红楼梦", ((BeanReplenishBook) more.adapter.getItem(0)).mBookName);

        scrollToEnd(more.listView);
        until(() -> more.adapter.getCount() == 12);
        assertEquals("END", more.footerTextTv.getText().toString());
    }

    @Test
    public void stoppedServerTurnsTheFooterIntoARetry() throws Exception {
        // Stopping the server before the activity opens makes the very first page request fail.
        server.stop();
        final ActivityDetailReplenishMore more = open();
        until(() -> more.getString(R.string.cloud_note_error).equals(more.footerTextTv.getText().toString()));

        server = BookListServer.start(0);
        usePort(server.getPort());
        more.footerView.performClick();
        until(() -> more.adapter.getCount() == 10);
    }
}
