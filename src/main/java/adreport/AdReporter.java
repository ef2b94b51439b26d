package adreport;

import android.app.Activity;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

/** Reports ad shows (action 0) and clicks (action 1) in the reader to the analytics service. */
public class AdReporter {
    private static AdReporter sInstance;

    public static synchronized AdReporter getInstance() {
        if (sInstance == null) {
            sInstance = new AdReporter();
        }
        return sInstance;
    }

    public void report(Activity activity, int action, Map<String, String> params) {
        BEvent.event(action == 1 ? "ad_click" : "ad_show", params);
    }
}
