package com.torbedor.iReader.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityFee;

import vip.VipUrls;

/**
 * The app's reading mode, a setting: paid reading (the default), free reading paid for by ads, or lite mode
 * (fewer features, no downloads). Also opens the VIP order page, which ends free-mode limits.
 */
public class FreeControl {
    public static final int MODE_PAY = 0;
    public static final int MODE_FREE = 1;
    public static final int MODE_LITE = 5;

    private static final String PREFS = "free_control";
    private static final String KEY_MODE = "mode";
    private static FreeControl sInstance;

    public static synchronized FreeControl getInstance() {
        if (sInstance == null) {
            sInstance = new FreeControl();
        }
        return sInstance;
    }

    public int getCurrentMode() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_MODE, MODE_PAY);
    }

    public boolean isCurrentFreeMode() {
        return getCurrentMode() == MODE_FREE;
    }

    public boolean isCurrentLiteMode() {
        return getCurrentMode() == MODE_LITE;
    }

    /** Free mode, and its ads are shown (the "type_all" ad-free unlock is not held). */
    public boolean isFreeModeAndShowAd() {
        return isCurrentFreeMode() && !adfree.AdFreeManager.getInstance().hasRight("type_all");
    }

    /** Opens the VIP order page. */
    public void jump2Order() {
        openOrder(false);
    }

    /** Opens the VIP order page over the whole screen (from the reading page). */
    public void jump2OrderFullScreen() {
        openOrder(true);
    }

    private void openOrder(boolean fullScreen) {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityFee.class);
        intent.putExtra("start_from", 1);
        intent.putExtra("full_screen", fullScreen);
        intent.putExtra("feeUrl", URL.appendURLParamNoSign(VipUrls.VIP_URL));
        activity.startActivity(intent);
    }
}
