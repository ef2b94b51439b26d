package booklist;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.booklist.detail.AbsBeanDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook;

import net.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpTask;
import note.NoteContentChecker;

/**
 * Requests about one book list (detail, its books, suggested books, edits) and its comments. Each posts signed
 * parameters with the user's name; the callback gets event 0 or 5 (the body) on the main thread.
 */
public class BookListRequest {

    /** The detail with the first page of books; edit "true" asks for the owner's view (private lists too). */
    public void requestDetail(String bookListId, String edit, HttpCallback callback) {
        ArrayMap<String, String> params = list(bookListId);
        params.put("edit", edit);
        send(URL.URL_BOOKLIST_DETAIL, params, callback);
    }

    public void requestBooks(String bookListId, int page, String edit, HttpCallback callback) {
        ArrayMap<String, String> params = list(bookListId);
        params.put("page", String.valueOf(page));
        params.put("edit", edit);
        send(URL.URL_BOOKLIST_BOOKS, params, callback);
    }

    public void requestReplenish(String bookListId, int page, HttpCallback callback) {
        ArrayMap<String, String> params = list(bookListId);
        params.put("page", String.valueOf(page));
        send(URL.URL_BOOKLIST_REPLENISH, params, callback);
    }

    /** Sends the name and description when not null, and the notes of the books marked changed. */
    public void updateInfo(String name, String description, BeanDetail detail, HttpCallback callback) {
        ArrayMap<String, String> params = list(detail.mBeanUpdate.mId);
        if (name != null) {
            params.put("name", name);
        }
        if (description != null) {
            params.put("description", description);
        }
        JSONArray notes = new JSONArray();
        try {
            for (AbsBeanDetail book : detail.mDetailBookList) {
                if (book instanceof BeanDetailBook && ((BeanDetailBook) book).temp.changed) {
                    notes.put(new JSONObject().put("book_id", book.mBookId)
                            .put("description", ((BeanDetailBook) book).temp.description));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        params.put("notes", notes.toString());
        send(URL.URL_BOOKLIST_UPDATE, params, callback);
    }

    public void updateSettings(BeanDetail detail, HttpCallback callback) {
        ArrayMap<String, String> params = list(detail.mBeanUpdate.mId);
        params.put("can_add", detail.mBeanUpdate.mCanAdd);
        params.put("is_public", detail.mBeanUpdate.mIsPublic);
        send(URL.URL_BOOKLIST_SETTINGS, params, callback);
    }

    /** All comments of a list. */
    public void requestComments(String bookListId, HttpCallback callback) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("booklist_id", bookListId);
        send(URL.URL_BOOKLIST_COMMENTS, params, callback);
    }

    public void requestReplies(String commentId, int page, HttpCallback callback) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("comment_id", commentId);
        params.put("page", String.valueOf(page));
        send(URL.URL_BOOKLIST_REPLIES, params, callback);
    }

    /** Answers the comment, or its reply parentId (the comment's own id for the comment). */
    public void replyComment(String commentId, String parentId, String content, HttpCallback callback) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("comment_id", commentId);
        params.put("parent_id", parentId);
        params.put("content", content);
        send(URL.URL_BOOKLIST_REPLY, params, callback);
    }

    public void likeComment(String bookListId, String commentId, HttpCallback callback) {
        ArrayMap<String, String> params = list(bookListId);
        params.put("comment_id", commentId);
        send(URL.URL_BOOKLIST_LIKE, params, callback);
    }

    /** Deletes the user's comment on the list that carries this book. */
    public void deleteComment(String bookListId, String bookId, HttpCallback callback) {
        ArrayMap<String, String> params = list(bookListId);
        params.put("book_id", bookId);
        send(URL.URL_BOOKLIST_DELETE_COMMENT, params, callback);
    }

    private static ArrayMap<String, String> list(String bookListId) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("booklist_id", bookListId);
        return params;
    }

    private static void send(String path, ArrayMap<String, String> params, HttpCallback callback) {
        params.put("user_name", Account.getInstance().getUserName());
        NoteContentChecker.addSignature(params);
        new HttpTask(callback).send(URL.appendURLParamNoSign(path), params);
    }
}
