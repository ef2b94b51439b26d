package r6;

import android.content.Context;

import com.torbedor.iReader.tools.LOG;

import java.util.Map;

/** Reports an ad event (type 1 shown, 2 clicked, 4 a rewarded video watched); here reports go to the log. */
public class EventReporter {
    private static EventReporter sInstance;

    public static synchronized EventReporter getInstance() {
        if (sInstance == null) {
            sInstance = new EventReporter();
        }
        return sInstance;
    }

    public void report(Context context, int type, Map<String, String> params) {
        LOG.I("EventReporter", "type " + type + " " + params);
    }
}
