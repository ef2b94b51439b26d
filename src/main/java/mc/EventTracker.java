package mc;

/** Where the current reading came from (a list, a push, a search), added to the reading's events. */
public class EventTracker {
    private static EventTracker sInstance;
    private String mSource = "";

    public static synchronized EventTracker getInstance() {
        if (sInstance == null) {
            sInstance = new EventTracker();
        }
        return sInstance;
    }

    public void setSource(String source) {
        mSource = source == null ? "" : source;
    }

    public String getSource() {
        return mSource;
    }
}
