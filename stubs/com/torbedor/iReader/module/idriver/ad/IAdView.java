package com.torbedor.iReader.module.idriver.ad;

/** Stand-in for the ad SDK's ad view (a banner); the stand-in SDK never makes one. */
public interface IAdView {
    void onDestroy();
}
