package fc;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/** The app's red points, kept under their keys in the preferences file "point" as type and count. */
public class PointManager {
    private static final PointManager INSTANCE = new PointManager();

    public static PointManager getInstance() {
        return INSTANCE;
    }

    /** The point under the key, null when there is none. */
    public PointData getPoint(String key) {
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences("point", Context.MODE_PRIVATE);
        if (!prefs.contains(key + ".type")) {
            return null;
        }
        PointData point = new PointData();
        point.type = prefs.getInt(key + ".type", -1);
        point.count = prefs.getInt(key + ".count", 0);
        return point;
    }
}
