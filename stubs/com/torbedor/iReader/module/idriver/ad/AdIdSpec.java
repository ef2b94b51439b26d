package com.torbedor.iReader.module.idriver.ad;

/** Stand-in for the ad SDK's ad id layout: the high byte of an id is its type. */
public class AdIdSpec {
    public static int getAdType(int adId) {
        return adId & 0xFF000000;
    }
}
