/*
 * Every request goes through send, which adds the user name and a signature to the caller's
 * parameter map and posts it. Each answer's JSON text is parsed in its callback and handed to the
 * matching listener, and a parse failure becomes that listener's error method. The search history
 * is one JSON array string in private SharedPreferences. Each history method reads the whole list,
 * changes it and writes it back through putHistory, so getSuggestions matches against whatever the
 * last write left.
 */
package vb;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import net.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import http.HttpTask;
import note.NoteContentChecker;
import ub.SearchSuggestion;
import xb.BookListItem;

/**
 * Book-list search (pages, suggestions, the saved history of searched words) and adding books to a list.
 * Answers come on the main thread.
 */
public class BookListSearchManager {
    private static final BookListSearchManager INSTANCE = new BookListSearchManager();
    private static final String PREFS_NAME = "booklist_search";
    private static final String KEY_HISTORY = "history";
    /**
     * saveHistory drops the oldest words beyond this count.
     */
    private static final int MAX_HISTORY = 10;

    /**
     * The keyword and page passed back are the ones the request was sent with, not values read
     * from the answer.
     */
    public interface ResultListener {
        void onResult(String keyword, int page, PagedResult<BookListItem[]> result);

        void onError(String keyword, int page);
    }

    public interface SuggestListener {
        void onSuggestLoaded(String keyword, SearchSuggestion[] suggestions);

        /**
         * errorCode is the HTTP event number the callback got and msg is the exception's text; no
         * server code reaches this method.
         */
        void onSuggestFailed(int errorCode, String msg);
    }

    public interface AddBookCallback {
        void onAddBookSuccess();

        /**
         * resultId is -1 with the network-error text when the request failed or the answer was
         * unreadable; otherwise it is the server's nonzero code with its msg.
         */
        void onAddBookError(int resultId, String resultMsg);
    }

    public static BookListSearchManager getInstance() {
        return INSTANCE;
    }

    public void search(final String keyword, int type, final int page, int size, final ResultListener listener) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("keyword", keyword);
        params.put("type", String.valueOf(type));
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        send(URL.URL_BOOKLIST_SEARCH, params, new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object data) {
                try {
                    // The event number is not checked here: an answer that is null, is not JSON,
                    // or lacks body or book_lists throws and ends in onError.
                    JSONObject body = new JSONObject((String) data).getJSONObject("body");
                    JSONArray lists = body.getJSONArray("book_lists");
                    PagedResult<BookListItem[]> result = new PagedResult<BookListItem[]>();
                    // total, page and page_count become 0 when the answer leaves them out.
                    result.total = body.optInt("total");
                    result.page = body.optInt("page");
                    result.pageCount = body.optInt("page_count");
                    result.data = new BookListItem[lists.length()];
                    for (int i = 0; i < lists.length(); i++) {
                        result.data[i] = BookListItem.fromJson(lists.getJSONObject(i));
                    }
                    listener.onResult(keyword, page, result);
                } catch (Exception e) {
                    LOG.E("BookListSearch", String.valueOf(e));
                    listener.onError(keyword, page);
                }
            }
        });
    }

    /** The saved words that contain the text, ignoring case. */
    public List<String> getSuggestions(String text) {
        List<String> words = new ArrayList<String>();
        for (String word : getHistory()) {
            // A null text throws here, and an empty text matches every word. Example: with Harry
            // and hat saved, the text HA keeps both.
            if (word.toLowerCase().contains(text.toLowerCase())) {
                words.add(word);
            }
        }
        return words;
    }

    public void requestSuggestions(final String text, final SuggestListener listener) {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("keyword", text);
        send(URL.URL_BOOKLIST_SUGGEST, params, new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object data) {
                try {
                    // body must be an array; each entry needs keyword, while a missing type
                    // becomes 0.
                    JSONArray body = new JSONObject((String) data).getJSONArray("body");
                    SearchSuggestion[] suggestions = new SearchSuggestion[body.length()];
                    for (int i = 0; i < body.length(); i++) {
                        suggestions[i] = new SearchSuggestion();
                        suggestions[i].keyword = body.getJSONObject(i).getString("keyword");
                        suggestions[i].type = body.getJSONObject(i).optInt("type");
                    }
                    listener.onSuggestLoaded(text, suggestions);
                } catch (Exception e) {
                    listener.onSuggestFailed(event, String.valueOf(e));
                }
            }
        });
    }

    /** The searched words, latest first. */
    public LinkedList<String> getHistory() {
        LinkedList<String> history = new LinkedList<String>();
        try {
            // A missing key reads as an empty array; an unreadable value is logged, and the words
            // parsed before the error are returned.
            JSONArray saved = new JSONArray(prefs().getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                history.add(saved.getString(i));
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
        return history;
    }

    /** Puts the word first, once, keeping the latest MAX_HISTORY words. */
    public void saveHistory(String keyword) {
        LinkedList<String> history = getHistory();
        // Removing the word first (exact, case-sensitive match) keeps it in the list only once.
        // Example: with ten words a..j, a newest, saving k gives k,a..i; saving c instead moves c
        // to the front and keeps all ten.
        history.remove(keyword);
        history.addFirst(keyword);
        while (history.size() > MAX_HISTORY) {
            history.removeLast();
        }
        putHistory(history);
    }

    public void removeHistory(int position) {
        LinkedList<String> history = getHistory();
        // position counts in getHistory's latest-first order; an out-of-range position is ignored
        // and nothing is written.
        if (position >= 0 && position < history.size()) {
            history.remove(position);
            putHistory(history);
        }
    }

    public void clearHistory() {
        putHistory(new LinkedList<String>());
    }

    public void addBooks(int bookListId, String[] bookIds, final AddBookCallback callback) {
        StringBuilder ids = new StringBuilder();
        for (String id : bookIds) {
            // The ids are joined with commas: 12 and 34 give 12,34, and an empty array sends an
            // empty book_ids.
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("booklist_id", String.valueOf(bookListId));
        params.put("book_ids", ids.toString());
        send(URL.URL_BOOKLIST_ADD_BOOKS, params, new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Only event 5 with non-null data is parsed; every other case reports -1 with the
                // network-error text.
                if (event != 5 || data == null) {
                    callback.onAddBookError(-1, APP.getAppContext().getString(R.string.tip_net_error));
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    // code 0 means success; a missing code throws JSONException and is reported
                    // like a network error.
                    if (json.getInt("code") == 0) {
                        callback.onAddBookSuccess();
                    } else {
                        callback.onAddBookError(json.getInt("code"), json.optString("msg"));
                    }
                } catch (JSONException e) {
                    callback.onAddBookError(-1, APP.getAppContext().getString(R.string.tip_net_error));
                }
            }
        });
    }

    /** Posts the signed parameters with the user's name; event 0 reaches the callback as data null. */
    static void send(String path, ArrayMap<String, String> params, HttpCallback callback) {
        // This writes into the caller's map. user_name goes in before addSignature, so it is
        // already among the parameters that step sees.
        params.put("user_name", Account.getInstance().getUserName());
        NoteContentChecker.addSignature(params);
        new HttpTask(callback).send(URL.appendURLParamNoSign(path), params);
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void putHistory(List<String> history) {
        // apply updates the in-memory preferences at once and writes the file later, so a
        // getHistory call right after sees the new list.
        prefs().edit().putString(KEY_HISTORY, new JSONArray(history).toString()).apply();
    }
}
