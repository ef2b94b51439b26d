package profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;

/** The signed-in user's profile as this device keeps it (the avatar frame of the user's VIP level). */
public class UserProfileManager {
    private static final String PREFS = "user_profile";
    private static UserProfileManager sInstance;

    /** A user's profile. */
    public static class Profile {
        /** The address of the avatar frame, null for none. */
        public String frameUrl;
    }

    public static synchronized UserProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserProfileManager();
        }
        return sInstance;
    }

    public Profile getProfile() {
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Profile profile = new Profile();
        profile.frameUrl = prefs.getString("frame_" + Account.getInstance().getUserName(), null);
        return profile;
    }
}
