package magazine;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/** The user's magazine subscriptions (issues subscribed per magazine, a setting), and whether they changed. */
public class MagazineSubscriptionManager {
    private static final String PREFS = "magazine_subscribe";
    private static MagazineSubscriptionManager sInstance;
    private boolean mChanged;

    public static synchronized MagazineSubscriptionManager getInstance() {
        if (sInstance == null) {
            sInstance = new MagazineSubscriptionManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** How many issues of the magazine (resource id) the user subscribed to. */
    public int getSubscribeCount(int resourceId) {
        return prefs().getInt(String.valueOf(resourceId), 0);
    }

    /** Whether subscriptions changed since the reader last looked. */
    public boolean isChanged() {
        return mChanged;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }
}
