package com.torbedor.iReader.task;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Times a reading (or listening) session of a book: start and pause add up the time, the chapters read are
 * kept, and event() reports the total (an analytics event) and starts a new count.
 */
public class ReadDuration {
    private String mReadType;
    private String mBookId;
    private String mBookType;
    private int mBookSrc;
    private String mMoreJson;
    private final LinkedHashSet<String> mChapters = new LinkedHashSet<String>();
    /** When the running count started (elapsed ms), 0 while paused. */
    private long mStartedAt;
    private long mDuration;

    public static ReadDuration create() {
        return new ReadDuration();
    }

    public ReadDuration setReadType(String readType) {
        mReadType = readType;
        return this;
    }

    public ReadDuration setBookId(String bookId) {
        mBookId = bookId;
        return this;
    }

    public ReadDuration setBookType(String bookType) {
        mBookType = bookType;
        return this;
    }

    public ReadDuration setBookSrc(int bookSrc) {
        mBookSrc = bookSrc;
        return this;
    }

    public ReadDuration setMoreJson(String moreJson) {
        mMoreJson = moreJson;
        return this;
    }

    public ReadDuration appendChapter(String chapter) {
        mChapters.add(chapter);
        return this;
    }

    public synchronized void start() {
        if (mStartedAt == 0) {
            mStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void pause() {
        if (mStartedAt != 0) {
            mDuration += SystemClock.elapsedRealtime() - mStartedAt;
            mStartedAt = 0;
        }
    }

    /** Stops counting and forgets what was not reported (the book is let go). */
    public synchronized void stop() {
        mStartedAt = 0;
        mDuration = 0;
        mChapters.clear();
    }

    /** Reports the time counted so far (closed: the book was closed) and counts again from zero. */
    public synchronized void event(boolean closed) {
        boolean running = mStartedAt != 0;
        pause();
        if (mDuration > 0) {
            Map<String, String> map = new ArrayMap<String, String>();
            map.put("type", mReadType);
            map.put("bid", mBookId);
            map.put("book_type", mBookType);
            map.put("book_src", String.valueOf(mBookSrc));
            map.put("chapters", mChapters.toString());
            map.put("seconds", String.valueOf(mDuration / 1000));
            map.put("closed", closed ? "1" : "0");
            if (mMoreJson != null) {
                map.put("more", mMoreJson);
            }
            BEvent.event("read_duration", map);
        }
        mDuration = 0;
        mChapters.clear();
        if (running) {
            start();
        }
    }
}
