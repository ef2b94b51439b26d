package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;

/**
 * Stand-in for the ad SDK's proxy: no ad is shown here. A position has no ad view, and a reward
 * video request is answered at once as not rewarded.
 */
public class AdProxy extends Proxy {
    /** The ad view of this position: none here. */
    public IAdView getAdView(String position, Activity activity, Handler handler) {
        return null;
    }

    /** Which interval between reward videos applies (1 while reading, 2 after): no reward video here. */
    public void updateShowRewardVideoInterval(int interval) {
    }

    @Override
    public void transact(Bundle bundle, Callback callback) {
        Bundle reply = new Bundle();
        if (bundle != null && bundle.containsKey("reward_video_action")) {
            reply.putBoolean("reward_video_success", false);
        }
        if (callback != null) {
            callback.onReply(reply);
        }
    }
}
