package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/** Stand-in for the ad SDK's manager of one ad position; the stand-in SDK never makes one. */
public interface IAdPosManager {
    /** The ads to show on the page the bundle describes (ids under "param_ad_id"), or null. */
    Bundle needShowAd(Bundle page);

    void transact(Bundle bundle, Callback callback);

    void onDestroy();
}
