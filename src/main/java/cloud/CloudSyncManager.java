package cloud;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/** Sends a book's bookmark and highlight changes to the user's cloud: type 1 adds the keys, type 2 deletes them. */
public class CloudSyncManager {
    public static final int TYPE_ADD = 1;
    public static final int TYPE_DELETE = 2;

    private static CloudSyncManager sInstance;

    public static synchronized CloudSyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudSyncManager();
        }
        return sInstance;
    }

    public void sync(int type, String bookKey, List<String> keys) {
        if (TextUtils.isEmpty(bookKey)) {
            return;
        }
        try {
            String body = "type=" + type + "&book=" + URLEncoder.encode(bookKey, "UTF-8")
                    + "&keys=" + URLEncoder.encode(TextUtils.join(",", keys), "UTF-8");
            new HttpChannel().postData(URL.appendURLParam(URL.URL_CLOUD_SYNC), body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
