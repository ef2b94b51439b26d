package mg;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.Map;

/**
 * The reader's trouble reports (a chapter that could not be bought or opened). Steps of a chapter's way are
 * kept (record, log) and sent with the report; here a report goes to the log.
 */
public class ReportSender {
    private static final String TAG = "ReportSender";
    private static ReportSender sInstance;
    private final ArrayList<String> mSteps = new ArrayList<String>();

    public static synchronized ReportSender getInstance() {
        if (sInstance == null) {
            sInstance = new ReportSender();
        }
        return sInstance;
    }

    /** Keeps a step without writing it out. */
    public synchronized void record(String step) {
        mSteps.add(step);
    }

    /** Keeps a step and writes it out. */
    public synchronized void log(String step) {
        mSteps.add(step);
        LOG.I(TAG, step);
    }

    /** Sends the steps kept so far, then forgets them. */
    public synchronized void flush() {
        if (!mSteps.isEmpty()) {
            LOG.I(TAG, "steps " + mSteps);
            mSteps.clear();
        }
    }

    public synchronized void clear() {
        mSteps.clear();
    }

    /** Starts a new chapter's way. */
    public synchronized void reset() {
        mSteps.clear();
    }

    /** Reports with the steps kept so far. */
    public synchronized void report(String message) {
        LOG.I(TAG, "report " + message + " steps " + mSteps);
        mSteps.clear();
    }

    public synchronized void report(Map<String, String> params) {
        report(String.valueOf(params));
    }

    public synchronized void reportChapterError(Map<String, String> params) {
        report("chapter_error " + params);
    }
}
