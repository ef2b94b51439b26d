package utils;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;

/** How a user's VIP status (from the server: "1" none, "2" VIP, "3" super VIP) shows beside the user's name. */
public class VipIconUtil {
    public static boolean isVipStatus(String vipStatus) {
        return !TextUtils.isEmpty(vipStatus) && !"1".equals(vipStatus) && !"0".equals(vipStatus);
    }

    /** VIP names are drawn in the VIP colour, the others in defaultColor. */
    public static void setNickNameColor(TextView nameView, String vipStatus, int defaultColor) {
        nameView.setTextColor(isVipStatus(vipStatus) ? APP.getResources().getColor(R.color.vip_nick_name) : defaultColor);
    }

    public static void setVipIcon(ImageView iconView, String vipStatus) {
        if (!isVipStatus(vipStatus)) {
            iconView.setImageDrawable(null);
        } else {
            iconView.setImageResource("3".equals(vipStatus) ? R.drawable.ic_svip_badge : R.drawable.ic_vip_badge);
        }
    }
}
