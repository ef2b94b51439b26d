package xc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.Map;

/**
 * A reading record of one chapter for the user signed in when it began: how long the chapter was read and
 * between which places (percents of the chapter). Finishing it adds the time to the chapter's reading time
 * kept in the app's settings, and can report it. type: 1 the chapter read, 9999 the page the book opened at.
 */
public class ChapterGraphHelper {
    private static final String PREFS = "chapter_read_time";

    private final int mType;
    private final int mBookId;
    private final int mChapter;
    private final int mPage;
    private final float mStartPercent;
    private final float mEndPercent;
    private final String mUser;
    private long mStartedAt;
    private long mDuration;
    private boolean mFinished;

    public ChapterGraphHelper(int type, int bookId, int chapter, int page, float startPercent, float endPercent) {
        mType = type;
        mBookId = bookId;
        mChapter = chapter;
        mPage = page;
        mStartPercent = startPercent;
        mEndPercent = endPercent;
        mUser = PluginRely.getUserName();
    }

    public boolean isOwnedBy(String user) {
        return TextUtils.equals(mUser, user);
    }

    /** Counts reading time (the reader is in front). */
    public void resume() {
        if (!mFinished && mStartedAt == 0) {
            mStartedAt = SystemClock.elapsedRealtime();
        }
    }

    /** Stops counting for now (the reader went to the background). */
    public void V() {
        if (mStartedAt != 0) {
            mDuration += SystemClock.elapsedRealtime() - mStartedAt;
            mStartedAt = 0;
        }
    }

    /** Stops counting and finishes the record (save: keep its time; report: send it as an event). */
    public void release(boolean save, boolean report) {
        V();
        finish(save, report);
    }

    public void finish(boolean save, boolean report) {
        V();
        if (mFinished) {
            return;
        }
        mFinished = true;
        long seconds = mDuration / 1000;
        if (save && seconds > 0) {
            SharedPreferences prefs = APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = mBookId + "_" + mChapter;
            prefs.edit().putLong(key, prefs.getLong(key, 0) + seconds).apply();
        }
        if (report && seconds > 0) {
            Map<String, String> map = new ArrayMap<String, String>();
            map.put("type", String.valueOf(mType));
            map.put("bid", String.valueOf(mBookId));
            map.put("cid", String.valueOf(mChapter));
            map.put("page", String.valueOf(mPage));
            map.put("from", String.valueOf(mStartPercent));
            map.put("to", String.valueOf(mEndPercent));
            map.put("user", mUser);
            map.put("seconds", String.valueOf(seconds));
            BEvent.event("chapter_read", map);
        }
    }
}
