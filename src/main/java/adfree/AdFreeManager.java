package adfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * The features that free (ad-paid) reading keeps locked until a reward video is watched: "type_all" (all
 * features), "type_tts" (listening), "type_download" (downloads), "type_flip" (volume-key page turns). Outside
 * free mode every feature is open. An unlock lasts for the day it was earned.
 */
public class AdFreeManager {
    private static final String PREFS = "ad_free";
    private static AdFreeManager sInstance;

    public static synchronized AdFreeManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdFreeManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static long today() {
        return System.currentTimeMillis() / 86400000L;
    }

    /** Whether the feature can be used now. */
    public boolean hasRight(String type) {
        return !FreeControl.getInstance().isCurrentFreeMode() || prefs().getLong(type, -1L) == today();
    }

    /**
     * Asks for a reward video that unlocks the feature; the callback gets "param_result" true when the
     * feature is open afterwards.
     */
    public void unlock(final String type, final Callback callback) {
        if (hasRight(type)) {
            reply(callback, true);
            return;
        }
        Bundle request = new Bundle();
        request.putInt("reward_video_action", 100);
        request.putString("reward_video_position", "VIDEO_UNLOCK_" + type);
        ProxyFactory.createProxy(AdProxy.class).transact(request, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... args) {
                boolean rewarded = bundle != null && bundle.getBoolean("reward_video_success", false);
                if (rewarded) {
                    prefs().edit().putLong(type, today()).apply();
                }
                reply(callback, rewarded);
            }
        });
    }

    private static void reply(Callback callback, boolean open) {
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("param_result", open);
            callback.onReply(bundle);
        }
    }
}
