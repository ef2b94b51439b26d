package progress;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where reading of a chapter book (an online book, type 10, or a serialized one, type 24) that the app
 * keeps was left: the chapter of how many, the place in the book, whether it was read to its end, and the
 * chapter's name; kept by book file for the shelf to show.
 */
public class ReadProgressManager {
    private static final String PREFS = "read_progress";
    private static ReadProgressManager sInstance;

    public static synchronized ReadProgressManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReadProgressManager();
        }
        return sInstance;
    }

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The book of the file is one the app keeps (it has its row in the store). */
    public boolean containsBook(String file) {
        return file != null && DBAdapter.getInstance().queryBook(file) != null;
    }

    /** Books read by chapters. */
    public boolean isSupportedType(int type) {
        return type == 10 || type == 24;
    }

    /**
     * Keeps where reading was left: chapterId of chapterCount, percent (0 to 1) of the book, finished when
     * the last chapter's end was reached; loading: the book is still being fetched; over: no more chapters come.
     */
    public void saveProgress(int bookId, String file, int chapterCount, int chapterId, float percent, boolean finished,
                             boolean loading, boolean over) {
        try {
            JSONObject progress = new JSONObject();
            progress.put("bookId", bookId);
            progress.put("chapterCount", chapterCount);
            progress.put("chapterId", chapterId);
            progress.put("percent", (double) percent);
            progress.put("finished", finished);
            progress.put("loading", loading);
            progress.put("over", over);
            progress.put("time", System.currentTimeMillis());
            prefs().edit().putString(file, progress.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The name of the chapter reading was left in (detailMode: the reader showed the book's detail page). */
    public void saveChapterName(int bookId, String chapterName, int detailMode) {
        prefs().edit().putString("chapter_name_" + bookId, chapterName).apply();
    }
}
