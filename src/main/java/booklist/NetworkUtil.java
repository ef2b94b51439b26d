package booklist;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {
    /** True, with a toast, when no network is connected. */
    public static boolean isNetworkUnavailable() {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return true;
        }
        return false;
    }

    /** True when no network is connected. */
    public static boolean isNetworkInvalid() {
        return Device.getNetType() == -1;
    }

    /** What Share.shareWeb takes: a web page's title, description, address and picture. */
    public static JSONObject buildShareParam(String title, String desc, String url, String img) {
        try {
            return new JSONObject().put("title", title).put("desc", desc).put("url", url).put("img", img);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
