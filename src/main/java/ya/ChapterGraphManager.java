package ya;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The knowledge graph of server books: the reader's switch for it (the graph in the settings, its keyword
 * marks on the pages from the "more" menu), the keywords of a chapter (loaded once from the app's server,
 * then kept) and the tip shown when the marks are turned on.
 */
public class ChapterGraphManager {
    private static final String PREFS = "chapter_graph";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_MODE_OPEN = "mode_open";
    private static final String KEY_RED_POINT = "red_point_shown";

    private static ChapterGraphManager sInstance;
    private final Map<String, List<String>> mKeywords = new HashMap<String, List<String>>();
    private final Set<String> mLoading = new HashSet<String>();
    private PopupWindow mTip;

    public static synchronized ChapterGraphManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChapterGraphManager();
        }
        return sInstance;
    }

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The graph is offered (a reader setting, on unless turned off). */
    public boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /** The pages mark the chapter's keywords. */
    public boolean isGraphModeOpen() {
        return isEnabled() && prefs().getBoolean(KEY_MODE_OPEN, false);
    }

    /** The reader found the graph in the "more" menu (its red point is not shown again). */
    public boolean isRedPointShown() {
        return prefs().getBoolean(KEY_RED_POINT, false);
    }

    /** Turns the keyword marks on or off; turning them on shows what a mark does. */
    public void switchGraphMode(Activity activity) {
        boolean open = !isGraphModeOpen();
        prefs().edit().putBoolean(KEY_MODE_OPEN, open).putBoolean(KEY_RED_POINT, true).apply();
        if (open) {
            showTip(activity);
        } else {
            dismiss(activity);
        }
    }

    private void showTip(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss(activity);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        TextView text = new TextView(activity);
        text.setText(R.string.graph_mode_tip);
        text.setTextColor(Color.WHITE);
        text.setPadding(pad, pad, pad, pad);
        text.setBackgroundColor(Color.argb(0xCC, 0x22, 0x22, 0x22));
        mTip = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTip.setOutsideTouchable(true);
        mTip.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return mTip != null && mTip.isShowing();
    }

    public void dismiss(Activity activity) {
        if (mTip != null && mTip.isShowing()) {
            mTip.dismiss();
        }
        mTip = null;
    }

    /** The reader comes back: chapters whose keywords failed to load are asked for again. */
    public synchronized void refresh() {
        mLoading.clear();
    }

    /** The reader goes to the background: the tip goes. */
    public void E() {
        dismiss(null);
    }

    /** The reader is gone: the tip goes and the kept keywords are let go. */
    public synchronized void h() {
        dismiss(null);
        mKeywords.clear();
        mLoading.clear();
    }

    /**
     * The keywords of the chapter (engine index) of the server book, empty while they load (once they came the
     * reader is told, message 2006, and the engine asks again), for a local book, or while the marks are off.
     */
    public synchronized List<String> getChapterKeywords(int bookId, int chapIndex) {
        if (bookId <= 0 || !isGraphModeOpen()) {
            return Collections.emptyList();
        }
        final String key = bookId + "_" + chapIndex;
        List<String> keywords = mKeywords.get(key);
        if (keywords != null) {
            return keywords;
        }
        if (mLoading.add(key)) {
            final String url = URL.appendURLParamNoSign(URL.URL_CHAPTER_GRAPH_KEYWORDS + bookId + "&cid=" + chapIndex);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    load(key, url);
                }
            }, "ChapterGraphKeywords").start();
        }
        return Collections.emptyList();
    }

    private void load(String key, String url) {
        try {
            JSONObject json = new JSONObject(new String(HttpChannel.fetch(url, null), "UTF-8"));
            JSONArray array = json.optJSONObject("body") == null ? null : json.optJSONObject("body").optJSONArray("keywords");
            List<String> keywords = new ArrayList<String>();
            for (int i = 0; array != null && i < array.length(); i++) {
                keywords.add(array.optString(i));
            }
            synchronized (this) {
                mKeywords.put(key, keywords);
            }
            // the reader lays the keyword marks out again (its refresh of the page's highlights and keywords)
            APP.sendEmptyMessage(2006);
        } catch (Exception e) {
            LOG.E("ChapterGraphManager", "keywords of " + key + ": " + e);
        }
    }
}
