package bookbrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityFee;

import ic.BookBrowserController;
import web.WebPageOpener;

/** Links of the reading page that lead to paying for chapters, or out to a web page. */
public class ChapterFeeHelper {
    /** A link tapped in the page (a footnote popup): a book's fee link opens its fee page, a web address its page. */
    public void handleLink(Activity activity, BookBrowserController controller, String url) {
        if (url == null || activity == null) {
            return;
        }
        if (url.startsWith("iReaderEpub://")) {
            openFeeChapter(activity, controller, url);
        } else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("/")) {
            WebPageOpener.open(activity, url, false);
        }
    }

    /**
     * Opens the fee page of the chapter after the one read now, for the book of the link
     * ("iReaderEpub://book?bookid=N"); the result comes back under request code 4096.
     */
    public void openFeeChapter(Activity activity, BookBrowserController controller, String url) {
        String bookId = Uri.parse(url).getQueryParameter("bookid");
        if (bookId == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityFee.class);
        intent.putExtra("start_from", 1);
        intent.putExtra("feeUrl", URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + (controller.getChapterIndex() + 1)
                + "&pk=client_bkOrder&pca=reading");
        activity.startActivityForResult(intent, 4096);
    }
}
