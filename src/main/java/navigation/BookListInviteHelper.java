/*
 * Starts the comment list screen for a book list, passing its id, name and canAdd as extras, and
 * waits for its result under REQUEST_COMMENT.
 */
package navigation;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentList;

/** Opens the comments of a book list; the screen answers request 4355 with "commentCount". */
public class BookListInviteHelper {
    public static final int REQUEST_COMMENT = 4355;

    public static void openComment(Activity activity, String bookListId, String bookListName, String canAdd) {
        Intent intent = new Intent(activity, ActivityCommentList.class);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        intent.putExtra("canAdd", canAdd);
        // The caller's onActivityResult must match this request code to read the answer.
        activity.startActivityForResult(intent, REQUEST_COMMENT);
    }
}
