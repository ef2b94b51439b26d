package d7;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore;

/**
 * Opens a book list's screens. The callers read "collect" and "doLike" from request 4353's result, -1 when
 * the screen gives none (the edit screen gives none).
 */
public class BookListShareHelper {
    public static final int REQUEST_DETAIL = 4353;

    public static void openBookList(Activity activity, String bookListId) {
        Intent intent = new Intent(activity, ActivityDetailEdit.class);
        intent.putExtra("bookListId", bookListId);
        activity.startActivityForResult(intent, REQUEST_DETAIL);
    }

    /** Books were added to the list: the my-lists screen shows its new count when it comes back. */
    public static void recordBookCount(Activity activity, String bookListId) {
        ActivityMyBookList.globalNeedRefresh = true;
    }

    /** All books suggested for a list (ActivityDetailReplenishMore). */
    public static void openReplenish(Activity activity, int totalCount, String bookListId, String bookListName, String canAdd) {
        Intent intent = new Intent(activity, ActivityDetailReplenishMore.class);
        intent.putExtra("totalCount", totalCount);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        intent.putExtra("canAdd", canAdd);
        activity.startActivity(intent);
    }
}
