/*
 * Fetches one page of the user's cloud shelf. loadBooks builds the parameters, signs them with
 * NoteContentChecker and sends them via HttpTask. The answer's "body" becomes CloudBook objects,
 * which go to the CloudBookCallback with the page count and total. No state is kept between calls,
 * so pages can be asked for in any order.
 */
package n9;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;

import net.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import note.NoteContentChecker;
import s9.CloudBook;
import s9.CloudBookCallback;

/**
 * Pages of the user's cloud shelf (the books a list can take), PAGE_SIZE books a page, pages from 1.
 */
public class BookListDataManager {
    public static final int PAGE_SIZE = 20;
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final BookListDataManager INSTANCE = new BookListDataManager();

    public static BookListDataManager getInstance() {
        return INSTANCE;
    }

    public void loadBooks(final CloudBookCallback<CloudBook> callback, final int page) {
        loadBooks(callback, page, null);
    }

    /** A page of the shelf's books whose name or author holds the keyword (all books for null). */
    public void loadBooks(final CloudBookCallback<CloudBook> callback, final int page, String keyword) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        // A null keyword leaves the parameter out instead of sending it empty.
        if (keyword != null) {
            params.put("keyword", keyword);
        }
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(PAGE_SIZE));
        // Signing must come after every put, because the sign covers only the parameters present
        // now; a parameter added later would go out unsigned.
        NoteContentChecker.addSignature(params);
        new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object data) {
                try {
                    JSONObject body = new JSONObject((String) data).getJSONObject("body");
                    JSONArray books = body.getJSONArray("books");
                    List<CloudBook> list = new ArrayList<CloudBook>();
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject json = books.getJSONObject(i);
                        CloudBook book = new CloudBook();
                        book.bookId = json.optString("book_id");
                        book.bookName = json.optString("name");
                        book.author = json.optString("author");
                        list.add(book);
                    }
                    // optInt gives 0 for a missing page_count or total, as optString gives "" for
                    // a missing book field. The page passed in is handed back so the caller can
                    // place the list.
                    callback.onLoaded(page, list, body.optInt("page_count"), body.optInt("total"));
                } catch (Exception e) {
                    // Any parse failure, such as a missing body or books array, reaches onError as
                    // the exception's text instead of onLoaded.
                    callback.onError(String.valueOf(e));
                }
            }
        }).send(URL.appendURLParamNoSign(URL.URL_BOOKLIST_SHELF), params);
    }
}
